package com.wellevia.global.core.bean;

/** The account that the server answers a login with. */
public class LoginBean {
    private String uid;
    private String token;
    private String timestamp;
    private int loginType;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Compared with ConvertUtil.TYPE_GUEST to decide whether the token is kept as the guest token.
     */
    public int getLoginType() {
        return loginType;
    }
}
