/*
 * Wraps one private SharedPreferences file named PREFS with typed save and read pairs. They cover
 * the permission-request flags, a push-registration flag, the blob id, path and content type, the
 * default-playlist flag, the repeat option and play-all. Each save writes a single key: most use
 * commit, which writes synchronously, while setDefaultPlaylistSaved and saveRepeatOption use
 * apply, which writes in the background. Readers return a fixed default when the key is missing,
 * and most also return it when the read throws.
 */
package welvirex.aartisangrah;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppPreferences
{
    /**
     * Sentinel returned by getBlobID when no blob id is saved; BlobContentScreen compares against
     * it to go straight to MainActivity.
     */
    protected static final int NO_BLOB = -1;
    private static final String TAG = "AppPrefrences";
    private SharedPreferences sharedPref;
    Context ctx;

    AppPreferences(Context _ctx)
    {
        ctx = _ctx;
        sharedPref = getPrefrenceObject();
    }

    /**
     * Opens the file once and caches it in sharedPref; on failure it logs and returns null. The
     * methods with a catch then log and return their default, while getBlobID, getBlobFilePath and
     * getBlobContentType let the exception reach the caller.
     */
    private SharedPreferences getPrefrenceObject()
    {
        try
        {
            if(sharedPref == null)
                sharedPref = ctx.getSharedPreferences("PREFS", Context.MODE_PRIVATE);
        }
        catch(Exception e)
        {
            Log.e(TAG, "getPrefrenceObject() : " + e.toString(), e);
        }
        return sharedPref;
    }

    public void savePhonePermissionRequestStatus(boolean permissionRequestStatus)
    {
        try
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(Constants.SN_IS_PHONE_PERMISSION_REQUEST_COMPLETED,permissionRequestStatus);
            // commit writes synchronously, so the flag is stored before this method returns.
            editor.commit();
        }
        catch(Exception error)
        {
            Log.e(TAG, "savePhonePermissionRequestStatus() : " + error.toString(), error);
        }
    }

    public boolean isPhonePermissionRequestCompleted()
    {
        try
        {
            // False when never saved, so a fresh install reports the request as not done yet.
            return sharedPref.getBoolean(Constants.SN_IS_PHONE_PERMISSION_REQUEST_COMPLETED, false);
        }
        catch(Exception error)
        {
            Log.e(TAG, "isPhonePermissionRequestCompleted() : "+error.toString(),error);
        }

        return false;
    }

    public void saveStoragePermissionRequestStatus(boolean permissionRequestStatus)
    {
        try
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(Constants.SN_IS_STORAGE_PERMISSION_REQUEST_COMPLETED, permissionRequestStatus);
            editor.commit();
        }
        catch(Exception error)
        {
            Log.e(TAG, "saveStoragePermissionRequestStatus() : " + error.toString(), error);
        }
    }

    public boolean isStoragePermissionRequestCompleted()
    {
        try
        {
            return sharedPref.getBoolean(Constants.SN_IS_STORAGE_PERMISSION_REQUEST_COMPLETED, false);
        }
        catch(Exception error)
        {
            Log.e(TAG, "isStoragePermissionRequestCompleted() : "+error.toString(),error);
        }

        return false;
    }

    /**
     * Only ever sets the flag to true; nothing in this class clears it.
     */
    public void setGCMKeySentToServer()
    {
        try
        {
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(Constants.SN_IS_GCM_REG_ID_SENT_TO_SERVER, true);
            editor.commit();
        }
        catch(Exception error)
        {
            Log.e(TAG, "setGCMKeySentToServer() : "+error.toString(),error);
        }
    }

    public boolean isGCMKeySentToServer()
    {
        try
        {
            return sharedPref.getBoolean(Constants.SN_IS_GCM_REG_ID_SENT_TO_SERVER, false);
        }
        catch(Exception error)
        {
            Log.e(TAG, "isGCMKeySentToServer() : "+error.toString(),error);
        }

        return false;
    }

    public void saveBlobID(int blobID)
    {
        try
        {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            sharedPrefEditor.putInt(Constants.SN_BLOB_ID, blobID);
            sharedPrefEditor.commit();
        }
        catch(Exception e)
        {
            Log.e(TAG, "saveBlobID(): " + e, e);
        }
    }

    public int getBlobID()
    {
        // Returns NO_BLOB (-1) when nothing has been saved.
        return sharedPref.getInt(Constants.SN_BLOB_ID, NO_BLOB);
    }

    public void saveBlobFilePath(String blobFilePath)
    {
        try
        {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            sharedPrefEditor.putString(Constants.SN_BLOB_FILE_PATH, blobFilePath);
            sharedPrefEditor.commit();
        }
        catch(Exception e)
        {
            Log.e(TAG, "saveBlobFilePath(): " + e, e);
        }
    }

    public String getBlobFilePath()
    {
        // A missing path falls back to the app name string rather than an empty string. Example:
        // with a blob id saved but no path or type, BlobContentScreen gets the app name for both,
        // so it skips its empty-path branch and matches neither content type.
        return sharedPref.getString(Constants.SN_BLOB_FILE_PATH, ctx.getString(R.string.app_name));
    }

    public void saveBlobContentType(String blobContentType)
    {
        try
        {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            sharedPrefEditor.putString(Constants.SN_BLOB_CONTENT_TYPE, blobContentType);
            sharedPrefEditor.commit();
        }
        catch(Exception e)
        {
            Log.e(TAG, "saveBlobContentType(): " + e, e);
        }
    }

    public String getBlobContentType()
    {
        return sharedPref.getString(Constants.SN_BLOB_CONTENT_TYPE, ctx.getString(R.string.app_name));
    }

    public void setDefaultPlaylistSaved(boolean value)
    {
        try
        {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            sharedPrefEditor.putBoolean(Constants.SN_IS_DEFAULT_PLAYLIST_SAVED, value);
            // apply returns at once and writes in the background, unlike the commit calls used
            // elsewhere in this class.
            sharedPrefEditor.apply();
        }
        catch(Exception error)
        {
            Log.e(TAG, "setDefaultPlaylistSaved(): " + error.toString(), error);
        }
    }

    public boolean isDefaultPlaylistSaved()
    {
        try
        {
            return sharedPref.getBoolean(Constants.SN_IS_DEFAULT_PLAYLIST_SAVED, false);
        }
        catch(Exception error)
        {
            Log.e(TAG, "isDefaultPlaylistSaved(): " + error.toString(), error);
        }
        return false;
    }

    public void saveRepeatOption(int index)
    {
        try
        {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            // Stores whatever index the caller passes; nothing here checks it against the repeat
            // constants.
            sharedPrefEditor.putInt(Constants.SN_REPEAT_OPTION, index);
            sharedPrefEditor.apply();
        }
        catch(Exception error)
        {
            Log.e(TAG, "saveRepeatOption(): " + error.toString(), error);
        }
    }

    public int getRepeatOption()
    {
        try
        {
            // REPEAT_OFF is returned both when nothing is saved and when reading fails.
            return sharedPref.getInt(Constants.SN_REPEAT_OPTION, Constants.REPEAT_OFF);
        }
        catch(Exception error)
        {
            Log.e(TAG, "getRepeatOption(): " + error.toString(), error);
        }
            return Constants.REPEAT_OFF;
    }

    public void savePlayAll(boolean value)
    {
        try
        {
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

            sharedPrefEditor.putBoolean(Constants.SN_IS_PLAY_ALL, value);
            sharedPrefEditor.commit();
        }
        catch(Exception e)
        {
            Log.e(TAG, "savePlayAll(): " +e, e);
        }
    }

    public boolean isPlayAll()
    {
        try
        { 
                // Defaults to false, so play-all stays off until a value is saved.
                return sharedPref.getBoolean(Constants.SN_IS_PLAY_ALL, false);
        }
        catch(Exception e)
        {
            Log.e(TAG, "isPlayAll(): " +e, e);
        }
        return false;
    }

}
