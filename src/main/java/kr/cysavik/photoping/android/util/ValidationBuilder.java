/*
 * A fluent validator: each check throws on failure and returns this on success, so checks can be
 * chained. An empty value fails inside a RuntimeException wrapper. A length failure throws
 * IllegalArgumentException with the message. Lengths are measured on the untrimmed value.
 */
package kr.cysavik.photoping.android.util;

import android.text.TextUtils;

public class ValidationBuilder {
    private ValidationBuilder() {
        
    }

    public static ValidationBuilder getInstance() {
        return new ValidationBuilder();
    }

    public ValidationBuilder isNotEmpty(String message, String... values) {
        try {
            notEmpty(values);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(message, e);
        }

        return this;
    }

    private void notEmpty(String... values) {
       // Passing no values at all fails, just as an empty value does.
       if(values == null || values.length < 1) {
           throw new IllegalArgumentException();
       }

        for(String each : values) {
            if(each != null) {
                // Trimming makes a whitespace-only value count as empty.
                each = each.trim();
            }
            if(TextUtils.isEmpty(each)) {
                throw new IllegalArgumentException();
            }
        }
    }

    public ValidationBuilder greaterThan(String message, int larger, String value) {
        try {
            notEmpty(value);
        } catch (Exception e) {
            throw new RuntimeException(message, e);
        }

        // Strictly longer is required: with larger=3, "abc" fails and "abcd" passes.
        if(value.length() <= larger) {
            throw new IllegalArgumentException(message);
        }
        return this;
    }

    public ValidationBuilder greaterThanOrEqual(String message, int larger, String value) {
        try {
            notEmpty(value);
        } catch (Exception e) {
            throw new RuntimeException(message, e);
        }

        // Inclusive: with larger=3, "abc" passes.
        if(value.length() < larger) {
            throw new IllegalArgumentException(message);
        }
        return this;
    }

    public ValidationBuilder sameString(String message, String str1, String str2) {
        // A null str2 is unequal and fails with the message.
        if(!str1.equals(str2)) {
            throw new IllegalArgumentException(message);
        }
        return this;
    }

    public ValidationBuilder lessThanOrEqual(String message, int less, String value) {
        try {
            notEmpty(value);
        } catch (Exception e) {
            // Unlike the greater checks, the wrapper here carries only the cause, not the message.
            throw new RuntimeException(e);
        }
        if(value.length() > less) {
            throw new IllegalArgumentException(message);
        }
        return this;
    }

    public ValidationBuilder lessThan(String message, int less, String value) {
        try {
            notEmpty(value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Strictly shorter is required: with less=5, "hello" fails and "hell" passes.
        if(value.length() >= less) {
            throw new IllegalArgumentException(message);
        }
        return this;
    }
}
