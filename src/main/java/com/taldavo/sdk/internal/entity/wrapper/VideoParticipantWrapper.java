/*
 * Unwraps a video participant response: the getter returns Wrapper's "data" payload as it was
 * read.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.visit.VideoParticipantImpl;

/**
 * <p>A guest's video participant.</p>
 */
public class VideoParticipantWrapper extends Wrapper<VideoParticipantImpl> {

    public VideoParticipantImpl getVideoParticipant() {
        return getWrapped();
    }
}
