/*
 * Checked exception carrying a caller-supplied message about a video platform the SDK cannot
 * launch.
 */
package com.taldavo.sdk.exception;

/**
 * <p>Thrown when a visit's video platform cannot be launched by this SDK.</p>
 */
public class UnsupportedVideoPlatformException extends Exception {

    public UnsupportedVideoPlatformException(final String message) {
        super(message);
    }
}
