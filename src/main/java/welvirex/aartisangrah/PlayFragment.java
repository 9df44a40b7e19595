/*
 * Plays one aarti, or in play-all mode the whole list in order, through a single static
 * MediaPlayer, and keeps the play screen's buttons, seek bar and time labels in step with it.
 * onCreateView reads the starting index from its arguments. initializeAarti then shows lyrics or
 * rotating background images, and either resumes the existing player or builds a new one through
 * playAarti. onCompletion picks the next track from the play-all and repeat flags: its foreground
 * branch applies when no AudioPlayerService instance is set, and its background branch reads those
 * flags from AppPreferences. Two Handlers drive repeating work, one refreshing progress every 100
 * ms and one swapping the background image every 10 seconds. A menu action copies the current
 * aarti to a file and makes it the default ringtone once the storage and system-settings
 * permission steps pass.
 */
package welvirex.aartisangrah;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.VideoListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * The fragment itself is the completion listener, the seek bar listener and the click listener, so
 * the player, the bar and every button report back to this one object and share its fields.
 */
public class PlayFragment extends Fragment implements OnCompletionListener, SeekBar.OnSeekBarChangeListener, OnClickListener
{
    // Media Player
    static MediaPlayer mediaPlayer;

    // Handler to update UI timer, progress bar etc,.
    public Handler mHandler = new Handler();

    // Selected Aarti Index
    int currentIndex;

    /**
     * isPlayAll is set once in onCreateView. isRepeatEnabled starts false, matching the REPEAT_OFF
     * written at creation, and only setRepeatOptionInUI changes it afterwards.
     */
    private boolean isPlayAll, isRepeatEnabled;
    /**
     * True once a track has completed, or when onResume finds no player. While it is true, the
     * Play button rebuilds the track through initializeAarti instead of resuming the player.
     */
    boolean isAartiFinished;
    /**
     * Holds the option read from the repeat button's tag just before a click is handled, which is
     * the state being left, not the one being entered.
     */
    private int currentRepeatOption;

    //Media Player Buttons
    ImageView repeat, play, pause, previous, next, share, playScreenBGImage;

    //Progress Bar
    SeekBar aartiProgressBar;

    //Current Duration label and Total Duration label
    TextView aartiCurrentDurationLabel, aartiTotalDurationLabel;

    //Aartis List and Selected Aarti Info
    ArrayList<AartiInfo> allAartiList = new ArrayList<>();
    /**
     * The entry at currentIndex, refreshed by both initialize methods. playAarti and the ringtone
     * task read this field rather than taking a parameter, so it must be set before either runs.
     */
    AartiInfo aartiInfo;

    //Context
    Context context;
    /**
     * Stores the play-all and repeat choices. The background branch of onCompletion reads them
     * from preferences rather than from this fragment's fields.
     */
    AppPreferences appPreferences;

    StartAppAd rewardedVideo;
    private boolean isFromNotification;
    /**
     * Decides how showBackgroundImages decodes each bgImages entry: as a file path when true, or
     * as a drawable resource name when false.
     */
    boolean isBGImagesFromSDCard;
    private final String TAG = "PlayFragment";

    /**
     * Index into bgImages of the image on screen; getRandomBGImageIndex draws until it gets a
     * different one. playAarti resets it to 0 for each new track.
     */
    public int currentBGImageIndex;
    public BackgroundImagesRunnable backgroundImagesRunnable = new BackgroundImagesRunnable();
    public MainActivity mainActivity;
    /**
     * Filled by startBGImagesAnimation with either saved file paths or built-in resource names,
     * never a mix of the two.
     */
    ArrayList<String> bgImages = new ArrayList<>();
    public Handler bgImagesHandler = new Handler();
    private final int WRITE_SYSTEM_SETTINGS_REQUEST_CODE = 1245;
    DBHelper dbHelper;

    //Long Selected Playlist Index
    long selectedPlaylistIndex;

    /**
     * Shows the lyrics after showLyrics renders them from HTML.
     */
    TextView lyricsText;

    /**
     * Wraps the lyrics. Only one of it and playScreenBGImage is visible at a time.
     */
    ScrollView scrollView;

    Banner playScreenAdView;

    /**
     * Starts true and then follows the result of the latest rewarded video load.
     * showInterstitialAd reads it to choose between the rewarded video and a plain interstitial.
     */
    public boolean loadVideoAd = true;

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. All setup
     * happens in onCreateView, from the arguments bundle.
     */
    public PlayFragment()
    {

    }

    //Background Images Runnable
    class BackgroundImagesRunnable implements Runnable
    {
        /**
         * Set in onDestroy, so a run that is already queued does nothing and posts no follow-up.
         */
        boolean isRunnableKilled = false;
        /**
         * Picks a different random image, shows it, then reposts itself, so the rotation repeats
         * every 10 seconds until the flag is set or the callbacks are removed. If anything throws
         * before postDelayed, that repost is skipped and the rotation ends.
         */
        public void run()
        {
            try
            {
                if (!isRunnableKilled)
                {
                    currentBGImageIndex = getRandomBGImageIndex();
                    Log.d(TAG, "Current BG Index: " + currentBGImageIndex);

                    showBackgroundImages(bgImages.get(currentBGImageIndex));
                    bgImagesHandler.postDelayed(backgroundImagesRunnable, 10 * 1000);
                }

            }
            catch (Exception e)
            {
                Log.e(TAG, "BackgroundImagesRunnable run(): " + e.toString(), e);
            }
        }

    };


