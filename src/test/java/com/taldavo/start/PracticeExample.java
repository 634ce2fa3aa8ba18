package com.taldavo.start;

import static com.taldavo.start.SdkExampleStart.print;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.taldavo.sdk.SdkTestSupport;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.practice.PracticeInfo;
import com.taldavo.sdk.entity.provider.EstimatedVisitCost;
import com.taldavo.sdk.entity.provider.Provider;
import com.taldavo.sdk.entity.provider.ProviderInfo;
import com.taldavo.sdk.manager.PracticeProvidersManager;

import java.util.Date;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/**
 * The SDK example's part for practices and providers (S6).
 */
final class PracticeExample {

    private PracticeExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("practices and providers (S6):");
        PracticeProvidersManager m = support.sdk.getPracticeProvidersManager();
        Result<List<PracticeInfo>> practices = new Result<>();
        m.findPractices(support.consumer, null, practices);
        PracticeInfo practice = practices.await().value.get(0);
        print("practices", practices.value.size() + ", the first: " + practice.getName());
        Result<List<ProviderInfo>> providers = new Result<>();
        m.findProviders(support.consumer, practice, null, null, null, null, null, null, null, providers);
        providers.await().value.forEach(each -> print("provider", each.getFullName() + " " + each.getVisibility()));
        print("available now", m.getAvailableProviders(providers.value).size());
        Result<Provider> provider = new Result<>();
        m.getProvider(providers.value.get(0), support.consumer, provider);
        Result<List<Date>> dates = new Result<>();
        m.getProviderAvailability(support.consumer, provider.await().value, null, 3, dates);
        print("next times of " + provider.value.getFullName(), dates.await());
        Result<EstimatedVisitCost> cost = new Result<>();
        m.getEstimatedVisitCost(support.consumer, provider.value, cost);
        print("estimated cost", cost.await().value.getCost());
        ImageView photo = new ImageView(RuntimeEnvironment.getApplication());
        m.newImageLoader(providers.value.get(0), photo, "MEDIUM").build().load();
        SdkTestSupport.waitFor(() -> photo.getDrawable() != null);
        print("photo loaded", ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() + " px wide");
    }
}
