package com.brimemex.framework.base.device;

/** Told when the device-id (MIIT) validation of the analytics SDK has finished. */
public interface MiitSDKListener {
    /**
     * Not the same type as DfgaConfig.MiitSDKListener; the two don't interchange.
     */
    void onMiitSDKFinishValidation();
}
