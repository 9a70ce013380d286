package com.melvatia.drumpadmachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.melvatia.drumpadmachine.ui.DrumpadLayout;
import com.melvatia.drumpadmachine.ui.PadButton;
import com.melvatia.dubstepdrumpadmachine.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void serveContent() {
        TestServer.start();
    }

    static MainActivity launch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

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
        MainActivity activity = launch();

        ViewFlipper scenes = activity.findViewById(R.id.scenes_container);
        assertEquals(2, scenes.getChildCount());
        for (int scene = 0; scene < 2; scene++) {
            View pads = ((ViewGroup) scenes.getChildAt(scene)).getChildAt(0);
            assertTrue(pads instanceof DrumpadLayout);
            assertEquals(12, countPads(pads));
        }
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.controlButtonsParent)).getChildCount());
        assertTrue(activity.findViewById(R.id.toggleButtonRecord).isShown());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.vBannerPlace)).getChildCount());
    }
}
