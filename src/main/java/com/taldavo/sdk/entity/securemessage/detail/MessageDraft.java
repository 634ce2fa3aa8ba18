/*
 * Write-only draft whose subject and body may be cleared with null. Its attachment is read from a
 * content Uri, which can fail with IOException, and a health summary may be attached by flag.
 */
package com.taldavo.sdk.entity.securemessage.detail;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKEntity;

import java.io.IOException;

/**
 * <p>A secure message being written: a new message, a reply or a forward.</p>
 */
public interface MessageDraft extends SDKEntity {

    void setSubject(@Nullable String subject);

    void setBody(@Nullable String body);

    /**
     * Reads the file as the attachment. Fails with IllegalArgumentException when its type is not
     * allowed or it is larger than the allowed size.
     */
    void setAttachment(@NonNull Uri uri) throws IOException;

    /**
     * A flag only; the health summary itself is not supplied through the draft.
     */
    void setAttachHealthSummary(boolean attachHealthSummary);
}
