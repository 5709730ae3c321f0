/*
 * Holds the signed-in account that LoginInfoStore builds from a LoginBean and AIHelpConfigManager
 * keeps. The constructor sets every value, and nothing changes them later.
 */
package com.wellevia.global.core.bean;

/** The signed-in account. */
public class UserInfo {
    private String uid;
    private String token;
    private String timestamp;
    private int loginType;

    public UserInfo(String uid, String token, String timestamp, int loginType) {
        this.uid = uid;
        this.token = token;
        this.timestamp = timestamp;
        this.loginType = loginType;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getLoginType() {
        return loginType;
    }

    @Override
    public String toString() {
        // Token and timestamp are left out, so logging a UserInfo does not print the token.
        return "uid=" + uid + ", loginType=" + loginType;
    }
}
