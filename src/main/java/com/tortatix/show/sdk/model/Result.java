package com.tortatix.show.sdk.model;

/** 服务器每个应答都带的 code (0 为成功) 与 msg */
public class Result {
    /**
     * -1 until a reply sets it, so an unfilled Result never reads as success.
     */
    private int code = -1;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
