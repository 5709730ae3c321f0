package com.tortatix.dfga.sdk.net.type;

/**
 * 加载的api类型
 */
public enum ApiType {
    /**
     * 初始化
     */
    INIT,
    /**
     * 上传数据
     */
    UPLOAD

}
