// Stand-in for the Batch push SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It keeps the set-up it is given.
package com.batch.android;

import android.graphics.Bitmap;

public class Batch {
    private static Config config;

    public static void setConfig(Config c) {
        config = c;
    }

    public static Config getConfig() {
        return config;
    }

    public static class Push {
        static String senderId;
        static int smallIconResourceId;
        static Bitmap largeIcon;
        static boolean manualDisplay;

        public static void setGCMSenderId(String id) {
            senderId = id;
        }

        public static void setSmallIconResourceId(int resId) {
            smallIconResourceId = resId;
        }

        public static void setLargeIcon(Bitmap icon) {
            largeIcon = icon;
        }

        public static void setManualDisplay(boolean manual) {
            manualDisplay = manual;
        }
    }
}
