/*
 * Contract for payment methods, in two overload sets, one keyed by Consumer and one by Visit.
 * Requests are built locally and synchronously, while fetches and updates answer through
 * callbacks.
 */
package com.taldavo.sdk.manager;

import androidx.annotation.NonNull;

import com.taldavo.sdk.entity.Country;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.State;
import com.taldavo.sdk.entity.billing.CreatePaymentRequest;
import com.taldavo.sdk.entity.billing.PaymentMethod;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.visit.Visit;

import java.util.List;
import java.util.Map;

/**
 * <p>Payment methods of a consumer or a visit.</p>
 */
public interface ConsumerPaymentManager {

    @NonNull
    CreatePaymentRequest getNewCreatePaymentRequest(@NonNull Consumer consumer);

    void getPaymentMethod(@NonNull Consumer consumer, @NonNull SDKCallback<PaymentMethod, SDKError> callback);

    List<State> getValidPaymentMethodStates(@NonNull Country country);

    /**
     * Its callback is an SDKValidatedCallback, so a rejected request can be reported through
     * onValidationFailure instead of onResponse.
     */
    void updatePaymentMethod(@NonNull CreatePaymentRequest createPaymentRequest, @NonNull SDKValidatedCallback<PaymentMethod, SDKError> callback);

    /**
     * Returns nothing; the supplied map is the only place results can appear.
     */
    void validateCreatePaymentRequest(@NonNull CreatePaymentRequest createPaymentRequest, @NonNull Map<String, String> errors);

    @NonNull
    CreatePaymentRequest getNewCreatePaymentRequest(@NonNull Visit visit);

    void getPaymentMethod(@NonNull Visit visit, @NonNull SDKCallback<PaymentMethod, SDKError> callback);
}
