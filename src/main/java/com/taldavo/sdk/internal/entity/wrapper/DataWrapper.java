package com.taldavo.sdk.internal.entity.wrapper;

/**
 * <p>A response whose payload has no wrapper of its own, e.g. {@code DataWrapper<PaymentMethodImpl>}.</p>
 */
public class DataWrapper<T> extends Wrapper<T> {
}
