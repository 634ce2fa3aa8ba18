/*
 * Static validators that run before requests. Some add field-to-code entries to a map the caller
 * owns. Others are ValidationCheck objects handed to validate, which throws the first failure's
 * exception. Each check settles pass or fail in its constructor, so the result is fixed when the
 * argument list is built, and validate only reads it. ValueValidationCheck instead works out its
 * result in isValid, at the time validate runs. Dates are formatted in one wire pattern and parsed
 * with a day-only fallback.
 */
package com.taldavo.sdk.internal.util;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.taldavo.sdk.entity.Address;
import com.taldavo.sdk.entity.SDKLocalDate;
import com.taldavo.sdk.entity.consumer.Consumer;
import com.taldavo.sdk.entity.visit.ConsumerFeedbackQuestion;
import com.taldavo.sdk.entity.visit.Visit;
import com.taldavo.sdk.exception.ValidationException;
import com.taldavo.sdk.internal.entity.AbsSDKEntity;
import com.taldavo.sdk.internal.entity.visit.ConsumerFeedbackQuestionImpl;
import com.taldavo.sdk.util.DispositionUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * <p>Checks that run before a request is sent, and the formats of the values sent.</p>
 */
public class ApiUtil {

    private static final String TAG = ApiUtil.class.getName();
    /**
     * Z writes the offset in RFC 822 style with no colon, such as -0400.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String DAY_FORMAT = "yyyy-MM-dd";
    /**
     * One to 100 characters of letters, digits, whitespace and . , ' # / & ( ) -; "Apt 4B" passes,
     * while "a@b" and a 101-character line fail.
     */
    private static final Pattern ADDRESS_LINE = Pattern.compile("[\\p{L}\\p{N}\\s.,'#/&()-]{1,100}");
    /**
     * Five digits with an optional dash and four more: 12345 and 12345-6789 pass, 1234 and
     * 123456789 fail.
     */
    private static final Pattern US_ZIP = Pattern.compile("\\d{5}(-\\d{4})?");
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    /**
     * Runs the checks in order. The first that fails stops the call: its exception is thrown.
     */
    public static void validate(final ValidationCheck... checks) {
        // An empty argument list passes. Since the constructors already judged each check, the
        // loop only picks which failure is reported.
        for (final ValidationCheck check : checks) {
            if (!check.validate()) {
                // The failure is logged before the throw, so it reaches the log even if the caller
                // swallows the exception.
                Logger.error(TAG, "check failed: " + check.getMessage());
                // The thrown type comes from the check's createException, which a subclass may
                // override; the base gives ValidationException.
                throw check.createException();
            }
        }
    }

    /**
     * An empty line is valid only when it is not required.
     */
    public static boolean isValidAddress(@Nullable final String line, final boolean required) {
        // TextUtils.isEmpty treats null and "" alike, so (null, false) is valid and (null, true)
        // is not. A whitespace-only line is not empty and matches the pattern.
        return TextUtils.isEmpty(line) ? !required : ADDRESS_LINE.matcher(line).matches();
    }

    /**
     * A missing zip gives FIELD_REQUIRED when required; a zip that is not 12345 or 12345-6789 gives
     * FIELD_INVALID_FORMAT. With no error key the entry goes under "zip".
     */
    public static void validateZipCode(final boolean required, @Nullable final String errorKey, @Nullable final String zip,
                                       final Map<String, String> errors) {
        // validateAddress always passes its own prefixed key, so the "zip" fallback serves direct
        // callers.
        final String key = errorKey != null ? errorKey : "zip";
        // An empty optional zip adds nothing; put replaces any earlier entry under the same key.
        if (TextUtils.isEmpty(zip)) {
            if (required) {
                errors.put(key, "FIELD_REQUIRED");
            }
        } else if (!US_ZIP.matcher(zip).matches()) {
            errors.put(key, "FIELD_INVALID_FORMAT");
        }
    }

