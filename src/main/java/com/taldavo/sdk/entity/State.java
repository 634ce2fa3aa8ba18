/*
 * A country subdivision identified by its code and shown by its name.
 */
package com.taldavo.sdk.entity;

/**
 * <p>A state (or province) of a country.</p>
 */
public interface State extends SDKEntity {

    String getCode();

    String getName();
}
