package com.taldavo.sdk.internal.consumer;

import androidx.annotation.Nullable;

/**
 * <p>Same as {@link Endpoints#getEndpoint(String)}.</p>
 */
final class EndpointUtil {

    private EndpointUtil() {
    }

    @Nullable
    static String getEndpoint(@Nullable final String url) {
        return Endpoints.getEndpoint(url);
    }
}
