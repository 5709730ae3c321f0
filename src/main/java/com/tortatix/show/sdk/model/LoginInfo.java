/*
 * A login reply: the inherited code and msg, plus the user's uuid and a room id.
 */
package com.tortatix.show.sdk.model;

public class LoginInfo extends Result {
    private String uuid;
    /** 服务器为该用户安排观看的房间 */
    private String roomid;

    public String getUuid() {
        return uuid;
    }

    public String getRoomid() {
        return roomid;
    }
}
