/*
 * Names a secure-message attachment without carrying its content.
 */
package com.taldavo.sdk.entity;

/**
 * <p>A reference to a file attached to a secure message.</p>
 */
public interface AttachmentReference extends SDKEntity {

    String getName();
}
