package com.melvatia.drumpadmachine;

import android.content.Context;

import java.io.File;

/**
 * Removes the files the app left in its cache.
 */
final class DataCleaner {
    static void clean(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile()) f.delete();
        }
    }
}
