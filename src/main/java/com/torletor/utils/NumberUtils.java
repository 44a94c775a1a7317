/*
 * Checks text shapes with precompiled patterns: a mobile number, an email address and a minimum
 * length.
 */
package com.torletor.utils;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class NumberUtils {
    /**
     * Exactly 11 digits starting with 1; a country prefix or spaces make the match fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");
    /**
     * The domain needs at least one dot, so "a@localhost" fails.
     */
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    public static boolean isMobileNum(String number) {
        return number != null && MOBILE.matcher(number).matches();
    }

    public static boolean isEmail(String text) {
        return text != null && EMAIL.matcher(text).matches();
    }

    /**
     * At least minLength characters.
     */
    public static boolean isLengthRight(String text, int minLength) {
        return !TextUtils.isEmpty(text) && text.length() >= minLength;
    }
}
