package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.SDKAuthentication;

/**
 * <p>The body of the SDK's validation.</p>
 */
public class SDKAuthenticationWrapper extends Wrapper<SDKAuthentication> {
}
