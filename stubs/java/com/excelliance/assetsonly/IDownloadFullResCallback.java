/* Stand-in for Lebian's resource-delivery SDK (not served by a registry): the download callback. */
package com.excelliance.assetsonly;

public interface IDownloadFullResCallback {
    void onDownloadResult(int result);
}
