/*
 * Turns a downloaded file into a FileAttachmentImpl for an SDK callback. A failed status or a
 * missing body goes to CallbackAdapter's handling, while a successful body is read whole into
 * memory together with its media type and the name given at construction.
 */
package com.taldavo.sdk.internal.callback;

import com.taldavo.sdk.entity.FileAttachment;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.internal.entity.FileAttachmentImpl;
import com.taldavo.sdk.manager.SDKCallback;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;

/**
 * <p>Hands a downloaded attachment to the callback as a {@link FileAttachment} with the given name.</p>
 */
public class AttachmentCallback extends CallbackAdapter<ResponseBody, SDKError> {

    /**
     * Held again here because CallbackAdapter's own field is private; it is the same object that
     * is passed to super.
     */
    private final SDKCallback<FileAttachment, SDKError> callback;
    private final String fileName;

    public AttachmentCallback(final SDKCallback<FileAttachment, SDKError> callback, final String fileName) {
        super(callback);
        this.callback = callback;
        this.fileName = fileName;
    }

    @Override
    public void onResponse(final Call<ResponseBody> call, final Response<ResponseBody> response) {
        // A 2xx status with a null body reaches the callback as onResponse(null, null). A failed
        // status gets an SDKErrorImpl read from the error body.
        if (!response.isSuccessful() || response.body() == null) {
            super.onResponse(call, response);
            return;
        }
        // try-with-resources closes the body after bytes() has read it all. An IOException while
        // reading goes to onFailure, not onResponse.
        try (ResponseBody body = response.body()) {
            // A response without a Content-Type header gives a null type, which is passed on as
            // null.
            final MediaType type = body.contentType();
            callback.onResponse(new FileAttachmentImpl(fileName, type != null ? type.toString() : null, body.bytes()), null);
        } catch (final IOException e) {
            callback.onFailure(e);
        }
    }
}
