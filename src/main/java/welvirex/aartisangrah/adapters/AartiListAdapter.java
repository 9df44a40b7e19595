/*
 * Binds a list of AartiInfo entries to RecyclerView rows, showing a title with a description for
 * default-playlist entries and a single title line for the rest. Each row also reads static fields
 * of SongsListingFragment: isDeleteEnabled swaps the icon for a checkbox, selectedCheckboxIndexes
 * holds the checked positions, and currentSelectedSongIndex picks the row with the play marker.
 * The checkbox listeners write straight into that shared collection, so the fragment reads the
 * user's selection from it with no callback. MyViewHolder looks up each row's child views once,
 * when the row is inflated.
 */
package welvirex.aartisangrah.adapters;

import welvirex.aartisangrah.AartiInfo;
import welvirex.aartisangrah.R;
import welvirex.aartisangrah.SongsListingFragment;
import welvirex.aartisangrah.Utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class AartiListAdapter extends RecyclerView.Adapter<AartiListAdapter.MyViewHolder> {

    private String TAG = "AartiListAdapter";
    Context context;
    LayoutInflater inflater;
    /**
     * Held by reference and read on every count and bind, so it must not be null once the
     * RecyclerView asks for getItemCount.
     */
    ArrayList<AartiInfo> allAartiList;

    public AartiListAdapter(Context _context, ArrayList<AartiInfo> allAartiList) {
        try {
            context = _context;
            this.allAartiList = allAartiList;
            inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        } catch (Exception ex) {
            Log.e(TAG, "AartiListAdapter(): " + ex, ex);
        }
    }

    @Override
    public int getItemCount() {
        return allAartiList.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Passing the parent lets the row's XML layout params apply, while attachToRoot is false
        // because RecyclerView adds the view itself.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_item, parent, false);

        MyViewHolder viewHolder = new MyViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Both branches set the visibility of every title view, because a recycled holder would
        // otherwise keep the layout of the row it showed before.
        final AartiInfo playlistItem = allAartiList.get(position);
        if (playlistItem.isDefaultPlaylist) {
            holder.titleForOtherPlatlist.setVisibility(View.GONE);
            holder.titleLayoutForDefaultPlatlist.setVisibility(View.VISIBLE);
            holder.title.setText(playlistItem.title);
            holder.description.setText(playlistItem.description);
            holder.description.setVisibility(View.VISIBLE);
        } else {
            holder.titleForOtherPlatlist.setVisibility(View.VISIBLE);
            holder.titleLayoutForDefaultPlatlist.setVisibility(View.GONE);
            holder.description.setVisibility(View.GONE);
            holder.titleForOtherPlatlist.setText(playlistItem.title);
        }
        // The icon is a drawable resource name resolved at runtime; TextUtils.isEmpty treats both
        // null and an empty name as no icon.
        if (!TextUtils.isEmpty(playlistItem.icon)) {
            int resourceID = Utilities.getResourceID(context, playlistItem.icon, "drawable");
            // A name that is not found (0 or -1) shows the default icon.
            if (resourceID > 0)
                holder.image.setImageResource(resourceID);
            else
                holder.image.setImageResource(R.drawable.ic_playlist_song_logo);
        } else {
            holder.image.setImageResource(R.drawable.ic_playlist_song_logo);
        }
        if (SongsListingFragment.isDeleteEnabled) {
            // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift
            // when the checkbox appears.
            holder.image.setVisibility(View.INVISIBLE);
            holder.songsCheckbox.setVisibility(View.VISIBLE);
            // A reused holder shows the play marker only on the current song's row.
            if (position != SongsListingFragment.currentSelectedSongIndex)
                holder.imgPlay.setVisibility(View.GONE);
            // The tag is reset on every bind because a reused checkbox may now stand for a
            // different position, and the listener reads the position from the tag at click time.
            holder.songsCheckbox.setTag(position);
            holder.songsCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox chk = (CheckBox) view;
                    // For example, a checkbox tagged 3 adds 3 when checked and removes the value 3
                    // when unchecked.
                    Integer pos = Integer.valueOf(chk.getTag().toString());
                    if (chk.isChecked()) {
                        SongsListingFragment.selectedCheckboxIndexes.add(pos);
                    } else {
                        SongsListingFragment.selectedCheckboxIndexes.remove(pos);
                    }
                }
            });

            // The checked state is restored from the shared indexes, since a recycled checkbox
            // would otherwise keep the previous row's state.
            if (SongsListingFragment.selectedCheckboxIndexes.contains(position)) {
                holder.songsCheckbox.setChecked(true);
            } else
                holder.songsCheckbox.setChecked(false);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            holder.songsCheckbox.setVisibility(View.GONE);
            // Only the row at currentSelectedSongIndex shows the play marker. In delete mode
            // it is only hidden on the other rows.
            if (position == SongsListingFragment.currentSelectedSongIndex) {
                if (holder.imgPlay.getVisibility() == View.GONE) {
                    holder.imgPlay.setVisibility(View.VISIBLE);
                }
            } else {
                holder.imgPlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Holds the row's child views so onBindViewHolder can set them without another lookup.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView imgPlay;
        CheckBox songsCheckbox;
        LinearLayout titleLayoutForDefaultPlatlist;
        TextView titleForOtherPlatlist;
        TextView title;
        TextView description;

        public MyViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            imgPlay = view.findViewById(R.id.image_play);
            songsCheckbox = view.findViewById(R.id.songsCheckbox);
            titleLayoutForDefaultPlatlist = view.findViewById(R.id.titleLayoutForDefaultPlatlist);
            titleForOtherPlatlist = view.findViewById(R.id.titleForOtherPlatlist);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
        }
    }
}
