/*
 * Stores user playlists, the songs in each playlist and chosen background images in a local SQLite
 * database of three tables. Every query, insert and delete method opens the database through
 * getReadableDatabase or getWritableDatabase and runs one statement. It catches any exception
 * itself, logs it and falls back to an empty list, -1, 0, false, "" or null. Playlist rows are
 * looked up by Id. Song rows in PlaylistInfo carry that same Id, so getAllAudioSystemIDs and
 * getPlaylistFileInfo can select one playlist's songs.
 */
package welvirex.aartisangrah;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

/**
 * The SQL strings in the read methods and delete clauses spell out table and column names
 * (Playlist, PlaylistInfo, BgImages, Name, Id, FileName, FileID), so they must stay in step with
 * the names in Constants that the create statements and inserts use.
 */
public class DBHelper extends SQLiteOpenHelper {

    private final String TAG = "DBHelper";
    /**
     * Used only to read the localized default playlist name in getAllPlaylistName; when it is
     * null, no playlist id is replaced.
     */
    Context ctx;

    DBHelper(Context context) {
        // The file name and schema version come from Constants; raising PLAY_LIST_DB_VERSION makes
        // SQLiteOpenHelper call onUpgrade on the next open.
        super(context, Constants.PLAY_LIST_DB_NAME, null, Constants.PLAY_LIST_DB_VERSION);
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // Runs only when the database does not exist yet. The tables are created in this
            // order, and if one statement throws, the remaining ones are skipped and the error is
            // only logged.
            db.execSQL(Constants.PLAY_LIST_CREATE_TABLE);
            db.execSQL(Constants.PLAY_LIST_INFO_CREATE_TABLE);
            db.execSQL(Constants.BACKGROUND_IMAGES_CREATE_TABLE);
        } catch (Exception e) {
            Log.e(TAG, "onCreate(): " + e.toString(), e);
        }
    }

    /**
     * Has no statements, so a version increase keeps existing tables and rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * Returns every playlist sorted by Name, or an empty list when the table is empty or the query
     * fails.
     */
    public ArrayList<PlaylistInfo> getAllPlaylistName() {
        ArrayList<PlaylistInfo> playlist = new ArrayList<PlaylistInfo>();
        SQLiteDatabase db = null;
        Cursor cr = null;
        try {
            db = this.getReadableDatabase();
            cr = db.rawQuery("select * from Playlist order by Name", null);
            if (cr.moveToFirst()) {
                do {
                    PlaylistInfo item = new PlaylistInfo();
                    item.id = cr.getInt(cr.getColumnIndexOrThrow(Constants.AUTO_ID));
                    item.playListName = cr.getString(cr.getColumnIndexOrThrow(Constants.PLAY_LIST_NAME_COLUMN_NAME));
                    // The playlist whose stored name equals the localized default_playlist_name
                    // string is reported with Constants.DEFAULT_PALY_LIST_INDEX instead of its
                    // stored Id. String.equals is exact, so a name differing only in case is not
                    // matched.
                    if (ctx != null &&
                            item.playListName.equals(ctx.getText(R.string.default_playlist_name).toString()))
                        item.id = Constants.DEFAULT_PALY_LIST_INDEX;
                    playlist.add(item);
                } while (cr.moveToNext());
            }
            // The database is closed after each call and reopened by the next; if anything above
            // throws, this is skipped, but the cursor is still closed in finally.
            db.close();
            db = null;
        } catch (Exception ex) {
            Log.e(TAG, "getAllPlaylistName(): " + ex.toString(), ex);
        } finally {
            try {
                if (cr != null) {
                    cr.close();
                    cr = null;
                }
            } catch (Exception e1) {

            }

        }
        return playlist;

    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 when opening or inserting fails. No
     * duplicate check is made here; isPlaylistAlreadyExist offers one.
     */
    public long insertPlaylistName(String playlistName) {
        SQLiteDatabase db = null;
        long ret = -1;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(Constants.PLAY_LIST_NAME_COLUMN_NAME, playlistName);
            ret = db.insert(Constants.PLAY_LIST_TABLE_NAME, null, values);
            db.close();
            db = null;
        } catch (Exception ex) {
            Log.e(TAG, "insertPlaylistName(): " + ex.toString(), ex);
        }
        return ret;
    }

    public boolean isPlaylistAlreadyExist(String playlistName) {
        boolean flag = false;
        Cursor cr = null;
        SQLiteDatabase db = null;
        try {
            db = this.getReadableDatabase();
            // The name is bound as a parameter, so quotes in it need no escaping. The result is
            // true as soon as one row matches, and false when none does or the query throws.
            cr = db.rawQuery("select * from Playlist where Name=?", new String[]{playlistName});
            flag = cr.moveToFirst();
            db.close();
            db = null;
        } catch (Exception ex) {
            Log.e(TAG, "isPlaylistAlreadyExist(): " + ex.toString(), ex);
        } finally {
            try {
                if (cr != null) {
                    cr.close();
                    cr = null;
                }
            } catch (Exception ex) {
            }
        }
        return flag;
    }

    /**
     * id is the owning playlist's Id, stored in the Id column that the song queries filter on;
     * audioSystemId goes into FileID, which deleteSong matches. Returns the row id or -1.
     */
    public long insertPlaylistInfo(long id, int audioSystemId, String fileName, String fullPath) {
        SQLiteDatabase db = null;
        long ret = -1;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(Constants.AUTO_ID, id);
            values.put(Constants.PLAY_LIST_FILE_ID_COLUMN_NAME, audioSystemId);
            values.put(Constants.PLAY_LIST_FILE_NAME_COLUMN_NAME, fileName);
            values.put(Constants.PLAY_LIST_FILE_PATH_COLUMN_NAME, fullPath);
            ret = db.insert(Constants.PLAY_LIST_INFO_TABLE_NAME, null, values);
            db.close();
            db = null;
        } catch (Exception ex) {
            Log.e(TAG, "insertPlaylistInfo(): " + ex.toString(), ex);
        }
        return ret;
    }

    public String getPlaylistName(long id) {
        Cursor cr = null;
        SQLiteDatabase db = null;
        String playlistName = "";
        try {
            db = this.getReadableDatabase();
            // The id is turned into text for binding, e.g. 7 becomes "7". An unknown id leaves the
            // empty string, the same result as a failed query.
            cr = db.rawQuery("Select Name from Playlist where Id=?", new String[]{"" + id});
            if (cr.moveToFirst())
                playlistName = cr.getString(cr.getColumnIndexOrThrow(Constants.PLAY_LIST_NAME_COLUMN_NAME));
            db.close();
            db = null;

        } catch (Exception ex) {
            Log.e(TAG, "getPlaylistName(): " + ex, ex);
        } finally {
            try {
                if (cr != null) {
                    cr.close();
                    cr = null;
                }
            } catch (Exception ex) {

            }
        }
        return playlistName;
    }

    public int[] getAllAudioSystemIDs(long id) {
        int ret[] = null;
        int i = 0;
        Cursor cr = null;
        SQLiteDatabase db = null;
        try {
            db = getReadableDatabase();
            cr = db.rawQuery("select * from PlaylistInfo where Id=?", new String[]{"" + id});
            // The array is sized from the row count before filling: 3 matching rows give an int[3]
            // filled at indexes 0 to 2 in cursor order, and no rows give an empty array. If
            // anything throws before this line, null is returned.
            ret = new int[cr.getCount()];
            if (cr.moveToFirst()) {
                do {
                    ret[i] = cr.getInt(cr.getColumnIndexOrThrow(Constants.PLAY_LIST_FILE_ID_COLUMN_NAME));
                    i++;
                } while (cr.moveToNext());
            }
            db.close();
            db = null;
        } catch (Exception ex) {
            Log.e(TAG, "getAllAudioSystemIDs(): " + ex.toString(), ex);
        } finally {
            try {
                if (cr != null) {
                    cr.close();
                    cr = null;
                }
            } catch (Exception ex2) {

            }
        }
        return ret;
    }

    public ArrayList<AartiInfo> getPlaylistFileInfo(long id, String playlistName) {
        Cursor cr = null;
        SQLiteDatabase db = null;
        ArrayList<AartiInfo> playlistFileInfo = new ArrayList<AartiInfo>();

        try {
            db = this.getReadableDatabase();
            // Songs come back sorted by FileName.
            cr = db.rawQuery("select * from PlaylistInfo where Id=? order by FileName", new String[]{"" + id});
            if (cr.moveToFirst()) {
                do {
                    AartiInfo item = new AartiInfo();
                    item.itemId = cr.getInt(cr.getColumnIndexOrThrow(Constants.PLAY_LIST_FILE_ID_COLUMN_NAME));
                    item.title = cr.getString(cr.getColumnIndexOrThrow(Constants.PLAY_LIST_FILE_NAME_COLUMN_NAME));
                    item.audioFile = cr.getString(cr.getColumnIndexOrThrow(Constants.PLAY_LIST_FILE_PATH_COLUMN_NAME));
                    // description takes the playlistName argument rather than a stored value, so
                    // the caller supplies the name shown.
                    item.description = playlistName;
                    // Songs from the device have no lyrics, so the player shows the background images.
                    item.lyrics = "";
                    item.isDefaultPlaylist = false;
                    playlistFileInfo.add(item);
                } while (cr.moveToNext());
            }
            db.close();
            db = null;
        } catch (Exception ex) {
            Log.e(TAG, "getPlaylistFileInfo(): " + ex.toString(), ex);
        } finally {
            try {
                if (cr != null) {
                    cr.close();
                    cr = null;
                }
            } catch (Exception ex1) {

            }

        }
        return playlistFileInfo;
    }

    public int deletePlaylist(long id) {
        SQLiteDatabase db = null;
        int ret = -1;
        try {
            db = this.getWritableDatabase();
            // Removes the Playlist row with this Id and returns the count removed; any exception
            // gives 0, so 0 covers both "not found" and failure.
            ret = db.delete(Constants.PLAY_LIST_TABLE_NAME, "Id=?", new String[]{"" + id});
        } catch (Exception ex) {
            Log.e(TAG, "deletePlaylist(): " + ex.toString(), ex);
            ret = 0;
        }
        return ret;
    }

    public int deleteAllPlaylists() {
        SQLiteDatabase db = null;
        int ret = -1;
        try {
            db = this.getWritableDatabase();
            // The where clause "1" is true for every row, so the whole Playlist table is emptied
            // and the removed count is returned.
            ret = db.delete(Constants.PLAY_LIST_TABLE_NAME, "1", null);
        } catch (Exception ex) {
            Log.e(TAG, "deleteAllPlaylists(): " + ex.toString(), ex);
            ret = 0;
        }
        return ret;
    }

    public int deleteSong(int audioSystemId) {
        SQLiteDatabase db = null;
        int ret = -1;
        try {
            db = this.getWritableDatabase();
            // Matches on FileID alone, so the song is removed from every playlist holding it.
            ret = db.delete(Constants.PLAY_LIST_INFO_TABLE_NAME, "FileID=?", new String[]{"" + audioSystemId});
        } catch (Exception ex) {
            Log.e(TAG, "deleteSong(): " + ex.toString(), ex);
            ret = 0;
        }
        return ret;
    }

    public void addBackgroundImage(GalleryInfo galleryInfo) {
        SQLiteDatabase db = null;
        try {
            db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            // BgImages rows reuse the file id and path column names of PlaylistInfo. The insert
            // result is not checked; a failure is only logged.
            values.put(Constants.PLAY_LIST_FILE_ID_COLUMN_NAME, galleryInfo.fileID);
            values.put(Constants.PLAY_LIST_FILE_PATH_COLUMN_NAME, galleryInfo.filePath);
            db.insert(Constants.BACKGROUND_IMAGES_TABLE_NAME, null, values);
            db.close();
            db = null;
        } catch (Exception ex) {
            Log.e(TAG, "addBackgroundImage(): " + ex.toString(), ex);
        }
    }

    public ArrayList<GalleryInfo> getBackgroundImages() {
        ArrayList<GalleryInfo> bgImages = new ArrayList<GalleryInfo>();
        SQLiteDatabase db = null;
        Cursor cr = null;
        try {
            db = this.getReadableDatabase();
            // Without an order by, images come back in SQLite's own order; isSelected stays false
            // on each item.
            cr = db.rawQuery("select * from BgImages", null);
            if (cr.moveToFirst()) {
                do {
                    GalleryInfo galleryInfo = new GalleryInfo();
                    galleryInfo.fileID = cr.getInt(cr.getColumnIndexOrThrow(Constants.PLAY_LIST_FILE_ID_COLUMN_NAME));
                    galleryInfo.filePath = cr.getString(cr.getColumnIndexOrThrow(Constants.PLAY_LIST_FILE_PATH_COLUMN_NAME));
                    bgImages.add(galleryInfo);
                } while (cr.moveToNext());
            }
            db.close();
            db = null;
        } catch (Exception ex) {
            Log.e(TAG, "getBackgroundImages(): " + ex.toString(), ex);
        } finally {
            try {
                if (cr != null) {
                    cr.close();
                    cr = null;
                }
            } catch (Exception ex1) {

            }

        }
        return bgImages;
    }

    public int deleteAllBGImages() {
        SQLiteDatabase db = null;
        int ret = -1;
        try {
            db = this.getWritableDatabase();
            // A null where clause removes every background image row; failures return 0.
            ret = db.delete(Constants.BACKGROUND_IMAGES_TABLE_NAME, null, null);
        } catch (Exception ex) {
            Log.e(TAG, "deleteAllBGImages(): " + ex.toString(), ex);
            ret = 0;
        }
        return ret;
    }
}
