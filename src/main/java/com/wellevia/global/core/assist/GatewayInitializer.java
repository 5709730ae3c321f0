/*
 * Builds the channel's PlatformBridge, initialises it with the gateway's InitParam, then flags the
 * gateway as initialised in AIHelpConfigManager. getBridge returns null until init has run.
 */
package com.wellevia.global.core.assist;

import android.app.Activity;

import com.wellevia.gateway.core.bean.param.InitParam;
import com.wellevia.global.core.config.AIHelpConfigManager;
import com.wellevia.global.core.moudle.pay.PlatformBridge;
import com.wellevia.global.core.moudle.payment.impl.GWSdkPlatformBridge;

/** Initialises the payment bridge of this channel once, with the gateway's parameters. */
public class GatewayInitializer {
    private static PlatformBridge bridge;

    public static void init(Activity activity, InitParam param) {
        // Each call builds a fresh bridge and replaces any earlier one.
        bridge = new GWSdkPlatformBridge();
        bridge.init(activity, param);
        // The flag is set only after bridge.init returns, so if that throws, isGatewayInitialized
        // stays false.
        AIHelpConfigManager.getInstance().setGatewayInitialized(true);
    }

    public static PlatformBridge getBridge() {
        return bridge;
    }
}
