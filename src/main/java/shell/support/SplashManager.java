/*
 * Starts the launch: when the list AppUtil.hasPermissions returns for storage-write and
 * phone-state is empty, InitTask runs at once; otherwise only the permission request is made, with
 * request code 58625.
 */
package shell.support;

import android.Manifest;
import android.app.Activity;

import java.util.List;

import shell.nebula.task.InitTask;

/** 启动: 缺少存储和电话权限时先申请 (结果由 BaseActivity 的 58625 处理), 否则直接初始化 */
public class SplashManager {

    public static void run(Activity activity) {
        List<String> needRequest = AppUtil.hasPermissions(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        if (needRequest.isEmpty()) {
            new InitTask().execute();
        } else {
            activity.requestPermissions(needRequest.toArray(new String[needRequest.size()]), 58625);
        }
    }
}
