/*
 * Shows the songs of one playlist in a RecyclerView and lets the user play, select for deletion or
 * add to them. The two built-in lists are read from a bundled JSON asset and every other playlist
 * comes from DBHelper. The loaded list is kept in the static MainActivity.allAartiList, and the
 * adapter, the play screen index and the delete selection positions all refer to that shared list.
 * Tapping a row outside delete mode opens PlayFragment, which stops the shared player only for a
 * different song. The options menu depends on the playlist index and list size, and leads to
 * delete mode, storage-permission-gated screens for adding songs or background images, a
 * new-playlist popup, rating and an about dialog.
 */
package welvirex.aartisangrah;

import welvirex.aartisangrah.adapters.AartiListAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.startapp.sdk.ads.banner.Banner;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SongsListingFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    String toolbarTitle;
    AartiListAdapter aartiListAdapter ;
    Context context ;
    DBHelper dbHelper ;
    /**
     * -2 and Constants.DEFAULT_PALY_LIST_INDEX select lists read from the asset file, and any
     * other value is treated as a database playlist id by initializeList.
     */
    long selectedPlaylistIndex ;
    AlertDialog aboutUsDialog ;
    boolean isNeedToRefreshList ;
    /**
     * True while the delete bar is shown, and row taps do nothing then. Being static, the flag
     * outlives this instance and any class can read it.
     */
    public static boolean isDeleteEnabled ;
    /**
     * Position of the last tapped row, or -1 when the arguments carry no earlier selection.
     */
    public static int currentSelectedSongIndex ;
    /**
     * Positions in MainActivity.allAartiList, not item ids, marked for deletion. Cleared when
     * delete mode starts and on each select-all toggle.
     */
    public static ArrayList<Integer> selectedCheckboxIndexes = new ArrayList<> () ;
    RelativeLayout deleteSongsLayout ;
    Button deleteSong ;
    private Button cancelDeleteSong ;
    CheckBox selectAllSongsCheckbox ;
    /**
     * Kept so that after the permission popup or permission result, the code still knows whether
     * the add-songs or the background-images screen was asked for.
     */
    private int currentSelectedMenuItemID ;
    AppPreferences appPreferences ;
    TextView emptyPlaylistMessage ;
    private RecyclerView aartiList ;
    /**
     * The menu ids below are local to this fragment and must stay distinct, because
     * onOptionsItemSelected tells items apart only by comparing against them.
     */
    private int ABOUT_US_MENU_ID = 5 ;
    int ADD_BG_IMAGES_MENU_ID = 6 ;
    int ADD_SONGS_IN_PLAYLIST_MENU_ID = 3 ;
    int CREATE_NEW_PLAYLIST_MENU_ID = 2;
    int DELETE_SONGS_MENU_ID = 100 ;
    int PLAY_ALL_MENU_ID = 1 ;
    int RATE_US_MENU_ID = 4 ;
    private final String TAG = "SongsListingFragment" ;

    /**
     * The framework recreates fragments through a public no-argument constructor, so the data
     * comes in through setArguments instead.
     */
    public SongsListingFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Stays null if inflation throws, and the method then returns null.
        View view = null ;
        try {
            view = inflater.inflate(R.layout.songs_listing_fragment, container, false);
            context = getContext() ;
            dbHelper = new DBHelper(context) ;
            appPreferences = new AppPreferences(context) ;
            setHasOptionsMenu(true);
            // Empties the previous shared list object in place, so any holder of that same object
            // sees it empty. initializeList later assigns a new list to the field.
            MainActivity.allAartiList.clear();

            Bundle bundle = getArguments() ;
            // A null arguments bundle throws here. The outer catch logs it and the view is
            // returned without the list set up.
            selectedPlaylistIndex = bundle.getLong(Constants.SELETED_PLAYLIST_ITEM_INDEX) ;
            toolbarTitle = bundle.getString(Constants.SELETED_PLAYLIST_ITEM_NAME);
            currentSelectedSongIndex = bundle.getInt(Constants.OLD_SELETED_LIST_ITEM_INDEX, -1);

            // present when the screen is opened from a notification; go straight to the play screen
            if (bundle.containsKey(Constants.SELETED_LIST_ITEM_INDEX)) {
                // Runs before initializeList, so the play screen is added while
                // MainActivity.allAartiList is still the list just cleared.
                startPlayFragment(bundle.getInt(Constants.SELETED_LIST_ITEM_INDEX), true);
            }
            Utilities.changeToolbarForPlaylistScreen(getActivity(), toolbarTitle);
            deleteSongsLayout = view.findViewById(R.id.deleteSongsLayout) ;
            // Delete mode starts hidden and is shown only from the Delete songs menu item.
            deleteSongsLayout.setVisibility(View.GONE);

            aartiList = view.findViewById(R.id.aartiList);
            deleteSong = view.findViewById(R.id.deleteSong);
            cancelDeleteSong = view.findViewById(R.id.cancelDeleteSong);
            emptyPlaylistMessage = view.findViewById(R.id.emptyPlaylistMessage);
            selectAllSongsCheckbox = view.findViewById(R.id.selectAllSongsCheckbox);

            // use this setting to improve performance of RecyclerView if changes in content do not change the child size
            aartiList.setHasFixedSize(true);

            // use a linear layout for RecyclerView
            LinearLayoutManager layoutManager = new LinearLayoutManager(context.getApplicationContext());
            aartiList.setLayoutManager(layoutManager);

            // default item animator for RecyclerView
            aartiList.setItemAnimator(new DefaultItemAnimator());

            // RecyclerView has no item click callback of its own, so taps arrive through this
            // touch listener.
            aartiList.addOnItemTouchListener(
                    new RecyclerTouchListener(context.getApplicationContext(), aartiList,

                            new RecyclerTouchListener.ClickListener() {
                                @Override public void onClick(View view, final int position) {
                                    try {
                                        if (! isDeleteEnabled) {
                                            Log.d(TAG, "Item click");
                                            // The index is stored before the play screen is added
                                            // and before rows are rebound, so both see the new
                                            // position.
                                            currentSelectedSongIndex = position;
                                            startPlayFragment(position, false);
                                            aartiListAdapter.notifyDataSetChanged();
                                            ((App) context.getApplicationContext()).setCurrentSelectedSongIndex(currentSelectedSongIndex);
                                        }
                                    } catch (Exception e) {
                                        Log.e(TAG, "onItemClick(): " + e, e) ;
                                    }
                                }

                                // Long presses are ignored.
                                @Override public void onLongClick(View view, final int position) { }
                            }));

            deleteSong.setOnClickListener(this);
            cancelDeleteSong.setOnClickListener(this);

            Banner adView = view.findViewById(R.id.addView) ;

            // Must run after aartiList and emptyPlaylistMessage are found, since it sets their
            // visibility and adapter.
            initializeList () ;

            selectAllSongsCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // Checked fills the selection with every position, and unchecked empties it.
                    selectAllSongsForDelete(((CheckBox) v).isChecked()) ;
                }
            });
            Utilities.loadBannerAds(adView, context);
        }catch (Exception e) {
            Log.e(TAG, "onCreateView(): " + e, e) ;
        }

        return view ;
    }

    /**
     * Fills MainActivity.allAartiList from one of three sources by selectedPlaylistIndex. -2 reads
     * the "c_list" array, the default index reads the AARTI_INFO_LIST_JSON_TAG array, and anything
     * else asks DBHelper for the name and then the files. Only the toolbarTitle field changes
     * here, and callers update the toolbar itself.
     */
    private void initializeList () {
        try {
            if (selectedPlaylistIndex == -2) {
                MainActivity.allAartiList =  readAssetsJsonFileForDefaultAudios(-2) ;
                toolbarTitle = context.getText(R.string.chalisa_playlist_name).toString() ;
            }
            else if (selectedPlaylistIndex == Constants.DEFAULT_PALY_LIST_INDEX) {
                MainActivity.allAartiList =  readAssetsJsonFileForDefaultAudios(Constants.DEFAULT_PALY_LIST_INDEX) ;
                toolbarTitle = context.getText(R.string.default_playlist_name).toString() ;
            }

            else {
                toolbarTitle = dbHelper.getPlaylistName(selectedPlaylistIndex);
                MainActivity.allAartiList = dbHelper.getPlaylistFileInfo(selectedPlaylistIndex, toolbarTitle);
            }

            // On an empty list no adapter is made, so aartiListAdapter keeps its earlier value,
            // which is null on the first load.
            if (MainActivity.allAartiList.size() > 0) {
                aartiListAdapter = new AartiListAdapter(getContext(), MainActivity.allAartiList);
                aartiList.setAdapter(aartiListAdapter);
                aartiList.setVisibility(View.VISIBLE) ;
                emptyPlaylistMessage.setVisibility(View.GONE);
            }
            else {
                aartiList.setVisibility(View.GONE) ;
                emptyPlaylistMessage.setVisibility(View.VISIBLE);
            }
        }catch (Exception e) {
            Log.e(TAG, "initializeList(): " + e, e);
        }
    }

    /**
     * Same steps as the row tap handler set up in onCreateView.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
        try {
            if (! isDeleteEnabled) {
                Log.d(TAG, "Item click");
                currentSelectedSongIndex = position;
                startPlayFragment(position, false);
                aartiListAdapter.notifyDataSetChanged();
                ((App) context.getApplicationContext()).setCurrentSelectedSongIndex(currentSelectedSongIndex);
            }
        }catch (Exception e) {
            Log.e(TAG, "onItemClick(): " + e, e);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears the menu first so repeated rebuilds after supportInvalidateOptionsMenu do not
            // stack items. For playlist id 7 with three songs the menu gets seven items. A
            // built-in list with songs gets five: Play all, background images, new playlist, rate
            // and about. An empty database playlist gets no Play all and no Delete songs.
            menu.clear();
            if (MainActivity.allAartiList.size() > 0)
                menu.add(0, PLAY_ALL_MENU_ID, 0, R.string.play_all_label);
            // The built-in lists (-1 and -2) are excluded here. Only database playlists get these
            // items.
            if ((selectedPlaylistIndex > 0) && (MainActivity.allAartiList.size() > 0))
                menu.add(0, DELETE_SONGS_MENU_ID, 0, R.string.delete_songs_label);
            menu.add(0, ADD_BG_IMAGES_MENU_ID, 0, R.string.add_bg_images_label) ;
            menu.add(0, CREATE_NEW_PLAYLIST_MENU_ID, 0, R.string.create_new_playlist_label);
            if (selectedPlaylistIndex > 0) 
                menu.add(0, ADD_SONGS_IN_PLAYLIST_MENU_ID, 0, R.string.add_songs_in_playlist_label) ;
            menu.add(0, RATE_US_MENU_ID, 0, R.string.rate_us_label);
            menu.add(0, ABOUT_US_MENU_ID, 0, R.string.about_us_label);
        }catch (Exception e) {
            Log.e(TAG, "onCreateOptionsMenu(): " + e, e) ;
        }
    }

    /**
     * Returns true only for Play all, Rate us and About us. The other items run their action but
     * are reported as not consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            currentSelectedMenuItemID = item.getItemId();
            if (currentSelectedMenuItemID == PLAY_ALL_MENU_ID) {
                startPlayFragment(Constants.PLAY_ALL_AARTI, false);
                return true;
            } else if (currentSelectedMenuItemID == DELETE_SONGS_MENU_ID) {
                // Clears the selection before entering delete mode so no earlier choices carry
                // over.
                selectedCheckboxIndexes.clear();
                isDeleteEnabled = true;
                deleteSongsLayout.setVisibility(View.VISIBLE);
                aartiListAdapter.notifyDataSetChanged();
            } else if (currentSelectedMenuItemID == CREATE_NEW_PLAYLIST_MENU_ID) {
                new AddPlaylistPopup(this).showAddPlaylistPopup();
            } else if (currentSelectedMenuItemID == ADD_SONGS_IN_PLAYLIST_MENU_ID) {
                // Both this item and the background-images item go through the permission check,
                // which picks the screen from currentSelectedMenuItemID.
                showPermissionRequestPopup();
            } else if (currentSelectedMenuItemID == RATE_US_MENU_ID) {
                Utilities.rateOurApp(getContext());
                return true;
            } else if (currentSelectedMenuItemID == ABOUT_US_MENU_ID) {
                showAboutUs();
                return true;
            } else if (currentSelectedMenuItemID == ADD_BG_IMAGES_MENU_ID) {
                showPermissionRequestPopup();
            }
        }catch (Exception e) {
            Log.e(TAG, "onOptionsItemSelected(): " + e, e) ;
        }
        return false ;
    }

    /**
     * Leaves selectedCheckboxIndexes as it is, since it is cleared the next time delete mode
     * starts.
     */
    private void hideDeleteLayout() {
        try {
            isDeleteEnabled = false;
            deleteSongsLayout.setVisibility(View.GONE);
            selectAllSongsCheckbox.setChecked(false) ;
            aartiListAdapter.notifyDataSetChanged();
        }catch (Exception e) {
            Log.e(TAG, "hideDeleteLayout(): " + e.toString(), e) ;
        }
    }

    /**
     * Hands the playlist id to the picker so the chosen files go into this playlist. isStateLoss
     * is true only on the path from onRequestPermissionsResult.
     */
    private void startMultiSelectAudioFiles(boolean isStateLoss) {
        try {
            Fragment multiSelectAudioFilesFragment = new MultiSelectAudioFilesFragment ();
            Bundle data = new Bundle() ;
            data.putLong(Constants.SELETED_PLAYLIST_ITEM_INDEX, selectedPlaylistIndex);
            multiSelectAudioFilesFragment.setArguments(data);
            Utilities.addFragment(getActivity().getSupportFragmentManager(), multiSelectAudioFilesFragment, Constants.MULTI_SELECT_AUDIO_FILES_FRAGMENT, this, isStateLoss);
        }catch (Exception e) {
            Log.e(TAG, "startMultiSelectAudioFiles(): " + e, e) ;
        }
    }

    private void startAddBGImagesScreen(boolean isStateLoss) {
        try {
            Utilities.addFragment(getActivity().getSupportFragmentManager(), new CustomGalleryFragment(), Constants.CUSTOM_GALLERY_FRAGMENT, this, isStateLoss);
        }catch (Exception e) {
            Log.e(TAG, "startAddBGImagesScreen(): " + e, e) ;
        }
    }

    /**
     * selectedItemIndex is a row position or Constants.PLAY_ALL_AARTI from the Play all item.
     */
    private void startPlayFragment(int selectedItemIndex, boolean isStartedFromNotification) {
        try {
            Fragment playFragment = new PlayFragment();
            // A different playlist or a different index counts as a new song, and only then is the
            // shared player stopped and released. Re-opening the song already playing keeps it
            // running. Errors from stop are swallowed so the play screen still opens.
            boolean isDifferentSong = (((App) context.getApplicationContext()).getCurrentPlaylistIndex() != selectedPlaylistIndex) || (selectedItemIndex != AudioPlayerService.currentSelectedAartiIndex);

            // With current playlist 7 and AudioPlayerService.currentSelectedAartiIndex 2, tapping
            // position 2 of playlist 7 keeps the player. Position 3, or position 2 of any other
            // playlist, stops it.
            if (isDifferentSong) {
                if (PlayFragment.mediaPlayer != null) {
                    try {
                        PlayFragment.mediaPlayer.stop();
                    } catch (Exception e) {
                    }
                    // Released also when stop throws, as it does for a player not yet prepared.
                    PlayFragment.mediaPlayer.release();
                    // Cleared so later code that checks for null treats the player as gone.
                    PlayFragment.mediaPlayer = null;
                }
            }
            Bundle data = new Bundle();
            data.putInt(Constants.SELETED_LIST_ITEM_INDEX, selectedItemIndex);
            data.putLong(Constants.SELETED_PLAYLIST_ITEM_INDEX, selectedPlaylistIndex);
            data.putBoolean(Constants.IS_FROM_NOTIFICATION, isStartedFromNotification);

            playFragment.setArguments(data);
            ((App) context.getApplicationContext()).setCurrentPlaylistIndex(selectedPlaylistIndex);

            Utilities.addFragment(getActivity().getSupportFragmentManager(), playFragment, Constants.PLAY_FRAGMENT, this, false);
        }catch (Exception e) {
            Log.e(TAG, "startPlayFragment(): " + e, e) ;
        }
    }

    private void showAboutUs() {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.about_us_popup, null);

            AlertDialog.Builder popDialog = new AlertDialog.Builder(context);
            popDialog.setView(layout);

            TextView aboutVersionText = layout.findViewById(R.id.aboutVersion) ;
            TextView copyrightTextView = layout.findViewById(R.id.copyrightText) ;
            TextView buildVersionTextView = layout.findViewById(R.id.buildVersionText) ;
            TextView okTextView = layout.findViewById(R.id.okText) ;
            // apkVersion stays null if the package lookup fails, and the texts then show "null".
            String version = "", apkVersion = null ;

            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                version = pInfo.versionName;
                apkVersion = pInfo.versionCode+"" ;
            } catch (Exception e) {
                Log.e(TAG, "showAboutUs(): " + e, e);
            }

            Resources res = context.getResources() ;
            aboutVersionText.setText(String.format(res.getString(R.string.version_label), apkVersion));
            int year = Calendar.getInstance().get(Calendar.YEAR);
            copyrightTextView.setText(String.format(res.getString(R.string.copyright_text), year));
            // Shows versionName and versionCode joined by a slash.
            buildVersionTextView.setText(String.format(res.getString(R.string.build_version_text), version + "/" + apkVersion));

            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // aboutUsDialog is assigned below, before the dialog is shown, so it is set by
                    // the time OK can be tapped.
                    if (aboutUsDialog != null)
                        aboutUsDialog.dismiss() ;
                }
            });

            aboutUsDialog = popDialog.create();
            // Taps outside the dialog do not close it.
            aboutUsDialog.setCanceledOnTouchOutside(false);
            aboutUsDialog.show();
        }catch (Exception e) {
            Log.e(TAG, "showAboutUs(): "+ e, e);
        }
    }

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8 JSON, then
     * builds AartiInfo entries from the array chosen by screenType.
     */
    private ArrayList<AartiInfo> readAssetsJsonFileForDefaultAudios (int screenType) {
        AssetManager assetManager = context.getAssets() ;
        ArrayList<AartiInfo> aartiList = new ArrayList<>() ;
        try {
            InputStream is = assetManager.open(Constants.AARTI_INFO_FILE_NAME);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, "UTF-8");
            JSONObject jsonObject = new JSONObject(json);
            JSONArray innerList = null ;

            // Any other screenType leaves innerList null. The NullPointerException at
            // innerList.length() is not covered by this catch and goes to the caller's handler.
            if (screenType == Constants.DEFAULT_PALY_LIST_INDEX)
                innerList = jsonObject.getJSONArray(Constants.AARTI_INFO_LIST_JSON_TAG);
            else if (screenType == -2)
                innerList = jsonObject.getJSONArray("c_list") ;

            for (int i = 0; i < innerList.length(); i++) {
                JSONObject eachObject = innerList.getJSONObject(i);
                AartiInfo info = new AartiInfo();
                info.title = eachObject.getString(Constants.AARTI_INFO_TITLE_JSON_TAG);
                info.description = eachObject.getString(Constants.AARTI_INFO_DESCRIPTION_JSON_TAG);
                info.lyrics = eachObject.getString("fullAarti");
                info.icon = eachObject.getString(Constants.AARTI_INFO_ICON_JSON_TAG);
                info.audioFile = eachObject.getString(Constants.AARTI_INFO_AUDIO_FILE_JSON_TAG);
                info.isDefaultPlaylist = true;
                // The id is the index in the JSON array, not in the returned list. If entry 1 is
                // skipped, the list holds itemIds 0 and 2.
                info.itemId = i;

                // 32-character names refer to downloaded files; list them only when present
                if (info.audioFile.length() == 32) {
                    // A new Utils is made for each entry that has a 32-character name.
                    Utils utils = new Utils(context);
                    if (utils.isFileAvailable(info.audioFile))
                        aartiList.add(info);
                } else
                    aartiList.add(info);
            }
        } catch (IOException | JSONException ex) {
            // An IO or JSON error returns the entries added so far, possibly none, and no
            // exception reaches the caller.
            ex.printStackTrace();
        }
        return aartiList ;
    }

    /**
     * Before API 23 the storage permission is granted at install, so the chosen screen opens
     * directly. From API 23 on without the permission, the popup appears only if the request was
     * not completed before; otherwise a toast says the permission is denied.
     */
    private void showPermissionRequestPopup() {
        try {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // In this class the completed flag is saved only in the grant branch of
                    // onRequestPermissionsResult.
                    if (! appPreferences.isStoragePermissionRequestCompleted()) {
                        new PermissionRequestPopup(this, Constants.REQUEST_CODE_FOR_ACCESS_STORAGE_PERMISSION).show();
                    } else
                        Utilities.showToastMessage(context, R.string.permission_denied_message);
                } else {
                    if (currentSelectedMenuItemID == ADD_SONGS_IN_PLAYLIST_MENU_ID)
                        startMultiSelectAudioFiles(false);
                    else if (currentSelectedMenuItemID == ADD_BG_IMAGES_MENU_ID)
                        startAddBGImagesScreen(false);
                }
            } else {
                if (currentSelectedMenuItemID == ADD_SONGS_IN_PLAYLIST_MENU_ID)
                    startMultiSelectAudioFiles(false);
                else if (currentSelectedMenuItemID == ADD_BG_IMAGES_MENU_ID)
                    startAddBGImagesScreen(false);
            }
        }catch (Exception e){
            Log.e(TAG, "showPermissionRequestPopup(): " + e.toString(), e) ;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the storage request code is handled, and other codes are ignored.
        switch (requestCode) {
            case Constants.REQUEST_CODE_FOR_ACCESS_STORAGE_PERMISSION: {
                try {
                    // An empty grantResults array does nothing in either branch. On a grant the
                    // request is marked completed and the screen chosen from the menu is opened
                    // with isStateLoss true.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        appPreferences.saveStoragePermissionRequestStatus(true);

                        if (currentSelectedMenuItemID == ADD_SONGS_IN_PLAYLIST_MENU_ID)
                            startMultiSelectAudioFiles(true);
                        else if (currentSelectedMenuItemID == ADD_BG_IMAGES_MENU_ID)
                            startAddBGImagesScreen(true);
                    }
                    else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        Utilities.showToastMessage(context, R.string.permission_denied_message);
                    }
                }catch (Exception e) {
                    Log.e(TAG, "onRequestPermissionsResult(): " + e.toString(), e) ;
                }
            }
        }
    }

    public void refreshList() {
        try {
            // The flag is reset, and the list and its visibility are rebuilt for the current
            // selectedPlaylistIndex.
            isNeedToRefreshList = false ;
            initializeList() ;
        }catch (Exception e) {
            Log.e(TAG, "refreshList(): " + e.toString(), e) ;
        }
    }

    public void refresListWithNewPlaylist(long playlistID, String playlistName) {
        try {
            // The fields are set before refreshList because initializeList reads
            // selectedPlaylistIndex.
            selectedPlaylistIndex = playlistID ;
            toolbarTitle = playlistName ;
            Utilities.changeToolbarForPlaylistScreen(getActivity(), toolbarTitle);
            refreshList() ;
            // The menu is rebuilt after the reload so its items match the new playlist index and
            // list size.
            getActivity().supportInvalidateOptionsMenu();

            FragmentActivity fragmentActivity = getActivity() ;
            // Flags the activity to refresh its own list, only when the host is a MainActivity.
            if (fragmentActivity instanceof MainActivity)
                ((MainActivity) fragmentActivity).isRefreshList = true ;
        }catch (Exception e) {
            Log.e(TAG, "refresListWithNewPlaylist(): " + e.toString(), e) ;
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Handles the delete and cancel buttons of the delete bar, and ignores any other view
            // id.
            int viewID = v.getId() ;
            if (viewID == R.id.deleteSong)
                showDeleteSongConfirmationDialog() ;
            else if (viewID == R.id.cancelDeleteSong)
                hideDeleteLayout() ;

        }catch (Exception e) {
            Log.e(TAG, "onClick(): " + e.toString(), e) ;
        }
    }

    /**
     * For four songs, true yields positions [0, 1, 2, 3] and false an empty selection. Rows are
     * rebound in both cases.
     */
    public void selectAllSongsForDelete(boolean selectSongs) {
        try {
            selectedCheckboxIndexes.clear();
            if (selectSongs) {
                int totalSongs = MainActivity.allAartiList.size() ;
                for (int i = 0 ; i < totalSongs ; i ++)
                    selectedCheckboxIndexes.add(i) ;
            }
            aartiListAdapter.notifyDataSetChanged();
        }catch (Exception e) {
            Log.e(TAG, "selectAllSongsForDelete(): " + e.toString(), e) ;
        }
    }

    private void showDeleteSongConfirmationDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(R.string.delete_songs_alert_message);
            // Deletion runs only on Yes, after the dialog is dismissed.
            builder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    deleteSongs();
                }
            });

            builder.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null)
                        dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }catch (Exception e) {
            Log.e(TAG, "showDeleteSongConfirmationDialog(): " + e, e) ;
        }
    }

    public void deleteSongs() {
        try {
            int totalDeleteSongs = selectedCheckboxIndexes.size() ;
            // Each position is looked up in the list loaded before deletion, so deletions do not
            // shift later positions. Selection [0, 2] over itemIds 11, 12, 13 deletes 11 and 13.
            // An empty selection deletes nothing and still reloads.
            for (int i = 0 ; i < totalDeleteSongs ; i ++) {
                dbHelper.deleteSong(MainActivity.allAartiList.get(selectedCheckboxIndexes.get(i)).itemId) ;
            }
            // Reloads by id, with toolbarTitle as the name argument.
            MainActivity.allAartiList = dbHelper.getPlaylistFileInfo(selectedPlaylistIndex, toolbarTitle);
            // The adapter keeps the list it was made with, so it is made again on the reloaded one.
            aartiListAdapter = new AartiListAdapter(getContext(), MainActivity.allAartiList);
            aartiList.setAdapter(aartiListAdapter);
            if (MainActivity.allAartiList.size() == 0) {
                aartiList.setVisibility(View.GONE) ;
                emptyPlaylistMessage.setVisibility(View.VISIBLE);
            }
            else {
                aartiList.setVisibility(View.VISIBLE) ;
                emptyPlaylistMessage.setVisibility(View.GONE);
            }
            // The menu is rebuilt so that Play all and Delete songs disappear when the playlist is
            // now empty. The delete bar is hidden after that.
            getActivity().supportInvalidateOptionsMenu();
            hideDeleteLayout();
        }catch (Exception e) {
            Log.e(TAG, "deleteSongs(): " + e.toString(), e) ;
        }
    }
}
