/*
 * Contract for pharmacy search and for the consumer's chosen pharmacy and shipping address.
 * Searches come as overloads, by text fields or by coordinates, each with and without a Consumer.
 * The text searches take a validated callback and the coordinate searches a plain one. State lists
 * come back directly; everything else arrives through callbacks.
 */
package com.taldavo.sdk.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.Country;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.State;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.pharmacy.Pharmacy;

import java.util.List;

/**
 * <p>Pharmacies and the shipping address of a consumer.</p>
 */
public interface ConsumerPharmacyManager {

    void getConsumerPharmacies(@NonNull Consumer consumer, @NonNull SDKCallback<List<Pharmacy>, SDKError> callback);

    void getConsumerPharmacy(@NonNull Consumer consumer, @NonNull SDKCallback<Pharmacy, SDKError> callback);

    /**
     * Every filter may be null, and the validated callback can receive onValidationFailure instead
     * of a result.
     */
    void getPharmacies(@NonNull Consumer consumer, @Nullable String pharmacyType, @Nullable String city, @Nullable State state, @Nullable String zip, @NonNull SDKValidatedCallback<List<Pharmacy>, SDKError> callback);

    void getShippingAddress(@NonNull Consumer consumer, @NonNull SDKCallback<Address, SDKError> callback);

    List<State> getValidPharmacyStates(@NonNull Country country);

    List<State> getValidShippingStates(@NonNull Country country);

    void updateConsumerPharmacy(@NonNull Consumer consumer, @NonNull Pharmacy pharmacy, @NonNull SDKCallback<Void, SDKError> callback);

    /**
     * Validated like the text search, so a rejected address reaches onValidationFailure.
     */
    void updateShippingAddress(@NonNull Consumer consumer, @NonNull Address address, @NonNull SDKValidatedCallback<Address, SDKError> callback);

    void getPharmacies(@Nullable String pharmacyType, @Nullable String city, @Nullable State state, @Nullable String zip, @NonNull SDKValidatedCallback<List<Pharmacy>, SDKError> callback);

    /**
     * A point search: latitude, longitude and distance are primitives, so none of them can be left
     * out, and includeMailOrder must be given.
     */
    void getPharmacies(@NonNull Consumer consumer, float latitude, float longitude, int distance, boolean includeMailOrder, @NonNull SDKCallback<List<Pharmacy>, SDKError> callback);

    void getPharmacies(float latitude, float longitude, int distance, boolean includeMailOrder, @NonNull SDKCallback<List<Pharmacy>, SDKError> callback);
}
