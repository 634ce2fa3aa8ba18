/*
 * Launch parameters that are queried by feature name through hasFeature.
 */
package com.taldavo.sdk.entity;

/**
 * <p>The parameters the SDK was launched with (e.g. a guest video invitation).</p>
 */
public interface SDKLaunchParams extends SDKEntity {

    boolean hasFeature(String feature);
}
