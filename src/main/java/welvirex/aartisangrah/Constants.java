/*
 * Holds the shared constants the app's classes use: fragment tags, SharedPreferences keys, SQLite
 * table and column names with their CREATE statements, intent and bundle keys, notification
 * actions, repeat modes, sentinel indexes, permission request codes and JSON tag names. Every
 * field is static and final, with package-private or protected access. No class outside this
 * package, other than subclasses, can read them.
 */
package welvirex.aartisangrah;

public class Constants {

    static final String DRAWABLE_RESOURCE_FOLDER = "drawable";
    static final String RAW_RESOURCE_FOLDER = "raw";
    static final String PREFRENCE_FILE_NAME = "welvirex.aartisangrah.Preferences";

    static final String PLAY_FRAGMENT = "PlayFragment";
    static final String MULTI_SELECT_AUDIO_FILES_FRAGMENT = "MultiSelectAudioFilesFragment";
    static final String CUSTOM_GALLERY_FRAGMENT = "CustomGalleryFragment";
    static final String SONGS_LISTING_FRAGMENT = "SongsListingFragment";
    static final String PLAY_LIST_FRAGMENT = "PlaylistFragment";

    //SN = sharedpreference name
    static final String SN_IS_GCM_REG_ID_SENT_TO_SERVER = "IsGcmRegIDSentToServer";
    /**
     * The SN_ values are keys inside the preferences file named by PREFRENCE_FILE_NAME. Renaming a
     * key makes values already stored under the old key unreachable.
     */
    static final String SN_REPEAT_OPTION = "RepeatOption";
    static final String SN_IS_PLAY_ALL = "IsPlayAll";
    static final String SN_BLOB_ID = "BlobId";
    static final String SN_BLOB_FILE_PATH = "BlobFilePath";
    static final String SN_BLOB_CONTENT_TYPE = "BlobContentType";
    static final String SN_IS_DEFAULT_PLAYLIST_SAVED = "IsDefaulyPlaylistSaved";
    static final String SN_IS_STORAGE_PERMISSION_REQUEST_COMPLETED = "IsStoragePermissionRequestCompleted";
    static final String SN_IS_PHONE_PERMISSION_REQUEST_COMPLETED = "IsPhonePermissionRequestCompleted";

    /**
     * The CREATE strings below spell these table and column names literally. A rename here must be
     * mirrored in those statements, or queries built from these constants will target missing
     * tables or columns.
     */
    static final String PLAY_LIST_INFO_TABLE_NAME = "PlaylistInfo";
    static final String PLAY_LIST_TABLE_NAME = "Playlist";
    static final String BACKGROUND_IMAGES_TABLE_NAME = "BgImages";
    static final String AUTO_ID = "Id";
    static final String PLAY_LIST_NAME_COLUMN_NAME = "Name";
    static final String PLAY_LIST_FILE_PATH_COLUMN_NAME = "Path";
    static final String PLAY_LIST_FILE_ID_COLUMN_NAME = "FileID";
    static final String PLAY_LIST_FILE_NAME_COLUMN_NAME = "FileName";
    static final String PLAY_LIST_DB_NAME = "playlist.db";
    static final int PLAY_LIST_DB_VERSION = 1;

    static final String OLD_SELETED_LIST_ITEM_INDEX = "OldSelectedListItemIndex";
    static final String SELETED_LIST_ITEM_INDEX = "SelectedListItemIndex";
    static final String IS_FROM_NOTIFICATION = "IsFromNotification";
    static final String SELETED_PLAYLIST_ITEM_INDEX = "SelectedPlayListItemIndex";
    static final String SELETED_PLAYLIST_ITEM_NAME = "SelectedPlayListItemName";
    static final String NOTIFICATION_TITLE_TAG = "title";
    static final String NOTIFICATION_DESCRIPTION_TAG = "description";
    static final String NOTIFICATION_CLICK_URL_BUNDLE_TAG = "NotificationClickURL";
    static final String NOTIFICATION_CLICK_URL_TAG = "action_value";
    static final String NOTIFICATION_CLOSE_INTENT = "welvirex.aartisangrah.ACTION_CLOSE";
    static final String NOTIFICATION_PAUSE_INTENT = "welvirex.aartisangrah.ACTION_PAUSE";

    /**
     * The three repeat modes are distinct small integers (1, 2, 3). A stored value outside this
     * set matches none of them.
     */
    static final int REPEAT_OFF = 1;
    static final int REPEAT_SINGLE = 2;
    static final int REPEAT_ALL = 3;
    static final int NOTIFICATION_ID = 124;
    /**
     * HONEYCOMB, LOLLIPOP and MARSHMALLOW_API_LEVEL hold the Android API levels 11, 21 and 23, for
     * comparison with the running SDK version.
     */
    static final int HONEYCOMB = 11;
    static final int LOLLIPOP = 21;
    /**
     * These sentinels are negative, so they cannot clash with a real list index, which is 0 or
     * more. NO_MORE_AARTI and DEFAULT_PALY_LIST_INDEX share the value -1, so the value alone does
     * not say which one was meant.
     */
    static final int PLAY_ALL_AARTI = -15278;
    static final int NO_MORE_AARTI = -1;
    static final int DEFAULT_PALY_LIST_INDEX = -1;
    /**
     * The two request codes differ (111 and 112), so a permission result can be matched to the
     * request that produced it.
     */
    static final int REQUEST_CODE_FOR_PHONE_PERMISSION = 111;
    static final int REQUEST_CODE_FOR_ACCESS_STORAGE_PERMISSION = 112;
    static final int MARSHMALLOW_API_LEVEL = 23;

    protected static final int NOTIFICATION_CLOSE_INTENT_ID = 101;
    protected static final String HTML_CONTENT_TYPE = "text/html";
    /**
     * IMAGE_CONTENT_TYPE is only a type prefix, not a full MIME type such as image/png.
     */
    protected static final String IMAGE_CONTENT_TYPE = "image/";
    protected static final String BLOB_HTML_FILE_NAME = "BlobHtml.html";
    protected static final String BLOB_IMAGE_FILE_NAME = "BlobImage.png";

    /**
     * IF NOT EXISTS makes each statement harmless to run again on an existing database. Unlike the
     * other two tables, PlaylistInfo's Id is a plain integer with no primary key or autoincrement,
     * so several rows may share one Id.
     */
    static final String PLAY_LIST_INFO_CREATE_TABLE = "create table IF NOT EXISTS PlaylistInfo(Id integer, Name text, FileID integer, FileName text, Path text);";
    static final String PLAY_LIST_CREATE_TABLE = "create table IF NOT EXISTS Playlist(Id integer primary key autoincrement, Name text);";
    static final String BACKGROUND_IMAGES_CREATE_TABLE = "create table IF NOT EXISTS BgImages(Id integer primary key autoincrement, FileID integer, Path text);";


    /**
     * The remaining values name the file and JSON keys for the aarti info list: an array under
     * "list" whose entries carry audio, image, icon, title and description fields.
     */
    static final String AARTI_INFO_FILE_NAME = "Info.json";
    static final String AARTI_INFO_LIST_JSON_TAG = "list";
    static final String AARTI_INFO_AUDIO_FILE_JSON_TAG = "audio_file";
    static final String AARTI_INFO_BG_IMAGES_JSON_TAG = "bg_images";
    static final String AARTI_INFO_ICON_JSON_TAG = "icon";
    static final String AARTI_INFO_TITLE_JSON_TAG = "title";
    static final String AARTI_INFO_DESCRIPTION_JSON_TAG = "description";
}
