/*
 * Prepares the global SDK for Robolectric tests. startServers brings up a StubServer with the
 * given SDK config and fixed log settings, and reset writes static singletons and flags back
 * through reflection so a test begins as a new process would. initAssist runs the assist-platform
 * init and waits for its callback, and clientEvents gathers what reached the log server. idleUntil
 * is the shared wait: it polls a condition while moving the main looper's clock forward, and
 * initAssist relies on it.
 */
package com.wellevia.global.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.tortatix.dfga.sdk.DfgaTestSupport;
import com.wellevia.gateway.core.GWSdkPlatform;
import com.wellevia.global.ad.AdSdk;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.core.assist.InitAssistPlatform;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.moudle.init.ModuleInitializer;
import com.wellevia.global.core.moudle.record.LoginRecorder;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** For the global SDK's tests: the servers with a config, the SDK as at launch, and its init. */
public class GlobalSdkTestSupport {

    public static StubServer startServers(String sdkConfig) throws Exception {
        StubServer server = StubServer.start();
        server.reset();
        // The config must be a JSON object: getAsJsonObject throws for an array or a primitive,
        // and parseString throws for malformed text.
        server.sdkConfig = JsonParser.parseString(sdkConfig).getAsJsonObject();
        // Every start adds these same four log settings, whatever config was passed; addProperty
        // replaces a key that is already present.
        server.logConfig.addProperty("tid", 4);
        server.logConfig.addProperty("aid", "23");
        server.logConfig.addProperty("piecesize", 50);
        server.logConfig.addProperty("sendinterval", 1);
        return server;
    }

    /** Forgets the SDK's singletons and state, as a new process would have them. */
    public static void reset() throws Exception {
        // Fields are found by name, so a renamed field makes getDeclaredField throw
        // NoSuchFieldException and fails the test rather than leaving old state behind.
        DfgaTestSupport.reset();
        set(LoginRecorder.class, null, "eventSink", null);
        set(LoginRecorder.class, null, "adSink", null);
        set(LoginRecorder.class, null, "recordService", null);
        set(ModuleInitializer.class, null, "initialized", false);
        set(AdSdk.class, null, "instance", null);
        set(GWSdkPlatform.class, null, "instance", null);
        // Walks every declared field of the config manager: each boolean becomes false and each
        // field whose type name ends in UserInfo becomes null, while all other fields keep their
        // values.
        for (Field field : AIHelpConfigManager.class.getDeclaredFields()) {
            if (field.getType() == boolean.class || field.getType().getName().endsWith("UserInfo")) {
                field.setAccessible(true);
                field.set(AIHelpConfigManager.getInstance(), field.getType() == boolean.class ? false : null);
            }
        }
        set(GlobalSDKGamePlatform.class, GlobalSDKGamePlatform.getInstance(), "loggedInRole", null);
        // Leaves debug logging off, whatever an earlier test set.
        Logger.setDebug(false);
    }

    /**
     * Writes one declared field of cls, private ones included. Pass null as owner for a static
     * field and the instance for an instance field.
     */
    private static void set(Class<?> cls, Object owner, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        // The condition is checked before each round, so this returns at once if it already holds.
        // Each round sleeps 10 ms of real time for background threads, then moves the looper 50
        // ms. Over 2000 rounds that is 20 s of sleep and up to 100 s of looper time.
        for (int i = 0; i < 2000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // One last check after the loop, so a condition that turns true in the final round still
        // passes; otherwise the test fails with this message.
        assertTrue("condition not reached", condition.call());
    }

    /** The SDK's init as GlobalSDKUIPlatform.initSdk starts it, to the init callback. */
    public static void initAssist(Activity activity) throws Exception {
        // A one-element array, because the anonymous callback cannot assign a plain local boolean.
        final boolean[] finished = {false};
        AppContext.init(activity);
        InitAssistPlatform.initAssistPlatform(activity, new IGlobalSdkAPICallback.IInitCallback() {
            @Override
            public void finish() {
                finished[0] = true;
            }
        });
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return finished[0];
            }
        });
    }

    /** The bodies of the client events that reached the log server. */
    public static String clientEvents(StubServer server) {
        StringBuilder bodies = new StringBuilder();
        // Joins the body of each request logged for /rc with no separator, in the order
        // logRequests gives them; an empty string means none arrived.
        for (StubServer.LogRequest request : server.logRequests("/rc")) {
            bodies.append(request.body);
        }
        return bodies.toString();
    }
}
