/*
 * Adds a third outcome, a string-to-string validation report, beside SDKCallback's response and
 * failure.
 */
package com.taldavo.sdk.manager;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * <p>An {@link SDKCallback} that is also told when the request failed validation before it was sent.</p>
 */
public interface SDKValidatedCallback<T, E> extends SDKCallback<T, E> {

    void onValidationFailure(@NonNull Map<String, String> validationReport);
}
