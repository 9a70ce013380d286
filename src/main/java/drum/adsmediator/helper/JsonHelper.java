package drum.adsmediator.helper;

import com.google.gson.GsonBuilder;

import drum.adsmediator.model.config.AdConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks, parses and reads the ads config JSON (see AdConfig).
 */
public final class JsonHelper {
    /**
     * Interval used when checkForUpdatesIn is missing or unreadable.
     */
    static final long DEFAULT_UPDATE_INTERVAL = TimeUnit.HOURS.toMillis(24);
    private static final Pattern DURATION = Pattern.compile("(\\d+)\\s*([smhd]?)");

    public interface ValidationCallback {
        void onError(String errorMessage);

        void onSuccess();
    }

    /**
     * True when the config has a "default" object and a "setting" list whose groups each name
     * their "target" countries. Each fault found goes to the callback's onError.
     */
    public static boolean validate(String json, ValidationCallback callback) {
        try {
            JSONObject root = new JSONObject(json);
            if (!root.has("default")) throw new JSONException("missing \"default\"");
            root.getJSONObject("default");
            JSONArray groups = root.getJSONArray("setting");
            for (int i = 0; i < groups.length(); i++) {
                if (!groups.getJSONObject(i).has("target"))
                    throw new JSONException("setting " + i + " has no \"target\"");
                groups.getJSONObject(i).getJSONArray("target");
            }
        } catch (JSONException e) {
            if (callback != null) callback.onError("Invalid ads config: " + e.getMessage());
            return false;
        }
        if (callback != null) callback.onSuccess();
        return true;
    }

    public static AdConfig parse(String json) {
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(json, AdConfig.class);
    }

    /**
     * Milliseconds of a duration such as "90s", "30m", "6h" or "1d"; a bare number counts
     * seconds.
     */
    public static long parseDuration(String value) {
        Matcher m = DURATION.matcher(value == null ? "" : value.trim());
        if (!m.matches()) return DEFAULT_UPDATE_INTERVAL;
        long amount = Long.parseLong(m.group(1));
        switch (m.group(2)) {
            case "m":
                return TimeUnit.MINUTES.toMillis(amount);
            case "h":
                return TimeUnit.HOURS.toMillis(amount);
            case "d":
                return TimeUnit.DAYS.toMillis(amount);
            default:
                return TimeUnit.SECONDS.toMillis(amount);
        }
    }
}