    /**
     * Every step sits in one try block. A failure partway leaves the later views unbound and
     * returns whatever was inflated, or null if inflation itself failed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View view = null;

        try
        {
            view = inflater.inflate(R.layout.play_fragment, container, false);

            context = getContext();
            dbHelper = new DBHelper(context);
            appPreferences = new AppPreferences(context);
            rewardedVideo = new StartAppAd(getContext());

            Bundle extras = getArguments();
            // The list reference is shared with MainActivity, so the indexes in the arguments
            // refer to the same entries here.
            allAartiList = MainActivity.allAartiList;

            //Get Aarti Information
            currentIndex = extras.getInt(Constants.SELETED_LIST_ITEM_INDEX);
            selectedPlaylistIndex = extras.getLong(Constants.SELETED_PLAYLIST_ITEM_INDEX);
            isFromNotification = extras.getBoolean(Constants.IS_FROM_NOTIFICATION);

            // A launch from the notification raises the activity's isAutoCloseMainFragment flag;
            // the list-expand click below clears it again before going back.
            if (isFromNotification)
            {
                ((MainActivity) getActivity()).isAutoCloseMainFragment = true;
            }


            // PLAY_ALL_AARTI is a marker in place of a real index, so play-all starts from the
            // first entry, index 0.
            if (currentIndex == Constants.PLAY_ALL_AARTI)
            {
                isPlayAll = true;
                currentIndex = 0;
            }
            else
            {
                isPlayAll = false;
            }

            // Saved so the background branch of onCompletion can learn the mode without this
            // fragment's fields.
            appPreferences.savePlayAll(isPlayAll);

            setHasOptionsMenu(true);

            //Stop Audio Player Service
            stopAudioPlayerService();
            playScreenAdView = view.findViewById(R.id.addView);
            playScreenBGImage = view.findViewById(R.id.playScreenBGImage);
            share = view.findViewById(R.id.share);
            previous = view.findViewById(R.id.previous);
            play = view.findViewById(R.id.play);
            pause = view.findViewById(R.id.pause);
            next = view.findViewById(R.id.next);
            repeat = view.findViewById(R.id.repeat);

            // Every new screen starts with repeat off and overwrites any saved option. The
            // button's tag carries the state that the next click cycles from.
            currentRepeatOption = Constants.REPEAT_OFF;
            repeat.setTag(Constants.REPEAT_OFF);
            appPreferences.saveRepeatOption(currentRepeatOption);

            //Set Clicks for Buttons
            share.setOnClickListener(this);
            previous.setOnClickListener(this);
            play.setOnClickListener(this);
            pause.setOnClickListener(this);
            next.setOnClickListener(this);
            repeat.setOnClickListener(this);

            aartiProgressBar = view.findViewById(R.id.aartiProgressBar);
            aartiProgressBar.setOnSeekBarChangeListener(this);
            aartiCurrentDurationLabel = view.findViewById(R.id.aartiCurrentDurationLabel);
            aartiTotalDurationLabel = view.findViewById(R.id.aartiTotalDurationLabel);

            scrollView = view.findViewById(R.id.scroll_view);
            lyricsText = view.findViewById(R.id.name);

            //Initialize Aarti
            initializeAarti(false, currentIndex, context);

            Utilities.loadBannerAds(playScreenAdView, context);

            mainActivity = (MainActivity) getActivity();

            //Custom Listener for List Expand
            mainActivity.listExpand.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // The flag is cleared before going back, undoing the value set for
                    // notification launches.
                    mainActivity.isAutoCloseMainFragment = false;
                    getActivity().onBackPressed();
                }
            });

        }
        catch (Exception e)
        {
            Log.e(TAG, "onCreateView(): " + e, e);
        }

        return view;
    }

    /**
     * Hides the lyrics and fills bgImages with the saved gallery paths if the database has any,
     * otherwise with MainActivity's built-in names. It shows the first image at once and schedules
     * the rotation 10 seconds later. An empty list makes get(0) throw; that is logged and no
     * rotation is scheduled.
     */
    private void startBGImagesAnimation() {

        try
        {
            scrollView.setVisibility(View.GONE);
            playScreenBGImage.setVisibility(View.VISIBLE);

            // Cleared first because this runs again each time a track without lyrics is
            // initialized.
            bgImages.clear();
            ArrayList<GalleryInfo> savedBGImages = dbHelper.getBackgroundImages();
            int savedBGImagesSize = savedBGImages.size();
            if(savedBGImagesSize > 0)
            {

                for (int i = 0; i < savedBGImagesSize; i++)
                {
                    bgImages.add(savedBGImages.get(i).filePath);
                }

                isBGImagesFromSDCard = true;
            }
            else
            {
                bgImages.addAll(MainActivity.bgImages);
                isBGImagesFromSDCard = false;
            }

            showBackgroundImages(bgImages.get(0));
            bgImagesHandler.postDelayed(backgroundImagesRunnable, 10 * 1000);
        }
        catch (Exception e)
        {
            Log.e(TAG, "startBGImagesAnimation(): " + e, e);
        }
    }

