/*
 * Turns the call tallies gathered by BaseReporter into failure reports. On flush, groupKeys
 * buckets every pending JSON key by its "method" and "taskId" fields. Each bucket's counts are
 * summed and up to 50 of its keys are expanded into parameter sets. A bucket whose total exceeds
 * 25 is sent through reportFailure with code 1012. pendingCounts is emptied by the end of every
 * flush, whether or not anything was reported.
 */
package com.tortatix.dfga.sdk.monitor;

import android.content.Context;
import android.text.TextUtils;

import com.tortatix.dfga.sdk.net.JsonUtils;
import com.tortatix.dfga.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorStatReporter extends BaseReporter {

    public ErrorStatReporter(Context context) {
        super(context);
    }

    private Map<String, String> buildParams(String key) {
        Map<String, String> params = new HashMap<>();
        // Only these fields are copied out of the key's JSON; method and taskId appear only in the
        // group key.
        for (String field : Arrays.asList("accessType", "adid", "afid", "appId", "channel", "domain", "errorCode", "errorMessage", "eventKey", "gameServerName", "netDelay", "netErrorCode", "netLib", "netLibVersion", "responseCode", "taskVersion", "type", "url", "userId")) {
            putParam(params, key, field);
        }
        return params;
    }

    private void putParam(Map<String, String> params, String key, String field) {
        String value = JsonUtils.getString(key, field);
        if (!TextUtils.isEmpty(value)) {
            params.put(field, value);
        }
    }

    private ConcurrentHashMap<String, List<String>> groupKeys() {
        ConcurrentHashMap<String, List<String>> grouped = new ConcurrentHashMap<>();
        for (Map.Entry<String, Integer> entry : pendingCounts.entrySet()) {
            String key = entry.getKey();
            String method = JsonUtils.getString(key, "method");
            String taskId = JsonUtils.getString(key, "taskId");
            String methodKey = method + "-" + taskId;

            // A list from Collections.singletonList can't be modified, so a group that grows is
            // copied into a new ArrayList before the key is added.
            if (grouped.containsKey(methodKey)) {
                List<String> pendingKeys = grouped.get(methodKey);
                assert pendingKeys != null;
                List<String> keys = new ArrayList<>(pendingKeys);
                keys.add(key);
                grouped.put(methodKey, keys);
            } else {
                grouped.put(methodKey, Collections.singletonList(key));
            }
        }
        return grouped;
    }

    @Override
    public void flush() {
        ConcurrentHashMap<String, List<String>> grouped = groupKeys();
        for (Map.Entry<String, List<String>> group : grouped.entrySet()) {
            String methodKey = group.getKey();
            List<String> keys = group.getValue();
            Logger.verbose("dfga monitor json methodKey = " + methodKey + ", keys = " + keys.toString());

            int totalCount = 0;
            Map<String, String> reportParams = new HashMap<>();
            int index = 0;
            for (String key : keys) {
                int count = pendingCounts.get(key);
                totalCount += count;

                // 最多上传50组参数，每组附上该key的调用次数
                if (index++ < 50) {
                    Map<String, String> subParams = buildParams(key);
                    subParams.put("count", String.valueOf(count));
                    reportParams.put("p-" + index, JsonUtils.mapToJson(subParams));
                }

                pendingCounts.remove(key);
            }

            // 本轮调用超过25次，视为频繁，针对methodKey报失败
            if (totalCount > 25) {
                Logger.error("dfga error invoked frequently, key = " + methodKey + ", count = " + totalCount);
                reportFailure(methodKey, totalCount, reportParams);
            }
        }

        // 清空队列
        Logger.verbose("dfga monitor json size = " + pendingCounts.size());
        if (pendingCounts.size() > 0) {
            pendingCounts.clear();
        }
    }
}
