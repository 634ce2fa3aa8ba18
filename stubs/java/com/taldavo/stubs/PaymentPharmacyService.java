package com.taldavo.stubs;

import com.google.gson.JsonObject;

/**
 * STAND-IN for the telehealth back end's payment method, consumer's pharmacies, preferred pharmacy, shipping address and pharmacy search (S2, S3), seeded from standin-data.json ("paymentPharmacy").
 */
public final class PaymentPharmacyService {

    private final StandInServer server;
    private final JsonObject data;

    PaymentPharmacyService(StandInServer server) {
        this.server = server;
        this.data = server.data.getAsJsonObject("paymentPharmacy");
    }
}
