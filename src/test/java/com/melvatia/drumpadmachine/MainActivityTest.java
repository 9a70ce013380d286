/*
 * Checks the main screen's layout after launch and after rotation. countPads walks a view tree and
 * counts PadButton views. The tests use it on the view flipper's scenes to require two scenes of
 * twelve pads each, with a DrumpadLayout first in each scene. They also require one control bar
 * child, a shown record button and a single banner in its slot.
 */
package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.melvatia.drumpadmachine.ui.DrumpadLayout;
import com.melvatia.drumpadmachine.ui.PadButton;
import com.melvatia.dubstepdrumpadmachine.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Counts a PadButton as one without looking inside it, adds up the counts of a group's
     * children, and gives 0 for any other view.
     */
    static int countPads(View view) {
        if (view instanceof PadButton) return 1;
        int n = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) n += countPads(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    @Test
    public void launcherStartsMainScreenWithBothPadScenesControlBarAndBanner() {
        MainActivity activity = AppProcess.launch();

        ViewFlipper scenes = activity.findViewById(R.id.scenes_container);
        assertEquals(2, scenes.getChildCount());
        for (int scene = 0; scene < 2; scene++) {
            // The pad layout is the first child of each scene's container.
            View pads = ((ViewGroup) scenes.getChildAt(scene)).getChildAt(0);
            assertTrue(pads instanceof DrumpadLayout);
            assertEquals(12, countPads(pads));
        }
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.controlButtonsParent)).getChildCount());
        assertTrue(activity.findViewById(R.id.toggleButtonRecord).isShown());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.vBannerPlace)).getChildCount());
    }

    @Test
    public void aRotationKeepsTheSceneShownAndABannerInTheNewLayout() {
        ActivityController<MainActivity> controller = AppProcess.start();
        MainActivity activity = controller.get();
        // With a null view, switchScene moves to the other scene, here from 0 to 1; the second
        // call below goes back to 0.
        activity.switchScene(null);
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // After the landscape change the activity must still show scene 1, with the flipper and
        // getCurrentScene agreeing, and exactly one banner in the banner slot.
        controller.configurationChange(landscape);

        assertEquals(1, activity.sceneFlipper.getDisplayedChild());
        assertEquals(1, activity.getCurrentScene());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.vBannerPlace)).getChildCount());
        activity.switchScene(null);
        assertEquals(0, activity.sceneFlipper.getDisplayedChild());
    }
}
