/*
 * Decides whether an event should be reported by remembering, in memory, the last cached event for
 * each key. Type "2" events use one map and every other type shares the type-1 map. shouldReport
 * says yes when nothing is cached under the event's key or the cached event is older than the
 * type's interval. cache stores an event only when shouldReport agrees, then trims its map to one
 * entry, so a new key evicts the previous one.
 */
package com.tortatix.dfga.sdk.cache;

import com.tortatix.dfga.sdk.bean.EventRecord;

import java.util.LinkedHashMap;
import java.util.Map;

public class EventKeyCache {

    private static LinkedHashMap<String, EventRecord> type1Cache = new LinkedHashMap<>();
    private static LinkedHashMap<String, EventRecord> type2Cache = new LinkedHashMap<>();

    private static void trimToSize(LinkedHashMap<String, EventRecord> cache, int maxSize) {
        if (cache.isEmpty()) {
            throw new IllegalStateException(
                    "EventKeyCache.sizeOf() is reporting inconsistent results!");
        }
        while (cache.size() > maxSize) {
            Map.Entry<String, EventRecord> toEvict = cache.entrySet().iterator().next();
            String key = toEvict.getKey();
            cache.remove(key);
        }
    }

    public static synchronized boolean shouldReport(EventRecord newEvent) {
        EventRecord old = findCached(newEvent);
        return old == null || isExpired(old, newEvent);
    }

    /**
     * Type "1" events must be more than 3000 ms apart and others more than 60000 ms, e.g. old 1000
     * and new 4001 gives 3001 > 3000, so the event is reported. If the new timestamp fails to
     * parse, the difference is 0 and the event is not reported. If only the old one fails, the new
     * timestamp is compared against 0.
     */
    private static boolean isExpired(EventRecord old, EventRecord newEvent) {
        long timeInterval;
        if ("1".equals(newEvent.getType())) {
            timeInterval = 3000;
        } else {
            timeInterval = 60000;
        }

        long oldTimestamp = 0;
        long newTimestamp = 0;

        try {
            newTimestamp = Long.parseLong(newEvent.getTimestamp());
            oldTimestamp = Long.parseLong(old.getTimestamp());
        } catch (Exception e) {
            oldTimestamp = 0;
        }

        return newTimestamp - oldTimestamp > timeInterval;
    }

    static EventRecord findCached(EventRecord newEvent) {
        if (newEvent == null) {
            return null;
        }
        String type = newEvent.getType();
        LinkedHashMap<String, EventRecord> cache;
        switch (type) {
            case "2":
                cache = type2Cache;
                break;
            case "1":
                cache = type1Cache;
                break;
            default:
                cache = type1Cache;
                break;
        }

        return cache.get(newEvent.makeKeyByEvent());
    }

    public static synchronized void cache(EventRecord newEvent) {
        if (shouldReport(newEvent)) {
            String key = newEvent.makeKeyByEvent();
            String type = newEvent.getType();
            LinkedHashMap<String, EventRecord> cache;
            switch (type) {
                case "2":
                    cache = type2Cache;
                    break;
                case "1":
                    cache = type1Cache;
                    break;
                default:
                    cache = type1Cache;
                    break;
            }

            // Removing before putting moves the key to the end of insertion order, so trimToSize's
            // first entry is always the oldest one.
            cache.remove(key);
            cache.put(key, newEvent);

            int maxSize = 1;

            trimToSize(cache, maxSize);
        }
    }
}
