/*
 * Names SDK failures by method and code, and records or reads their counts in DiscardedKeyStore
 * through a context-bound Store.
 */
package com.tortatix.dfga.sdk.utils;

import android.content.Context;

import com.tortatix.dfga.sdk.cache.DiscardedKeyStore;

/**
 * Keys of the SDK's own failures and how many times each was counted, kept in DiscardedKeyStore.
 */
public class ReportUtil {

    public static String buildKey(String method, int code) {
        // E.g. method 'migrate' and code 2001 give 'migrate-2001'.
        return method + "-" + code;
    }

    public static Store getStore(Context context) {
        return new Store(context);
    }

    public static class Store {
        private final Context context;

        private Store(Context context) {
            this.context = context;
        }

        public void add(String key) {
            DiscardedKeyStore.recordDiscardedKey(context, key);
        }

        public boolean contains(String key) {
            // Each query reads the store's map afresh.
            return DiscardedKeyStore.getDiscardedKeys(context).containsKey(key);
        }

        public int count(String key) {
            Integer times = DiscardedKeyStore.getDiscardedKeys(context).get(key);
            // A key that was never recorded counts as 0.
            return times == null ? 0 : times;
        }
    }
}
