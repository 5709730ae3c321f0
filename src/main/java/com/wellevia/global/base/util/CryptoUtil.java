package com.wellevia.global.base.util;

/**
 * The key that the gateway is given is hidden in the code: decrypt decodes nothing here and hands the
 * text back as it came.
 */
public class CryptoUtil {

    public static String decrypt(String text, String password) {
        return text;
    }
}
