// Stand-in for the Facebook Audience Network SDK, which is an outside service that is not rebuilt here:
// only the members this app calls. It behaves as a network that always fills.
package com.facebook.ads;

public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }
}
