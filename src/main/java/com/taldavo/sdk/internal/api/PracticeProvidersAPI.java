/*
 * Retrofit interface for finding practices, providers, specialties, availability and costs. Each
 * call carries the Authorization value and its full endpoint URL, and returns a Call whose body
 * Gson reads. Bodies are usually a DataWrapper, while availability dates come in an
 * AvailabilityWrapper. Optional filters are object types that Retrofit drops from the query when
 * null, while distance is a primitive int and is always sent.
 */
package com.taldavo.sdk.internal.api;

import com.taldavo.sdk.internal.entity.practice.OnDemandSpecialtyImpl;
import com.taldavo.sdk.internal.entity.practice.PracticeImpl;
import com.taldavo.sdk.internal.entity.practice.PracticesCategoriesImpl;
import com.taldavo.sdk.internal.entity.provider.AvailableProvidersImpl;
import com.taldavo.sdk.internal.entity.provider.EstimatedVisitCostImpl;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;
import com.taldavo.sdk.internal.entity.wrapper.AvailabilityWrapper;
import com.taldavo.sdk.internal.entity.wrapper.DataWrapper;

import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * <p>Practices, providers, specialties, availability and costs via the web services API.</p>
 */
public interface PracticeProvidersAPI {

    /**
     * The dates and the time zone are strings the caller formats. radius and maxResults are boxed,
     * so null drops them from the query.
     */
    @GET
    Call<AvailabilityWrapper> getFutureAvailableDates(@Header("Authorization") String authToken, @Url String url,
                                                      @Query("consumerId") String consumerId, @Query("practiceId") String practiceId,
                                                      @Query("serviceId") String serviceId, @Query("languageCode") String languageCode,
                                                      @Query("fromDate") String fromDate, @Query("now") String now,
                                                      @Query("timeZone") String timeZoneId, @Query("radius") Integer radiusInMiles,
                                                      @Query("maxResults") Integer numDatesToRetrieve);

    /**
     * Same query parameters as getFutureAvailableDates, but the answer is the providers rather
     * than the dates.
     */
    @GET
    Call<DataWrapper<AvailableProvidersImpl>> getFutureAvailableProviders(@Header("Authorization") String authToken, @Url String url,
                                                                           @Query("consumerId") String consumerId, @Query("practiceId") String practiceId,
                                                                           @Query("serviceId") String serviceId, @Query("languageCode") String languageCode,
                                                                           @Query("fromDate") String fromDate, @Query("now") String now,
                                                                           @Query("timeZone") String timeZoneId, @Query("radius") Integer radiusInMiles,
                                                                           @Query("maxResults") Integer numDatesToRetrieve);

    /**
     * distance is a primitive int, so it is always sent, including a value of 0.
     */
    @GET
    Call<DataWrapper<List<ProviderImpl>>> findProvidersInPractice(@Header("Authorization") String authToken, @Url String url,
                                                                      @Query("consumerId") String consumerId, @Query("distance") int distanceInMiles);

    @GET
    Call<DataWrapper<List<ProviderImpl>>> findProviders(@Header("Authorization") String authToken, @Url String url,
                                                            @Query("consumerId") String consumerId, @Query("practiceId") String practiceId,
                                                            @Query("onDemandSpecialtyId") String onDemandSpecialtyId,
                                                            @Query("serviceId") String serviceId, @Query("reasonId") Set<String> reasonIds,
                                                            @Query("providerType") Set<String> providerTypeCodes, @Query("state") String stateCode,
                                                            @Query("languageCode") String languageCode, @Query("distance") int distanceInMiles);

    /**
     * The result is a single estimate wrapped in DataWrapper, and consumerId is the only query
     * value.
     */
    @GET
    Call<DataWrapper<EstimatedVisitCostImpl>> getEstimatedVisitCost(@Header("Authorization") String authToken, @Url String url,
                                                                    @Query("consumerId") String consumerId);

    /**
     * A null serviceId is left out of the query, so the request then filters by consumer only.
     */
    @GET
    Call<DataWrapper<List<OnDemandSpecialtyImpl>>> getOnDemandSpecialties(@Header("Authorization") String authToken, @Url String url,
                                                                          @Query("consumerId") String consumerId, @Query("serviceId") String serviceId);

    /**
     * No query parameters are added, so the URL alone selects the practice.
     */
    @GET
    Call<DataWrapper<PracticeImpl>> getPractice(@Header("Authorization") String authToken, @Url String url);

    /**
     * The URL alone selects which practices are listed.
     */
    @GET
    Call<DataWrapper<List<PracticeImpl>>> getPractices(@Header("Authorization") String authToken, @Url String url);

    /**
     * Answers with practices and categories together in one wrapped PracticesCategories.
     */
    @GET
    Call<DataWrapper<PracticesCategoriesImpl>> getPracticesWithCategories(@Header("Authorization") String authToken, @Url String url);

    /**
     * No query parameters are added, so the URL alone selects the provider.
     */
    @GET
    Call<DataWrapper<ProviderImpl>> getProvider(@Header("Authorization") String authToken, @Url String url);

    /**
     * Like getFutureAvailableDates but with no consumer, practice, language or radius filters; a
     * null maxResults is left out.
     */
    @GET
    Call<AvailabilityWrapper> getProviderAvailability(@Header("Authorization") String authToken, @Url String url,
                                                      @Query("fromDate") String fromDate, @Query("now") String now,
                                                      @Query("timeZone") String timeZoneId, @Query("maxResults") Integer numberOfDates);

    /**
     * sourceId and languageCode are optional, and null values are dropped from the query.
     */
    @GET
    Call<DataWrapper<List<PracticeImpl>>> findPractices(@Header("Authorization") String authToken, @Url String url,
                                                        @Query("consumerId") String consumerId, @Query("sourceId") String sourceId,
                                                        @Query("languageCode") String languageCode);
}
