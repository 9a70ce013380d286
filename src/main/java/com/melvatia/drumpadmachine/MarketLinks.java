/*
 * Opens store pages for a fixed set of app packages. Each method logs a user-action event through
 * AppDialogs.trackEvent, then hands AppDialogs.openMarket a market: URI and an https web URL for
 * the same package id. Both URLs end with a referrer query suffix selected by the GOOGLE_REFERER
 * constant, so changing that one constant retags every link.
 */
package com.melvatia.drumpadmachine;

import android.app.Activity;

// Declares all links to market
public abstract class MarketLinks {

    /**
     * Referrer codes compared against GOOGLE_REFERER; they have meaning only through the switch
     * labels that test them.
     */
    private static final int REFERER_DPM = 0;
    private static final int REFERER_DUBSTEP_DPM = 1;
    private static final int REFERER_TRAP_DPM = 2;
    private static final int REFERER_DPM_PRO = 3;
    private static final int REFERER_CLUB_DPM = 4;
    private static final int REFERER_HIPHOP_DPM = 5;
    /**
     * Selects the referrer suffix that all links carry; with the current value, every method
     * appends the dubstep_dpm suffix.
     */
    private static final int GOOGLE_REFERER = REFERER_DUBSTEP_DPM;

    /**
     * Picks its suffix through its own switch instead of getReferrerSuffix, so an edit to the
     * suffix strings has to be made in both places.
     */
    static void openDpmMarket(Activity activity) {
        AppDialogs.trackEvent("open_dpm_page", "market_google", 0L, "user_action");
        String ref = "";
        // Trace: GOOGLE_REFERER is REFERER_DUBSTEP_DPM (1), so the first case matches and ref
        // becomes the dubstep_dpm suffix. A value with no case leaves ref empty, and the bare URLs
        // are opened.
        switch (GOOGLE_REFERER) {
            case REFERER_DUBSTEP_DPM:
                ref = "&referrer=utm_source%3Ddubstep_dpm";
                break;
            case REFERER_TRAP_DPM:
                ref = "&referrer=utm_source%3Dtrap_dpm";
                break;
            case REFERER_DPM_PRO:
                ref = "&referrer=utm_source%3Ddpm_pro";
                break;
            case REFERER_CLUB_DPM:
                ref = "&referrer=utm_source%3Dclub_dpm";
                break;
            case REFERER_HIPHOP_DPM:
                ref = "&referrer=utm_source%3Dhiphop_dpm";
                break;
        }
        // The same suffix is appended to both the market: URI and the web URL, so whichever one
        // openMarket uses carries the referrer.
        AppDialogs.openMarket("market://details?id=com.melvatia.drumpadmachine" + ref, "https://play.google.com/store/apps/details?id=com.melvatia.drumpadmachine" + ref, activity);
    }

    static void openDubstepMarket(Activity activity) {
        AppDialogs.trackEvent("open_dubstep_dpm_page", "market_google", 0L, "user_action");
        String ref = MarketLinks.getReferrerSuffix();
        AppDialogs.openMarket("market://details?id=com.melvatia.dubstepdrumpadmachine" + ref, "https://play.google.com/store/apps/details?id=com.melvatia.dubstepdrumpadmachine" + ref, activity);
    }

    static void openTrapMarket(Activity activity) {
        AppDialogs.trackEvent("open_trap_dpm_page", "market_google", 0L, "user_action");
        String ref = MarketLinks.getReferrerSuffix();
        AppDialogs.openMarket("market://details?id=com.melvatia.trapdrumpadmachine" + ref, "https://play.google.com/store/apps/details?id=com.melvatia.trapdrumpadmachine" + ref, activity);
    }

    static void openClubMarket(Activity activity) {
        AppDialogs.trackEvent("open_club_dpm_page", "market_google", 0L, "user_action");
        String ref = MarketLinks.getReferrerSuffix();
        AppDialogs.openMarket("market://details?id=com.melvatia.clubdrumpadmachine" + ref, "https://play.google.com/store/apps/details?id=com.melvatia.clubdrumpadmachine" + ref, activity);
    }

    static void openDpmProMarket(Activity activity) {
        AppDialogs.trackEvent("open_dpm_pro_page", "market_google", 0L, "user_action");
        String ref = MarketLinks.getReferrerSuffix();
        AppDialogs.openMarket("market://details?id=com.melvatia.drumpadmachinepro" + ref, "https://play.google.com/store/apps/details?id=com.melvatia.drumpadmachinepro" + ref, activity);
    }

    static void openPianoVoiceMarket(Activity activity) {
        AppDialogs.trackEvent("open_piano_voice_page", "market_google", 0L, "user_action");
        String ref = MarketLinks.getReferrerSuffix();
        AppDialogs.openMarket("market://details?id=com.melvatia.pianovoice" + ref, "https://play.google.com/store/apps/details?id=com.melvatia.pianovoice" + ref, activity);
    }

    /**
     * Maps GOOGLE_REFERER to the query string appended after the package id. It starts with "&"
     * because the URLs already carry the id parameter. A code with no case returns the empty
     * string.
     */
    private static String getReferrerSuffix() {
        String ref = "";
        switch (MarketLinks.GOOGLE_REFERER) {
            case MarketLinks.REFERER_DPM:
                ref = "&referrer=utm_source%3Ddpm";
                break;
            case MarketLinks.REFERER_DUBSTEP_DPM:
                ref = "&referrer=utm_source%3Ddubstep_dpm";
                break;
            case MarketLinks.REFERER_TRAP_DPM:
                ref = "&referrer=utm_source%3Dtrap_dpm";
                break;
            case MarketLinks.REFERER_DPM_PRO:
                ref = "&referrer=utm_source%3Ddpm_pro";
                break;
            case MarketLinks.REFERER_CLUB_DPM:
                ref = "&referrer=utm_source%3Dclub_dpm";
                break;
            case MarketLinks.REFERER_HIPHOP_DPM:
                ref = "&referrer=utm_source%3Dhiphop_dpm";
                break;
        }
        return ref;
    }
}
