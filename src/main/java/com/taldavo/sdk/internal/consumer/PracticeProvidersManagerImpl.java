/*
 * Turns SDK consumer, practice and provider entities into calls on PracticeProvidersAPI, and also
 * filters lists that are already in memory. Each remote method follows the same order. It resolves
 * a URL from an entry-point base link or from a link or href on an entity, then derives a token
 * for that URL and validates. Finally it creates an API instance for the URL with apiFactory and
 * enqueues the call with a CallbackAdapter that reports to the caller's SDKCallback. Both
 * availability lookups replace the adapter's success handling so that date strings are parsed into
 * Date objects first. Practice grouping, provider visibility filtering and image-loader
 * construction all run on the calling thread without any request.
 */
package com.taldavo.sdk.internal.consumer;

import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.entity.Language;
import com.taldavo.sdk.entity.PracticesCategories;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.State;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.practice.Category;
import com.taldavo.sdk.entity.practice.OnDemandSpecialty;
import com.taldavo.sdk.entity.practice.Practice;
import com.taldavo.sdk.entity.practice.PracticeInfo;
import com.taldavo.sdk.entity.provider.AvailableProviders;
import com.taldavo.sdk.entity.provider.EstimatedVisitCost;
import com.taldavo.sdk.entity.provider.Provider;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.entity.provider.ProviderType;
import com.taldavo.sdk.internal.api.PracticeProvidersAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.Id;
import com.taldavo.sdk.internal.entity.LanguageImpl;
import com.taldavo.sdk.internal.entity.SDKErrorImpl;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;
import com.taldavo.sdk.internal.entity.practice.OnDemandSpecialtyImpl;
import com.taldavo.sdk.internal.entity.practice.PracticeImpl;
import com.taldavo.sdk.internal.entity.practice.SubCategoryImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderInfoImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderTypeImpl;
import com.taldavo.sdk.internal.entity.wrapper.AvailabilityWrapper;
import com.taldavo.sdk.internal.util.ApiUtil;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.manager.PracticeProvidersManager;
import com.taldavo.sdk.manager.SDKCallback;
import com.taldavo.sdk.manager.helper.SdkImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Declares no instance fields of its own; the entry point, token lookup, endpoint-path helpers and
 * apiFactory it uses come from outside this class, and every call builds a fresh API instance for
 * its URL.
 */
public class PracticeProvidersManagerImpl extends BaseManager implements PracticeProvidersManager {

    /**
     * Named after the interface, not this implementation, so log lines from here carry the
     * PracticeProvidersManager name.
     */
    private static final String TAG = PracticeProvidersManager.class.getName();

    /**
     * Passes the SDK instance to BaseManager, which supplies the getEntryPoint, getToken and
     * getEndpointPath helpers used by every remote method below.
     */
    public PracticeProvidersManagerImpl(final AWSDK awsdk) {
        super(awsdk);
    }

