/*
 * Static helpers for the app's screens. They look up resources by name, stack fragments, convert
 * playback positions between milliseconds, clock text and percentages, and size bitmaps down to a
 * target. They also launch store, share and browser intents, set MainActivity's toolbar, check the
 * network before loading banner ads, request permissions, post notifications, start the audio
 * service and show progress dialogs. No state is shared beyond the log tag. Most methods catch any
 * exception, log it under that tag and return a default (empty string, 0, -1, false or null)
 * instead of throwing.
 */
package welvirex.aartisangrah;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.startapp.sdk.ads.banner.Banner;

import java.io.File;
import java.lang.reflect.Field;

public class Utilities {

    /**
     * Single log tag that every helper's catch block writes under.
     */
    private static final String TAG = "Utilities";

    /**
     * Looks up a resource by name and type folder within this package.
     */
    public static int getResourceID(Context ctx, String resourceName, String resourceNameFolder) {
        try {
            // getIdentifier returns 0 when no resource matches rather than throwing, so the
            // reflection fallback below runs only when the lookup itself throws.
            return ctx.getResources().getIdentifier(resourceName, resourceNameFolder, ctx.getPackageName());
        } catch (Exception e) {
            Log.e(TAG, "getResourceID(): " + e, e);
        }
        return secondMethodToGetResourceID(resourceName, resourceNameFolder);
    }

    /**
     * Reads the static int field of the generated R.drawable or R.raw class whose name matches;
     * returns -1 on any failure, unlike the 0 that getIdentifier gives for a missing name.
     */
    protected static int secondMethodToGetResourceID(String resourceName, String resourceNameFolder) {
        int resourceID = -1;
        try {
            Class classOfResource = null;
            // A folder other than the two constants leaves classOfResource null, so getField
            // throws, the catch logs it and -1 is returned.
            if (resourceNameFolder.equals(Constants.DRAWABLE_RESOURCE_FOLDER))
                classOfResource = R.drawable.class;
            else if (resourceNameFolder.equals(Constants.RAW_RESOURCE_FOLDER))
                classOfResource = R.raw.class;
            Field field = classOfResource.getField(resourceName);
            resourceID = field.getInt(null);
        } catch (Exception e) {
            Log.e(TAG, "secondMethodToGetResourceID(): " + e, e);
        }
        return resourceID;
    }

    /**
     * Adds the fragment into the container_body view and records the step on the back stack under
     * fragmentTag, so a back press removes it again.
     */
    protected static void addFragment(FragmentManager fragmentManager, Fragment fragment, String fragmentTag, Fragment enableDisableExistingFragment, boolean isCommitAllowStateLoss) {
        try {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // When a current fragment is given it is hidden, not removed, so popping the back
            // stack shows it again with its state intact.
            if (enableDisableExistingFragment != null)
                fragmentTransaction.add(R.id.container_body, fragment, fragmentTag).hide(enableDisableExistingFragment).addToBackStack(fragmentTag);
            else
                fragmentTransaction.add(R.id.container_body, fragment, fragmentTag).addToBackStack(fragmentTag);
            // commit() throws IllegalStateException once the activity has saved its state. That
            // exception would be caught and logged and the fragment never added, so callers that
            // may run after onSaveInstanceState pass true.
            if (isCommitAllowStateLoss)
                fragmentTransaction.commitAllowingStateLoss();
            else fragmentTransaction.commit();
        } catch (Exception e) {
            Log.e(TAG, "addFragment(): " + e.toString(), e);
        }
    }

