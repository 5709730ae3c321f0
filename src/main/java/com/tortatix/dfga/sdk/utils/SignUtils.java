package com.tortatix.dfga.sdk.utils;

public class SignUtils {

    /**
     * Signs the text with the SDK's digest, MD5.
     */
    public static String sign(String text) {
        // Same output as Md5Util.md5, including "" when MD5 is unavailable.
        return Md5Util.md5(text);
    }
}
