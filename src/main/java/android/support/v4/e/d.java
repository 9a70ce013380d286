package android.support.v4.e;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Text helpers: a(locale) is the locale's layout direction, 1 for right to left and 0 for left to
 * right.
 */
public final class d {
    public static int a(Locale locale) {
        return TextUtils.getLayoutDirectionFromLocale(locale);
    }
}
