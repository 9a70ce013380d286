package drum.adsmediator.a;

/**
 * The ads library's job creator, accepted by android-job's JobManager.
 */
interface JobCreator extends com.evernote.android.job.JobCreator {
}