    /**
     * With isFinishedNextPrevious true, a fresh player is built for the given index. With false,
     * an existing player is kept and only resumed, with the UI reattached to it; a fresh player is
     * built only when none exists.
     */
    private void initializeAarti(boolean isFinishedNextPrevious, int currentIndex, Context context)
    {
        try
        {
            // Published as a static value so onResume and the background branch of onCompletion
            // can tell which index is loaded.
            AudioPlayerService.currentSelectedAartiIndex = currentIndex;

            aartiInfo = allAartiList.get(currentIndex);

            //Play or Update aarti
            String aartiName = "";
            int res = 0;


            // Show lyrics, or background images when there are none
            if (aartiInfo.lyrics.length() > 10) {
                showLyrics(aartiInfo.lyrics);
            } else {
                startBGImagesAnimation();
            }

            // Built-in aartis resolve to a raw resource id and leave aartiName empty. Others carry
            // a URI or path string in audioFile and leave res at 0.
            if (aartiInfo.isDefaultPlaylist)
            {
                res = Utilities.getResourceID(context, aartiInfo.audioFile, Constants.RAW_RESOURCE_FOLDER);
            }
            else
            {
                aartiName = aartiInfo.audioFile;
            }

            //Set Aarti Name in Toolbar
            Utilities.changeToolbarForPlayScreen(getActivity(), aartiInfo.title);
            showPauseHidePlay(); //Show Pause and Hide Play Buttons

            //Start Playing the Aarti
            boolean isMediaPlayerNotNull = (mediaPlayer != null);
            // Reuse happens only when the caller did not ask to switch tracks; on that path the
            // stored player is taken to hold this track already.
            if (isMediaPlayerNotNull && isFinishedNextPrevious == false)
            {
                // A paused player resumes, but one whose position has reached its duration is left
                // where it is.
                if (!mediaPlayer.isPlaying())
                {
                    //Start the player
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration())
                    {
                        mediaPlayer.start();
                    }
                }

                // Set again because the player is static and can outlive the fragment instance
                // that last registered itself as its listener.
                mediaPlayer.setOnCompletionListener(this);
                updateProgressBar(); //Update Progress Bar

                //Check if previous or next buttons need to be disabled
                checkAndDisablePrevious(previous);
                checkAndDisableNext(next);
            }
            else
            {
                // Create media player and play aarti
                playAarti(res, aartiName, context, true);
            }

            // A rewarded video is requested on every initialization, so each finished track has a
            // newly loaded one ready to show.
            loadRewardedVideoAd();
        }
        catch (Exception e)
        {
            Log.e(TAG, "initializeAarti(): " + e, e);
        }
    }

    private void showLyrics(String data) {
        playScreenBGImage.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);

        // The stored lyrics are HTML markup and are rendered here into styled text.
        Spanned message = Html.fromHtml(data);
        lyricsText.setText(message);

    }

    /**
     * Makes the same track choice as initializeAarti but touches no views, for use by onCompletion
     * while AudioPlayerService runs. No lyrics, images, buttons or progress updates are set, and
     * playAarti is told to skip the UI.
     */
    private void initializeAartiWhenAppInBackground(boolean isFinishedNextPrevious, int currentIndex, Context context)
    {
        try
        {
            AudioPlayerService.currentSelectedAartiIndex = currentIndex;

            //Get Aarti Info
            aartiInfo = allAartiList.get(currentIndex);

            //Play or Update aarti
            String aartiName = "";
            int res = 0;
            if (aartiInfo.isDefaultPlaylist)
            {
                res = Utilities.getResourceID(context, aartiInfo.audioFile, Constants.RAW_RESOURCE_FOLDER);
            }
            else
            {
                aartiName = aartiInfo.audioFile;
            }


            boolean isMediaPlayerNotNull = (mediaPlayer != null);
            if (isMediaPlayerNotNull && isFinishedNextPrevious == false)
            {
                if (!mediaPlayer.isPlaying())
                {
                    //Start the player
                    if (mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration())
                    {
                        mediaPlayer.start();
                    }
                }

                mediaPlayer.setOnCompletionListener(this);

            }
            else
            {
                // Create media player and play aarti
                playAarti(res, aartiName, context, false);
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "initializeAartiWhenAppInBackground(): " + e, e);
        }
    }

    /**
     * Releases the current static player, then builds, synchronously prepares and starts a new one
     * for the track described by aartiInfo. The res and aartiName arguments supply the location,
     * but aartiInfo decides which one is used. With isUpdateInUI false, every view call is skipped
     * so this can run with no screen.
     */
    public void playAarti(int res, String aartiName, Context context, boolean isUpdateInUI)
    {
        // A negative id returns here with the old player untouched. Non-built-in tracks pass res
        // as 0 and carry on.
        if (res < 0) return;

        try
        {
            // A new track counts as unfinished; onCompletion sets the flag back to true.
            isAartiFinished = false;
            currentBGImageIndex = 0;

            if (mediaPlayer != null)
            {
                // A new player takes this one's place below, so it is released.
                mediaPlayer.release();
            }

            Uri path;
            if (aartiInfo.isDefaultPlaylist == false)
            {
                path = Uri.parse(aartiName);
            }
            else
            {
                // Built-in tracks play straight from the packaged raw resource, through an
                // android.resource URI made from the package name and the resource id.
                path = Uri.parse("android.resource://" + context.getPackageName() + "/" + res);

                // A built-in entry whose audioFile name is exactly 32 characters long is played
                // from the app-private imageDir directory instead, replacing the resource URI.
                if(aartiInfo.audioFile.length() == 32)
                {

                    //Audio file stored in app data
                    ContextWrapper cw = new ContextWrapper(context.getApplicationContext());

                    // Private app directory "imageDir"
                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                    File audioFile = new  File(directory, aartiInfo.audioFile);
                    path = Uri.parse(audioFile.getPath());
                }
            }

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(context, path);
            // prepare blocks until the source is ready, so start can follow at once. A path that
            // cannot be opened throws here and ends in the catch.
            mediaPlayer.prepare();
            mediaPlayer.start();

            mediaPlayer.setOnCompletionListener(this);

            if (isUpdateInUI)
            {

                //Reset Progress bar value and Progress Bar
                aartiProgressBar.setProgress(0);
                aartiProgressBar.setMax(100);

                showPauseHidePlay(); //Show Pause and Hide Play Buttons
                updateProgressBar(); //Update Progress Bar
                checkAndDisablePrevious(previous);
                checkAndDisableNext(next);
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "playAarti(): " + e, e);
            // Nothing plays, so Play shows again.
            if (isUpdateInUI)
                showPlayHidePause();
        }

    }

    /**
     * While the user drags, the refresh task must not move the thumb back to the playing position.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {
        // remove message Handler from updating progress bar
        mHandler.removeCallbacks(mUpdateTimeTask);
    }

    /**
     * Positions during a drag are ignored; the single seek happens on release.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    /**
     * Converts the released thumb position back into milliseconds of the current track, seeks
     * there, then restarts the 100 ms refresh. The callback is removed again so that
     * updateProgressBar leaves only one refresh chain running.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        try
        {
            mHandler.removeCallbacks(mUpdateTimeTask);
            int totalDuration = mediaPlayer.getDuration();
            int currentPosition = Utilities.progressToTimer(seekBar.getProgress(), totalDuration);

            // forward or backward to certain seconds
            mediaPlayer.seekTo(currentPosition);

            // update timer progress again
            updateProgressBar();
        }
        catch (Exception e)
        {
            Log.e(TAG, "onStopTrackingTouch(): " + e, e);
        }
    }

    /**
     * Decides what follows a finished track. With no AudioPlayerService instance the screen is in
     * front and uses its own fields; otherwise the saved preferences decide, and playback
     * continues without views, using the service as the Context.
     */
    @Override
    public void onCompletion(MediaPlayer mp)
    {
        //App in foreground
        if(AudioPlayerService.audioPlayerService == null)
        {
            isAartiFinished = true;
            // An ad is shown after every track that finishes in the foreground, before the next
            // track is started.
            showInterstitialAd();

            // For example, with play-all on and a 3-entry list finishing index 2,
            // getNextAartiIndex returns NO_MORE_AARTI. With repeat on, playback wraps to index 0;
            // with repeat off, it stops and Play is shown.
            if (isPlayAll)
            {
                //Play Automatically Next Aarti
                currentIndex = getNextAartiIndex();
                if (currentIndex != Constants.NO_MORE_AARTI)
                {
                    initializeAarti(true, currentIndex, context);
                }
                //Playback to First
                else if (isRepeatEnabled)
                {
                    currentIndex = 0;
                    initializeAarti(true, currentIndex, context);
                }
                else
                {
                    //Change from Pause to Play
                    showPlayHidePause();
                }
            }
            else if (isRepeatEnabled)
            {
                initializeAarti(true, currentIndex, context);
            }
            else
            {
                //Change from Pause to Play
                showPlayHidePause();
            }
        }

        //App in Background, auto play next
        else
        {
            AppPreferences appPreferences = new AppPreferences(AudioPlayerService.audioPlayerService);
            boolean isPlayAll = appPreferences.isPlayAll();
            int repeatOption = appPreferences.getRepeatOption();

            // Resyncs the field from the static index that each initialize call publishes, because
            // getNextAartiIndex works from currentIndex.
            currentIndex = AudioPlayerService.currentSelectedAartiIndex;
            int currentSelectedAartiIndex = AudioPlayerService.currentSelectedAartiIndex;
            // In the background, either repeat option counts as repeat.
            boolean isRepeatEnabled = (repeatOption == Constants.REPEAT_SINGLE || repeatOption == Constants.REPEAT_ALL);

            // Once a next or wrapped track starts, the notification service is started again with
            // its index. At the end of the list without repeat, nothing plays and no notification
            // is started.
            if (isPlayAll)
            {
                //Play Automatically Next Aarti
                currentIndex = getNextAartiIndex();
                if (currentIndex != Constants.NO_MORE_AARTI)
                {
                    initializeAartiWhenAppInBackground(true, currentIndex, AudioPlayerService.audioPlayerService);
                }
                //Playback to First
                else if (isRepeatEnabled)
                {
                    currentIndex = 0;
                    initializeAartiWhenAppInBackground(true, currentIndex, AudioPlayerService.audioPlayerService);
                }

                //Start notification service for Showing aarti name
                if (currentIndex != Constants.NO_MORE_AARTI)
                    Utilities.startNotificationService(AudioPlayerService.audioPlayerService, currentIndex, AudioPlayerService.audioPlayerService.currentSelectedPlaylistIndex);
            }
            else if (isRepeatEnabled)
            {
                // A single track repeated in the background replays the index the service
                // recorded, and the notification is not refreshed.
                initializeAartiWhenAppInBackground(true, currentSelectedAartiIndex, AudioPlayerService.audioPlayerService);
            }
        }

    }

    /**
     * Prefers the rewarded video when its last load succeeded, and otherwise falls back to the
     * SDK's static interstitial. Failures are only logged at debug level and do not stop the next
     * track from starting.
     */
    private void showInterstitialAd()
    {
        try
        {
            if (loadVideoAd && rewardedVideo != null){
                rewardedVideo.showAd();
            }
            else
            {
                StartAppAd.showAd(context);
            }
        }
        catch (Exception e)
        {
            Log.d(TAG, "showInterstitialAd(): " + e, e);
        }

    }



    /**
     * Each call starts one more chain. mUpdateTimeTask reposts itself every 100 ms, and only
     * removeCallbacks clears all of its queued runs.
     */
    public void updateProgressBar() {
        mHandler.postDelayed(mUpdateTimeTask, 100);
    }


    @Override
    public void onClick(View view) {

        try {
            int id = view.getId();
            switch (id) {
                case R.id.play:
                    // In play-all mode, a finished list starts again from the first entry; for
                    // example, after the last of 5 tracks ends, Play goes back to index 0.
                    if (isPlayAll && isAartiFinished) {
                        currentIndex = 0;
                    }

                    if (isAartiFinished) { // Finished
                        initializeAarti(true, currentIndex, context);
                    }
                else { // In Progress
                    // A paused track resumes from its current position on the same player.
                    mediaPlayer.start();
                    showPauseHidePlay(); //Show Pause and Hide Play Buttons
                }
                break;

            case R.id.pause:
                mediaPlayer.pause();
                showPlayHidePause(); //Show Play and Hide Pause Buttons
                break;

                case R.id.previous: //Previous Button
                    //Start Previous Aarti
                    currentIndex = getPreviousAartiIndex();

                    //Something is there to play
                    if (currentIndex != Constants.NO_MORE_AARTI) {
                        initializeAarti(true, currentIndex, context);
                    }
                    else
                    {
                        previous.setEnabled(false);
                    }
                    break;

                case R.id.next: //Next Button
                    //Start Next Aarti
                    currentIndex = getNextAartiIndex();

                    //Something is there to play
                    if (currentIndex != Constants.NO_MORE_AARTI) {
                        initializeAarti(true, currentIndex, context);
                    }
                    else
                    {
                        next.setEnabled(false);
                    }
                    break;

                case R.id.share:
                    Utilities.shareOurApp(context);
                    break;

                // The tag holds the option in effect; setRepeatOptionInUI reads it as the state to
                // leave and writes the next one.
                case R.id.repeat:
                    currentRepeatOption = Integer.parseInt(repeat.getTag().toString());
                    setRepeatOptionInUI();
                    break;

            }

        } catch (Exception e) {
            Log.e(TAG, "onClick(): " + e, e);
        }
    }

    //Cycle the repeat option: off -> single -> all -> off
    private void setRepeatOptionInUI()
    {
        try
        {

           // Each branch updates the tag, the saved preference, the icon and isRepeatEnabled
           // together. This keeps the button, the foreground flag and the background branch of
           // onCompletion in agreement.
           if (currentRepeatOption == Constants.REPEAT_OFF)
            {
                repeat.setTag(Constants.REPEAT_SINGLE);

                //Save repeat option preference
                appPreferences.saveRepeatOption(Constants.REPEAT_SINGLE);

                repeat.setImageResource(R.drawable.ic_repeat_single);

                isRepeatEnabled = true;

                Utilities.showToastMessage(context, R.string.repeat_single_message);
            }
            // Repeat All
            else if (currentRepeatOption == Constants.REPEAT_SINGLE)
            {
                repeat.setTag(Constants.REPEAT_ALL);
                //Save repeat option preference
                appPreferences.saveRepeatOption(Constants.REPEAT_ALL);

                repeat.setImageResource(R.drawable.ic_repeat_all);

                isRepeatEnabled = true;

                Utilities.showToastMessage(context, R.string.repeat_all_message);


            }
            //Repeat None
             else if (currentRepeatOption == Constants.REPEAT_ALL)
            {
                repeat.setTag(Constants.REPEAT_OFF);

                appPreferences.saveRepeatOption(Constants.REPEAT_OFF);

                isRepeatEnabled = false;

                repeat.setImageResource(R.drawable.ic_repeat_normal);

                Utilities.showToastMessage(context, R.string.repeat_off_message);
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "setRepeatOptionInUI(): " + e, e);
        }

    }

    //Show Pause and Hide Play Buttons
    private void showPauseHidePlay(){
        pause.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE);
    }

    //Show Play and Hide Pause Buttons
    private void showPlayHidePause(){
        pause.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
    }

    //Show Background Images
    public void showBackgroundImages(String bgImage){

        try {

            // Requests a garbage collection before decoding a full-screen bitmap, so memory held
            // by the previous image can be reclaimed first.
            System.gc();
            // Names from MainActivity's built-in list are drawable resource names; entries saved
            // in the database are file paths.
            if (isBGImagesFromSDCard == false) {
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                // The first decode, with inJustDecodeBounds set, reads only the image size and no
                // pixels, so calculateInSampleSize can choose a reduction factor. The second
                // decode then loads the reduced bitmap; for example, a factor of 2 turns a
                // 2000x1000 image into 1000x500.
                bmOptions.inJustDecodeBounds = true;
                int resID = Utilities.getResourceID(context, bgImage, Constants.DRAWABLE_RESOURCE_FOLDER);
                BitmapFactory.decodeResource(getResources(), resID, bmOptions);

                bmOptions.inSampleSize = Utilities.calculateInSampleSize(bmOptions, context);
                bmOptions.inJustDecodeBounds = false;

                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resID, bmOptions);

                playScreenBGImage.setImageBitmap(bitmap);

            }
            else
            {
                // Get the dimensions of the bitmap
                BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                bmOptions.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(bgImage, bmOptions);

                bmOptions.inSampleSize = Utilities.calculateInSampleSize(bmOptions, context);
                bmOptions.inJustDecodeBounds = false;

                //Get Bitmap from File Path
                Bitmap bitmap = BitmapFactory.decodeFile(bgImage, bmOptions);

                //Set Image in Layout
                playScreenBGImage.setImageBitmap(bitmap);
            }

        }
        catch (Exception e){
            Log.e(TAG, "showBackgroundImages(): " + e.toString(), e);
        }

    }

    /**
     * Draws indexes until one differs from currentBGImageIndex, calling itself again when a draw
     * repeats it. For example, with 3 images and n = 7, 7 % 3 gives 1, and if 1 is the current
     * image another draw follows. A single image returns 0 at once. An empty list makes the
     * remainder throw, which is logged, and 0 is returned.
     */
    public int getRandomBGImageIndex()
    {
        int newRandomIndex = 0;
        try
        {
            int size = bgImages.size();

            //A single image has no other index to switch to
            if (size == 1)
            {
                return 0;
            }

            Random rand = new Random();
            int n = rand.nextInt();
            n = n < 0 ? -n : n;
            newRandomIndex = n % size;

            if (newRandomIndex == currentBGImageIndex)
            {
                newRandomIndex = getRandomBGImageIndex();
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getRandomBGImageIndex(): " + e.toString(), e);
        }

        return newRandomIndex;
    }

    // Check the aarti list array and disable the previous button
    public void checkAndDisablePrevious(ImageView button)
    {
        try
        {
            // Uses the same index logic as the Previous click, so the button is disabled exactly
            // when a click would find nothing, as at index 0.
            int previousIndex = getPreviousAartiIndex();
            if (button != null)
            {
                //Something is there to play
                if (previousIndex == Constants.NO_MORE_AARTI)
                {
                    button.setEnabled(false);
                }
                else
                {
                    button.setEnabled(true);
                }
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "checkAndDisablePrevious(): " + e, e);
        }
    }

    // Check the aarti list array and disable the next button
    public void checkAndDisableNext(ImageView button)
    {
        try
        {
            // For example, with 4 entries and currentIndex 3, nextIndex stays NO_MORE_AARTI and
            // Next is disabled. The wrap-around that play-all repeat performs is not reflected
            // here.
            int nextIndex = getNextAartiIndex();
            if (button != null)
            {
                //Something is there to play
                if (nextIndex == Constants.NO_MORE_AARTI)
                {
                    button.setEnabled(false);
                }
                else
                {
                    button.setEnabled(true);
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "checkAndDisableNext(): " + e, e);
        }
    }

    /**
     * Returns currentIndex + 1 while that stays inside allAartiList, and NO_MORE_AARTI otherwise.
     * There is no wrap-around here; onCompletion handles that with the repeat flag. An empty list
     * gives NO_MORE_AARTI, since size - 1 is -1.
     */
    private int getNextAartiIndex()
    {
        int nextIndex = Constants.NO_MORE_AARTI;
        try
        {
            //Have next aarti
            if (currentIndex < (allAartiList.size() - 1))
            {
                nextIndex = currentIndex + 1;
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "getNextAartiIndex(): " + e, e);
        }

        return nextIndex;
    }

    /**
     * Mirrors getNextAartiIndex: index 0 has no previous entry.
     */
    private int getPreviousAartiIndex()
    {
        int prevIndex = Constants.NO_MORE_AARTI;
        try
        {
            // Have previous aarti
            if (currentIndex > 0)
            {
                prevIndex = currentIndex - 1;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "getPreviousAartiIndex(): " + e, e);
        }

        return prevIndex;
    }

    // Background Runnable thread
    private Runnable mUpdateTimeTask = new Runnable() {
        // Refreshes the labels and the bar from the static player, then reposts itself every 100
        // ms on mHandler's thread. The chain ends when the player is null or a call throws,
        // because the repost is then skipped.
        public void run() {
            try {

                if (mediaPlayer != null)
                {
                    long totalDuration = mediaPlayer.getDuration();
                    long currentDuration = mediaPlayer.getCurrentPosition();

                    // Displaying Total Duration time
                    aartiTotalDurationLabel.setText("" + Utilities.milliSecondsToTimer(totalDuration));
                    // Displaying time completed playing
                    aartiCurrentDurationLabel.setText("" + Utilities.milliSecondsToTimer(currentDuration));

                    // Updating progress bar
                    int progress = (Utilities.getProgressPercentage(currentDuration, totalDuration));
                    aartiProgressBar.setProgress(progress);

                    // Running this thread after 100 milliseconds
                    mHandler.postDelayed(this, 100);

                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "mUpdateTimeTask : run(): " + e, e);
            }

        }
    };

    /**
     * Leaving the screen while audio plays hands the current index and playlist to the
     * notification service. A paused player starts nothing.
     */
    public void onPause() {
        try {
            super.onPause();

            if(mediaPlayer != null)
            {
                if (mediaPlayer.isPlaying())
                {
                    Utilities.startNotificationService(getContext(), currentIndex, selectedPlaylistIndex);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onPause(): " + e, e);
        }
    }

    /**
     * Returning to the screen stops the background service so this fragment drives playback again.
     * If the service has moved to another index, that index is loaded without a new player. A
     * player that is still playing the same track is left alone.
     */
    public void onResume() {
        try {
            super.onResume();

            if (mediaPlayer != null)
            {
                //Stop Audio Player Service
                stopAudioPlayerService();

                //Check and set Play/Pause button View
                if (!mediaPlayer.isPlaying())
                {
                    showPlayHidePause();
                }
                else if(AudioPlayerService.currentSelectedAartiIndex != currentIndex)
                {
                    currentIndex = AudioPlayerService.currentSelectedAartiIndex;
                    initializeAarti(false, currentIndex, context);
                }

            }

            else
            {
                // With no player, an empty one is stored and the finished flag is set, so Play
                // builds the track through initializeAarti rather than starting the empty player.
                isAartiFinished = true;

                //Create a new Media Player
                mediaPlayer = new MediaPlayer();

                //Show Play and Hide Pause Buttons
                showPlayHidePause();
            }

        } catch (Exception e) {
            Log.e(TAG, "onResume(): " + e, e);
        }

    }

    // Stop service when app is in foreground
    private void stopAudioPlayerService()
    {
        try
        {
            // The static instance is what onCompletion uses to choose its branch. Clearing it
            // right after stopping sends later completions down the foreground branch.
            if (AudioPlayerService.audioPlayerService != null)
            {
                getContext().stopService(new Intent(getContext(), AudioPlayerService.class));
                AudioPlayerService.audioPlayerService = null;
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "stopAudioPlayerService(): " + e, e);
        }
    }

    /**
     * Stops both repeating tasks and marks the image runnable killed. The static player is not
     * released here.
     */
    @Override
    public void onDestroy() {

        try
        {
            super.onDestroy();

            // The screen's own handlers: the time labels and the image rotation stop with it.
            mHandler.removeCallbacks(mUpdateTimeTask);
            bgImagesHandler.removeCallbacks(backgroundImagesRunnable);
            backgroundImagesRunnable.isRunnableKilled = true;

            getFragmentManager().beginTransaction().remove(this).commit();
            StartAppAd.onBackPressed(context);


        }
        catch (Exception e)
        {
            Log.e(TAG, "onDestroy(): " + e, e);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.play_screen_menus, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        try
        {
            int itemId = item.getItemId();
            switch (itemId)
            {
                case R.id.action_more_apps:
                    Utilities.getMoreFreeApps(context);
                    return true;

                // Opens a confirmation dialog; the permission checks and the copy task follow only
                // after the user agrees.
                case R.id.action_set_ringtone:
                    showRingtoneAlertDialog();
                    break;
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "onOptionsItemSelected(): " + e, e);
        }

        return false;
    }

    /**
     * Yes leads on to showPermissionRequestPopup; No only closes the dialog.
     */
    private void showRingtoneAlertDialog()
    {
        try
        {
            AlertDialog.Builder setRingtoneAlertDialog = new AlertDialog.Builder(context);
            setRingtoneAlertDialog.setMessage(R.string.set_ringtone_alert_message);
            setRingtoneAlertDialog.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    showPermissionRequestPopup();
                }
            });
            setRingtoneAlertDialog.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    if (dialogInterface != null)
                    {
                        dialogInterface.dismiss();
                    }
                }
            });

            AlertDialog alertDialog = setRingtoneAlertDialog.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            Log.e(TAG, "showRingtoneAlertDialog(): " + e, e);
        }
    }

    /**
     * On Android 6.0 and later, the ringtone task needs storage permission first and then the
     * right to write system settings. Each missing step diverts to a prompt, and the task runs
     * only when both are held. Older versions check neither at run time and start the task
     * directly.
     */
    public void showPermissionRequestPopup()
    {
        try
        {
            //Android 6.0 and Above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                int permissionCheck = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                //Write/read device permission is denied
                if(permissionCheck != PackageManager.PERMISSION_GRANTED)
                {
                    //Ask for the permission if it was not requested yet
                    if(!appPreferences.isStoragePermissionRequestCompleted())
                    {
                        PermissionRequestPopup permissionRequestPopup = new PermissionRequestPopup(PlayFragment.this, Constants.REQUEST_CODE_FOR_ACCESS_STORAGE_PERMISSION);
                        permissionRequestPopup.show();
                    }
                    else
                    {
                        Utilities.showToastMessage(context, R.string.permission_denied_message);
                    }
                }
                else
                {

                    //Check Change System Setting Permission
                    if(Settings.System.canWrite(context) == false)
                    {
                        showChangeSystemSettingAlertDialog();
                    }
                    else
                    {
                        new StartSetRingtoneProcess().execute();
                    }

                }

            }
            //Below Android 6.0
            else
            {
                new StartSetRingtoneProcess().execute();
            }


        }
        catch (Exception e)
        {
            Log.e(TAG, "showPermissionRequestPopup(): " + e.toString(), e);
        }
    }

    /**
     * Only the storage request code is handled. An empty result array does nothing, and a grant
     * leads back into showPermissionRequestPopup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        try
        {
            if (requestCode == Constants.REQUEST_CODE_FOR_ACCESS_STORAGE_PERMISSION)
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {

                    //Save Storage Permission Request status
                    appPreferences.saveStoragePermissionRequestStatus(true);

                    // With storage granted, showPermissionRequestPopup goes on to the system
                    // settings check that the ringtone also needs.
                    showPermissionRequestPopup();

                }
                // Denied
                else if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED)
                {
                    Utilities.showToastMessage(context, R.string.permission_denied_message);
                }
            }

        }
        catch (Exception e)
        {
            Log.e(TAG, "onRequestPermissionsResult(): " + e.toString(), e);
        }
    }

    /**
     * Proceed opens the system screen for this package's write-settings permission, and the result
     * comes back to onActivityResult under WRITE_SYSTEM_SETTINGS_REQUEST_CODE.
     */
    private void showChangeSystemSettingAlertDialog()
    {
        try
        {
            AlertDialog.Builder systemChangeAlertDialog = new AlertDialog.Builder(context);
            systemChangeAlertDialog.setMessage(R.string.change_system_settings_alert_message);
            systemChangeAlertDialog.setPositiveButton(R.string.proceed_label, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    startActivityForResult(intent, WRITE_SYSTEM_SETTINGS_REQUEST_CODE);
                }
            });
            systemChangeAlertDialog.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    if (dialogInterface != null)
                    {
                        dialogInterface.dismiss();
                    }
                }
            });

            AlertDialog alertDialog = systemChangeAlertDialog.create();
            alertDialog.show();
        }
        catch (Exception e)
        {
            Log.e(TAG, "showChangeSystemSettingAlertDialog(): " + e, e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            if (requestCode == WRITE_SYSTEM_SETTINGS_REQUEST_CODE)
            {
                // The permission itself is checked again rather than relying on resultCode.
                boolean isEnabled = Settings.System.canWrite(context);
                if(isEnabled)
                {
                    new StartSetRingtoneProcess().execute();
                }
            }
        }
        catch (Exception e)
        {
            Log.e(TAG, "onActivityResult(): " + e.toString(), e);
        }
    }

    // Start Setting in ringtone process
    private class StartSetRingtoneProcess extends AsyncTask<Void, Void, Boolean>
    {
        /**
         * Created in onPreExecute on the main thread and dismissed in onPostExecute.
         */
        ProgressDialog progressDialog;

        /**
         * Produces a file for the current aarti, registers it in MediaStore as a ringtone and
         * makes it the default. Built-in tracks are copied out of their raw resource into a folder
         * named after the app on external storage; other tracks use audioFile directly as the
         * path. Any exception leaves the result false.
         */
        @Override
        public Boolean doInBackground(Void... voids)
        {
            boolean isSuccess = false;

            try
            {
                // Ends with a separator, so the title and .mp3 can be appended directly, giving
                // <external storage>/<app name>/<title>.mp3.
                String filePath = Environment.getExternalStorageDirectory() + File.separator + context.getText(R.string.app_name).toString() + File.separator;

                ContentResolver resolver = context.getContentResolver();
                File ringtoneFile = null;

                // aartiInfo decides the branch, while the resource comes from allAartiList at
                // currentIndex; initializeAarti sets the first from the second, so they name the
                // same entry.
                if (aartiInfo.isDefaultPlaylist)
                {
                    AartiInfo tempAartiInfo = allAartiList.get(currentIndex);

                    String aartiName = tempAartiInfo.title;
                    int res = Utilities.getResourceID(context, tempAartiInfo.audioFile, Constants.RAW_RESOURCE_FOLDER);
                    Uri ringtoneUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + res);

                    //Copy file to storage
                    byte[] buffer;

                    // The file name is the aarti title plus .mp3, so two entries with the same
                    // title share one file.
                    ringtoneFile = new File(filePath + aartiName + ".mp3");

                    if (ringtoneFile.exists() == false)
                    {
                        File parentFile = ringtoneFile.getParentFile();
                        //Create directory
                        if (parentFile.mkdirs() == false)
                        {
                            parentFile.mkdir();
                        }
                        ringtoneFile.createNewFile();
                    }

                    // The output stream opens with append false, overwriting any earlier copy. The
                    // copy moves up to 1 KB per read until read returns -1.
                    buffer = new byte[1024];

                    // All three are closed when the copy ends, also when it fails.
                    try (AssetFileDescriptor assetFileDescriptor = resolver.openAssetFileDescriptor(ringtoneUri, "r");
                         FileInputStream fileInputStream = assetFileDescriptor.createInputStream();
                         FileOutputStream fout = new FileOutputStream(ringtoneFile, false))
                    {
                        int len;
                        while ((len = fileInputStream.read(buffer)) != -1)
                        {
                            fout.write(buffer, 0, len);
                        }
                    }


                }
                else
                {
                    ringtoneFile = new File(aartiInfo.audioFile);
                }

                if (ringtoneFile != null)
                {
                    //Set ringtones
                    ContentValues content = new ContentValues();
                    content.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                    content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
                    content.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                    content.put(MediaStore.Audio.Media.ARTIST, context.getText(R.string.app_name).toString());
                    content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    content.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
                    content.put(MediaStore.Audio.Media.IS_ALARM, false);
                    content.put(MediaStore.Audio.Media.IS_MUSIC, false);


                    // Any earlier MediaStore row for the same path is deleted before the insert,
                    // so repeating the action does not leave duplicate rows.
                    Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                    context.getContentResolver().delete(
                            uri,
                            MediaStore.MediaColumns.DATA + "=?", new String[] { ringtoneFile.getAbsolutePath() });
                    Uri newUri = resolver.insert(uri, content);

                    // Setting the default ringtone relies on the system-settings write permission
                    // checked in showPermissionRequestPopup.
                    RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                    isSuccess = true;
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "doInBackground(): " + e.toString(), e);
            }

            return isSuccess;
        }

        @Override
        public void onPostExecute(Boolean isSuccess)
        {
            try
            {
                // Runs on the main thread after the task. The toast reports whether the MediaStore
                // insert and the default-ringtone call were reached without an exception.
                progressDialog.dismiss();

                if (isSuccess)
                {
                    Utilities.showToastMessage(context, R.string.set_ringtone_success_message);
                }
                else
                {
                    Utilities.showToastMessage(context, R.string.set_ringtone_error_message);
                }
            }
            catch (Exception e)
            {
                Log.e(TAG, "onPostExecute(): " + e.toString(), e );
            }
        }

        @Override
        public void onPreExecute()
        {
            progressDialog = Utilities.showProgressDialog(context, context.getText(R.string.setting_ringtone_progress_title).toString(), context.getText(R.string.setting_ringtone_progress_message).toString());
        }
    }

    /**
     * Registers a completion log and requests a rewarded video. The load result sets loadVideoAd,
     * which showInterstitialAd reads; until a load finishes, the flag keeps its previous value.
     */
    private void loadRewardedVideoAd() {

        rewardedVideo.setVideoListener(new VideoListener() {
            @Override
            public void onVideoCompleted() {
                Log.i(TAG, "Video Completed.");
            }
        });

        rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad)
            {
                loadVideoAd = true;
                Log.i(TAG, "Video Loaded");
            }

            @Override
            public void onFailedToReceiveAd(Ad ad)
            {
                Log.e(TAG, "Failed to load rewarded video with reason: " + ad.getErrorMessage());
                loadVideoAd = false;
            }
        });

    }



}
