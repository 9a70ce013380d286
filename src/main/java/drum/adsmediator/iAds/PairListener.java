/*
 * A one-method listener handed two strings: a block and an error.
 */
package drum.adsmediator.iAds;

public interface PairListener {
    void onPair(String block, String error);
}
