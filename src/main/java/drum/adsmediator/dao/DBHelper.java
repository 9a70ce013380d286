/*
 * Stores ad mediation settings in a local SQLite database and answers which ad adapter classes to
 * use for the device's country. On creation it builds two tables and fills them through
 * fetchSettings, which hands the loaded default JSON to saveSettings. saveSettings validates the
 * JSON, empties the settings table and writes one row per ad type, provider and country, plus
 * key/value default rows. The banner, interstitial and rewarded queries use the device country,
 * fall back to "world" when that country has no rows, then put the configured default provider's
 * class at the head of the list. The listener set through setListener receives validation errors
 * and save success.
 */
package drum.adsmediator.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import drum.adsmediator.ads.banner.BannerAdMob;
import drum.adsmediator.ads.banner.BannerFacebook;
import drum.adsmediator.ads.banner.BannerMobFox;
import drum.adsmediator.ads.banner.BannerYandex;
import drum.adsmediator.ads.interstitial.InterstitialAdMob;
import drum.adsmediator.ads.interstitial.InterstitialChartboost;
import drum.adsmediator.ads.interstitial.InterstitialFacebook;
import drum.adsmediator.ads.interstitial.InterstitialMobFox;
import drum.adsmediator.ads.interstitial.InterstitialOgury;
import drum.adsmediator.ads.interstitial.InterstitialYandex;
import drum.adsmediator.ads.rewarded.RewardedAdMob;
import drum.adsmediator.ads.rewarded.RewardedChartboost;
import drum.adsmediator.ads.rewarded.RewardedUnity;
import drum.adsmediator.dao.model.AdRecord;
import drum.adsmediator.helper.AdsUtils;
import drum.adsmediator.helper.DefaultSettingsLoader;
import drum.adsmediator.helper.JsonHelper;
import drum.adsmediator.model.config.AdConfig;
import drum.adsmediator.model.config.AdTargetGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Ad kinds as stored in the adType column of the settings table.
     */
    public enum AdType {
        BANNER, REWARDED_VIDEO, INTERSTITIAL;

        /**
         * Returns the same text as name(); queryClasses matches the stored adType against this
         * value, so it must stay equal to what saveSettings writes.
         */
        public String getTypeName() {
            switch (this) {
                case BANNER:
                    return "BANNER";
                case REWARDED_VIDEO:
                    return "REWARDED_VIDEO";
                case INTERSTITIAL:
                    return "INTERSTITIAL";
            }
            // Never reached for the three constants, but the compiler needs a return after a
            // non-exhaustive switch.
            return null;
        }
    }

    /**
     * Any change to this number makes SQLiteOpenHelper call onUpgrade or onDowngrade, which drop
     * both tables and rebuild them from the default config.
     */
    private final static int DATABASE_VERSION = 9;
    private final static String DATABASE_NAME = "DBSettings.db";

    /**
     * volatile lets getInstance's double-checked locking publish a fully built instance to other
     * threads.
     */
    private static volatile DBHelper instance;

    /**
     * Maps lowercase provider keys used in the config to fully qualified adapter class names;
     * lookups go through getBannerClass and its siblings, which lowercase the key first.
     */
    public final static HashMap<String, String> bannerClasses = new HashMap<>();
    public final static HashMap<String, String> interstitialClasses = new HashMap<>();
    public final static HashMap<String, String> rewardedClasses = new HashMap<>();

    static {
        bannerClasses.put("admob", BannerAdMob.class.getName());
        bannerClasses.put("mobfox", BannerMobFox.class.getName());
        bannerClasses.put("facebook", BannerFacebook.class.getName());
        bannerClasses.put("yandex", BannerYandex.class.getName());

        interstitialClasses.put("admob", InterstitialAdMob.class.getName());
        interstitialClasses.put("chartboost", InterstitialChartboost.class.getName());
        interstitialClasses.put("mobfox", InterstitialMobFox.class.getName());
        interstitialClasses.put("ogury", InterstitialOgury.class.getName());
        interstitialClasses.put("facebook", InterstitialFacebook.class.getName());
        interstitialClasses.put("yandex", InterstitialYandex.class.getName());

        rewardedClasses.put("admob", RewardedAdMob.class.getName());
        rewardedClasses.put("unityads", RewardedUnity.class.getName());
        rewardedClasses.put("chartboost", RewardedChartboost.class.getName());
    }

    /**
     * Used to load the default config and to read the country code; the singleton keeps the
     * Context from the first getInstance call.
     */
    private Context context;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        // One row per ad type, provider and country; insertSetting overwrites the adUpdated
        // default with epoch milliseconds.
        database.execSQL("CREATE TABLE settings (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "adType TEXT," +
                "adSource TEXT," +
                "clazzName TEXT," +
                "countries TEXT," +
                "adUpdated DATETIME DEFAULT CURRENT_TIMESTAMP," +
                "adSize TEXT)");

        // Key/value rows whose settType is "checkForUpdatesIn", "banner", "interstitial" or
        // "rewardedVideo".
        database.execSQL("CREATE TABLE settingsDefault (" +
                "settType TEXT," +
                "settValue TEXT)");

        // Writes go through the handle passed in rather than getWritableDatabase, which
        // SQLiteOpenHelper refuses to reenter while onCreate is running.
        fetchSettings(database);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // All stored rows are discarded; onCreate then repopulates them from the defaults.
        db.execSQL("DROP TABLE IF EXISTS settings");
        db.execSQL("DROP TABLE IF EXISTS settingsDefault");
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Without this override SQLiteOpenHelper throws on a version downgrade; here a downgrade
        // rebuilds the tables just like an upgrade.
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Lookup ignores case, so a key written in any case resolves to the same class; a null name or
     * an unknown key gives null.
     */
    public static String getBannerClass(String name) {
        return name == null ? null : bannerClasses.get(name.toLowerCase());
    }

    public static String getInterstitialClass(String name) {
        return name == null ? null : interstitialClasses.get(name.toLowerCase());
    }

    public static String getRewardedClass(String name) {
        return name == null ? null : rewardedClasses.get(name.toLowerCase());
    }

    /**
     * The unsynchronized check skips locking once the instance exists; the second check inside the
     * lock stops two threads that both saw null from each building one. Contexts passed after the
     * first call are ignored.
     */
    public static DBHelper getInstance(Context context) {
        if (instance == null) {

            synchronized (DBHelper.class) {
                if (instance == null) {
                    instance = new DBHelper(context);
                }
            }
        }
        return instance;

    }

    /**
     * Receives onError when saveSettings rejects a config and onSuccess after a full save; when
     * null, both outcomes are silent.
     */
    private JsonHelper.ValidationCallback listener;

    public void setListener(JsonHelper.ValidationCallback listener) {
        this.listener = listener;
    }

    /**
     * Clears only settings; settingsDefault rows are left in place.
     */
    private void clearSettings(SQLiteDatabase database) {
        database.execSQL("delete from settings");
    }

    /**
     * Load errors are ignored, so when the default config cannot be read the tables stay as they
     * were, empty on first creation.
     */
    public void fetchSettings(SQLiteDatabase database) {
        DefaultSettingsLoader.loadDefaultSettings(context, new DefaultSettingsLoader.LoadCallback() {
            @Override
            public void onLoaded(String jsonConfig) {
                saveSettings(jsonConfig, database);
            }

            @Override
            public void onLoadError(String errorMessage) {

            }
        });
    }

    /**
     * clazzName is null when the provider key is not in the class maps; returns the new row id, or
     * -1 if SQLite rejects the insert.
     */
    private long insertSetting(AdRecord record, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("adType", record.getAdType());
        contentValues.put("countries", record.getCountries());
        contentValues.put("adSource", record.getAdSource());
        contentValues.put("adUpdated", System.currentTimeMillis());
        contentValues.put("clazzName", record.getClazzName());

        return database.insert("settings", null, contentValues);
    }

    /**
     * Each of these three getters returns class names for the device country in query order, with
     * the default provider's class possibly placed first.
     */
    public List<String> getBannerClasses() {
        String country = AdsUtils.getCountryCode(context);
        return queryClasses(AdType.BANNER, country);
    }

    public List<String> getRewardedClasses() {
        String country = AdsUtils.getCountryCode(context);
        return queryClasses(AdType.REWARDED_VIDEO, country);
    }

    public List<String> getInterstitialClasses() {
        String country = AdsUtils.getCountryCode(context);
        return queryClasses(AdType.INTERSTITIAL, country);
    }

    /**
     * A null country is treated as "world". The country is lowercased only here, so stored rows
     * match only if their countries value was saved in lowercase.
     */
    private List<String> queryClasses(AdType type, String country) {
        List<String> sourceClasses = new ArrayList<>();
        if (country == null) {
            country = "world";
        }
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("settings", new String[]{"clazzName"},
                "adType = ? and countries = ?",
                new String[]{type.getTypeName(), country.toLowerCase()},
                null, null, null);

        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    // Can add null when a row was saved for a provider key with no known class.
                    String clazzName = c.getString(c.getColumnIndex("clazzName"));
                    sourceClasses.add(clazzName);
                }
                while (c.moveToNext());
            }
            c.close();
        }

        // Example: country "de" with no banner rows recurses with "world"; that call cannot
        // recurse again because its country is already "world". The inner call already applies the
        // default, and the outer applyDefaultClass then finds it present and adds nothing.
        if (country.compareToIgnoreCase("world") != 0 && sourceClasses.size() == 0) {//Look up for the default country
            sourceClasses = queryClasses(type, "world");
        }

        applyDefaultClass(sourceClasses, type);

        return sourceClasses;
    }

    /**
     * Puts the default provider's class for this ad type at index 0 of the list, unless it is
     * already there in any case. Example: list [A, B] and default C gives [C, A, B]; default A
     * leaves [A, B].
     */
    private void applyDefaultClass(List<String> sourceClasses, AdType type) {
        // These keys match the settType values written by saveSettings through insertDefault.
        String defType = "";
        SQLiteDatabase db = getWritableDatabase();
        switch (type) {
            case BANNER:
                defType = "banner";
                break;
            case INTERSTITIAL:
                defType = "interstitial";
                break;
            case REWARDED_VIDEO:
                defType = "rewardedVideo";
                break;
            default:
                return;
        }
        // The selection is built by concatenation, but defType can only be one of the three fixed
        // strings set above.
        Cursor c = db.query("settingsDefault", new String[]{"settType", "settValue"},
                "settType = '" + defType + "'",
                null,
                null, null, null);
        // The loop keeps the value of the last matching row returned, so when several rows share a
        // settType, that row wins.
        String val = "";
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    val = c.getString(c.getColumnIndex("settValue"));
                }
                while (c.moveToNext());
            }
            c.close();
        }

        // No default configured for this type leaves the list unchanged.
        if (TextUtils.isEmpty(val)) {
            return;
        }

        String defaultClazz = "";
        switch (type) {
            case BANNER:
                defaultClazz = getBannerClass(val);
                break;
            case REWARDED_VIDEO:
                defaultClazz = getRewardedClass(val);
                break;
            case INTERSTITIAL:
                defaultClazz = getInterstitialClass(val);
                break;
            default:
                return;
        }

        // A default key with no known class adds nothing.
        if (TextUtils.isEmpty(defaultClazz)) {
            return;
        }

        boolean needToAdd = true;
        for (String clazz : sourceClasses) {
            if (defaultClazz.equalsIgnoreCase(clazz)) {
                needToAdd = false;
                break;
            }
        }

        if (needToAdd) {
            sourceClasses.add(0, defaultClazz);
        }
    }

    /**
     * Reads the last "checkForUpdatesIn" row, as in applyDefaultClass, and converts it with
     * JsonHelper.parseDuration; an empty string is passed when no such row exists.
     */
    public long getUpdateInterval() {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = db.query("settingsDefault", new String[]{"settType", "settValue"},
                "settType = 'checkForUpdatesIn'",
                null,
                null, null, null);
        String val = "";
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    val = c.getString(c.getColumnIndex("settValue"));
                }
                while (c.moveToNext());
            }
            c.close();
        }
        return JsonHelper.parseDuration(val);
    }

    /**
     * Validation gates the whole save: an invalid config leaves both tables untouched and only
     * reaches the listener's onError. The validation callback's own onSuccess does nothing; the
     * listener's onSuccess fires only after every insert.
     */
    public void saveSettings(String jsonConfig, SQLiteDatabase database) {
        if (JsonHelper.validate(jsonConfig, new JsonHelper.ValidationCallback() {
            @Override
            public void onError(String errorMessage) {
                if (listener != null) {
                    listener.onError(errorMessage);
                }
            }

            @Override
            public void onSuccess() {
            }
        })) {

            // Only settings is cleared, so each save appends new default rows beside earlier ones,
            // and readers take the last one returned.
            clearSettings(database);

            AdConfig adConfig = JsonHelper.parse(jsonConfig);
            // Each provider in a group is paired with each country in its targets, so 2 banner
            // providers and 3 countries give 6 banner rows.
            for (AdTargetGroup targetGroup : adConfig.settings) {
                if (targetGroup.bannerTargets != null) {
                    for (String bannerTarget : targetGroup.bannerTargets) {
                        for (String country : targetGroup.targets) {
                            // The provider key is stored lowercased, while the country is stored
                            // as written in the config.
                            insertSetting(new AdRecord(AdType.BANNER.getTypeName(), bannerTarget.toLowerCase(), getBannerClass(bannerTarget), country), database);
                        }
                    }
                }

                if (targetGroup.interstitialTargets != null) {
                    for (String interstitialTarget : targetGroup.interstitialTargets) {
                        for (String country : targetGroup.targets) {
                            insertSetting(new AdRecord(AdType.INTERSTITIAL.getTypeName(), interstitialTarget.toLowerCase(), getInterstitialClass(interstitialTarget), country), database);
                        }
                    }
                }

                if (targetGroup.rewardedVideoTargets != null) {
                    for (String rewardedVideoTarget : targetGroup.rewardedVideoTargets) {
                        for (String country : targetGroup.targets) {
                            insertSetting(new AdRecord(AdType.REWARDED_VIDEO.getTypeName(), rewardedVideoTarget.toLowerCase(), getRewardedClass(rewardedVideoTarget), country), database);
                        }
                    }
                }
            }

            // Defaults are written after the per-country rows; insertDefault skips a null or empty
            // value.
            insertDefault("checkForUpdatesIn", adConfig.defaults.checkForUpdatesIn, database);
            insertDefault("banner", adConfig.defaults.banner, database);
            insertDefault("interstitial", adConfig.defaults.interstitial, database);
            insertDefault("rewardedVideo", adConfig.defaults.rewardedVideo, database);

            if (listener != null) {
                listener.onSuccess();
            }
        }
    }

    /**
     * Skips an empty or null type or value, so a missing default in the config writes no row.
     */
    public void insertDefault(String type, String value, SQLiteDatabase database) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(value)) {
            return;
        }
        ContentValues contentValues = new ContentValues();
        contentValues.put("settType", type);
        contentValues.put("settValue", value);

        database.insert("settingsDefault", null, contentValues);
    }
}
