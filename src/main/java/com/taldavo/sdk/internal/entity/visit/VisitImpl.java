/*
 * Each poll parses a fresh VisitImpl. copyFrom must then run on it with the copy it replaces, or
 * its local fields hold only what the parse gave them. Server fields are read through plain
 * getters, plus a few derived views: isDispositionResolved and isProviderConnected test the
 * disposition string, hasVisitTransfer tests the two local offers, and getVisitConsumer picks the
 * context's consumer or wraps the visit's own. Integration maps are copied on return, but the
 * string sets and other objects are handed out as they are held.
 */
package com.taldavo.sdk.internal.entity.visit;

import android.telephony.PhoneNumberUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.visit.ChatReport;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.entity.visit.VisitCost;
import com.taldavo.sdk.entity.visit.VisitIntegration;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.Id;
import com.taldavo.sdk.internal.entity.VisitModalityImpl;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * <p>A visit as the server reports it on each poll, plus the state the SDK keeps on it locally
 * (context, SpeedPass, cost, transfer offers, first-available search), which copyFrom carries
 * over to the next polled copy.</p>
 */
public class VisitImpl extends AbsIdEntity implements Visit {

    public static final AbsParcelableEntity.Creator<VisitImpl> CREATOR = new AbsParcelableEntity.Creator<>(VisitImpl.class);

    /**
     * Dispositions of a visit that is over.
     */
    private static final List<String> RESOLVED_DISPOSITIONS = Arrays.asList("Completed", "Canceled", "Expired", "Deleted");

    @SerializedName("sourceId")
    private String sourceId;
    @SerializedName("consumer")
    private ConsumerImpl consumer;
    @SerializedName("assignedProvider")
    private ProviderImpl assignedProvider;
    @SerializedName("disposition")
    private String disposition;
    @SerializedName("modality")
    private VisitModalityImpl modality;
    @SerializedName("endReason")
    private String endReason;
    /**
     * An Integer rather than an int, so a count missing from the response stays null instead of
     * reading as 0.
     */
    @SerializedName("patientsAheadOfYou")
    private Integer patientsAheadOfYou;
    @SerializedName("consumerFeedbackQuestion")
    private ConsumerFeedbackQuestionImpl consumerFeedbackQuestion;
    @SerializedName("visitCost")
    private VisitCostImpl visitCost;
    @SerializedName("requiresPaymentMethod")
    private boolean requiresPaymentMethod;
    @SerializedName("visitIntegrations")
    private Map<String, VisitIntegrationImpl> visitIntegrations;
    @SerializedName("firstAvailableVisit")
    private boolean firstAvailableVisit;
    @SerializedName("initiatorOverridePhoneNumber")
    private String initiatorOverridePhoneNumber;
    @SerializedName("hasConsumerInitiatedIVR")
    private boolean hasConsumerInitiatedIVR;
    /**
     * A primitive, so it reads 0 when the response omits it.
     */
    @SerializedName("ivrRetryCount")
    private int ivrRetryCount;
    @SerializedName("consumerInitiatedIVRStatus")
    private String consumerInitiatedIVRStatus;
    @SerializedName("tytoLiveStreamingEnabled")
    private boolean tytoLiveStreamingEnabled;
    @SerializedName("callbackNumber")
    private String callbackNumber;
    @SerializedName("onDemandSpecialtyId")
    private String onDemandSpecialtyId;
    /**
     * May be null when absent; getInviteEmails returns this set itself, not a copy.
     */
    @SerializedName("inviteEmails")
    private Set<String> inviteEmails;
    @SerializedName("visitOptions")
    private Set<String> visitOptions;
    @SerializedName("chatReport")
    private ChatReportImpl chatReport;
    // transfer and first-available suggestions, as the server reports them
    @SerializedName("suggestedTransferProvider")
    private ProviderImpl suggestedTransferProvider;
    @SerializedName("suggestedTransferQuick")
    private boolean suggestedTransferQuick;
    @SerializedName("declineAndTransferProvider")
    private ProviderImpl declineAndTransferProvider;
    @SerializedName("declineAndTransferQuick")
    private boolean declineAndTransferQuick;
    @SerializedName("suggested")
    private boolean suggested;
    @SerializedName("acceptedByMember")
    private boolean acceptedByMember;
    @SerializedName("suggestionType")
    private String suggestionType;
    // local state, carried over by copyFrom
    @SerializedName("suggestedTransfer")
    private VisitTransferImpl suggestedTransfer;
    @SerializedName("declineAndTransfer")
    private VisitTransferImpl declineAndTransfer;
    @SerializedName("visitContext")
    private VisitContextImpl visitContext;
    @SerializedName("speedPass")
    private SpeedPassImpl speedPass;
    /**
     * This id is separate from the one in the visit context's request. copyFrom keeps this one,
     * and setSourceVisitId changes only this one.
     */
    @SerializedName("sourceVisitId")
    private Id sourceVisitId;
    @SerializedName("firstAvailableMatch")
    private boolean firstAvailableMatch;
    @SerializedName("firstAvailableSearchStartTime")
    private Date firstAvailableSearchStartTime;
    @SerializedName("firstAvailableSearchEndTime")
    private Date firstAvailableSearchEndTime;

