/*
 * Checked exception with a fixed message, raised when a reply draft is asked for a message that
 * cannot be replied to.
 */
package com.taldavo.sdk.exception;

/**
 * <p>Thrown when a reply draft is asked for a message that cannot be replied to.</p>
 */
public class MessageNotReplyableException extends Exception {

    public MessageNotReplyableException() {
        super("this message cannot be replied to");
    }
}
