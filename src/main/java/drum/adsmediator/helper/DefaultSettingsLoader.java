/*
 * Reads the bundled asset ads_default_config.json into a string and hands it to the callback's
 * onLoaded, or on an IOException hands over only its message. The call is synchronous, so the
 * callback runs on the caller's thread before this method returns.
 */
package drum.adsmediator.helper;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.ByteArrayOutputStream;

/**
 * Reads the default ads config that ships with the app as an asset.
 */
public final class DefaultSettingsLoader {
    static final String DEFAULT_CONFIG_ASSET = "ads_default_config.json";

    public interface LoadCallback {
        void onLoaded(String jsonConfig);

        void onLoadError(String errorMessage);
    }

    public static void loadDefaultSettings(Context context, LoadCallback callback) {
        try (InputStream in = context.getAssets().open(DEFAULT_CONFIG_ASSET)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
            // Bytes are decoded only once all of them are read, so a multi-byte UTF-8 character
            // split across two 4096-byte chunks stays whole.
            callback.onLoaded(out.toString("UTF-8"));
        } catch (IOException e) {
            callback.onLoadError(e.getMessage());
        }
    }
}
