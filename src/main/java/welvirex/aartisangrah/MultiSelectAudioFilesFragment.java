/*
 * Lets the user pick device audio files to add to one playlist, whose id comes from the fragment
 * arguments. A background task queries the media store, skips files whose system id the playlist
 * already holds and fills audioList. The adapter shows those rows with checkboxes whose positions
 * collect in selectedCheckboxIndexes. The select button inserts each chosen file into the playlist
 * database, flags the songs listing fragment for refresh and goes back.
 */
package welvirex.aartisangrah;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

public class MultiSelectAudioFilesFragment extends Fragment
{					
	ListView audioFilesList;
	DBHelper dbHelper;
	Button selectButton;
	Context context;
	/**
	 * Total rows from the media query, including files skipped as already in the playlist.
	 */
	public int count;
	public AudioFilesAdapter audioFilesAdapter;
	long playlistID;
	/**
	 * System audio ids already in the playlist, loaded in doInBackground before the scan starts.
	 */
	int alreadyInsertedAudios[] = null;
	ArrayList<AudioFileInfo> audioList = new ArrayList<>();
	/**
	 * Positions in audioList, not media ids, in the order they were checked.
	 */
	ArrayList<Integer> selectedCheckboxIndexes = new ArrayList<>();
	String TAG = "MOHAN_MSAF";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = null;

