/*
 * Holds the configuration object that Gson reads from a server reply, mapping the JSON keys tid,
 * aid, serverTime, piecesize and sendinterval onto fields; OpsResult carries it under its data
 * key.
 */
package com.tortatix.dfga.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * 接口返回的配置数据
 */
public class Config {

    /**
     * 任务标识
     */
    @Expose
    @SerializedName("tid")
    private int tid;
    /**
     * 应用标识
     */
    @Expose
    @SerializedName("aid")
    private String aid;
    /**
     * 服务器时间
     */
    @Expose
    @SerializedName("serverTime")
    private long serverTime;
    /**
     * 分片大小
     */
    @Expose
    @SerializedName("piecesize")
    private int pieceSize;
    /**
     * 上传数据的时间间隔
     */
    @Expose
    @SerializedName("sendinterval")
    private int interval;

    public int getPieceSize() {
        return pieceSize;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    /**
     * Returns the value sent under the JSON key sendinterval, not under a key named interval.
     */
    public int getInterval() {
        return interval;
    }

    public void setPieceSize(int pieceSize) {
        this.pieceSize = pieceSize;
    }

    public long getServerTime() {
        return serverTime;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Lists serverTime last although it is declared third; tid and aid have no getters and appear
     * only here.
     */
    @Override
    public String toString() {
        return "Config{" +
            "tid=" + tid +
            ", aid='" + aid + '\'' +
            ", pieceSize=" + pieceSize +
            ", interval=" + interval +
            ", serverTime=" + serverTime +
            '}';
    }
}
