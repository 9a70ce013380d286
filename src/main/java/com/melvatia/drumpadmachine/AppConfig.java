package com.melvatia.drumpadmachine;

/**
 * Callbacks handed to the sign-in helper, and its pending-resolution flag.
 */
abstract class AppConfig {
    /**
     * Set while a sign-in resolution or error dialog is showing.
     */
    static boolean resolutionPending = false;

    interface AdProvider {
        void onSuccess();

        void onFailure();
    }

    interface AdCallback {
    }
}
