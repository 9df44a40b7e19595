/*
 * Hosts the app's fragment screens in one container and also acts on launch and notification
 * intents. onCreate adds the default and chalisa playlists until a preference records it done. It
 * loads the bundled JSON asset into the static bgImages and allAartiList lists, then either shows
 * PlaylistFragment or opens a notification URL in the browser and finishes. Back-stack changes
 * update the toolbar and refresh the fragment on top when isRefreshList or a fragment's
 * isNeedToRefreshList flag is set, and handleMessage sets that flag when a background task reports
 * completion. Back on the playlist screen asks for exit confirmation, while onNewIntent opens a
 * play screen or a URL for later intents.
 */
package welvirex.aartisangrah;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.startapp.sdk.adsbase.SDKAdPreferences;
import com.startapp.sdk.adsbase.StartAppSDK;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements FragmentManager.OnBackStackChangedListener, Handler.Callback
{
    private final String TAG = "MainActivity";
    /**
     * Set once onCreate has consumed the launch intent's extras. onNewIntent clears it, since each
     * intent it gets is a new one.
     */
    private boolean isNotificationIntentHandeled;
    /**
     * Holds only the pool made for the most recent matching entry in addItems; earlier pools are
     * not kept anywhere.
     */
    private ThreadPoolExecutor mExecutor;
    /**
     * When true, reaching SongsListingFragment in onBackStackChanged empties the back stack and
     * finishes the activity instead of showing that list.
     */
    protected boolean isAutoCloseMainFragment;
    /**
     * Read and cleared by onBackStackChanged when PlaylistFragment is on top, which then calls
     * invalidateList; nothing in this class sets it.
     */
    protected boolean isRefreshList;
    AlertDialog alertDialog;
    AppPreferences appPreferences;
    DBHelper dbHelper;
    Toolbar toolbar;
    ImageView listCollapse,listExpand;
    TextView toolbarTitle;
    /**
     * Static handle to the latest created instance, assigned in onCreate; addItems passes it as
     * the callback of the Handler given to each background task.
     */
    static MainActivity mainActivity;
    /**
     * Static, so it outlives any one activity; onCreate clears it before refilling it so a
     * re-created activity does not append the same items twice.
     */
    static ArrayList<AartiInfo> allAartiList = new ArrayList<>();
    /**
     * Background image names from the asset JSON, cleared and refilled in each onCreate just like
     * allAartiList.
     */
    static ArrayList<String> bgImages = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Any exception during setup is only logged, so the activity can stay open with the steps
        // after the failing one skipped.
        try
        {
            super.onCreate(savedInstanceState);

            // The ad SDK starts only when Utils.showAdds allows it for this context.
            if (Utils.showAdds(getApplicationContext())) {
                StartAppSDK.init(this, "YOUR_DEVELOPER_ID", "YOUR_APP_ID",
                        new SDKAdPreferences().setAge(45).setGender(SDKAdPreferences.Gender.FEMALE));
            }

            setContentView(R.layout.activity_main);
            Log.d(TAG, "onCreate()");

            // The toolbar's own views are found inside it, and the built-in title is hidden so
            // toolbarTitle is the title the user sees.
            toolbar = findViewById(R.id.toolbar);
            listCollapse = toolbar.findViewById(R.id.listCollapse);
            listExpand = toolbar.findViewById(R.id.listExpand);
            toolbarTitle = toolbar.findViewById(R.id.toolbarTitle);
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayShowTitleEnabled(false);

            // Must be set before readAssetsJsonFileForBGImages runs, because addItems builds its
            // Handler from mainActivity.
            mainActivity=this;
            dbHelper = new DBHelper(this);
            appPreferences = new AppPreferences(this);
            allAartiList.clear();
            bgImages.clear();

            // Auto-close is cleared before going back, so when SongsListingFragment comes to the
            // top onBackStackChanged shows it instead of finishing.
            listCollapse.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    isAutoCloseMainFragment = false;
                    onBackPressed();
                }
            });

            // The chalisa playlist and the saved flag follow only if the default insert returned a
            // row id above 0, so a failed insert is tried again on the next launch.
            if(!appPreferences.isDefaultPlaylistSaved())
            {
                long id = dbHelper.insertPlaylistName(getText(R.string.default_playlist_name).toString());
                if(id > 0)
                {
                    dbHelper.insertPlaylistName(getText(R.string.chalisa_playlist_name).toString());
                    appPreferences.setDefaultPlaylistSaved(true);
                }
            }

            // A missing or malformed asset is only logged and leaves bgImages and allAartiList
            // filled up to the point of failure.
            readAssetsJsonFileForBGImages();

            // A plain launch, or extras with neither known key, shows the playlist screen.
            boolean isPlaylist = true;
            Fragment fragment = new PlaylistFragment();
            Bundle args = getIntent().getExtras();

            // The URL key wins if both keys are present; a list index is handed to
            // PlaylistFragment as its arguments.
            if(args != null)
            {
                if(args.containsKey(Constants.NOTIFICATION_CLICK_URL_BUNDLE_TAG))
                {
                    isPlaylist = false;
                }
                else if(args.containsKey(Constants.SELETED_LIST_ITEM_INDEX))
                {
                    fragment.setArguments(args);
                    isPlaylist = true;
                }
                // The launch extras count as handled whether or not they matched a key.
                isNotificationIntentHandeled = true;
            }

            if(isPlaylist)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The back-stack listener is registered only on this path; the URL path adds no
                // listener and no fragment.
                fragmentManager.addOnBackStackChangedListener(this);
                // A recreated activity gets its fragments back from the saved state, so the
                // playlist screen is added only on a fresh start.
                if(savedInstanceState == null)
                {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.add(R.id.container_body,fragment,Constants.PLAY_LIST_FRAGMENT);
                    fragmentTransaction.commit();
                }
            }
            else
            {
                // Reached only when the URL key exists, so args is non-null; an empty URL leaves
                // the activity open with an empty container.
                String URL = args.getString(Constants.NOTIFICATION_CLICK_URL_BUNDLE_TAG);

                if(!TextUtils.isEmpty(URL))
                    handleNotificationAction(URL);
            }

            showPermissionRequestPopup();

            // The registration token is requested on every launch until the preference records
            // that it reached the server.
            if(!appPreferences.isGCMKeySentToServer())
                Utilities.getGCMRegistrationToken(this);

        }
        catch (Exception exp)
        {
            Log.e(TAG, "onCreate(): "+exp, exp);
        }
    }

    /**
     * Opens the URL outside the app and then finishes so this activity is not left behind the
     * browser; if opening throws, finish is skipped and the activity stays.
     */
    private void handleNotificationAction(String URL)
    {
        try
        {
            Utilities.openURLInBrowser(URL,this);
            finish();
        }
        catch (Exception exp)
        {
            Log.e(TAG, "handleNotificationAction(): "+exp.toString());
        }
    }

    /**
     * Reads the whole asset into one buffer sized by available(), decodes it as UTF-8 and parses
     * one root object. It takes the background image array first, then two item arrays, each
     * appended by addItems; an IO or JSON error stops there and keeps what was already added.
     */
    private void readAssetsJsonFileForBGImages() {
        AssetManager assetManager = getAssets();
        try {
            InputStream istr = assetManager.open(Constants.AARTI_INFO_FILE_NAME);
            int size = istr.available();
            byte[] buffer = new byte[size];
            istr.read(buffer);
            istr.close();
            String json = new String(buffer,"UTF-8");

            JSONObject rootObj = new JSONObject(json);

            JSONArray jList = rootObj.getJSONArray(Constants.AARTI_INFO_BG_IMAGES_JSON_TAG);

            for (int i = 0; i < jList.length(); i++) {
                bgImages.add(jList.getString(i));
            }

            jList = rootObj.getJSONArray(Constants.AARTI_INFO_LIST_JSON_TAG);
            addItems(jList);

            // This second list is appended after the first, and its itemId values start again at 0
            // because addItems numbers items by position in its own array.
            jList = rootObj.getJSONArray("c_list");
            addItems(jList);

        } catch(IOException | JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns each object of the array into an AartiInfo appended to allAartiList. A missing key
     * throws JSONException, which ends the loop and leaves earlier items in the list.
     */
    private void addItems(JSONArray jListArray) throws JSONException
    {
        JSONObject jObject;
        for(int i=0; i<jListArray.length(); i++)
        {
            jObject = jListArray.getJSONObject(i);
            AartiInfo aartiInfo = new AartiInfo();

            aartiInfo.title = jObject.getString(Constants.AARTI_INFO_TITLE_JSON_TAG);
            aartiInfo.description = jObject.getString(Constants.AARTI_INFO_DESCRIPTION_JSON_TAG);
            aartiInfo.lyrics = jObject.getString("fullAarti");
            aartiInfo.icon = jObject.getString(Constants.AARTI_INFO_ICON_JSON_TAG);
            aartiInfo.audioFile = jObject.getString(Constants.AARTI_INFO_AUDIO_FILE_JSON_TAG);
            aartiInfo.isDefaultPlaylist = true;

            // A 32-character audio file entry is handed to a background LongThread and is not part of the default playlist.
            if(aartiInfo.audioFile.length() == 32)
            {
                // A new pool of twice the core count (4 cores gives 8 threads) is created for each
                // matching entry, and it replaces mExecutor. It is shut down once its one task is
                // given, so its threads end when the download does.
                int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
                mExecutor = new ThreadPoolExecutor(
                        NUMBER_OF_CORES*2,
                        NUMBER_OF_CORES*2,
                        60L,
                        TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>()
                );
                // new Handler(mainActivity) binds to the calling thread's looper, the main thread
                // when reached from onCreate, so handleMessage runs there.
                mExecutor.execute(new LongThread(7,aartiInfo.audioFile,new Handler(mainActivity),this));
                mExecutor.shutdown();
                // Only these entries are left out of the default playlist.
                aartiInfo.isDefaultPlaylist = false;
            }

            // itemId is the index within this array, not within allAartiList: with a first array
            // of 10 items, the eleventh list entry has itemId 0.
            aartiInfo.itemId = i;
            allAartiList.add(aartiInfo);
        }
    }

    /**
     * Matches on the text of msg.obj. A completion message marks an existing songs listing
     * fragment for refresh and then runs onBackStackChanged, so the fragment on screen updates now
     * rather than on the next back-stack change. A failure message does nothing, and true is
     * returned for every message.
     */
    @Override
    public boolean handleMessage(Message msg)
    {
        if(msg.obj.toString().contains("Thread Completed"))
        {
            Log.i("MOHAN", msg.obj.toString());
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(Constants.SONGS_LISTING_FRAGMENT);
            if(fragment!=null)
            {
                SongsListingFragment songsFragment = (SongsListingFragment) fragment;
                songsFragment.isNeedToRefreshList=true;
            }
            // Called directly since no back-stack change happened; it acts on whichever fragment
            // is in container_body at this moment.
            onBackStackChanged();
        }
        else if(msg.obj.toString().contains("Thread Failed"))
        {
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Updates the toolbar and list for the fragment now in container_body; an empty container
     * returns early and other fragment types are left alone.
     */
    @Override
    public void onBackStackChanged()
    {
        try
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);

            if(fragment == null)
                return;

            if(fragment instanceof PlaylistFragment)
            {
                Utilities.changeToolbarTitle(this,getText(R.string.app_name).toString());
                PlaylistFragment playlistFragment = ((PlaylistFragment) fragment);

                if(isRefreshList)
                {
                    playlistFragment.invalidateList();
                    isRefreshList = false;
                }
            }
            else if(fragment instanceof SongsListingFragment)
            {
                if(isAutoCloseMainFragment)
                {
                    getSupportFragmentManager().popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    finish();
                    return;
                }

                SongsListingFragment songListFragment = (SongsListingFragment) fragment;
                Utilities.changeToolbarForPlaylistScreen(this, songListFragment.toolbarTitle);

                // isNeedToRefreshList is set by handleMessage and by MultiSelectAudioFilesFragment
                // before it goes back to this screen.
                if(songListFragment.isNeedToRefreshList)
                    songListFragment.refreshList();
            }
        }
        catch (Exception exp)
        {
            Log.e(TAG, "onBackStackChanged(): "+exp, exp);
        }
    }
    @Override
    public void onDestroy()
    {
        try
        {
            super.onDestroy();
        }
        catch (Exception exp)
        {
            Log.e(TAG, "onDestroy(): "+exp.toString());
        }
    }

    private void showPermissionRequestPopup()
    {
        try
        {
            // Check whether user is using Android v6 or above, If yes then we need to execute runtime permission check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
                {
                    // If permission request is already executed for this Application, then there will be no need of showing permission request pop up.
                    if(!appPreferences.isPhonePermissionRequestCompleted())
                    {
                        PermissionRequestPopup permissionRequestPopup = new PermissionRequestPopup(this, Constants.REQUEST_CODE_FOR_PHONE_PERMISSION);
                        permissionRequestPopup.show();
                    }
                }
            }
        }
        catch(Exception exp)
        {
            Log.e(TAG, "showPermissionRequestPopup(): "+exp.toString(),exp);
        }
    }

    /**
     * Any grant or denial records the request as completed, so showPermissionRequestPopup stops
     * showing the popup; an empty result records nothing, so the popup can appear again on a later
     * launch. Other request codes go to the superclass.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String[]  permissions, int[]  grantResults)
    {
        if(requestCode == Constants.REQUEST_CODE_FOR_PHONE_PERMISSION)
        {
            try
            {
                // When request is cancelled, the results array are empty
                if (grantResults.length <= 0)
                    return;

                if (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    appPreferences.savePhonePermissionRequestStatus(true);
                }
            }
            catch(Exception exp)
            {
                Log.e(TAG, "onRequestPermissionsResult(): "+exp.toString(),exp);
            }
        }
        else
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Acts on each new intent, also after onCreate consumed extras. isPlaylist starts false, so an
     * intent without "SelectedListItemIndex" takes the URL branch.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        try
        {
            super.onNewIntent(intent);
            Log.d(TAG, "onNewIntent()");
            boolean isPlaylist = false;
            Bundle args = intent.getExtras();
            isNotificationIntentHandeled = false;

            if(!isNotificationIntentHandeled)
            {
                if(args != null)
                {
                    if(args.containsKey(Constants.NOTIFICATION_CLICK_URL_BUNDLE_TAG))
                    {
                        isPlaylist = false;
                    }
                    else if(args.containsKey(Constants.SELETED_LIST_ITEM_INDEX))
                    {
                        isPlaylist = true;
                    }
                }

                // Unlike onCreate, a list index opens PlayFragment on top of the current container
                // fragment through Utilities.addFragment, with the intent's extras as its
                // arguments.
                if(isPlaylist)
                {
                    Fragment fragment = new PlayFragment();
                    fragment.setArguments(args);
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Utilities.addFragment(fragmentManager, fragment, Constants.PLAY_FRAGMENT, fragmentManager.findFragmentById(R.id.container_body), false);
                }
                else
                {
                    // With null extras this call throws and the catch below logs it; with extras
                    // lacking the URL key getString returns null and nothing opens.
                    String URL = args.getString(Constants.NOTIFICATION_CLICK_URL_BUNDLE_TAG);
                    if(!TextUtils.isEmpty(URL))
                        handleNotificationAction(URL);
                }
            }
        }
        catch (Exception exp)
        {
            Log.e(TAG,  "onNewIntent(): "+exp.toString(), exp);
        }
    }

    /**
     * On the playlist screen back shows an exit dialog instead of popping; elsewhere normal back
     * handling changes the back stack, which triggers onBackStackChanged.
     */
    @Override
    public void onBackPressed()
    {
        try
        {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container_body);

            if(fragment == null)
                super.onBackPressed();
            else if(fragment instanceof PlaylistFragment)
            {
                showExitConfirmationDialog();
            }
            else super.onBackPressed();
        }
        catch (Exception e)
        {
            Log.e(TAG, "onBackPressed(): "+e.toString(), e);
        }
    }

    /**
     * Builds the dialog from the exit_popup layout; alertDialog is assigned by create() before
     * show(), so both button handlers find it set when clicked.
     */
    private void showExitConfirmationDialog()
    {
        try
        {
            AlertDialog.Builder builder=new AlertDialog.Builder(this);
            View exitPopupView=getLayoutInflater().inflate(R.layout.exit_popup, null);
            builder.setView(exitPopupView);

            Button cancelButton=exitPopupView.findViewById(R.id.exitCancelButton);
            Button okButton=exitPopupView.findViewById(R.id.exitOKButton);

            okButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try
                    {
                        if (AudioPlayerService.audioPlayerService != null)
                            AudioPlayerService.audioPlayerService.stopSelf();
                        alertDialog.dismiss();
                        ((App) getApplicationContext()).setCurrentSelectedSongIndex(-1);
                        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        finish();
                        // Ending the process also drops the static lists and instance references
                        // held here and in AudioPlayerService.
                        System.exit(0);
                    }
                    catch (Exception exp)
                    {
                        Log.e(TAG, "showExitConfirmationDialog(): " + exp.toString(), exp);
                    }
                }
            });

            cancelButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    alertDialog.dismiss();
                }
            });

            alertDialog=builder.create();
            alertDialog.show();
        }
        catch(Exception exp)
        {
            Log.e(TAG, "showExitConfirmationDialog(): "+exp, exp);
        }
    }

}
