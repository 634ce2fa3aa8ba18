/*
 * Validates a card number by reducing it to 12 to 19 digits, running the Luhn checksum and
 * matching it against the accepted CreditCardType patterns. Validates a security code against the
 * digit count of the type its number matches. digitsOf and typeOf are shared by both checks, so a
 * security code only passes when its number normalizes and matches a type.
 */
package com.taldavo.sdk.util;

import androidx.annotation.Nullable;

import com.taldavo.sdk.internal.entity.CreditCardType;

import java.util.List;

/**
 * <p>Checks a card number and its security code against the card types the service accepts.</p>
 */
public class CreditCardUtil {

    /**
     * Order matters, because typeOf returns the first type whose pattern matches. A null list
     * matches nothing, so every check then fails.
     */
    private final List<CreditCardType> creditCardTypes;

    public CreditCardUtil(final List<CreditCardType> creditCardTypes) {
        this.creditCardTypes = creditCardTypes;
    }

    /**
     * Digits only (spaces and dashes are ignored), passing the Luhn check, of an accepted type.
     */
    public boolean isCreditCardNumberValid(@Nullable final String number) {
        final String digits = digitsOf(number);
        return digits != null && luhn(digits) && typeOf(digits) != null;
    }

    /**
     * Digits of the length the number's card type asks for.
     */
    public boolean isSecurityCodeValid(@Nullable final String number, @Nullable final String securityCode) {
        final String digits = digitsOf(number);
        final CreditCardType type = digits != null ? typeOf(digits) : null;
        // For a type whose length is 3, the pattern becomes \d{3}: 123 passes, while 1234 and 12a
        // fail.
        return type != null && securityCode != null && securityCode.matches("\\d{" + type.getSecurityCodeLength() + "}");
    }

    @Nullable
    private static String digitsOf(@Nullable final String number) {
        // Null is treated as a number with no digits, which fails the length check. Only spaces
        // and dashes are stripped, so any other non-digit character also fails.
        final String digits = number == null ? "" : number.replaceAll("[ -]", "");
        return digits.matches("\\d{12,19}") ? digits : null;
    }

    @Nullable
    private CreditCardType typeOf(final String digits) {
        if (creditCardTypes != null) {
            for (final CreditCardType type : creditCardTypes) {
                // matches requires the whole digit string to fit the type's pattern.
                if (digits.matches(type.getPattern())) {
                    return type;
                }
            }
        }
        return null;
    }

    private static boolean luhn(final String digits) {
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            // Every second digit from the right is doubled, and a double above 9 has 9 taken off:
            // 7 becomes 14, then 5. For 4242424242424242 the 2s stay 2 and the 4s become 8. The
            // eight pairs sum to 80, so the number passes.
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
