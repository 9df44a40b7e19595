/*
 * Lists playlists from DBHelper and opens a SongsListingFragment for the one the user taps, with a
 * delete mode for removing playlists. onCreateView wires the views and loads the list through
 * initializeMainPlaylist; when the arguments name a playlist, it opens that playlist straight
 * away. Each state change builds a new PlaylistAdapter over allPlaylist, with flags for delete
 * mode, the checked row positions and the row to highlight. Delete mode is entered from the
 * options menu and is shared through isDeleteLayoutVisible and selectedCheckboxIndexes, which
 * onItemClick, the select-all checkbox and the delete button read or change. Deletion asks for
 * confirmation, removes the checked rows from the database and reloads the list.
 */
package welvirex.aartisangrah;

import welvirex.aartisangrah.adapters.PlaylistAdapter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class PlaylistFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final String TAG = "PlaylistFragment";
    private ListView playlistLV;
    Context context;
    private DBHelper dbHelper;
    private ArrayList<PlaylistInfo> allPlaylist;
    /**
     * -2 is the value passed to the adapter's highlighted-row slot when no particular row is
     * chosen; onItemClick overwrites it with the App's current playlist index to compare against a
     * playlist id. selectedAudioIndex stays -1 unless the arguments carried a song index, and
     * startSongsListFragment resets it after one use.
     */
    private int currentSelectedPlaylistIndex = -2, selectedAudioIndex = -1;
    /**
     * True while the delete bar is shown; onItemClick ignores taps in that state, so checking rows
     * never opens a playlist.
     */
    private boolean isDeleteLayoutVisible;
    private RelativeLayout deletePlaylistLayout;
    private CheckBox selectAllPlaylistCheckbox;
    private Button deletePlaylist, cancelDeletePlaylist;
    /**
     * Positions in allPlaylist, not database ids, of the rows checked for deletion; the adapter is
     * handed this same list, which is why it is cleared rather than replaced.
     */
    private ArrayList<Integer> selectedCheckboxIndexes = new ArrayList<>();
    private AppPreferences appPreferences;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View playlistView = null;
        try{
            playlistView = inflater.inflate(R.layout.playlist_fragment, container, false);
            context = getContext();
            // The toolbar title is reset to the app name each time the view is built.
            Utilities.changeToolbarTitle(getActivity(), context.getText(R.string.app_name).toString());
            appPreferences = new AppPreferences(context);
            dbHelper = new DBHelper(context);
            // Without this call onCreateOptionsMenu would not run, and the add and delete actions
            // would not appear.
            setHasOptionsMenu(true);
            playlistLV = playlistView.findViewById(R.id.playlistLV);
            deletePlaylistLayout = playlistView.findViewById(R.id.deletePlaylistLayout);
            selectAllPlaylistCheckbox = playlistView.findViewById(R.id.selectAllPlaylistCheckbox);
            deletePlaylist = playlistView.findViewById(R.id.deletePlaylist);
            cancelDeletePlaylist = playlistView.findViewById(R.id.cancelDeletePlaylist);
            deletePlaylist.setOnClickListener(this);
            cancelDeletePlaylist.setOnClickListener(this);
            deletePlaylistLayout.setVisibility(View.GONE);
            selectAllPlaylistCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox's new checked state decides whether every row is selected or
                    // none.
                    selectAllPlaylistForDelete(((CheckBox) v).isChecked());
                }
            });
            // Fills allPlaylist, which the menu, the click handlers and the delete flow all index
            // into.
            initializeMainPlaylist();
            Bundle argBundle = getArguments();
            // A caller can open one playlist directly through the arguments; the song index is
            // read under SELETED_LIST_ITEM_INDEX and carried into startSongsListFragment through
            // selectedAudioIndex.
            if(argBundle != null && argBundle.containsKey(Constants.SELETED_PLAYLIST_ITEM_INDEX)) {
                selectedAudioIndex = argBundle.getInt(Constants.SELETED_LIST_ITEM_INDEX);
                startSongsListFragment(argBundle.getLong(Constants.SELETED_PLAYLIST_ITEM_INDEX), selectedAudioIndex);
            }
            playlistLV.setOnItemClickListener(this);
        } catch (Exception pE) {
            Log.e(TAG,"onCreateView(): "+pE.toString(),pE);
        }
        return playlistView;
    }

    public void selectAllPlaylistForDelete(boolean selected){
        try{
            // Clearing first means that unchecking the box leaves no row selected; checking it
            // adds every position from 0 to size - 1, so 3 playlists give [0, 1, 2].
            selectedCheckboxIndexes.clear();
            if (selected) {
                int playlistMaxRecords = allPlaylist.size();
                for (int cntr = 0; cntr < playlistMaxRecords; cntr++)
                    selectedCheckboxIndexes.add(cntr);
            }
            // The adapter is rebuilt in delete mode with the new selection and no highlighted row,
            // so every checkbox redraws.
            playlistLV.setAdapter(new PlaylistAdapter(context, allPlaylist, true, true,selectedCheckboxIndexes,-2));
        } catch (Exception pE) {
            Log.e(TAG,"selectAllPlaylistForDelete(): "+pE.toString(),pE);
        }
    }

    public void initializeMainPlaylist(){
        try {
            allPlaylist = dbHelper.getAllPlaylistName();
            // When the database returns exactly one playlist, the default playlist index is opened
            // at once and row 0 is highlighted; otherwise nothing is highlighted until the user
            // picks a row.
            if(allPlaylist.size() == 1) {
                startSongsListFragment(Constants.DEFAULT_PALY_LIST_INDEX, -1);
                currentSelectedPlaylistIndex = 0;
            } else
                currentSelectedPlaylistIndex = -2;
            playlistLV.setVisibility(View.VISIBLE);
            playlistLV.setAdapter(new PlaylistAdapter(context, allPlaylist, true, false,null,currentSelectedPlaylistIndex));
        }catch (Exception pE){
            Log.e(TAG,"initializeMainPlaylist(): "+pE.toString(),pE);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        try {
            inflater.inflate(R.menu.add_playlist, menu);
            MenuItem deleteMenuItem = menu.findItem(R.id.action_delete);
            // Delete is offered only when more than one playlist exists; with a single playlist
            // the delete bar cannot be opened from the menu.
            if (allPlaylist.size() > 1)
                deleteMenuItem.setVisible(true);
            else
                deleteMenuItem.setVisible(false);
        } catch (Exception pE) {
            Log.e(TAG,"onCreateOptionsMenu(): "+pE.toString(),pE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        try {
            switch (pItem.getItemId()) {
                case R.id.action_add:
                    new AddPlaylistPopup(this).showAddPlaylistPopup();
                    return true;
                case R.id.action_delete:
                    showDeletePlaylistLayout();
                    return true;
                default:
                    return false;
            }
        } catch (Exception pE) {
            Log.e(TAG,"onOptionsItemSelected(): "+pE.toString(),pE);
            return false;
        }
    }

    private void showDeletePlaylistLayout(){
        try{
            // Delete mode starts with no row checked and swaps in an adapter that shows checkboxes
            // and no highlight.
            isDeleteLayoutVisible = true;
            selectedCheckboxIndexes.clear();
            deletePlaylistLayout.setVisibility(View.VISIBLE);
            playlistLV.setAdapter(new PlaylistAdapter(context, allPlaylist, true, true,selectedCheckboxIndexes,-2));
        } catch (Exception pE) {
            Log.e(TAG,"showDeletePlaylistLayout(): "+pE.toString(),pE);
        }
    }

    private void hideDeleteLayout(){
        try {
            isDeleteLayoutVisible = false;
            deletePlaylistLayout.setVisibility(View.GONE);
            // Unchecking select-all here keeps it from showing as checked the next time delete
            // mode opens.
            selectAllPlaylistCheckbox.setChecked(false);
            playlistLV.setAdapter(new PlaylistAdapter(context, allPlaylist, true, false,null,-2));
        } catch (Exception pE) {
            Log.e(TAG,"hideDeleteLayout(): "+pE.toString(),pE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pPosition, long pL) {
        try {
            if (adapterView.getId() == R.id.playlistLV) {
                if(!isDeleteLayoutVisible) {
                    int indexToPass;
                    long playlistIndex;
                    // The built-in playlists are found by display name. Default maps to -1 and
                    // chalisa to -2, both highlighted at row 0. Any other row passes its
                    // playlist's database id and is highlighted at its own row.
                    if (allPlaylist.get(pPosition).playListName.equals(context.getText(R.string.default_playlist_name).toString())) {
                        playlistIndex = Constants.DEFAULT_PALY_LIST_INDEX;
                        indexToPass = 0;
                    } else if (allPlaylist.get(pPosition).playListName.equals(context.getText(R.string.chalisa_playlist_name).toString())) {
                        playlistIndex = -2;
                        indexToPass = 0;
                    } else {
                        indexToPass = pPosition;
                        playlistIndex = allPlaylist.get(pPosition).id;
                    }
                    // The previously selected song is passed on only when the tapped playlist is
                    // the one the App reports as current: with current 5, tapping id 5 carries the
                    // App's song index and tapping id 7 passes -1.
                    int oldSelectedSongIndex = -1;
                    currentSelectedPlaylistIndex = (int) ((App) context.getApplicationContext()).getCurrentPlaylistIndex();
                    if (currentSelectedPlaylistIndex ==  playlistIndex)
                        oldSelectedSongIndex = ((App) context.getApplicationContext()).getCurrentSelectedSongIndex();

                    startSongsListFragment(playlistIndex, oldSelectedSongIndex);

                    playlistLV.setAdapter(new PlaylistAdapter(context, allPlaylist, true, false,selectedCheckboxIndexes,indexToPass));
                }
            }
        } catch (Exception pE) {
            Log.e(TAG,"onItemClick(): "+pE.toString(),pE);
        }
    }

    /**
     * Opens the fragment displaying the selected playlist
     * @param pPlaylistIndex - playlist index
     * @param oldSelectedSongIndex - old selected song index
     */
    public void startSongsListFragment(long pPlaylistIndex, int oldSelectedSongIndex) {
        try {
            String playlistName;
            if (pPlaylistIndex == -2)
                playlistName = context.getText(R.string.chalisa_playlist_name).toString();
            else if (pPlaylistIndex == Constants.DEFAULT_PALY_LIST_INDEX)
                playlistName = context.getText(R.string.default_playlist_name).toString();
            else
                playlistName = dbHelper.getPlaylistName(pPlaylistIndex);
            Fragment newFragment = new SongsListingFragment();
            Bundle args = new Bundle();
            // selectedAudioIndex is set only from the launch arguments, so it is added at most
            // once and then reset to -1 below; later opens carry no song index.
            if(selectedAudioIndex != -1)
                args.putInt(Constants.SELETED_LIST_ITEM_INDEX, selectedAudioIndex);
            args.putLong(Constants.SELETED_PLAYLIST_ITEM_INDEX, pPlaylistIndex);
            args.putString(Constants.SELETED_PLAYLIST_ITEM_NAME, playlistName);
            args.putInt(Constants.OLD_SELETED_LIST_ITEM_INDEX, oldSelectedSongIndex);
            newFragment.setArguments(args);
            Utilities.addFragment(getActivity().getSupportFragmentManager(), newFragment, Constants.SONGS_LISTING_FRAGMENT, this, false);
            selectedAudioIndex = -1;
        }catch (Exception pE){
            Log.e(TAG,"startSongsListFragment(): "+pE.toString(),pE);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.deletePlaylist:
                    // Pressing delete with nothing checked shows a toast instead of the
                    // confirmation dialog.
                    if (selectedCheckboxIndexes.size() > 0)
                        showDeleteConfirmationDialog();
                    else
                        Utilities.showToastMessage(context, R.string.empty_delete_list_message);
                    break;
                case R.id.cancelDeletePlaylist:
                    hideDeleteLayout();
                    break;
            }
        } catch (Exception pE) {
            Log.e(TAG,"onClick(): "+pE.toString(),pE);
        }
    }

    private void showDeleteConfirmationDialog() {
        try {
            AlertDialog.Builder builderAlert = new AlertDialog.Builder(context);
            builderAlert.setMessage(R.string.delete_playlist_alert_message);
            builderAlert.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletion runs only after the user confirms; No just closes the dialog and
                    // leaves delete mode on.
                    dialog.dismiss();
                    deletePlaylistFromDB();
                }
            });

            builderAlert.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });

            AlertDialog alert = builderAlert.create();
            alert.show();
        } catch (Exception pE) {
            Log.e(TAG,"showDeleteConfirmationDialog(): "+pE,pE);
        }
    }

    public void deletePlaylistFromDB(){
        try{
            int recordToDeleteCount = selectedCheckboxIndexes.size();
            // allPlaylist is not reloaded until the loop ends, so each stored position still maps
            // to the row the user checked. For example, checked positions [1, 3] delete the ids at
            // rows 1 and 3 of the old list.
            for (int cntr = 0; cntr < recordToDeleteCount; cntr++) {
                long dbIndex = allPlaylist.get(selectedCheckboxIndexes.get(cntr)).id;
                dbHelper.deletePlaylist(dbIndex);
            }
            allPlaylist.clear();
            // The reload reflects the deletions. hideDeleteLayout then rebuilds the adapter from
            // the new list, and invalidating the menu recomputes delete visibility from the new
            // size.
            allPlaylist = dbHelper.getAllPlaylistName();
            hideDeleteLayout();
            getActivity().supportInvalidateOptionsMenu();
        } catch (Exception pE) {
            Log.e(TAG,"deletePlaylistFromDB(): "+pE,pE);
        }
    }

    public void invalidateList(){
        try {
            // Reloads the list from the database and shows it outside delete mode with no
            // highlighted row.
            currentSelectedPlaylistIndex = -2;
            allPlaylist.clear();
            allPlaylist = dbHelper.getAllPlaylistName();
            playlistLV.setAdapter(new PlaylistAdapter(context, allPlaylist, true, false,null,-2));
        }catch (Exception pE){
            Log.e(TAG,"invalidateList(): "+pE,pE);
        }
    }
}
