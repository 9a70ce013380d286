/*
 * A one-method callback handed two strings: an event and a place.
 */
package drum.adsmediator.iAds;

public interface PairCallback {
    void onPairEvent(String event, String place);
}
