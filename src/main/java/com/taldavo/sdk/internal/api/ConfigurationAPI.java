package com.taldavo.sdk.internal.api;

import com.taldavo.sdk.internal.entity.logging.LogMessageEntity;
import com.taldavo.sdk.internal.entity.wrapper.InitializationWrapper;
import com.taldavo.sdk.internal.entity.wrapper.LegalTextBodyWrapper;
import com.taldavo.sdk.internal.entity.wrapper.MedicationsWrapper;
import com.taldavo.sdk.internal.entity.wrapper.PharmaciesWrapper;
import com.taldavo.sdk.internal.entity.wrapper.PlatformTypesWrapper;
import com.taldavo.sdk.internal.entity.wrapper.SDKAuthenticationWrapper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * <p>Represents the present configuration operations available via the web services API.
 */
public interface ConfigurationAPI {

    /**
     * <p>Executes the request to authenticate the SDK against the backend endpoint.</p>
     *
     * @param key the SDK API key
     */
    @FormUrlEncoded
    @POST("/restws/api/sdk/")
    @Headers("Accept: application/json")
    Call<SDKAuthenticationWrapper> validateSdk(@Field("sdkApiKey") String key);

    /**
     * <p>Retrieves the system initialization data for the SDK via the web services API.</p>
     *
     * @param authToken the SDK-generated authentication token
     */
    @GET
    @Headers("Accept: application/json")
    Call<InitializationWrapper> getInitialization(@Header("Authorization") String authToken, @Url String urlBase);

    /**
     * <p>Retrieves attachment data for a visit, specified by {@code path}
     * via the web services API.</p>
     *
     * @param authToken the SDK-generated authentication token
     * @param path      the file full path
     */
    @GET
    Call<ResponseBody> getAttachment(@Header("Authorization") String authToken, @Url String path);

    /**
     * <p>Retrieves the list of medications matching this search.</p>
     *
     * @param authToken  the SDK-generated authentication token
     * @param medication medication to search
     */
    @GET
    @Headers("Accept: application/json")
    Call<MedicationsWrapper> getMedications(@Header("Authorization") String authToken, @Url String urlBase, @Query("medication") String medication);

    /**
     * <p>Retrieves the list of pharmacies within the specified radius of the specified
     * latitude and longitude, optionally filtering on whether the pharmacy allows for mail order or not.</p>
     *
     * @param authToken       the SDK-generated authentication token
     * @param excludeMailOrder if {@code true} excludes mail order pharmacies
     * @param lat             location latitude
     * @param lng             location longitude
     * @param radius          radius in which to search for pharmacies
     */
    @GET
    @Headers("Accept: application/json")
    Call<PharmaciesWrapper> getPharmacies(@Header("Authorization") String authToken, @Url String urlBase, @Query("latitude") double lat, @Query("longitude") double lng,
                                          @Query("radius") int radius, @Query("excludeMailOrder") boolean excludeMailOrder);

    /**
     * <p>Retrieves the list of pharmacies for the specified city, state, or zip, as well
     * as optionally filtering on pharmacy type.</p>
     *
     * @param authToken   the SDK-generated authentication token
     * @param city        city to search
     * @param state       state to search
     * @param zip         zip code to search
     * @param pharmacyType pharmacy type to filter by (optional)
     */
    @GET
    @Headers("Accept: application/json")
    Call<PharmaciesWrapper> getPharmacies(@Header("Authorization") String authToken, @Url String urlBase,
                                          @Query("type") String pharmacyType, @Query("city") String city,
                                          @Query("state") String state, @Query("zip") String zip);

    /**
     * Get all platform types and their device types
     *
     * @param authToken the SDK-generated authentication token
     * @return {@link PlatformTypesWrapper}
     */
    @GET
    @Headers("Accept: application/json")
    Call<PlatformTypesWrapper> getPlatformTypes(@Header("Authorization") String authToken, @Url String urlBase);

    /**
     * <p>Gets the body of a legal text</p>
     *
     * @param authToken the SDK-generated authentication token
     * @return {@link LegalTextBodyWrapper}
     */
    @Headers("Accept: application/json")
    @GET
    @SuppressWarnings("SameParameterValue")
    Call<LegalTextBodyWrapper> getLegalTextBody(@Header("Authorization") String authToken, @Url String urlfragment);

    /**
     * Log a message to the web server
     *
     * @param authToken the SDK-generated authentication token
     * @return Void
     */
    @POST
    @Headers("Accept: application/json")
    Call<Void> logMessage(@Header("Authorization") String authToken, @Url String urlfragment, @Body LogMessageEntity logMessage);

}
