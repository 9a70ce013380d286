/*
 * Launches the main screen with a push payload bundle in its start intent and checks what each
 * pushData action leads to. infoScreen waits until the main activity starts another screen and
 * checks that it is InnerScreenActivity of type 10. It then builds that screen from the intent and
 * checks the title and text taken from the downloaded info file. The tests also check that a
 * handled payload is removed from the intent and an unparseable one is left there. Through the
 * TestServer's log, they check that a missing info file is requested a single time.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.melvatia.dubstepdrumpadmachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static final String INFO_URL = "http://content.example:3600/dubstep_dpm/info/new_pack.json";

    /**
     * pushData is the raw text under test, so it may or may not be JSON; it goes into a Bundle
     * placed as the payload extra of the launcher intent.
     */
    private static MainActivity launchWithPush(String pushData) {
        Bundle payload = new Bundle();
        payload.putString("pushData", pushData);
        return AppProcess.start(AppProcess.launcherIntent().putExtra("batchPushPayload", payload)).get();
    }

    /**
     * The Info Dialog screen the push opened, once its file is downloaded.
     */
    private static InnerScreenActivity infoScreen(MainActivity activity) {
        // A one-element array lets the waiting lambda keep the started intent, since a lambda
        // cannot assign a local variable.
        Intent[] started = new Intent[1];
        assertTrue(Waits.until(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        assertEquals(InnerScreenActivity.class.getName(), started[0].getComponent().getClassName());
        // The type extra is read as a byte and must be 10 for the screen a push opens.
        assertEquals(10, started[0].getByteExtra("type", (byte) 0));
        InnerScreenActivity screen = Robolectric.buildActivity(InnerScreenActivity.class, started[0]).setup().get();
        assertEquals("New sound pack", ((TextView) screen.findViewById(R.id.infoTitle)).getText().toString());
        assertEquals("Night Bass is out now.", ((TextView) screen.findViewById(R.id.infoText)).getText().toString());
        return screen;
    }

    @Test
    public void openAppIsHandledOnceAndTheScreenStays() {
        MainActivity activity = launchWithPush("{\"action\": \"openApp\"}");
        // The payload extra is removed once the push is handled, so a later read of the intent
        // cannot handle it again; openApp itself starts no other screen.
        assertNull(activity.getIntent().getBundleExtra("batchPushPayload"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void showInfoDialogDownloadsTheNamedFileAndShowsIt() {
        MainActivity activity = launchWithPush("{\"action\": \"showInfoDialog\", \"infoDialogURL\": \"" + INFO_URL + "\"}");
        InnerScreenActivity screen = infoScreen(activity);
        ((TextView) screen.findViewById(R.id.infoButton)).performClick();
        // For showInfoDialog the button only closes the screen and starts nothing.
        assertTrue(screen.isFinishing());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void promoteAppShowsTheInfoWithAButtonToThePromotedAppsStorePage() {
        MainActivity activity = launchWithPush("{\"action\": \"promoteApp\", \"infoDialogURL\": \"" + INFO_URL
                + "\", \"package\": \"com.melvatia.trapdrumpadmachine\"}");
        InnerScreenActivity screen = infoScreen(activity);
        ((TextView) screen.findViewById(R.id.infoButton)).performClick();
        // For promoteApp the button opens the store page of the package named in the push, with a
        // referrer naming this app.
        assertEquals("https://play.google.com/store/apps/details?id=com.melvatia.trapdrumpadmachine&referrer=utm_source%3Ddubstep_dpm",
                shadowOf(screen).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadPresetsConfigFetchesTheConfigAndUpdatesTheMarker() {
        MainActivity activity = launchWithPush("{\"action\": \"openApp\", \"downloadPresetsConfig\": true, \"infoDialogURL\": \"" + INFO_URL + "\"}");
        TextView marker = activity.findViewById(R.id.newPresetsMarker);
        // The info file named in the push is fetched even for openApp, and the marker shows 3 once
        // the presets config has been read.
        assertTrue(Waits.until(() -> new File(activity.getFilesDir(), "new_pack.json").exists()));
        assertTrue(Waits.until(() -> "3".equals(marker.getText().toString())));
    }

    @Test
    public void anInfoDialogWhoseFileCantBeDownloadedIsAskedForOnce() {
        String missing = "/dubstep_dpm/info/missing.json";
        MainActivity activity = launchWithPush("{\"action\": \"showInfoDialog\", \"infoDialogURL\": \"http://content.example:3600" + missing + "\"}");
        // TestServer logs each request as host, path and status separated by spaces.
        String asked = "content.example:3600 " + missing + " 404";
        assertTrue(Waits.until(() -> TestServer.start().served().contains(asked)));
        // A condition that never holds makes Waits.until wait the full 1000 ms, which gives the
        // app time to request the file again before the count below.
        Waits.until(() -> false, 1000);
        // Exactly one 404 for the path means the failed download was not retried, and no screen
        // was opened.
        assertEquals(1, TestServer.start().served().stream().filter(asked::equals).count());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void invalidJsonLeavesThePayloadAlone() {
        MainActivity activity = launchWithPush("{not json");
        // Unparseable pushData makes the app leave the payload extra on the intent.
        assertFalse(activity.getIntent().getBundleExtra("batchPushPayload") == null);
    }
}
