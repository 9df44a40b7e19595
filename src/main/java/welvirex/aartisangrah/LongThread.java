package welvirex.aartisangrah;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one file by id in the background. It reports to handler with what = threadNo and a text
 * result.
 */
public class LongThread implements Runnable {
    private String TAG = "AM_LongThread";
    private int threadNo = 0;
    private Handler handler;
    private String imageUrl;
    private Activity activity;
    private Utils utils;

    /**
     * Leaves handler, utils and activity unset. run() needs the four-argument constructor.
     */
    public LongThread() {

    }

    public LongThread(int i, String imgUrl, Handler handle, Activity activity) {
        threadNo = i;
        handler = handle;
        imageUrl = imgUrl;
        this.activity = activity;
        utils = new Utils(activity);
    }

    @Override
    public void run() {
        Log.i(TAG, "Starting Thread : " + threadNo);
        // A file that is already present is reported as completed without downloading.
        if (!utils.isFileAvailable(imageUrl)) {
            String bitmap = getBitmap(imageUrl);
            if (bitmap != null) {
                sendMessage(threadNo, "Thread Completed " + bitmap);
            } else {
                sendMessage(threadNo, "Thread Failed " + imageUrl);
            }
        } else {
            sendMessage(threadNo, "Thread Completed " + imageUrl);
        }
        Log.i(TAG, "Thread Completed " + threadNo);
    }

    public void sendMessage(int whatii, String message) {
        handler.obtainMessage(whatii, message).sendToTarget();
    }

    // Downloads the file into the app's private "imageDir"; returns the file name once the file was created.
    private String getBitmap(String url) {

        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream fileOutput = null;
        File imgFile = null;
        String ret = null;
        try {
                    // Connect to given URL
                    URL url1 = new URL("https://drive.google.com/uc?id=1" + url);
                    connection = (HttpURLConnection) url1.openConnection();
                    // Connect and read each time out after 30 seconds.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setInstanceFollowRedirects(true);

                    input = connection.getInputStream();

            if (input != null) {

                ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                // The local file is named by the same id that was appended to the URL.
                imgFile = new File(directory, url);
                fileOutput = new FileOutputStream(imgFile);
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // Copies in 1024-byte chunks until read() returns -1 at end of stream.
                while ((bufferLength = input.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bufferLength);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // A download that breaks off leaves no partial file, so it is fetched again later.
            if (imgFile != null)
                imgFile.delete();
            imgFile = null;
        } finally {
            if (connection != null)
                connection.disconnect();
            try {
                if (input != null)
                    input.close();
                if (fileOutput != null)
                    fileOutput.close();
            } catch (IOException e) {
                Log.e(TAG, "Error in when close the inputstream." + e);
            }
        }
        // Returns the id rather than image data. It is non-null once the whole file was written.
        if (imgFile != null)
            ret = url;

        return ret;
    }
}
