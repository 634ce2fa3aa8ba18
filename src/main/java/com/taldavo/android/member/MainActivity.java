/*
 * Starts server requests by adding a new headless responder fragment for each one, and turns the
 * fragments' callbacks into snackbar messages. sendVitals and joinConference build the fragment
 * from their arguments, and the fragment manager attaches it. The fragment then sends its request
 * and later calls one of the listener methods below, each of which only picks a string resource
 * for showConfirmation.
 */
package com.taldavo.android.member;

import android.app.Activity;
import android.app.Fragment;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.android.member.entities.VidyoInfo;
import com.taldavo.android.member.entities.engagement.Vitals;
import com.taldavo.android.member.entities.member.Dependent;
import com.taldavo.android.member.fragment.UpdateMemberVitalsResponderFragment;
import com.taldavo.android.member.fragment.VidyoJoinConferenceResponderFragment;
import com.taldavo.android.member.util.SnackBarUtil;

/**
 * The member app's start: sends vitals and joins conferences through the responder fragments, and shows each
 * outcome in a confirmation snackbar.
 */
public class MainActivity extends Activity implements
        UpdateMemberVitalsResponderFragment.OnMemberVitalsUpdatedListener,
        VidyoJoinConferenceResponderFragment.OnVidyoJoinConferenceUpdatedListener {

    /**
     * Sends the vitals of the member, or of the dependent when one is given.
     */
    public void sendVitals(Dependent dependent, Vitals vitals) {
        add(UpdateMemberVitalsResponderFragment.newInstance(dependent, vitals));
    }

    /**
     * Signs the member onto the conference.
     */
    public void joinConference(VidyoInfo vidyoInfo, String conferenceId) {
        add(VidyoJoinConferenceResponderFragment.newInstance(vidyoInfo, conferenceId));
    }

    private void add(Fragment responder) {
        // Added with no container and no tag, so the fragment has no view, and each call adds a
        // separate fragment: two quick calls send two requests.
        getFragmentManager().beginTransaction().add(responder, null).commit();
    }

    @Override
    public void onMemberVitalsUpdated() {
        showConfirmation(R.string.vitals_updated);
    }

    @Override
    public void onVidyoJoinConferenceUpdated() {
        showConfirmation(R.string.conference_joined);
    }

    @Override
    public void onVidyoJoinConferenceError(int responseCode, String error) {
        // The response code and error text are not shown, so every join failure gets the same
        // message.
        showConfirmation(R.string.conference_join_failed);
    }

    private void showConfirmation(int stringId) {
        // android.R.id.content is the activity's root content view, and the snackbar attaches to
        // it.
        View container = findViewById(android.R.id.content);
        SnackBarUtil.INSTANCE.displaySnackBar(this, container, stringId, Snackbar.LENGTH_LONG);
    }
}
