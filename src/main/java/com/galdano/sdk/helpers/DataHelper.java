package com.galdano.sdk.helpers;

import android.util.Patterns;

import java.util.Locale;

public class DataHelper {

    /** The plain MD5 hex digest that the login protocol sends. */
    public static String md5(String text) {
        return EncryptionHelper.md5(text);
    }

    public static boolean validateEmail(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text).matches();
    }

    /** A login id: 3 to 20 letters, digits, dots, dashes or underscores. */
    public static boolean validateUsername(String text) {
        return text != null && text.matches("[A-Za-z0-9._-]{3,20}");
    }

    public static String roundFloat(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}
