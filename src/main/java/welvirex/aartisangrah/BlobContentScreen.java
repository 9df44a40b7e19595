/*
 * Full-screen activity that shows a stored blob, either an image file in an ImageView or an HTML
 * file in a WebView, chosen by the id, path and content type kept in AppPreferences. onCreate
 * reads optional extras, inflates the layout and calls showBlobImage, which goes straight to
 * MainActivity when no blob id is saved. The startCustomInterstitial flag decides how the screen
 * is left. It stays true unless a notification click URL arrives. When true, close and back only
 * finish this screen; when false, they open MainActivity and then finish.
 */
package welvirex.aartisangrah;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.FileInputStream;

public class BlobContentScreen extends Activity implements View.OnClickListener
{
    protected static final String AD_CLICK_URL = "Ad_Click_URL";
    private final String TAG = "DEV_BLOBCS";
    ImageView interstitialAdView;
    ImageView crossImage;
    WebView blobWebview;
    ProgressBar progessIndicator;
    /**
     * Read from the AD_CLICK_URL extra; it stays null when the intent carries no extras.
     */
    private String adClickURL;
    boolean startCustomInterstitial = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            Bundle bundle = getIntent().getExtras();

            // Without extras, both fields keep their defaults: no click URL, and
            // startCustomInterstitial stays true.
            if(bundle != null)
            {
                adClickURL = bundle.getString(AD_CLICK_URL);

                String notificationClickURL = bundle.getString(Constants.NOTIFICATION_CLICK_URL_BUNDLE_TAG);
                if(TextUtils.isEmpty(notificationClickURL) == false)
                    startCustomInterstitial = false;
            }

            setContentView(R.layout.blob_content_screen);

            interstitialAdView = findViewById(R.id.blobImage);
            crossImage = findViewById(R.id.adCloseButton);
            progessIndicator = findViewById(R.id.progessIndicator);
            blobWebview = findViewById(R.id.blobWebview);

            crossImage.setOnClickListener(this);

            showBlobImage();
        }
        catch(Exception error)
        {
            Log.e(TAG, "onCreate(): "+error.toString());
        }
    }

    private void showBlobImage()
    {
        try
        {
            AppPreferences appPreferences = new AppPreferences(this);

            int blobID = appPreferences.getBlobID();

            // NO_BLOB means there is nothing to show, so the screen hands over to MainActivity at
            // once.
            if (blobID == AppPreferences.NO_BLOB)
                closeThisAndStartMainActivity();
            else
            {
                String blobContentType = appPreferences.getBlobContentType();
                String downloadedFileName = appPreferences.getBlobFilePath();

                // Branch order: an empty path first, then image types matched by prefix, so any
                // image subtype qualifies, then HTML matched exactly. Any other type leaves both
                // views as laid out.
                if(TextUtils.isEmpty(downloadedFileName) == true)
                    downloadBlobContent(blobID, appPreferences);
                else if(blobContentType.startsWith(Constants.IMAGE_CONTENT_TYPE))
                    loadFileAndShow(downloadedFileName);
                else if (blobContentType.equals(Constants.HTML_CONTENT_TYPE))
                    loadHtmlAndShow(downloadedFileName);
            }
        }
        catch(Exception error)
        {
            Log.e(TAG, "showBlobImage(): "+error.toString());
        }
    }

    private void downloadBlobContent(final int blobID, final AppPreferences appPreferences)
    {
        try
        {
            progessIndicator.setVisibility(View.VISIBLE);

            Thread reqThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                }
            });

            reqThread.start();
        }
        catch(Exception error)
        {
            Log.e(TAG, "downloadBlobContent(): "+error.toString(), error);
        }
    }


    @SuppressWarnings("deprecation")
    public void loadFileAndShow(String filePath)
    {
        try
        {
            interstitialAdView.setVisibility(View.VISIBLE);
            blobWebview.setVisibility(View.GONE);

            // decodeStream returns null for data it cannot decode, which leaves the ImageView
            // blank.
            FileInputStream inFIS = new FileInputStream(filePath);

            Bitmap fileContentImage = BitmapFactory.decodeStream(inFIS);
            inFIS.close();
            interstitialAdView.setImageBitmap(fileContentImage);
        }
        catch(Exception error)
        {
            Log.e(TAG, "loadFileAndShow(): "+error.toString());
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void loadHtmlAndShow(String filePath)
    {
        try
        {
            // Initial scale 1, together with overview mode and a wide viewport, fits the page to
            // the screen width when it first loads.
            blobWebview.setInitialScale(1);
            interstitialAdView.setVisibility(View.GONE);
            blobWebview.setVisibility(View.VISIBLE);

            WebSettings webSettings = blobWebview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setBuiltInZoomControls(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setUseWideViewPort(true);

            blobWebview.loadUrl("file://"+filePath);
        }
        catch(Exception error)
        {
            Log.e(TAG, "loadHtmlAndShow(): "+error.toString());
        }
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            if (v.getId() == R.id.adCloseButton)
            {
                if(startCustomInterstitial == true)
                    finish();
                else
                    closeThisAndStartMainActivity();
            }
            else if (v.getId() == R.id.blobImage)
            {
                if(startCustomInterstitial == true)
                {
                    // Opens the URL from the AD_CLICK_URL extra, then finishes so that back does
                    // not return here.
                    Utilities.openURLInBrowser(adClickURL, BlobContentScreen.this);
                    finish();
                }
                else
                    closeThisAndStartMainActivity();
            }
        }
        catch(Exception error)
        {
            Log.e(TAG, "onClick(): "+error.toString());
        }
    }

    public void closeThisAndStartMainActivity()
    {
        try
        {
            // Posted to the UI thread so it can be called from any thread; the WebView and
            // startActivity must run on the main thread.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // blobWebview is null when onCreate failed before finding it, so it is checked
                    // before clearing.
                    if (blobWebview != null)
                    {
                        blobWebview.clearHistory();
                        // Clears the history and the disk cache, so the shown page leaves nothing
                        // behind once MainActivity takes over.
                        blobWebview.clearCache(true);
                    }

                    Intent mainScreenIntent = new Intent(BlobContentScreen.this, MainActivity.class);
                    startActivity(mainScreenIntent);
                    // finish removes this screen, so back from MainActivity does not return to it.
                    finish();
                }
            });
        }
        catch(Exception error)
        {
            Log.e(TAG, "closeThisAndStartMainActivity(): "+error.toString());
        }
    }

    @Override
    public void onBackPressed()
    {
        if(startCustomInterstitial == true)
            super.onBackPressed();
        else
            closeThisAndStartMainActivity();
    }
}
