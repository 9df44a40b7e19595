/*
 * Shows a dialog for naming a new playlist, with the stored playlist names from DBHelper listed
 * below or a placeholder label when there are none. The constructor takes the host fragment's
 * context and opens DBHelper, and showAddPlaylistPopup then builds the dialog and wires its two
 * buttons. On Add, a name that is empty or already stored is rejected; otherwise it is inserted
 * and the host is told. A PlaylistFragment reloads its list and opens the new playlist's songs,
 * and a SongsListingFragment is handed the new id and name. The dialog field is assigned only
 * after the listeners are built, which works because they read it only when clicked.
 */
package welvirex.aartisangrah;

import welvirex.aartisangrah.adapters.PlaylistAdapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

class AddPlaylistPopup
{
    private final String TAG = "AddPlaylistPopup";
    Context context;
    AlertDialog addPlaylistDialog;
    DBHelper dbHelper;
    Fragment parentFragment;
    /**
     * Row id returned by insertPlaylistName for the last created playlist; -1 means the insert
     * failed.
     */
    long currentSelectedPlaylistID;

    /**
     * Any exception here is only logged and leaves context and dbHelper unset, so
     * showAddPlaylistPopup then fails inside its own catch and shows nothing.
     */
    AddPlaylistPopup(Fragment _fragment)
    {
        try
        {
            parentFragment = _fragment;
            context = _fragment.getContext();
            dbHelper = new DBHelper(context);
        }
        catch(Exception error)
        {
            Log.e(TAG, "AddPlaylistPopup(): "+error.toString(), error);
        }
    }

    public void showAddPlaylistPopup()
    {
        try
        { 
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View playlistPopupView = inflater.inflate(R.layout.add_playlist_popup, null);

            AlertDialog.Builder addPlaylistDialogBuilder = new AlertDialog.Builder(context);
            addPlaylistDialogBuilder.setTitle(R.string.add_palylist_label);
            addPlaylistDialogBuilder.setView(playlistPopupView);

            final EditText playlistEditText = playlistPopupView.findViewById(R.id.playlistEditText);
            ListView recentPlaylistListView = playlistPopupView.findViewById(R.id.recentPlaylist);

            TextView noRecentPlaylistLabel = playlistPopupView.findViewById(R.id.noRecentPlaylistLabel);

            Button addPlaylistButton = playlistPopupView.findViewById(R.id.addPlaylistButton);
            Button cancelPlaylistButton = playlistPopupView.findViewById(R.id.cancelPlaylistButton);

            // A null transformation shows the button labels exactly as written instead of applying
            // the theme's text transform.
            addPlaylistButton.setTransformationMethod(null);
            cancelPlaylistButton.setTransformationMethod(null);

            ArrayList<PlaylistInfo> allPlaylistList = dbHelper.getAllPlaylistName();

            // With no stored playlists, the placeholder label is shown and the list hidden, rather
            // than showing an empty ListView.
            if(allPlaylistList.size() > 0)
            {
                noRecentPlaylistLabel.setVisibility(View.GONE);
                recentPlaylistListView.setVisibility(View.VISIBLE);

                PlaylistAdapter customArrayAdapterForPlaylist = new PlaylistAdapter(context, allPlaylistList, false, false, null, -1);
                recentPlaylistListView.setAdapter(customArrayAdapterForPlaylist);
            }
            else
            {
                noRecentPlaylistLabel.setVisibility(View.VISIBLE);
                recentPlaylistListView.setVisibility(View.GONE);
            }

            addPlaylistButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    String playlistName = playlistEditText.getText().toString();

                    // Checks run in order: empty name, then duplicate name, then insert. Each
                    // failure only shows a toast and leaves the dialog open, so the user can edit
                    // the name and retry.
                    if(TextUtils.isEmpty(playlistName) == true)
                            Utilities.showToastMessage(context,R.string.empty_playlist_name_error_message);
                    else if(dbHelper.isPlaylistAlreadyExist(playlistName) == false)
                    {
                        currentSelectedPlaylistID = dbHelper.insertPlaylistName(playlistName);

                        if(currentSelectedPlaylistID == -1)
                            Utilities.showToastMessage(context, R.string.playlist_create_error_message);
                        else
                        {
                            // Any other host type gets no callback and no dismiss, so after a
                            // successful insert the dialog stays open.
                            if(parentFragment instanceof PlaylistFragment)
                            {
                                PlaylistFragment playlistFragment = (PlaylistFragment)parentFragment;
                                // The playlist list is reloaded before the dialog closes, so the
                                // new entry is already there when its songs list opens.
                                playlistFragment.initializeMainPlaylist();
                                addPlaylistDialog.dismiss();

                                // The long row id is narrowed to int for startSongsListFragment.
                                playlistFragment.startSongsListFragment((int)currentSelectedPlaylistID, -1);
                            }
                            else if(parentFragment instanceof SongsListingFragment)
                            {
                                SongsListingFragment songListFragment = (SongsListingFragment)parentFragment;
                                addPlaylistDialog.dismiss();

                                songListFragment.refresListWithNewPlaylist(currentSelectedPlaylistID, playlistName);
                            }
                        }
                    }
                    else
                        Utilities.showToastMessage(context,R.string.duplicate_playlist_error_message);
                }
            });

            cancelPlaylistButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    addPlaylistDialog.dismiss();
                }
            });

            addPlaylistDialog = addPlaylistDialogBuilder.create();
            // Touches outside do not close the dialog, so it ends through its buttons or the back
            // key.
            addPlaylistDialog.setCanceledOnTouchOutside(false);
            addPlaylistDialog.show();

        }
        catch(Exception error)
        {
            Log.e(TAG, "showAddPlaylistPopup(): "+error.toString(), error);
        }
    }

}
