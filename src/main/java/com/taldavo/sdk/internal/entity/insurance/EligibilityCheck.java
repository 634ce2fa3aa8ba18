/*
 * Gson-mapped poll result: a completed flag plus an error code and message, which are null when
 * the server leaves them out. completed stays false unless the JSON sets it.
 */
package com.taldavo.sdk.internal.entity.insurance;

import com.google.gson.annotations.SerializedName;

/**
 * <p>The state of a pending eligibility check: completed or not, and its error if it failed.</p>
 */
public class EligibilityCheck {

    @SerializedName("completed")
    private boolean completed;

    @SerializedName("eligibilityError")
    private String eligibilityError;

    @SerializedName("message")
    private String message;

    public boolean isCompleted() {
        return completed;
    }

    public String getEligibilityError() {
        return eligibilityError;
    }

    public String getMessage() {
        return message;
    }
}
