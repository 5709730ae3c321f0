/*
 * Covers SDK start-up, game event tracking and the file logger under Robolectric.
 * GlobalSdkTestSupport starts the stub servers from a config JSON and resets shared state after
 * each test. Tests call initAssist on a Robolectric activity, then use idleUntil for the
 * asynchronous work. They check what reached the stub servers, the ad SDK stub, shared preferences
 * and the log file. Sent client events are read as one raw string, so assertions look for or count
 * substrings instead of parsing events.
 */
package com.wellevia.global.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.wellevia.global.ad.AdSdk;
import com.wellevia.global.base.AppContext;
import com.wellevia.global.base.util.Logger;
import com.wellevia.global.base.util.SpUtil;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.config.ConfigManager;
import com.wellevia.global.core.moudle.record.RoleLoginRecordReceiver;
import com.wellevia.global.core.net.observer.ConfigPreloader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GlobalSdkCoreTest {
    private StubServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // This config yields the login types guest and phone and the default language zh. Its
        // privacy URL points at the stub server's file store, filled on the next line.
        server = GlobalSdkTestSupport.startServers("{\"languages\":[\"en\",\"zh\"],\"languageDefault\":\"zh\",\"loginTypes\":[0,7],"
                + "\"kgLog\":1,\"urlPrivacy\":\"http://127.0.0.1:18173/cos/privacy.html\"}");
        server.files.put("privacy.html", "Privacy policy".getBytes("UTF-8"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        GlobalSdkTestSupport.reset();
    }

    @Test
    public void initAppliesTheCachedOrDefaultConfigThenTheServersAndStartsTheRecords() throws Exception {
        GlobalSdkTestSupport.initAssist(activity);
        // The advertising id is already stored when initAssist returns, before any server answer
        // is awaited.
        assertFalse(SpUtil.getString("preference_param_advertising_id").isEmpty());
        assertTrue(AdSdk.getInstance().events.get(0).startsWith("open "));

        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return ConfigManager.getInstance().load(activity) != null;
            }
        });
        assertEquals(Arrays.asList("guest", "phone"), AIHelpConfigManager.getInstance().getLoginTypes());
        assertEquals("zh", AIHelpConfigManager.getInstance().getDefaultLanguage());
        // The first SDK request is the config fetch, sent with app id 23.
        assertEquals("config", server.sdkRequests.get(0).get("path"));
        assertEquals("23", server.sdkRequests.get(0).get("appId"));

        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String sent = GlobalSdkTestSupport.clientEvents(server);
                return sent.contains("initTime") && sent.contains("startSDK");
            }
        });
        assertTrue(server.logRequests("/getconfig").size() > 0);

        // The server's default language changes before the second init, yet zh is still in effect
        // right after it, so init does not apply the fresh server value synchronously.
        server.sdkConfig.addProperty("languageDefault", "fr");
        GlobalSdkTestSupport.initAssist(activity);
        assertEquals("zh", AIHelpConfigManager.getInstance().getDefaultLanguage());
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "Privacy policy".equals(SpUtil.getString(ConfigPreloader.KEY_PRIVACY_PAGE));
            }
        });
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Splitting on the quoted key gives one piece more than the number of occurrences,
                // so 3 pieces means initTime was sent twice, once per init.
                return GlobalSdkTestSupport.clientEvents(server).split("\"initTime\"").length == 3;
            }
        });
        String adid = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        // Same counting: the advertising id appears in exactly two sent events.
        assertEquals(2, GlobalSdkTestSupport.clientEvents(server).split("\"adid\":\"" + adid + "\"").length - 1);
    }

    @Test
    public void gameEventsReachTheLogServerAndAdEventsTheAdNetwork() throws Exception {
        GlobalSdkTestSupport.initAssist(activity);
        Context context = activity;
        GlobalSDKGamePlatform game = GlobalSDKGamePlatform.getInstance();
        game.trackEventRoleCreate(context, "r1", "s1", "0", "1", "10.0.0.1", "8080");
        game.trackEventRoleLogin(context, "r1", "s1", "0", "1", "10.0.0.1", "8080");
        game.trackEventRoleUpdate(context, "r1", "s1", "0", "2");
        game.trackGameResReqEvent(context, "error", "http://res/", "{\"code\":5}");
        Map<String, Object> tutorial = new HashMap<>();
        tutorial.put("step", 3.0);
        game.sdkTrackEvent(context, "Toturial_begin", tutorial);
        game.trackEventAD(context, "purchase_done", new HashMap<String, Object>());

        // Role login schedules an alarm whose immutable PendingIntent targets
        // RoleLoginRecordReceiver. The shadow only records alarms, so the test delivers the saved
        // intent itself to produce the roleLoginRecord event.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(shadowOf(alarm.operation).isImmutable());
        assertEquals(RoleLoginRecordReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        new RoleLoginRecordReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());
        game.trackEventRoleLogout(context, "r1", "s1", "0", "2");

        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                String sent = GlobalSdkTestSupport.clientEvents(server);
                return sent.contains("roleCreate") && sent.contains("roleLogin") && sent.contains("roleLevelUp")
                        && sent.contains("gameResReq") && sent.contains("Toturial_begin") && sent.contains("roleLoginRecord")
                        && sent.contains("roleLogout");
            }
        });
        // Only some events reach the ad network: role create, role login and the explicit ad event
        // do, but the level update does not.
        String events = AdSdk.getInstance().events.toString();
        assertTrue(events.contains("roleCreate {") && events.contains("roleLogin {") && events.contains("purchase_done {"));
        assertFalse(events.contains("roleLevelUp"));
        // Logging the role out leaves no logged-in role.
        assertNull(game.getLoggedInRole());
    }

    @Test
    public void sdkLogsGoToTheLogFileOnlyWhileTheConfigSwitchIsOn() throws Exception {
        AppContext.init(activity);
        // The log file is resolved before anything is written, so the later wait checks that it
        // exists before reading it.
        final File log = Logger.getLogFile(activity);
        // This line is logged while the debug switch is still off, and it must not end up in the
        // file.
        Logger.info("before the server config");
        GlobalSdkTestSupport.initAssist(activity);
        // Debug mode on the ad SDK stays off even though SDK logging is switched on by the server
        // config.
        assertFalse(AdSdk.getInstance().debugMode);
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return Logger.isDebug();
            }
        });
        Logger.info("after the server config");
        GlobalSdkTestSupport.idleUntil(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return log.exists() && new String(Files.readAllBytes(log.toPath()), "UTF-8").contains("after the server config");
            }
        });
        String written = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertFalse(written.contains("before the server config"));
        // Each entry holds level, tag and message separated by " -- " and ends with CRLF.
        assertTrue(written.contains(" -- I -- GlobalSdk -- after the server config\r\n"));
    }
}
