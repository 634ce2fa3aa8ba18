/*
 * One call carries a message together with its id and category.
 */
package com.taldavo.sdk.internal.logging;

/**
 * <p>Receives log lines that are meant for the server's log.</p>
 */
public interface SdkLogger {

    void remoteLog(String message, String id, String category);
}
