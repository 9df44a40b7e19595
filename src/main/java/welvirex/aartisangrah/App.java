/*
 * Application-wide holder for the current playlist id and the selected song index, both -1 until
 * set. The getters and setters only store and return the values in memory; nothing is persisted
 * across process restarts.
 */
package welvirex.aartisangrah;

import android.app.Application;

public class App extends Application {

    private long currentPlaylistIndex = -1;
    private int currentSelectedSongIndex = -1;

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    public void setCurrentSelectedSongIndex(int _currentSelectedSongIndex)
    {
        currentSelectedSongIndex = _currentSelectedSongIndex;
    }

    public int getCurrentSelectedSongIndex()
    {
        return currentSelectedSongIndex;
    }

    public void setCurrentPlaylistIndex(long _currentPlaylistIndex)
    {
        currentPlaylistIndex = _currentPlaylistIndex;
    }

    public long getCurrentPlaylistIndex()
    {
        return currentPlaylistIndex;
    }
}
