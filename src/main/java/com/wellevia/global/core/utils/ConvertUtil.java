/*
 * Maps login types between three forms: the server's ints, the config's names, and the short codes
 * used in records. It also picks the sign-in platform for a type and wraps a sign-in result as
 * ThirdInfo.
 */
package com.wellevia.global.core.utils;

import com.wellevia.global.core.bean.ThirdInfo;
import com.wellevia.global.login.ThirdAuthResult;

import java.util.ArrayList;
import java.util.List;

/** Conversions of the server's login types: 0 guest, 1 Facebook, 2 Google, 7 phone. */
public class ConvertUtil {
    public static final int TYPE_GUEST = 0;
    public static final int TYPE_FACEBOOK = 1;
    public static final int TYPE_GOOGLE = 2;
    public static final int TYPE_PHONE = 7;
    public static final String GUEST = "guest";
    public static final String PHONE = "phone";
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";

    /** The names of the config's login types, in its order; unknown types are left out. */
    public static List<String> convert(List<Integer> loginTypes) {
        List<String> names = new ArrayList<>();
        if (loginTypes != null) {
            for (Integer type : loginTypes) {
                // Null entries and ints with no name are dropped; e.g. [0, 3, 7, null] gives
                // ["guest", "phone"].
                String name = type == null ? null : toName(type);
                if (name != null) {
                    names.add(name);
                }
            }
        }
        return names;
    }

    public static String toName(int type) {
        switch (type) {
            case TYPE_GUEST:
                return GUEST;
            case TYPE_FACEBOOK:
                return FACEBOOK;
            case TYPE_GOOGLE:
                return GOOGLE;
            case TYPE_PHONE:
                return PHONE;
            default:
                return null;
        }
    }

    public static int toType(String name) {
        // Null or unknown names fall back to TYPE_GUEST; e.g. toType("mail") is 0.
        return PHONE.equals(name) ? TYPE_PHONE : FACEBOOK.equals(name) ? TYPE_FACEBOOK
                : GOOGLE.equals(name) ? TYPE_GOOGLE : TYPE_GUEST;
    }

    /** The sign-in platform of a third-party login type. */
    public static String toAuthPlatform(int serverType) {
        // Only TYPE_FACEBOOK maps to "facebook"; guest, phone and unknown types all map to
        // "google", so callers pass third-party types only.
        return serverType == TYPE_FACEBOOK ? FACEBOOK : GOOGLE;
    }

    /** The login type as the records name it. */
    public static String toRecordLoginType(int serverType) {
        switch (serverType) {
            case TYPE_GUEST:
                return "ge";
            case TYPE_PHONE:
                return "ph";
            case TYPE_FACEBOOK:
                return "fb";
            default:
                // Every type other than guest, phone and facebook, not only TYPE_GOOGLE, is
                // recorded as "gg".
                return "gg";
        }
    }

    public static ThirdInfo toThirdInfo(ThirdAuthResult result) {
        // The open id and token fill ThirdInfo in the same positions as the phone screen's number
        // and code.
        return new ThirdInfo(result.getOpenId(), result.getToken());
    }
}
