package com.taldavo.sdk.entity.practice;

/**
 * <p>A practice, with equality by id.</p>
 */
public interface Practice extends PracticeInfo {
}
