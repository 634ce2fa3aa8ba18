/*
 * Checked exception with a fixed message, reported when a visit is started while an earlier one is
 * still being polled.
 */
package com.taldavo.sdk.exception;

/**
 * <p>Reported when a visit is started while an earlier one is still being polled.</p>
 */
public class VisitAlreadyStartedException extends Exception {

    public VisitAlreadyStartedException() {
        super("a visit has already been started");
    }
}
