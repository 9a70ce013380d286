/*
 * Reports stored time entries to a listener once a minute. startScheduling launches a background
 * task that calls flushReports on the shared instance. Each flush logs all rows, hands every item
 * to the listener and then zeroes its stored sum, so each accumulated interval is reported once.
 * Without a listener set, flushes do nothing and sums keep growing.
 */
package drum.timereport.sync;

import android.content.Context;
import android.util.Log;

import drum.timereport.dao.ReportDatabaseHelper;
import drum.timereport.dao.model.ReportItem;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class ReportScheduler {
    private static volatile ReportScheduler instance;
    private ItemListener listener;
    private Context context;

    private ReportScheduler() {

    }

    public interface ItemListener {
        void onItem(ReportItem reportItem);
    }

    public ReportScheduler setListener(ItemListener listener) {
        this.listener = listener;
        return this;
    }

    public static ReportScheduler getInstance() {
        ReportScheduler result = instance;
        if (result == null) {
            synchronized (ReportScheduler.class) {
                result = instance;
                if (result == null) {
                    instance = result = new ReportScheduler();
                }
            }
        }
        return result;
    }


    /**
     * Each call creates another executor with its own schedule, which first runs at once and then
     * every 60 seconds. The context given here is used for all database access.
     */
    public final ReportScheduler startScheduling(Context context) {
        this.context = context;
        ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                ReportScheduler.getInstance().flushReports();
            }
        };
        executorService.scheduleAtFixedRate(runnable, 0, 60, TimeUnit.SECONDS);

        return ReportScheduler.this;
    }

    /**
     * The listener runs on the executor thread. Time an active item has run since its last
     * accumulation is not in the sum yet, so it shows up in a later flush.
     */
    public void flushReports() {
        if (this.listener != null) {
            List<ReportItem> allItems = ReportDatabaseHelper.getInstance(context).queryAll();
            if (allItems != null) {
                logAllReports();
                for (ReportItem item : allItems) {
                        listener.onItem(item);
                        // The reset comes after the callback, so an item is zeroed only after it
                        // has been delivered.
                        ReportDatabaseHelper.getInstance(context).resetItemSum(item);
                }
            }
        }
    }

    public void logAllReports() {
        List<ReportItem> allItems = ReportDatabaseHelper.getInstance(context).queryAll();
        Log.d("showDataTolog","-----------");
        for (ReportItem item : allItems) {
            Log.d("showDataTolog",item.toString());
        }
    }
}
