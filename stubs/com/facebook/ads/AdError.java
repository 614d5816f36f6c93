// Stand-in for the ad network's SDK (not rebuilt): why an ad did not load.
package com.facebook.ads;

public class AdError {
    /**
     * Carries only a message, with no error code.
     */
    private final String message;

    AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }
}
