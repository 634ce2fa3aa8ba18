/*
 * Unchecked exception, so callers need not declare it, carrying the message of the failed check.
 */
package com.taldavo.sdk.exception;

/**
 * <p>Thrown when a check on the arguments of an SDK call fails before any request is sent.</p>
 */
public class ValidationException extends RuntimeException {

    public ValidationException(final String message) {
        super(message);
    }
}
