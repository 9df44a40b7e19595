/*
 * Tests what the app does once the player is out of sight. It covers the foreground service and
 * its notification, the close action, play-all going on after a song ends, phone calls pausing and
 * resuming, and a downloaded song arriving or failing. Most tests launch through AppTestBase, play
 * a song, then call leaveApp, which pauses the activity and starts the exact service intent the
 * app asked for. Its ServiceController is kept for later start commands or destruction. Download
 * tests run a local HttpServer that a URL handler factory points https requests at, and a latch
 * holds back the reply until the test is ready.
 */
package welvirex.aartisangrah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.util.DataSource;

/** Background playback, calls and downloaded songs. */
public class BackgroundTest extends AppTestBase {

    /** Leaves the app (Home) while the song plays: the service the app asked for, started. */
    AudioPlayerService leaveApp() {
        // The pause is expected to have asked for AudioPlayerService. Robolectric only records
        // that request, so the service is built here from the recorded intent and given one start
        // command.
        controller.pause();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AudioPlayerService.class.getName(), started.getComponent().getClassName());
        serviceController = Robolectric.buildService(AudioPlayerService.class, started).create().startCommand(0, 1);
        return serviceController.get();
    }

    /**
     * Set by leaveApp so later steps can send further start commands to the same service or
     * destroy it.
     */
    ServiceController<AudioPlayerService> serviceController;

    /**
     * Inflates the notification's RemoteViews into a throwaway FrameLayout and reads the text of
     * the view with this id.
     */
    String notificationText(Notification notification, int id) {
        View view = notification.contentView.apply(app, new FrameLayout(app));
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void leavingThePlayerStartsTheServiceAndItsNotificationBringsThePlayerBack() throws Exception {
        launch();
        play("Aarti", 0);
        AudioPlayerService service = leaveApp();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Morning Aarti", notificationText(notification, R.id.aartiTitleNotification));
        assertEquals("Sung at sunrise", notificationText(notification, R.id.aartiDescriptionNotification));

        // The app is still open: the tap arrives through onNewIntent, and the player's return
        // stops the service.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        // newIntent then resume mirrors a tap while the activity still exists. The app is expected
        // to show the player, ask for the service to stop, clear the static service reference and
        // keep playing.
        controller.newIntent(tap).resume();
        idle();
        assertTrue(top() instanceof PlayFragment);
        assertEquals("Morning Aarti", title());
        assertEquals(AudioPlayerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(AudioPlayerService.audioPlayerService);
        assertTrue(PlayFragment.mediaPlayer.isPlaying());
    }

    @Test
    public void notificationTapReopensAClosedAppAtThePlayer() throws Exception {
        playUserSong();
        AudioPlayerService service = leaveApp();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // A song of the user's: the playlist's name is the title.
        assertEquals("Bhajan", notificationText(notification, R.id.aartiTitleNotification));
        assertEquals("My song", notificationText(notification, R.id.aartiDescriptionNotification));

        // Destroying the activity does not clear the static PlayFragment.mediaPlayer. The relaunch
        // from the saved intent is expected to show that same user song, still playing from
        // USER_SONG.
        controller.stop().destroy();
        launchWith(shadowOf(notification.contentIntent).getSavedIntent());
        assertTrue(top() instanceof PlayFragment);
        assertEquals("My song", title());
        assertTrue(PlayFragment.mediaPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(USER_SONG), playing());

        // Back at the song list, a later tap on the notification opens the player again.
        activity.listExpand.performClick();
        idle();
        // The activity is alive here, so the intent goes through onNewIntent only, with no resume.
        controller.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        idle();
        assertTrue(top() instanceof PlayFragment);
    }

    @Test
    public void serviceStartedWithoutExtrasShowsTheFirstSongAndARestartWithoutIntentStops() throws Exception {
        launch();
        play("Aarti", 1);
        // Built with no extras: the notification is expected to name the first Aarti song, even
        // though song 1 was the one tapped.
        AudioPlayerService service = Robolectric.buildService(AudioPlayerService.class).create().startCommand(0, 1).get();
        assertEquals("Morning Aarti", notificationText(shadowOf(service).getLastForegroundNotification(), R.id.aartiTitleNotification));
        // A null intent, as Android passes when it restarts a service without redelivering an
        // intent; the service must then stop itself.
        service.onStartCommand(null, 0, 2);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    void launchWith(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    @Test
    public void closeControlStopsSongServiceAndNotification() throws Exception {
        launch();
        play("Aarti", 0);
        AudioPlayerService service = leaveApp();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Exactly one notification: the service's foreground one.
        assertEquals(1, shadowOf(manager).size());

        // setPackage limits the broadcast to the app's own receivers.
        app.sendBroadcast(new Intent("welvirex.aartisangrah.ACTION_CLOSE").setPackage(app.getPackageName()));
        idle();
        assertNull(PlayFragment.mediaPlayer);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNull(AudioPlayerService.audioPlayerService);
        // The system ends a service that stopped itself, and its foreground notification with it.
        serviceController.destroy();
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void songEndingInTheBackgroundFollowsPlayAll() throws Exception {
        launch();
        openPlaylist("Aarti");
        // Menu item 1 starts the play-all run that each completion below is expected to continue.
        menu(1);
        leaveApp();
        // The Aarti list holds three songs here, because launch wrote the downloaded file. Ending
        // song 0 must start aarti_two and ask for the service again with list index 1 and a
        // playlist index of -1.
        shadowOf(PlayFragment.mediaPlayer).invokeCompletionListener();
        assertEquals(DataSource.toDataSource(rawSource("aarti_two")), playing());
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(1, next.getIntExtra("SelectedListItemIndex", -1));
        assertEquals(-1, next.getLongExtra("SelectedPlayListItemIndex", 0));

        // At the list's end the song stops, and the service keeps the last song's notification.
        serviceController.withIntent(next).startCommand(0, 2);
        shadowOf(PlayFragment.mediaPlayer).invokeCompletionListener();
        serviceController.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        shadowOf(PlayFragment.mediaPlayer).invokeCompletionListener();
        assertNull(shadowOf(app).getNextStartedService());
        Notification notification = shadowOf(serviceController.get()).getLastForegroundNotification();
        assertEquals("Festival Aarti", notificationText(notification, R.id.aartiTitleNotification));
    }

    /**
     * A phone-state broadcast carrying only the state extra; the base setup granted
     * READ_PHONE_STATE so it is delivered.
     */
    void call(String state) {
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra("state", state));
        idle();
    }

    @Test
    public void aCallPausesTheSongAndItsEndResumesIt() throws Exception {
        launch();
        PlayFragment player = play("Aarti", 0);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(PlayFragment.mediaPlayer.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(PlayFragment.mediaPlayer.isPlaying());

        // Paused by the user: the call's end leaves it paused.
        player.pause.performClick();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(PlayFragment.mediaPlayer.isPlaying());

        // In the background, with the service's notification, the call's end resumes it too.
        player.play.performClick();
        leaveApp();
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(PlayFragment.mediaPlayer.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(PlayFragment.mediaPlayer.isPlaying());
    }

    /** Serves the download's bytes on this machine; LongThread's https URL is sent there. */
    static HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread sets it.
     */
    static volatile int status = 200;
    static final byte[] SONG = {7, 8, 9, 10, 11};
    /**
     * Blocks the handler until the test counts it down, so the list can be checked before the
     * download finishes.
     */
    static CountDownLatch release;
    /**
     * URL.setURLStreamHandlerFactory may be called only once per JVM, so later tests reuse the
     * installed factory.
     */
    static boolean handlerSet;

    void serve() throws Exception {
        // Port 0 lets the system pick a free port; the factory reads it back from
        // server.getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/uc", exchange -> {
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Only a query of exactly id=1 followed by DOWNLOAD_ID is served, and status 404
            // refuses even that.
            boolean found = status != 404 && exchange.getRequestURI().getQuery().equals("id=1" + DOWNLOAD_ID);
            // With HttpServer, length -1 means no body and 0 means a chunked body of any length.
            // So 200 sends 200 with 5 bytes, 404 sends 404 with no body, and 206 sends 200
            // chunked, then 2 bytes, then breaks.
            exchange.sendResponseHeaders(found ? 200 : 404, !found ? -1 : status == 200 ? SONG.length : 0);
            if (status == 206) {
                // The connection breaks off after part of the song.
                exchange.getResponseBody().write(SONG, 0, 2);
                exchange.getResponseBody().flush();
                throw new java.io.IOException("broken off");
            }
            try (OutputStream body = exchange.getResponseBody()) {
                if (found) body.write(SONG);
            }
        });
        server.start();
        if (!handlerSet) {
            // Returning null for other protocols leaves their default handlers in place. For
            // https, host and port are swapped for the local server and path and query are kept.
            // server is read at connection time, so the current test's server is used.
            URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
                @Override protected URLConnection openConnection(URL url) throws java.io.IOException {
                    return new URL("http://127.0.0.1:" + server.getAddress().getPort() + url.getFile()).openConnection();
                }
            });
            handlerSet = true;
        }
    }

    @After
    public void stopServer() {
        // Runs after every test, including those that never started a server.
        if (server != null) server.stop(0);
        server = null;
    }

    @Test
    public void downloadedSongIsListedOnceThereAndPlaysFromItsFile() throws Exception {
        // The reply is held back so the first look at the list sees only the two built-in songs.
        release = new CountDownLatch(1);
        status = 200;
        serve();
        assertFalse(downloadedFile().exists());
        // launchAsIs, so no file is written first and the launch has to download it.
        launchAsIs();
        openPlaylist("Aarti");
        assertEquals(Arrays.asList("Morning Aarti", "Evening Aarti"), songs());

        release.countDown();
        // Polls up to 100 times, 50 ms apart (about 5 seconds), for the third row to appear.
        for (int i = 0; i < 100 && songs().size() < 3; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(Arrays.asList("Morning Aarti", "Evening Aarti", "Festival Aarti"), songs());
        assertArrayEquals(SONG, Files.readAllBytes(downloadedFile().toPath()));
        tapSong(2);
        assertEquals(DataSource.toDataSource(downloadedFile().getPath()), playing());
    }

    @Test
    public void failedDownloadReportsItAndLeavesTheList() throws Exception {
        // A count of zero lets the handler answer at once.
        release = new CountDownLatch(0);
        launch();
        // Removes the file launch wrote, so a failed download has to leave no file behind.
        downloadedFile().delete();
        openPlaylist("Aarti");
        serve();
        String[] report = new String[1];
        // Records the message text, then passes the message on to the activity as usual.
        Handler handler = new Handler(Looper.getMainLooper(), message -> {
            report[0] = message.obj.toString();
            return activity.handleMessage(message);
        });
        for (int broken : new int[] {404, 206}) {
            status = broken;
            // run() is called directly, so the download finishes on the test thread before idle
            // delivers its message.
            new LongThread(7, DOWNLOAD_ID, handler, activity).run();
            idle();
            assertEquals("Thread Failed " + DOWNLOAD_ID, report[0]);
            assertFalse(downloadedFile().exists());
            assertEquals(Arrays.asList("Morning Aarti", "Evening Aarti"), songs());
        }
    }
}
