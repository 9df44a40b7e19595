/*
 * Fills a list of PlaylistInfo rows, each a name with an optional checkbox, in a mode fixed when
 * the adapter is built: delete mode with checkboxes, main list with the current row highlighted,
 * or popup styling. The caller supplies selectedCheckboxIndexes, and checkbox clicks add and
 * remove positions in that same list, so the caller reads the selection from it afterwards. Rows
 * are reused through convertView, with a ViewHolder kept in the view's tag.
 */
package welvirex.aartisangrah.adapters;

import welvirex.aartisangrah.PlaylistInfo;
import welvirex.aartisangrah.R;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class PlaylistAdapter extends BaseAdapter {
    private final String TAG = "PlaylistAdapter";
    Context context;
    ArrayList<PlaylistInfo> allPlaylist;
    LayoutInflater inflate;
    /**
     * isMainList chooses the main or popup text size and colour; isDeletePlaylist shows
     * checkboxes.
     */
    boolean isMainList, isDeletePlaylist;
    ArrayList<Integer> selectedCheckboxIndexes;
    /**
     * Position of the row highlighted in the main list when checkboxes are hidden.
     */
    int currentSelectedIndex;

    public PlaylistAdapter(Context ctx, ArrayList<PlaylistInfo> _allPlaylist, boolean _isMainList, boolean _isDeletePlaylist, ArrayList<Integer> _selectedCheckboxIndexes, int _currentSelectedIndex) {
        context = ctx;
        allPlaylist = _allPlaylist;
        inflate = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.isMainList = _isMainList;
        this.isDeletePlaylist = _isDeletePlaylist;
        this.selectedCheckboxIndexes = _selectedCheckboxIndexes;
        this.currentSelectedIndex = _currentSelectedIndex;
    }

    @Override
    public int getCount() {
        return allPlaylist.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        TextView playlistItem;
        CheckBox playlistCheckbox;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its holder stored in the tag; a reused row takes its holder
        // back from the tag.
        if (convertView == null) {
            try {
                holder = new ViewHolder();
                convertView = inflate.inflate(R.layout.playlist_item_layout,
                        null);

                holder.playlistItem = convertView.findViewById(R.id.playlistItem);
                holder.playlistCheckbox = convertView.findViewById(R.id.playlistCheckbox);


                convertView.setTag(holder);
            } catch (Exception ex) {
                Log.e(TAG, "getView(): " + ex.toString(), ex);
                return convertView;
            }
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final PlaylistInfo playListInfo = allPlaylist.get(position);
        holder.playlistItem.setText(playListInfo.playListName);
        // The playlist id rides on the name view's tag.
        holder.playlistItem.setTag(playListInfo.id);
        if (isMainList) {
            // getDimension already returns pixels, so COMPLEX_UNIT_PX keeps the size from being
            // scaled a second time.
            holder.playlistItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.playlist_item_text_size_for_main));
            holder.playlistItem.setTextColor(ContextCompat.getColor(context, R.color.white));
        } else {
            holder.playlistItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.playlist_item_text_size_for_popup));
            holder.playlistItem.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        // A playlist with id -1 never gets a checkbox, even in delete mode, and falls to the
        // branch below.
        if (isDeletePlaylist && playListInfo.id != -1) {
            holder.playlistCheckbox.setVisibility(View.VISIBLE);
            holder.playlistCheckbox.setTag(position);
            holder.playlistCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBox chk = (CheckBox) view;
                    // The position comes from the tag set at bind time, not from the getView
                    // argument.
                    Integer pos = Integer.valueOf(chk.getTag().toString());
                    if (chk.isChecked()) {
                        selectedCheckboxIndexes.add(pos);
                    } else {
                        // Because pos is an Integer, this removes the value rather than the
                        // element at that index; unchecking row 2 in [5, 2] leaves [5].
                        selectedCheckboxIndexes.remove(pos);
                    }
                }
            });

            // Restores the checked state, since a reused convertView keeps the previous row's
            // checkbox state.
            if (selectedCheckboxIndexes.contains(position)) {
                holder.playlistCheckbox.setChecked(true);
            } else
                holder.playlistCheckbox.setChecked(false);
        } else {
            holder.playlistCheckbox.setVisibility(View.GONE);
            // In the main list this overrides the white text set above: the current row gets the
            // selected background with black text, and every other row is reset to transparent so
            // a reused view does not keep an old highlight.
            if (isMainList) {
                if (position == currentSelectedIndex || position == -1) {
                    convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.selectedListItemBG));
                    holder.playlistItem.setTextColor(ContextCompat.getColor(context, R.color.black));
                } else {
                    convertView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent));
                    holder.playlistItem.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            }
        }
        return convertView;
    }

}
