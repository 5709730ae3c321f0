/*
 * Describes one tracked event as a single record that ORMLite stores in the event table and Gson
 * writes with short JSON keys such as aid, k and ts. Callers build it through setters that return
 * the same instance, and UploadInfo carries lists of these records for sending. priority, eventUrl
 * and sourceType live in the generic columns ref0 to ref2 and have no @Expose, while cid and eid
 * sit in ref3 and ref4 and are exposed as cid and eid. Equality and hashing cover every stored
 * column, including the generated id.
 */
package com.tortatix.dfga.sdk.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.tortatix.dfga.sdk.gson.Exclude;
import com.tortatix.dfga.sdk.utils.Constant;

import java.util.Objects;

/**
 * 事件记录
 */
@DatabaseTable(tableName = "event")
public final class Event implements EventRecord {
    /**
     * Column names for queries; each must match the columnName literal on its field, because the
     * annotations repeat these strings rather than use the constants.
     */
    public static final String ID = "id";
    public static final String PRIORITY = "ref0";
    public static final String EVENT_URL = "ref1";
    public static final String SOURCE_TYPE = "ref2";
    public static final String CID = "ref3";
    public static final String EID = "ref4";

    /**
     * ORMLite fills this in when the row is created; until then, or until setId is called, it is
     * 0. Because equals and hashCode include it, an event's hash changes once the id is assigned.
     */
    @Exclude
    @DatabaseField(columnName = ID, generatedId = true)
    private int id;
    /**
     * 对应于 aid
     */
    @Expose
    @SerializedName("aid")
    @DatabaseField(columnName = "appId")
    private String appId;
    /**
     * 电池
     */
    @Expose
    @SerializedName("batt")
    @DatabaseField(columnName = "battery")
    private String battery = Constant.DefaultValue.NULL;
    /**
     * 渠道
     */
    @Expose
    @SerializedName("chn")
    @DatabaseField(columnName = "channel")
    private String channel;
    @Expose
    @SerializedName("hint")
    @DatabaseField(columnName = "hint")
    private String hint;
    /**
     * 事件 key
     */
    @Expose
    @SerializedName("k")
    @DatabaseField(columnName = "eventKey")
    private String eventKey;
    /**
     * 位置信息
     */
    @Expose
    @SerializedName("loc")
    @DatabaseField(columnName = "location")
    private String location = Constant.DefaultValue.NULL;
    /**
     * 网络情况
     */
    @Expose
    @SerializedName("netw")
    @DatabaseField(columnName = "netw")
    private String netw;
    /**
     * 会话 id
     */
    @Expose
    @SerializedName("snid")
    @DatabaseField(columnName = "sessionId")
    private String sessionId;
    /**
     * 任务 id
     */
    @Expose
    @SerializedName("tid")
    @DatabaseField(columnName = "taskId")
    private String taskId;
    /**
     * 该事件所属任务的版本号
     */
    @Expose
    @SerializedName("tvn")
    @DatabaseField(columnName = "taskVersion")
    private String taskVersion;
    /**
     * 时间戳
     */
    @Expose
    @SerializedName("ts")
    @DatabaseField(columnName = "timestamp")
    private String timestamp;
    /**
     * 令牌
     */
    @Expose
    @SerializedName("to")
    @DatabaseField(columnName = "token")
    private String token;
    /**
     * 事件类型
     */
    @Expose
    @SerializedName("typ")
    @DatabaseField(columnName = "type")
    private String type = "1";
    /**
     * APP版本号
     */
    @Expose
    @SerializedName("vc")
    @DatabaseField(columnName = "versionCode")
    private String versionCode = Constant.DefaultValue.NULL;
    /**
     * Its JSON key is oaid while its column is oneappid, so each name can only be changed on its
     * own side.
     */
    @Expose
    @SerializedName("oaid")
    @DatabaseField(columnName = "oneappid")
    private String oneAppId = Constant.DefaultValue.NULL;
    @Expose
    @SerializedName("we")
    @DatabaseField(columnName = "writeEvent")
    private String writeEvent = Constant.DefaultValue.NULL;
    /**
     * 客户端平台
     */
    @Expose
    @SerializedName("plat")
    @DatabaseField(columnName = "platform")
    private String platform = Constant.DefaultValue.NULL;
    /**
     * 媒体 id
     */
    @Expose
    @SerializedName("med")
    @DatabaseField(columnName = "mediaId")
    private String mediaId = Constant.DefaultValue.NULL;
    /**
     * 扩展字段
     */
    @DatabaseField(columnName = "ext")
    private String ext;
    /**
     * 扩展字段
     * 依次为：
     * priority：优先级
     * eventUrl：事件地址
     * sourceType：来源类型
     * cid、eid
     * 保留字段 <b>5-9</b>
     */
    @Exclude
    @DatabaseField(columnName = "ref0")
    private String priority;
    /**
     * Returned as the key by makeKeyByEvent when type is "2".
     */
    @Exclude
    @DatabaseField(columnName = "ref1")
    private String eventUrl;
    /**
     * Defaults to "1", the same value getSourceType returns when this field is null or empty.
     */
    @Exclude
    @DatabaseField(columnName = "ref2")
    private String sourceType = String.valueOf(1);
    /**
     * Unlike the three fields above, cid and eid are exposed to JSON, under the keys cid and eid.
     */
    @Expose
    @SerializedName("cid")
    @DatabaseField(columnName = "ref3")
    private String cid;
    @Expose
    @SerializedName("eid")
    @DatabaseField(columnName = "ref4")
    private String eid;
    @DatabaseField(columnName = "ref5")
    private String reservedField5;
    @DatabaseField(columnName = "ref6")
    private String reservedField6;
    @DatabaseField(columnName = "ref7")
    private String reservedField7;
    @DatabaseField(columnName = "ref8")
    private String reservedField8;
    @DatabaseField(columnName = "ref9")
    private String reservedField9;

