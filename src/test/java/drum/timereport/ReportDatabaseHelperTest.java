/*
 * Checks the time-report store. Toggling an item by type and action keeps one active item per
 * type, and pausing stores the elapsed time. ReportItem adds the time since its start only while
 * it is active. freshDatabase clears the helper's singleton so each test gets a new instance from
 * getInstance. key builds a lookup key, and states maps each action to its current state.
 */
package drum.timereport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import drum.timereport.dao.ReportDatabaseHelper;
import drum.timereport.dao.model.ReportItem;
import drum.timereport.dao.model.ReportKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportDatabaseHelperTest {

    private static ReportKey key(String type, String action) {
        ReportKey key = new ReportKey();
        key.setType(type);
        key.setAction(action);
        return key;
    }

    private static Map<String, ReportItem.ActiveState> states(ReportDatabaseHelper db) {
        Map<String, ReportItem.ActiveState> states = new HashMap<>();
        for (ReportItem item : db.queryAll()) states.put(item.getAction(), item.getActive());
        return states;
    }

    private static ReportDatabaseHelper freshDatabase() throws Exception {
        java.lang.reflect.Field instance = ReportDatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ReportDatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void toggleItemKeepsOneActiveItemPerType() throws Exception {
        ReportDatabaseHelper db = freshDatabase();
        db.toggleItem(key("BANNER", "a"));
        // Toggling b in BANNER makes a inactive; c belongs to SCREEN, so it does not affect either
        // BANNER item.
        db.toggleItem(key("BANNER", "b"));
        db.toggleItem(key("SCREEN", "c"));
        assertEquals(ReportItem.ActiveState.INACTIVE, states(db).get("a"));
        assertEquals(ReportItem.ActiveState.ACTIVE, states(db).get("b"));
        assertEquals(ReportItem.ActiveState.ACTIVE, states(db).get("c"));

        // Toggling a again makes it active and b inactive, and it reuses a's row: there are three
        // rows, one per action.
        db.toggleItem(key("BANNER", "a"));
        assertEquals(ReportItem.ActiveState.ACTIVE, states(db).get("a"));
        assertEquals(ReportItem.ActiveState.INACTIVE, states(db).get("b"));
        assertEquals(3, db.queryAll().size());
    }

    @Test
    public void aResumedItemKeepsTheTimeItHadBeforeItsPause() throws Exception {
        ReportDatabaseHelper db = freshDatabase();
        db.toggleItem(key("BANNER", "a"));
        Thread.sleep(20);
        db.pauseActiveItems();
        long paused = db.queryAll().get(0).getSumInMillis();
        // After 20 ms the pause has stored at least that much in the item's sum.
        assertTrue(paused >= 20);
        db.toggleItem(key("BANNER", "a"));
        // Resuming restarts the item without counting the time it spent paused, so the sum is
        // unchanged.
        assertEquals(paused, db.queryAll().get(0).getSumInMillis());
    }

    @Test
    public void onlyAnActiveItemGainsTheTimeSinceItsStart() {
        ReportItem item = new ReportItem();
        item.setActive(ReportItem.ActiveState.ACTIVE);
        item.setSumInMillis(5000);
        item.setTimeStart(new Date().getTime() - 3000);
        item.accumulateTime();
        // With a sum of 5 000 and a start 3 000 ms ago, accumulating gives about 8 000; the 500 ms
        // margin covers the test's own running time.
        assertTrue(item.getSumInMillis() >= 8000 && item.getSumInMillis() < 8500);
        item.accumulateTime();
        // Adding the 3 000 ms a second time would give 11 000, so the first call must have moved
        // the start point up to the present.
        assertTrue(item.getSumInMillis() < 8500);

        item.setActive(ReportItem.ActiveState.PAUSED);
        item.setTimeStart(new Date().getTime() - 3000);
        long sum = item.getSumInMillis();
        item.accumulateTime();
        // A paused item adds nothing, even though its start is 3 000 ms back.
        assertEquals(sum, item.getSumInMillis());
    }
}
