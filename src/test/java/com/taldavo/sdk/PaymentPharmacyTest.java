/*
 * Exercises the SDK's payment and pharmacy managers end to end. Each test signs a consumer in
 * through SdkTestSupport, passes a Result as the callback, then blocks on await() and checks
 * either the returned value or the validation map. amex fills a card request that passes every
 * check, and the card test then changes one or two fields at a time to see which error keys
 * appear. Error maps are copied into a TreeMap so they print in key order. Every test calls
 * support.stop() as its last step.
 */
package com.taldavo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Parcel;

import com.google.gson.Gson;
import com.taldavo.sdk.SdkTestSupport.Result;
import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.Country;
import com.taldavo.sdk.entity.State;
import com.taldavo.sdk.entity.billing.CreatePaymentRequest;
import com.taldavo.sdk.entity.billing.PaymentMethod;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.pharmacy.Pharmacy;
import com.taldavo.sdk.exception.ValidationException;
import com.taldavo.sdk.internal.entity.consumer.ConsumerImpl;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;
import com.taldavo.sdk.manager.ConsumerPaymentManager;
import com.taldavo.sdk.manager.ConsumerPharmacyManager;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Payment method and pharmacies and shipping address, through the SDK's managers against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentPharmacyTest {

    /** An address as an app makes one for the shipping update. */
    public record Shipping(String getAddress1, String getAddress2, String getCity, State getState, String getZipCode)
            implements Address {
        /**
         * Address brings in Parcelable's methods; 0 declares that the parcel holds no special
         * objects such as file descriptors.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Read once when the class loads, from the device calendar, so expiry years in the tests stay
     * relative to the current year rather than fixed.
     */
    static final int YEAR = Calendar.getInstance().get(Calendar.YEAR);

    /** A card that passes every check: an AMEX number written with spaces. */
    public static CreatePaymentRequest amex(CreatePaymentRequest card) {
        // Fills the given request in place and returns the same object, so a call can feed
        // updatePaymentMethod or check directly.
        card.setNameOnCard("Ann Lee");
        // The spaces stay in the input; the last digits later read back as 0005, so grouping
        // characters are not counted as digits.
        card.setCreditCardNumber("3782 822463 10005");
        // A four-digit code is accepted for this number, while the card test shows four digits
        // refused for a different number, so the allowed length follows the card's type.
        card.setCreditCardSecCode("1234");
        card.setCreditCardMonth(12);
        // Two years ahead keeps the expiry in the future; month 12 and YEAR + 2 come back in the
        // assertion on the visit's card.
        card.setCreditCardYear(YEAR + 2);
        card.setAddress1("12 Elm St");
        card.setCreditCardZip("02116");
        return card;
    }

    /**
     * Keeps list order, so assertions on these names check order as well as membership.
     */
    static List<String> names(List<Pharmacy> pharmacies) {
        return pharmacies.stream().map(Pharmacy::getName).collect(Collectors.toList());
    }

    @Test
    public void paymentMethod() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        ConsumerPaymentManager payments = support.sdk.getConsumerPaymentManager();
        Result<PaymentMethod> stored = new Result<>();
        // await blocks until the callback fires, assertOk fails the test on an error, and value
        // holds the result; before any update the stored card ends in 1111.
        payments.getPaymentMethod(support.consumer, stored);
        assertEquals("1111", stored.await().assertOk().value.getLastDigits());

        Result<PaymentMethod> updated = new Result<>();
        // The request comes from the manager for this consumer and is filled by amex; the saved
        // method then reports type AMEX.
        payments.updatePaymentMethod(amex(payments.getNewCreatePaymentRequest(support.consumer)), updated);
        assertEquals("AMEX", updated.await().assertOk().value.getType());
        // A visit pays with its consumer's payment method.
        VisitImpl visit = new Gson().fromJson("{\"consumer\":" + support.consumer + "}", VisitImpl.class);
        // The consumer's toString is embedded as JSON, so the visit carries only its consumer, and
        // the lookup through it must return the card just saved.
        Result<PaymentMethod> forVisit = new Result<>();
        payments.getPaymentMethod(visit, forVisit);
        PaymentMethod card = forVisit.await().assertOk().value;
        // Joins last digits, month and year, e.g. 0005, 12 and YEAR + 2 give "0005 12/" followed
        // by that year.
        assertEquals("0005 12/" + (YEAR + 2), card.getLastDigits() + " " + card.getExpirationMonth() + "/" + card.getExpirationYear());
        assertEquals(3, payments.getValidPaymentMethodStates(support.sdk.getInitialization().getCountries().get(0)).size());
        support.stop();
    }

    @Test
    public void pharmaciesAndShippingAddress() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        ConsumerPharmacyManager pharmacies = support.sdk.getConsumerPharmacyManager();
        Consumer ann = support.consumer;
        Result<List<Pharmacy>> mine = new Result<>();
        // The consumer's own pharmacies come back in this order.
        pharmacies.getConsumerPharmacies(ann, mine);
        assertEquals(List.of("Beacon Hill Pharmacy", "MailMeds by Post"), names(mine.await().assertOk().value));
        Result<List<Pharmacy>> byPlace = new Result<>();
        // Filters by type, city and zip; the null argument leaves that filter unset, and only one
        // pharmacy matches.
        pharmacies.getPharmacies(ann, "RETAIL", "boston", null, "02115", byPlace);
        assertEquals(List.of("Back Bay Drugs"), names(byPlace.await().assertOk().value));
        Result<List<Pharmacy>> near = new Result<>();
        // Latitude, longitude and a radius of 5 with false keep mail-order pharmacies out, leaving
        // three local ones in this order.
        pharmacies.getPharmacies(ann, 42.36f, -71.06f, 5, false, near);
        assertEquals(List.of("Beacon Hill Pharmacy", "Back Bay Drugs", "Brattle Apothecary"), names(near.await().assertOk().value));
        Result<List<Pharmacy>> nearAndMail = new Result<>();
        // This overload takes no consumer; with true the mail-order pharmacy follows the three
        // local ones, at index 3.
        pharmacies.getPharmacies(42.36f, -71.06f, 5, true, nearAndMail);
        assertEquals("MailMeds by Post", names(nearAndMail.await().assertOk().value).get(3));

        Result<Void> prefer = new Result<>();
        // byPlace was already awaited, so its value can be read directly.
        pharmacies.updateConsumerPharmacy(ann, byPlace.value.get(0), prefer);
        prefer.await().assertOk();
        Result<Pharmacy> preferred = new Result<>();
        // Reading the preferred pharmacy back returns the one just set.
        pharmacies.getConsumerPharmacy(ann, preferred);
        assertEquals("Back Bay Drugs", preferred.await().assertOk().value.getName());

        Country us = support.sdk.getInitialization().getCountries().get(0);
        List<State> states = pharmacies.getValidShippingStates(us);
        // The shipping and pharmacy state lists for the first country compare equal.
        assertEquals(states, pharmacies.getValidPharmacyStates(us));
        Result<Address> updated = new Result<>();
        // states.get(1) reads back as code NY; a null second address line is accepted.
        pharmacies.updateShippingAddress(ann, new Shipping("9 Main St", null, "Albany", states.get(1), "12207"), updated);
        updated.await().assertOk();
        Result<Address> shipping = new Result<>();
        pharmacies.getShippingAddress(ann, shipping);
        Address address = shipping.await().assertOk().value;
        assertEquals("9 Main St Albany NY 12207", address.getAddress1() + " " + address.getCity() + " "
                + address.getState().getCode() + " " + address.getZipCode());
        support.stop();
    }

    /**
     * A fresh TreeMap sorts the keys, and the prefix is stripped, so
     * "createPaymentRequest.nameOnCard" prints as nameOnCard; no errors prints "{}".
     */
    static String check(ConsumerPaymentManager payments, CreatePaymentRequest card) {
        Map<String, String> errors = new TreeMap<>();
        payments.validateCreatePaymentRequest(card, errors);
        return errors.toString().replace("createPaymentRequest.", "");
    }

    @Test
    public void cardNumberSecurityCodeExpiryAndZip() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        ConsumerPaymentManager payments = support.sdk.getConsumerPaymentManager();
        CreatePaymentRequest card = amex(payments.getNewCreatePaymentRequest(support.consumer));
        assertEquals("{}", check(payments, card));
        // Dashes are accepted, but the changed last digit fails the number check; the three-digit
        // code alone is fine here.
        card.setCreditCardNumber("4111-1111-1111-1112");
        card.setCreditCardSecCode("123");
        assertEquals("{creditCardNumber=FIELD_INVALID_FORMAT}", check(payments, card));
        card.setCreditCardNumber("6011111111111117"); // passes Luhn, but no accepted type
        // Once the number has no accepted type, the three-digit code fails too, so the code's rule
        // depends on the number's type.
        assertEquals("{creditCardNumber=FIELD_INVALID_FORMAT, creditCardSecCode=FIELD_INVALID_VALUE}", check(payments, card));
        // A number that passes on its own, with a four-digit code, leaves only the code in error.
        card.setCreditCardNumber("4111111111111111");
        card.setCreditCardSecCode("1234");
        assertEquals("{creditCardSecCode=FIELD_INVALID_VALUE}", check(payments, card));

        card.setCreditCardSecCode("123");
        // Calendar.MONTH counts from 0, so adding 1 gives the current month 1 to 12; a card
        // expiring this month passes, as does a zip with a four-digit extension.
        card.setCreditCardMonth(Calendar.getInstance().get(Calendar.MONTH) + 1);
        card.setCreditCardYear(YEAR);
        card.setCreditCardZip("02116-1234");
        assertEquals("{}", check(payments, card));
        // A year already past is a value error, not a format error.
        card.setCreditCardYear(YEAR - 1);
        assertEquals("{creditCardYear=FIELD_INVALID_VALUE}", check(payments, card));
        // Month 13 is out of range, and the two-digit year 27 is a format error, so years must be
        // written in full.
        card.setCreditCardMonth(13);
        card.setCreditCardYear(27);
        assertEquals("{creditCardMonth=FIELD_OUT_OF_RANGE, creditCardYear=FIELD_INVALID_FORMAT}", check(payments, card));

        card.setCreditCardMonth(1);
        card.setCreditCardYear(YEAR + 1);
        // A four-digit zip, a null first address line and an empty name each give their own error.
        card.setCreditCardZip("0211");
        card.setAddress1(null);
        card.setNameOnCard("");
        assertEquals("{address1=FIELD_REQUIRED, creditCardZip=FIELD_INVALID_FORMAT, nameOnCard=FIELD_REQUIRED}", check(payments, card));

        Result<PaymentMethod> refused = new Result<>();
        // updatePaymentMethod runs the same validation and reports it in the callback's validation
        // map, with the same three entries.
        payments.updatePaymentMethod(card, refused);
        assertEquals(3, refused.await().validation.size());
        support.stop();
    }

    @Test
    public void searchRangesAddressAndLinkChecks() throws Exception {
        SdkTestSupport support = SdkTestSupport.signInAnn();
        ConsumerPharmacyManager pharmacies = support.sdk.getConsumerPharmacyManager();
        Result<List<Pharmacy>> badZip = new Result<>();
        // Every other filter is null; the four-digit zip alone is refused, under the key zip.
        pharmacies.getPharmacies(null, null, null, "0211", badZip);
        assertEquals(Map.of("zip", "FIELD_INVALID_FORMAT"), badZip.await().validation);

        Result<List<Pharmacy>> location = new Result<>();
        // Bad coordinates throw at the call instead of reaching the callback, and the message
        // names latitude, longitude and radius in that order; NaN fails the range test.
        assertEquals("Invalid Latitude - 91.0 : Must be between -90 and 90. Invalid Longitude - NaN : Must be between -180 and 180."
                        + " Invalid Radius - 51 : Must be greater than 0 and no more than 50.",
                assertThrows(ValidationException.class, () -> pharmacies.getPharmacies(91f, Float.NaN, 51, true, location)).getMessage());
        // The bounds are inclusive: -90, 180 and a radius of 50 are accepted, and nothing lies
        // there.
        pharmacies.getPharmacies(-90f, 180f, 50, false, location);
        assertEquals(List.of(), location.await().assertOk().value);

        Result<Address> missing = new Result<>();
        // An empty city counts as missing just as the null state does, and the four-digit zip
        // fails its format; keys carry the prefix "address.".
        pharmacies.updateShippingAddress(support.consumer, new Shipping("9 Main St", null, "", null, "2116"), missing);
        assertEquals("{address.city=FIELD_REQUIRED, address.state=FIELD_REQUIRED, address.zipCode=FIELD_INVALID_FORMAT}",
                new TreeMap<>(missing.await().validation).toString());

        // Links to a server the consumer has not signed in to fail the link check.
        Consumer elsewhere = new Gson().fromJson(support.consumer.toString().replace(support.server.url(), "http://127.0.0.1:9"), ConsumerImpl.class);
        // The check fails at the call, before any callback.
        assertThrows(ValidationException.class, () -> pharmacies.getShippingAddress(elsewhere, new Result<>()));
        support.stop();
    }
}
