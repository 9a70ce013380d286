/*
 * Checks JsonHelper's validation of an ads config and its parsing of durations into milliseconds.
 * errorsOf runs the validator and records each callback in a list, adding "success" for onSuccess.
 * It stores the return value in valid[0], so a test can check that the return value and the
 * callbacks agree.
 */
package drum.adsmediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import drum.adsmediator.helper.JsonHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonHelperTest {

    private static List<String> errorsOf(String json, boolean[] valid) {
        List<String> errors = new ArrayList<>();
        valid[0] = JsonHelper.validate(json, new JsonHelper.ValidationCallback() {
            @Override
            public void onError(String errorMessage) {
                errors.add(errorMessage);
            }

            @Override
            public void onSuccess() {
                errors.add("success");
            }
        });
        return errors;
    }

    @Test
    public void aConfigWithoutDefaultsATargetOrValidJsonIsRefusedThroughTheCallback() {
        boolean[] valid = new boolean[1];
        // The bad inputs are a config without a default object, a setting entry with no target,
        // and text that is not JSON. Each must give exactly one onError call, whose message starts
        // with "Invalid ads config", and no onSuccess.
        for (String bad : new String[]{"{\"setting\": []}", "{\"default\": {}, \"setting\": [{\"banner\": [\"admob\"]}]}", "{oops"}) {
            List<String> errors = errorsOf(bad, valid);
            assertFalse(valid[0]);
            assertEquals(1, errors.size());
            assertTrue(errors.get(0).startsWith("Invalid ads config"));
        }
        // A config with a default and a targeted setting gives a single onSuccess call and no
        // error.
        assertEquals("[success]", errorsOf("{\"default\": {}, \"setting\": [{\"target\": [\"world\"]}]}", valid).toString());
        assertTrue(valid[0]);
    }

    @Test
    public void durationsAreReadInTheirUnitAndAnUnreadableOneFallsBackToADay() {
        // The suffixes s, m, h and d scale the number by 1 000, 60 000, 3 600 000 and 86 400 000
        // ms; for example, 30m gives 30 × 60 000 = 1 800 000.
        assertEquals(90_000L, JsonHelper.parseDuration("90s"));
        // A bare number is read as seconds: 45 gives 45 000 ms.
        assertEquals(45_000L, JsonHelper.parseDuration("45"));
        assertEquals(1_800_000L, JsonHelper.parseDuration("30m"));
        assertEquals(21_600_000L, JsonHelper.parseDuration("6h"));
        assertEquals(86_400_000L, JsonHelper.parseDuration("1d"));
        // An empty or unreadable string does not fail; it gives one day, 86 400 000 ms.
        assertEquals(86_400_000L, JsonHelper.parseDuration(""));
        assertEquals(86_400_000L, JsonHelper.parseDuration("soon"));
    }
}
