package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.Initialization;

/**
 * <p>The body of the initialization data.</p>
 */
public class InitializationWrapper extends Wrapper<Initialization> {
}
