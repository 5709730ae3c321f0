/*
 * Robolectric tests of the analytics SDK against a local StubServer log server. They cover the
 * config fetch on init, building and storing events in the SQLite table by type, interval- and
 * piece-triggered uploads with their headers, database trimming, failure reports to the rcwarn
 * path, and behaviour without a host. setUp starts the stub and seeds its config reply, which a
 * test may override before calling init. tearDown resets every SDK singleton through
 * DfgaTestSupport. Since the SDK works on its own threads, tests poll with await, draining the
 * main looper between checks, and read results from the database or the server's request log.
 */
package com.tortatix.dfga.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.cache.EventCounter;
import com.tortatix.dfga.sdk.callback.ConfigCallback;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.core.EventStore;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.event.BaseEvent;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.utils.Md5Util;
import com.tortatix.dfga.sdk.utils.TimeUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DfgaPlatformTest {
    /**
     * The client and logx domains are paths under this base, so requests can be told apart by how
     * their path ends.
     */
    private static final String LOG = "http://127.0.0.1:" + StubServer.PORT + "/log/";
    private StubServer server;
    private Context context;
    /**
     * Counts MIIT validation callbacks; the init test expects exactly one.
     */
    private int miitCalls;

    interface Check {
        boolean ok();
    }

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        server.reset();
        // Gson's addProperty replaces an existing key, so a test that sets piecesize or
        // sendinterval again overrides these defaults.
        server.logConfig.addProperty("tid", 4);
        server.logConfig.addProperty("aid", "10356");
        server.logConfig.addProperty("piecesize", 50);
        server.logConfig.addProperty("sendinterval", 600);
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        DfgaTestSupport.reset();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** The config as SdkEventRecorder builds it, with the stub server's log part as its domains. */
    private DfgaConfig.Builder config(String clientPath) {
        // The builder is returned unbuilt so a test can change one field, such as the client
        // domain, before calling builder().
        return new DfgaConfig.Builder().setTaskId(4).setAppId(10356).setOneAppId(10356).setChannelId(7)
                .setPlatform("android").setMediaId(7).setTaskVersion("2.0.1").setAccessType(AccessType.OVERSEA)
                .setAdId("ad-1").setAfId("af-1").setClientLogDomain(LOG + clientPath)
                .setLogxDomain(new String[]{LOG + "x1", LOG + "x2"})
                .setMiitSDKListener(new DfgaConfig.MiitSDKListener() {
                    @Override
                    public void onMiitSDKFinishValidation() {
                        miitCalls++;
                    }
                })
                .setDebugMode(true);
    }

    private void init(String clientPath) throws Exception {
        DfgaPlatform.getInstance().initAppInfo(context, config(clientPath).builder());
    }

    /**
     * Records with task id 4 and a single uid parameter, which ends up stored as the hint
     * {"uid":...}.
     */
    private void event(String key, String uid) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        DfgaPlatform.getInstance().uploadEvent(context, 4, key, params);
    }

    /**
     * Type "1" holds ordinary events and type "2" net errors in these tests.
     */
    private List<Event> rows(String type) {
        return DBManager.getInstance().queryEvents(context, 100L, type);
    }

    /** The bodies that the log server got at paths ending with pathEnd. */
    private String sent(String pathEnd) {
        StringBuilder bodies = new StringBuilder();
        for (StubServer.LogRequest request : server.logRequests(pathEnd)) {
            bodies.append(request.body);
        }
        return bodies.toString();
    }

    private void await(String what, Check check) throws Exception {
        // Tries for about ten seconds, then asserts with the given text so a timeout names what
        // never happened.
        for (int i = 0; i < 1000 && !check.ok(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, check.ok());
    }

    private void awaitRows(final String type, final int count) throws Exception {
        await(count + " rows of type " + type, new Check() {
            public boolean ok() {
                return rows(type).size() == count;
            }
        });
    }

    private void awaitSent(final String pathEnd, final String text) throws Exception {
        await(text + " at " + pathEnd, new Check() {
            public boolean ok() {
                return sent(pathEnd).contains(text);
            }
        });
    }

    /** Waits until every event handed to the SDK has been built and dispatched, or dropped. */
    private void awaitGenerated() throws Exception {
        // Reads the generator pool's private set of in-flight events; the check locks the set
        // while reading because the workers change it.
        Object generator = field(EventStore.class, "generator").get(EventStore.getInstance());
        final Set<?> active = (Set<?>) field(generator.getClass(), "activeEvents").get(generator);
        await("events generated", new Check() {
            public boolean ok() {
                synchronized (active) {
                    return active.isEmpty();
                }
            }
        });
    }

    @Test
    public void initFetchesTheServerConfigAndEventsWaitForIt() throws Exception {
        server.logConfig.addProperty("piecesize", 2);
        // The event is recorded before init; it must wait for the config and then be stored with
        // the task id and version from it.
        event("startSDK", "p0");
        init("client");
        awaitRows("1", 1);
        StubServer.LogRequest fetch = server.logRequests("/log/client/getconfig").get(0);
        assertTrue(fetch.query.contains("aid=10356") && fetch.query.contains("tid=4"));
        Event early = rows("1").get(0);
        assertEquals("4", early.getTaskId());
        assertEquals("2.0.1", early.getTaskVersion());
        assertEquals(1, miitCalls);
        assertTrue(!DBManager.getInstance().getDeviceInfo(context).getUniqueDeviceId().isEmpty());
        assertTrue(DBManager.getInstance().updateDeviceInfo(context, DBManager.getInstance().getDeviceInfo(context), 1));
        assertEquals(0, DBManager.getInstance().countAppEventsByType(context, "1"));
        // Piece size 2 and interval 600 must come from the server's config reply, not from local
        // defaults.
        assertEquals(2, ConfigManager.getInstance().getPieceSize());
        assertEquals(600, ConfigManager.getInstance().getInterval());
    }

    @Test
    public void recordedEventIsBuiltWithItsIdsAndStored() throws Exception {
        init("client");
        event("loginSDK", "p1");
        awaitRows("1", 1);
        Event row = rows("1").get(0);
        assertEquals("loginSDK", row.getEventKey());
        assertEquals("10356", row.getAppId());
        assertEquals("7", row.getChannel());
        assertEquals("10356", row.getOneAppId());
        assertEquals("android", row.getPlatform());
        assertEquals("7", row.getMediaId());
        assertEquals("{\"uid\":\"p1\"}", row.getHint());
        assertEquals("1", row.getWriteEvent());
        assertTrue(!row.getSessionId().isEmpty());
        // (4 + 10356) is integer addition, so the token input starts with "10360", then the key,
        // the timestamp and the signing constant.
        assertEquals(Md5Util.md5((4 + 10356) + "loginSDK" + row.getTimestamp() + "SIGN_KEY_PLACEHOLDER"), row.getToken());
    }

    @Test
    public void netErrorIsBuiltWithTheHostInformationAndStored() throws Exception {
        init("client");
        Map<String, String> params = new HashMap<>();
        params.put("versionCode", "3");
        DfgaPlatform.getInstance().uploadNetError(context, 4, "http://127.0.0.1:9/api/login", "500", "boom", "retrofit", "2.4.0", params);
        awaitRows("2", 1);
        Event row = rows("2").get(0);
        assertEquals("NetError", row.getEventKey());
        assertEquals("http://127.0.0.1:9/api/login", row.getEventUrl());
        assertEquals("{\"versionCode\":\"3\"}", row.getHint());
        // The network JSON carries the response code, error text, library name and version, and
        // the host and IP taken from the event URL.
        JsonObject network = JsonParser.parseString(row.getNetw()).getAsJsonObject();
        assertEquals("500", network.get("rcd").getAsString());
        assertEquals("boom", network.get("nec").getAsString());
        assertEquals("retrofit", network.get("nlb").getAsString());
        assertEquals("2.4.0", network.get("nlv").getAsString());
        assertEquals("127.0.0.1", network.get("hoa").getAsString());
        assertEquals("127.0.0.1", network.get("ipl").getAsString());
    }

    @Test
    public void storedEventsAreUploadedOnTheSendIntervalAndRemoved() throws Exception {
        // An interval of 1 makes the scheduled upload happen within the polling window.
        server.logConfig.addProperty("sendinterval", 1);
        init("client");
        // The quotes and space check that the uid survives JSON escaping in the upload.
        String uid = "Li \"Swordsman\" Wei";
        event("loginSDK", uid);
        event("startGame", uid);
        DfgaPlatform.getInstance().uploadNetError(context, 4, "http://127.0.0.1:9/api", "404", "", "retrofit", "2.4.0", null);
        // Ordinary events go to the rc path and net errors to rcwarn; both tables must be empty
        // afterwards.
        awaitSent("/rc", "\"k\":\"startGame\"");
        awaitSent("/rcwarn", "\"k\":\"NetError\"");
        awaitRows("1", 0);
        awaitRows("2", 0);
        StubServer.LogRequest upload = server.logRequests("/log/client/rc").get(0);
        assertEquals(2, JsonParser.parseString(upload.body).getAsJsonObject().getAsJsonArray("events").size());
        JsonObject first = JsonParser.parseString(upload.body).getAsJsonObject().getAsJsonArray("events").get(0).getAsJsonObject();
        assertEquals(uid, first.getAsJsonObject("hint").get("uid").getAsString());
        JsonObject clEve = JsonParser.parseString(upload.headers.getFirst("CL-Eve")).getAsJsonObject();
        assertEquals("2", clEve.get("ecount").getAsString());
        assertEquals("gzip", upload.headers.getFirst("Content-Encoding"));
        String ts = upload.headers.getFirst("ts");
        // The key header must be md5 of the ts header, the salt and the body's UTF-8 byte length.
        assertEquals(Md5Util.md5(ts + "SIGNING_SALT_PLACEHOLDER" + upload.body.getBytes("UTF-8").length), upload.headers.getFirst("key"));
    }

    @Test
    public void oldEventsGoAndPastTheSizeLimitTheOldestAreTrimmed() throws Exception {
        // Four rows eight days old and 100 rows one day old; after init the old ones are removed,
        // leaving exactly 100.
        for (int i = 0; i < 4; i++) {
            DBManager.getInstance().insertEvent(context, new Event().setEventKey("old" + i).setType("1")
                    .setTimestamp(String.valueOf(TimeUtil.daysAgo(8) + i)));
        }
        for (int i = 0; i < 100; i++) {
            DBManager.getInstance().insertEvent(context, new Event().setEventKey("recent" + i).setType("1")
                    .setTimestamp(String.valueOf(TimeUtil.daysAgo(1) + i)));
        }
        init("client");
        awaitRows("1", 100);
        File file = context.getDatabasePath("dfga_sdk_db1.db");
        // Shrinks the size limit to three quarters of the current file so the next insert must
        // trim; reset restores it.
        field(Class.forName("com.tortatix.dfga.sdk.db.DBConfig"), "DATABASE_MAX_SIZE").set(null, file.length() * 3 / 4);
        event("loginSDK", "p1");
        awaitSent("/rcwarn", "\"k\":\"1011\"");
        List<Event> left = rows("1");
        assertTrue(left.size() < 100);
        // If 40 recent rows are trimmed, 60 remain plus the new loginSDK row, 61 in all, and the
        // oldest survivor is recent40, that is recent(101 - 61).
        assertEquals("recent" + (101 - left.size()), left.get(0).getEventKey());
    }

    @Test
    public void restartResumesThePoolsAndUploadsAtOnce() throws Exception {
        init("client");
        event("loginSDK", "p1");
        awaitRows("1", 1);
        // onRestart must upload at once despite the 600-second interval.
        DfgaPlatform.getInstance().onRestart(context);
        awaitSent("/rc", "\"k\":\"loginSDK\"");
        awaitRows("1", 0);
    }

    @Test
    public void ownFailuresAreReportedToTheLogServer() throws Exception {
        init("client");
        // Task id 0 is reported as illegal and task 99 as an unknown key; neither may be stored.
        DfgaPlatform.getInstance().uploadEvent(context, 0, "zeroTask", null);
        DfgaPlatform.getInstance().uploadEvent(context, 99, "unknownTask", null);
        awaitSent("/rcwarn", "the input taskId is 0 which is illegal");
        awaitSent("/rcwarn", "\"eventKey\":\"unknownTask\"");
        awaitGenerated();
        awaitRows("1", 0);
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("dfga_sdk_db1.db").getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        // Dropping the table makes the next insert fail, which the SDK must report with times "2"
        // and code 1008.
        db.execSQL("DROP TABLE event");
        db.close();
        event("lost", "p1");
        awaitSent("/rcwarn", "\"times\":\"2\"");
        assertTrue(sent("/rcwarn").contains("\"k\":\"1008\""));
    }

    @Test
    public void aFailedUploadKeepsTheRowsAndTheFailedRequestIsReported() throws Exception {
        // The client domain points at a path the log server does not serve, so the config fetch
        // fails and the report names that path.
        DfgaPlatform.getInstance().initAppInfo(context, config("").setClientLogDomain(LOG.replace("/log/", "/nolog")).builder());
        event("loginSDK", "p1");
        awaitRows("1", 1);
        DfgaPlatform.getInstance().onRestart(context);
        awaitSent("/rcwarn", "\"hint\":\"/nolog/getconfig\"");
        // The stored row must survive the failed attempt.
        assertEquals(1, rows("1").size());
        assertTrue(sent("/rcwarn").contains("\"url\":\"http://127.0.0.1:18173/10356/getconfig\""));
    }

    @Test
    public void aFullPieceIsUploadedAtOnce() throws Exception {
        // With piece size 2, the second event fills a piece and triggers an upload without waiting
        // for the interval.
        server.logConfig.addProperty("piecesize", 2);
        init("client");
        event("loginSDK", "p1");
        event("startGame", "p1");
        awaitSent("/rc", "\"k\":\"startGame\"");
        awaitRows("1", 0);
    }

    @Test
    public void typesWithoutAHostToGoToAreNotStored() throws Exception {
        // With no client domain, type "1" events are not stored, while net errors still are
        // because the logx domains remain set.
        DfgaPlatform.getInstance().initAppInfo(context, config("").setClientLogDomain(null).builder());
        event("loginSDK", "p1");
        DfgaPlatform.getInstance().uploadNetError(context, 4, "http://127.0.0.1:9/api", "404", "", "retrofit", "2.4.0", null);
        awaitGenerated();
        assertEquals(0, rows("1").size());
        assertEquals(1, rows("2").size());
        int generated = EventCounter.getGenerated(context);
        // A type "1" event completed directly must leave the generated counter unchanged, since
        // its type has no host.
        new BaseEvent(context, 4, "skipped", 2, 0) {
            protected String getType() {
                return "1";
            }

            protected String buildNetwork(int appId) {
                return "";
            }

            protected void dispatch(EventRecord event) {
            }

            protected String getHint() {
                return "{}";
            }
        }.complete();
        assertEquals(generated, EventCounter.getGenerated(context));
    }

    @Test
    public void aConfigFetchThatFailsIsAFailureOnly() throws Exception {
        final StringBuilder calls = new StringBuilder();
        ConfigCallback callback = new ConfigCallback() {
            public void onSuccess(String result) {
                calls.append("success ");
            }

            public void onFailure(Throwable throwable) {
                calls.append("failure ");
            }
        };
        // A relative path and an unreachable loopback port must each produce exactly one failure
        // and never a success.
        NetService.fetchConfig(context, "/getconfig", 10356, 4, callback);
        NetService.fetchConfig(context, "http://127.0.0.1:9/getconfig", 10356, 4, callback);
        await("two answers", new Check() {
            public boolean ok() {
                return calls.toString().split(" ").length >= 2;
            }
        });
        // The extra wait and idle catch any late callback before the final comparison.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("failure failure ", calls.toString());
    }
}
