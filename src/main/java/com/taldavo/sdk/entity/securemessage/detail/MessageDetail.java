/*
 * Full message view giving whether a reply is allowed and references to its attachments.
 */
package com.taldavo.sdk.entity.securemessage.detail;

import com.taldavo.sdk.entity.AttachmentReference;
import com.taldavo.sdk.entity.SDKEntity;

import java.util.List;

/**
 * <p>A secure message read in full.</p>
 */
public interface MessageDetail extends SDKEntity {

    boolean canReply();

    List<AttachmentReference> getAttachments();
}
