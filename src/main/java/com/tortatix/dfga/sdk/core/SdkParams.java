/*
 * Holds the configuration the app passed at init and hands its ids, platform and task details to
 * the rest of the SDK. Every getter reads the one shared config field and ignores its Context
 * argument, so values change as soon as init replaces the object.
 */
package com.tortatix.dfga.sdk.core;

import android.content.Context;

import com.tortatix.dfga.sdk.DfgaConfig;
import com.tortatix.dfga.sdk.bean.TaskInfo;

/**
 * The ids that the app gave in its DfgaConfig.
 */
public class SdkParams {

    /**
     * Starts as a default DfgaConfig so getters work before init; volatile so a config set on one
     * thread is seen by readers on others.
     */
    static volatile DfgaConfig config = new DfgaConfig();

    public static void init(DfgaConfig dfgaConfig) {
        config = dfgaConfig;
    }

    public static int getTaskId(Context context) {
        return config.taskId;
    }

    public static int getAppId(Context context) {
        return config.appId;
    }

    public static int getOneAppId(Context context) {
        return config.oneAppId;
    }

    public static int getMediaId(Context context) {
        return config.mediaId;
    }

    public static String getPlatform(Context context) {
        return config.platform;
    }

    /**
     * The advertising id.
     */
    public static String getCid(Context context) {
        return config.adId;
    }

    /**
     * The attribution id.
     */
    public static String getEid(Context context) {
        return config.afId;
    }

    /**
     * The app's own task, under the given task id.
     */
    public static TaskInfo getLocalTaskInfo(Context context, int taskId) {
        // Builds a new TaskInfo on each call from the caller's task id and the configured app id,
        // channel and task version.
        return new TaskInfo(taskId, config.appId, config.channelId, config.taskVersion);
    }
}
