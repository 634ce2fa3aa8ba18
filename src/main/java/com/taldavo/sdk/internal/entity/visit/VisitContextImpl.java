/*
 * Every read or write of a request field goes through getVisitRequest, which creates an empty
 * request on first use. That lets a context parsed without one still accept values. Values set
 * through the delegating setters pile up on that one shared request object until it is sent. The
 * provider name, the participant and on-demand flags, the consumer and the transferred visit are
 * plain fields that never reach the request.
 */
package com.taldavo.sdk.internal.entity.visit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.legal.LegalText;
import com.taldavo.sdk.entity.visit.VisitContext;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.Id;
import com.taldavo.sdk.internal.entity.legal.LegalTextImpl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * <p>A visit context: the server's visit request and legal texts, plus what the SDK learns while
 * setting the visit up. What the server must know goes into the request that buildVisit sends;
 * the rest stays on the context.</p>
 */
public class VisitContextImpl extends AbsSDKEntity implements VisitContext {

    public static final AbsParcelableEntity.Creator<VisitContextImpl> CREATOR = new AbsParcelableEntity.Creator<>(VisitContextImpl.class);

    @SerializedName("visitRequest")
    private VisitRequest visitRequest;

    @SerializedName("legalTexts")
    private List<LegalTextImpl> legalTexts;

    /**
     * Set by the SDK. VisitImpl.getVisitConsumer prefers this over wrapping the visit's own
     * consumer.
     */
    @SerializedName("visitConsumer")
    private VisitConsumer visitConsumer;

    @SerializedName("providerName")
    private String providerName;

    @SerializedName("multipleVideoParticipantsEnabled")
    private boolean multipleVideoParticipantsEnabled;

    @SerializedName("onDemandSpecialtyVisit")
    private boolean onDemandSpecialtyVisit;

    @SerializedName("transferredVisit")
    private VisitImpl transferredVisit;

    @Override
    public boolean hasAppointment() {
        // True exactly when the request carries an appointment id. VisitRequest has no setter for
        // that id, so the result only reflects what was parsed.
        return getVisitRequest().getAppointmentId() != null;
    }

    @Override
    @Nullable
    public String getProposedCouponCode() {
        return getVisitRequest().getProposedCouponCode();
    }

    /**
     * A null code is passed through and clears any code proposed earlier.
     */
    public void setProposedCouponCode(final String proposedCouponCode) {
        getVisitRequest().setProposedCouponCode(proposedCouponCode);
    }

    @Override
    @NonNull
    public List<LegalText> getLegalTexts() {
        // Builds a fresh list on each call, empty when the server sent none, so callers can change
        // it without touching the context. The LegalTextImpl elements themselves are shared, not
        // copied.
        return legalTexts == null ? new ArrayList<>() : new ArrayList<LegalText>(legalTexts);
    }

    /**
     * Lazy creation keeps every delegating method in this class free of null checks. After the
     * first call the same instance is always returned.
     */
    public VisitRequest getVisitRequest() {
        if (visitRequest == null) {
            visitRequest = new VisitRequest();
        }
        return visitRequest;
    }

    /**
     * Reads the request's copy, which SpeedPassImpl-style code or the parse may have filled, not a
     * field of the context.
     */
    public String getOnDemandSpecialtyId() {
        return getVisitRequest().getOnDemandSpecialtyId();
    }

    public VisitConsumer getVisitConsumer() {
        return visitConsumer;
    }

    public void setVisitConsumer(final VisitConsumer visitConsumer) {
        this.visitConsumer = visitConsumer;
    }

    public void setCallbackNumber(final String callbackNumber) {
        getVisitRequest().setCallbackNumber(callbackNumber);
    }

    public void setProviderName(final String providerName) {
        this.providerName = providerName;
    }

    public void setMultipleVideoParticipantsEnabled(final boolean multipleVideoParticipantsEnabled) {
        this.multipleVideoParticipantsEnabled = multipleVideoParticipantsEnabled;
    }

    public void setOnDemandSpecialtyVisit(final boolean onDemandSpecialtyVisit) {
        this.onDemandSpecialtyVisit = onDemandSpecialtyVisit;
    }

    public void setProviderId(final String providerId) {
        getVisitRequest().setProviderId(providerId);
    }

    /**
     * VisitRequest turns the Date into a string with the device's default time zone at the moment
     * of this call, so a later time zone change does not alter it.
     */
    public void setFirstAvailableSearchStartTime(final Date time) {
        getVisitRequest().setFirstAvailableSearchStartTime(time);
    }

    public void setFirstAvailableSearchEndTime(final Date time) {
        getVisitRequest().setFirstAvailableSearchEndTime(time);
    }

    public void setFirstAvailableMatch(final boolean firstAvailableMatch) {
        getVisitRequest().setFirstAvailableMatch(firstAvailableMatch);
    }

    /**
     * Returns the same Id object that the request holds, not a copy.
     */
    public Id getSourceVisitId() {
        return getVisitRequest().getSourceVisitId();
    }

    public void setSourceVisitId(final Id sourceVisitId) {
        getVisitRequest().setSourceVisitId(sourceVisitId);
    }

    public void setTransferredVisit(final VisitImpl transferredVisit) {
        this.transferredVisit = transferredVisit;
    }

    public void setQuickTransfer(final boolean quickTransfer) {
        getVisitRequest().setQuickTransfer(quickTransfer);
    }
}
