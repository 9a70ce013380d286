/*
 * Unpacks a downloaded preset archive into its directory and reports each written file to the
 * download callback. extract reads dirName + zipName entry by entry, skips entries whose canonical
 * path would fall outside dirName, creates directories and copies file entries out. Only after the
 * whole archive is read does it drop an empty preset_downloaded marker and delete the archive. On
 * an IOException it returns false, creates no marker and keeps the archive. The streams are fields
 * so the catch block can close whatever was opened.
 */
package com.melvatia.drumpadmachine.redesign.presetfiles;

import com.melvatia.drumpadmachine.redesign.network.PresetDownloader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PresetUnzipper {

    private PresetDownloader.DownloadCallback listener;
    private ZipInputStream zipStream;
    private InputStream inputStream;

    public PresetUnzipper(PresetDownloader.DownloadCallback listener) {
        this.listener = listener;
    }

    public boolean extract(String dirName, String zipName) {
        byte[] buffer = new byte[1024];
        //open zip file for reading
        try {
            // zipName is concatenated without a separator, so callers pass it with a leading
            // slash, such as /preset.zip.
            inputStream = new FileInputStream(dirName + zipName);
            zipStream = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zEntry; //each file in dir
            // Counts written files only; directory entries and skipped entries do not advance it.
            int i = 0;
            while ((zEntry = zipStream.getNextEntry()) != null) {
                String fileName = zEntry.getName();
                //skip entries that would land outside the target directory
                if (!new File(dirName + "/" + fileName).getCanonicalPath()
                        .startsWith(new File(dirName).getCanonicalPath() + File.separator)) {
                    // With dirName /data/p, the entry ../x resolves to /data/x and is skipped. The
                    // appended separator keeps a sibling such as /data/p2 from passing the prefix
                    // test.
                    continue;
                }
                if (zEntry.isDirectory()) {
                    //if its a directory, create it
                    File dir = new File(dirName + "/" + fileName);
                    dir.mkdirs();
                    continue;
                }
                //create the entry's folders and file outputstream
                new File(dirName + "/" + fileName).getParentFile().mkdirs();
                // Parent folders are created first because an archive may list a file without a
                // matching directory entry. An existing file at that path is overwritten.
                try (FileOutputStream fileOutputStream = new FileOutputStream(
                        dirName + "/" + fileName)) {
                    int len;
                    // read returns -1 at the end of the current entry, not at the end of the whole
                    // archive.
                    while ((len = zipStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, len);
                    }
                }
                // The pre-increment makes the first file report 1.
                listener.onFileExtracted(++i);
                zipStream.closeEntry(); // close this zip entry
            }
            //close zip
            zipStream.close();
            // Reached only after every entry was read without error.
            markDownloaded(dirName); //mark preset as available
            deleteArchive(dirName, zipName);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            // Closing the zip stream also closes the underlying file stream. Files extracted
            // before the error stay on disk.
            try {
                if (zipStream != null) zipStream.close();
            } catch (IOException ignored) {
            }
        }
        return false;
    }

    /**
     * A failure to create the marker is only printed, so extract still returns true.
     */
    private void markDownloaded(String dirName) {
        //markup file for a downloaded preset
        File presetDownloadedFile = new File(dirName + "/preset_downloaded");
        try {
            presetDownloadedFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The result of delete is ignored, so a leftover archive does not change the outcome.
     */
    private void deleteArchive(String dirName, String zipName) {
        File presetArchive = new File(dirName + zipName);
        if (presetArchive.exists()) {
            presetArchive.delete();
        }
    }
}
