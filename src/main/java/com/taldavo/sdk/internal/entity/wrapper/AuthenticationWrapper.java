package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.Authentication;

/**
 * <p>The body of a consumer's authentication.</p>
 */
public class AuthenticationWrapper extends Wrapper<Authentication> {
}
