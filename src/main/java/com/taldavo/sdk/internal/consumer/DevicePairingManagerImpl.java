/*
 * Builds the data for a QR code that pairs a device with a consumer, and reports whether that
 * device is paired. buildQRCodeObject and retrieveQRCode first validate the DeviceData and then
 * share generateQRCodeData. That method requests a pairing code through the consumer's
 * "deviceLiveStreamPairingRequest" link, wraps the code and server URL in a small JSON text, and
 * encodes it together with the network SSID, password, UTC time and an SSID-derived bit code.
 * buildQRCodeObject also renders the result as a bitmap into an ImageView, while retrieveQRCode
 * hands back the raw string. getDevicePairingStatus reads the "deviceLiveStreamPairingStatus" link
 * and maps the reply to a DevicePairingStatusImpl. No state is kept between calls, and each
 * request builds its own API object from the link URL.
 */
package com.taldavo.sdk.internal.consumer;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.device.DeviceData;
import com.taldavo.sdk.entity.device.DevicePairingStatus;
import com.taldavo.sdk.internal.api.VisitAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.entity.AbsIdEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.SDKErrorImpl;
import com.taldavo.sdk.internal.entity.device.DevicePairingStatusImpl;
import com.taldavo.sdk.internal.entity.device.QRRequestData;
import com.taldavo.sdk.internal.entity.tytoLiveStream.DevicePairingCodeRequest;
import com.taldavo.sdk.internal.entity.tytoLiveStream.DevicePairingResponse;
import com.taldavo.sdk.internal.util.APIUtil;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.internal.util.QRCodeEncoder;
import com.taldavo.sdk.internal.util.ValidationUtil;
import com.taldavo.sdk.manager.DevicePairingManager;
import com.taldavo.sdk.manager.SDKCallback;
import com.google.zxing.WriterException;

/**
 * {@link DevicePairingManager} implementation.
 */
public class DevicePairingManagerImpl extends BaseManager implements DevicePairingManager {

    private static final String TAG = DevicePairingManagerImpl.class.getName();

    public DevicePairingManagerImpl(@NonNull AWSDK awsdk) {
        super(awsdk);
    }

    @Override
    public void buildQRCodeObject(@NonNull final DeviceData deviceData, @NonNull final ImageView imageView, @NonNull final SDKCallback<Boolean, SDKError> callback) {
        // The device data event is checked before any network request is made.
        ValidationUtil.validate(new ValidationUtil.DeviceDataEvent(deviceData));
        // The QR string arrives asynchronously, so the ImageView is set and the caller is answered
        // inside this callback, on whatever thread the adapter delivers it.
        generateQRCodeData(new SDKCallback<String, SDKError>() {
            @Override
            public void onResponse(@Nullable String response, @Nullable SDKError sdkError) {
                // A null string only comes with a non-null sdkError, because generateQRCodeData
                // routes the case with neither a code nor an error to onFailure instead.
                if (response != null) {
                    try {
                        final APIUtil qrCodeGenerator = new APIUtil();
                        //display the generated QR code
                        imageView.setImageBitmap(qrCodeGenerator.generateQRImage(response));
                        //the callback returns true if the QR code was successful set as bitmap
                        callback.onResponse(true, null);
                    } catch (final WriterException e) {
                        Logger.info(TAG, "failed setting bitmap");
                        callback.onResponse(false, null);
                    }
                } else {
                    callback.onResponse(null, sdkError);
                }
            }

            @Override
            public void onFailure(@NonNull Throwable throwable) {
                callback.onFailure(throwable);
            }
        },deviceData.getConsumer(), deviceData.getNetworkPassword(),deviceData.getNetworkSsid());
    }

    @Override
    public void getDevicePairingStatus(@NonNull final DeviceData deviceData, @NonNull final SDKCallback<DevicePairingStatus, SDKError> callback) {
        // The status event is checked before the pairing status request is sent.
        ValidationUtil.validate(new ValidationUtil.DevicePairingStatusEvent(deviceData));
        fetchDevicePairingStatus(new SDKCallback<DevicePairingResponse, SDKError>() {
            @Override
            public void onResponse(@Nullable  final DevicePairingResponse response, @Nullable SDKError sdkError) {
                // Both the response and its status text must be present. Otherwise a local error
                // with reason INVALID_DEVICE_PAIRING_STATUS is sent, and any sdkError from the
                // server is not forwarded.
                if(response != null && response.getDevicePairingStatus() != null){
                    callback.onResponse(toDevicePairingStatus(response), null);
                }else{
                    final SDKErrorImpl error = new SDKErrorImpl();
                    error.setErrorReason("INVALID_DEVICE_PAIRING_STATUS");
                    callback.onResponse(null,error);
                }
            }

            @Override
            public void onFailure(@NonNull  final Throwable throwable) {
                callback.onFailure(throwable);
            }
        },deviceData.getConsumer());



    }

    @Override
    public void retrieveQRCode(@NonNull final DeviceData deviceData, @NonNull final SDKCallback<String, SDKError> callback) {
        // Uses the same validation as buildQRCodeObject but skips rendering, so the caller gets
        // the encoded string itself.
        ValidationUtil.validate(new ValidationUtil.DeviceDataEvent(deviceData));
        generateQRCodeData(callback, deviceData.getConsumer(), deviceData.getNetworkPassword(),deviceData.getNetworkSsid());
    }

