/*
 * Turns job tags into jobs: "AdsSyncJob" gets a new SyncJob, and any other tag gets null, so no
 * job runs for it.
 */
package drum.adsmediator.a;

import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

class AdsJobCreator implements JobCreator {
    @Override
    public Job create(String tag) {
        Log.d("creator_job",tag);
        switch (tag) {
            case "AdsSyncJob": return new SyncJob();
            default: return null;
        }
    }
}
