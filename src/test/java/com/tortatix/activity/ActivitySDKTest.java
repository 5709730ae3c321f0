/*
 * Robolectric tests of the activity SDK singleton covering four things: the domain allow-list and
 * dialog geometry of showWebViewWithUrl, the JavaScript bridge that hands page messages to the
 * game listener and evaluates results back in the page, query parsing, and the signed ajax relay
 * to a local HTTP server. Each test configures the singleton through init, whose listeners record
 * into the shared events list. tearDown releases the singleton so the next test starts
 * unconfigured. Bridge tests reach the object registered under JS_BRIDGE_NAME by reflection, and
 * asynchronous answers are awaited by draining the main looper.
 */
package com.tortatix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.tortatix.activity.callback.ResultCallBack;
import com.tortatix.activity.models.BaseInfo;
import com.tortatix.activity.utils.SignUtils;
import com.tortatix.activity.utils.UrlUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ActivitySDKTest {
    /**
     * Holds each JS message the listener receives and "closed" from the close listener, in arrival
     * order, so tests can read index 0 as the first event.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Releasing after every test keeps one test's configuration and open dialog from leaking
        // into the next.
        ActivitySDK.getInstance().release();
    }

    /**
     * Configures a 600x400 window at (10, 20), the given allowed domains and the signing pair
     * app-1/key-1; calling it with no domains passes an empty array.
     */
    private void init(String... domains) {
        ActivitySDK.getInstance().init(new ActivityConfig.Builder()
                .setSize(600, 400)
                .setPosition(10, 20)
                .setWebSecurityDomains(domains)
                .setOnJsActionListener(new ActivitySDK.OnJsActionListener() {
                    @Override
                    public void onJsAction(String jsMessage, ResultCallBack resultCallBack) {
                        events.add(jsMessage);
                        // Only getUserMes gets an answer; any other funcname is recorded but the
                        // page receives no result for it.
                        String funcName = new BaseInfo(jsMessage).getFuncname();
                        if ("getUserMes".equals(funcName)) {
                            resultCallBack.onResult("{\"name\":\"hero\"}");
                        }
                    }
                })
                .setOnWebCloseListener(new ActivitySDK.OnWebCloseListener() {
                    @Override
                    public void onWebClose() {
                        events.add("closed");
                    }
                })
                .addSignInfo("app-1", "key-1")
                .build());
    }

    /**
     * Calls postMessage on the bridge reflectively, as the page's JavaScript would, since the
     * bridge's concrete class is not visible to this test.
     */
    private static void post(WebView webView, String message) throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface(ActivitySDK.JS_BRIDGE_NAME);
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, message);
    }

    /**
     * Polls at most 1000 times with 10 ms sleeps, about ten seconds, draining the main looper so
     * results posted from background threads get delivered; it returns quietly if the condition
     * never holds.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsOnlyAllowedPagesAtTheConfiguredSizeAndReportsClosing() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        init("games.example.com");
        // A host outside the allow-list must not open any dialog.
        ActivitySDK.getInstance().showWebViewWithUrl(activity, "http://evil.example.com/page.html");
        assertNull(ShadowDialog.getLatestDialog());

        ActivitySDK.getInstance().showWebViewWithUrl(activity, "http://games.example.com/event.html");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Width 600 comes from setSize and y 20 from setPosition.
        assertEquals(600, dialog.getWindow().getAttributes().width);
        assertEquals(20, dialog.getWindow().getAttributes().y);
        // The WebView is expected as the first child of the dialog's content view.
        WebView webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://games.example.com/event.html", shadowOf(webView).getLastLoadedUrl());

        // Cancelling the dialog must reach onWebClose once the looper runs, giving "closed" as the
        // first event.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("closed", events.get(0));

        ActivitySDK.getInstance().showWebViewWithUrl(activity, "https://games.example.com/again.html");
        Dialog second = ShadowDialog.getLatestDialog();
        // release must dismiss a dialog that is still open, and later show calls must open
        // nothing, so the latest dialog stays the second one.
        ActivitySDK.getInstance().release();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.isShowing());
        ActivitySDK.getInstance().showWebViewWithUrl(activity, "https://games.example.com/after.html");
        assertEquals(second, ShadowDialog.getLatestDialog());
    }

    @Test
    public void queryParamIsFoundBesideAFlagWithoutAValue() {
        // A flag without "=" before the wanted pair must not stop the lookup of id, which gives
        // "2".
        assertEquals("2", UrlUtils.getQueryParam("https://games.example.com/event.html?debug&id=2", "id"));
    }

    @Test
    public void bridgeHandsMessagesToTheGameAndResultsBackToThePage() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        init();
        final WebView webView = new WebView(activity);
        ActivitySDK.getInstance().setUniWebView(webView, null);

        // Text that is not JSON must be dropped before the listener, which is why only one event
        // is counted.
        post(webView, "not json");
        post(webView, "{\"funcname\":\"getUserMes\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, events.size());
        assertEquals("onActivitySDKResult({\"funcname\":\"getUserMes\",\"result\":{\"name\":\"hero\"}})",
                shadowOf(webView).getLastEvaluatedJavascript());
    }

    @Test
    public void ajaxPostsSignedParametersWithoutImageKeys() throws Exception {
        final Map<String, String> received = new HashMap<>();
        // Port 0 lets the system pick a free loopback port; the real port is read back for the
        // allowed host.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                for (String pair : new String(exchange.getRequestBody().readAllBytes(), "UTF-8").split("&")) {
                    // Splitting with a limit of 2 keeps any "=" inside a value.
                    received.put(pair.split("=")[0], pair.split("=", 2)[1]);
                }
                byte[] body = "{\"ok\":1}".getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        try {
            String host = "127.0.0.1:" + server.getAddress().getPort();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // The allowed domain includes the port, so the ajax URL passes the domain check.
            init(host);
            final WebView webView = new WebView(activity);
            ActivitySDK.getInstance().setUniWebView(webView, null);
            post(webView, "{\"funcname\":\"ajax\",\"url\":\"http://" + host + "/api\","
                    + "\"params\":{\"score\":\"12\",\"name\":\"hero\",\"clipWidth\":\"5\",\"maxSize\":\"10\"}}");
            idleUntil(new java.util.concurrent.Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return shadowOf(webView).getLastEvaluatedJavascript() != null;
                }
            });
            assertEquals("onActivitySDKResult({\"funcname\":\"ajax\",\"result\":{\"ok\":1}})",
                    shadowOf(webView).getLastEvaluatedJavascript());
            assertEquals(4, received.size());
            assertEquals("app-1", received.get("appid"));
            Map<String, String> signed = new HashMap<>();
            signed.put("score", "12");
            signed.put("name", "hero");
            signed.put("appid", "app-1");
            // The signature must cover score, name and appid with key-1, excluding the removed
            // keys and the sign itself.
            assertEquals(SignUtils.generateSign(signed, "key-1"), received.get("sign"));
            // events.get(0) throws if empty, so this also checks the ajax message reached the game
            // listener.
            assertNotNull(events.get(0));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
