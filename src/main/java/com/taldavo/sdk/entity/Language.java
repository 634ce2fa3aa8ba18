/*
 * Language entity exposing only its display name, parcelable through SDKEntity.
 */
package com.taldavo.sdk.entity;

/**
 * <p>A language, as spoken by a provider or asked for in a search.</p>
 */
public interface Language extends SDKEntity {

    String getName();
}
