/*
 * Holds the game's login and logout listeners and a random session id in one process-wide
 * instance. The id is made when the class loads and replaced on each init call, so every init
 * starts a new session. The listeners stay null until init runs.
 */
package com.wellevia.global.core.manager;

import com.wellevia.global.core.IGlobalSdkAPICallback;

import java.util.UUID;

/** The game's login and logout listeners, and the id of this run of the SDK. */
public class GlobalSdkManager {
    private static final GlobalSdkManager INSTANCE = new GlobalSdkManager();
    private IGlobalSdkAPICallback.ILoginCallback loginListener;
    private IGlobalSdkAPICallback.ILogoutCallback logoutListener;
    /**
     * A random UUID string, so getSessionId is non-null even before init.
     */
    private String sessionId = UUID.randomUUID().toString();

    public static GlobalSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(IGlobalSdkAPICallback.ILoginCallback loginListener, IGlobalSdkAPICallback.ILogoutCallback logoutListener) {
        // Passing null clears a listener; LoginInfoStore then skips the success callback.
        this.loginListener = loginListener;
        this.logoutListener = logoutListener;
        sessionId = UUID.randomUUID().toString();
    }

    public IGlobalSdkAPICallback.ILoginCallback getLoginListener() {
        return loginListener;
    }

    public IGlobalSdkAPICallback.ILogoutCallback getLogoutListener() {
        return logoutListener;
    }

    public String getSessionId() {
        return sessionId;
    }
}