    /**
     * Function to convert milliseconds time to Timer Format
     * Hours:Minutes:Seconds
     */
    static String milliSecondsToTimer(long milliseconds) {
        // Stays empty if the conversion throws.
        String finalTimerString = "";
        try {
            String secondsString = "";

            // Convert total duration into time
            int hours = (int) (milliseconds / (1000 * 60 * 60));
            // The cast binds to the remainder within the hour before dividing by one minute; for
            // 3725000 ms this gives hours 1, minutes 2, seconds 5 and the text "1:2:05".
            int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
            int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);

            // Add hours if there
            if (hours > 0)
                finalTimerString = hours + ":";

            // Prepending 0 to seconds if it is one digit
            if (seconds < 10)
                secondsString = "0" + seconds;
            else secondsString = "" + seconds;

            // Minutes are not zero-padded, so 65000 ms becomes "1:05" and no hours part is written
            // under one hour.
            finalTimerString += minutes + ":" + secondsString;
        } catch (Exception e) {
            Log.e(TAG, "milliSecondsToTimer(): " + e.toString(), e);
        }
        return finalTimerString;
    }

    /**
     * Function to get Progress percentage
     */
    static int getProgressPercentage(long currentDuration, long totalDuration) {
        // Both durations are cut to whole seconds before dividing, so 90500 of 181000 ms gives
        // 90/181 and returns 49.
        Double percentage = 0.0;
        try {
            // A zero total makes the double division give NaN (current also zero) or Infinity,
            // which intValue turns into 0 or Integer.MAX_VALUE respectively.
            long currentSeconds = (int) (currentDuration / 1000);
            long totalSeconds = (int) (totalDuration / 1000);

            // calculating percentage
            percentage = (((double) currentSeconds) / totalSeconds) * 100;
        } catch (Exception e) {
            Log.e(TAG, "getProgressPercentage(): " + e.toString(), e);
        }
        // return percentage
        return percentage.intValue();
    }

    /**
     * Function to change progress to timer
     *
     * @param progress      progress in percent
     * @param totalDuration total duration in milliseconds
     * @return current duration in milliseconds
     */
    static int progressToTimer(int progress, int totalDuration) {
        int currentDuration = 0;
        // Converting to whole seconds first means the result is always a multiple of 1000; for
        // progress 50 and 185500 ms the total becomes 185, the position 92 and the return value
        // 92000.
        totalDuration = totalDuration / 1000;
        currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    /**
     * Picks a power-of-two sample size from bounds already decoded into options, compared against
     * the screen size in its current orientation.
     */
    protected static int calculateInSampleSize(BitmapFactory.Options options, Context ctx) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        // These MAX_VALUE defaults are overwritten by the display metrics just below.
        int screenHeight = Integer.MAX_VALUE;
        int screenWidth = Integer.MAX_VALUE;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        screenHeight = metrics.heightPixels;
        screenWidth = metrics.widthPixels;

        // An image that fits the screen on both axes keeps a sample size of 1.
        if (height > screenHeight || width > screenWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half height and half width larger than the screen height and width.
            while ((halfHeight / inSampleSize) > screenHeight
                    && (halfWidth / inSampleSize) > screenWidth) {
                // Doubling stops as soon as either halved side would no longer exceed the screen.
                // An 8000x6000 image on a 1080x1920 screen halves to 4000x3000, passes once
                // (sample 2), then fails at 1500 against 1920.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Opens the system chooser with a plain-text message holding the store link built from this
     * app's package name.
     */
    protected static void shareOurApp(Context ctx) {
        try {
            String shareMessage = "Share message "
                    + "https://play.google.com/store/apps/details?id="
                    + ctx.getPackageName() + "&hl=en";
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, ctx.getText(R.string.app_name));
            intent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            ctx.startActivity(Intent.createChooser(intent, ctx.getText(R.string.share_title).toString()));
        } catch (Exception e) {
            Log.e(TAG, "shareOurApp(): " + e.toString(), e);
        }
    }

    /**
     * These three toolbar helpers act only when the activity is MainActivity; any other activity
     * is left untouched. They differ only in which of listCollapse and listExpand they show. This
     * one hides both and sets the title.
     */
    protected static void changeToolbarTitle(final FragmentActivity activity, String title) {
        try {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.listCollapse.setVisibility(View.GONE);
                mainActivity.listExpand.setVisibility(View.GONE);
                mainActivity.toolbarTitle.setText(title);
            }
        } catch (Exception e) {
            Log.e(TAG, "changeToolbarTitle(): " + e.toString(), e);
        }
    }

    /**
     * Playlist screen: shows listCollapse, hides listExpand.
     */
    protected static void changeToolbarForPlaylistScreen(final FragmentActivity activity, String title) {
        try {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.listCollapse.setVisibility(View.VISIBLE);
                mainActivity.listExpand.setVisibility(View.GONE);
                mainActivity.toolbarTitle.setText(title);
            }
        } catch (Exception e) {
            Log.e(TAG, "changeToolbarForPlaylistScreen(): " + e.toString(), e);
        }
    }

    /**
     * Play screen: shows listExpand, hides listCollapse.
     */
    protected static void changeToolbarForPlayScreen(final FragmentActivity activity, String title) {
        try {
            if (activity instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) activity;
                mainActivity.listCollapse.setVisibility(View.GONE);
                mainActivity.listExpand.setVisibility(View.VISIBLE);
                mainActivity.toolbarTitle.setText(title);
            }
        } catch (Exception e) {
            Log.e(TAG, "changeToolbarForPlayScreen(): " + e.toString(), e);
        }
    }

    protected static void rateOurApp(Context ctx) {
        try {
            String deviceApp = ctx.getPackageName();
            // The market: scheme needs an installed store app. Without one,
            // ActivityNotFoundException falls through to the web address, and a failure there is
            // logged by the outer catch.
            try {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + deviceApp)));
            } catch (ActivityNotFoundException anfe) {
                ctx.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + deviceApp)));
            }
        } catch (Exception e) {
            Log.e(TAG, "rateOurApp(): " + e.toString(), e);
        }
    }

    protected static boolean isNetworkAvailable(Context ctx) {
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
            // No active network, or any exception from the lookup, counts as offline.
            if (activeNetworkInfo != null) {
                return activeNetworkInfo.isConnected();
            } else
                return false;
        } catch (Exception e) {
            Log.e(TAG, "isNetworkAvailable(): " + e.toString(), e);
        }
        return false;
    }

    /**
     * Loads the banner only while online; offline it is hidden instead so that no empty ad space
     * is shown.
     */
    protected static void loadBannerAds(Banner adView, Context ctx) {
        try {
            if (isNetworkAvailable(ctx)) {

                adView.loadAd();
                adView.setVisibility(View.VISIBLE);

            } else {

                adView.setVisibility(View.GONE);

            }

        } catch (Exception e) {
            // Only the message is logged here, without the stack trace.
            Log.e(TAG, "loadBannerAds(): " + e.toString());
        }
    }

    protected static void showToastMessage(final Context context, final int stringResourceID) {
        try {
            Toast.makeText(context, stringResourceID, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Log.e(TAG, "showToastMessage(): " + e, e);
        }
    }

    /**
     * Starts AudioPlayerService with the selected item's index as an int extra and its id as a
     * long extra, so the service must read the second with a long getter.
     */
    protected static void startNotificationService(Context ctx, int musicPlayListSelectedItemIndex, long musicPlayListSelectedID) {
        try {
            Intent intentService = new Intent(ctx, AudioPlayerService.class);

            intentService.putExtra(Constants.SELETED_LIST_ITEM_INDEX, musicPlayListSelectedItemIndex);
            intentService.putExtra(Constants.SELETED_PLAYLIST_ITEM_INDEX, musicPlayListSelectedID);

            ctx.startService(intentService);
        } catch (Exception e) {
            Log.e(TAG, "startNotificationService(): " + e.toString(), e);
        }
    }

    protected static boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // MAX_VALUE asks for the whole running-service list, and a service counts as running
            // when its class name equals the given class's name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "isMyServiceRunning(): " + e.toString(), e);
        }
        return false;
    }

    /**
     * Requests one permission from an activity; the outcome arrives in that activity's
     * onRequestPermissionsResult under requestID.
     */
    protected static void startPermissionRequestProcess(Activity act, String permission, int requestID) {
        try {
            ActivityCompat.requestPermissions(act,
                    new String[]{permission},
                    requestID);
        } catch (Exception e) {
            Log.e(TAG, "startPermissionRequestProcess(): " + e.toString(), e);
        }
    }

    /**
     * Fragment form: the outcome arrives in this fragment's own onRequestPermissionsResult rather
     * than the host activity's.
     */
    protected static void startPermissionRequestProcessFromFragment(Fragment act, String permission, int requestID) {
        try {
            act.requestPermissions(
                    new String[]{permission},
                    requestID);
        } catch (Exception e) {
            Log.e(TAG, "startPermissionRequestProcessFromFragment(): " + e.toString(), e);
        }
    }

    /**
     * Opens a store search for the developer name string resource, first through the market:
     * scheme and then through the web address.
     */
    protected static void getMoreFreeApps(Context ctx) {
        try {
            ctx.startActivity(new Intent(
                    Intent.ACTION_VIEW, Uri.parse("market://search?q=" + ctx.getText(R.string.google_play_dev_name).toString())));
        } catch (ActivityNotFoundException anfe) {
            try {
                ctx.startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + ctx.getText(R.string.google_play_dev_name).toString())));

            } catch (Exception e) {
                Log.e(TAG, "getMoreFreeApps(): " + e.toString(), e);
            }
        }
    }

    protected static void getGCMRegistrationToken(final Context ctx) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        int responseCode = 48;
                        Log.d(TAG, "Response code: " + responseCode);
                    } catch (Exception e) {
                        Log.e(TAG, "getGCMRegistrationToken(): " + e.toString(), e);
                    }
                }
            }).start();
        } catch (Exception e) {
            Log.e(TAG, "getGCMRegistrationToken(): " + e.toString(), e);
        }
    }

    /**
     * Falls back to ANDROID_ID when SERIAL is empty or unknown, as it reads from Android 8 on.
     * Returns "" if either lookup throws.
     */
    protected static String getUniqueDeviceID(Context ctx) {
        String uniqueID = "";
        try {
            uniqueID = Build.SERIAL;
            // isEmpty also treats a null serial as missing.
            if (TextUtils.isEmpty(uniqueID) || Build.UNKNOWN.equals(uniqueID)) {
                uniqueID = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        } catch (Exception e) {
            Log.e(TAG, "getUniqueDeviceID(): " + e.toString(), e);
        }
        return uniqueID;
    }

    /**
     * Posts one auto-cancelling notification whose tap opens handleNotificationClick with the
     * given URL as an extra.
     */
    protected static void showNotification(final Context ctx, String notificationTitle, String notificationDesc, String notificationClickURL, Class handleNotificationClick) {
        try {
            NotificationCompat.Builder builder =
                    new NotificationCompat.Builder(ctx);
            // Picks the small icon by platform level: one drawable from Lollipop on, another
            // before it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setSmallIcon(R.drawable.ic_media_player_notification_lollipop);
            } else {
                builder.setSmallIcon(R.drawable.ic_media_player_notification_pre_lollipop);
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.ic_launcher));
            builder.setContentTitle(notificationTitle);
            builder.setContentText(notificationDesc);

            Intent appIntent = new Intent(ctx, handleNotificationClick);
            appIntent.putExtra(Constants.NOTIFICATION_CLICK_URL_BUNDLE_TAG, notificationClickURL);
            // A later notification's URL replaces the extras of the pending intent made before.
            PendingIntent appPendingIntent = PendingIntent.getActivity(ctx, 0, appIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            // Play default notification sound
            Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // A device with no default notification sound yields null, and the notification is
            // then posted silent.
            if (notificationSound != null)
                builder.setSound(notificationSound);

            builder.setContentIntent(appPendingIntent);
            Notification notification = builder.build();
            // Hide the notification after its selected
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fixed id 1 means each call replaces the notification shown by the previous one.
            notificationManager.notify(1, notification);
        } catch (Exception e) {
            Log.e(TAG, "showNotification(): " + e, e);
        }
    }

    /**
     * Uri.parse does not check the text, so a string that no app can handle ends as a logged
     * ActivityNotFoundException.
     */
    protected static void openURLInBrowser(String urlToBeOpenedInDevice, Context ctx) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToBeOpenedInDevice));
            ctx.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "openURLInBrowser(): " + e.toString());
        }
    }

    /**
     * Shows an indeterminate spinner dialog and returns it, so the caller must dismiss it.
     */
    protected static ProgressDialog showProgressDialog(Context ctx, String progressTitle, String progressMessage) {
        // Stays null only if the constructor throws. If showing fails, the created dialog is still
        // returned even though it may not be on screen.
        ProgressDialog dialog = null;
        try {
            dialog = new ProgressDialog(ctx);
            try {
                // An empty or null title or message is skipped rather than shown blank.
                if (!TextUtils.isEmpty(progressTitle)) {
                    dialog.setTitle(progressTitle);
                }
                if (!TextUtils.isEmpty(progressMessage)) {
                    dialog.setMessage(progressMessage);
                }
                dialog.setIndeterminate(true);
                dialog.show();
                // After these two calls, the back key can cancel the dialog but a touch outside it
                // cannot.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(true);
            } catch (Exception e) {
                Log.e(TAG, "showProgressDialog(): " + e.toString(), e);
            }
        } catch (Exception e) {
            Log.e(TAG, "showProgressDialog(): " + e.toString(), e);
        }
        return dialog;
    }

    /**
     * Returns the last path segment without its extension. "/storage/music/aarti.mp3" gives
     * "aarti" and "a.b.mp3" gives "a.b".
     */
    protected static String getFileNameFromPath(String filePath) {
        String fileNameFromPath = "";
        try {
            if (TextUtils.isEmpty(filePath))
                return fileNameFromPath;
            int lastIndexFileSeparator = filePath.lastIndexOf(File.separator);
            // A path with no separator, or whose only separator is at index 0 such as "/song.mp3",
            // returns "".
            if (lastIndexFileSeparator <= 0)
                return fileNameFromPath;
            fileNameFromPath = filePath.substring(lastIndexFileSeparator + 1);
            // The check is > 0, so a name starting with a dot such as ".nomedia" keeps it whole.
            if (fileNameFromPath.lastIndexOf(".") > 0)
                fileNameFromPath = fileNameFromPath.substring(0, fileNameFromPath.lastIndexOf("."));
        } catch (Exception e) {
            Log.e(TAG, "getFileNameFromPath(): " + e.toString(), e);
        }
        return fileNameFromPath;
    }

    /**
     * Decodes an image file and returns it stretched to exactly requiredWidth by requiredHeight,
     * or null if decoding fails.
     */
    protected static Bitmap getScaledBitmapFromFile(String imageFilePath, int requiredWidth, int requiredHeight) {
        Bitmap scaledBitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = requiredWidth;
            options.outHeight = requiredHeight;
            // A bounds pass first, so that a large photo is decoded sampled down, by a power of
            // 2, to no less than the size asked for.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(imageFilePath, options);
            options.inSampleSize = 1;
            // For a 4000x3000 file and an 800x600 target, the sample grows 1, 2, 4 and stops
            // because 4000/8 = 500 < 800. The decoded bitmap is therefore about 1000x750.
            while (options.outWidth / (options.inSampleSize * 2) >= requiredWidth
                    && options.outHeight / (options.inSampleSize * 2) >= requiredHeight)
                options.inSampleSize *= 2;
            options.inJustDecodeBounds = false;

            // decodeFile returns null for a missing or unreadable file; the getWidth call below
            // then throws, and null is returned from the catch.
            Bitmap readyBitmap = BitmapFactory.decodeFile(imageFilePath,
                    options);

            Matrix m = new Matrix();
            RectF inRect = new RectF(0, 0, readyBitmap.getWidth(), readyBitmap.getHeight());
            RectF outRect = new RectF(0, 0, requiredWidth, requiredHeight);
            // FILL scales each axis on its own, so the aspect ratio is not kept. In the example
            // above, scale x and y are both 0.8.
            m.setRectToRect(inRect, outRect, Matrix.ScaleToFit.FILL);
            float[] values = new float[9];
            m.getValues(values);

            // values[0] and values[4] are the matrix's x and y scale factors. Multiplying by them
            // gives the target size: 1000 x 0.8 = 800 and 750 x 0.8 = 600.
            scaledBitmap = Bitmap.createScaledBitmap(readyBitmap, (int) (readyBitmap.getWidth() * values[0]), (int) (readyBitmap.getHeight() * values[4]), true);
        } catch (Exception e) {
            Log.e(TAG, "getScaledBitmapFromFile(): " + e.toString(), e);
        }
        return scaledBitmap;
    }
}
