/*
 * Pauses audio when the phone starts ringing and resumes it when the call ends, reading the
 * "state" extra of each phone state broadcast. It reaches the player through the static
 * PlayFragment.mediaPlayer, MainActivity.mainActivity and AudioPlayerService.audioPlayerService.
 * The "AUDIO_ME" preference STOPPED_BY_SERVICE records that this receiver paused playback. The
 * idle branch therefore resumes only audio stopped here. Off-hook matches neither branch, so the
 * flag stays set through the call.
 */
package welvirex.aartisangrah;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

public class IncomingCallStateReceiver extends BroadcastReceiver {

    private final String TAG = "DEVUSER_ICSR";

    public IncomingCallStateReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {

            SharedPreferences prefs = context.getSharedPreferences("AUDIO_ME", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();

            // A broadcast without extras or without "state" throws here and ends in the catch
            // below, changing nothing.
            String state = intent.getExtras().getString("state");

            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {

                // Without the service there is no notification, so the player is paused directly,
                // setting the flag only if it was playing.
                if (AudioPlayerService.audioPlayerService == null) {
                    if (PlayFragment.mediaPlayer != null) {
                        if (PlayFragment.mediaPlayer.isPlaying()) {
                            PlayFragment.mediaPlayer.pause();
                            edit.putBoolean("STOPPED_BY_SERVICE", true);
                            edit.apply();
                        }
                    }

                    // If the player screen is the fragment in container_body and still plays,
                    // pausing goes through its pause button so the screen updates as on a tap.
                    if (MainActivity.mainActivity != null) {
                        Fragment frag = MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.container_body);
                        if (frag instanceof PlayFragment) {
                            if (PlayFragment.mediaPlayer.isPlaying()) {
                                ((PlayFragment) frag).pause.performClick();
                                edit.putBoolean("STOPPED_BY_SERVICE", true);
                                edit.apply();
                            }
                        }
                    }
                } else {
                    // Notification is already created
                    if (PlayFragment.mediaPlayer != null && PlayFragment.mediaPlayer.isPlaying()) {
                        edit.putBoolean("STOPPED_BY_SERVICE", true);
                        edit.apply();
                    }
                    // With the service running, its notification is switched to the paused form on
                    // every ringing broadcast.
                    AudioPlayerService.audioPlayerService.updateNotification(Constants.NOTIFICATION_PAUSE_INTENT);

                }
            } else if (state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {

                if (prefs.getBoolean("STOPPED_BY_SERVICE", false)) {

                    // Cleared before resuming, so a repeated idle broadcast does not start
                    // playback twice.
                    edit.putBoolean("STOPPED_BY_SERVICE", false);
                    edit.apply();

                    if (MainActivity.mainActivity != null) {
                        // if audio player screen is open
                        Fragment frag = MainActivity.mainActivity.getSupportFragmentManager().findFragmentById(R.id.container_body);
                        if (frag instanceof PlayFragment) {
                            // only if audio player screen is opened , else no playing indicator
                            ((PlayFragment) frag).play.performClick();
                        } else {
                            // player screen is not visible, so resume the media player directly
                            if (PlayFragment.mediaPlayer != null)
                                PlayFragment.mediaPlayer.start();
                        }

                    } else {
                        if (PlayFragment.mediaPlayer != null)
                            PlayFragment.mediaPlayer.start();
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "onReceive(): " + ex, ex);
        }
    }
}
