/*
 * Sends a SOAP request through the same execute path as its parent, so the progress dialog,
 * main-thread delivery and self-removal all apply. The envelope goes as a text/xml UTF-8 body,
 * with SOAPAction and Authorization headers.
 */
package com.taldavo.android.member.fragment;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A responder fragment whose request is a SOAP 1.1 call.
 */
public abstract class SoapClientResponderFragment extends RestClientResponderFragment {

    private static final MediaType SOAP_XML = MediaType.get("text/xml; charset=utf-8");

    /**
     * Posts the SOAP envelope to the service URL for the given action.
     *
     * @param headers further headers to send, or null.
     */
    protected void requestData(String baseUrl, String soapAction, String xml, String authorization, int method,
            Map<String, String> headers) {
        Request.Builder request = new Request.Builder().url(baseUrl)
                .method(verb(method), RequestBody.create(SOAP_XML, xml))
                .header("SOAPAction", soapAction)
                .header("Authorization", authorization);
        // The extra headers are set after the two fixed ones, and header replaces values of the
        // same name, so an entry named Authorization overrides the argument.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.header(header.getKey(), header.getValue());
            }
        }
        execute(request.build());
    }
}
