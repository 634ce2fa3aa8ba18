/*
 * Manages a consumer's chosen pharmacy, shipping address and pharmacy searches over two APIs.
 * Consumer calls follow a link on the consumer entity ("pharmacies", "pharmacy" or "shipping"),
 * use getAuthHeader for that url and go through ConsumerAPI. Searches use SDK base links, the
 * default auth header and ConfigurationAPI, and the search overloads that take a consumer ignore
 * it and delegate. Input is checked before any request is made: address and zip errors go to
 * onValidationFailure, while latitude, longitude and radius go through LatLongValidation and
 * ApiUtil.validate.
 */
package com.taldavo.sdk.internal.consumer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.Country;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.State;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.pharmacy.Pharmacy;
import com.taldavo.sdk.exception.ValidationException;
import com.taldavo.sdk.internal.api.ConfigurationAPI;
import com.taldavo.sdk.internal.api.ConsumerAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.util.ApiUtil;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.manager.ConsumerPharmacyManager;
import com.taldavo.sdk.manager.SDKCallback;
import com.taldavo.sdk.manager.SDKValidatedCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for a consumer's pharmacies, pharmacy searches and shipping address.
 */
public class ConsumerPharmacyImpl extends BaseManager implements ConsumerPharmacyManager {

    private static final String LOG_TAG = ConsumerPharmacyImpl.class.getName();

    public ConsumerPharmacyImpl(AWSDK awsdk) {
        super(awsdk);
    }

    @Override
    public void getConsumerPharmacies(@NonNull Consumer consumer, @NonNull SDKCallback<List<Pharmacy>, SDKError> callback) {
        Logger.debug(LOG_TAG, "getConsumerPharmacies starting");
        String url = ((AbsSDKEntity) consumer).getLink("pharmacies").getUrl();
        String authHeader = getAuthHeader(url);
        // Only the auth header is checked here, not the consumer's link.
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        ConsumerAPI consumerAPI = apiFactory.create(url, ConsumerAPI.class);
        consumerAPI.getConsumerPharmacies(authHeader, getUrlPath(url)).enqueue(new CallbackAdapter<>(callback));
    }

