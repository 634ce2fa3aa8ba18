/*
 * Strips the scheme, host and port from a link, so that Retrofit's @Url resolves the rest against
 * the proxy's base url, and keeps the query in its encoded form.
 */
package com.taldavo.sdk.internal.consumer;

import androidx.annotation.Nullable;

import okhttp3.HttpUrl;

/**
 * <p>The part of a link url that goes into a request's {@code @Url}: its path and query, resolved
 * against the server the API proxy was made for.</p>
 */
final class Endpoints {

    private Endpoints() {
    }

    /**
     * "http://host:8080/restws/api/visits/1?x=y" gives "/restws/api/visits/1?x=y"; null stays null.
     */
    @Nullable
    static String getEndpoint(@Nullable final String url) {
        if (url == null) {
            return null;
        }
        // HttpUrl.get throws IllegalArgumentException for text that is not an http or https url,
        // such as a bare path.
        final HttpUrl httpUrl = HttpUrl.get(url);
        final String query = httpUrl.encodedQuery();
        // The encoded forms keep escapes such as %20 as they were sent. With no query, e.g. a url
        // ending in "/visits", only the path is returned.
        return httpUrl.encodedPath() + (query != null ? "?" + query : "");
    }
}