    /**
     * Requests a new Device Pairing Code
     * @param callback the CallBack with DevicePairingResponse, SDKError types
     * @param consumer Consumer
     */
    private void requestDevicePairingCode(@NonNull final SDKCallback<DevicePairingResponse, SDKError> callback, Consumer consumer) {
        // The consumer must be an SDK entity that carries this link and an id, because both casts
        // and the getLink lookup happen without checks.
        final String url = ((AbsSDKEntity) consumer).getLink("deviceLiveStreamPairingRequest").getUrl();
        final VisitAPI visitAPI = apiFactory.createApi(url, VisitAPI.class);
        final String consumerId = ((AbsIdEntity) consumer).getId().getEncryptedId();
        final DevicePairingCodeRequest devicePairingCodeRequest = new DevicePairingCodeRequest();
        devicePairingCodeRequest.setConsumerId(consumerId);
        // The consumer's encrypted id travels in the request body, and the token derived from the
        // URL travels with the URL. CallbackAdapter delivers the outcome to the given callback.
        visitAPI.getDevicePairingCode(getUrlToken(url), url, devicePairingCodeRequest).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Make API call to get DevicePairingStatus
     * @param callback the CallBack with DevicePairingResponse, SDKError types
     * @param consumer the Consumer from SDK
     */
    private void fetchDevicePairingStatus(@NonNull final SDKCallback<DevicePairingResponse, SDKError> callback,Consumer consumer) {
        // The status request sends only the link URL and its token; the consumer is identified
        // through the link alone.
        final String url = ((AbsSDKEntity)consumer).getLink("deviceLiveStreamPairingStatus").getUrl();
        final VisitAPI visitAPI = apiFactory.createApi(url, VisitAPI.class);
        visitAPI.getDevicePairingStatus(getUrlToken(url),url).enqueue(new CallbackAdapter<>(callback));
    }

    /**
     * Generate a QR code data string and return via the callback
     * @param callback the SDKCallback that returns the QR code json string
     * @param consumer the consumer to include with the request
     */
    private void generateQRCodeData(@NonNull final SDKCallback<String, SDKError> callback, @NonNull final Consumer consumer, @NonNull final String networkPassword, @NonNull final String ssid) {

        // There are three outcomes. Full pairing data produces the encoded string, a server error
        // is passed through, and anything else becomes onFailure, so the caller always gets
        // exactly one answer.
        requestDevicePairingCode(new SDKCallback<DevicePairingResponse, SDKError>() {
            @Override
            public void onResponse(@Nullable   final DevicePairingResponse response, @Nullable SDKError sdkError) {
                if(response != null && response.getPairingCode() != null && response.getApplicationServerUrl() != null){
                    final String pairingCode = response.getPairingCode();
                    final String appServerUrl = response.getApplicationServerUrl();

                    //QR code json string creation
                    final StringBuilder pairingData = new StringBuilder();
                    // For pairing code P1 and server value S, the text built here is
                    // {"pairingCode":"P1","applicationServerUrl":"S"}.
                    pairingData.append("{\"pairingCode\":\"");
                    pairingData.append(pairingCode);
                    pairingData.append("\",\"applicationServerUrl\":\"");
                    pairingData.append(appServerUrl);
                    pairingData.append("\"}");

                    final APIUtil apiUtil = new APIUtil();
                    final QRCodeEncoder qrCodeEncoder = new QRCodeEncoder();
                    final QRRequestData qrRequestData = new QRRequestData();
                    qrRequestData.setNetworkPassword(networkPassword);
                    qrRequestData.setNetworkSsid(ssid);
                    qrRequestData.setUtcTime(apiUtil.getUtcTime());
                    // The bit code is derived from the SSID alone, while the SSID and password are
                    // also stored as given.
                    qrRequestData.setBitCode(apiUtil.encodeBitCode(ssid));
                    qrRequestData.setPairingData(pairingData.toString());

                    // The encoder turns the collected request data into the single string that
                    // both public QR methods deliver.
                    final String qrCodeJsonString = qrCodeEncoder.encode(qrRequestData);

                    callback.onResponse(qrCodeJsonString, null);
                }else if (sdkError != null) {
                    callback.onResponse(null, sdkError);
                }else {
                    callback.onFailure(new IllegalStateException("no pairing code or application server URL"));
                }
            }

            @Override
            public void onFailure(@NonNull  final Throwable throwable) {
                callback.onFailure(throwable);
            }
        }, consumer);


    }


    /**
     * The device-online flag is unboxed, so the response must carry a value for it. Only the
     * statuses "PAIRED" and "PREVIOUSLY_PAIRED" pass through; any other text maps to "NOT_PAIRED".
     */
    private DevicePairingStatusImpl toDevicePairingStatus(@Nullable final DevicePairingResponse devicePairingResponse){
        final DevicePairingStatusImpl devicePairingStatus = new DevicePairingStatusImpl();
        devicePairingStatus.setDeviceOnline(devicePairingResponse.getIsDeviceOnline().booleanValue());
        if("PAIRED".equals(devicePairingResponse.getDevicePairingStatus())){
            devicePairingStatus.setPairingStatus("PAIRED");
        }else if("PREVIOUSLY_PAIRED".equals(devicePairingResponse.getDevicePairingStatus())){
            devicePairingStatus.setPairingStatus("PREVIOUSLY_PAIRED");
        }else{
            devicePairingStatus.setPairingStatus("NOT_PAIRED");
        }
        return devicePairingStatus;
    }

}
