package com.taldavo.start;

import static com.taldavo.start.SdkExampleStart.print;
import static com.taldavo.sdk.PaymentPharmacyTest.amex;

import com.taldavo.sdk.PaymentPharmacyTest.Shipping;
import com.taldavo.sdk.SdkTestSupport;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.State;
import com.taldavo.sdk.entity.billing.CreatePaymentRequest;
import com.taldavo.sdk.entity.billing.PaymentMethod;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.pharmacy.Pharmacy;
import com.taldavo.sdk.manager.ConsumerPaymentManager;
import com.taldavo.sdk.manager.ConsumerPharmacyManager;

import java.util.List;

/**
 * The SDK example's part for payment method and pharmacies (S2, S3).
 */
final class PaymentPharmacyExample {

    private PaymentPharmacyExample() {
    }

    static void run(SdkTestSupport support) throws Exception {
        System.out.println("payment method and pharmacies (S2, S3):");
        Consumer ann = support.consumer;
        ConsumerPaymentManager payments = support.sdk.getConsumerPaymentManager();
        Result<PaymentMethod> method = new Result<>();
        payments.getPaymentMethod(ann, method);
        print("payment method", method.await());
        CreatePaymentRequest card = amex(payments.getNewCreatePaymentRequest(ann));
        card.setCreditCardNumber("4111 1111 1111 1112");
        Result<PaymentMethod> badCard = new Result<>();
        payments.updatePaymentMethod(card, badCard);
        print("update with a bad card", badCard.await());
        Result<PaymentMethod> goodCard = new Result<>();
        payments.updatePaymentMethod(amex(payments.getNewCreatePaymentRequest(ann)), goodCard);
        print("update with a good card", goodCard.await());
        Result<PaymentMethod> readBack = new Result<>();
        payments.getPaymentMethod(ann, readBack);
        print("payment method read back", readBack.await());

        ConsumerPharmacyManager pharmacies = support.sdk.getConsumerPharmacyManager();
        Result<List<Pharmacy>> mine = new Result<>();
        pharmacies.getConsumerPharmacies(ann, mine);
        print("Ann's pharmacies", mine.await());
        Result<List<Pharmacy>> byZip = new Result<>();
        pharmacies.getPharmacies(ann, null, null, null, "02115", byZip);
        print("pharmacies in 02115", byZip.await());
        Result<List<Pharmacy>> badZip = new Result<>();
        pharmacies.getPharmacies(ann, null, null, null, "2115", badZip);
        print("pharmacies in 2115", badZip.await());
        Result<List<Pharmacy>> near = new Result<>();
        pharmacies.getPharmacies(ann, 42.36f, -71.06f, 2, true, near);
        print("within 2 miles of 42.36,-71.06 and mail order", near.await());
        try {
            pharmacies.getPharmacies(ann, 42.36f, -71.06f, 80, true, new Result<>());
        } catch (RuntimeException e) {
            print("within 80 miles", e);
        }
        Result<Void> prefer = new Result<>();
        pharmacies.updateConsumerPharmacy(ann, byZip.value.get(0), prefer);
        print("preferred pharmacy set", prefer.await());
        Result<Pharmacy> preferred = new Result<>();
        pharmacies.getConsumerPharmacy(ann, preferred);
        print("preferred pharmacy read back", preferred.await());

        List<State> states = pharmacies.getValidShippingStates(support.sdk.getInitialization().getCountries().get(0));
        Result<Address> missing = new Result<>();
        pharmacies.updateShippingAddress(ann, new Shipping("9 Main St", null, null, states.get(1), "12207"), missing);
        print("shipping address without a city", missing.await());
        Result<Address> updated = new Result<>();
        pharmacies.updateShippingAddress(ann, new Shipping("9 Main St", null, "Albany", states.get(1), "12207"), updated);
        print("shipping address updated", updated.await());
        Result<Address> shipping = new Result<>();
        pharmacies.getShippingAddress(ann, shipping);
        print("shipping address read back", shipping.await());
    }
}
