/*
 * Foreground service that keeps playback running behind an ongoing notification for the selected
 * aarti. Each start reads the aarti index and playlist id from the intent and looks the aarti up
 * in MainActivity.allAartiList. It then builds a custom RemoteViews notification: tapping its body
 * reopens MainActivity with the same extras, and its close button sends NOTIFICATION_CLOSE_INTENT
 * as a broadcast. updateNotification acts on the shared PlayFragment.mediaPlayer: it pauses, or
 * stops and releases it, then either re-posts the notification or stops the service. The static
 * audioPlayerService holds the running instance and is cleared on close.
 */
package welvirex.aartisangrah;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

public class AudioPlayerService extends Service
{
    private final String TAG = "AudioPlayerService";
    /**
     * Notification ID of the foreground notification on both paths, and of its re-posts in
     * updateNotification.
     */
    int ID = 32;
    private RemoteViews notificationView;
    private NotificationCompat.Builder builder;
    private NotificationManager mNotificationManager;
    private Notification notification;
    /**
     * Static, so the last started index can be read without an instance; it indexes
     * MainActivity.allAartiList.
     */
    static int currentSelectedAartiIndex;
    /**
     * Playlist id put into the MainActivity intent of the notification; set to -1 when the close
     * event stops the player.
     */
    long currentSelectedPlaylistIndex;

    AartiInfo aartiInfo;

    static AudioPlayerService audioPlayerService;

    @Override
    public IBinder onBind(Intent intent) {
        // Used only in case of bound services.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A sticky restart brings no intent: the process, and the player with it, are new, so
        // nothing plays and there is nothing to show.
        if (intent == null)
        {
            stopSelf();
            return Service.START_NOT_STICKY;
        }

        audioPlayerService = this;

        // Missing extras default to 0, which selects the first entry of allAartiList.
        currentSelectedAartiIndex = intent.getIntExtra(Constants.SELETED_LIST_ITEM_INDEX, 0);
        currentSelectedPlaylistIndex = intent.getLongExtra(Constants.SELETED_PLAYLIST_ITEM_INDEX, 0);

        // Android 8 and later need a channel before a notification can be posted, so they take the
        // channel path; older versions build the notification directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            startMyOwnForeground();
        else
            setUpNotification();
        return Service.START_STICKY;
    }

