package com.taldavo.android.member.restws;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.taldavo.sdk.AWSDKAmWell;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * Member App OkHttp Interceptor (middleware) that parses out the X-Authentication-Token header from HTTP traffic, and stores it in the
 * SDK to be returned for subsequent API requests.
 */
public final class AuthTokenInterceptor implements Interceptor {

    private static final String X_AUTHENTICATION_TOKEN = "X-Authentication-Token";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // The token is read only after the call proceeds, so it comes from the response. The
        // response itself is returned unchanged.
        Response response = chain.proceed(request);
        parseAuthToken(request.url(), response);
        return response;
    }

    protected void parseAuthToken(@NonNull HttpUrl url, @NonNull Response response) {
        // OkHttp matches header names case-insensitively and returns the last value when the
        // header repeats.
        final String header = response.headers().get(X_AUTHENTICATION_TOKEN);
        // A missing or empty header stores nothing, so whatever the SDK already holds stays as it
        // is. The full request URL, query included, goes with the token.
        if (!TextUtils.isEmpty(header)) {
            AWSDKAmWell.setAuthToken(url.toString(), header);
        }
    }
}
