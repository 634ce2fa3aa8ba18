/*
 * Shows one text line, built in code with no layout, describing the visit or video participant
 * passed in its launch intent.
 */
package com.taldavo.sdk.internal.visit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.internal.entity.visit.VideoParticipantImpl;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;

/**
 * STAND-IN for the video platform's visit screen, which can't be had here: the SDK's visit intents
 * ({@link AWSDK#makeConsumerVisitIntent}, {@link AWSDK#makeGuestVideoVisitIntent}) open this plain screen,
 * which only shows which visit or video participant it was opened for.
 */
public class VisitStandInActivity extends Activity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are read. getParcelableExtra gives null for a missing one, and a visit wins
        // when both are present.
        final VisitImpl visit = getIntent().getParcelableExtra(AWSDK.EXTRA_VISIT);
        final VideoParticipantImpl participant = getIntent().getParcelableExtra(AWSDK.EXTRA_VIDEO_PARTICIPANT);
        final TextView text = new TextView(this);
        if (visit != null) {
            // The visit id, the assigned provider's full name and the modality type are joined
            // into one string.
            text.setText("Visit " + visit.getId() + " with " + visit.getAssignedProvider().getFullName()
                    + " (" + visit.getModality().getModalityType() + ")");
        } else if (participant != null) {
            text.setText("Video participant " + participant.getHref() + " (" + participant.getStatus() + ")");
        } else {
            // Shown when the intent carries neither extra.
            text.setText("No visit");
        }
        setContentView(text);
    }
}
