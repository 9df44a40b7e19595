/*
 * A Runnable that makes sure one file, named by fileId, exists in the app's private imageDir,
 * downloading it only when Utils reports it missing. The outcome goes to a Handler as a message
 * whose what is the thread number and whose text starts with "Thread Completed" or "Thread Failed"
 * plus the file id. run relies on the handler and utils that only the four-argument constructor
 * sets.
 */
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

public class LongThread implements Runnable {
    private String TAG = "AM_LongThread";
    private int threadNo = 0;
    private Handler handler;
    private String fileId;
    private Activity activity;
    private Utils utils;

    public LongThread() {

    }

    /**
     * i becomes the what of the message sent, letting one Handler tell several of these runnables
     * apart.
     */
    public LongThread(int i, String fileId, Handler handle, Activity activity) {
        threadNo = i;
        handler = handle;
        this.fileId = fileId;
        this.activity = activity;
        utils = new Utils(activity);
    }

    @Override
    public void run() {
        Log.i(TAG, "Starting Thread : " + threadNo);
        if (!utils.isFileAvailable(fileId)) {
            String downloadedFileName = downloadFile(fileId);
            if (downloadedFileName != null) {
                // downloadFile returns fileId on success, so this text matches the already-present
                // case, e.g. "Thread Completed abc" either way.
                sendMessage(threadNo, "Thread Completed " + downloadedFileName);
            } else {
                sendMessage(threadNo, "Thread Failed " + fileId);
            }
        } else {
            sendMessage(threadNo, "Thread Completed " + fileId);
        }
        Log.i(TAG, "Thread Completed " + threadNo);
    }

    public void sendMessage(int what, String message) {
        // sendToTarget queues the message on the Handler's own thread, so the receiving code runs
        // there, not here.
        handler.obtainMessage(what, message).sendToTarget();
    }

    // Downloads the file into the app's private "imageDir"; returns the file name once the file was created.
    private String downloadFile(String fileId) {

        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream fileOutput = null;
        File downloadedFile = null;
        String ret = null;
        try {
                    // Connect to given URL
                    URL fileUrl = new URL("https://drive.google.com/uc?id=1" + fileId);
                    connection = (HttpURLConnection) fileUrl.openConnection();
                    // No connection or no data for 30000 ms makes the call throw, landing in the
                    // catch.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setInstanceFollowRedirects(true);

                    // An HTTP error response throws here, before any file exists, so nothing is
                    // deleted and null is returned.
                    input = connection.getInputStream();

            if (input != null) {

                ContextWrapper cw = new ContextWrapper(activity.getApplicationContext());
                File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                downloadedFile = new File(directory, fileId);
                fileOutput = new FileOutputStream(downloadedFile);
                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                // Copies in 1024-byte chunks until read returns -1; a 2500-byte file is written as
                // 1024, 1024 and 452 bytes.
                while ((bufferLength = input.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bufferLength);
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            // A download that breaks off leaves no partial file, so it is fetched again later.
            if (downloadedFile != null)
                downloadedFile.delete();
            downloadedFile = null;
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
        if (downloadedFile != null)
            ret = fileId;

        return ret;
    }
}
