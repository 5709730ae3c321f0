package com.wellevia.global.core.bean;

/** A sign-in's account on another platform (or a phone number and its code) for the server login. */
public class ThirdInfo {
    private final String openId;
    private final String token;

    /**
     * For phone login (type 7), openId carries the number and token the code. A null goes out as
     * an empty value.
     */
    public ThirdInfo(String openId, String token) {
        this.openId = openId;
        this.token = token;
    }

    public String getOpenId() {
        return openId;
    }

    public String getToken() {
        return token;
    }
}
