/*
 * Passes each received broadcast's action to the audio player service so it can update its
 * notification. If the service instance is not set but the service is reported running, it starts
 * the notification service and retries the same update half a second later through
 * updateNotification.
 */
package welvirex.aartisangrah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

public class MediaPlayerBroadcastReceiver extends BroadcastReceiver
{
    private static final String TAG = "MPBroadcastReceiver";
    /**
     * Kept in a field so the delayed runnable uses the action of the most recent broadcast.
     */
    public String currentAction;
    private Context ctx;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            currentAction = intent.getAction();
            ctx = context;
            Log.d(TAG, "intent action = " +currentAction);

            if (AudioPlayerService.audioPlayerService!=null)
                AudioPlayerService.audioPlayerService.updateNotification(currentAction);
            else if (Utilities.isMyServiceRunning(AudioPlayerService.class, context))
            {
                Utilities.startNotificationService(ctx, 0, 0);
                // new Handler() binds to the current thread's looper, the main thread during
                // onReceive.
                new Handler().postDelayed(updateNotification, 500);
            }
        }
        catch (Exception exp)
        {
            Log.e(TAG, "onReceive(): "+exp, exp);
        }
    }

    private Runnable updateNotification = new Runnable()
    {
        @Override
        public void run()
        {
            try
            {
                if (AudioPlayerService.audioPlayerService!=null)
                    AudioPlayerService.audioPlayerService.updateNotification(currentAction);
            }
            catch (Exception exp)
            {
                Log.e(TAG, "updateNotification(): "+exp, exp);
            }
        }
    };
}
