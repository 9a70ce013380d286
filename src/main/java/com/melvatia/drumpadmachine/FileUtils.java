/*
 * True for a null reference or for a path where nothing exists.
 */
package com.melvatia.drumpadmachine;

import java.io.File;

public final class FileUtils {
    public static boolean isMissing(File file) {
        return file == null || !file.exists();
    }
}
