/*
 * Extends the search-level ProviderInfoImpl with a provider's full profile: billing, experience,
 * education, languages, licensing and legal text, all filled from JSON by Gson. The getters return
 * the stored values. Only the spoken languages are copied, to widen LanguageImpl to Language.
 */
package com.taldavo.sdk.internal.entity.provider;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.Language;
import com.taldavo.sdk.entity.SDKLocalDate;
import com.taldavo.sdk.entity.legal.LegalText;
import com.taldavo.sdk.entity.provider.Provider;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.LanguageImpl;
import com.taldavo.sdk.internal.entity.legal.LegalTextImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>A provider with all their details; equal to another with the same id.</p>
 */
public class ProviderImpl extends ProviderInfoImpl implements Provider {

    /**
     * Static fields are hidden, not overridden, so this CREATOR hides ProviderInfoImpl.CREATOR.
     * Code that names ProviderImpl.CREATOR gets a creator for this subclass, and the hiding
     * warning is suppressed.
     */
    @SuppressWarnings({"unused", "hiding"})
    public static final AbsParcelableEntity.Creator<ProviderImpl> CREATOR = new AbsParcelableEntity.Creator<>(ProviderImpl.class);

    /**
     * The primitive booleans and ints here read false or 0 when their keys are missing from the
     * JSON.
     */
    @SerializedName("deferredBillingEnabled")
    private boolean deferredBillingEnabled;

    @SerializedName("deferredBillingText")
    private String deferredBillingText;

    @SerializedName("pcp")
    private boolean pcp;

    @SerializedName("yearsExperience")
    private int yearsExperience;

    @SerializedName("totalRatings")
    private int totalRatings;

    @SerializedName("graduatingYear")
    private SDKLocalDate graduatingYear;

    @SerializedName("schoolName")
    private String schoolName;

    @SerializedName("residency")
    private String residency;

    @SerializedName("fellowships")
    private String fellowships;

    @SerializedName("internship")
    private String internship;

    /**
     * Returned as stored: null when absent, and any change a caller makes to it changes this
     * provider.
     */
    @SerializedName("boardCertificates")
    private List<String> boardCertificates;

    @SerializedName("textGreeting")
    private String textGreeting;

    @SerializedName("appointmentDuration")
    private int appointmentDuration;

    /**
     * Kept as LanguageImpl and exposed as Language through a copy in getSpokenLanguages.
     */
    @SerializedName("spokenLanguages")
    private List<LanguageImpl> spokenLanguages;

    @SerializedName("statesLicensedIn")
    private List<String> statesLicensedIn;

    @SerializedName("legalText")
    private LegalTextImpl legalText;

    @Override
    public boolean isDeferredBillingEnabled() {
        return deferredBillingEnabled;
    }

    @Override
    public String getDeferredBillingText() {
        return deferredBillingText;
    }

    @Override
    public boolean isPCP() {
        return pcp;
    }

    @Override
    public int getYearsExperience() {
        return yearsExperience;
    }

    @Override
    public int getTotalRatings() {
        return totalRatings;
    }

    @Override
    public SDKLocalDate getGraduatingYear() {
        return graduatingYear;
    }

    @Override
    public String getSchoolName() {
        return schoolName;
    }

    @Override
    public String getResidency() {
        return residency;
    }

    @Override
    public String getFellowships() {
        return fellowships;
    }

    @Override
    public String getInternship() {
        return internship;
    }

    @Override
    public List<String> getBoardCertificates() {
        // Hands out the stored list itself, not a copy.
        return boardCertificates;
    }

    @Override
    public String getTextGreeting() {
        return textGreeting;
    }

    @Override
    public int getAppointmentDuration() {
        return appointmentDuration;
    }

    @Override
    public List<Language> getSpokenLanguages() {
        // Unlike the empty-list fallbacks in the other entities, a missing list stays null here. A
        // present list is copied into a new List<Language>, because a List<LanguageImpl> can't be
        // returned as one.
        return spokenLanguages != null ? new ArrayList<Language>(spokenLanguages) : null;
    }

    @Override
    public List<String> getStatesLicensedIn() {
        // The stored list itself, or null when the JSON had no "statesLicensedIn".
        return statesLicensedIn;
    }

    @Override
    public LegalText getLegalText() {
        return legalText;
    }
}
