/*
 * Tests the screens that read the device's media store: adding device songs to a user playlist,
 * deleting songs from it, and choosing background images for the player. MediaStoreHost from the
 * base class answers the app's queries. Each test first lists the files it wants the app to find,
 * then drives the toolbar menu. It checks both the screen and what DBHelper holds afterwards.
 */
package welvirex.aartisangrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Songs and images from the device. */
public class DeviceMediaTest extends AppTestBase {
    /**
     * Menu item ids pressed through menu() and looked up with menuItem().
     */
    static final int ADD_SONGS = 3, DELETE_SONGS = 100, ADD_BG_IMAGES = 6;
    /**
     * Id returned by insertPlaylistName, which songsInDatabase uses to read the playlist back.
     */
    long bhajan;

    /** Launches with the playlist "Bhajan" holding these songs (file id, name) and opens it. */
    void openBhajan(Object... idsAndNames) throws Exception {
        // Launched before the playlist is written and again after, so the screen shown is built
        // from a database that already holds Bhajan.
        launch();
        DBHelper db = new DBHelper(app);
        bhajan = db.insertPlaylistName("Bhajan");
        // Pairs of id and name; (2, "Aum") is stored with the path /sdcard/Music/Aum.mp3.
        for (int i = 0; i < idsAndNames.length; i += 2)
            db.insertPlaylistInfo(bhajan, (Integer) idsAndNames[i], (String) idsAndNames[i + 1], "/sdcard/Music/" + idsAndNames[i + 1] + ".mp3");
        launchAsIs();
        openPlaylist("Bhajan");
    }

