/*
 * A plain Gson body that does not take part in Parcel handling. Some fields are only read and
 * others only written, and several have no accessor at all. The Date setters turn their argument
 * into a string with ApiUtil.formatDate and the default time zone when they are called, so the
 * stored text is fixed from then on. Every flag is a primitive except ignorePropagation.
 */
package com.taldavo.sdk.internal.entity.visit;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.internal.entity.Id;
import com.taldavo.sdk.internal.util.ApiUtil;

import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * <p>The body sent to create or update a visit. The server fills it in a visit context or a
 * SpeedPass; the SDK adds what the context is given before it is sent.</p>
 */
public class VisitRequest {

    @SerializedName("consumerId")
    private String consumerId;

    @SerializedName("providerId")
    private String providerId;

    @SerializedName("onDemandSpecialtyId")
    private String onDemandSpecialtyId;

    @SerializedName("appointmentId")
    private String appointmentId;

    @SerializedName("engagementId")
    private String engagementId;

    @SerializedName("modality")
    private String modality;

    @SerializedName("triageIntake")
    private String triageIntake;

    /**
     * getTriageIntakeAnswerList returns this list itself, so changes made through it change the
     * request.
     */
    @SerializedName("triageIntakeAnswerList")
    private List<String> triageIntakeAnswerList;

    @SerializedName("callbackNumber")
    private String callbackNumber;

    @SerializedName("proposedCouponCode")
    private String proposedCouponCode;

    // in the wire format of ApiUtil.formatDate, as startVisit sends them
    @SerializedName("firstAvailableSearchStartTime")
    private String firstAvailableSearchStartTime;

    @SerializedName("firstAvailableSearchEndTime")
    private String firstAvailableSearchEndTime;

    /**
     * A primitive, so with Gson's default settings it is always written, as false unless set.
     */
    @SerializedName("firstAvailableMatch")
    private boolean firstAvailableMatch;

    @SerializedName("sourceVisitId")
    private Id sourceVisitId;

    @SerializedName("quickTransfer")
    private boolean quickTransfer;

    /**
     * Boxed, so it can stay null. Gson by default leaves null fields out of the JSON, so the field
     * is sent only once setIgnorePropagation has been called with a value.
     */
    @SerializedName("ignorePropagation")
    private Boolean ignorePropagation;

    public String getOnDemandSpecialtyId() {
        return onDemandSpecialtyId;
    }

    public void setOnDemandSpecialtyId(final String onDemandSpecialtyId) {
        this.onDemandSpecialtyId = onDemandSpecialtyId;
    }

    /**
     * Write-only here: there is no getter, so the value can only be read by serializing the
     * request.
     */
    public void setProviderId(final String providerId) {
        this.providerId = providerId;
    }

    public String getAppointmentId() {
        return appointmentId;
    }

    public String getEngagementId() {
        return engagementId;
    }

    public String getModality() {
        return modality;
    }

    public String getTriageIntake() {
        return triageIntake;
    }

    public List<String> getTriageIntakeAnswerList() {
        return triageIntakeAnswerList;
    }

    public void setCallbackNumber(final String callbackNumber) {
        this.callbackNumber = callbackNumber;
    }

    public String getProposedCouponCode() {
        return proposedCouponCode;
    }

    public void setProposedCouponCode(final String proposedCouponCode) {
        this.proposedCouponCode = proposedCouponCode;
    }

    public void setFirstAvailableSearchStartTime(final Date firstAvailableSearchStartTime) {
        // The Date is formatted right away, so changing the Date object afterwards does not change
        // what is sent.
        this.firstAvailableSearchStartTime = ApiUtil.formatDate(firstAvailableSearchStartTime, TimeZone.getDefault());
    }

    public void setFirstAvailableSearchEndTime(final Date firstAvailableSearchEndTime) {
        this.firstAvailableSearchEndTime = ApiUtil.formatDate(firstAvailableSearchEndTime, TimeZone.getDefault());
    }

    public void setFirstAvailableMatch(final boolean firstAvailableMatch) {
        this.firstAvailableMatch = firstAvailableMatch;
    }

    public Id getSourceVisitId() {
        return sourceVisitId;
    }

    /**
     * Stores the Id by reference; VisitContextImpl.getSourceVisitId returns this same object.
     */
    public void setSourceVisitId(final Id sourceVisitId) {
        this.sourceVisitId = sourceVisitId;
    }

    public void setQuickTransfer(final boolean quickTransfer) {
        this.quickTransfer = quickTransfer;
    }

    public void setIgnorePropagation(final Boolean ignorePropagation) {
        this.ignorePropagation = ignorePropagation;
    }
}
