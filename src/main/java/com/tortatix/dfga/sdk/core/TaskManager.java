package com.tortatix.dfga.sdk.core;

import android.content.Context;

import com.tortatix.dfga.sdk.bean.TaskInfo;

/**
 * Knows the task that the app set up at init; any other task id has an empty, invalid task.
 */
public class TaskManager {

    private static final TaskManager INSTANCE = new TaskManager();

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public TaskInfo getTaskInfo(Context context, int taskId) {
        // Only a positive id equal to the configured task id matches. An id of 0 or below never
        // does, even if the config holds 0.
        if (taskId > 0 && taskId == SdkParams.getTaskId(context)) {
            return SdkParams.getLocalTaskInfo(context, taskId);
        }
        return new TaskInfo();
    }

    /**
     * Null, or a tid or aid that is not positive, makes the task invalid.
     */
    public boolean isValid(TaskInfo task) {
        return task != null && task.getTid() > 0 && task.getAid() > 0;
    }
}
