/*
 * Covers recording pad performances to JSON files in a records folder on external storage, the
 * checks made before recording starts, and playing a record back from the side menu.
 * allowRecording sets up the permission, mounted storage and free space through Robolectric
 * shadows. record presses the record button, taps two pads 250 ms of main looper time apart and
 * presses the button again. It then returns the one file that was not in the folder before.
 * Playback timing is checked by idling the main looper in steps and asking EngineProbe which
 * samples have played.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.melvatia.drumpadmachine.audio.EngineProbe;
import com.melvatia.drumpadmachine.audio.PadSoundManager;
import com.melvatia.dubstepdrumpadmachine.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    private MainActivity activity;

    static File recordsDir() {
        // Records go to DubstepDPM/records under the external storage root.
        return new File(Environment.getExternalStorageDirectory(), "DubstepDPM/records");
    }

    /**
     * Storage permission granted, external storage mounted, and 100 MB free in the records folder.
     */
    static void allowRecording(Activity activity) {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The counts are total, free and available blocks; at ShadowStatFs's 4096-byte block size,
        // 25600 blocks make 104,857,600 bytes, the 100 MB.
        ShadowStatFs.registerStats(recordsDir(), 25600, 25600, 25600);
    }

    @Before
    public void start() {
        activity = AppProcess.launch();
    }

    private ImageButton recordButton() {
        return activity.findViewById(R.id.toggleButtonRecord);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Records pad 9 at once and pad 10 250 ms later.
     */
    private File record() {
        // Names present beforehand are noted so the new record can be told apart from older ones,
        // including one written earlier in the same test.
        List<String> before = recordsDir().exists() ? Arrays.asList(recordsDir().list()) : Arrays.<String>asList();
        recordButton().performClick();
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(9));
        // Idling moves Robolectric's clock, so the second hit is stamped about 250 ms after the
        // first.
        idle(250);
        PadsTest.tap(activity.padLayout, PadSoundManager.getPadButton(10));
        recordButton().performClick();
        for (File f : recordsDir().listFiles()) {
            if (!before.contains(f.getName())) return f;
        }
        throw new AssertionError("no record written");
    }

    @Test
    public void aRecordedPerformanceIsWrittenWithTheTimeOfEachHitAndTheButtonShowsIt() throws Exception {
        allowRecording(activity);
        JSONObject record = new JSONObject(new String(Files.readAllBytes(record().toPath())));
        // Pressing again starts a fresh recording, so the test can check how the button looks
        // while recording.
        recordButton().performClick();
        assertTrue(PadSoundManager.isRecording());
        assertEquals(R.drawable.top_menu_icon_rec_pressed, shadowOf(recordButton().getDrawable()).getCreatedFromResId());
        // Changing the control mode must not reset the pressed record icon.
        activity.setControlMode((byte) 0);
        assertEquals(R.drawable.top_menu_icon_rec_pressed, shadowOf(recordButton().getDrawable()).getCreatedFromResId());
        recordButton().performClick();
        assertEquals(R.drawable.top_menu_icon_rec_states, shadowOf(recordButton().getDrawable()).getCreatedFromResId());

        assertEquals(AppHelper.DEFAULT_PRESET_ID, record.getString("preset"));
        JSONArray hits = record.getJSONArray("hits");
        // Each hit is an array of time then pad number.
        assertEquals(9, hits.getJSONArray(0).getInt(1));
        assertEquals(10, hits.getJSONArray(1).getInt(1));
        long apart = hits.getJSONArray(1).getLong(0) - hits.getJSONArray(0).getLong(0);
        // The first hit comes within 50 ms of the start, and the second comes 250 to under 300 ms
        // after it, matching the 250 ms idled in record.
        assertTrue(hits.getJSONArray(0).getLong(0) < 50 && apart >= 250 && apart < 300);
    }

    @Test
    public void withoutThePermissionRecordingAsksForItAndStartsOnceGranted() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(recordsDir(), 25600, 25600, 25600);
        recordButton().performClick();
        // Without the permission, the click starts nothing and only asks the system for write
        // access.
        assertFalse(PadSoundManager.isRecording());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // Kept so the test can tell whether the next click makes a new system request.
        Object systemRequest = shadowOf(activity).getLastRequestedPermission();
        recordButton().performClick();
        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.permission_request_save_records),
                ((TextView) rationale.findViewById(android.R.id.message)).getText().toString());
        // When a rationale should be shown, the app shows its own dialog first and makes no new
        // request until the positive button is pressed.
        assertTrue(systemRequest == shadowOf(activity).getLastRequestedPermission());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The request follows the positive button once the main looper runs, and uses request code
        // 143.
        idle(0);
        assertFalse(systemRequest == shadowOf(activity).getLastRequestedPermission());
        assertEquals(143, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The earlier permission array is passed back under request code 143 as granted, which
        // starts recording; the next click stops it.
        activity.onRequestPermissionsResult(143, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(PadSoundManager.isRecording());
        recordButton().performClick();
    }

    @Test
    public void withoutStorageOrSpaceNothingIsRecordedAndTheUserIsTold() {
        allowRecording(activity);
        // Removed storage is reported by a toast, and nothing is recorded.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        recordButton().performClick();
        assertFalse(PadSoundManager.isRecording());
        assertEquals(activity.getString(R.string.ext_storage_not_available), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 100 free blocks are 409,600 bytes, too little to record, so the app shows a dialog
        // instead.
        ShadowStatFs.registerStats(recordsDir(), 25600, 100, 100);
        recordButton().performClick();
        assertFalse(PadSoundManager.isRecording());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.not_enough_space_to_record),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void theRecordsMenuListsTheRecordsNewestFirstAndATapPlaysOneBack() throws Exception {
        allowRecording(activity);
        File older = record();
        // Renaming gives the first record a name that sorts before the second's, which makes it
        // the older one.
        older.renameTo(new File(recordsDir(), "record_20260101_000000.json"));
        File newer = record();
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.LEFT, false);
        // The menu is opened without the permission, to check that it asks with request code 176
        // and shows no list until access is granted.
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.showMenu((byte) 2, false);
        idle(0);
        ListView records = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.sideMenuList).getView();
        assertEquals(176, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(null, records.getAdapter());
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(176, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once access is granted, the list fills with both records, newest first.
        assertEquals(2, records.getAdapter().getCount());
        assertEquals(newer.getName(), records.getAdapter().getItem(0));

        EngineProbe.sounds().clearPlayed();
        // Plays the newest record back: after 100 ms only pad 9's kick has played, and pad 10's
        // perc follows by 300 ms, since its hit was stored about 250 ms later.
        records.performItemClick(null, 0, 0);
        idle(100);
        assertTrue(EngineProbe.sounds().wasResourcePlayed(R.raw.chill_step_a_kick_01));
        assertFalse(EngineProbe.sounds().wasResourcePlayed(R.raw.chill_step_a_perc_01));
        idle(200);
        assertTrue(EngineProbe.sounds().wasResourcePlayed(R.raw.chill_step_a_perc_01));
    }
}
