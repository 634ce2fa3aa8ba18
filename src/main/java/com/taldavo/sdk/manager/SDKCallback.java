/*
 * Two outcomes: onResponse may carry a result, an error or neither as null, while onFailure
 * carries a non-null Throwable.
 */
package com.taldavo.sdk.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * <p>Receives the outcome of an SDK call: a result or an error, or a failure to reach the server.</p>
 */
public interface SDKCallback<T, E> {

    void onResponse(@Nullable T result, @Nullable E sdkError);

    void onFailure(@NonNull Throwable throwable);
}
