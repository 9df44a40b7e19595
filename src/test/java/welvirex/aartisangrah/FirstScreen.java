package welvirex.aartisangrah;

import android.widget.ListView;

import org.junit.Test;

/**
 * Not a test: the README's start command. Robolectric starts MainActivity from the launcher intent
 * and this prints what the first screen shows.
 */
public class FirstScreen extends AppTestBase {

    @Test
    public void show() throws Exception {
        launch();
        System.out.println("Toolbar: " + title());
        System.out.println("Playlists: " + String.join(", ", rows((ListView) view(R.id.playlistLV))));
    }
}
