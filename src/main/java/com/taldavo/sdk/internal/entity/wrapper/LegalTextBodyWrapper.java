package com.taldavo.sdk.internal.entity.wrapper;

/**
 * <p>The body of a legal text: its text.</p>
 */
public class LegalTextBodyWrapper extends Wrapper<String> {
}
