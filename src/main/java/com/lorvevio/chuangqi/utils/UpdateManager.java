/*
 * Downloads an apk from a URL on a background thread into a fixed file in the cache. Then, on the
 * UI thread, it starts the package installer on that file through a FileProvider content URI. If
 * the download fails, it shows a toast and installs nothing.
 */
package com.lorvevio.chuangqi.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a new apk into the app's cache and hands it to the package installer.
 */
public class UpdateManager {
    private static final String TAG = "Chuangqi";
    private static UpdateManager mInstance;

    public static synchronized UpdateManager getInstance() {
        if (mInstance == null) {
            mInstance = new UpdateManager();
        }
        return mInstance;
    }

    public void start(final Activity activity, final String url) {
        // Network reads may not run on the main thread. The download gets its own thread and hands
        // back to the UI thread for the toast or the install.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file name is the same each time, so a new download overwrites the last one.
                final File apk = new File(activity.getCacheDir(), "update.apk");
                try {
                    download(url, apk);
                } catch (Exception e) {
                    Log.e(TAG, "update download failed: " + url + " " + e);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "更新下载失败，请检查网络后重试", Toast.LENGTH_LONG).show();
                        }
                    });
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        install(activity, apk);
                    }
                });
            }
        }).start();
    }

    private void download(String url, File file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setReadTimeout(15000);
        // getInputStream throws on an HTTP error status such as 404 before the file is opened.
        // Both streams are closed, and the connection is dropped in every case.
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } finally {
            connection.disconnect();
        }
    }

    private void install(Activity activity, File apk) {
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Without this read grant the installer could not open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
