/*
 * Fetches an image over HTTP on a background thread and sets the decoded bitmap into an ImageView
 * on the main thread. Callers get an instance through Builder, whose build passes the URL and view
 * to the package-private constructor. load then runs fetch on AsyncTask's shared thread pool.
 * fetch adds an Authorization header when the SDK holds a token for the URL and reads the whole
 * body into memory. On an I/O failure it logs and returns null, and nothing is posted to the view.
 */
package com.taldavo.sdk.manager.helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.taldavo.sdk.AWSDKAmWell;
import com.taldavo.sdk.internal.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * <p>Loads an image from the service off the main thread and shows it in an ImageView.</p>
 */
public class SdkImageLoader {

    private static final String TAG = SdkImageLoader.class.getName();

    private final String url;
    private final ImageView target;

    /**
     * Package-private, so code outside this package must go through Builder.
     */
    SdkImageLoader(final String url, final ImageView target) {
        this.url = url;
        this.target = target;
    }

    /**
     * Fetches the image (with the consumer's token for its server) and sets it into the view on the
     * main thread. An image that cannot be fetched or decoded leaves the view as it is.
     */
    public void load() {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            final Bitmap bitmap = fetch();
            if (bitmap != null) {
                // An ImageView may only be touched on the main thread, hence the post to a Handler
                // on the main looper; a null bitmap posts nothing.
                new Handler(Looper.getMainLooper()).post(() -> target.setImageBitmap(bitmap));
            }
        });
    }

    private Bitmap fetch() {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The token is looked up by the image's own URL; with no token the request goes out
            // without the header.
            final String token = AWSDKAmWell.getAuthToken(url);
            if (token != null) {
                connection.setRequestProperty("Authorization", token);
            }
            // getInputStream throws an IOException for an error status, which lands in the catch
            // below and yields null.
            try (InputStream in = connection.getInputStream()) {
                final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                final byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                // decodeByteArray returns null for bytes it cannot decode, and load treats that
                // like a failed fetch.
                return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
            } finally {
                // Runs whether reading succeeded or threw.
                connection.disconnect();
            }
        } catch (final IOException e) {
            Logger.error(TAG, "image not loaded from " + url + ": " + e.getMessage());
            return null;
        }
    }

    /**
     * Made by the managers for an image link and a view.
     */
    public static class Builder {

        private final String url;
        private final ImageView target;

        public Builder(final String url, final ImageView target) {
            this.url = url;
            this.target = target;
        }

        public SdkImageLoader build() {
            return new SdkImageLoader(url, target);
        }
    }
}
