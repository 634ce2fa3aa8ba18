/*
 * Contract for browsing practices and providers. Most calls are asynchronous and answer through an
 * SDKCallback. A few filter or list locally and return at once, and image loading returns an
 * SdkImageLoader.Builder bound to an ImageView. Many filters are @Nullable, so callers may leave
 * them out.
 */
package com.taldavo.sdk.manager;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
import com.taldavo.sdk.manager.helper.SdkImageLoader;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * <p>Practices, providers, their availability and images.</p>
 */
public interface PracticeProvidersManager {

    void findFutureAvailableDates(@NonNull Consumer consumer, @NonNull PracticeInfo practiceInfo, @Nullable String serviceId, @Nullable Language language, @Nullable Date fromDate, @Nullable Integer radiusInMiles, @Nullable Integer numDatesToRetrieve, @NonNull SDKCallback<List<Date>, SDKError> sdkCallback);

    /**
     * Takes the same inputs as findFutureAvailableDates but answers with AvailableProviders
     * instead of a list of dates.
     */
    void findFutureAvailableProviders(@NonNull Consumer consumer, @NonNull PracticeInfo practiceInfo, @Nullable String serviceId, @Nullable Language language, @Nullable Date fromDate, @Nullable Integer radiusInMiles, @Nullable Integer numDatesToRetrieve, @NonNull SDKCallback<AvailableProviders, SDKError> sdkCallback);

    void findPractices(@Nullable Consumer consumer, @Nullable Language language, @NonNull SDKCallback<List<PracticeInfo>, SDKError> sdkCallback);

    /**
     * Looks practices up by a non-null source id alone, with no consumer.
     */
    void findPracticesBySourceId(@NonNull String sourceId, @NonNull SDKCallback<List<PracticeInfo>, SDKError> sdkCallback);

    void findProviders(@Nullable Consumer consumer, @Nullable PracticeInfo practiceInfo, @Nullable OnDemandSpecialty onDemandSpecialty, @Nullable String serviceId, @Nullable Set<String> reasonIds, @Nullable Set<ProviderType> providerTypes, @Nullable State state, @Nullable Language language, @Nullable Integer distanceInMiles, @NonNull SDKCallback<List<ProviderInfo>, SDKError> sdkCallback);

    /**
     * Synchronous, and the signature allows a null list.
     */
    List<ProviderInfo> getAvailableProviders(@Nullable List<ProviderInfo> allProviderInfos);

    void getEstimatedVisitCost(@NonNull Consumer consumer, @NonNull Provider provider, @NonNull SDKCallback<EstimatedVisitCost, SDKError> sdkCallback);

    void getOnDemandSpecialties(@NonNull Consumer consumer, @NonNull PracticeInfo practiceInfo, @Nullable String serviceId, @NonNull SDKCallback<List<OnDemandSpecialty>, SDKError> sdkCallback);

    void getPractice(@NonNull PracticeInfo practiceInfo, @NonNull SDKCallback<Practice, SDKError> sdkCallback);

    void getPractices(@NonNull Consumer consumer, @NonNull SDKCallback<List<Practice>, SDKError> sdkCallback);

    /**
     * A synchronous filter over a list already fetched; no callback.
     */
    List<Practice> getPracticesByCategory(@NonNull List<Practice> practices, @NonNull Category category);

    void getPracticesWithCategories(@NonNull Consumer consumer, @NonNull SDKCallback<PracticesCategories, SDKError> sdkCallback);

    void getProvider(@NonNull ProviderInfo providerInfo, @Nullable Consumer consumer, @NonNull SDKCallback<Provider, SDKError> sdkCallback);

    void getProviderAvailability(@NonNull Consumer consumer, @NonNull Provider provider, @Nullable Date fromDate, @Nullable Integer numberOfDates, @NonNull SDKCallback<List<Date>, SDKError> sdkCallback);

    @NonNull
    List<ProviderType> getProviderTypes();

    /**
     * Three image-loader overloads: a practice with an image-type string, a provider with an
     * image-size string, and an on-demand specialty with neither.
     */
    @NonNull
    SdkImageLoader.Builder newImageLoader(@NonNull PracticeInfo practiceInfo, @NonNull ImageView target, @NonNull String practiceInfoImageType);

    @NonNull
    SdkImageLoader.Builder newImageLoader(@NonNull ProviderInfo providerInfo, @NonNull ImageView target, @NonNull String imageSize);

    SdkImageLoader.Builder newImageLoader(@NonNull OnDemandSpecialty onDemandSpecialty, @NonNull ImageView target);
}
