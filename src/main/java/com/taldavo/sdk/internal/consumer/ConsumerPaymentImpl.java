/*
 * Reads, checks and saves the payment method of a consumer or of a visit through ConsumerAPI. Both
 * reads follow an entity's "payment" link and meet in fetchPaymentMethod, which enqueues the call
 * and hands the result to the caller's callback through CallbackAdapter. A save starts from a
 * request made by a getNewCreatePaymentRequest overload. validateCreatePaymentRequest then checks
 * it field by field, and the request is sent only when that leaves no errors.
 */
package com.taldavo.sdk.internal.consumer;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.taldavo.sdk.AWSDK;
import com.taldavo.sdk.entity.Country;
import com.taldavo.sdk.entity.SDKError;
import com.taldavo.sdk.entity.State;
import com.taldavo.sdk.entity.billing.CreatePaymentRequest;
import com.taldavo.sdk.entity.billing.PaymentMethod;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.internal.api.ConsumerAPI;
import com.taldavo.sdk.internal.callback.CallbackAdapter;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.billing.CreatePaymentRequestImpl;
import com.taldavo.sdk.internal.entity.visit.VisitImpl;
import com.taldavo.sdk.internal.util.ApiUtil;
import com.taldavo.sdk.internal.util.Logger;
import com.taldavo.sdk.manager.ConsumerPaymentManager;
import com.taldavo.sdk.manager.SDKCallback;
import com.taldavo.sdk.manager.SDKValidatedCallback;
import com.taldavo.sdk.util.CreditCardUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Manager for reading, validating and updating a consumer's payment method.
 */
public class ConsumerPaymentImpl extends BaseManager implements ConsumerPaymentManager {

    private static final String LOG_TAG = ConsumerPaymentImpl.class.getName();

    public ConsumerPaymentImpl(AWSDK awsdk) {
        super(awsdk);
    }

    @NonNull
    @Override
    public CreatePaymentRequest getNewCreatePaymentRequest(@NonNull Consumer consumer) {
        // updatePaymentMethod casts the request back to CreatePaymentRequestImpl, so only requests
        // made by these factories can be saved; any other implementation fails the cast.
        return new CreatePaymentRequestImpl(consumer);
    }

    @Override
    public void getPaymentMethod(@NonNull Consumer consumer, @NonNull SDKCallback<PaymentMethod, SDKError> callback) {
        Logger.debug(LOG_TAG, "getPaymentMethod(consumer) starting");
        // The consumer must be an SDK entity; its "payment" link supplies both the url and the
        // link check.
        AbsSDKEntity absSDKEntity = (AbsSDKEntity) consumer;
        String url = absSDKEntity.getLink("payment").getUrl();
        ApiUtil.validate(new ApiUtil.EntityLinkEvent(absSDKEntity, "payment"));
        fetchPaymentMethod(url, callback);
    }

    @Override
    public List<State> getValidPaymentMethodStates(@NonNull Country country) {
        return getSdk().getCountryWithStates(country).getStates();
    }

    @Override
    public void updatePaymentMethod(@NonNull CreatePaymentRequest createPaymentRequest, @NonNull SDKValidatedCallback<PaymentMethod, SDKError> callback) {
        Logger.debug(LOG_TAG, "updatePaymentMethod starting");
        CreatePaymentRequestImpl impl = (CreatePaymentRequestImpl) createPaymentRequest;
        // The payment link is checked first, so a request with no link is rejected before any
        // field is validated.
        ApiUtil.validate(new ApiUtil.ValueCheckEvent("payment link", (impl.getPaymentLink() != null)));
        // A fresh map is used for each call; any entry after validation goes to
        // onValidationFailure and no request is made.
        Map<String, String> errors = new HashMap<>();
        validateCreatePaymentRequest(createPaymentRequest, errors);
        if (!errors.isEmpty()) {
            callback.onValidationFailure(errors);
            return;
        }
        String url = impl.getPaymentLink().getUrl();
        ConsumerAPI consumerAPI = apiFactory.create(url, ConsumerAPI.class);
        // The request object itself is sent, with the auth header and path both taken from the
        // payment link url.
        consumerAPI.updatePaymentMethod(getAuthHeader(url), getUrlPath(url), impl).enqueue(new CallbackAdapter<>(callback));
    }