    /**
     * Takes the local state of the visit this polled copy replaces. What the server reports
     * (disposition, provider, suggestion type...) is kept when present.
     */
    public void copyFrom(final VisitImpl original) {
        // These eight local fields are always overwritten from the original, so a value the new
        // response did carry for them is replaced. The original must be non-null, since it is
        // dereferenced right away.
        suggestedTransfer = original.suggestedTransfer;
        declineAndTransfer = original.declineAndTransfer;
        visitContext = original.visitContext;
        speedPass = original.speedPass;
        sourceVisitId = original.sourceVisitId;
        firstAvailableMatch = original.firstAvailableMatch;
        firstAvailableSearchStartTime = original.firstAvailableSearchStartTime;
        firstAvailableSearchEndTime = original.firstAvailableSearchEndTime;
        // Server fields only fall back to the old value when the poll left them null. For example,
        // a poll with assignedProvider null keeps the provider seen earlier, while a poll naming a
        // new provider keeps the new one.
        if (suggestionType == null) {
            suggestionType = original.suggestionType;
        }
        if (assignedProvider == null) {
            assignedProvider = original.assignedProvider;
        }
    }

    @Override
    public String getSourceId() {
        return sourceId;
    }

    @Override
    @NonNull
    public ConsumerImpl getConsumer() {
        return consumer;
    }

    /**
     * The payer's entity, whose "payment" link holds the visit's payment method: the consumer.
     */
    public AbsSDKEntity getPaymentEntity() {
        return consumer;
    }

    public VisitConsumer getVisitConsumer() {
        // Prefers the consumer set on the visit context. Otherwise it builds a new wrapper on
        // every call, so two calls can return different objects with the same id and links.
        return visitContext != null && visitContext.getVisitConsumer() != null ? visitContext.getVisitConsumer() : new VisitConsumer(consumer);
    }

    @Override
    @NonNull
    public ProviderImpl getAssignedProvider() {
        return assignedProvider;
    }

    public void setAssignedProvider(final ProviderImpl assignedProvider) {
        this.assignedProvider = assignedProvider;
    }

    @Override
    public String getDisposition() {
        return disposition;
    }

    public boolean isDispositionResolved() {
        // Example: "Expired" gives true, while "InProgress" or a null disposition gives false.
        return RESOLVED_DISPOSITIONS.contains(disposition);
    }

    public boolean isProviderConnected() {
        // Only the exact string "InProgress" counts. Because equals is called on the literal, a
        // null disposition gives false rather than throwing.
        return "InProgress".equals(disposition);
    }

    @Override
    @Nullable
    public VisitModalityImpl getModality() {
        return modality;
    }

    @Override
    @Nullable
    public String getEndReason() {
        return endReason;
    }

    public void setEndReason(final String endReason) {
        this.endReason = endReason;
    }

    @Override
    public Integer getPatientsAheadOfYou() {
        return patientsAheadOfYou;
    }

    @Override
    @Nullable
    public ConsumerFeedbackQuestionImpl getConsumerFeedbackQuestion() {
        return consumerFeedbackQuestion;
    }

    @Override
    @Nullable
    public VisitCost getVisitCost() {
        return visitCost;
    }

    public void setVisitCost(final VisitCost visitCost) {
        // Only a VisitCostImpl or null can be stored. Any other VisitCost implementation makes the
        // cast throw ClassCastException.
        this.visitCost = (VisitCostImpl) visitCost;
    }

    @Override
    public boolean requiresPaymentMethod() {
        return requiresPaymentMethod;
    }

    @Override
    public Map<String, VisitIntegration> getVisitIntegrations() {
        // Builds a fresh HashMap on each call, empty when the server sent none. The
        // VisitIntegrationImpl values in it are shared.
        return visitIntegrations == null ? new HashMap<>() : new HashMap<String, VisitIntegration>(visitIntegrations);
    }

    @Override
    public boolean isFirstAvailableVisit() {
        return firstAvailableVisit;
    }

    @Override
    @Nullable
    public String getInitiatorOverridePhoneNumber() {
        return initiatorOverridePhoneNumber;
    }

