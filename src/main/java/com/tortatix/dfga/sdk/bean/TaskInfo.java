/*
 * Plain holder for a task's ids and version string, with chained setters and no serialization or
 * database mapping annotations.
 */
package com.tortatix.dfga.sdk.bean;

public class TaskInfo {

    private int tid;
    /**
     * aid is an int here, unlike the String aid in Config and Event.
     */
    private int aid;
    private int channelId;
    private String taskVersion;

    /**
     * Leaves every int field at zero and taskVersion null until the setters run.
     */
    public TaskInfo() {
    }

    public TaskInfo(int tid, int aid, int channelId, String taskVersion) {
        this.tid = tid;
        this.aid = aid;
        this.channelId = channelId;
        this.taskVersion = taskVersion;
    }

    public int getAid() {
        return aid;
    }

    public TaskInfo setAid(int aid) {
        this.aid = aid;
        return this;
    }

    public int getTid() {
        return tid;
    }

    public TaskInfo setTid(int tid) {
        this.tid = tid;
        return this;
    }

    public int getChannelId() {
        return this.channelId;
    }

    public TaskInfo setChannelId(int channelId) {
        this.channelId = channelId;
        return this;
    }

    public String getTaskVersion() {
        return taskVersion;
    }

    public TaskInfo setTaskVersion(String taskVersion) {
        this.taskVersion = taskVersion;
        return this;
    }

    @Override
    public String toString() {
        // Builds a flat text line rather than the brace-wrapped form the other beans use.
        return "TaskInfo : " +
            "aid=" + aid +
            ", tid=" + tid +
            ", channelId=" + channelId +
            ", taskVersion='" + taskVersion;
    }
}
