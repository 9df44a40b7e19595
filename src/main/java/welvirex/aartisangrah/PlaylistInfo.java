/*
 * Carries a playlist's database id, its name and its file entries between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order: id, then name, then the file list. Each nested file entry likewise writes and reads name
 * before path. Parcel uses the static CREATORs to rebuild single instances and typed arrays.
 */
package welvirex.aartisangrah;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlaylistInfo implements Parcelable {

    public long id;
    public String playListName;
    protected ArrayList<PlayListFileInfo> playlistFiles = new ArrayList<PlayListFileInfo>();

    public PlaylistInfo() {

    }

    public PlaylistInfo(Parcel in) {
        id = in.readLong();
        playListName = in.readString();
        // createTypedArrayList rebuilds the list through PlayListFileInfo.CREATOR, which matches
        // the writeTypedList call in writeToParcel.
        playlistFiles = in.createTypedArrayList(PlayListFileInfo.CREATOR);
    }

    public static Creator<PlaylistInfo> CREATOR = new Creator<PlaylistInfo>() {
        @Override
        public PlaylistInfo createFromParcel(Parcel in) {
            return new PlaylistInfo(in);
        }

        @Override
        public PlaylistInfo[] newArray(int size) {
            return new PlaylistInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(playListName);
        dest.writeTypedList(playlistFiles);
    }

    static class PlayListFileInfo implements Parcelable {
        String name, path;

        PlayListFileInfo() {
        }

        PlayListFileInfo(Parcel in) {
            name = in.readString();
            path = in.readString();
        }

        public static Creator<PlayListFileInfo> CREATOR = new Creator<PlayListFileInfo>() {
            @Override
            public PlayListFileInfo createFromParcel(Parcel in) {
                return new PlayListFileInfo(in);
            }

            @Override
            public PlayListFileInfo[] newArray(int size) {
                return new PlayListFileInfo[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(path);
        }

    }
}
