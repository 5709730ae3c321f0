package com.wellevia.global.core.utils;

import java.util.ArrayList;
import java.util.List;

/** Conversions between the config's login type codes and the SDK's names for them. */
public class ConvertUtil {
    public static final String GUEST = "guest";
    public static final String PHONE = "phone";
    public static final String GOOGLE = "google";
    public static final String FACEBOOK = "facebook";
    private static final String[] NAMES = {null, GUEST, PHONE, GOOGLE, FACEBOOK};

    /** The names of the config's login types, in its order; unknown codes are left out. */
    public static List<String> convert(List<Integer> loginTypes) {
        List<String> names = new ArrayList<>();
        if (loginTypes != null) {
            for (Integer type : loginTypes) {
                if (type != null && type > 0 && type < NAMES.length) {
                    names.add(NAMES[type]);
                }
            }
        }
        return names;
    }
}
