package com.wellevia.global.core.moudle.record;

/** The login records: each success and failure, with its login type, goes to the event log. */
public class RecordManager {
    private static final RecordManager INSTANCE = new RecordManager();

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void recordSuccess(String loginType, String uid, String loginWay) {
        LoginRecorder.getEventSink().trackLoginSuccess(loginType, uid, loginWay);
    }

    /**
     * The argument order differs from recordSuccess: loginWay is second here and third there.
     */
    public void recordFailure(String loginType, String loginWay, String error) {
        LoginRecorder.getEventSink().trackLoginFail(loginType, loginWay, error);
    }
}
