/*
 * Puts the analytics SDK back to its launch state by reaching private fields through reflection.
 * reset stops the worker threads of the event store's generator and processors pools, cancels
 * pending alarms, and closes the database helper and file observer. It then restores the size
 * limit, empties the hosts, and drops cached config, device info, counters and singletons, so the
 * next initAppInfo rebuilds everything.
 */
package com.tortatix.dfga.sdk;

import android.os.FileObserver;
import com.tortatix.dfga.sdk.alarm.AlarmScheduler;
import com.tortatix.dfga.sdk.cache.DiscardedKeyStore;
import com.tortatix.dfga.sdk.cache.EventCounter;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.core.EventStore;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.info.DeviceInfoProvider;
import com.tortatix.dfga.sdk.net.DomainConfig;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Future;

/** For the tests of the analytics SDK and of its callers: the SDK as at launch. */
public class DfgaTestSupport {

    /** Stops the SDK's threads and alarms and forgets its singletons, database and counters. */
    @SuppressWarnings("unchecked")
    public static void reset() throws Exception {
        Object store = field(EventStore.class, "instance").get(null);
        // Pools exist only while a store instance exists, so nothing is stopped when it is null.
        for (String pool : store == null ? new String[0] : new String[]{"generator", "processors"}) {
            Object owner = field(EventStore.class, pool).get(store);
            Thread[] workers = (Thread[]) field(owner.getClass(), "workers").get(owner);
            for (Thread worker : workers) {
                // A wait inside Robolectric's SQLite may swallow the interrupt, so quit again until it ends.
                for (int i = 0; i < 200 && worker.isAlive(); i++) {
                    owner.getClass().getMethod("stop").invoke(owner);
                    worker.join(50);
                }
            }
        }
        synchronized (AlarmScheduler.class) {
            Map<?, Future<?>> pending = (Map<?, Future<?>>) field(AlarmScheduler.class, "pending").get(null);
            for (Future<?> future : pending.values()) {
                // cancel(false) lets an alarm already running finish instead of interrupting it;
                // the map is then emptied.
                future.cancel(false);
            }
            pending.clear();
        }
        DBManager db = DBManager.getInstance();
        FileObserver observer = (FileObserver) field(DBManager.class, "dbObserver").get(db);
        if (observer != null) {
            observer.stopWatching();
        }
        WeakReference<?> helper = (WeakReference<?>) field(DBManager.class, "helperRef").get(db);
        // The helper is closed before its reference is dropped, so a fresh getInstance opens the
        // file again.
        if (helper != null && helper.get() != null) {
            helper.get().getClass().getMethod("close").invoke(helper.get());
        }
        field(DBManager.class, "dbObserver").set(db, null);
        field(DBManager.class, "helperRef").set(db, null);
        // 20 * 1024 * 1024 gives 20971520 bytes, undoing a test that shrank the limit.
        field(Class.forName("com.tortatix.dfga.sdk.db.DBConfig"), "DATABASE_MAX_SIZE").set(null, 20 * 1024 * 1024L);
        for (String host : new String[]{"clientHost", "log1Host", "log2Host"}) {
            field(DomainConfig.class, host).set(null, "");
        }
        field(DeviceInfoProvider.class, "deviceInfo").set(DeviceInfoProvider.getInstance(), null);
        field(ConfigManager.class, "config").set(ConfigManager.getInstance(), null);
        field(EventStore.class, "instance").set(null, null);
        field(DfgaPlatform.class, "instance").set(null, null);
        field(EventCounter.class, "prefs").set(null, null);
        field(DiscardedKeyStore.class, "prefs").set(null, null);
    }

    /**
     * Makes a private field readable and writable; it throws if the name does not exist on that
     * class.
     */
    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
