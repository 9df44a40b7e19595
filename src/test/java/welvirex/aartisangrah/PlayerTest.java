/*
 * Robolectric tests of the play screen: playback of built-in, downloaded and user-added songs,
 * pause and seek, lyrics or background images, and what happens when a song ends under play all
 * and each repeat option. Other tests cover the share chooser, the ringtone flow with its storage
 * and system-settings permission steps, the store links with their web fallback, and the about
 * dialog. The static PlayFragment.mediaPlayer is read after each step because moving to another
 * song replaces the player object. Looper idling is needed after clicks and completion callbacks
 * so that posted work runs before the asserts.
 */
package welvirex.aartisangrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player, repeat and play all, share, ringtone, store links and about. */
public class PlayerTest extends AppTestBase {

    /**
     * Reads a TextView's text by resource id on the current screen.
     */
    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * The background must be a BitmapDrawable, or the cast throws; its width tells the image
     * sources apart in the tests below.
     */
    Bitmap background() {
        return ((BitmapDrawable) ((ImageView) view(R.id.playScreenBGImage)).getDrawable()).getBitmap();
    }

    @Test
    public void tappedSongPlaysWithLyricsAndControls() throws Exception {
        launch();
        PlayFragment player = play("Aarti", 0);
        assertEquals(DataSource.toDataSource(rawSource("aarti_one")), playing());
        assertTrue(PlayFragment.mediaPlayer.isPlaying());
        assertEquals("Morning Aarti", title());
        assertEquals(View.VISIBLE, activity.listExpand.getVisibility());
        assertTrue(text(R.id.name).startsWith("Om Jai, light of the morning"));
        assertEquals(View.VISIBLE, view(R.id.scroll_view).getVisibility());
        // The first song of the list has no previous song, so only next is enabled.
        assertFalse(player.previous.isEnabled());
        assertTrue(player.next.isEnabled());

        player.pause.performClick();
        assertFalse(PlayFragment.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, player.play.getVisibility());
        assertEquals(View.GONE, player.pause.getVisibility());
        player.play.performClick();
        assertTrue(PlayFragment.mediaPlayer.isPlaying());
        assertEquals(View.VISIBLE, player.pause.getVisibility());

        SeekBar seekBar = view(R.id.aartiProgressBar);
        // With the one-minute song, the test expects progress 50 to become 30000 ms, half of the
        // 60000 ms total, once the touch ends and the looper runs.
        seekBar.setProgress(50);
        player.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(30000, PlayFragment.mediaPlayer.getCurrentPosition());
        // Advances the main looper clock so that the posted time-label update runs and shows 0:30
        // of 1:00.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("1:00", text(R.id.aartiTotalDurationLabel));
        assertEquals("0:30", text(R.id.aartiCurrentDurationLabel));
        assertEquals(50, seekBar.getProgress());

        MediaPlayer first = PlayFragment.mediaPlayer;
        player.next.performClick();
        // Moving on releases the old MediaPlayer, which ends up in the END state rather than being
        // reused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        player.next.performClick();
        assertEquals("Festival Aarti", title());
        // The third Aarti song comes from a downloaded file instead of a raw resource; as the last
        // song, it disables next.
        assertEquals(DataSource.toDataSource(downloadedFile().getPath()), playing());
        assertFalse(player.next.isEnabled());
        assertTrue(player.previous.isEnabled());

        // Back at the list, the closed screen's time labels are no longer updated.
        activity.onBackPressed();
        idle();
        // The seek to 45 seconds happens after the screen is closed, so the label keeps its
        // earlier 0:30.
        PlayFragment.mediaPlayer.seekTo(45000);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("0:30", player.aartiCurrentDurationLabel.getText().toString());
    }

