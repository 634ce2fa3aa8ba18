/*
 * Stateless instance helpers. The QR renderer turns a ZXing bit matrix into an Android bitmap
 * pixel by pixel. The other two are plain conversions, one of the clock and one of a string.
 */
package com.taldavo.sdk.internal.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.nio.charset.StandardCharsets;

/**
 * <p>Helpers of device pairing: the QR image, the time and the SSID's bit code.</p>
 */
public class APIUtil {

    /**
     * Both the width and height of the QR in pixels; the pixel array and the bitmap are sized from
     * it.
     */
    private static final int QR_SIZE = 400;

    /**
     * Renders the text as a black-on-white QR code.
     */
    public Bitmap generateQRImage(final String data) throws WriterException {
        final BitMatrix matrix = new QRCodeWriter().encode(data, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
        final int[] pixels = new int[QR_SIZE * QR_SIZE];
        for (int y = 0; y < QR_SIZE; y++) {
            for (int x = 0; x < QR_SIZE; x++) {
                // Pixels are stored row by row: x=3, y=2 lands at 2*400+3 = 803.
                pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        return Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888);
    }

    /**
     * Milliseconds since the epoch (UTC).
     */
    public long getUtcTime() {
        return System.currentTimeMillis();
    }

    /**
     * The SSID's UTF-8 bytes as hex digits, so that any SSID survives the device's parser.
     */
    public String encodeBitCode(final String ssid) {
        final StringBuilder hex = new StringBuilder();
        // A null SSID throws NullPointerException here; an empty one yields "".
        for (final byte b : ssid.getBytes(StandardCharsets.UTF_8)) {
            // The mask widens the byte as unsigned 0–255 and each byte gives two digits, so é
            // (UTF-8 0xC3 0xA9) comes out as "c3a9".
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