    /**
     * Checks an address under fieldPrefix. Required fields are checked only when the address is
     * required; lines are format-checked whenever present. The US zip format is checked only for
     * a single-country service.
     */
    public static void validateAddress(final boolean addressRequired, final boolean address2Required, final Address address,
                                       final boolean multiCountry, final Map<String, String> errors, final String fieldPrefix) {
        // Each line reuses isValidAddress, then picks the code. An empty line can only fail when
        // it was required, so it gets FIELD_REQUIRED; any other failure is the pattern. With
        // prefix "shipping", a bad city lands under "shipping.city".
        if (!isValidAddress(address.getAddress1(), addressRequired)) {
            errors.put(fieldPrefix + ".address1", TextUtils.isEmpty(address.getAddress1()) ? "FIELD_REQUIRED" : "FIELD_INVALID_FORMAT");
        }
        // address2 has its own required flag, so an optional second line is still format-checked
        // when present.
        if (!isValidAddress(address.getAddress2(), address2Required)) {
            errors.put(fieldPrefix + ".address2", TextUtils.isEmpty(address.getAddress2()) ? "FIELD_REQUIRED" : "FIELD_INVALID_FORMAT");
        }
        if (!isValidAddress(address.getCity(), addressRequired)) {
            errors.put(fieldPrefix + ".city", TextUtils.isEmpty(address.getCity()) ? "FIELD_REQUIRED" : "FIELD_INVALID_FORMAT");
        }
        // State is checked only for presence, and only when the address is required.
        if (addressRequired && address.getState() == null) {
            errors.put(fieldPrefix + ".state", "FIELD_REQUIRED");
        }
        // With multiCountry only presence is checked, so "K1A 0B1" passes; without it, the US
        // pattern rejects that value even on an optional address.
        if (multiCountry) {
            if (addressRequired && TextUtils.isEmpty(address.getZipCode())) {
                errors.put(fieldPrefix + ".zipCode", "FIELD_REQUIRED");
            }
        } else {
            validateZipCode(addressRequired, fieldPrefix + ".zipCode", address.getZipCode(), errors);
        }
    }

    public static boolean isValidEmail(@Nullable final String email) {
        // A null address is reported as invalid, not thrown.
        return email != null && EMAIL.matcher(email).matches();
    }

    public static void validateFeedbackQuestion(final ConsumerFeedbackQuestion question, final Map<String, String> errors) {
        // The cast expects ConsumerFeedbackQuestionImpl; any other implementation throws
        // ClassCastException. A null or empty answer adds FIELD_REQUIRED.
        if (TextUtils.isEmpty(((ConsumerFeedbackQuestionImpl) question).getAnswer())) {
            errors.put("consumerFeedbackQuestion.answer", "FIELD_REQUIRED");
        }
    }

    /**
     * The wire format of a time, in the given zone: 2024-05-01T09:30:00-0400.
     */
    public static String formatDate(final Date date, final TimeZone timeZone) {
        // A new SimpleDateFormat on each call, because instances hold mutable state and are not
        // thread-safe; Locale.US keeps the digits ASCII.
        final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
        // The zone sets the written offset: 13:30 UTC in a zone four hours behind formats as
        // 09:30:00-0400.
        format.setTimeZone(timeZone);
        return format.format(date);
    }

    /**
     * Reads a time in the wire format, or a day (2024-05-01, local midnight); null when neither.
     */
    @Nullable
    public static Date parseDate(final String text) {
        // Patterns are tried in order, full time first. parse(String) need not consume the whole
        // text, so characters after a match are ignored.
        for (final String pattern : new String[]{DATE_FORMAT, DAY_FORMAT}) {
            try {
                // No zone is set, so the day form is read as midnight in the default zone, while
                // the full form takes its offset from the text.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (final ParseException e) {
                // try the next pattern
            }
        }
        // When both fail, for example on "05/01/2024", the text is logged and the caller gets
        // null.
        Logger.error(TAG, "unreadable date " + text);
        return null;
    }

    /**
     * A check handed to {@link #validate}: whether it passes, and the failure text.
     */
    public abstract static class ValidationCheck {

        /**
         * Boxed so that a null result counts as failure through Boolean.TRUE.equals.
         */
        private final Boolean valid;

