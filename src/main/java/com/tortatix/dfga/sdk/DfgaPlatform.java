/*
 * initAppInfo wires the SDK's shared singletons (logging, params, domains, init state, event
 * pools, database observer, device info) and requests the server config; either its answer or its
 * failure marks init done and arms the periodic CLIENT_AND_MONITOR upload. uploadEvent and
 * uploadNetError first pass accept, which counts the call and turns away a null context or a task
 * id below 1, and then give an event to EventStore's generate scheduler. The Reporter is built
 * lazily and shared by init and accept.
 */
package com.tortatix.dfga.sdk;

import android.content.Context;

import com.tortatix.dfga.sdk.alarm.AlarmScheduler;
import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.bean.OpsResult;
import com.tortatix.dfga.sdk.callback.ConfigCallback;
import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.core.ErrorReporter;
import com.tortatix.dfga.sdk.core.EventStore;
import com.tortatix.dfga.sdk.core.InitManager;
import com.tortatix.dfga.sdk.core.SdkParams;
import com.tortatix.dfga.sdk.db.DBConfig;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.event.BaseEvent;
import com.tortatix.dfga.sdk.info.DeviceInfoProvider;
import com.tortatix.dfga.sdk.monitor.ErrorStatReporter;
import com.tortatix.dfga.sdk.monitor.Reporter;
import com.tortatix.dfga.sdk.net.DomainConfig;
import com.tortatix.dfga.sdk.net.JsonUtils;
import com.tortatix.dfga.sdk.net.NetService;
import com.tortatix.dfga.sdk.cache.EventCounter;
import com.tortatix.dfga.sdk.report.EventReporter;
import com.tortatix.dfga.sdk.service.ServiceAction;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The analytics SDK's entry: init, restart, and the app's events and network errors.
 */
public class DfgaPlatform {

    /**
     * Code of the report of a call without a context.
     */
    private static final int NULL_CONTEXT = 1000;
    private static DfgaPlatform instance;
    /**
     * Null until initAppInfo or a call with a context builds it, so a null-context call before
     * then is dropped without a report.
     */
    private Reporter reporter;

    public static synchronized DfgaPlatform getInstance() {
        if (instance == null) {
            instance = new DfgaPlatform();
        }
        return instance;
    }

    /**
     * Applies the config, sets up the database and the pools, and asks the server for its config;
     * events wait until it has answered.
     */
    public void initAppInfo(Context context, DfgaConfig config) {
        final Context appContext = context.getApplicationContext();
        // Params and domains are set before anything else, since the config URL below comes from
        // DomainConfig.
        Logger.setDebug(config.debugMode);
        SdkParams.init(config);
        DomainConfig.applyConfig(config);
        // A second initAppInfo puts init back in progress until its own fetch answers.
        InitManager.getInstance().setFinishedInit(false);
        reporter(appContext);
        EventStore.getInstance().start(appContext);
        DBManager.getInstance().initObserver(appContext, DBConfig.MAX_COUNT_OF_EVENTS);
        // The result is unused here; making the call before the listener means the listener fires
        // only after this read returns.
        DeviceInfoProvider.getInstance().getDeviceInfo(appContext);
        if (config.miitSDKListener != null) {
            config.miitSDKListener.onMiitSDKFinishValidation();
        }
        NetService.fetchConfig(appContext, DomainConfig.getClientConfigUrl(), config.appId, config.taskId, new ConfigCallback() {
            @Override
            public void onSuccess(String result) {
                OpsResult ops = JsonUtils.fromJsonClass(result, OpsResult.class);
                // A failed or empty answer keeps whatever config was set before, or the defaults.
                if (NetService.isSuccess(ops) && ops.getData() != null) {
                    ConfigManager.getInstance().setConfig(ops.getData());
                }
                InitManager.getInstance().setFinishedInit(true);
                // The interval is in seconds: with the default 60, the first periodic upload runs
                // after 60000 ms, and AlarmScheduler replaces any pending one.
                AlarmScheduler.schedule(ServiceAction.CLIENT_AND_MONITOR, ConfigManager.getInstance().getInterval() * 1000L);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.warn("dfga config error :" + throwable);
                // Init is over on a failure too, and uploads go on with the defaults.
                InitManager.getInstance().setFinishedInit(true);
                AlarmScheduler.schedule(ServiceAction.CLIENT_AND_MONITOR, ConfigManager.getInstance().getInterval() * 1000L);
            }
        });
    }

