/*
 * Models one analytics event that is queued, ordered by priority, then turned into an Event record
 * and handed to a subclass for dispatch. Subclasses supply the type, hint, network payload and
 * dispatch step. complete() drives the flow: it calls buildEvent(), which resolves the task, signs
 * the record and fills it from SDK parameters, then applies the per-type skip settings before
 * dispatching. A scheduler sets the queue and sequence before events are ordered, and finish()
 * removes the event from that queue. Events with sourceType 0 keep a shared in-progress counter
 * balanced on every return path.
 */
package com.tortatix.dfga.sdk.event;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.config.ConfigManager;
import com.tortatix.dfga.sdk.event.LocalEvent;
import com.tortatix.dfga.sdk.bean.Event;
import com.tortatix.dfga.sdk.bean.EventRecord;
import com.tortatix.dfga.sdk.bean.TaskInfo;
import com.tortatix.dfga.sdk.cache.EventCounter;
import com.tortatix.dfga.sdk.db.DBManager;
import com.tortatix.dfga.sdk.core.ErrorReporter;
import com.tortatix.dfga.sdk.core.SdkParams;
import com.tortatix.dfga.sdk.core.TaskManager;
import com.tortatix.dfga.sdk.core.WriteEventHelper;
import com.tortatix.dfga.sdk.pool.GenerateEventScheduler;
import com.tortatix.dfga.sdk.utils.AppInfo;
import com.tortatix.dfga.sdk.utils.CommonUtils;
import com.tortatix.dfga.sdk.utils.Constant;
import com.tortatix.dfga.sdk.utils.ExceptionUtil;
import com.tortatix.dfga.sdk.utils.Logger;
import com.tortatix.dfga.sdk.utils.SignUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseEvent<T> implements Comparable {

    private int taskId;
    protected String eventKey;

    protected Context context;

    /**
     * Boxed and unset until setSequence is called, so comparing an event whose sequence is still
     * null throws NullPointerException on unboxing.
     */
    private Integer sequence;

    // 插入队列的时候设置
    private GenerateEventScheduler requestQueue;

    private boolean canceled = false;

    private Object tag;

    // 优先级，默认为2
    protected int priority = 2;

    // 事件生成的来源，默认为1
    protected int sourceType = 1;

    /**
     * Uses priority 2 and sourceType 1, the same defaults as the field initialisers.
     */
    public BaseEvent(Context context, int taskId, String eventKey) {
        this(context, taskId, eventKey, 2);
    }

    public BaseEvent(Context context, int taskId, String eventKey, int priority) {
        this(context, taskId, eventKey, priority, 1);
    }

    /**
     * context must be non-null, because its application context is read here.
     */
    public BaseEvent(Context context, int taskId, String eventKey, int priority, int sourceType) {
        // 只保存ApplicationContext
        this.context = context.getApplicationContext();
        this.taskId = taskId;
        this.eventKey = eventKey;
        this.priority = priority;
        this.sourceType = sourceType;
    }

    /**
     * 获取当前event相关的task，构建event时需要使用到
     * task无效时上报错误并返回null
     */
    private TaskInfo resolveTaskInfo() {
        // Local events read their task straight from SDK parameters with no validity check. All
        // others go through TaskManager and are rejected when isValid fails.
        if (this instanceof LocalEvent) {
            return SdkParams.getLocalTaskInfo(context, taskId);
        } else {
            TaskInfo task = TaskManager.getInstance().getTaskInfo(context, taskId);
            if (TaskManager.getInstance().isValid(task)) {
                return task;
            } else {
                // The report carries the event key and the task's string form, so the rejected
                // task can be identified.
                Map<String, String> extras = new HashMap<>();
                extras.put("eventKey", eventKey);
                extras.put("taskInfo", task.toString());
                ErrorReporter.report(context, "invalid TaskInfo", extras);
                return null;
            }
        }
    }

    /**
     * 比较当前事件和另外一个事件指定的优先级 1.比较优先级 2.按照队列放入的位置（sequence）
     */
    public int compareByPriority(BaseEvent<T> other) {
        // Lower values come first: priority 1 against 2 returns -1. With equal priorities the
        // sequence difference decides. For example, sequences 5 and 7 give -2, so the event
        // inserted earlier wins.
        int left = this.getPriority();
        int right = other.getPriority();

        Logger.log("tag_request", "compareTo() this: " + this + ", other: " + other);
        // Within same priority, FIFO order.
        return left == right ? this.sequence - other.sequence : left
                - right;
    }

    /**
     * 设置当前事件的tag
     */
    public BaseEvent setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    protected abstract String getType();

    protected abstract String buildNetwork(int appId);

    protected abstract void dispatch(EventRecord event);

    /**
     * 设置事件所在的queue
     */
    public void setRequestQueue(GenerateEventScheduler requestQueue) {
        this.requestQueue = requestQueue;
    }

    /**
     * Removes this event from the queue given to setRequestQueue. An event that was never queued
     * is left alone.
     */
    public void finish(final String tag) {
        if (requestQueue != null) {
            requestQueue.removeEvent(this);
        }
    }

    /**
     * 设置优先级
     */
    public BaseEvent setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * hint
     */
    protected abstract String getHint();

    /**
     * 持久化存储事件记录，失败时再尝试一次
     */
    protected void saveEvent(EventRecord event) {
        // Only Event instances are persisted; other EventRecord types pass through with nothing
        // saved.
        if (event instanceof Event) {
            Logger.info("DfgaSDK save event begin----------" + event);
            if (!DBManager.getInstance().insertEvent(context, (Event) event)) {
                Logger.error("DfgaSDK save event error!----------" + event);
                // The single retry's result is not checked, so the saved-to-DB counter grows only
                // when the first insert succeeds.
                DBManager.getInstance().insertEvent(context, (Event) event);
            } else {
                EventCounter.incrementSavedToDb(context);
                Logger.info("DfgaSDK save event success----------" + event);
            }
        }
    }

    /**
     * event url
     */
    protected String getEventUrl() {
        // Subclasses override this to report their request URL; otherwise every event carries this
        // fixed string.
        return "default_url";
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    @Override
    public int compareTo(Object other) {
        // The cast assumes every compared object is a BaseEvent; any other type throws
        // ClassCastException.
        return compareByPriority((BaseEvent) other);
    }

    public EventRecord complete() {
        // With a null or empty eventKey no record is built, but counting and the type checks still
        // run and null is returned.
        EventRecord event = null;
        Logger.log("tag_request", "completeEvent() this: " + this);
        if (!TextUtils.isEmpty(eventKey)) {
            event = buildEvent();
        }
        // Events with sourceType 0 are counted while in progress and uncounted after dispatch or skip.
        if (sourceType == 0) {
            EventCounter.incrementGenerated(context);
        }

        // 按配置跳过部分类型事件的处理
        if ("1".equals(getType())) {
            if (ConfigManager.getInstance().skipTypeOneEvents(context)) {
                // A skipped event is uncounted here, as the decrement below is not reached.
                if (sourceType == 0) {
                    EventCounter.decrement(context);
                }
                return event;
            }

        } else if ("2".equals(getType())) {

            if (ConfigManager.getInstance().skipTypeTwoEvents(context)) {
                if (sourceType == 0) {
                    EventCounter.decrement(context);
                }
                return event;
            }
        }

        // buildEvent returns null when the task is invalid, so dispatch only runs for a built
        // record.
        if (event != null) {
            dispatch(event);
        }

        if (sourceType == 0) {
            EventCounter.decrement(context);
        }
        return event;
    }

    /**
     * 序列化事件成 Event 对象，根据 taskId + aid、eventKey、时间戳计算token
     */
    protected EventRecord buildEvent() {
        TaskInfo taskInfo = resolveTaskInfo();
        if (taskInfo == null) {
            Logger.error("invalid taskInfo " + taskId + " eventKey = " + eventKey);
            return null;
        }
        int aid = taskInfo.getAid();
        int channelId = taskInfo.getChannelId();
        String version = taskInfo.getTaskVersion();
        String sessionId = CommonUtils.getSessionId(context);

        // Wall-clock milliseconds, used both as the event timestamp and in the token.
        String timestamp = String.valueOf(System.currentTimeMillis());

        // taskId and aid are both ints, so they are added before string concatenation begins. For
        // example, taskId 3 and aid 100 contribute "103", followed by the event key, the timestamp
        // and the fixed suffix.
        String token = SignUtils.sign(taskId + aid + eventKey + timestamp + "SIGN_KEY_PLACEHOLDER");
        String type = getType();
        String channel = String.valueOf(channelId);
        // The subclass payload is built before getHint() and getEventUrl() are called in the chain
        // below. A subclass may therefore adjust its own fields here and have the change reflected
        // in the hint and URL.
        String network = buildNetwork(aid);
        String appVersion = AppInfo.getVersionCode(context);
        String writeEvent = WriteEventHelper.getInstance().getWriteEvent(context);
        Event event = new Event().setAppId(String.valueOf(aid))
                .setBattery(Constant.DefaultValue.NULL).setChannel(channel)
                .setEventKey(eventKey).setHint(getHint())
                .setLocation(Constant.DefaultValue.NULL).setNetw(network)
                .setSessionId(sessionId).setTaskId(String.valueOf(taskId))
                .setTaskVersion(TextUtils.isEmpty(version) ? AppInfo.getAppVersion(context) : version)
                .setTimestamp(timestamp).setToken(token).setType(type)
                .setVersionCode(appVersion).setWriteEvent(writeEvent)
                .setEventUrl(getEventUrl()).setPriority(this.priority)
                .setSourceType(String.valueOf(this.sourceType))
                // cid eid
                .setCid(SdkParams.getCid(context)).setEid(SdkParams.getEid(context));
        // The one-app ID and media ID are set only when positive; zero or negative values leave
        // those fields unset on the Event.
        int oneAppId = SdkParams.getOneAppId(context);
        if (oneAppId > 0) {
            event.setOneAppId(String.valueOf(oneAppId));
        }
        // platform
        String platform = SdkParams.getPlatform(context);
        // An empty platform is replaced by the SDK's NULL default rather than left empty.
        event.setPlatform(ExceptionUtil.isEmpty(platform) ? Constant.DefaultValue.NULL : platform);
        // media id
        int mediaId = SdkParams.getMediaId(context);
        if (mediaId > 0) {
            event.setMediaId(String.valueOf(mediaId));
        }
        return event;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public String toString() {
        return "BaseEvent{" +
                ", mTaskId=" + taskId +
                ", mEventKey='" + eventKey + '\'' +
                ", mSequence=" + sequence +
                ", mRequestQueue=" + requestQueue +
                ", mCanceled=" + canceled +
                ", mPriority=" + priority +
                '}';
    }
}
