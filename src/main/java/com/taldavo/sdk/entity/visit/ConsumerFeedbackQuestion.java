/*
 * Post-visit question text with a nullable answer that the consumer fills in through setAnswer.
 */
package com.taldavo.sdk.entity.visit;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>The question a consumer is asked after a visit, and the consumer's answer.</p>
 */
public interface ConsumerFeedbackQuestion extends SDKEntity {

    String getQuestionText();

    @Nullable
    String getAnswer();

    void setAnswer(@Nullable String answer);
}
