/*
 * Holds a shared retry limit, a boxed Integer fixed at ten.
 */
package drum.adsmediator;

public final class AdsConstants {
    public final static Integer retryLimit = 10;
}
