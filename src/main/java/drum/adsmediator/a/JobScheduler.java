/*
 * Keeps a periodic "AdsSyncJob" request scheduled through the Evernote android-job library. runJob
 * creates the JobManager on first use and registers a job creator. If getAllJobs reports more than
 * one job, it cancels everything, then schedules a periodic request whose interval comes from
 * DBHelper. restart cancels every request and job, then reruns runJob with the context saved by
 * the last runJob call, so runJob must run at least once before restart.
 */
package drum.adsmediator.a;

import android.content.Context;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobManager;
import com.evernote.android.job.JobRequest;

import drum.adsmediator.dao.DBHelper;

import java.util.Set;

public final class JobScheduler {

    /**
     * volatile makes sure the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private volatile static JobScheduler instance = null;
    private Context context = null;
    private AdsJobCreator creator = new AdsJobCreator();

    private JobScheduler() {

    }

    public static JobScheduler getInstance() {
        // The unlocked check skips synchronizing once the instance exists, and the second check
        // inside the lock stops two threads from each creating one.
        if (instance == null) {
            synchronized (JobScheduler.class) {
                if (instance == null) {
                    instance = new JobScheduler();
                }
            }
        }
        return instance;
    }

    public final void runJob(Context context) {
        Log.d("creator_job","runJob");
        // Saved for restart, which has no context argument of its own.
        this.context = context;
        try {
            // JobManager.instance() throws until JobManager.create has been called, so the catch
            // creates it on the first call.
            JobManager.instance();
        } catch (Exception e) {
            // the manager has not been created yet
            JobManager.create(context)
                    .addJobCreator(new AdsJobCreator());
        }

        Set<Job> firedJobs = JobManager.instance().getAllJobs();
        // Zero or one job is left alone; with two or more, every request and job is cleared before
        // a new request is added.
        if (firedJobs != null && firedJobs.size() > 1) {
            cancelAll();
        }
        scheduleSync(context);
    }

    public final void restart() {
        cancelAll();
        runJob(context);
    }

    private void cancelAll() {
        Set<JobRequest> reqs = JobManager.instance().getAllJobRequests();
        for (JobRequest request : reqs) {
            JobManager.instance().cancel(request.getJobId());
        }

        Set<Job> jobs = JobManager.instance().getAllJobs();
        if (jobs != null) {
            for (Job job : jobs) {
                job.cancel();
            }
        }

    }

    private void scheduleSync(Context context) {
        // The DBHelper value goes straight to setPeriodic, which takes milliseconds.
        long i = DBHelper.getInstance(context).getUpdateInterval();
        (new JobRequest.Builder("AdsSyncJob"))
                .setPeriodic(i)
                .build()
                .schedule();
    }

}
