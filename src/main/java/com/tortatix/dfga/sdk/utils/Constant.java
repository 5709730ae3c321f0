package com.tortatix.dfga.sdk.utils;

public class Constant {

    public static class DefaultValue {
        /**
         * Placeholder for a value that is not known.
         */
        public static final String NULL = "null";
    }
}
