/*
 * Runs one HTTP call per fragment and brings its outcome back to the main thread. Each subclass
 * writes sendRequest, which builds a request that ends in execute. execute may show a progress
 * dialog and queues the call on the shared client. deliver then posts the status and body to the
 * main thread, closes the dialog, calls handleRestClientResult and removes the fragment. The
 * requestSent flag is kept in the retained instance and in saved state, so sendRequest runs at
 * most once per fragment.
 */
package com.taldavo.android.member.fragment;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.taldavo.android.member.R;
import com.taldavo.android.member.restws.AuthTokenInterceptor;
import com.taldavo.android.member.restws.RestClientErrorReason;
import com.taldavo.android.member.util.LogUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A headless fragment that sends one request to the server when it is created in its activity, off the main
 * thread, and hands the outcome to {@link #handleRestClientResult(int, String)} on the main thread.
 */
public abstract class RestClientResponderFragment extends Fragment {

    /**
     * The verbs that {@code requestData} takes.
     */
    public static final int POST = 2;
    public static final int PUT = 3;

    /**
     * The status handed on when no response arrived.
     */
    public static final int NO_RESPONSE = -1;

    private static final String LOG_TAG = RestClientResponderFragment.class.getName();
    private static final String ACCOUNT_KEY = "X-Account-Key";
    private static final String DEVICE_KEY = "X-Device-Key";
    private static final String REQUEST_SENT = "requestSent";

    /**
     * The app's HTTP client: every response passes AuthTokenInterceptor, which hands the server's token to the SDK.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder().addInterceptor(new AuthTokenInterceptor()).build();

    /**
     * Set before sendRequest, so a second onActivityCreated on the retained fragment does not send
     * again.
     */
    private boolean requestSent;
    private ProgressDialog progressDialog;

    /**
     * Builds and sends this fragment's request through one of the {@code requestData} methods.
     */
    public abstract void sendRequest();

    /**
     * Receives the HTTP status and body of the response, on the main thread.
     */
    public abstract void handleRestClientResult(int status, String result);

    /**
     * @return whether a progress dialog shows while the request is out.
     */
    public boolean showProgressDialog() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept across the activity's recreation, so that the request goes once and its answer still arrives.
        setRetainInstance(true);
        // A restored fragment reads the saved flag, so a request that was already sent is not sent
        // again; a first start reads false.
        requestSent = savedInstanceState != null && savedInstanceState.getBoolean(REQUEST_SENT);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(REQUEST_SENT, requestSent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!requestSent) {
            requestSent = true;
            sendRequest();
        }
    }

    /**
     * Sends the parameters as a form to the base URL plus path, signed with the member's keys.
     */
    protected void requestData(String baseUrl, String path, int method, String accountKey, String deviceKey,
            Bundle params) {
        FormBody.Builder form = new FormBody.Builder();
        // Values become text through String.valueOf: 42 is sent as "42", and a null value as
        // "null".
        for (String key : params.keySet()) {
            form.add(key, String.valueOf(params.get(key)));
        }
        Request.Builder request = new Request.Builder().url(baseUrl + path).method(verb(method), form.build());
        // A null key leaves its header out.
        if (accountKey != null) {
            request.header(ACCOUNT_KEY, accountKey);
        }
        if (deviceKey != null) {
            request.header(DEVICE_KEY, deviceKey);
        }
        execute(request.build());
    }

    static String verb(int method) {
        // verb(3) gives "PUT"; verb(2) or any other number gives "POST".
        return method == PUT ? "PUT" : "POST";
    }

    void execute(Request request) {
        if (showProgressDialog()) {
            // Shown over the current activity before the call is queued, so execute needs the
            // fragment attached and the main thread, as it has when reached from
            // onActivityCreated.
            progressDialog = ProgressDialog.show(getActivity(), null, getString(R.string.please_wait), true);
        }
        // OkHttp calls back on its own threads; this handler moves the result to the main thread,
        // where dialogs and fragment transactions may be touched.
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed connection has no status, so NO_RESPONSE goes with the exception's
                // message as the body.
                deliver(main, NO_RESPONSE, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every status is handed on with its body, 4xx and 5xx included; string() reads
                // the whole body on this background thread and closes it.
                deliver(main, response.code(), response.body() == null ? null : response.body().string());
            }
        });
    }

    private void deliver(Handler main, final int status, final String body) {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Closed even when the fragment has left, so the dialog never outlives the
                // request.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                // A fragment that has left its activity has no one to tell.
                if (isAdded()) {
                    handleRestClientResult(status, body);
                    // State loss is allowed because the activity may already have saved its state
                    // when the answer comes.
                    getFragmentManager().beginTransaction().remove(RestClientResponderFragment.this).commitAllowingStateLoss();
                }
            }
        });
    }

    /**
     * The shared error handling: reads the server's error reason and shows it to the member.
     */
    protected void handleRestClientError(int status, String result) {
        RestClientErrorReason reason = RestClientErrorReason.GENERIC_EXCEPTION;
        String message = null;
        try {
            JsonObject error = JsonParser.parseString(result).getAsJsonObject();
            if (error.has("message")) {
                message = error.get("message").getAsString();
            }
            // For {"message":"x"} with no errorReason, get returns null and this call throws; the
            // catch keeps message "x" with the generic reason. A null body, a JSON array or a
            // reason with no matching constant fall back the same way.
            reason = RestClientErrorReason.valueOf(error.get("errorReason").getAsString());
        } catch (RuntimeException e) {
            // Not an error body, or a reason this app does not know: the generic reason stands.
        }
        LogUtil.e(LOG_TAG, "Request failed: " + status + ", " + reason);
        // Needs an attached activity. That holds inside handleRestClientResult, because deliver
        // calls it only when isAdded is true.
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.error_title)
                .setMessage(getString(R.string.error_message, message == null ? "" : message, reason.name()))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
