/*
 * Builds a fragment that sends vitals to the server with a PUT, for the member or for one
 * dependent. newInstance stores the Vitals and an optional Dependent as arguments, and sendRequest
 * reads them back to build the request bundle. handleRestClientResult then either notifies the
 * hosting activity through its listener cast or passes the status to handleRestClientError.
 * onActivityCreated calls getListener early, so a host activity that lacks the listener throws
 * ClassCastException at that point instead of when the response arrives.
 */
package com.taldavo.android.member.fragment;

import android.os.Bundle;

import com.taldavo.android.member.entities.MemberAppData;
import com.taldavo.android.member.entities.engagement.Vitals;
import com.taldavo.android.member.entities.member.Dependent;
import com.taldavo.android.member.entities.member.Member;
import com.taldavo.android.member.util.LogUtil;
import com.taldavo.android.member.util.Utils;

import java.net.HttpURLConnection;

/**
 * Sends the vitals of the member, or of one of the member's dependents, to the server.
 */
public class UpdateMemberVitalsResponderFragment extends RestClientResponderFragment  {

    protected static final String LOG_TAG = UpdateMemberVitalsResponderFragment.class.getName();
    
    private static final String UPDATE_VITALS_PATH = "/restws/mem/entities/healthSummary/updateVitals";
    
    private static final String DEPENDENT = "dependent";
    private static final String DEPENDENT_ID = "dependentId";
    private static final String VITALS = "vitals";
    private static final String SYSTOLIC = "systolic";
    private static final String DIASTOLIC = "diastolic";
    private static final String TEMPERATURE = "temperature";
    private static final String WEIGHT = "weight";
   
    /**
     * Create our fragment.
     *
     * @param dependent the dependent, or null for the member.
     * @param vitals the vitals. 
     */
    public static UpdateMemberVitalsResponderFragment newInstance(Dependent dependent, Vitals vitals) {
        UpdateMemberVitalsResponderFragment frag = new UpdateMemberVitalsResponderFragment();
        Bundle data = new Bundle();
        data.putParcelable(VITALS, vitals);
        // With a null dependent the key is left out, so sendRequest later reads null and no
        // dependentId is sent.
        if (dependent != null) {
        	data.putParcelable(DEPENDENT, dependent);
        }
        frag.setArguments(data);
        return frag;
    }

    /**
     * Returns the OnMemberVitalsUpdatedListener.
     *
     * @return the OnMemberVitalsUpdatedListener
     */
    public OnMemberVitalsUpdatedListener getListener() {
        return (OnMemberVitalsUpdatedListener) getActivity();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.taldavo.android.member.fragment.RestClientResponderFragment#handleRestClientResult(int, java.lang
     * .String)
     */
    @Override
    public void handleRestClientResult(int status, String result) {
        // Only exactly 200 counts as success, so a 204 response goes to handleRestClientError.
        if (status == HttpURLConnection.HTTP_OK) {
            LogUtil.d(LOG_TAG, "Updated Member Vitals Successful");
            getListener().onMemberVitalsUpdated();
        } else {
            handleRestClientError(status, result);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // just to make sure that our listener is implemented
        getListener();
    }

    /*
     * (non-Javadoc)
     *
     * @see com.taldavo.android.member.fragment.RestClientResponderFragment#sendRequest()
     */
    @Override
    public void sendRequest() {
        // The account key and device token come from the shared MemberAppData singleton, so they
        // must be set before this request runs.
        MemberAppData memberAppData = MemberAppData.getInstance();
        String accountKey = memberAppData.getAccountKey();
        String deviceKey = memberAppData.getDeviceToken();

        Member member = (Dependent) getArguments().getParcelable(DEPENDENT);
        // Vitals must not be null, because the checks below call its getters without a null check.
        Vitals vitals = getArguments().getParcelable(VITALS);
        Bundle dataBundle = new Bundle();
        if (member != null){
        	dataBundle.putString(DEPENDENT_ID, member.getId().getEncryptedId());
        }
        // Blood pressure is sent only as a pair: systolic 120 with a null diastolic sends neither
        // value.
        if (vitals.getSystolic() != null && vitals.getDiastolic() != null) {
        	dataBundle.putInt(SYSTOLIC, vitals.getSystolic());
        	dataBundle.putInt(DIASTOLIC, vitals.getDiastolic());
        }
        // Temperature and weight are each left out when null, so an all-null Vitals sends only the
        // optional dependentId.
        if (vitals.getTemperature() != null){
        	dataBundle.putDouble(TEMPERATURE, vitals.getTemperature());
        }
        if (vitals.getWeight() != null){
        	dataBundle.putDouble(WEIGHT, vitals.getWeight());
        }
        
        // The base URL is built from getActivity(), so the fragment must still be attached when
        // the request is sent.
        requestData(Utils.getOnlineCareBaseUrl(getActivity()), UPDATE_VITALS_PATH,
                PUT, accountKey, deviceKey, dataBundle);
    }

    /**
     *  Interface that must be implemented by Activities that include this fragment.
     *  
     *
     */
    public interface OnMemberVitalsUpdatedListener {

        /**
         * Called when the vitals were updated.
         */
        void onMemberVitalsUpdated();
    }
}
