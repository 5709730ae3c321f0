/*
 * Thread-shared key-value table: every put and get goes through one synchronized map, so each
 * single call is atomic.
 */
package shell.support;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/** 进度参数表: 后台线程写入, 主线程读取 */
public class Param {
    private final Map<String, Object> values = Collections.synchronizedMap(new HashMap<String, Object>());

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public boolean getBoolean(String key) {
        Object value = values.get(key);
        // Missing keys, null and non-Boolean values all read as false.
        return value instanceof Boolean && (Boolean) value;
    }
}
