package drum.adsmediator.iAds;

/**
 * Activity lifecycle calls that the controller and its controls hand on to every ad.
 */
public interface AdsLifecycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
