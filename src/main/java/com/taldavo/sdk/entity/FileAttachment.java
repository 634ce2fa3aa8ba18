/*
 * Holds an attachment's name, MIME type and raw bytes; it is not parcelable.
 */
package com.taldavo.sdk.entity;

/**
 * <p>A downloaded attachment: its name, MIME type and content.</p>
 */
public interface FileAttachment {

    String getName();

    String getType();

    byte[] getContent();
}
