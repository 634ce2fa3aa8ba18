/*
 * Holds a downloaded file in memory: the name it was asked for, the media type from the response
 * (null when none was sent) and all of its bytes, each fixed at construction.
 */
package com.taldavo.sdk.internal.entity;

import com.taldavo.sdk.entity.FileAttachment;

/**
 * <p>A downloaded attachment.</p>
 */
public class FileAttachmentImpl implements FileAttachment {

    private final String name;
    private final String type;
    private final byte[] content;

    public FileAttachmentImpl(final String name, final String type, final byte[] content) {
        this.name = name;
        this.type = type;
        this.content = content;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public byte[] getContent() {
        // Returns the constructor's array itself, so a caller that changes the array changes this
        // attachment's content.
        return content;
    }
}
