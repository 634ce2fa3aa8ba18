/*
 * Adapts Retrofit's Callback to the SDK's SDKCallback. The callback gets either a payload with a
 * null error, or a null payload with an error, while transport problems reach onFailure.
 * AttachmentCallback overrides onResponse for file bodies and falls back to this class for
 * everything else.
 */
package com.taldavo.sdk.internal.callback;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.taldavo.sdk.internal.entity.SDKErrorImpl;
import com.taldavo.sdk.internal.entity.wrapper.Wrapper;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.manager.SDKCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * <p>Hands a Retrofit response to an SDK callback: a successful body as its payload (a wrapper's
 * payload, or null for no body), any other status as an {@link SDKErrorImpl} read from the error body,
 * and a transport failure to onFailure.</p>
 *
 * @param <T> the response body type
 * @param <E> the error type the callback receives
 */
public class CallbackAdapter<T, E> implements Callback<T> {

    private static final String TAG = CallbackAdapter.class.getName();

    /**
     * Stored raw because the value handed on may be a wrapper's content rather than a T, so the
     * calls below are unchecked.
     */
    @SuppressWarnings("rawtypes")
    private final SDKCallback callback;

    public CallbackAdapter(final SDKCallback<?, ? super E> callback) {
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onResponse(@Nullable final Call<T> call, final Response<T> response) {
        if (response.isSuccessful()) {
            final T body = response.body();
            // A Wrapper body is replaced by its getWrapped() value; any other body, null included,
            // is passed on unchanged.
            callback.onResponse(body instanceof Wrapper ? ((Wrapper<?>) body).getWrapped() : body, null);
        } else {
            // Non-2xx statuses still go to onResponse, not onFailure, with a null payload and an
            // error that carries the status.
            callback.onResponse(null, readError(response));
        }
    }

    @Override
    public void onFailure(@Nullable final Call<T> call, final Throwable t) {
        // Retrofit calls this for network and conversion failures and for cancellation; the
        // Throwable is passed on unchanged.
        callback.onFailure(t);
    }

    private static SDKErrorImpl readError(final Response<?> response) {
        SDKErrorImpl error = null;
        try {
            if (response.errorBody() != null) {
                // string() reads the error body to its end, so the body can be read only once.
                // Gson returns null for empty text, which leads to the fallback below.
                error = new Gson().fromJson(response.errorBody().string(), SDKErrorImpl.class);
            }
        } catch (final Exception e) {
            // Only logged, so that the callback still receives an error built from the status
            // line.
            Logger.error(TAG, "unreadable error body: " + e.getMessage());
        }
        // Reached when there is no error body, when it is empty, or when it could not be parsed;
        // the HTTP reason phrase then becomes the message.
        if (error == null) {
            error = new SDKErrorImpl();
            error.setMessage(response.message());
        }
        // Set last, so the code always matches the actual response whatever the body said.
        error.setHttpResponseCode(response.code());
        return error;
    }
}
