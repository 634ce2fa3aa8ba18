/*
 * Holds the service's settings as Gson reads them, with no setters. Fields missing from the JSON
 * keep Java defaults: null for the list, 0 for the numbers and false for the flags.
 */
package com.taldavo.sdk.internal.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * <p>The service's settings for this SDK, part of its initialization data.</p>
 */
public class Configuration {

    @SerializedName("mimeTypeAllowedList")
    private List<String> mimeTypeAllowedList;

    /**
     * An int, so a missing value reads as 0 rather than null.
     */
    @SerializedName("secureMessageAttachmentMaxSizeKB")
    private int secureMessageAttachmentMaxSizeKB;

    @SerializedName("multipleVideoParticipantsEnabled")
    private boolean multipleVideoParticipantsEnabled;

    /**
     * Also 0 when absent, like the size limit above.
     */
    @SerializedName("maxVideoInvites")
    private int maxVideoInvites;

    @SerializedName("consumerAddressRequired")
    private boolean consumerAddressRequired;

    @SerializedName("multiCountry")
    private boolean multiCountry;

    /**
     * Shares its name with the ignorePropagation query parameter of VisitAPI.getVisitContext.
     */
    @SerializedName("ignorePropagation")
    private boolean ignorePropagation;

    /**
     * Returned as is and not copied, and null when the server sent no list, unlike
     * CountryImpl.getStates.
     */
    public List<String> getMimeTypeAllowedList() {
        return mimeTypeAllowedList;
    }

    public int getSecureMessageAttachmentMaxSizeKB() {
        return secureMessageAttachmentMaxSizeKB;
    }

    public boolean isMultipleVideoParticipantsEnabled() {
        return multipleVideoParticipantsEnabled;
    }

    public int getMaxVideoInvites() {
        return maxVideoInvites;
    }

    public boolean isConsumerAddressRequired() {
        return consumerAddressRequired;
    }

    public boolean isMultiCountry() {
        return multiCountry;
    }

    public boolean isIgnorePropagation() {
        return ignorePropagation;
    }
}