    /**
     * Android 8+ path. It creates the notification channel, then goes foreground under ID.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground()
    {
        String NOTIFICATION_CHANNEL_ID = "welvirex.aartisangrah";
        String channelName = "aartisangrah Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);

        String notificationTitle = "";
        String notificationDescription = "";
        String iconNameOnNotification = "";

        // There is no catch in this method, so an out-of-range index or a missing list throws out
        // of onStartCommand.
        aartiInfo = MainActivity.allAartiList.get(currentSelectedAartiIndex);

        // User-made entries show the launcher icon with title and description swapped;
        // default-playlist entries use their own icon name and keep the fields in order.
        if(aartiInfo.isDefaultPlaylist == false)
        {
            iconNameOnNotification = "ic_launcher";

            notificationTitle = aartiInfo.description;
            notificationDescription = aartiInfo.title;
        }
        else
        {
            iconNameOnNotification = aartiInfo.icon;
            notificationTitle = aartiInfo.title;
            notificationDescription = aartiInfo.description;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            chan.setLightColor(Color.BLUE);
            chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            notificationBuilder.setSmallIcon(R.drawable.ic_media_player_notification_lollipop);
            // The notification and its view are kept in the fields, as in setUpNotification, so
            // that updateNotification acts on them.
            notification = notificationBuilder.setOngoing(true)
                    .setContentTitle(notificationTitle)
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();



            notificationView = new RemoteViews(getPackageName(), R.layout.notification_layout);
            // The icon is looked up by name under Constants.DRAWABLE_RESOURCE_FOLDER.
            notificationView.setImageViewResource(R.id.aartiIconNotification, Utilities.getResourceID(this, iconNameOnNotification, Constants.DRAWABLE_RESOURCE_FOLDER));
            notificationView.setTextViewText(R.id.aartiTitleNotification, notificationTitle);
            notificationView.setTextViewText(R.id.aartiDescriptionNotification, notificationDescription);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(Constants.SELETED_LIST_ITEM_INDEX, currentSelectedAartiIndex);
            intent.putExtra(Constants.SELETED_PLAYLIST_ITEM_INDEX, currentSelectedPlaylistIndex);

            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request
            // code 0, so a tap opens the aarti from the latest start rather than the first.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Assigned directly on the built notification, so the custom layout replaces the
            // builder's default content.
            notification.contentView = notificationView;
            notification.contentIntent = pendingIntent;

            notification.flags = notification.flags | android.app.Notification.FLAG_ONGOING_EVENT;

            Intent closeIntent = new Intent(Constants.NOTIFICATION_CLOSE_INTENT);
            // Android 8+ hands an implicit broadcast to no manifest receiver, so it names this app.
            closeIntent.setPackage(getPackageName());
            // The fixed request code NOTIFICATION_CLOSE_INTENT_ID means later starts reuse the
            // same close PendingIntent.
            PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(this, Constants.NOTIFICATION_CLOSE_INTENT_ID, closeIntent, 0);
            notificationView.setOnClickPendingIntent(R.id.closeNotification, pendingCloseIntent);

            // Posts the notification under ID and marks the service as foreground in one call.
            startForeground(ID, notification);
        }
    }

    /**
     * Pre-Android-8 path with the same content as startMyOwnForeground but no channel. Here errors
     * are caught and logged, and in that case startForeground is not reached.
     */
    private void setUpNotification()
    {
        try
        {
            String notificationTitle = "";
            String notificationDescription = "";
            String iconNameOnNotification = "";

            aartiInfo = MainActivity.allAartiList.get(currentSelectedAartiIndex);

            if(aartiInfo.isDefaultPlaylist == false)
            {
                iconNameOnNotification = "ic_launcher";

                notificationTitle = aartiInfo.description;
                notificationDescription = aartiInfo.title;
            }
            else
            {
                iconNameOnNotification = aartiInfo.icon;
                notificationTitle = aartiInfo.title;
                notificationDescription = aartiInfo.description;
            }

            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // The constructor without a channel id is enough here, since only versions below
            // Android 8 reach this method.
            builder = new NotificationCompat.Builder(this);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                builder.setSmallIcon(R.drawable.ic_media_player_notification_lollipop);
            else
               builder.setSmallIcon(R.drawable.ic_media_player_notification_pre_lollipop);

            notification = builder.build();
            notificationView = new RemoteViews(getPackageName(), R.layout.notification_layout);
            notificationView.setImageViewResource(R.id.aartiIconNotification, Utilities.getResourceID(this, iconNameOnNotification, Constants.DRAWABLE_RESOURCE_FOLDER));
            notificationView.setTextViewText(R.id.aartiTitleNotification, notificationTitle);
            notificationView.setTextViewText(R.id.aartiDescriptionNotification, notificationDescription);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(Constants.SELETED_LIST_ITEM_INDEX, currentSelectedAartiIndex);
            intent.putExtra(Constants.SELETED_PLAYLIST_ITEM_INDEX, currentSelectedPlaylistIndex);

            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            notification.contentView = notificationView;
            notification.contentIntent = pendingIntent;

            notification.flags = notification.flags | android.app.Notification.FLAG_ONGOING_EVENT;

            Intent closeIntent = new Intent(Constants.NOTIFICATION_CLOSE_INTENT);
            PendingIntent pendingCloseIntent = PendingIntent.getBroadcast(this, Constants.NOTIFICATION_CLOSE_INTENT_ID, closeIntent, 0);
            notificationView.setOnClickPendingIntent(R.id.closeNotification, pendingCloseIntent);

            startForeground(ID, notification);
        }
        catch(Exception error)
        {
            Log.e(TAG, "setUpNotification(): "+error.toString(), error);
        }
    }

    /**
     * eventName is compared with equals, so a null eventName throws inside the try and is only
     * logged. A pause event pauses the player and re-posts. A close event stops and releases the
     * player and then stops the service. Any other event only re-posts.
     */
    public void updateNotification(String eventName)
    {
        try
        {
            // notificationView is set only once a start has built the notification; without it
            // there is nothing to re-post, so only the pause is done.
            if(notificationView != null)
            {
                if (eventName.equals(Constants.NOTIFICATION_PAUSE_INTENT) && PlayFragment.mediaPlayer != null)
                    PlayFragment.mediaPlayer.pause();

                if (eventName.equals(Constants.NOTIFICATION_CLOSE_INTENT))
                {
                    if (PlayFragment.mediaPlayer != null)
                    {
                        try
                        {
                            PlayFragment.mediaPlayer.stop();
                            PlayFragment.mediaPlayer.release();
                            // Nulled after release, so the null checks here skip an already
                            // released player on later events.
                            PlayFragment.mediaPlayer = null;

                            currentSelectedPlaylistIndex = -1;

                        }
                        catch(Exception error)
                        {
                            Log.e(TAG, "updateNotification(): " + error.toString(), error);
                        }
                    }

                    // stopSelf ends the service, which also removes its foreground notification;
                    // the static is cleared afterwards, so it no longer refers to the stopped
                    // instance.
                    stopSelf();

                    audioPlayerService = null;
                }
                else
                    mNotificationManager.notify(ID, notification);
            }
            else if(PlayFragment.mediaPlayer != null)
                PlayFragment.mediaPlayer.pause();
        }
        catch(Exception error)
        {
            Log.e(TAG, "updateNotification(): "+error.toString(), error);
        }
    }

}
