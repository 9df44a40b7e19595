/*
 * Robolectric tests of the playlist screens: opening a playlist and coming back, creating one with
 * name checks, deleting ticked playlists in delete mode, and the exit confirmation on back.
 * Playlists are written straight through DBHelper, then launchAsIs shows them, and the results are
 * checked on screen and in the database.
 */
package welvirex.aartisangrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;


import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Open, create and delete playlists, and exit. */
public class PlaylistsTest extends AppTestBase {

    /**
     * Reads the saved playlist names straight from the database, so deletions and additions are
     * checked apart from the list on screen.
     */
    List<String> playlistNames() {
        List<String> names = new ArrayList<>();
        for (PlaylistInfo info : new DBHelper(app).getAllPlaylistName())
            names.add(info.playListName);
        return names;
    }

    @Test
    public void tapOpensThePlaylistAndCollapseGoesBack() throws Exception {
        launch();
        DBHelper db = new DBHelper(app);
        db.insertPlaylistName("Zebra");
        // Zebra is inserted before Apple, so Apple gets the later id but sorts to the second row:
        // Aarti, Apple, Chalisa, Zebra.
        long apple = db.insertPlaylistName("Apple");
        // The returned id links this song record to the Apple playlist.
        db.insertPlaylistInfo(apple, 11, "Apple song", "/sdcard/Music/Apple song.mp3");
        launchAsIs();
        assertEquals(Arrays.asList("Aarti", "Apple", "Chalisa", "Zebra"), rows(view(R.id.playlistLV)));

        openPlaylist("Aarti");
        assertTrue(top() instanceof SongsListingFragment);
        assertEquals("Aarti", title());
        assertEquals(View.VISIBLE, activity.listCollapse.getVisibility());
        assertEquals(Arrays.asList("Morning Aarti", "Evening Aarti", "Festival Aarti"), songs());

        activity.listCollapse.performClick();
        idle();
        assertTrue(top() instanceof PlaylistFragment);
        assertEquals("Aarti Sangrah", title());

        openPlaylist("Chalisa");
        assertEquals(Arrays.asList("First Chalisa", "Second Chalisa"), songs());
        activity.listCollapse.performClick();
        idle();

        // The sorted row positions differ from the database ids: the row's id opens it.
        openPlaylist("Apple");
        assertEquals("Apple", title());
        assertEquals(Arrays.asList("Apple song"), songs());
        activity.listCollapse.performClick();
        idle();

        openPlaylist("Zebra");
        // An empty playlist shows the empty message instead of the song list.
        assertEquals(View.VISIBLE, view(R.id.emptyPlaylistMessage).getVisibility());
        assertEquals(View.GONE, view(R.id.aartiList).getVisibility());
    }

