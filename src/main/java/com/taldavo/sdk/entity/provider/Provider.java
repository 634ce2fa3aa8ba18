package com.taldavo.sdk.entity.provider;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.Language;
import com.taldavo.sdk.entity.SDKLocalDate;
import com.taldavo.sdk.entity.legal.LegalText;

import java.util.List;

/**
 * <p>Contains more detailed information about a provider.</p>
 */
public interface Provider extends ProviderInfo {

    /**
     * <p>Determines if deferred billing is enabled.</p>
     *
     * @return <code>true</code> if deferred billing is enabled, <code>false</code> otherwise.
     */
    boolean isDeferredBillingEnabled();

    /**
     * <p>Returns the deferred billing text.</p>
     *
     * @return the deferred billing text.
     */
    @Nullable
    String getDeferredBillingText();

    /**
     * <p>Determines if the provider is a PCP.</p>
     *
     * @return <code>true</code> if the provider is a PCP, <code>false</code> otherwise.
     */
    boolean isPCP();

    /**
     * <p>Returns the provider's years of experience.</p>
     *
     * @return the provider's years of experience.
     */
    int getYearsExperience();

    /**
     * <p>Returns the total number of ratings for this provider.</p>
     *
     * @return the total number of ratings for this provider.
     */
    int getTotalRatings();

    /**
     * <p>Returns the provider's graduating year.</p>
     *
     * @return the provider's graduating year.
     */
    @Nullable
    SDKLocalDate getGraduatingYear();

    /**
     * <p>Returns the provider's medical school name.</p>
     *
     * @return the provider's medical school name.
     */
    @NonNull
    String getSchoolName();

    /**
     * <p>Returns the residency.</p>
     *
     * @return the residency.
     */
    @Nullable
    String getResidency();

    /**
     * <p>Returns the fellowships.</p>
     *
     * @return the fellowships.
     */
    @Nullable
    String getFellowships();

    /**
     * <p>Returns the internship.</p>
     *
     * @return the internship.
     */
    @Nullable
    String getInternship();

    /**
     * <p>Returns the board certificates.</p>
     *
     * @return the board certificates.
     */
    @Nullable
    List<String> getBoardCertificates();

    /**
     * <p>Returns the text that is used to represent this provider in greeting messages.</p>
     *
     * @return provider text greeting
     */
    @NonNull
    String getTextGreeting();

    /**
     * <p>Returns the length of an appointment with this provider.</p>
     *
     * @return the length of an appointment with this provider.
     */
    int getAppointmentDuration();

    /**
     * <p>Returns a list of the languages spoken by this provider.</p>
     *
     * @return a list of the languages spoken by this provider.
     */
    @Nullable
    List<Language> getSpokenLanguages();

    /**
     * <p>Returns a list of the states this provider is licensed in.</p>
     *
     * @return a list of the states this provider is licensed in.
     */
    @Nullable
    List<String> getStatesLicensedIn();

    /**
     * <p>Returns the legal text.</p>
     *
     * @return the legal text; {@code null} if there is no legal text
     */
    @Nullable
    LegalText getLegalText();
}
