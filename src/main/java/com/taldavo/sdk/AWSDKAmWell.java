/*
 * Keeps one authentication token per server in a static concurrent map. Keys come from normalizing
 * any URL to its scheme, host and port, so a token written with one URL is read back with any
 * other URL on the same server.
 */
package com.taldavo.sdk;

import androidx.annotation.Nullable;

import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps the consumer's authentication token for each server, so that the SDK's later requests to that server
 * carry it. Both the SDK's own authentication and the member app's HTTP client write it here.
 */
public final class AWSDKAmWell {

    /**
     * The map is keyed by serverOf. ConcurrentHashMap rejects null values, so passing a null token
     * to setAuthToken throws NullPointerException.
     */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    private AWSDKAmWell() {
    }

    /**
     * Stores the token for the server of the given URL (scheme, host and port); the path and query don't matter.
     */
    public static void setAuthToken(String url, String token) {
        TOKENS.put(serverOf(url), token);
    }

    /**
     * @return the token last stored for the server of the given URL, or null when there is none.
     */
    @Nullable
    public static String getAuthToken(@Nullable String url) {
        return url == null ? null : TOKENS.get(serverOf(url));
    }

    private static String serverOf(String url) {
        URI uri = URI.create(url);
        int port = uri.getPort() != -1 ? uri.getPort() : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;
        return (uri.getScheme() + "://" + uri.getHost() + ":" + port).toLowerCase();
    }
}
