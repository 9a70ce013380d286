/*
 * Downloads the ads config JSON over HTTP and hands the body, or an error message, to a
 * ConfigListener. Each call starts its own thread, so the listener is called on that worker
 * thread, not on the caller's. Only status 200 counts as success. Other statuses, a malformed URL,
 * I/O failures and any other exception all end in onConfigError. The connection is disconnected in
 * finally whenever it was opened.
 */
package drum.adsmediator.network;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ConfigFetcher {

    private static final String configFileName = "config.json";
    private static final String configURL = "http://ads-config.example:3500/ads/v1/" + configFileName;

    public interface ConfigListener {
        /**
         * Called on the fetch thread; callers must switch threads themselves before touching UI.
         */
        void onConfigLoaded(final String jsonConfig);

        void onConfigError(final String errorMessage);
    }

    public static void fetchConfig(ConfigListener listener) {
        new Thread(new Runnable() {
            public void run() {
                HttpURLConnection urlConnection = null;
                try {
                    // create connection
                    URL urlToRequest = new URL(configURL);
                    urlConnection = (HttpURLConnection) urlToRequest.openConnection();
                    urlConnection.setConnectTimeout(30000);

                    // getResponseCode sends the request and waits for the status line.
                    if (urlConnection.getResponseCode() == 200) {
                        InputStream in = urlConnection.getInputStream();
                        InputStreamReader isw = new InputStreamReader(in, "UTF-8");

                        BufferedReader reader = new BufferedReader(isw);
                        StringBuffer strBuffer = new StringBuffer();
                        String line = "";
                        // readLine drops line terminators, so the joined text has no newlines;
                        // JSON tokens stay intact because a raw newline cannot occur inside a JSON
                        // string.
                        while ((line = reader.readLine()) != null) {
                            strBuffer.append(line);
                        }

                        String configJson = strBuffer.toString();

                        if (listener != null) {
                            listener.onConfigLoaded(configJson);
                        }
                    } else {
                        if (listener != null) {
                            // A second getResponseCode call returns the status already read.
                            listener.onConfigError("REST Error, Status = " + urlConnection.getResponseCode());
                        }
                    }

                } catch (MalformedURLException e) {
                    // MalformedURLException is a subclass of IOException, so it has to be caught
                    // first to get its own message.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onConfigError("REST Error, MalformedURLException = " + e.getMessage());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onConfigError("REST Error, IOException = " + e.getMessage());
                    }
                } catch (Exception e) {
                    // The broad catch also turns runtime exceptions into onConfigError, so a
                    // failure does not end the thread unreported.
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onConfigError("REST Error, Exception = " + e.getMessage());
                    }
                } finally {
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }
        }).start();
    }
}
