/*
 * A parcelable, Gson-mapped participant whose only field of its own is the status string read from
 * the server's response.
 */
package com.taldavo.sdk.internal.entity.visit;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;

/**
 * <p>A guest of a video conference, polled through its self link until the conference starts,
 * ends or is cancelled.</p>
 */
public class VideoParticipantImpl extends AbsSDKEntity {

    public static final AbsParcelableEntity.Creator<VideoParticipantImpl> CREATOR = new AbsParcelableEntity.Creator<>(VideoParticipantImpl.class);

    @SerializedName("status")
    private String status;

    /**
     * Returned as the raw server string, or null when the response carried no status.
     */
    public String getStatus() {
        return status;
    }
}
