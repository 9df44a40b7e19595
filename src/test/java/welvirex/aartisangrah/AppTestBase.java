package welvirex.aartisangrah;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

/**
 * Starts the app as the launcher does and reads its screens. Robolectric is the host; its
 * ShadowMediaPlayer stands in for the device's player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String DOWNLOAD_ID = "0f1e2d3c4b5a69788796a5b4c3d2e1f0";
    static final int SONG_MS = 60000;
    Application app;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void resetHost() {
        app = RuntimeEnvironment.getApplication();
        // The app keeps its player and screen state in static fields, which outlive one test.
        PlayFragment.mediaPlayer = null;
        AudioPlayerService.audioPlayerService = null;
        AudioPlayerService.currentSelectedAartiIndex = 0;
        SongsListingFragment.isDeleteEnabled = false;
        SongsListingFragment.selectedCheckboxIndexes.clear();
        MainActivity.mainActivity = null;
        // AsyncTasks run their background part at once; their results come on the next idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        for (String raw : new String[] {"aarti_one", "aarti_two", "chalisa_one", "chalisa_two"})
            addMedia(rawSource(raw));
        addMedia(downloadedFile().getPath());
        MediaStoreHost.files.clear();
        MediaStoreHost.inserted.clear();
        Robolectric.setupContentProvider(MediaStoreHost.class, "media");
    }

    /**
     * The device's media store: the files it lists and the rows the app inserts. Robolectric's own
     * keeps no rows outside its primary volume, which its external storage is not part of.
     */
    public static class MediaStoreHost extends ContentProvider {
        static final Map<Uri, List<Object[]>> files = new HashMap<>();
        static final List<ContentValues> inserted = new ArrayList<>();

        /** Lists the files (id, path pairs) under the uri, as a device's media scan would. */
        static void add(Uri uri, Object... idsAndPaths) {
            List<Object[]> list = files.computeIfAbsent(uri, u -> new ArrayList<>());
            for (int i = 0; i < idsAndPaths.length; i += 2)
                list.add(new Object[] {idsAndPaths[i], idsAndPaths[i + 1]});
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] file : files.getOrDefault(uri, new ArrayList<>())) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++)
                    row[i] = projection[i].equals(MediaStore.MediaColumns._ID) ? file[0] : file[1];
                cursor.addRow(row);
            }
            return cursor;
        }
        @Override public Uri insert(Uri uri, ContentValues values) {
            inserted.add(values);
            return ContentUris.withAppendedId(uri, inserted.size());
        }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }

    static void addMedia(String source) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(SONG_MS, 0));
    }

    File downloadedFile() {
        return new File(app.getDir("imageDir", Context.MODE_PRIVATE), DOWNLOAD_ID);
    }

    /** The launch starts the download of the 32-character entry: the file is put there first. */
    MainActivity launch() throws Exception {
        try (FileOutputStream out = new FileOutputStream(downloadedFile())) {
            out.write(new byte[] {1, 2, 3});
        }
        return launchAsIs();
    }

    MainActivity launchAsIs() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment top() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    String title() {
        return activity.toolbarTitle.getText().toString();
    }

    <T extends View> T view(int id) {
        return top().getView().findViewById(id);
    }

    static List<String> rows(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView text = row.findViewById(R.id.playlistItem);
            names.add(text.getText().toString());
        }
        return names;
    }

    void menu(int id) {
        idle();
        activity.toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Taps the playlist row with this name. */
    void openPlaylist(String name) {
        ListView list = view(R.id.playlistLV);
        int position = rows(list).indexOf(name);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    RecyclerView songList() {
        RecyclerView list = view(R.id.aartiList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list;
    }

    /** The song rows as the list shows them. */
    List<String> songs() {
        List<String> titles = new ArrayList<>();
        if (view(R.id.aartiList).getVisibility() != View.VISIBLE)
            return titles;
        RecyclerView list = songList();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean builtIn = row.findViewById(R.id.titleLayoutForDefaultPlatlist).getVisibility() == View.VISIBLE;
            TextView text = row.findViewById(builtIn ? R.id.title : R.id.titleForOtherPlatlist);
            titles.add(text.getText().toString());
        }
        return titles;
    }

    static String rawSource(String raw) {
        Application app = RuntimeEnvironment.getApplication();
        return "android.resource://" + app.getPackageName() + "/" + Utilities.getResourceID(app, raw, "raw");
    }

    static DataSource playing() {
        return shadowOf(PlayFragment.mediaPlayer).getDataSource();
    }

    /** Presses the button, then Yes in the dialog it asks with (android's or AppCompat's). */
    void confirm(int buttonId) {
        view(buttonId).performClick();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** Opens the playlist and taps the song: the player screen. */
    PlayFragment play(String playlist, int song) {
        openPlaylist(playlist);
        tapSong(song);
        return (PlayFragment) top();
    }

    static final String USER_SONG = "/sdcard/Music/My song.mp3";

    /** Launches with the user's playlist "Bhajan" holding one song of the device, and plays it. */
    PlayFragment playUserSong() throws Exception {
        launch();
        DBHelper db = new DBHelper(app);
        db.insertPlaylistInfo(db.insertPlaylistName("Bhajan"), 21, "My song", USER_SONG);
        addMedia(USER_SONG);
        launchAsIs();
        return play("Bhajan", 0);
    }

    /** A finger's tap on a song row, which RecyclerTouchListener reports. */
    void tapSong(int position) {
        RecyclerView list = songList();
        View row = list.getChildAt(position);
        float x = row.getLeft() + 10, y = row.getTop() + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
