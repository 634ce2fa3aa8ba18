package com.taldavo.sdk.internal.entity.wrapper;

import java.util.List;
import java.util.Map;

/**
 * <p>The body of the platform types: each platform type with its device types.</p>
 */
public class PlatformTypesWrapper extends Wrapper<Map<String, List<String>>> {
}