    @Override
    public void getConsumerPharmacy(@NonNull Consumer consumer, @NonNull SDKCallback<Pharmacy, SDKError> callback) {
        Logger.debug(LOG_TAG, "getConsumerPharmacy starting");
        AbsSDKEntity absSDKEntity = (AbsSDKEntity) consumer;
        String url = absSDKEntity.getLink("pharmacy").getUrl();
        String authHeader = getAuthHeader(url);
        // Both the auth header and the consumer's pharmacy link must pass before a request is built.
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent(absSDKEntity, "pharmacy"));
        ConsumerAPI consumerAPI = apiFactory.create(url, ConsumerAPI.class);
        consumerAPI.getConsumerPharmacy(authHeader, getUrlPath(url)).enqueue(new CallbackAdapter<>(callback));
    }

    @Override
    public void getPharmacies(@NonNull Consumer consumer, @Nullable String pharmacyType, @Nullable String city, @Nullable State state, @Nullable String zip,
            @NonNull SDKValidatedCallback<List<Pharmacy>, SDKError> callback) {
        getPharmacies(pharmacyType, city, state, zip, callback);
    }

    @Override
    public void getShippingAddress(@NonNull Consumer consumer, @NonNull SDKCallback<Address, SDKError> callback) {
        Logger.debug(LOG_TAG, "getShippingAddress starting");
        AbsSDKEntity entity = (AbsSDKEntity) consumer;
        String url = entity.getLink("shipping").getUrl();
        String authHeader = getAuthHeader(url);
        // Both the auth header and the consumer's shipping link must pass before a request is built.
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent(entity, "shipping"));
        ConsumerAPI consumerAPI = apiFactory.create(url, ConsumerAPI.class);
        consumerAPI.getShippingAddress(authHeader, getUrlPath(url)).enqueue(new CallbackAdapter<>(callback));
    }

    @Override
    public List<State> getValidPharmacyStates(@NonNull Country country) {
        // This makes the same SDK lookup as getValidShippingStates and the payment manager's state
        // list, so all of them give the states of that one call for a country.
        return getSdk().getCountryWithStates(country).getStates();
    }

    @Override
    public List<State> getValidShippingStates(@NonNull Country country) {
        return getSdk().getCountryWithStates(country).getStates();
    }

    @Override
    public void updateConsumerPharmacy(@NonNull Consumer consumer, @NonNull Pharmacy pharmacy, @NonNull SDKCallback<Void, SDKError> callback) {
        Logger.debug(LOG_TAG, "updateConsumerPharmacy starting");
        AbsSDKEntity entity = (AbsSDKEntity) consumer;
        String url = entity.getLink("pharmacy").getUrl();
        String authHeader = getAuthHeader(url);
        // Checked the same way as getConsumerPharmacy, since both use the consumer's "pharmacy"
        // link.
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent(entity, "pharmacy"));
        ConsumerAPI consumerAPI = apiFactory.create(url, ConsumerAPI.class);
        // The pharmacy must be an AbsIdEntity, or the cast fails; only its encrypted id is sent.
        consumerAPI.updateConsumerPharmacy(authHeader, getUrlPath(url), ((AbsIdEntity) pharmacy).getId().getEncryptedId()).enqueue(new CallbackAdapter<>(callback));
    }

    @Override
    public void updateShippingAddress(@NonNull Consumer consumer, @NonNull Address address, @NonNull SDKValidatedCallback<Address, SDKError> callback) {
        Logger.debug(LOG_TAG, "updateShippingAddress starting");
        AbsSDKEntity absSDKEntity = (AbsSDKEntity) consumer;
        String url = absSDKEntity.getLink("shipping").getUrl();
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader), new ApiUtil.EntityLinkEvent(absSDKEntity, "shipping"));
        Map<String, String> errorMap = new HashMap<>();
        // Address errors go to onValidationFailure and stop the update. The auth header and shipping
        // link checks above run first and reject the call before the address is looked at.
        getSdk().validateAddress(address, errorMap);
        if (!errorMap.isEmpty()) {
            callback.onValidationFailure(errorMap);
            return;
        }
        ConsumerAPI consumerAPI = apiFactory.create(url, ConsumerAPI.class);
        // State is sent as its code, or null when the address has none; the other fields are
        // passed as they are.
        consumerAPI.updateShippingAddress(authHeader, getUrlPath(url), address.getAddress1(), address.getAddress2(), address.getCity(),
                address.getState() != null ? address.getState().getCode() : null, address.getZipCode()).enqueue(new CallbackAdapter<>(callback));
    }

    @Override
    public void getPharmacies(@Nullable String pharmacyType, @Nullable String city, @Nullable State state, @Nullable String zip,
            @NonNull SDKValidatedCallback<List<Pharmacy>, SDKError> callback) {
        Logger.debug(LOG_TAG, "getPharmacies (city/state/zip) starting");
        // This search uses the SDK's pharmacySearch base link and the default auth header, so it
        // needs no consumer link and no link check.
        String url = getSdk().getBaseLink("pharmacySearch").getUrl();
        Map<String, String> errors = new HashMap<>();
        // Only the zip is checked, with false and no key. Errors are logged by count and returned
        // through onValidationFailure with no request sent. The other filters, null included, go
        // to the API unchanged.
        ApiUtil.validateZipCode(false, null, zip, errors);
        if (!errors.isEmpty()) {
            Logger.e(LOG_TAG, "getPharmacies (city/state/zip) validation failed with " + errors.size() + " messages");
            callback.onValidationFailure(errors);
        } else {
            ConfigurationAPI configAPI = apiFactory.create(url, ConfigurationAPI.class);
            configAPI.getPharmacies(getDefaultAuthHeader(), getUrlPath(url), pharmacyType, city, state != null ? state.getCode() : null, zip)
                    .enqueue(new CallbackAdapter<>(callback));
        }
    }

    @Override
    public void getPharmacies(@NonNull Consumer consumer, float latitude, float longitude, int distance, boolean includeMailOrder,
            @NonNull SDKCallback<List<Pharmacy>, SDKError> callback) {
        getPharmacies(latitude, longitude, distance, includeMailOrder, callback);
    }

    @Override
    public void getPharmacies(float latitude, float longitude, int distance, boolean includeMailOrder, @NonNull SDKCallback<List<Pharmacy>, SDKError> callback) {
        Logger.debug(LOG_TAG, "getPharmacies (lat/long) starting");
        // The near-me search uses its own base link, distinct from the city/state/zip search.
        String url = getSdk().getBaseLink("pharmaciesNearMe").getUrl();
        // Ranges are checked before the client is built; LatLongValidation holds the limits and
        // the message.
        ApiUtil.validate(new LatLongValidation(latitude, longitude, distance));
        ConfigurationAPI configAPI = apiFactory.create(url, ConfigurationAPI.class);
        // includeMailOrder is sent negated, so true here becomes false in the call; distance is
        // the radius checked above.
        configAPI.getPharmacies(getDefaultAuthHeader(), getUrlPath(url), latitude, longitude, distance, !includeMailOrder).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Checks a near-me search: validate sets three flags and getMessage reads them to name each
     * bad value. validate must therefore run before getMessage or createException. Otherwise all
     * flags are still false and every value is reported as invalid.
     */
    static class LatLongValidation extends ApiUtil.ValidationCheck {

        final float latitude;
        final float longitude;
        final int radius;
        boolean latitudeValid;
        boolean longitudeValid;
        boolean radiusValid;

        LatLongValidation(float latitude, float longitude, int radius) {
            // The superclass gets null; getMessage is overridden below and builds its own text.
            super(null);
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
        }

        @Override
        public boolean validate() {
            // Bounds are inclusive: 90 and -90 pass and 90.5 fails, and longitude works the same
            // way from -180 to 180.
            latitudeValid = latitude <= 90 && latitude >= -90;
            longitudeValid = longitude <= 180 && longitude >= -180;
            // radius must be at least 1 but not more than 50.
            radiusValid = radius > 0 && radius <= 50;
            // All three flags are set before returning, so getMessage sees each result even when
            // an earlier one failed.
            return latitudeValid && longitudeValid && radiusValid;
        }

        @Override
        public RuntimeException createException() {
            return new ValidationException(getMessage());
        }

        @Override
        public String getMessage() {
            // Only failed values get a message, joined by single spaces with none leading.
            // Latitude 95 and radius 0 with a valid longitude give "Invalid Latitude - 95.0 : Must
            // be between -90 and 90. Invalid Radius - 0 : Must be greater than 0 and no more than
            // 50."
            StringBuilder stringBuilder = new StringBuilder();
            if (!latitudeValid) {
                stringBuilder.append("Invalid Latitude - ").append(latitude).append(" : Must be between -90 and 90.");
            }
            if (!longitudeValid) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append("Invalid Longitude - ").append(longitude).append(" : Must be between -180 and 180.");
            }
            if (!radiusValid) {
                if (stringBuilder.length() != 0) {
                    stringBuilder.append(" ");
                }
                stringBuilder.append("Invalid Radius - ").append(radius).append(" : Must be greater than 0 and no more than 50.");
            }
            return stringBuilder.toString();
        }
    }
}
