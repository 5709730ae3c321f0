package com.wellevia.global.core.moudle.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellevia.global.core.GlobalSDKGamePlatform;
import com.wellevia.global.core.assist.InitAssistPlatform;

import java.util.Map;

/** The role-login record alarm: records the role that is still logged in and schedules the next record. */
public class RoleLoginRecordReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Map<String, String> role = GlobalSDKGamePlatform.getInstance().getLoggedInRole();
        // With no logged-in role, nothing is recorded and no next alarm is scheduled. The records
        // then stop until something schedules them again.
        if (role == null) {
            return;
        }
        LoginRecorder.getEventSink().trackEventWithUid("roleLoginRecord", role);
        InitAssistPlatform.scheduleRoleLoginRecord(context, GlobalSDKGamePlatform.ROLE_LOGIN_RECORD_INTERVAL);
    }
}