    @Test
    public void songWithoutLyricsShowsTheBackgroundImages() throws Exception {
        launch();
        play("Aarti", 1);
        assertEquals(View.VISIBLE, view(R.id.playScreenBGImage).getVisibility());
        assertEquals(View.GONE, view(R.id.scroll_view).getVisibility());
        // Info.json's background images are expected to be 90 pixels wide, while the launcher icon
        // copied below is 48, so the width shows which source is used.
        assertEquals(90, background().getWidth());
        // Info.json's images stay for each later song without lyrics, also on a new play screen.
        ((PlayFragment) top()).previous.performClick();
        ((PlayFragment) top()).next.performClick();
        activity.onBackPressed();
        idle();
        tapSong(1);
        assertEquals(90, background().getWidth());

        // The user's chosen images come first.
        File chosen = new File(app.getFilesDir(), "chosen.png");
        Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), chosen.toPath());
        GalleryInfo image = new GalleryInfo();
        image.filePath = chosen.getPath();
        // The image record holds only a file path, pointing at a copy of the launcher icon in the
        // app's files directory.
        new DBHelper(app).addBackgroundImage(image);
        ((PlayFragment) top()).previous.performClick();
        ((PlayFragment) top()).next.performClick();
        // Moving away and back reloads the background, and the user's 48-pixel image now takes the
        // place of the 90-pixel one.
        assertEquals(48, background().getWidth());
    }

    @Test
    public void songTheUserAddedPlaysFromItsPath() throws Exception {
        // Starts the app and plays a song whose record points at the USER_SONG path, so the data
        // source is that path rather than a raw resource.
        playUserSong();
        assertEquals("My song", title());
        assertEquals(DataSource.toDataSource(USER_SONG), playing());
        assertTrue(PlayFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void repeatCyclesOffSingleAllAndSavesIt() throws Exception {
        launch();
        PlayFragment player = play("Aarti", 0);
        AppPreferences preferences = new AppPreferences(app);
        assertEquals(1, preferences.getRepeatOption());
        int[] messages = {R.string.repeat_single_message, R.string.repeat_all_message, R.string.repeat_off_message};
        // Stored repeat options as the test expects them: starting from 1 (off), clicks give 2
        // with the single message, 3 with the all message, then 1 with the off message again,
        // saved at each step.
        int[] options = {2, 3, 1};
        for (int i = 0; i < 3; i++) {
            player.repeat.performClick();
            assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
            assertEquals(options[i], preferences.getRepeatOption());
        }
    }

    /**
     * Fires the shadow player's completion callback, as if the song had reached its end, then
     * idles so the next song or the stop takes effect.
     */
    void songEnds() {
        shadowOf(PlayFragment.mediaPlayer).invokeCompletionListener();
        idle();
    }

    @Test
    public void endOfSongFollowsPlayAllAndRepeat() throws Exception {
        launch();
        openPlaylist("Aarti");
        // The first item of the songs screen's menu turns play all on and starts the first song.
        menu(1);
        PlayFragment player = (PlayFragment) top();
        assertTrue(new AppPreferences(app).isPlayAll());
        assertEquals("Morning Aarti", title());
        songEnds();
        assertEquals("Evening Aarti", title());
        assertEquals(DataSource.toDataSource(rawSource("aarti_two")), playing());
        songEnds();
        assertEquals("Festival Aarti", title());
        // The last song with repeat on starts the list again.
        player.repeat.performClick();
        songEnds();
        assertEquals("Morning Aarti", title());
        assertTrue(PlayFragment.mediaPlayer.isPlaying());

        // Without play all, repeat single plays the same song again.
        activity.onBackPressed();
        idle();
        tapSong(1);
        player = (PlayFragment) top();
        // Tapping a single song turns play all off again.
        assertFalse(new AppPreferences(app).isPlayAll());
        player.repeat.performClick();
        Object first = PlayFragment.mediaPlayer;
        songEnds();
        assertEquals("Evening Aarti", title());
        // Replaying the same song uses a new MediaPlayer object, so the test compares identity
        // instead of the title alone.
        assertNotSame(first, PlayFragment.mediaPlayer);
        assertTrue(PlayFragment.mediaPlayer.isPlaying());

        // Everything off: the player stops and shows Play.
        player.repeat.performClick();
        player.repeat.performClick();
        songEnds();
        assertEquals(View.VISIBLE, player.play.getVisibility());
        assertEquals(View.GONE, player.pause.getVisibility());
    }

    @Test
    public void shareStartsAChooserWithTheStoreLink() throws Exception {
        launch();
        ((PlayFragment) play("Aarti", 0)).share.performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent travels inside the chooser as EXTRA_INTENT, and its text must carry the
        // app's store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .contains("https://play.google.com/store/apps/details?id=welvirex.aartisangrah"));
    }

    /**
     * Picks the ringtone menu item, accepts the confirmation dialog, and idles so that the copy or
     * the permission step that follows runs.
     */
    void askForRingtone() {
        menu(R.id.action_set_ringtone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void setAsRingtoneCopiesTheSongAndMakesItTheDefault() throws Exception {
        launch();
        play("Aarti", 0);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Write access to system settings must already be granted here, so the flow goes straight
        // to copying.
        assertTrue(Settings.System.canWrite(app));
        askForRingtone();
        File copy = new File(Environment.getExternalStorageDirectory(), "Aarti Sangrah/Morning Aarti.mp3");
        // The copy is compared byte for byte with the raw resource, even though it is saved under
        // the song's title with an .mp3 name.
        assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("src/main/res/raw/aarti_one.wav")), Files.readAllBytes(copy.toPath())));
        assertEquals(1, MediaStoreHost.inserted.size());
        assertEquals(copy.getPath(), MediaStoreHost.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(MediaStoreHost.inserted.get(0).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone must be the inserted row, whose id 1 is appended to the content URI
        // for the copy's path.
        assertEquals(MediaStore.Audio.Media.getContentUriForPath(copy.getPath()) + "/1", ringtone.toString());
        assertEquals(app.getString(R.string.set_ringtone_success_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setAsRingtoneAsksForStorageThenForSystemSettings() throws Exception {
        launch();
        play("Aarti", 0);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        askForRingtone();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PermissionRequestPopup && popup.isShowing());
        // With storage denied, the popup carries request code 112 instead of going on with the
        // copy.
        assertEquals(112, ((PermissionRequestPopup) popup).permissionReqCode);

        // Storage granted from the popup, system settings not yet: those are asked for next.
        popup.findViewById(R.id.permissionRequestProceedButton).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Storage is now granted, but the app op is set to errored, so writing system settings
        // stays refused.
        shadowOf(app.getSystemService(android.app.AppOpsManager.class)).setMode(23,
                android.os.Process.myUid(), app.getPackageName(), android.app.AppOpsManager.MODE_ERRORED);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The test delivers the permission answer itself by calling the activity's callback with
        // GRANTED for the requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(app.getString(R.string.change_system_settings_alert_message),
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // Nothing is inserted while system settings are still refused; only the explanation alert
        // is shown.
        assertEquals(0, MediaStoreHost.inserted.size());

        askForRingtone();
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.change_system_settings_alert_message),
                shadowOf(settings).getMessage().toString());
        settings.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the settings alert opens the system screen where the user can allow the app to
        // change system settings.
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void storeLinksFallBackToTheWeb() throws Exception {
        launch();
        openPlaylist("Aarti");
        // The fourth item of the songs screen's menu opens the app's own store page through a
        // market link.
        menu(4);
        assertEquals("market://details?id=welvirex.aartisangrah", shadowOf(activity).getNextStartedActivity().getDataString());
        tapSong(0);
        menu(R.id.action_more_apps);
        assertEquals("market://search?q=Welvirex", shadowOf(activity).getNextStartedActivity().getDataString());

        // No store app: the web links.
        shadowOf(app).checkActivities(true);
        for (String web : new String[] {"https://play.google.com/store/search?q=Welvirex",
                "https://play.google.com/store/apps/details?id=welvirex.aartisangrah"}) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new android.content.pm.ActivityInfo();
            browser.activityInfo.packageName = "browser";
            browser.activityInfo.name = "Browser";
            // A browser is registered only for the two web links, so each market link fails and
            // the app falls back to the matching web link.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        }
        menu(R.id.action_more_apps);
        assertEquals("https://play.google.com/store/search?q=Welvirex", shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onBackPressed();
        idle();
        menu(4);
        assertEquals("https://play.google.com/store/apps/details?id=welvirex.aartisangrah",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void aboutShowsVersionsAndYear() throws Exception {
        launch();
        openPlaylist("Aarti");
        menu(5);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 8", ((TextView) about.findViewById(R.id.aboutVersion)).getText().toString());
        assertEquals("Build version 0.0.8/8", ((TextView) about.findViewById(R.id.buildVersionText)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.copyrightText)).getText().toString()
                .contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));
        about.findViewById(R.id.okText).performClick();
        assertFalse(about.isShowing());
    }
}
