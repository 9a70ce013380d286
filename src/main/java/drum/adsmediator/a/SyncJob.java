/*
 * When the job runs and the device is online, it starts a config fetch through ConfigFetcher using
 * a listener created once per job object; offline it only logs. onRunJob restarts the scheduler
 * before returning SUCCESS whatever the fetch does. Each listener callback, success or error,
 * restarts it again.
 */
package drum.adsmediator.a;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.evernote.android.job.Job;

import drum.adsmediator.dao.DBHelper;
import drum.adsmediator.helper.NetworkChecker;
import drum.adsmediator.network.ConfigFetcher;

/**
 * Periodic job that fetches config, hands it to DBHelper and reschedules itself.
 */
class SyncJob extends Job {
    /**
     * Created lazily by ensureListener and reused for later fetches by this job object.
     */
    private ConfigFetcher.ConfigListener listener = null;

    @Override
    protected Result onRunJob(Params params) {
        // The fetch only starts when NetworkChecker reports the device online.
        if(!NetworkChecker.isOffline(getContext()))   startSync();
        else{
            Log.e("onReceive","RECEIVE register");
        }
        Log.d("creator_job","onRunJob");
        // restart cancels all requests and jobs, this running one included, and then schedules a
        // fresh periodic request.
        JobScheduler.getInstance().restart();
        return Result.SUCCESS;
    }

    private void startSync() {
        ensureListener();
        ConfigFetcher.fetchConfig(listener);
    }

    private void ensureListener() {
        if (listener == null) {
            listener = new ConfigFetcher.ConfigListener() {
                @Override
                public void onConfigLoaded(final String json) {
                    // The loaded JSON text is passed on unchanged to be saved.
                    onJsonResult(json);
                }

                @Override
                public void onConfigError(final String errorMessage) {
                    Log.d("creator_job","seterror="+errorMessage);
                    // On a fetch error nothing is saved, and the scheduler is restarted.
                    restartSync();
                }
            };
        }
    }

    private void restartSync() {
        JobScheduler.getInstance().restart();
    }

    private void onJsonResult(final String json) {
        // Saved on the main thread, where a successful save reloads the ads.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // getContext() is read when the posted task runs on the main thread, not at
                // posting time.
                DBHelper helper = DBHelper.getInstance(getContext());
                helper.saveSettings(json, helper.getWritableDatabase());
            }
        });
        // This runs right after posting, so the restart can happen before the settings are saved.
        restartSync();
        Log.d("creator_job","json");
    }
}
