/*
 * Base of the typed response holders: Gson fills the "data" field, and each subclass exposes it
 * under its own getter.
 */
package com.taldavo.sdk.internal.entity.wrapper;

import com.google.gson.annotations.SerializedName;

/**
 * <p>A server response that carries its payload under "data".</p>
 */
public abstract class Wrapper<T> {

    @SerializedName("data")
    protected T data;

    public T getWrapped() {
        return data;
    }
}
