/*
 * Collects new card details through setters. Its only link is the "payment" link it copied, at
 * construction, from the consumer or from the visit's payment entity. Both public constructors go
 * through the private one, which reads the owner's links a single time, so a later change to the
 * owner's link list does not reach this request. The sender reads the target URL through
 * getPaymentLink; a null there means the owner had no such link. Card fields start null, and the
 * month and year start at 0. All are serialized under the annotated names.
 */
package com.taldavo.sdk.internal.entity.billing;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;
import com.taldavo.sdk.entity.billing.CreatePaymentRequest;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.internal.entity.AbsParcelableEntity;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.Link;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;

import java.util.Collections;

/**
 * <p>A new credit card, sent as the body of the payment update to the "payment" link of the
 * consumer or of the visit's payment entity that it was created for.</p>
 */
public class CreatePaymentRequestImpl extends AbsSDKEntity implements CreatePaymentRequest {

    public static final AbsParcelableEntity.Creator<CreatePaymentRequestImpl> CREATOR = new AbsParcelableEntity.Creator<>(CreatePaymentRequestImpl.class);

    @SerializedName("nameOnCard")
    private String nameOnCard;

    @SerializedName("creditCardNumber")
    private String creditCardNumber;

    @SerializedName("creditCardSecCode")
    private String creditCardSecCode;

    /**
     * Month and year are primitives, so an unset value stays 0 and is serialized as 0. Nothing
     * here checks their range.
     */
    @SerializedName("creditCardMonth")
    private int creditCardMonth;

    @SerializedName("creditCardYear")
    private int creditCardYear;

    @SerializedName("address1")
    private String address1;

    @SerializedName("address2")
    private String address2;

    @SerializedName("creditCardZip")
    private String creditCardZip;

    public CreatePaymentRequestImpl(final Consumer consumer) {
        // The cast assumes the Consumer is an AbsSDKEntity; any other implementation throws
        // ClassCastException here.
        this((AbsSDKEntity) consumer);
    }

    public CreatePaymentRequestImpl(final Visit visit) {
        // Takes the link from the visit's payment entity, not from the visit itself. The visit
        // must be a VisitImpl. A null payment entity just leaves this request without a payment
        // link.
        this(((VisitImpl) visit).getPaymentEntity());
    }

    /**
     * Keeps the owner's "payment" link as this request's own, so it survives parcelling.
     */
    private CreatePaymentRequestImpl(@Nullable final AbsSDKEntity owner) {
        // With no owner, or no "payment" link, the inherited links are left untouched, and
        // getPaymentLink later returns null.
        if (owner != null && owner.hasLink("payment")) {
            // This is a one-element immutable list holding only the payment link. Adding to it
            // would throw UnsupportedOperationException.
            links = Collections.singletonList(owner.getLink("payment"));
        }
    }

    /**
     * @return the payment link, or null when the consumer or visit had none
     */
    @Nullable
    public Link getPaymentLink() {
        // hasLink is checked first, so a missing link yields null instead of relying on what
        // getLink does for an absent name.
        return hasLink("payment") ? getLink("payment") : null;
    }

    @Override
    public String getNameOnCard() {
        return nameOnCard;
    }

    @Override
    public void setNameOnCard(final String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    @Override
    public String getCreditCardNumber() {
        return creditCardNumber;
    }

    @Override
    public void setCreditCardNumber(final String creditCardNumber) {
        this.creditCardNumber = creditCardNumber;
    }

    @Override
    public String getCreditCardSecCode() {
        return creditCardSecCode;
    }

    @Override
    public void setCreditCardSecCode(final String creditCardSecCode) {
        this.creditCardSecCode = creditCardSecCode;
    }

    @Override
    public int getCreditCardMonth() {
        return creditCardMonth;
    }

    @Override
    public void setCreditCardMonth(final int creditCardMonth) {
        this.creditCardMonth = creditCardMonth;
    }

    @Override
    public int getCreditCardYear() {
        return creditCardYear;
    }

    @Override
    public void setCreditCardYear(final int creditCardYear) {
        this.creditCardYear = creditCardYear;
    }

    @Override
    public String getAddress1() {
        return address1;
    }

    @Override
    public void setAddress1(final String address1) {
        this.address1 = address1;
    }

    @Override
    public String getAddress2() {
        return address2;
    }

    @Override
    public void setAddress2(final String address2) {
        this.address2 = address2;
    }

    @Override
    public String getCreditCardZip() {
        return creditCardZip;
    }

    @Override
    public void setCreditCardZip(final String creditCardZip) {
        this.creditCardZip = creditCardZip;
    }
}
