package drum.adsmediator.helper;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public final class AdsUtils {
    /**
     * The SIM's country, else the locale's, in lower case; null when neither is known.
     */
    public static String getCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = tm == null ? null : tm.getSimCountryIso();
        if (TextUtils.isEmpty(country)) country = Locale.getDefault().getCountry();
        return TextUtils.isEmpty(country) ? null : country.toLowerCase(Locale.US);
    }

    /**
     * What a failure report names the device by: its country, or world.
     */
    public static String getInfo(Context context) {
        String country = getCountryCode(context);
        return country == null ? "world" : country;
    }
}
