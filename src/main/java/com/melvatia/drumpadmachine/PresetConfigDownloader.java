/*
 * Fetches one URL into a file on a background thread and reports a single result code to the
 * listener on the main looper. execute starts the thread. download does the blocking work and
 * returns the HTTP status or -1, and that code is posted back so the listener can touch views.
 * Each call to execute starts its own thread and its own download.
 */
package com.melvatia.drumpadmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file on its own thread and tells the listener, on the main thread, the HTTP result
 * code (-1 when the connection failed). Only a 200 answer is written to the target file.
 */
class PresetConfigDownloader {

    interface DownloadListener {
        void onDownloadFinished(int code);
    }

    private final String url;
    private final String targetPath;
    private final boolean overwrite;
    private final DownloadListener listener;

    /**
     * Without overwrite, an existing target file is kept and reported as 200.
     */
    PresetConfigDownloader(Context context, String url, String targetPath, boolean overwrite, DownloadListener listener) {
        this.url = url;
        this.targetPath = targetPath;
        this.overwrite = overwrite;
        this.listener = listener;
    }

    void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final int code = download();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // The listener may be null; the download still runs and only the report is
                        // skipped.
                        if (listener != null) listener.onDownloadFinished(code);
                    }
                });
            }
        }).start();
    }

    private int download() {
        File target = new File(targetPath);
        // With overwrite off, an existing file skips the network entirely and reports success.
        if (!overwrite && target.exists()) return HttpURLConnection.HTTP_OK;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may wait up to 30 seconds before the resulting IOException
            // turns into -1.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            // Any status other than 200 is passed back as it is, and nothing is written.
            if (code != HttpURLConnection.HTTP_OK) return code;
            // The body goes first to a temporary .part file in the target's folder, which must
            // already exist. It replaces the target only after the whole stream is copied, and a
            // failed rename reports -1.
            File part = File.createTempFile(target.getName(), ".part", target.getParentFile());
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            }
            if (!part.renameTo(target)) return -1;
            return code;
        } catch (IOException e) {
            return -1;
        } finally {
            if (connection != null) connection.disconnect();
        }
    }
}
