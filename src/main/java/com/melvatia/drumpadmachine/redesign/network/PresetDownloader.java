/*
 * Downloads a preset archive over HTTP, stores it as preset.zip in a given directory, unpacks it
 * and records the preset version beside it. downloadPreset enqueues the request. When a successful
 * response arrives, an AsyncTask runs saveBody, then PresetUnzipper.extract, then writeVersion,
 * and stops at the first step that fails. Progress, per-file extraction counts and the final
 * result all reach the caller through DownloadCallback, with close(0) for success and close(1) for
 * any failure. close can therefore arrive either on the AsyncTask worker thread or on the thread
 * that delivers the Retrofit callback.
 */
package com.melvatia.drumpadmachine.redesign.network;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.melvatia.drumpadmachine.redesign.presetfiles.PresetUnzipper;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PresetDownloader {

    /**
     * Replaced on every successful save, so it only serves the extraction of the latest download.
     */
    private PresetUnzipper unzipper;

    /**
     * onProgress receives tenths of a percent, e.g. 250 when a quarter of the bytes have arrived.
     * onFileExtracted receives a running file count that starts at 1. close ends the download with
     * 0 for success or 1 for failure.
     */
    public interface DownloadCallback {

        void onProgress(int percents);
        void close(int error);
        void onFileExtracted(int extractedAmount);
    }

    /**
     * Only presetId affects the request; version and dir are used only after the body arrives. The
     * call returns at once, and every result is reported through callback.
     */
    public void downloadPreset(final String version, final String presetId, final String dir, final DownloadCallback callback) {
    // For id abc the path is /presets/id/abc.zip. The scheme and authority become the Retrofit
    // base URL, and the path is passed as the per-call URL, which Retrofit resolves against that
    // base.
    Uri presetUrl = Uri.parse("http://content.example:3500/presets/id/" + presetId +".zip");
    String host = presetUrl.getScheme() + "://"+ presetUrl.getAuthority();
    final String presetPath = presetUrl.getPath();

    // A fresh client and Retrofit instance are built for every download.
    OkHttpClient.Builder httpClient = new OkHttpClient.Builder();

    Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(host)
            .client(httpClient.build())
            .build();

    IApiCall downloadService = retrofit.create(IApiCall.class);
    Call<ResponseBody> call = downloadService.downloadFile(presetPath);
    // enqueue runs the request asynchronously, and exactly one of onResponse or onFailure follows.
    call.enqueue(new Callback<ResponseBody>() {
        @Override
        public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
            // isSuccessful covers only 2xx status codes. Any other status ends in close(1) without
            // writing a file.
            if (response.isSuccessful()) {
                Log.d("DownloadFile", "Got the body for the file");

                // Saving and unzipping do blocking disk I/O, so they move off the callback thread
                // into a background task.
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... voids) {
                        boolean writtenToDisk = saveBody(response.body(), dir, callback, version);
                        if (writtenToDisk) {
                            unzipper = new PresetUnzipper(callback);
                            // The zip name is appended directly to dir, so it needs its leading
                            // slash to match the dir/preset.zip path that saveBody wrote.
                            if (unzipper.extract(dir,"/preset.zip")) {
                                // The version is written only after extraction succeeded.
                                writeVersion(dir, version);
                                callback.close(0);
                            } else {
                                callback.close(1);
                            }
                        } else {
                            callback.close(1);
                        }
                        return null;
                    }
                }.execute();

            } else {
                Log.d("DownloadFile", "Connection failed " + response.errorBody());
                callback.close(1);
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable throwable) {
            // Network errors and requests that could not be made end in close(1).
            throwable.printStackTrace();
            if (callback != null) {
                callback.close(1);
            }
        }
    });
    }

    /**
     * Copies the streamed body into dir/preset.zip in 4 KB chunks and reports progress after each
     * chunk. Returns true only if the whole stream was written.
     */
    private boolean saveBody(ResponseBody response, String dir, DownloadCallback callback, String version) {
        InputStream input = null;
        OutputStream output = null;
        try {
            // mkdir creates only the last path segment. If its parent is missing, opening the
            // output stream fails and the method returns false.
            new File(dir).mkdir();
            File fileToSave = new File(dir + "/preset.zip");

            try {
                Log.d("DownloadFile", "File Size=" + response.contentLength());
                input = response.byteStream();
                output = new FileOutputStream(fileToSave);

                byte data[] = new byte[4096];
                int total = 0;
                int count;
                while ((count=input.read(data)) != -1) {
                    total += count;
                    output.write(data, 0, count);
                    // Per-mille progress: 2048 of 8192 bytes gives 0.25 × 1000 = 250. When the
                    // server sends no length, contentLength is -1 and the values come out
                    // negative.
                    float progress = ((float) total / response.contentLength());
                    progress *= (float)1000;
                    int percents = (int) progress;
                    callback.onProgress(percents);
                    Log.d("DownloadFile", "Progress: " + total + "/" + response.contentLength() + " >>>> "
                            + (float) total / response.contentLength());
                }

                output.flush();

                Log.d("DownloadFile", "File saved successfully!");
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("DownloadFile", "Failed to save the file!");
                return false;
            } finally {
                // Both streams are closed on every path. An IOException from closing reaches the
                // outer catch, so the method then returns false even after a complete copy.
                if (input != null) {
                    input.close();
                }

                if (output != null) {
                    output.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("DownloadFile", "Failed to save the file!");
            return false;
        }
    }

    /**
     * Overwrites dir/version with the version string and creates an empty dir/new_api flag file.
     * Failures are only logged to Crashlytics, so the caller still reports close(0).
     */
    private void writeVersion(String dir, String version) {
        File versionFile = new File(dir + "/version");
        File newApiFlagFile = new File(dir + "/new_api");
        if (!versionFile.exists()) {
            try {
                versionFile.createNewFile();
            } catch (IOException e) {
                Crashlytics.log("IOException while creating preset version file");
                Crashlytics.logException(e);
            }
        }
        if (!newApiFlagFile.exists()) {
            try {
                newApiFlagFile.createNewFile();
            } catch (IOException e) {
                Crashlytics.log("IOException while creating preset version file");
                Crashlytics.logException(e);
            }
        }
        try (BufferedWriter writer = new BufferedWriter(new FileWriter(versionFile, false))) {
            writer.write(version);
        } catch (IOException e) {
            Crashlytics.log("IOException while writing preset version file");
            Crashlytics.logException(e);
        }
    }
}
