package com.taldavo.sdk.internal.entity.wrapper;

import com.taldavo.sdk.internal.entity.Id;

/**
 * <p>The id of something the server created, such as a sent message.</p>
 */
public class IdWrapper extends Wrapper<Id> {
}
