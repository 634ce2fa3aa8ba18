package com.taldavo.sdk.entity.visit;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKEntity;
import com.taldavo.sdk.entity.VisitModality;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.provider.Provider;

import java.util.Map;

/**
 * <p>Represents a visit request made by a consumer.</p>
 */
public interface Visit extends SDKEntity {

    /**
     * <p>Returns the visit source ID.</p>
     *
     * @return The Source ID.
     */
    String getSourceId();

    /**
     * <p>Returns the consumer for this visit.</p>
     *
     * @return visit consumer
     */
    @NonNull
    Consumer getConsumer();

    /**
     * <p>Returns the provider assigned to this visit.</p>
     *
     * @return assigned provider
     */
    @NonNull
    Provider getAssignedProvider();

    /**
     * <p>Returns the current disposition of the visit.</p>
     *
     * @return visit disposition
     */
    String getDisposition();

    /**
     * <p>Returns the current modality of the visit, if available.</p>
     *
     * @return visit modality; <code>null</code> if not available
     */
    @Nullable
    VisitModality getModality();

    /**
     * <p>Returns the end reason for the visit.</p>
     *
     * @return visit end reason if there is one.
     */
    @Nullable
    String getEndReason();

    /**
     * <p>Returns the number of patients ahead of this consumer.</p>
     *
     * @return patients ahead of you
     */
    Integer getPatientsAheadOfYou();

    /**
     * <p>Returns the {@link ConsumerFeedbackQuestion} of this visit, if any.</p>
     *
     * @return the consumer feedback question; null if there is none.
     */
    @Nullable
    ConsumerFeedbackQuestion getConsumerFeedbackQuestion();

    /**
     * <p>Returns the visit cost.</p>
     *
     * @return visit cost
     */
    @Nullable
    VisitCost getVisitCost();

    /**
     * <p>Returns if a payment method is required or not.</p>
     *
     * @return <code>true</code> if a payment method is required. <code>false</code> otherwise.
     */
    boolean requiresPaymentMethod();

    /**
     * <p>Returns a {@link Map} of {@link VisitIntegration}.</p>
     *
     * @return a {@link Map} of {@link VisitIntegration}
     */
    Map<String, VisitIntegration> getVisitIntegrations();

    /**
     * <p>Determines if this visit is a first available visit.</p>
     *
     * @return <code>true</code> if this visit is a first available visit. <code>false</code> otherwise.
     */
    boolean isFirstAvailableVisit();

    /**
     * <p>Returns the initiator override phone number</p>
     *
     * @return the initiator override phone number
     */
    @Nullable
    String getInitiatorOverridePhoneNumber();

    /**
     * <p>Returns the formatted override phone number.</p>
     *
     * @return the formatted override phone number.
     */
    String getFormattedOverridePhoneNumber();

    /**
     * <p>Returns the override phone number.</p>
     *
     * @return the override phone number.
     */
    @Deprecated
    @Nullable
    String getOverridePhoneNumber();

    /**
     * <p>Determines if the consumer has initiated an IVR call.</p>
     *
     * @return <code>true</code> if the consumer has initiated an IVR call. <code>false</code> otherwise.
     */
    boolean getHasConsumerInitiatedIVR();

    /**
     * <p>Returns the IVR retry count of this visit.</p>
     *
     * @return the IVR retry count of this visit.
     */
    int getIVRRetryCount();

    /**
     * <p>Returns the status of the consumer-initiated IVR call.</p>
     *
     * @return the status of the consumer-initiated IVR call.
     */
    @Nullable
    String getConsumerInitiatedIVRStatus();

    /**
     * <p>Determines if this visit has a visit transfer.</p>
     *
     * @return {@code true} if this visit has a visit transfer
     */
    boolean hasVisitTransfer();

    /**
     * <p>Returns the suggested transfer.</p>
     *
     * @return the suggested transfer; null if no suggested transfer.
     */
    @Nullable
    VisitTransfer getSuggestedTransfer();

    /**
     * <p>Returns the decline-and-transfer.</p>
     *
     * @return the decline-and-transfer; null if no decline-and-transfer
     */
    @Nullable
    VisitTransfer getDeclineAndTransfer();

    /**
     * <p>Determines if the visit has TytoLive streaming capability enabled.</p>
     *
     * @return <code>true</code> if the visit has TytoLive streaming capability enabled.
     */
    boolean tytoLiveStreamingEnabled();
}
