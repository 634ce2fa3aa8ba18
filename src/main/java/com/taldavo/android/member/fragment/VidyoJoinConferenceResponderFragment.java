package com.taldavo.android.member.fragment;

import android.os.Bundle;
import android.text.TextUtils;

import com.taldavo.android.member.entities.VidyoInfo;
import com.taldavo.android.member.util.LogUtil;

import java.net.HttpURLConnection;

/**
 * This fragment signs a member onto a Vidyo conference.
 */
public class VidyoJoinConferenceResponderFragment extends SoapClientResponderFragment {

    private static final String LOG_TAG = VidyoJoinConferenceResponderFragment.class.getName();

    private static final String VIDYO_INFO = "vidyoInfo";
    private static final String VIDYO_REQUEST_EID = "vidyoRequestEid";

    /**
     * Create our fragment.
     *
     * @param vidyoInfo  the info needed to authenticate with Vidyo.
     * @param vidyoEntityId the vidyo request entity id.
     */
    public static VidyoJoinConferenceResponderFragment newInstance(VidyoInfo vidyoInfo, String vidyoEntityId) {
        VidyoJoinConferenceResponderFragment frag = new VidyoJoinConferenceResponderFragment();
        Bundle data = new Bundle();
        data.putParcelable(VIDYO_INFO, vidyoInfo);
        data.putString(VIDYO_REQUEST_EID, vidyoEntityId);
        frag.setArguments(data);
        return frag;
    }

    /**
     * Returns the OnVidyoJoinConferenceUpdatedListener.
     *
     * @return the OnVidyoJoinConferenceUpdatedListener
     */
    public OnVidyoJoinConferenceUpdatedListener getListener() {
        return (OnVidyoJoinConferenceUpdatedListener) getActivity();
    }

    /**
     *
     * Handles the joinConference server response.
     *
     * @param responseCode the HTTP response code.
     * @param result SOAP error data in unformatted XML.
     */
    @Override
    public void handleRestClientResult(int responseCode, String result) {
        // Only 200 counts as success. Every other code reaches the listener together with the raw
        // response body.
        if (responseCode == HttpURLConnection.HTTP_OK) {
            getListener().onVidyoJoinConferenceUpdated();
        }else{
            // Errors go to the listener rather than to handleRestClientError.
            LogUtil.e(LOG_TAG, "Error, code and result: " + responseCode + ", " + result);
            getListener().onVidyoJoinConferenceError(responseCode, result);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casting here makes a host activity that lacks the listener fail when the fragment is
        // created, not later when the response arrives.
        getListener();
    }

    /**
     * Sends the join conference request to the Vidyo server.
     */
    @Override
    public void sendRequest() {
        // get() plus a cast throws ClassCastException if something other than a VidyoInfo is
        // stored under this key.
        VidyoInfo vidyoInfo = (VidyoInfo) getArguments().get(VIDYO_INFO);
        String vidyoEntityId = getArguments().getString(VIDYO_REQUEST_EID);

        // The service path is appended directly, so the host must carry the scheme. A host ending
        // in a slash produces a double slash in the URL.
        String baseURL = vidyoInfo.getVidyoHost() + "/v1_1/VidyoPortalUserService/";
        // Basic authorization expects Base64 of "user:password" after the prefix, so the encoded
        // value must already be in that form.
        String authorization = "Basic " + vidyoInfo.getEncodedUsernamePassword();

        // The conference id is escaped so that it cannot alter the XML structure.
        String conferenceId = vidyoEntityId == null ? null : TextUtils.htmlEncode(vidyoEntityId);
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><env:Envelope xmlns:env=\"http://schemas" +
                ".xmlsoap.org/soap/envelope/\" xmlns:v1=\"http://portal.vidyo.com/user/v1_1\"><env:Body><v1:JoinConferenceRequest><v1:conferenceID>" +
                conferenceId + "</v1:conferenceID></v1:JoinConferenceRequest></env:Body></env:Envelope>";

        requestData(baseURL, "joinConference", xml, authorization, POST, null);
    }

    /**
     * Do not show a progress dialog.
     * @return false.
     */
    @Override
    public boolean showProgressDialog() {
        return false;
    }

    /**
     *  Interface that must be implemented by Activities that include this fragment.
     */
    public interface OnVidyoJoinConferenceUpdatedListener {
        /**
         * Called when the conference was joined.
         */
        void onVidyoJoinConferenceUpdated();

        /**
         * Called when joining the conference failed.
         * @param responseCode the HTTP response code.
         * @param error the resulting data as a string (unformatted XML).
         */
        void onVidyoJoinConferenceError(int responseCode, String error);
    }
}