        public ValidationCheck(final Boolean valid) {
            this.valid = valid;
        }

        /**
         * Delegates to isValid so that subclasses overriding it, such as ValueValidationCheck,
         * decide what validate sees.
         */
        public boolean validate() {
            return isValid();
        }

        public boolean isValid() {
            return Boolean.TRUE.equals(valid);
        }

        public String getErrorMessage() {
            // A subclass without its own text reports "<SimpleName> failed".
            return getClass().getSimpleName() + " failed";
        }

        /**
         * getMessage is both what validate logs and what createException passes on, so overriding
         * getErrorMessage changes both.
         */
        public String getMessage() {
            return getErrorMessage();
        }

        public RuntimeException createException() {
            return new ValidationException(getMessage());
        }
    }

    /**
     * A check on a value kept for {@link #isValid()}.
     */
    public abstract static class ValueValidationCheck<T> extends ValidationCheck {

        /**
         * Stored after super(null), so the base flag is always null and only isValid decides.
         */
        protected final T value;

        public ValueValidationCheck(final T value) {
            super(null);
            this.value = value;
        }

        /**
         * Declared abstract again so that each subclass must judge value itself, when validate
         * calls it.
         */
        @Override
        public abstract boolean isValid();
    }

    /**
     * The credential for a link's server must be there, i.e. the consumer has authenticated there.
     */
    public static class LinkEvent extends ValidationCheck {

        public LinkEvent(@Nullable final String credential) {
            // A null or empty credential fails; any non-empty text passes without its contents
            // being checked.
            super(!TextUtils.isEmpty(credential));
        }

        @Override
        public String getErrorMessage() {
            return "not authenticated for this link";
        }
    }

    /**
     * The entity must carry a link of the relation.
     */
    public static class EntityLinkEvent extends ValidationCheck {

        private final String rel;

        public EntityLinkEvent(@Nullable final AbsSDKEntity entity, @Nullable final String rel) {
            // A null entity or rel fails before hasLink is called; the message then shows "null"
            // for rel.
            super(entity != null && rel != null && entity.hasLink(rel));
            this.rel = rel;
        }

        @Override
        public String getErrorMessage() {
            return "the entity has no \"" + rel + "\" link";
        }
    }

    /**
     * A named value that must be valid.
     */
    public static class ValueCheckEvent extends ValidationCheck {

        protected final String fieldName;

        /**
         * The caller works out the boolean. This check only names the field, as in "email is
         * missing or invalid".
         */
        public ValueCheckEvent(final String fieldName, final boolean valid) {
            super(valid);
            this.fieldName = fieldName;
        }

        @Override
        public String getErrorMessage() {
            return fieldName + " is missing or invalid";
        }
    }

    /**
     * A request made for a consumer needs that consumer's credential; one without a consumer does not.
     */
    public static class ConsumerLinkEvent extends ValidationCheck {

        public ConsumerLinkEvent(@Nullable final Consumer consumer, @Nullable final String token) {
            // Passes when there is no consumer at all; with a consumer it needs a non-empty token.
            super(consumer == null || !TextUtils.isEmpty(token));
        }

        @Override
        public String getErrorMessage() {
            return "the consumer is not authenticated";
        }
    }

    /**
     * The visit must be in progress.
     */
    public static class VisitEvent extends ValidationCheck {

        public VisitEvent(@Nullable final Visit visit) {
            // A null visit fails before DispositionUtil judges the disposition.
            super(visit != null && DispositionUtil.isInProgress(visit.getDisposition()));
        }

        @Override
        public String getErrorMessage() {
            return "the visit is not in progress";
        }
    }

    /**
     * The start may not be after the end; either may be missing.
     */
    public static class DateRangeCheck extends ValidationCheck {

        public DateRangeCheck(@Nullable final SDKLocalDate start, @Nullable final SDKLocalDate end) {
            // Compared through toDate. Equal dates pass because only "after" fails, and a missing
            // end leaves the range open.
            super(start == null || end == null || !start.toDate().after(end.toDate()));
        }

        @Override
        public String getErrorMessage() {
            return "the start date is after the end date";
        }
    }
}
