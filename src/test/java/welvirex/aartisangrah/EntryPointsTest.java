/*
 * Tests the entry points that don't start at the launcher. One is MainActivity opened with a
 * NotificationClickURL extra. The other is BlobContentScreen, which shows content whose id, path
 * and type are saved in AppPreferences. The blob helper writes those preferences before building
 * the screen. nextStarted reports where the screen sent the user: the class name for an explicit
 * intent, or else the URL.
 */
package welvirex.aartisangrah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A link from a notification, and the stored content screen. */
public class EntryPointsTest extends AppTestBase {

    @Test
    public void notificationLinkOpensTheUrlAndCloses() {
        // Expected to open the URL with ACTION_VIEW and finish without showing the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("NotificationClickURL", "https://example.org/news")).setup().get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/news", view.getDataString());
        assertTrue(main.isFinishing());
    }

    BlobContentScreen blob(String type, File file, Intent intent) {
        AppPreferences preferences = new AppPreferences(app);
        // Written before setup, since the screen is built from whatever is saved when it is
        // created.
        preferences.saveBlobID(5);
        preferences.saveBlobFilePath(file.getPath());
        preferences.saveBlobContentType(type);
        return Robolectric.buildActivity(BlobContentScreen.class, intent).setup().get();
    }

    String nextStarted(BlobContentScreen screen) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        // An explicit intent names a class; a URL intent has no component, so its data string is
        // returned.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    @Test
    public void storedContentShowsTheImageOrThePage() throws Exception {
        File image = new File(app.getFilesDir(), "BlobImage.png");
        Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), image.toPath());
        // With an image type the image view is shown; tapping it opens the AD_CLICK_URL extra and
        // finishes the screen.
        BlobContentScreen screen = blob("image/png", image,
                new Intent(app, BlobContentScreen.class).putExtra(BlobContentScreen.AD_CLICK_URL, "https://example.org/offer"));
        ImageView shown = screen.findViewById(R.id.blobImage);
        assertEquals(View.VISIBLE, shown.getVisibility());
        assertEquals(48, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        shown.performClick();
        assertEquals("https://example.org/offer", nextStarted(screen));
        assertTrue(screen.isFinishing());

        // Without the extra, the close button only finishes the screen.
        screen = blob("image/png", image, new Intent(app, BlobContentScreen.class));
        screen.findViewById(R.id.adCloseButton).performClick();
        assertTrue(screen.isFinishing());

        File page = new File(app.getFilesDir(), "BlobHtml.html");
        Files.write(page.toPath(), "<p>Festival</p>".getBytes());
        screen = blob("text/html", page, new Intent(app, BlobContentScreen.class));
        WebView web = screen.findViewById(R.id.blobWebview);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.blobImage).getVisibility());
        assertEquals("file://" + page.getPath(), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void withoutStoredContentOrFromANotificationItLeadsToTheApp() throws Exception {
        // Nothing is saved in the preferences, so the screen is expected to start MainActivity and
        // finish.
        BlobContentScreen screen = Robolectric.buildActivity(BlobContentScreen.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted(screen));
        assertTrue(screen.isFinishing());

        File image = new File(app.getFilesDir(), "BlobImage.png");
        Files.copy(Paths.get("src/main/res/drawable/ic_launcher.png"), image.toPath());
        // When the screen was opened from a notification, both close and back are expected to lead
        // into MainActivity instead of just finishing.
        Intent fromNotification = new Intent(app, BlobContentScreen.class).putExtra("NotificationClickURL", "https://example.org/news");
        screen = blob("image/png", image, fromNotification);
        screen.findViewById(R.id.adCloseButton).performClick();
        assertEquals(MainActivity.class.getName(), nextStarted(screen));
        assertTrue(screen.isFinishing());

        screen = blob("image/png", image, fromNotification);
        screen.onBackPressed();
        assertEquals(MainActivity.class.getName(), nextStarted(screen));
    }
}
