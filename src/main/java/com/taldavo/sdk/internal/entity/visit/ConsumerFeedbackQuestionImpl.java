/*
 * Holds one feedback question and the consumer's answer to it. Only the answer can be changed
 * after parsing: setAnswer replaces it or clears it with null, so the same object carries the
 * reply back.
 */
package com.taldavo.sdk.internal.entity.visit;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.visit.ConsumerFeedbackQuestion;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;

/**
 * <p>A visit's feedback question and the consumer's answer.</p>
 */
public class ConsumerFeedbackQuestionImpl extends AbsParcelableEntity implements ConsumerFeedbackQuestion {

    /**
     * The creator that AbsParcelableEntity.Creator builds for this class, used to recreate
     * instances from a Parcel.
     */
    public static final AbsParcelableEntity.Creator<ConsumerFeedbackQuestionImpl> CREATOR = new AbsParcelableEntity.Creator<>(ConsumerFeedbackQuestionImpl.class);

    @SerializedName("questionText")
    private String questionText;

    @SerializedName("answer")
    private String answer;

    @Override
    public String getQuestionText() {
        return questionText;
    }

    @Override
    @Nullable
    public String getAnswer() {
        return answer;
    }

    @Override
    public void setAnswer(@Nullable final String answer) {
        this.answer = answer;
    }
}