		try
		{
			view = inflater.inflate(R.layout.multi_select_audio_files_fragment, container, false);
			context = getContext();
			dbHelper = new DBHelper(context);
			// Without arguments this throws, and the catch still returns the inflated view with no
			// list or button handler set.
			playlistID = getArguments().getLong(Constants.SELETED_PLAYLIST_ITEM_INDEX);
			audioFilesList = view.findViewById(R.id.audioFilesList);
			selectButton = view.findViewById(R.id.selectButton);
			// Clearing the transformation method shows the button text as written, without forced
			// capitals.
			selectButton.setTransformationMethod(null);
			new StartReadingFiles().execute();

			selectButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						int selectedList=0,selectedCheckboxIndex;
						selectedList = selectedCheckboxIndexes.size();
						AudioFileInfo info;

						// Logic to add all the selected audio files to playlist database.
						for(int i=0; i<selectedList; i++)
						{
							selectedCheckboxIndex = selectedCheckboxIndexes.get(i);
							info = audioList.get(selectedCheckboxIndex);
							dbHelper.insertPlaylistInfo(playlistID, info.id, info.name, info.path);
						}

						Fragment fragment = getActivity().getSupportFragmentManager().findFragmentByTag(Constants.SONGS_LISTING_FRAGMENT);

						// When no songs listing fragment is found, nothing is flagged and this
						// screen stays open even though the inserts were made.
						if(fragment !=null)
						{
							// Making "isNeedToRefreshList" value true, so that once we come back to SongsListFragment we can refresh whole list.
							((SongsListingFragment)fragment).isNeedToRefreshList = true;
							getActivity().onBackPressed();
						}
					}
					catch(Exception exp)
					{
						Log.e(TAG, "onCreateView() : onClick(): " + exp, exp);
					}
				}
			});
		}
		catch(Exception exp)
		{
			Log.e(TAG, "onCreateView(): " + exp, exp);
		}
		
		return view;
	}

	/**
	 * Linear search of list for IDToSearch: with list {3, 8} and 8 it returns true at the second
	 * element. A null list throws at list.length, which reaches doInBackground's catch and stops
	 * the scan.
	 */
	public boolean isAudioAlreadyPresent(int list[],int IDToSearch)
	{
		for(int i=0; i<list.length; i++)
		{
			try
			{
				if (list[i] == IDToSearch)
	        		return true;
			}
			catch(Exception exp)
			{
				Log.e(TAG, "isAudioAlreadyPresent(): "+exp, exp);
				break;
			}
		}
		
		return false;
	}

	/**
	 * id is the media store _ID, path the DATA column, and name is taken from the path.
	 */
	private class AudioFileInfo
	{
		int id;
		String path;
		String name;
	}
	    
	/**
	 * Rows come from audioList by position, and getItem returns the position itself rather than
	 * the entry; it needs context set, so it is built only in onPostExecute.
	 */
	public class AudioFilesAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		
		public AudioFilesAdapter()
		{
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount()
		{
			return audioList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View view = null;
			ViewHolder holder;

			if (convertView == null)
			{
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.audio_gallery_item, null);
				holder.audioItemLayout = view.findViewById(R.id.audioItemLayout);
				holder.checkbox = view.findViewById(R.id.audioFileCheckbox);
				holder.txtview= view.findViewById(R.id.audioFileName);
				view.setTag(holder);
			}
			else
			{
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}

			// The checkbox id carries the row position so the click handler knows its entry; it is
			// set on every bind because rows are recycled.
			holder.checkbox.setId(position);
			holder.txtview.setText(audioList.get(position).name);

			holder.checkbox.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					CheckBox cb = (CheckBox) v;
					// Boxed as Integer so the remove below calls remove(Object) and drops that
					// position by value; an int would remove by index instead.
					Integer id = cb.getId();

					if(cb.isChecked())
						selectedCheckboxIndexes.add(id);
					else
						selectedCheckboxIndexes.remove(id);
				}
			});

			// Checked state is restored from the list on every bind, otherwise a recycled row
			// would show the previous row's state.
			if(selectedCheckboxIndexes.contains(position))
				holder.checkbox.setChecked(true);
			else
				holder.checkbox.setChecked(false);
			
			return view;
		}
	}

	/**
	 * Shows a progress dialog, scans in the background, then sets the adapter on the main thread;
	 * onPostExecute does not read the result flag.
	 */
	private class StartReadingFiles extends AsyncTask<Void, Void ,Boolean>
	{
		ProgressDialog progressDialog;

		@Override
		public void onPreExecute()
		{
			progressDialog = Utilities.showProgressDialog(context,"",context.getText(R.string.mutli_select_loading_message).toString());
		}
		
		@Override
		public Boolean doInBackground(Void... params)
		{
			boolean status = false;
			Cursor extMediaCursor = null;
			
			try
			{
				alreadyInsertedAudios = dbHelper.getAllAudioSystemIDs(playlistID);

				ContentResolver contentResolver = context.getContentResolver();
				Uri extMediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				String[] projection = new String[] { MediaStore.Audio.Media.DATA,MediaStore.Audio.Media._ID };
				// Both _ID constants name the same column, so results come ordered by media id.
				String sortOrder = MediaStore.Images.Media._ID;

				extMediaCursor = contentResolver.query(extMediaUri, projection, null, null, sortOrder);
				// A null cursor throws here, so the task ends with status false and an empty list.
				count = extMediaCursor.getCount();
				
				int idIndex = extMediaCursor.getColumnIndex(MediaStore.Images.Media._ID);
				int systemAudioId;

				for (int i=0; i<count; i++)
				{
					extMediaCursor.moveToPosition(i);
					systemAudioId = extMediaCursor.getInt(idIndex);
					if (!isAudioAlreadyPresent(alreadyInsertedAudios, systemAudioId))
					{
						AudioFileInfo info = new AudioFileInfo();
						int dataIndex = extMediaCursor.getColumnIndex(MediaStore.Audio.Media.DATA);
						info.id = systemAudioId;
						info.path = extMediaCursor.getString(dataIndex);
						info.name = Utilities.getFileNameFromPath(info.path);
						audioList.add(info);
					}
				}
				status = true;
			}
			catch(Exception exp)
			{
				Log.e(TAG, "doInBackground(): " + exp, exp);
			}
			finally
			{
				// The cursor is closed whether the loop ends or fails.
				if (extMediaCursor != null)
					extMediaCursor.close();
			}
			
			return status;
		}
		
		@Override
		public void onPostExecute(Boolean result)
		{
			try
			{
				progressDialog.dismiss();
				// count covers all media rows, so the adapter is set even when every file is
				// already in the playlist and audioList is empty.
				if(count > 0)
				{
					audioFilesAdapter = new AudioFilesAdapter();
					audioFilesList.setAdapter(audioFilesAdapter);
				}
			}
			catch(Exception exp)
			{
				Log.e(TAG, "onPostExecute(): "+exp, exp);
			}
		}
	}

	class ViewHolder
	{
		LinearLayout audioItemLayout;
		CheckBox checkbox;
		TextView txtview;
	}	
}
