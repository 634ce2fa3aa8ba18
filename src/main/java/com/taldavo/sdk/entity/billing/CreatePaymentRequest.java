/*
 * Mutable credit-card form in which each field has a getter and setter pair. Its implementation is
 * sent as the request body when ConsumerAPI updates the payment method.
 */
package com.taldavo.sdk.entity.billing;

import com.taldavo.sdk.entity.SDKEntity;

/**
 * <p>A new credit card to store as the payment method.</p>
 */
public interface CreatePaymentRequest extends SDKEntity {

    String getNameOnCard();

    void setNameOnCard(String nameOnCard);

    String getCreditCardNumber();

    void setCreditCardNumber(String creditCardNumber);

    /**
     * Held as a String like the card number, so a code such as 012 keeps its leading zero.
     */
    String getCreditCardSecCode();

    void setCreditCardSecCode(String creditCardSecCode);

    int getCreditCardMonth();

    void setCreditCardMonth(int creditCardMonth);

    int getCreditCardYear();

    void setCreditCardYear(int creditCardYear);

    String getAddress1();

    void setAddress1(String address1);

    String getAddress2();

    void setAddress2(String address2);

    String getCreditCardZip();

    void setCreditCardZip(String creditCardZip);
}
