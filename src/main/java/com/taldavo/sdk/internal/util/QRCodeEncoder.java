/*
 * Serializes pairing data with a fresh default Gson, so field names come from the class and null
 * fields are left out.
 */
package com.taldavo.sdk.internal.util;

import com.google.gson.Gson;
import com.taldavo.sdk.internal.entity.device.QRRequestData;

/**
 * <p>Turns the pairing data into the text a QR code carries: the data as JSON.</p>
 */
public class QRCodeEncoder {

    public String encode(final QRRequestData data) {
        return new Gson().toJson(data);
    }
}
