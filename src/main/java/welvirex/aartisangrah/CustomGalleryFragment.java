/*
 * Shows every image in the device's external MediaStore as a grid and lets the user toggle
 * selections. The selections are saved as background images in the database. onCreateView wires
 * the views and starts ReadGalleryImages, which first loads the saved background images from
 * DBHelper and then queries the MediaStore, marking an image selected when its ID was saved
 * before. Taps flip isSelected on entries of galleryList, the list shared by the adapter, the
 * click handler and the save task. The Select button runs SaveGalleryImages, which clears the
 * table, re-inserts every selected entry and navigates back.
 */
package welvirex.aartisangrah;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

/**
 * Implements OnItemClickListener so that taps on the grid arrive at onItemClick with the tapped
 * position.
 */
public class CustomGalleryFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final String TAG = Constants.CUSTOM_GALLERY_FRAGMENT;
    Context context;
    GridView gridGallery;
    GalleryAdapter galleryAdapter;
    ImageLoader imageLoader;
    /**
     * Filled on the background thread in MediaStore _ID order; grid positions index straight into
     * this list.
     */
    ArrayList<GalleryInfo> galleryList = new ArrayList<>();
    /**
     * Snapshot of the rows saved earlier, used only to preselect matching images.
     */
    ArrayList<GalleryInfo> oldSelectedBGImages = new ArrayList<>();
    TextView customGalleryError;
    LinearLayout customGalleryLoadingLayout;
    Button gallerySelectBtn;
    DBHelper dbHelper;
    int totalItemSelected;

    public CustomGalleryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // If inflation throws, the method returns null. A later failure is logged, and the partly
        // wired view is still returned.
        View customGalleryView = null;
        try {

            customGalleryView = inflater.inflate(R.layout.custom_gallery_fragment, container, false);

            context = getContext();

            dbHelper = new DBHelper(context);

            Utilities.changeToolbarTitle(getActivity(), context.getText(R.string.select_bg_images_screen_title).toString());

            gridGallery = customGalleryView.findViewById(R.id.gridGallery);
            customGalleryError = customGalleryView.findViewById(R.id.customGalleryError);
            customGalleryLoadingLayout = customGalleryView.findViewById(R.id.customGalleryLoadingLayout);
            gallerySelectBtn = customGalleryView.findViewById(R.id.gallerySelectBtn);

            gridGallery.setOnItemClickListener(this);

            // displayImage in the adapter needs an initialised loader. This runs before the read
            // task starts, so it happens before any adapter exists.
            initImageLoader();

            new ReadGalleryImages().execute();

            // Save button click
            gallerySelectBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click starts a new save task. The button stays hidden until images have
                    // been found.
                    new SaveGalleryImages().execute();
                }
            });

        } catch (Exception e) {
            Log.e(TAG, "onCreateView(): " + e, e);
        }

        return customGalleryView;
    }

    private class ReadGalleryImages extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {

            // Hiding the Select button while loading stops a save from running on a half-filled
            // list.
            customGalleryLoadingLayout.setVisibility(View.VISIBLE);
            gridGallery.setVisibility(View.GONE);
            customGalleryError.setVisibility(View.GONE);
            gallerySelectBtn.setVisibility(View.GONE);

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Order matters: getGalleryPhotos calls isPresentInDB, which scans
            // oldSelectedBGImages, so loading that list second would preselect nothing. The return
            // value of getGalleryPhotos is not needed, because it fills the galleryList field.
            oldSelectedBGImages = dbHelper.getBackgroundImages();
            getGalleryPhotos();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            try {

                customGalleryLoadingLayout.setVisibility(View.GONE);

                // Setting adapter with read images if found any
                if (galleryList.size() > 0) {
                    gridGallery.setVisibility(View.VISIBLE);
                    gallerySelectBtn.setVisibility(View.VISIBLE);

                    galleryAdapter = new GalleryAdapter();
                    gridGallery.setAdapter(galleryAdapter);
                } else {// Display error/info message if no images found
                    customGalleryError.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                Log.e(TAG, "onPostExecute(): " + e, e);
            }

        }

    }

    private class SaveGalleryImages extends AsyncTask<Void, Void, Boolean> {

        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = Utilities.showProgressDialog(context,
                    context.getText(R.string.app_name).toString(),
                    context.getText(R.string.saving_bg_images_progress_message).toString());
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // The table is wiped first and then refilled, so the saved set becomes exactly the
            // current selection. For example, with 5 images of which 2 are selected, the table
            // ends with 2 rows, and previously saved images that are now unselected disappear.
            // With none selected, the table ends empty.
            int length = galleryList.size();
            dbHelper.deleteAllBGImages();
            for (int i = 0; i < length; i++) {
                GalleryInfo galleryInfo = galleryList.get(i);
                if (galleryInfo.isSelected) {
                    dbHelper.addBackgroundImage(galleryInfo);
                }
            }
            // Always true; onPostExecute ignores the result.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean result) {

            try {

                progressDialog.dismiss();
                // Returns to the previous screen once saving is done.
                getActivity().onBackPressed();
            } catch (Exception e) {
                Log.e(TAG, " SaveGalleryImages : onPostExecute(): " + e, e);
            }
        }
    }

    private void initImageLoader() {

        try {

            // ImageLoader is a process-wide singleton, configured here with its default settings.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(ImageLoaderConfiguration.createDefault(context));
        } catch (Exception exception) {
            Log.e(TAG, "initImageLoader(): " + exception, exception);
        }
    }

    public ArrayList<GalleryInfo> getGalleryPhotos() {

        Cursor galleryImageUrlCursor = null;
        try {

            // The projection asks only for the file path (DATA) and the ID, with no filter, sorted
            // by ascending _ID.
            galleryImageUrlCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns._ID}, null, null,
                    MediaStore.MediaColumns._ID);

            if (galleryImageUrlCursor != null && galleryImageUrlCursor.getCount() > 0) {

                while (galleryImageUrlCursor.moveToNext()) {

                    GalleryInfo galleryInfo = new GalleryInfo();
                    galleryInfo.filePath = galleryImageUrlCursor.getString(galleryImageUrlCursor.getColumnIndex(MediaStore.MediaColumns.DATA));
                    galleryInfo.fileID = galleryImageUrlCursor.getInt(galleryImageUrlCursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID));
                    // isPresentInDB is a linear scan, so the work is images times saved rows. For
                    // example, 1000 images and 20 saved rows take up to 20,000 comparisons.
                    galleryInfo.isSelected = isPresentInDB(galleryInfo.fileID);

                    galleryList.add(galleryInfo);
                }
            }

        } catch (Exception exception) {
            // If reading fails partway, the images already added stay in galleryList.
            Log.e(TAG, "getGalleryPhotos(): " + exception, exception);
        } finally {
            // The cursor is closed on both paths.
            if (galleryImageUrlCursor != null)
                galleryImageUrlCursor.close();
        }

        // Returns the same field object, not a copy.
        return galleryList;
    }

    /**
     * Matches by MediaStore ID only; the file path is not compared.
     */
    private boolean isPresentInDB(int fileID) {

        try {

            int length = oldSelectedBGImages.size();

            for (int i = 0; i < length; i++) {
                if (fileID == oldSelectedBGImages.get(i).fileID) return true;
            }
        } catch (Exception exception) {
            Log.e(TAG, "isPresentInDB(): " + exception, exception);
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {

            // The position maps directly onto galleryList because getCount and getView both use
            // that list.
            GalleryInfo galleryInfo = galleryList.get(position);

            if (galleryInfo.isSelected) {
                galleryInfo.isSelected = false;
            } else {
                galleryInfo.isSelected = true;
            }

            // Updates the tapped cell's checkbox through its ViewHolder tag, without re-binding
            // the whole grid.
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.galleryImageCheckbox.setSelected(galleryInfo.isSelected);

        } catch (Exception exception) {
            Log.d(TAG, "onItemClick(): " + exception, exception);
        }
    }

    private class ViewHolder {
        ImageView galleryImage;
        ImageView galleryImageCheckbox;
    }

    private class GalleryAdapter extends BaseAdapter {

        /**
         * Reassigned on every getView call to the holder of the cell being bound.
         */
        ViewHolder viewHolder = null;
        LayoutInflater layoutInflater;

        GalleryAdapter() {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return galleryList.size();
        }

        @Override
        public Object getItem(int position) {
            // The click handler works from the position, so getItem and getItemId return
            // placeholders.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                try {
                    viewHolder = new ViewHolder();
                    // Each new cell gets a ViewHolder stored as its tag, so a recycled view can
                    // find its child views without another lookup.
                    convertView = layoutInflater.inflate(R.layout.custom_gallery_item, null);
                    viewHolder.galleryImage = convertView.findViewById(R.id.galleryImage);
                    viewHolder.galleryImageCheckbox = convertView.findViewById(R.id.galleryImageCheckbox);
                    convertView.setTag(viewHolder);
                } catch (Exception e) {
                    Log.d(TAG, "getView(): "+e, e);
                }
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            GalleryInfo galleryInfo = galleryList.get(position);
            imageLoader.displayImage("file://" + galleryInfo.filePath, viewHolder.galleryImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    // Shows a placeholder icon while the real thumbnail is loading.
                    viewHolder.galleryImage.setImageResource(R.drawable.ic_no_media);
                    super.onLoadingStarted(imageUri, view);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    super.onLoadingComplete(imageUri, view, loadedImage);
                }
            });

            // Applied on every bind because a recycled view still shows the previous item's
            // checkbox state.
            viewHolder.galleryImageCheckbox.setSelected(galleryInfo.isSelected);

            return convertView;
        }
    }
}
