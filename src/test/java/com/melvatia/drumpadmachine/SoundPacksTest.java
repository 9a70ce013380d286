/*
 * Covers the sound pack catalogue: fetching the presets config on start and refetching it only
 * after thirty minutes, the new-presets count on the main screen, the sound packs list, and the
 * downloading popup when it succeeds, is cancelled or fails. Also covers the banners flag,
 * PresetConfigDownloader on a reply other than 200, and PresetUnzipper given an entry path that
 * leaves its folder. Network tests run against the test content server; failures come from
 * pointing the http.proxyPort system property elsewhere, and each test restores it in a finally
 * block so later requests reach the server again.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.drumpadmachine.redesign.network.PresetDownloader;
import com.melvatia.drumpadmachine.redesign.presetfiles.PresetUnzipper;
import com.melvatia.dubstepdrumpadmachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SoundPacksTest {

    private static SharedPreferences prefs(Context context) {
        // The same preferences file the app writes, so tests can read and edit its values.
        return context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    }

    private static ListView openSoundPacks(MainActivity activity) {
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(Gravity.LEFT, false);
        activity.showMenu((byte) 1, false);
        // Idling lets the fragment change commit before its list is read.
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.sideMenuList).getView();
    }

    @Test
    public void theDownloadedConfigCountsNewPresetsOnTheMarkerUntilTheSoundPacksAreOpened() {
        MainActivity activity = AppProcess.launch();
        TextView marker = activity.findViewById(R.id.newPresetsMarker);
        // Once the config is downloaded, the marker shows three new presets.
        assertTrue(Waits.until(() -> marker.getVisibility() == View.VISIBLE && "3".equals(marker.getText().toString())));
        openSoundPacks(activity);
        assertEquals(View.GONE, marker.getVisibility());
    }

    @Test
    public void theConfigIsFetchedAgainOnAStartOnlyAfterThirtyMinutes() {
        ActivityController<MainActivity> controller = AppProcess.start();
        MainActivity activity = controller.get();
        File config = new File(activity.getFilesDir(), "presets_config");
        // Waits for both the config file and the stored time of the check.
        assertTrue(Waits.until(() -> config.exists() && prefs(activity).contains("presets-config-last-check")));
        long lastCheck = prefs(activity).getLong("presets-config-last-check", 0);

        // A restart within thirty minutes must not fetch again, so the deleted file stays absent
        // for a full second.
        config.delete();
        controller.pause().stop().restart().resume();
        assertFalse(Waits.until(config::exists, 1000));

        // Moving the last check back 31 minutes, 1,860,000 ms, makes the next start fetch the
        // config again.
        prefs(activity).edit().putLong("presets-config-last-check", lastCheck - 31 * 60 * 1000L).apply();
        controller.pause().stop().restart().resume();
        assertTrue(Waits.until(config::exists));
    }

    @Test
    public void theSoundPacksListTheConfigsPresetsAndAnAvailableOneLoads() throws Exception {
        MainActivity activity = AppProcess.launch();
        assertTrue(Waits.until(() -> new File(activity.getFilesDir(), "presets_config").exists()));
        // Preset 31 is installed locally, so only the third preset still needs a download.
        KitLoadingTest.installPreset(activity, "31");
        ListView list = openSoundPacks(activity);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Chill Step", list.getAdapter().getItem(0));
        assertEquals("Night Bass", list.getAdapter().getItem(1));
        // A preset not on the device gets the to_download suffix.
        assertEquals("Wobble Drop" + activity.getString(R.string.to_download), list.getAdapter().getItem(2));

        // Row 1 is the installed preset 31, which loads at once.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31", PadSoundManager.getCurrentPresetId());

        // Row 2 starts the downloading popup with the preset's id, version, target folder, sample
        // count of six and the logOpen flag.
        openSoundPacks(activity).performItemClick(null, 2, 2);
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(DownloadingPresetPopup.class.getName(), download.getComponent().getClassName());
        assertEquals("32", download.getStringExtra("presetId"));
        assertEquals("1", download.getStringExtra("presetVersion"));
        assertEquals(AppDialogs.getPresetDir(activity, "32").getPath(), download.getStringExtra("samplesDir"));
        assertEquals(6, download.getIntExtra("samplesAmount", 0));
        assertTrue(download.getBooleanExtra("logOpen", false));
    }

    private static Intent popupIntent(Context context, String presetId) {
        // The same extras the sound packs list sends, so a popup built from this intent acts as
        // one started from the list.
        return new Intent(context, DownloadingPresetPopup.class).putExtra("presetId", presetId)
                .putExtra("presetVersion", "1").putExtra("samplesAmount", 6).putExtra("logOpen", true)
                .putExtra("samplesDir", AppDialogs.getPresetDir(context, presetId).getPath());
    }

    @Test
    public void aPresetIsDownloadedExtractedAndOnThePadsWhenThePopupCloses() {
        ActivityController<MainActivity> main = AppProcess.start();
        MainActivity activity = main.get();
        assertTrue(Waits.until(() -> new File(activity.getFilesDir(), "presets_config").exists()));
        openSoundPacks(activity).performItemClick(null, 2, 2);
        // Builds the popup from the intent the main activity just started.
        ActivityController<DownloadingPresetPopup> popup = AppProcess.openStarted(main, DownloadingPresetPopup.class);
        // The popup finishes itself once extraction is done, leaving its label on the extracting
        // text at 100%.
        assertTrue(Waits.until(popup.get()::isFinishing));
        assertEquals(activity.getString(R.string.extracting_preset), ((TextView) popup.get().findViewById(R.id.label)).getText().toString());
        assertEquals("100%", ((TextView) popup.get().findViewById(R.id.percentLabel)).getText().toString());
        // The preset_downloaded marker is written after extraction.
        assertTrue(new File(AppDialogs.getPresetDir(activity, "32"), "preset_downloaded").exists());
        // Closing the popup resumes the main activity, which then loads the new preset.
        AppProcess.close(main, popup);
        assertEquals("32", PadSoundManager.getCurrentPresetId());
    }

    @Test
    public void cancelClosesThePopupAndTheDownloadThatFinishesAfterLoadsNothing() throws Exception {
        MainActivity activity = AppProcess.launch();
        // The zip is fetched before the proxy is redirected, to be replayed later.
        byte[] zip = readAll(new URL("http://content.example:3500/presets/id/31.zip").openStream());
        String port = System.getProperty("http.proxyPort");
        // A loopback socket on a free port with a backlog of one becomes the HTTP proxy, so the
        // popup's request waits unanswered until accept.
        try (ServerSocket held = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("http.proxyPort", Integer.toString(held.getLocalPort()));
            DownloadingPresetPopup popup = Robolectric.buildActivity(DownloadingPresetPopup.class, popupIntent(activity, "31")).setup().get();
            // The popup is cancelled while its request still waits.
            popup.cancel(null);
            assertTrue(popup.isFinishing());
            // Only now is the request answered with the zip, as a raw HTTP response, so the
            // download ends after the cancel.
            try (Socket request = held.accept(); OutputStream answer = request.getOutputStream()) {
                answer.write(("HTTP/1.1 200 OK\r\nContent-Length: " + zip.length + "\r\nConnection: close\r\n\r\n").getBytes());
                answer.write(zip);
            }
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        // The download still completes and extraction still writes its marker.
        assertTrue(Waits.until(() -> new File(AppDialogs.getPresetDir(activity, "31"), "preset_downloaded").exists()));
        // An always-false condition makes this a plain 300 ms wait.
        Waits.until(() -> false, 300);
        // The cancelled popup loads nothing, so the default preset stays current.
        assertEquals(AppHelper.DEFAULT_PRESET_ID, PadSoundManager.getCurrentPresetId());
    }

    private static byte[] readAll(InputStream in) throws Exception {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }

    @Test
    public void aFailedDownloadShowsTheProblemWhetherTheServerRefusesOrCantBeReached() {
        MainActivity activity = AppProcess.launch();
        String problem = activity.getString(R.string.problem_during_download);
        // The server has no preset 99, so this download is refused.
        Robolectric.buildActivity(DownloadingPresetPopup.class, popupIntent(activity, "99")).setup();
        assertTrue(Waits.until(() -> ShadowAlertDialog.getLatestDialog() != null));
        assertEquals(problem, ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

        // Clears the dialog shown so far, so the wait below only sees a new one.
        ShadowAlertDialog.reset();
        String port = System.getProperty("http.proxyPort");
        // With the proxy on port 9, the download can't reach the server.
        System.setProperty("http.proxyPort", "9");
        try {
            Robolectric.buildActivity(DownloadingPresetPopup.class, popupIntent(activity, "31")).setup();
            assertTrue(Waits.until(() -> ShadowAlertDialog.getLatestDialog() != null));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals(problem, ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theBannersConfigSetsThePresetsBannerFlagButNotWhileOffline() {
        MainActivity activity = AppProcess.launch();
        // With a network, the banners config sets has_presets_banner.
        assertTrue(Waits.until(() -> prefs(activity).getBoolean("has_presets_banner", false)));

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network and with the preferences cleared, a new launch must not write
        // the flag within a second; the first activity still reads the same preferences file.
        shadowOf(cm).setActiveNetworkInfo(null);
        prefs(activity).edit().clear().apply();
        AppProcess.launch();
        assertFalse(Waits.until(() -> prefs(activity).contains("has_presets_banner"), 1000));
    }

    @Test
    public void aDownloadAnsweredWithAnotherCodeThan200KeepsTheFileAsItWas() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestServer.start();
        File target = new File(context.getFilesDir(), "kept.json");
        try (FileOutputStream out = new FileOutputStream(target)) {
            out.write("[1]".getBytes());
        }
        // A one-element array lets the callback lambda store the code; 0 means the callback hasn't
        // run yet.
        int[] code = {0};
        new PresetConfigDownloader(context, "http://content.example:3600/dubstep_dpm/missing.json", target.getPath(), true,
                c -> code[0] = c).execute();
        assertTrue(Waits.until(() -> code[0] != 0));
        assertEquals(404, code[0]);
        // The file still holds its three bytes, "[1]".
        assertEquals(3, target.length());
    }

    @Test
    public void aZipEntryThatWouldLeaveItsFolderIsNotExtracted() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "presets/40");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "preset.zip")))) {
            // One entry climbs two folders up, the other stays inside the preset folder.
            for (String name : new String[]{"../../escaped.wav", "pad_1.wav"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(new byte[]{1, 2, 3});
                zip.closeEntry();
            }
        }
        int[] extracted = {0};
        // The callback only records how many files were extracted.
        boolean done = new PresetUnzipper(new PresetDownloader.DownloadCallback() {
            @Override
            public void onProgress(int percents) {
            }

            @Override
            public void close(int error) {
            }

            @Override
            public void onFileExtracted(int extractedAmount) {
                extracted[0] = extractedAmount;
            }
        }).extract(dir.getPath(), "/preset.zip");
        // Extraction still succeeds, counting only the entry that stays inside.
        assertTrue(done);
        assertEquals(1, extracted[0]);
        assertTrue(new File(dir, "pad_1.wav").exists());
        // The climbing entry is not written, the preset_downloaded marker is, and the zip file is
        // gone.
        assertFalse(new File(dir, "../../escaped.wav").exists());
        assertTrue(new File(dir, "preset_downloaded").exists());
        assertNotEquals(true, new File(dir, "preset.zip").exists());
    }
}