    /**
     * Restarts the pools and uploads now; the send interval goes on from there.
     */
    public void onRestart(Context context) {
        EventStore.getInstance().start(context.getApplicationContext());
        // Zero delay replaces whatever CLIENT_AND_MONITOR alarm was pending, however far off.
        AlarmScheduler.schedule(ServiceAction.CLIENT_AND_MONITOR, 0L);
    }

    public void uploadEvent(Context context, int taskId, String eventKey, final Map<String, String> params) {
        // Describes the call for counting and error reports; the linked map keeps the keys in the
        // order they are put.
        LinkedHashMap<String, String> call = new LinkedHashMap<>();
        call.put("method", "uploadEvent");
        call.put("taskId", String.valueOf(taskId));
        call.put("eventKey", eventKey);
        if (!accept(context, taskId, call)) {
            return;
        }
        EventStore.getInstance().add(new BaseEvent(context, taskId, eventKey) {
            @Override
            protected String getType() {
                // Type "1" marks a client event; EventStore maps it to the CLIENT upload and
                // counts stored rows of this type.
                return "1";
            }

            @Override
            protected String buildNetwork(int appId) {
                // The network type comes from the device info for the context given to
                // uploadEvent.
                return DeviceInfoProvider.getInstance().getDeviceInfo(context).getNet();
            }

            @Override
            protected void dispatch(EventRecord event) {
                // Saving first means the count checked next can include this event: with the
                // default piece size of 50, the 50th stored client event schedules an immediate
                // CLIENT upload.
                saveEvent(event);
                EventStore.getInstance().onEventDispatched(context, getType());
            }

            @Override
            protected String getHint() {
                return JsonUtils.mapToJson(params);
            }
        });
    }

    public void uploadNetError(Context context, int taskId, String api, String code, String msg, String netLib,
                               String netLibVersion, Map<String, String> params) {
        LinkedHashMap<String, String> call = new LinkedHashMap<>();
        call.put("method", "uploadNetError");
        call.put("taskId", String.valueOf(taskId));
        call.put("url", api);
        call.put("errorCode", code);
        call.put("netLib", netLib);
        call.put("netLibVersion", netLibVersion);
        if (!accept(context, taskId, call)) {
            return;
        }
        EventStore.getInstance().add(EventReporter.netError(context, taskId, api, code, msg, netLib, netLibVersion, params, 2));
    }

    /**
     * Synchronized so that concurrent first calls build a single reporter.
     */
    private synchronized Reporter reporter(Context context) {
        if (reporter == null) {
            reporter = new ErrorStatReporter(context);
        }
        return reporter;
    }

    /**
     * Counts the call; a call without a context or with a task id below 1 is reported, not taken.
     */
    private boolean accept(Context context, int taskId, LinkedHashMap<String, String> call) {
        if (context == null) {
            if (reporter != null) {
                reporter.reportNullContext(null, taskId, NULL_CONTEXT, call);
            }
            return false;
        }
        Context appContext = context.getApplicationContext();
        EventCounter.incrementSdkCalls(appContext);
        // Every accepted call is counted and passed to reportInvalidTaskId, valid task ids
        // included.
        reporter(appContext).count(call);
        reporter(appContext).reportInvalidTaskId(taskId, ErrorReporter.INVALID_TASK, call);
        // Checked only after counting: task id 0 is counted and handed to the reporter, and then
        // the event is dropped.
        return taskId > 0;
    }
}
