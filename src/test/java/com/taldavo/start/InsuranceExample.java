package com.taldavo.start;

import static com.taldavo.sdk.DeviceInsuranceTest.request;
import static com.taldavo.sdk.DeviceInsuranceTest.subscription;
import static com.taldavo.sdk.DeviceInsuranceTest.update;
import static com.taldavo.start.SdkExampleStart.print;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.taldavo.sdk.SdkTestSupport;
import com.taldavo.sdk.manager.ConsumerSubscriptionManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK example's part for insurance (S5).
 */
final class InsuranceExample {

    private InsuranceExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("insurance (S5):");
        ConsumerSubscriptionManager insurance = support.sdk.getConsumerSubscriptionManager();
        print("health plans", insurance.getHealthPlans());
        print("relationships", insurance.getRelationships());
        ImageView card = new ImageView(RuntimeEnvironment.getApplication());
        insurance.newImageLoader(insurance.getHealthPlans().get(0), card).build().load();
        SdkTestSupport.waitFor(() -> card.getDrawable() != null);
        BitmapDrawable image = (BitmapDrawable) card.getDrawable();
        print("card image in the view", image.getBitmap().getWidth() + "x" + image.getBitmap().getHeight());
        print("subscription", subscription(support));
        for (String subscriberId : new String[] {"", "HB12"}) {
            Map<String, String> errors = new HashMap<>();
            insurance.validateSubscriptionUpdateRequest(request(support, 0, subscriberId, null), errors);
            print("Harbor with subscriber id '" + subscriberId + "' refused by validation", errors);
        }
        print("Cedar (no eligibility checks) 123456789-01", update(support, request(support, 1, "123456789", "01")));
        print("stored", subscription(support));
        print("Harbor HB1000001, eligibility checked", update(support, request(support, 0, "HB1000001", null)));
        print("stored after the check passed (status polls: " + support.server.insurance.polls + ")", subscription(support));
        print("Harbor HB1999999, eligibility checked", update(support, request(support, 0, "HB1999999", null)));
        print("still stored", subscription(support));
    }
}
