package com.taldavo.start;

import static com.taldavo.sdk.DeviceInsuranceTest.device;
import static com.taldavo.sdk.DeviceInsuranceTest.pairDevice;
import static com.taldavo.sdk.DeviceInsuranceTest.scan;
import static com.taldavo.sdk.DeviceInsuranceTest.status;
import static com.taldavo.start.SdkExampleStart.print;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.taldavo.sdk.SdkTestSupport;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.manager.DevicePairingManager;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK example's part for device pairing (S4).
 */
final class DevicePairingExample {

    private DevicePairingExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("device pairing (S4):");
        DevicePairingManager pairing = support.sdk.getDevicePairingManager();
        Result<String> payload = new Result<>();
        pairing.retrieveQRCode(device(support), payload);
        print("QR payload", payload.await());
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        Result<Boolean> built = new Result<>();
        pairing.buildQRCodeObject(device(support), view, built);
        print("QR image set into the view", built.await() + ", "
                + ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() + " px wide, reads " + scan(view));
        print("status before the device pairs", status(support));
        print("the device pairs with the code it read from the view, HTTP", pairDevice(scan(view)));
        print("status after", status(support));
    }
}
