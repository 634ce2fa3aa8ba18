/*
 * Holds the state every SDK call depends on and hands out the managers that act on it. initialize
 * stores the API key and validates it against the base URL to get the SDK's token and links. It
 * then follows the initialization link to load configuration, countries and card types, and
 * authenticate or authenticateMutual sign a consumer in through those links. Each manager gets
 * this instance in the constructor and reads that state through it as it fills in, so calls that
 * need configuration or links work only after initialize has reported success.
 */
package com.taldavo.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.Country;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.VisitModality;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.exception.UnsupportedVideoPlatformException;
import com.taldavo.sdk.internal.api.ApiFactory;
import com.taldavo.sdk.internal.api.AuthenticationAPI;
import com.taldavo.sdk.internal.api.ConfigurationAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.consumer.ConsumerPaymentImpl;
import com.taldavo.sdk.internal.consumer.ConsumerPharmacyImpl;
import com.taldavo.sdk.internal.consumer.DevicePairingManagerImpl;
import com.taldavo.sdk.internal.consumer.InsuranceManagerImpl;
import com.taldavo.sdk.internal.consumer.PracticeProvidersManagerImpl;
import com.taldavo.sdk.internal.consumer.SecureMessageManagerImpl;
import com.taldavo.sdk.internal.consumer.VisitManagerImpl;
import com.taldavo.sdk.internal.entity.Authentication;
import com.taldavo.sdk.internal.entity.Configuration;
import com.taldavo.sdk.internal.entity.CountryImpl;
import com.taldavo.sdk.internal.entity.CreditCardType;
import com.taldavo.sdk.internal.entity.Initialization;
import com.taldavo.sdk.internal.entity.Link;
import com.taldavo.sdk.internal.entity.SDKAuthentication;
import com.taldavo.sdk.internal.entity.SDKErrorImpl;
import com.taldavo.sdk.internal.entity.logging.LogMessageEntity;
import com.taldavo.sdk.internal.entity.visit.VideoParticipantImpl;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;
import com.taldavo.sdk.internal.entity.wrapper.AuthenticationWrapper;
import com.taldavo.sdk.internal.entity.wrapper.InitializationWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SDKAuthenticationWrapper;
import com.taldavo.sdk.internal.logging.SdkLogger;
import com.taldavo.sdk.internal.util.ApiUtil;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.manager.ConsumerPaymentManager;
import com.taldavo.sdk.manager.ConsumerPharmacyManager;
import com.taldavo.sdk.manager.ConsumerSubscriptionManager;
import com.taldavo.sdk.manager.DevicePairingManager;
import com.taldavo.sdk.manager.PracticeProvidersManager;
import com.taldavo.sdk.manager.SDKCallback;
import com.taldavo.sdk.manager.SecureMessageManager;
import com.taldavo.sdk.manager.VisitManager;
import com.taldavo.sdk.util.CreditCardUtil;

