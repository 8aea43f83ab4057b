/*
 * Works as an AsyncTask. onPreExecute, on the main thread, shows the optional dialog.
 * doInBackground streams the response into destPath and publishes byte counts. onProgressUpdate
 * and onPostExecute then pass these to the listener on the main thread. Only the first URL given
 * to execute is used.
 */
package com.welvavan.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.welvavan.logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file off the main thread: {@code execute(url)}. The listener hears the
 * progress in bytes (max is -1 when the server does not say the length) and the end:
 * {@link #STATE_FINISHED} with the file's path, or {@link #STATE_FAILED}. With showProgress a
 * progress dialog is shown on the given (Activity) context while it runs.
 */
public class UtilsDownloadFile extends AsyncTask<String, Integer, Boolean> {
    private static final String TAG = "UtilsDownloadFile";

    /**
     * The listener receives only these two end states.
     */
    public static final int STATE_FAILED = 2;
    public static final int STATE_FINISHED = 3;

    public interface DownloadListener {
        void onProgress(int cur, int max);

        void onStateChanged(int state, String path);
    }

    private final Context context;
    private final String destPath;
    private final boolean showProgress;
    private final DownloadListener listener;
    /**
     * Set only when showProgress is true. The progress and end callbacks check it for null.
     */
    private ProgressDialog dialog;

    public UtilsDownloadFile(Context context, String destPath, boolean showProgress, DownloadListener listener) {
        this.context = context;
        this.destPath = destPath;
        this.showProgress = showProgress;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            dialog = new ProgressDialog(context);
            dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog.setMessage("正在下载...");
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        File file = new File(destPath);
        // Creates the destination's folders so the FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any status other than 200 ends as a failure before the file is opened.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Logger.e(TAG, "HTTP %d for %s", connection.getResponseCode(), urls[0]);
                return false;
            }
            // -1 when the response gives no length. The value goes to the listener unchanged.
            int max = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int cur = 0;
                int n;
                // Progress is published after every chunk read, at most 8 KB each.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    cur += n;
                    publishProgress(cur, max);
                }
            } finally {
                out.close();
                in.close();
            }
            return true;
        } catch (IOException e) {
            Logger.e(TAG, "download of %s failed", urls[0], e);
            // On an I/O error the partly written file is removed.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // When the length is unknown (-1), the dialog keeps its initial state, but the listener
        // still hears every update.
        if (dialog != null && values[1] > 0) {
            dialog.setMax(values[1]);
            dialog.setProgress(values[0]);
        }
        listener.onProgress(values[0], values[1]);
    }

    @Override
    protected void onPostExecute(Boolean success) {
        if (dialog != null) {
            dialog.dismiss();
        }
        // destPath is passed on failure too; only the state tells whether the file is complete.
        listener.onStateChanged(success ? STATE_FINISHED : STATE_FAILED, destPath);
    }
}