    public String getAppId() {
        return appId;
    }

    public String getBattery() {
        return battery;
    }

    public String getChannel() {
        return channel;
    }

    @Override
    public String getEventKey() {
        return this.eventKey;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public String getHint() {
        return hint;
    }

    public int getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getNetw() {
        return netw;
    }

    public String getOneAppId() {
        return oneAppId;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Maps the stored text back to 1, 2 or 3: null or empty gives 2, "1" and "3" give themselves,
     * and any other text gives 2. For example, setPriority(7) stores "7", and this then returns 2.
     */
    public int getPriority() {
        if (TextUtils.isEmpty(this.priority)) {
            // An event never given a priority, such as one read from a row whose ref0 is empty,
            // counts as priority 2.
            return 2;
        }
        int priority;
        // A String switch compares with equals, so text such as " 1" with a leading space falls
        // through to the default.
        switch (this.priority) {
            case "1":
                priority = 1;
                break;
            case "3":
                priority = 3;
                break;
            case "2":
                priority = 2;
                break;
            default:
                priority = 2;
                break;
        }
        return priority;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * Falls back to "1" for null or empty, so after setSourceType(null) this still returns "1",
     * though equals and hashCode see the raw null.
     */
    public String getSourceType() {
        if (TextUtils.isEmpty(this.sourceType)) {
            return String.valueOf(1);
        }
        return sourceType;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    @Override
    public String getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    /**
     * Returns the raw field, which starts at "1" and can be null after setType(null).
     */
    @Override
    public String getType() {
        return this.type;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getWriteEvent() {
        return writeEvent;
    }

    /**
     * Picks the field that identifies the event: eventUrl when type is "2", otherwise eventKey, so
     * a type "3" event is keyed like type "1". The result is null if the chosen field was never
     * set.
     */
    @Override
    public String makeKeyByEvent() {
        String key = "";
        String eventType = getType();
        // A switch on a String throws NullPointerException when the value is null, so this call
        // fails after setType(null).
        switch (eventType) {
            case "2":
                // 类型 2 以事件地址为 key
                key = getEventUrl();
                break;
            case "1":
            default:
                // 其他类型以事件 key 为 key
                key = getEventKey();
                break;
        }
        return key;
    }

    /**
     * Each setter stores the value as given and returns this, so an event can be built in one
     * chained expression.
     */
    public Event setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public Event setBattery(String battery) {
        this.battery = battery;
        return this;
    }

    public Event setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Event setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public Event setEid(String eid) {
        this.eid = eid;
        return this;
    }

    public Event setEventKey(String eventKey) {
        this.eventKey = eventKey;
        return this;
    }

    public Event setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
        return this;
    }

    public Event setHint(String hint) {
        this.hint = hint;
        return this;
    }

    /**
     * Overrides the generated id; because the id takes part in equals, two events with different
     * ids never compare equal.
     */
    public Event setId(int id) {
        this.id = id;
        return this;
    }

    public Event setLocation(String location) {
        this.location = location;
        return this;
    }

    public Event setMediaId(String mediaId) {
        this.mediaId = mediaId;
        return this;
    }

    public Event setNetw(String netw) {
        this.netw = netw;
        return this;
    }

    public Event setOneAppId(String oneAppId) {
        this.oneAppId = oneAppId;
        return this;
    }

    public Event setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Stores the number as text in ref0; only 1, 2 and 3 read back unchanged through getPriority.
     */
    public Event setPriority(int priority) {
        this.priority = String.valueOf(priority);
        return this;
    }

    public Event setSessionId(String sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * Accepts any text, including null or empty, which getSourceType later reads as "1".
     */
    public Event setSourceType(String sourceType) {
        this.sourceType = sourceType;
        return this;
    }

    public Event setTaskId(String taskId) {
        this.taskId = taskId;
        return this;
    }

    public Event setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
        return this;
    }

    public Event setTimestamp(String timestamp) {
        this.timestamp = timestamp;
        return this;
    }

    public Event setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Changing the type also changes which field makeKeyByEvent returns; "2" switches it to
     * eventUrl.
     */
    public Event setType(String type) {
        this.type = type;
        return this;
    }

    public Event setVersionCode(String versionCode) {
        this.versionCode = versionCode;
        return this;
    }

    public Event setWriteEvent(String writeEvent) {
        this.writeEvent = writeEvent;
        return this;
    }

    /**
     * Shows priority and sourceType as stored, not as their getters derive them, so an unset
     * priority prints null rather than 2.
     */
    @Override
    public String toString() {
        return "Event{" +
            "id=" + id +
            ", appId='" + appId + '\'' +
            ", battery='" + battery + '\'' +
            ", channel='" + channel + '\'' +
            ", hint='" + hint + '\'' +
            ", eventKey='" + eventKey + '\'' +
            ", location='" + location + '\'' +
            ", netw='" + netw + '\'' +
            ", sessionId='" + sessionId + '\'' +
            ", taskId='" + taskId + '\'' +
            ", taskVersion='" + taskVersion + '\'' +
            ", timestamp='" + timestamp + '\'' +
            ", token='" + token + '\'' +
            ", type='" + type + '\'' +
            ", versionCode='" + versionCode + '\'' +
            ", oneAppId='" + oneAppId + '\'' +
            ", writeEvent='" + writeEvent + '\'' +
            ", platform='" + platform + '\'' +
            ", mediaId='" + mediaId + '\'' +
            ", priority='" + priority + '\'' +
            ", sourceType='" + sourceType + '\'' +
            ", cid='" + cid + '\'' +
            ", eid='" + eid + '\'' +
            ", ext='" + ext + '\'' +
            '}';
    }

    /**
     * Compares the id and every stored column, reading priority, sourceType and the later fields
     * directly so that getter defaults do not hide differences; an event with priority null and
     * one with "2" are unequal, though both report priority 2.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // instanceof also rejects null, and because the class is final, no subclass can break
        // symmetry.
        if (!(o instanceof Event)) return false;
        Event event = (Event) o;
        return getId() == event.getId() &&
            Objects.equals(getAppId(), event.getAppId()) &&
            Objects.equals(getBattery(), event.getBattery()) &&
            Objects.equals(getChannel(), event.getChannel()) &&
            Objects.equals(getHint(), event.getHint()) &&
            Objects.equals(getEventKey(), event.getEventKey()) &&
            Objects.equals(getLocation(), event.getLocation()) &&
            Objects.equals(getNetw(), event.getNetw()) &&
            Objects.equals(getSessionId(), event.getSessionId()) &&
            Objects.equals(getTaskId(), event.getTaskId()) &&
            Objects.equals(getTaskVersion(), event.getTaskVersion()) &&
            Objects.equals(getTimestamp(), event.getTimestamp()) &&
            Objects.equals(getToken(), event.getToken()) &&
            Objects.equals(getType(), event.getType()) &&
            Objects.equals(getVersionCode(), event.getVersionCode()) &&
            Objects.equals(getOneAppId(), event.getOneAppId()) &&
            Objects.equals(getWriteEvent(), event.getWriteEvent()) &&
            Objects.equals(getPlatform(), event.getPlatform()) &&
            Objects.equals(getMediaId(), event.getMediaId()) &&
            Objects.equals(priority, event.priority) &&
            Objects.equals(eventUrl, event.eventUrl) &&
            Objects.equals(sourceType, event.sourceType) &&
            Objects.equals(cid, event.cid) &&
            Objects.equals(eid, event.eid) &&
            Objects.equals(reservedField5, event.reservedField5) &&
            Objects.equals(reservedField6, event.reservedField6) &&
            Objects.equals(reservedField7, event.reservedField7) &&
            Objects.equals(reservedField8, event.reservedField8) &&
            Objects.equals(reservedField9, event.reservedField9) &&
            Objects.equals(ext, event.ext);
    }

    /**
     * Hashes the same fields that equals compares, in the same raw form, so equal events always
     * get equal hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(getId(), getAppId(), getBattery(), getChannel(), getHint(), getEventKey(),
            getLocation(), getNetw(), getSessionId(), getTaskId(), getTaskVersion(), getTimestamp(),
            getToken(), getType(), getVersionCode(), getOneAppId(), getWriteEvent(), getPlatform(),
            getMediaId(), priority, eventUrl, sourceType, cid, eid, reservedField5, reservedField6,
            reservedField7, reservedField8, reservedField9, ext);
    }
}
