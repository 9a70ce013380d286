package drum.timereport;

import android.content.Context;

import drum.timereport.dao.ReportDatabaseHelper;
import drum.timereport.dao.model.ReportKey;

/**
 * Times items into the report database: report makes a key's item the active one of its type,
 * stop pauses every active item.
 */
public class TimeReporter {
    private final Context context;

    /**
     * A non-null firstKey is reported at once.
     */
    public TimeReporter(Context context, ReportKey firstKey) {
        this.context = context.getApplicationContext();
        if (firstKey != null) report(firstKey);
    }

    public void report(ReportKey key) {
        ReportDatabaseHelper.getInstance(context).toggleItem(key);
    }

    public void stop() {
        ReportDatabaseHelper.getInstance(context).pauseActiveItems();
    }
}