    @Override
    public String getFormattedOverridePhoneNumber() {
        // Formats with the country code of the device's default locale; a null stored number stays
        // null. PhoneNumberUtils.formatNumber can itself return null when it cannot format the
        // number.
        return initiatorOverridePhoneNumber == null ? null : PhoneNumberUtils.formatNumber(initiatorOverridePhoneNumber, Locale.getDefault().getCountry());
    }

    @Override
    @Deprecated
    @Nullable
    public String getOverridePhoneNumber() {
        // Returns exactly what getInitiatorOverridePhoneNumber returns.
        return getInitiatorOverridePhoneNumber();
    }

    @Override
    public boolean getHasConsumerInitiatedIVR() {
        return hasConsumerInitiatedIVR;
    }

    public void setHasConsumerInitiatedIVR(final boolean hasConsumerInitiatedIVR) {
        this.hasConsumerInitiatedIVR = hasConsumerInitiatedIVR;
    }

    @Override
    public int getIVRRetryCount() {
        return ivrRetryCount;
    }

    @Override
    @Nullable
    public String getConsumerInitiatedIVRStatus() {
        return consumerInitiatedIVRStatus;
    }

    @Override
    public boolean hasVisitTransfer() {
        // Looks only at the two local offers, not at the raw suggested or decline provider fields.
        // After copyFrom these offers can therefore come from an earlier poll.
        return suggestedTransfer != null || declineAndTransfer != null;
    }

    @Override
    @Nullable
    public VisitTransferImpl getSuggestedTransfer() {
        return suggestedTransfer;
    }

    public void setSuggestedTransfer(final VisitTransferImpl suggestedTransfer) {
        this.suggestedTransfer = suggestedTransfer;
    }

    @Override
    @Nullable
    public VisitTransferImpl getDeclineAndTransfer() {
        return declineAndTransfer;
    }

    public void setDeclineAndTransfer(final VisitTransferImpl declineAndTransfer) {
        this.declineAndTransfer = declineAndTransfer;
    }

    @Override
    public boolean tytoLiveStreamingEnabled() {
        return tytoLiveStreamingEnabled;
    }

    public String getCallbackNumber() {
        return callbackNumber;
    }

    public String getOnDemandSpecialtyId() {
        return onDemandSpecialtyId;
    }

    public Set<String> getInviteEmails() {
        return inviteEmails;
    }

    public Set<String> getVisitOptions() {
        return visitOptions;
    }

    public ChatReport getChatReport() {
        return chatReport;
    }

    /**
     * The raw server fields from here on are separate from the suggestedTransfer and
     * declineAndTransfer offers, which change only through their setters and copyFrom.
     */
    public ProviderImpl getSuggestedTransferProvider() {
        return suggestedTransferProvider;
    }

    public boolean isSuggestedTransferQuick() {
        return suggestedTransferQuick;
    }

    public ProviderImpl getDeclineAndTransferProvider() {
        return declineAndTransferProvider;
    }

    public boolean isDeclineAndTransferQuick() {
        return declineAndTransferQuick;
    }

    public boolean isSuggested() {
        return suggested;
    }

    public boolean isAcceptedByMember() {
        return acceptedByMember;
    }

    public String getSuggestionType() {
        return suggestionType;
    }

    public void setSuggestionType(final String suggestionType) {
        this.suggestionType = suggestionType;
    }

    /**
     * Kept across polls, because copyFrom copies it onto each new instance.
     */
    public void setVisitContext(final VisitContextImpl visitContext) {
        this.visitContext = visitContext;
    }

    public void setSpeedPass(final SpeedPassImpl speedPass) {
        this.speedPass = speedPass;
    }

    public void setSourceVisitId(final Id sourceVisitId) {
        this.sourceVisitId = sourceVisitId;
    }

    public boolean isFirstAvailableMatch() {
        return firstAvailableMatch;
    }

    /**
     * Only the visit's local copy changes here. VisitContextImpl.setFirstAvailableMatch writes the
     * request's flag separately.
     */
    public void setFirstAvailableMatch(final boolean firstAvailableMatch) {
        this.firstAvailableMatch = firstAvailableMatch;
    }

    public Date getFirstAvailableSearchStartTime() {
        return firstAvailableSearchStartTime;
    }

    public void setFirstAvailableSearchStartTime(final Date firstAvailableSearchStartTime) {
        this.firstAvailableSearchStartTime = firstAvailableSearchStartTime;
    }

    public Date getFirstAvailableSearchEndTime() {
        return firstAvailableSearchEndTime;
    }

    public void setFirstAvailableSearchEndTime(final Date firstAvailableSearchEndTime) {
        this.firstAvailableSearchEndTime = firstAvailableSearchEndTime;
    }
}
