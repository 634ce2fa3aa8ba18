/*
 * Gson-mapped matchmaking status string, the provider it concerns and a first-available flag, all
 * exposed through read-only getters.
 */
package com.taldavo.sdk.internal.entity.matchmaker;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.provider.Provider;
import com.taldavo.sdk.internal.entity.provider.ProviderImpl;

/**
 * <p>Where a matchmaking request stands (e.g. CONTACTING_PROVIDER, PROVIDER_ACCEPTED,
 * PROVIDER_LIST_EXHAUSTED) and the provider it concerns.</p>
 */
public class MatchmakingStatus {

    @SerializedName("status")
    private String status;

    /**
     * Declared as the concrete ProviderImpl so Gson can build it, but returned as the Provider
     * interface. It is null when the JSON has no "provider".
     */
    @SerializedName("provider")
    private ProviderImpl provider;

    /**
     * False unless the server sends true.
     */
    @SerializedName("firstAvailableMatch")
    private boolean firstAvailableMatch;

    public String getStatus() {
        return status;
    }

    public Provider getProvider() {
        return provider;
    }

    public boolean isFirstAvailableMatch() {
        return firstAvailableMatch;
    }
}