    /**
     * Fills the name field of the latest dialog, clicks add and idles; it returns the dialog so
     * the caller can check whether it stayed open.
     */
    Dialog addPlaylist(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.playlistEditText)).setText(name);
        dialog.findViewById(R.id.addPlaylistButton).performClick();
        idle();
        return dialog;
    }

    @Test
    public void createChecksTheNameSavesItAndOpensIt() throws Exception {
        launch();
        menu(R.id.action_add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The add dialog also lists the playlists that already exist.
        assertEquals(Arrays.asList("Aarti", "Chalisa"), rows(dialog.findViewById(R.id.recentPlaylist)));

        addPlaylist("");
        assertEquals(app.getString(R.string.empty_playlist_name_error_message), ShadowToast.getTextOfLatestToast());
        addPlaylist("Aarti");
        assertEquals(app.getString(R.string.duplicate_playlist_error_message), ShadowToast.getTextOfLatestToast());
        // An empty or duplicate name only raises a toast; the dialog stays open and nothing is
        // saved.
        assertTrue(dialog.isShowing());
        assertEquals(Arrays.asList("Aarti", "Chalisa"), playlistNames());

        addPlaylist("Kirtan");
        // A valid name closes the dialog, saves the playlist and opens its empty songs screen.
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("Aarti", "Chalisa", "Kirtan"), playlistNames());
        assertTrue(top() instanceof SongsListingFragment);
        assertEquals("Kirtan", title());
        assertEquals(View.VISIBLE, view(R.id.emptyPlaylistMessage).getVisibility());

        // From the songs screen's menu, the screen switches to the new playlist.
        menu(2);
        addPlaylist("Mantra");
        assertEquals("Mantra", title());
        // Mantra is the fourth of the sorted names, and the open screen's selectedPlaylistIndex is
        // expected to equal that playlist's database id rather than its row position.
        assertEquals(new DBHelper(app).getAllPlaylistName().get(3).id, ((SongsListingFragment) top()).selectedPlaylistIndex);
        activity.listCollapse.performClick();
        idle();
        assertEquals(Arrays.asList("Aarti", "Chalisa", "Kirtan", "Mantra"), rows(view(R.id.playlistLV)));
    }

    /**
     * Idles first so that queued main-looper work, such as an update of the menu, runs before the
     * delete item is read.
     */
    MenuItem deleteItem() {
        idle();
        return activity.toolbar.getMenu().findItem(R.id.action_delete);
    }

    /**
     * Builds a new row view from the adapter each time, so its checkbox shows the adapter's
     * current mode instead of a view kept from an earlier call.
     */
    View checkbox(int row) {
        ListView list = view(R.id.playlistLV);
        return list.getAdapter().getView(row, null, list).findViewById(R.id.playlistCheckbox);
    }

    @Test
    public void deleteModeRemovesTheTickedPlaylists() throws Exception {
        launch();
        DBHelper db = new DBHelper(app);
        db.insertPlaylistName("Bhajan");
        db.insertPlaylistName("Kirtan");
        launchAsIs();
        // Delete is offered because playlists other than the built-in first row exist.
        assertTrue(deleteItem().isVisible());

        menu(R.id.action_delete);
        assertEquals(View.VISIBLE, view(R.id.deletePlaylistLayout).getVisibility());
        // The first row, Aarti, has no checkbox and cannot be deleted, while the other rows get
        // one in delete mode.
        assertEquals(View.GONE, checkbox(0).getVisibility());
        assertEquals(View.VISIBLE, checkbox(1).getVisibility());
        view(R.id.deletePlaylist).performClick();
        // Confirming with nothing ticked only shows a toast.
        assertEquals(app.getString(R.string.empty_delete_list_message), ShadowToast.getTextOfLatestToast());

        checkbox(1).performClick();
        // Rows are Aarti, Bhajan, Chalisa, Kirtan, so ticking rows 1 and 3 deletes Bhajan and
        // Kirtan, leaving Aarti and Chalisa.
        checkbox(3).performClick();
        confirm(R.id.deletePlaylist);
        assertEquals(Arrays.asList("Aarti", "Chalisa"), playlistNames());
        assertEquals(Arrays.asList("Aarti", "Chalisa"), rows(view(R.id.playlistLV)));
        assertEquals(View.GONE, view(R.id.deletePlaylistLayout).getVisibility());

        // Cancel leaves the mode with nothing deleted.
        menu(R.id.action_delete);
        checkbox(1).performClick();
        view(R.id.cancelDeletePlaylist).performClick();
        assertEquals(View.GONE, view(R.id.deletePlaylistLayout).getVisibility());
        assertEquals(View.GONE, checkbox(1).getVisibility());
        assertEquals(Arrays.asList("Aarti", "Chalisa"), playlistNames());

        // Select-all ticks every row; the default one has no checkbox and stays.
        menu(R.id.action_delete);
        view(R.id.selectAllPlaylistCheckbox).performClick();
        confirm(R.id.deletePlaylist);
        assertEquals(Arrays.asList("Aarti"), playlistNames());
        // With only the row that has no checkbox left, the delete action is hidden.
        assertFalse(deleteItem().isVisible());
    }

    @Test
    public void backOnThePlaylistScreenAsksBeforeExit() throws Exception {
        launch();
        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.findViewById(R.id.exitCancelButton).performClick();
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // OK ends the process: the exit is caught here so that the test JVM survives it.
        activity.onBackPressed();
        // The current security manager is kept so the finally block can put it back for the other
        // tests.
        SecurityManager previous = System.getSecurityManager();
        // A one-element array lets the anonymous manager record the status, and -1 means no exit
        // was seen.
        int[] exitStatus = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every permission check passes, so the tested code and the later restore are not
            // blocked.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) {
                exitStatus[0] = status;
                // Throwing stops the exit call, so the test JVM keeps running after the status is
                // recorded.
                throw new SecurityException("exit");
            }
        });
        try {
            ShadowDialog.getLatestDialog().findViewById(R.id.exitOKButton).performClick();
        } finally {
            System.setSecurityManager(previous);
        }
        assertEquals(0, exitStatus[0]);
        assertTrue(activity.isFinishing());
        // The exit also clears the selected song to -1 and finishes the activity.
        assertEquals(-1, ((App) app).getCurrentSelectedSongIndex());
    }
}