    /**
     * Searches a practice for future dates that have availability, using the
     * practiceFutureAvailabilitySearch base link from the entry point rather than a link on the
     * practice itself.
     */
    @Override
    public void findFutureAvailableDates(@NonNull final Consumer consumer, @NonNull final PracticeInfo practiceInfo,
                                         @Nullable final String serviceId, @Nullable final Language language,
                                         @Nullable final Date fromDate, @Nullable final Integer radiusInMiles,
                                         @Nullable final Integer numDatesToRetrieve, @NonNull final SDKCallback<List<Date>, SDKError> sdkCallback) {

        Logger.log(TAG, "findFutureAvailableDates starting");

        final String baseUrl = getEntryPoint().getBaseLink("practiceFutureAvailabilitySearch").getUrl();
        final String apiToken = getToken(baseUrl);
        // The link event is checked before the request is queued, so a missing token stops the
        // call before any request.
        ApiUtil.validate(new ApiUtil.LinkEvent(apiToken));
        // A null serviceId is sent as an empty string, while a null language or fromDate is sent
        // as null. The current time is always sent, formatted in the device's default time zone,
        // together with that zone's ID.
        apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).getFutureAvailableDates(apiToken, getEndpointPath(baseUrl),
                ((AbsIdEntity) consumer).getId().getEncryptedId(),
                ((AbsIdEntity) practiceInfo).getId().getEncryptedId(), serviceId != null ? serviceId : "",
                language != null ? ((LanguageImpl) language).getCode() : null,
                fromDate != null ? ApiUtil.formatDate(fromDate, TimeZone.getDefault()) : null, ApiUtil.formatDate(new Date(), TimeZone.getDefault()),
                TimeZone.getDefault().getID(), radiusInMiles, numDatesToRetrieve).enqueue(
                new CallbackAdapter<AvailabilityWrapper, SDKErrorImpl>(sdkCallback) {
                    @Override
                    public void onResponse(@NonNull final Call<AvailabilityWrapper> call,
                                           @NonNull final Response<AvailabilityWrapper> response) {
                        // Only a successful response is handled here; for example, a body listing
                        // two date strings becomes a list of two Date objects in the same order.
                        if (response.isSuccessful()) {
                            // The body and its date list are dereferenced without checks, so a
                            // successful response must carry a date list; an empty list yields an
                            // empty result, not null.
                            final List<String> dateList = response.body().getDates();
                            final List<Date> dates = new ArrayList<>();
                            for (final String date : dateList) {
                                dates.add(ApiUtil.parseDate(date));
                            }
                            // A null error argument marks the call as successful for the caller.
                            sdkCallback.onResponse(dates, null);
                            // Returning here keeps a successful response from also reaching the
                            // adapter's default handling below.
                            return;
                        }
                        // Responses that are not successful go to CallbackAdapter's own handling.
                        super.onResponse(call, response);
                    }
                });
    }

    /**
     * Takes the same arguments and does the same encoding as findFutureAvailableDates, but uses
     * the providerFutureAvailabilitySearch link. Its plain CallbackAdapter hands the
     * AvailableProviders body to the caller unchanged.
     */
    @Override
    public void findFutureAvailableProviders(@NonNull final Consumer consumer, @NonNull final PracticeInfo practiceInfo,
                                             @Nullable final String serviceId, @Nullable final Language language,
                                             @Nullable final Date fromDate, @Nullable final Integer radiusInMiles,
                                             @Nullable final Integer numDatesToRetrieve, @NonNull final SDKCallback<AvailableProviders, SDKError> sdkCallback) {

        Logger.log(TAG, "findFutureAvailableProviders starting");

        final String baseUrl = getEntryPoint().getBaseLink("providerFutureAvailabilitySearch").getUrl();
        final String apiToken = getToken(baseUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(apiToken));
        apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).getFutureAvailableProviders(apiToken, getEndpointPath(baseUrl),
                ((AbsIdEntity) consumer).getId().getEncryptedId(),
                ((AbsIdEntity) practiceInfo).getId().getEncryptedId(), serviceId != null ? serviceId : "",
                language != null ? ((LanguageImpl) language).getCode() : null,
                fromDate != null ? ApiUtil.formatDate(fromDate, TimeZone.getDefault()) : null, ApiUtil.formatDate(new Date(), TimeZone.getDefault()),
                TimeZone.getDefault().getID(), radiusInMiles, numDatesToRetrieve).enqueue(new CallbackAdapter<>(sdkCallback));

    }

    /**
     * Delegates to searchPractices with a null source id, so only the consumer and language narrow
     * the search.
     */
    @Override
    public void findPractices(@Nullable final Consumer consumer, @Nullable final Language language,
                              @NonNull final SDKCallback<List<PracticeInfo>, SDKError> sdkCallback) {
        Logger.log(TAG, "findPractices starting");
        searchPractices(consumer, language, null, sdkCallback);
    }

    /**
     * Delegates to searchPractices with a null consumer and language, so the source id is the only
     * filter sent.
     */
    @Override
    public void findPracticesBySourceId(@NonNull final String sourceId, @NonNull final SDKCallback<List<PracticeInfo>, SDKError> sdkCallback) {
        Logger.log(TAG, "findPracticesBySourceId starting");
        searchPractices(null, null, sourceId, sdkCallback);
    }

    /**
     * Picks one of two endpoints: the practice's own provider list, or the entry-point advanced
     * search that takes every filter.
     */
    @Override
    public void findProviders(@Nullable final Consumer consumer, @Nullable final PracticeInfo practiceInfo,
                              @Nullable final OnDemandSpecialty onDemandSpecialty, @Nullable final String serviceId,
                              @Nullable final Set<String> reasonIds, @Nullable final Set<ProviderType> providerTypes,
                              @Nullable final State state, @Nullable final Language language,
                              @Nullable final Integer distanceInMiles, @NonNull final SDKCallback<List<ProviderInfo>, SDKError> sdkCallback) {
        Logger.log(TAG, "findProviders starting");

        // if searching within a Practice, and no advanced search params are defined, are satisfied by the providers-in-practice search
        if (practiceInfo != null && TextUtils.isEmpty(serviceId) && reasonIds == null && state == null &&
                providerTypes == null && language == null && onDemandSpecialty == null) {
            Logger.log(TAG, "using providers-in-practice search");
            final AbsSDKEntity baseEntity = (AbsSDKEntity) practiceInfo;
            final String baseUrl = baseEntity.getLink("providersInPracticeSearch").getUrl();
            final String apiToken = getToken(baseUrl);

            // Validates both that the practice carries the providersInPracticeSearch link and the
            // consumer event; the consumer may be null here.
            ApiUtil.validate(new ApiUtil.EntityLinkEvent(baseEntity, "providersInPracticeSearch"), new ApiUtil.ConsumerLinkEvent(consumer, apiToken));
            // The consumer id is sent only when a consumer is given, and a null distance is sent
            // as 0.
            apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).findProvidersInPractice(apiToken, getEndpointPath(baseUrl),
                    consumer != null ? ((ConsumerImpl) consumer).getId().getEncryptedId() : null,
                    distanceInMiles != null ? distanceInMiles : 0).enqueue(new CallbackAdapter<>(sdkCallback));

        } else {    // otherwise use the advanced search that handles any complex logic
            Logger.log(TAG, "using advanced provider search");
            // The advanced search URL comes from the entry point's providerSearch link, so it is
            // used even when a practice is given along with filters.
            final String baseUrl = getEntryPoint().getBaseLink("providerSearch").getUrl();
            final String apiToken = getToken(baseUrl);
            ApiUtil.validate(new ApiUtil.ConsumerLinkEvent(consumer, apiToken));

            // Provider types are sent as their codes. Null input stays null rather than becoming
            // an empty set, and two types with the same code collapse into one entry in the
            // HashSet.
            Set<String> providerTypeCodes = null;
            if (providerTypes != null) {
                providerTypeCodes = new HashSet<>();
                for (final ProviderType providerType : providerTypes) {
                    providerTypeCodes.add(((ProviderTypeImpl) providerType).getCode());
                }
            }

            // Each optional entity is sent as its encrypted id or null. serviceId and reasonIds
            // pass through as given, and a null distance again becomes 0.
            apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).findProviders(apiToken, getEndpointPath(baseUrl),
                    consumer != null ? ((AbsIdEntity) consumer).getId().getEncryptedId() : null, practiceInfo != null ?
                            ((AbsIdEntity) practiceInfo).getId().getEncryptedId() : null, onDemandSpecialty != null ?
                            ((AbsIdEntity) onDemandSpecialty).getId().getEncryptedId() : null, serviceId, reasonIds,
                    providerTypeCodes, state != null ? state.getCode() : null,
                    language != null ? ((LanguageImpl) language).getCode() : null,
                    distanceInMiles != null ? distanceInMiles : 0).enqueue(new CallbackAdapter<>(sdkCallback));
        }
    }

    /**
     * Works synchronously on the given list and keeps only providers whose visibility is
     * WEB_AVAILABLE, in input order. It returns null both for null input and when nothing matches,
     * never an empty list; for example, one WEB_AVAILABLE provider and one other provider yield a
     * single-element list.
     */
    @Override
    public List<ProviderInfo> getAvailableProviders(@Nullable final List<ProviderInfo> allProviderInfos) {
        List<ProviderInfo> results = null;

        if (allProviderInfos != null) {
            final List<ProviderInfo> availableProviderInfos = new ArrayList<>();
            for (final ProviderInfo allProviderInfo : allProviderInfos) {
                // The constant is on the left, so a provider with null visibility is simply
                // skipped; a null element in the list would still throw.
                if ("WEB_AVAILABLE".equals(allProviderInfo.getVisibility())) {
                    availableProviderInfos.add(allProviderInfo);
                }
            }
            results = availableProviderInfos.isEmpty() ? null : availableProviderInfos;
        }

        return results;
    }

    /**
     * The URL comes from the provider's estimatedCost link, and both the token and the presence of
     * that link are validated before the consumer id is sent.
     */
    @Override
    public void getEstimatedVisitCost(@NonNull final Consumer consumer, @NonNull final Provider provider,
                                      @NonNull final SDKCallback<EstimatedVisitCost, SDKError> sdkCallback) {
        Logger.log(TAG, "getEstimatedVisitCost starting");

        final AbsSDKEntity baseEntity = (AbsSDKEntity) provider;
        final String baseUrl = baseEntity.getLink("estimatedCost").getUrl();
        final String apiToken = getToken(baseUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(apiToken), new ApiUtil.EntityLinkEvent(baseEntity, "estimatedCost"));
        apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).getEstimatedVisitCost(apiToken, getEndpointPath(baseUrl),
                ((AbsIdEntity) consumer).getId().getEncryptedId()).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Lists on-demand specialties through the practice's specialtiesInPracticeSearch link.
     * serviceId is passed as given, possibly null, unlike the future-availability searches that
     * turn null into "".
     */
    @Override
    public void getOnDemandSpecialties(@NonNull final Consumer consumer, @NonNull final PracticeInfo practiceInfo,
                                       @Nullable final String serviceId, @NonNull final SDKCallback<List<OnDemandSpecialty>, SDKError> sdkCallback) {

        Logger.log(TAG, "getOnDemandSpecialties starting");
        final AbsSDKEntity baseEntity = (AbsSDKEntity) practiceInfo;
        final String baseUrl = baseEntity.getLink("specialtiesInPracticeSearch").getUrl();
        final String apiToken = getToken(baseUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(apiToken), new ApiUtil.EntityLinkEvent(baseEntity, "specialtiesInPracticeSearch"));
        apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).getOnDemandSpecialties(apiToken, getEndpointPath(baseUrl),
                ((AbsIdEntity) consumer).getId().getEncryptedId(),
                serviceId).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Calls the practice's own href directly. No token is derived, and the SDK's default auth
     * header is used instead of a URL-specific one.
     */
    @Override
    public void getPractice(@NonNull final PracticeInfo practiceInfo, @NonNull final SDKCallback<Practice, SDKError> sdkCallback) {
        Logger.log(TAG, "getPractice starting");
        final String url = ((AbsSDKEntity) practiceInfo).getHref();
        // The endpoint path is taken from the full href by Endpoints.getEndpoint, and no
        // ApiUtil.validate call precedes this request.
        apiFactory.createApi(url, PracticeProvidersAPI.class).getPractice(getDefaultAuthHeader(), Endpoints.getEndpoint(url))
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Fetches the consumer's practices through the practices link on the consumer, validating the
     * token and that link first.
     */
    @Override
    public void getPractices(@NonNull final Consumer consumer, @NonNull final SDKCallback<List<Practice>, SDKError> sdkCallback) {
        Logger.log(TAG, "getPractices starting");
        final AbsSDKEntity baseEntity = (AbsSDKEntity) consumer;
        final String baseUrl = baseEntity.getLink("practices").getUrl();
        final String apiToken = getToken(baseUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(apiToken), new ApiUtil.EntityLinkEvent(baseEntity, "practices"));
        apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).getPractices(apiToken, getEndpointPath(baseUrl))
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Runs without any request. The lists are cast through List<?>, so each practice must be a
     * PracticeImpl and each subcategory a SubCategoryImpl, or iteration throws ClassCastException.
     * For example, practice A with ids {1,2}, practice B with id {2} and subcategories {2,3} give
     * A and B, in no fixed order.
     */
    @Override
    public List<Practice> getPracticesByCategory(@NonNull final List<Practice> practices, @NonNull final Category category) {
        return filterPracticesBySubCategories(groupPracticesById((List<PracticeImpl>) (List<?>) practices),
                (List<SubCategoryImpl>) (List<?>) category.getSubCategories());
    }

    /**
     * Same flow as getPractices but follows the consumer's practicesWithCategories link and
     * returns practices together with their categories.
     */
    @Override
    public void getPracticesWithCategories(@NonNull final Consumer consumer, @NonNull final SDKCallback<PracticesCategories, SDKError> sdkCallback) {
        Logger.log(TAG, "getPractices starting");
        final AbsSDKEntity baseEntity = (AbsSDKEntity) consumer;
        final String baseUrl = baseEntity.getLink("practicesWithCategories").getUrl();
        final String apiToken = getToken(baseUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(apiToken), new ApiUtil.EntityLinkEvent(baseEntity, "practicesWithCategories"));
        apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).getPracticesWithCategories(apiToken, getEndpointPath(baseUrl))
                .enqueue(new CallbackAdapter<>(sdkCallback));
    }

    @Override
    public void getProvider(@NonNull final ProviderInfo providerInfo, @Nullable final Consumer consumer,
                            @NonNull final SDKCallback<Provider, SDKError> sdkCallback) {
        Logger.log(TAG, "getProvider starting");
        // The token and endpoint path both come from the provider's own href. The consumer is
        // used only for the checked event, and no consumer id is sent with this request.
        final String providerInfoHref = ((AbsSDKEntity) providerInfo).getHref();
        final String apiToken = getToken(providerInfoHref);
        ApiUtil.validate(new ApiUtil.ConsumerLinkEvent(consumer, apiToken));
        apiFactory.createApi(providerInfoHref, PracticeProvidersAPI.class).getProvider(apiToken,
                getEndpointPath(providerInfoHref)).enqueue(
                new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Lists dates on which a provider is available through its availability link. Dates are
     * encoded as in the future searches, and numberOfDates is passed as given, possibly null.
     */
    @Override
    public void getProviderAvailability(@NonNull final Consumer consumer, @NonNull final Provider provider, @Nullable final Date fromDate, @Nullable final Integer numberOfDates,
                                        @NonNull final SDKCallback<List<Date>, SDKError> sdkCallback) {
        Logger.log(TAG, "getProviderAvailability starting");

        final AbsSDKEntity baseEntity = (AbsSDKEntity) provider;
        final String baseUrl = baseEntity.getLink("availability").getUrl();
        final String apiToken = getToken(baseUrl);
        ApiUtil.validate(new ApiUtil.LinkEvent(apiToken), new ApiUtil.EntityLinkEvent(baseEntity, "availability"));
        apiFactory.createApi(baseUrl, PracticeProvidersAPI.class).getProviderAvailability(apiToken, getEndpointPath(baseUrl),
                fromDate != null ? ApiUtil.formatDate(fromDate, TimeZone.getDefault()) : null,
                ApiUtil.formatDate(new Date(), TimeZone.getDefault()), TimeZone.getDefault().getID(),
                numberOfDates).enqueue(new CallbackAdapter<AvailabilityWrapper, SDKErrorImpl>(sdkCallback) {
            @Override
            public void onResponse(@NonNull final Call<AvailabilityWrapper> call, @NonNull final Response<AvailabilityWrapper> response) {
                // Mirrors the date parsing in findFutureAvailableDates: a successful body must
                // carry a date list, each string is parsed in order, and other responses fall
                // through to the adapter.
                if (response.isSuccessful()) {
                    final List<String> dateList = response.body().getDates();
                    final List<Date> dates = new ArrayList<>();
                    for (final String date : dateList) {
                        dates.add(ApiUtil.parseDate(date));
                    }
                    sdkCallback.onResponse(dates, null);
                    return;
                }
                super.onResponse(call, response);
            }
        });
    }

    /**
     * Reads the provider types held in the entry point's initialization data, so no request is
     * made; the list is cast through List<?> from the implementation type.
     */
    @Override
    @NonNull
    public List<ProviderType> getProviderTypes() {
        return (List<ProviderType>) (List<?>) getEntryPoint().getInitialization().getProviderTypes();
    }

    /**
     * Maps the image type name to the key of the practice link that holds that image, then builds
     * a loader for that link's URL.
     */
    @NonNull
    @Override
    public SdkImageLoader.Builder newImageLoader(@NonNull final PracticeInfo practiceInfo, @NonNull final ImageView target,
                                                 @NonNull final String practiceInfoImageType) {
        String sdkLinkKey = null;
        // Switching on a null string throws NullPointerException before any case is tried.
        switch (practiceInfoImageType) {
            case "LOGO_LARGE":
                sdkLinkKey = "logo";
                break;
            case "LOGO_SMALL":
                sdkLinkKey = "smallLogo";
                break;
            case "CARD_OVERLAY":
                sdkLinkKey = "cardOverlay";
                break;
            // An unrecognized type is only logged, so sdkLinkKey stays null when it reaches the
            // link check and getLink below.
            default:
                final String message = String.format("The type of image:`" + practiceInfoImageType + "` is not recognized",
                        practiceInfoImageType);
                Logger.log(TAG, message);
        }
        final AbsSDKEntity baseEntity = (AbsSDKEntity) practiceInfo;
        // Checks that the practice carries the chosen image link before its URL is read.
        ApiUtil.validate(new ApiUtil.EntityLinkEvent(baseEntity, sdkLinkKey));
        return createImageLoader(baseEntity.getLink(sdkLinkKey).getUrl(), target);
    }

    @NonNull
    @Override
    public SdkImageLoader.Builder newImageLoader(@NonNull final ProviderInfo providerInfo, @NonNull final ImageView target,
                                                 @NonNull final String imageSize) {
        // Uses the provider's logo link. imageSize is appended verbatim after "&size=" without
        // encoding, e.g. a size of LARGE adds "&size=LARGE" to the link's URL.
        ApiUtil.validate(new ApiUtil.EntityLinkEvent((AbsSDKEntity) providerInfo, "logo"));
        return createImageLoader(((ProviderInfoImpl) providerInfo).getLink("logo").getUrl() + "&size=" + imageSize, target);
    }

    @Override
    public SdkImageLoader.Builder newImageLoader(@NonNull final OnDemandSpecialty onDemandSpecialty, @NonNull final ImageView target) {
        // Uses the specialty's logo link URL as is, with no size parameter.
        ApiUtil.validate(new ApiUtil.EntityLinkEvent((AbsSDKEntity) onDemandSpecialty, "logo"));
        return createImageLoader(((OnDemandSpecialtyImpl) onDemandSpecialty).getLink("logo").getUrl(), target);
    }

    // ---------------------------------------------------  Practice Search helper methods -----------------------------------------------------------

    private void searchPractices(@Nullable final Consumer consumer, @Nullable final Language language,
                                 @Nullable final String sourceId, @NonNull final SDKCallback<List<PracticeInfo>, SDKError> sdkCallback) {
        // The source id is null when called from findPractices.
        final String baseUrl = getEntryPoint().getBaseLink("practiceSearch").getUrl();
        // The token is derived for the practiceSearch URL, the same way for both public callers.
        final String apiToken = getToken(baseUrl);
        // The consumer is null on the findPracticesBySourceId path and passes through to the
        // consumer event unchanged.
        ApiUtil.validate(new ApiUtil.ConsumerLinkEvent(consumer, apiToken));
        // Consumer, source id and language are each sent as null when absent, so the server sees
        // only the filters actually given.
        apiFactory.createApi(baseUrl, PracticeProvidersAPI.class)
                .findPractices(apiToken, getEndpointPath(baseUrl), consumer != null ? ((ConsumerImpl) consumer).getId().getEncryptedId() : null,
                        sourceId, language != null ? ((LanguageImpl) language).getCode() : null).enqueue(new CallbackAdapter<>(sdkCallback));
    }

    /**
     * Builds a map from each Id to the practices that carry it, relying on Id's equals and
     * hashCode. A practice with several ids appears under each of them, e.g. A with ids {1,2}
     * lands under both keys.
     */
    private Map<Id, List<Practice>> groupPracticesById(List<PracticeImpl> practices) {

        Map<Id, List<Practice>> practicesById = new HashMap<>();

        for (PracticeImpl currPractice : practices) {
            for (Id id : currPractice.getIds()) {
                List<Practice> practicesList = practicesById.get(id);
                // Creates the list on the first sighting of an id; a practice given twice in the
                // input is added twice to the same list.
                if (null == practicesList) {
                    practicesList = new ArrayList<>();
                    practicesById.put(id, practicesList);
                }
                practicesList.add(currPractice);
            }
        }

        return practicesById;
    }

    /**
     * Takes the union of the practices filed under each subcategory's id. A subcategory with no
     * matching practices adds nothing, and a null subcategory list would throw.
     */
    private List<Practice> filterPracticesBySubCategories(@NonNull Map<Id, List<Practice>> practicesById, List<SubCategoryImpl> subCategories) {

        // The HashSet keeps a practice that matches several subcategories only once, so its
        // iteration order, not input order, decides the result's order.
        Set<Practice> practices = new HashSet<>();
        for (SubCategoryImpl currSubCategory : subCategories) {
            List<Practice> practicesList = practicesById.get(currSubCategory.getId());
            if (practicesList != null) {
                practices.addAll(practicesList);
            }
        }

        // Copies the set into a new list, so an empty result is an empty list rather than null.
        return new ArrayList<>(practices);
    }
}