    List<String> audioRows() {
        ListView list = view(R.id.audioFilesList);
        List<String> names = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.audioFileName)).getText().toString());
        return names;
    }

    void tickAudio(int position) {
        ListView list = view(R.id.audioFilesList);
        // The checkbox is found by an id equal to the row's position, so row 0's box has id 0.
        list.getAdapter().getView(position, null, list).findViewById(position).performClick();
    }

    @Test
    public void addSongsListsTheDeviceSongsNotYetInThePlaylist() throws Exception {
        MediaStoreHost.add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                1, "/sdcard/Music/Om.mp3", 2, "/sdcard/Music/Aum.mp3", 3, "/sdcard/Music/Shanti.mp3");
        openBhajan(2, "Aum");
        // With storage denied, the permission popup is expected to open with code 112. Pressing No
        // must still mark the request as completed.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(ADD_SONGS);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals(112, ((PermissionRequestPopup) popup).permissionReqCode);
        popup.findViewById(R.id.permissionRequestNoButton).performClick();
        assertTrue(new AppPreferences(app).isStoragePermissionRequestCompleted());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        menu(ADD_SONGS);
        assertTrue(top() instanceof MultiSelectAudioFilesFragment);
        // The device lists ids 1 Om, 2 Aum and 3 Shanti; Bhajan already holds id 2, so only Om and
        // Shanti are offered.
        assertEquals(Arrays.asList("Om", "Shanti"), audioRows());
        tickAudio(0);
        tickAudio(1);
        view(R.id.selectButton).performClick();
        idle();
        assertTrue(top() instanceof SongsListingFragment);
        // The existing song stays first and the two added ones follow it.
        assertEquals(Arrays.asList("Aum", "Om", "Shanti"), songs());

        menu(ADD_SONGS);
        // Every device song is now in the playlist, so the list is empty.
        assertEquals(Arrays.asList(), audioRows());
    }

    MenuItem menuItem(int id) {
        // Idles first so the menu reflects the screen that is now on top.
        idle();
        return activity.toolbar.getMenu().findItem(id);
    }

    int songsInDatabase() {
        return new DBHelper(app).getPlaylistFileInfo(bhajan, "Bhajan").size();
    }

    void tickSong(int position) {
        songList().getChildAt(position).findViewById(R.id.songsCheckbox).performClick();
    }

    @Test
    public void deleteSongsRemovesTheTickedOnes() throws Exception {
        launch();
        openPlaylist("Aarti");
        // The built-in Aarti list has no delete item.
        assertNull(menuItem(DELETE_SONGS));
        activity.onBackPressed();
        idle();
        // The built-in Chalisa list offers neither item either.
        openPlaylist("Chalisa");
        assertNull(menuItem(DELETE_SONGS));
        assertNull(menuItem(ADD_SONGS));
        activity.onBackPressed();
        idle();

        openBhajan(4, "Aum", 5, "Om");
        assertTrue(menuItem(DELETE_SONGS) != null && menuItem(ADD_SONGS) != null);
        menu(DELETE_SONGS);
        assertEquals(View.VISIBLE, view(R.id.deleteSongsLayout).getVisibility());
        tickSong(1);
        // Cancel hides the delete bar and keeps both rows in the database, even with one ticked.
        view(R.id.cancelDeleteSong).performClick();
        assertEquals(View.GONE, view(R.id.deleteSongsLayout).getVisibility());
        assertEquals(2, songsInDatabase());

        menu(DELETE_SONGS);
        // Row 1 is Om, so Aum is the one left.
        tickSong(1);
        confirm(R.id.deleteSong);
        assertEquals(Arrays.asList("Aum"), songs());
        assertEquals(1, songsInDatabase());

        menu(DELETE_SONGS);
        // Select all, then Yes, removes every row and shows the empty-playlist message.
        view(R.id.selectAllSongsCheckbox).performClick();
        confirm(R.id.deleteSong);
        assertEquals(View.VISIBLE, view(R.id.emptyPlaylistMessage).getVisibility());
        assertEquals(0, songsInDatabase());
    }

    View galleryCell(int position) {
        GridView grid = view(R.id.gridGallery);
        // getView builds a fresh cell, so the checks read the adapter's selection state, not a
        // laid-out view.
        return grid.getAdapter().getView(position, null, grid);
    }

    void tapImage(int position) {
        GridView grid = view(R.id.gridGallery);
        grid.performItemClick(galleryCell(position), position, 0);
    }

    @Test
    public void chosenBackgroundImagesReplaceTheSavedSet() throws Exception {
        File image = new File(app.getFilesDir(), "temple.png");
        Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), image.toPath());
        // Id 1 is the image already saved as background; id 2 is the real file copied above.
        MediaStoreHost.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, "/sdcard/DCIM/old.png", 2, image.getPath());
        GalleryInfo saved = new GalleryInfo();
        saved.fileID = 1;
        saved.filePath = "/sdcard/DCIM/old.png";
        new DBHelper(app).addBackgroundImage(saved);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        openPlaylist("Aarti");
        menu(ADD_BG_IMAGES);
        assertTrue(top() instanceof CustomGalleryFragment);
        GridView grid = view(R.id.gridGallery);
        assertEquals(2, grid.getAdapter().getCount());
        // The saved image is expected to start ticked.
        assertTrue(galleryCell(0).findViewById(R.id.galleryImageCheckbox).isSelected());
        tapImage(0);
        tapImage(1);
        assertFalse(galleryCell(0).findViewById(R.id.galleryImageCheckbox).isSelected());
        assertTrue(galleryCell(1).findViewById(R.id.galleryImageCheckbox).isSelected());

        // Confirming replaces the saved set, so only temple.png remains and old.png is gone.
        view(R.id.gallerySelectBtn).performClick();
        idle();
        assertTrue(top() instanceof SongsListingFragment);
        List<GalleryInfo> images = new DBHelper(app).getBackgroundImages();
        assertEquals(1, images.size());
        assertEquals(image.getPath(), images.get(0).filePath);

        // The player opened from the list is expected to draw the chosen image, which is 48 pixels
        // wide here.
        tapSong(1);
        assertEquals(48, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) view(R.id.playScreenBGImage))
                .getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void galleryWithoutImagesSaysSo() throws Exception {
        // No images are listed in MediaStoreHost, so the gallery is expected to show its error
        // text instead of the grid.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        openPlaylist("Aarti");
        menu(ADD_BG_IMAGES);
        assertEquals(View.VISIBLE, view(R.id.customGalleryError).getVisibility());
        assertEquals(View.GONE, view(R.id.gridGallery).getVisibility());
    }
}
