/*
 * Robolectric tests of what the app shows when it starts: the sorted playlist screen, its title
 * and row text size, and the phone-state permission popup. Each test starts the activity with
 * launch(), then checks views, fragments, the database and saved preferences.
 */
package welvirex.aartisangrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Launch. */
public class LaunchTest extends AppTestBase {

    @Test
    @Config(qualifiers = "xhdpi")
    public void launcherShowsBuiltInPlaylistsSortedAndSavesThemOnce() throws Exception {
        launch();
        assertTrue(top() instanceof PlaylistFragment);
        assertEquals("Aarti Sangrah", title());
        // The built-in playlists come back sorted by name, and the names of the two background
        // images are left in the static MainActivity.bgImages list.
        assertEquals(Arrays.asList("Aarti", "Chalisa"), rows(view(R.id.playlistLV)));
        assertEquals(Arrays.asList("bg_image_one", "bg_image_two"), MainActivity.bgImages);
        ListView list = view(R.id.playlistLV);
        // Builds a fresh row from the adapter to read its text size; under the xhdpi qualifier
        // this must equal the main-screen dimension resolved for that density, with a 0.01
        // tolerance.
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.playlistItem);
        assertEquals(app.getResources().getDimension(R.dimen.playlist_item_text_size_for_main), row.getTextSize(), 0.01);

        // A recreated activity (a turn of the screen) keeps one playlist screen.
        controller.recreate();
        idle();
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());

        // Bhajan goes straight into the database, and launchAsIs then shows it sorted between the
        // built-in names; Aarti and Chalisa still appear once each, so starting again did not
        // store the built-in playlists a second time.
        new DBHelper(app).insertPlaylistName("Bhajan");
        launchAsIs();
        assertEquals(Arrays.asList("Aarti", "Bhajan", "Chalisa"), rows(view(R.id.playlistLV)));
    }

    @Test
    public void phonePermissionPopupAsksUntilAnswered() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        launch();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PermissionRequestPopup && popup.isShowing());
        assertEquals(app.getString(R.string.phone_permission_request_text),
                ((TextView) popup.findViewById(R.id.permissionRequestInfo)).getText().toString());

        popup.findViewById(R.id.permissionRequestProceedButton).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(111, request.requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Proceed sends request code 111 for READ_PHONE_STATE and closes the popup; no answer is
        // delivered, so nothing is recorded yet.
        assertFalse(popup.isShowing());

        // No answer came back: the next start asks again; No records the answer.
        launch();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(popup, second);
        second.findViewById(R.id.permissionRequestNoButton).performClick();
        assertTrue(new AppPreferences(app).isPhonePermissionRequestCompleted());
        launch();
        // The latest dialog is still the second popup after the third launch, so no new popup was
        // shown once No had been saved.
        assertSame(second, ShadowDialog.getLatestDialog());
    }
}