    @Override
    public void validateCreatePaymentRequest(@NonNull CreatePaymentRequest createPaymentRequest, @NonNull Map<String, String> errors) {
        // Card number format is checked with a CreditCardUtil built from the SDK's card types,
        // while the security code below is checked against the card number with the SDK's own
        // CreditCardUtil.
        CreditCardUtil creditCardUtil = new CreditCardUtil(getSdk().getCreditCardTypes());
        // Every check runs, so all problems are reported together, each field with at most one
        // entry keyed by its path; the caller's map is added to, not cleared.
        if (TextUtils.isEmpty(createPaymentRequest.getNameOnCard())) {
            errors.put("createPaymentRequest.nameOnCard", "FIELD_REQUIRED");
        }
        if (TextUtils.isEmpty(createPaymentRequest.getCreditCardNumber())) {
            errors.put("createPaymentRequest.creditCardNumber", "FIELD_REQUIRED");
        } else if (!creditCardUtil.isCreditCardNumberValid(createPaymentRequest.getCreditCardNumber())) {
            errors.put("createPaymentRequest.creditCardNumber", "FIELD_INVALID_FORMAT");
        }
        if (TextUtils.isEmpty(createPaymentRequest.getCreditCardSecCode())) {
            errors.put("createPaymentRequest.creditCardSecCode", "FIELD_REQUIRED");
        } else if (!getSdk().getCreditCardUtil().isSecurityCodeValid(createPaymentRequest.getCreditCardNumber(), createPaymentRequest.getCreditCardSecCode())) {
            errors.put("createPaymentRequest.creditCardSecCode", "FIELD_INVALID_VALUE");
        }
        if (createPaymentRequest.getCreditCardMonth() < 1 || createPaymentRequest.getCreditCardMonth() > 12) {
            errors.put("createPaymentRequest.creditCardMonth", "FIELD_OUT_OF_RANGE");
        }
        String year = Integer.toString(createPaymentRequest.getCreditCardYear());
        // Calendar.MONTH counts from 0, so one is added to compare it with the card month, which
        // runs 1 to 12.
        int currentMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // A year of 27 becomes "27" and fails as FIELD_INVALID_FORMAT without being compared. A
        // four-digit year before the current one fails. In the current year a month before the
        // current month fails: if now is month 5, a card for month 4 gets FIELD_INVALID_VALUE
        // while month 5 passes.
        if (year.length() != 4) {
            errors.put("createPaymentRequest.creditCardYear", "FIELD_INVALID_FORMAT");
        } else if (createPaymentRequest.getCreditCardYear() < currentYear
                || (createPaymentRequest.getCreditCardYear() == currentYear && createPaymentRequest.getCreditCardMonth() < currentMonth)) {
            errors.put("createPaymentRequest.creditCardYear", "FIELD_INVALID_VALUE");
        }
        if (TextUtils.isEmpty(createPaymentRequest.getAddress1())) {
            errors.put("createPaymentRequest.address1", "FIELD_REQUIRED");
        } else if (!ApiUtil.isValidAddress(createPaymentRequest.getAddress1(), false)) {
            errors.put("createPaymentRequest.address1", "FIELD_INVALID_FORMAT");
        }
        // address2 has no FIELD_REQUIRED check; only the format check is applied.
        if (!ApiUtil.isValidAddress(createPaymentRequest.getAddress2(), false)) {
            errors.put("createPaymentRequest.address2", "FIELD_INVALID_FORMAT");
        }
        // Passes true and a creditCardZip key, unlike the pharmacy search, which passes false and
        // no key.
        ApiUtil.validateZipCode(true, "createPaymentRequest.creditCardZip", createPaymentRequest.getCreditCardZip(), errors);
        reportValidationErrors("createPaymentRequest", errors);
    }

    @NonNull
    @Override
    public CreatePaymentRequest getNewCreatePaymentRequest(@NonNull Visit visit) {
        return new CreatePaymentRequestImpl(visit);
    }

    @Override
    public void getPaymentMethod(@NonNull Visit visit, @NonNull SDKCallback<PaymentMethod, SDKError> callback) {
        Logger.debug(LOG_TAG, "getPaymentMethod(visit) starting");
        // The payment link is read from the visit's payment entity, not from the visit.
        AbsSDKEntity absSDKEntity = ((VisitImpl) visit).getPaymentEntity();
        String url = absSDKEntity.getLink("payment").getUrl();
        ApiUtil.validate(new ApiUtil.EntityLinkEvent(absSDKEntity, "payment"));
        fetchPaymentMethod(url, callback);
    }

    /**
     * Shared by both getPaymentMethod overloads. The auth header for the url must pass its
     * check before the request is built.
     */
    private void fetchPaymentMethod(@NonNull String url, @NonNull SDKCallback<PaymentMethod, SDKError> callback) {
        String authHeader = getAuthHeader(url);
        ApiUtil.validate(new ApiUtil.LinkEvent(authHeader));
        ConsumerAPI consumerAPI = apiFactory.create(url, ConsumerAPI.class);
        consumerAPI.getPaymentMethod(authHeader, getUrlPath(url)).enqueue(new CallbackAdapter<>(callback));
    }
}