import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>The SDK's entry point. Made with the app's Context, set up against the service's base URL and
 * API key with {@link #initialize}, then a consumer authenticates, and each manager does its part.</p>
 */
public class AWSDK implements SdkLogger {

    private static final String TAG = AWSDK.class.getName();
    /**
     * The visit screen is addressed by class name through setClassName, so it is looked up in the
     * app's package when the intent is started.
     */
    private static final String VISIT_SCREEN = "com.taldavo.sdk.internal.visit.VisitStandInActivity";
    /**
     * Extras of the intents that open a visit: the visit or the guest's video participant (as
     * Parcelables) and the intent to go back to.
     */
    public static final String EXTRA_VISIT = "com.taldavo.sdk.visit";
    public static final String EXTRA_VIDEO_PARTICIPANT = "com.taldavo.sdk.videoParticipant";
    public static final String EXTRA_BACK_INTENT = "com.taldavo.sdk.backIntent";

    private final Context context;
    /**
     * One factory serves every call, and each call asks it for an API bound to that call's URL.
     */
    private final ApiFactory apiFactory = new ApiFactory();
    private String apiKey;
    /**
     * Null until validation succeeds; getSdkAuthToken and getBaseLink read it.
     */
    private SDKAuthentication sdkAuthentication;
    /**
     * Null until the initialization fetch succeeds. getConfiguration, getCountryWithStates and
     * getCreditCardTypes dereference it, so they need initialize to have finished.
     */
    private Initialization initialization;

    private final ConsumerPaymentImpl consumerPaymentManager;
    private final ConsumerPharmacyImpl consumerPharmacyManager;
    private final DevicePairingManagerImpl devicePairingManager;
    private final InsuranceManagerImpl consumerSubscriptionManager;
    private final PracticeProvidersManagerImpl practiceProvidersManager;
    private final SecureMessageManagerImpl secureMessageManager;
    private final VisitManagerImpl visitManager;

    public AWSDK(@NonNull final Context context) {
        // Keeps the application context so the SDK holds no activity; the given context is the
        // fallback when getApplicationContext returns null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Every manager is built here with this instance, before initialize, and reaches tokens
        // and links through it when it runs.
        consumerPaymentManager = new ConsumerPaymentImpl(this);
        consumerPharmacyManager = new ConsumerPharmacyImpl(this);
        devicePairingManager = new DevicePairingManagerImpl(this);
        consumerSubscriptionManager = new InsuranceManagerImpl(this);
        practiceProvidersManager = new PracticeProvidersManagerImpl(this);
        secureMessageManager = new SecureMessageManagerImpl(this);
        visitManager = new VisitManagerImpl(this);
    }

    /**
     * Validates the API key with the service (which gives the SDK's token and base links), then
     * fetches the initialization data. The callback gets (null, null) when both are done.
     */
    public void initialize(@NonNull final String baseUrl, @NonNull final String apiKey, @NonNull final SDKCallback<Void, SDKError> callback) {
        // Stored before the call, and kept even if validation fails; authenticate and
        // authenticateMutual send it with each request.
        this.apiKey = apiKey;
        apiFactory.createApi(baseUrl, ConfigurationAPI.class).validateSdk(apiKey)
                .enqueue(new CallbackAdapter<SDKAuthenticationWrapper, SDKErrorImpl>(callback) {
                    @Override
                    public void onResponse(final Call<SDKAuthenticationWrapper> call, final Response<SDKAuthenticationWrapper> response) {
                        // A refused validation goes to the adapter's own handling, and
                        // initialization is never fetched, so the callback never gets the success
                        // signal.
                        if (!response.isSuccessful()) {
                            super.onResponse(call, response);
                            return;
                        }
                        // Must be set before fetchInitialization, which reads the initialization
                        // link and the SDK token from it.
                        sdkAuthentication = response.body().getWrapped();
                        fetchInitialization(callback);
                    }
                });
    }

    private void fetchInitialization(final SDKCallback<Void, SDKError> callback) {
        final String url = sdkAuthentication.getLink("initialization").getUrl();
        // The link's URL is both the base of the API and the address the call uses, and the token
        // from validation goes with it.
        apiFactory.createApi(url, ConfigurationAPI.class).getInitialization(getSdkAuthToken(), url)
                .enqueue(new CallbackAdapter<InitializationWrapper, SDKErrorImpl>(callback) {
                    @Override
                    public void onResponse(final Call<InitializationWrapper> call, final Response<InitializationWrapper> response) {
                        if (!response.isSuccessful()) {
                            super.onResponse(call, response);
                            return;
                        }
                        initialization = response.body().getWrapped();
                        callback.onResponse(null, null);
                    }
                });
    }

    /**
     * Authenticates a consumer by username and password.
     */
    public void authenticate(@NonNull final String username, @NonNull final String password, @NonNull final SDKCallback<Consumer, SDKError> callback) {
        // Read from the loaded links, so authenticating before initialize completes gives a link
        // whose URL is null.
        final String url = getBaseLink("authenticate").getUrl();
        // Besides the credentials, it sends the API key, the SDK token and the device model from
        // Build.MODEL, and passes null for one parameter.
        apiFactory.createApi(url, AuthenticationAPI.class)
                .authenticate(url, apiKey, username, password, getSdkAuthToken(), null, Build.MODEL)
                .enqueue(new ConsumerAuthentication(callback));
    }

    /**
     * Authenticates a consumer by a token from another system.
     */
    public void authenticateMutual(@NonNull final String externalAuthToken, @NonNull final SDKCallback<Consumer, SDKError> callback) {
        final String url = getBaseLink("authenticateMutual").getUrl();
        apiFactory.createApi(url, AuthenticationAPI.class)
                .authenticateMutual(url, apiKey, externalAuthToken, null, Build.MODEL)
                .enqueue(new ConsumerAuthentication(callback));
    }

    /**
     * Keeps the consumer's token for the consumer's server and hands the consumer on.
     */
    private static class ConsumerAuthentication extends CallbackAdapter<AuthenticationWrapper, SDKErrorImpl> {

        private final SDKCallback<Consumer, SDKError> callback;

        /**
         * Handing the callback to the adapter as well sends failures down the adapter's path,
         * while success goes straight to the callback here.
         */
        ConsumerAuthentication(final SDKCallback<Consumer, SDKError> callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public void onResponse(final Call<AuthenticationWrapper> call, final Response<AuthenticationWrapper> response) {
            if (!response.isSuccessful()) {
                super.onResponse(call, response);
                return;
            }
            final Authentication authentication = response.body().getWrapped();
            // The consumer's token is stored, keyed by the consumer's href, before the callback
            // runs, so it is in place when the caller continues.
            AWSDKAmWell.setAuthToken(authentication.getConsumer().getHref(), authentication.getAuthToken());
            callback.onResponse(authentication.getConsumer(), null);
        }
    }

    public ConsumerPaymentManager getConsumerPaymentManager() {
        return consumerPaymentManager;
    }

    public ConsumerPharmacyManager getConsumerPharmacyManager() {
        return consumerPharmacyManager;
    }

    public DevicePairingManager getDevicePairingManager() {
        return devicePairingManager;
    }

    public ConsumerSubscriptionManager getConsumerSubscriptionManager() {
        return consumerSubscriptionManager;
    }

    public PracticeProvidersManager getPracticeProvidersManager() {
        return practiceProvidersManager;
    }

    public SecureMessageManager getSecureMessageManager() {
        return secureMessageManager;
    }

    public VisitManager getVisitManager() {
        return visitManager;
    }

    public Context getApplicationContext() {
        return context;
    }

    public ApiFactory getApiFactory() {
        return apiFactory;
    }

    /**
     * The SDK's own token, given by the service when the API key was validated.
     */
    @Nullable
    public String getSdkAuthToken() {
        // Returns null until initialize's validation step has succeeded.
        return sdkAuthentication != null ? sdkAuthentication.getAuthToken() : null;
    }

    /**
     * A service link by relation, from the initialization data or the validation answer. Never
     * null: its url is null when the link is absent.
     */
    public Link getBaseLink(final String rel) {
        // Initialization links win over validation links: when both hold "authenticate", the one
        // from initialization is returned. Before validation, the result is a new Link with a null
        // URL.
        if (initialization != null && initialization.hasLink(rel)) {
            return initialization.getLink(rel);
        }
        return sdkAuthentication != null ? sdkAuthentication.getLink(rel) : new Link(rel, null);
    }

    public Initialization getInitialization() {
        return initialization;
    }

    public Configuration getConfiguration() {
        return initialization.getConfiguration();
    }

    public boolean getIgnorePropagation() {
        return getConfiguration().isIgnorePropagation();
    }

    /**
     * The service's entry for the country, which carries its states; the country itself when the
     * service does not list it.
     */
    public Country getCountryWithStates(@NonNull final Country country) {
        // Compares codes with equals on the service's entry, and the first matching entry is
        // returned.
        for (final CountryImpl known : initialization.getCountries()) {
            if (known.getCode().equals(country.getCode())) {
                return known;
            }
        }
        return country;
    }

    public List<CreditCardType> getCreditCardTypes() {
        return initialization.getCreditCardTypes();
    }

    public CreditCardUtil getCreditCardUtil() {
        // Builds a new CreditCardUtil on each call, over the card types loaded at initialization.
        return new CreditCardUtil(getCreditCardTypes());
    }

    /**
     * Puts one entry per bad field, keyed "address.&lt;field&gt;", into the map.
     */
    public void validateAddress(@NonNull final Address address, @NonNull final Map<String, String> errors) {
        // The multi-country flag comes from the loaded configuration, so this also needs
        // initialize to have finished.
        ApiUtil.validateAddress(true, false, address, getConfiguration().isMultiCountry(), errors, "address");
    }

    /**
     * The intent that opens a video or chat visit whose provider is there.
     */
    public Intent makeConsumerVisitIntent(@NonNull final VisitImpl visit, @Nullable final Intent previousActivityBackIntent)
            throws UnsupportedVideoPlatformException {
        final VisitModality modality = visit.getModality();
        // A visit with no modality has a null type. That fails the check below like any type other
        // than VIDEO or CHAT, and the exception message then ends in "null".
        final String type = modality != null ? modality.getModalityType() : null;
        if (!"VIDEO".equals(type) && !"CHAT".equals(type)) {
            throw new UnsupportedVideoPlatformException("no visit screen for modality " + type);
        }
        return visitScreen(previousActivityBackIntent).putExtra(EXTRA_VISIT, visit);
    }

    /**
     * The intent that opens a guest's video conference.
     */
    public Intent makeGuestVideoVisitIntent(@NonNull final VideoParticipantImpl videoParticipant, @Nullable final Intent previousActivityBackIntent) {
        return visitScreen(previousActivityBackIntent).putExtra(EXTRA_VIDEO_PARTICIPANT, videoParticipant);
    }

    private Intent visitScreen(@Nullable final Intent previousActivityBackIntent) {
        // Both visit intents share this base; the back intent may be null, and it is then stored
        // as a null extra.
        return new Intent().setClassName(context, VISIT_SCREEN).putExtra(EXTRA_BACK_INTENT, previousActivityBackIntent);
    }

    /**
     * Sends a line to the service's log with the SDK's token; a failure is only logged here.
     */
    @Override
    public void remoteLog(final String message, final String id, final String category) {
        // The call is queued and this returns at once, with no result for the caller either way.
        // The URL comes from the logMessage link, so the service's links must already be loaded.
        final String url = getBaseLink("logMessage").getUrl();
        apiFactory.createApi(url, ConfigurationAPI.class).logMessage(getSdkAuthToken(), url, new LogMessageEntity(message, id, category))
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(final Call<Void> call, final Response<Void> response) {
                        // A reply with an HTTP error code counts as refused and logs that code;
                        // onFailure covers calls that got no reply.
                        if (!response.isSuccessful()) {
                            Logger.error(TAG, "remote log refused: " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(final Call<Void> call, final Throwable t) {
                        Logger.error(TAG, "remote log failed: " + t.getMessage());
                    }
                });
    }
}
