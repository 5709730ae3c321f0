/*
 * Static wrappers let game code query and drive the LebianSdk full-resource download through
 * GameContext.CONTEXT. Sizes come back as strings, the finished check caches its answer in a
 * static flag refreshed on GameContext.HANDLER, and the download result returns to the client on
 * the GL thread.
 */
package com.brimemex.xxajh;

import com.excelliance.assetsonly.IDownloadFullResCallback;
import com.excelliance.assetsonly.LebianSdk;

import java.io.File;

import shell.GameContext;
import shell.nebula.opengles.NebulaGameGLSurfaceView;
import shell.thirdpart.ChannelSDK;

public class LBSDK {
    public static boolean isDownloadFinish;

    public static IDownloadFullResCallback downloadCallback;


    /**
     * Returns the cache directory itself, not the joined file path, when that file exists, and ""
     * otherwise. fileName is appended directly to the cache path with no separator added.
     */
    public static String getLebianResCachePath(String fileName){
        String path = LebianSdk.getResCachePath(GameContext.CONTEXT);
        File localFile = new File(path+fileName);
        if(localFile.exists()){

        }else{
            return "";
        }
        return path;
    }

    /**
     * A true flag is returned at once and never reset here. Otherwise the refresh is only posted,
     * so this call returns the old value and a later call sees the new one. The flag becomes true
     * only for a small package whose download has finished.
     */
    public static boolean IsDownloadFinished(){
        if(isDownloadFinish == true){
            return isDownloadFinish;
        }
        if(GameContext.HANDLER != null){
            GameContext.HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    try{
                        isDownloadFinish = LebianSdk.isSmallPkg(GameContext.CONTEXT) && LebianSdk.isDownloadFinished(GameContext.CONTEXT);
                    } catch(Exception e){
                        e.printStackTrace();
                    }

                }
            });
        }
        return isDownloadFinish;
    }

    public static String GetTotalSize(){
        return ""+LebianSdk.getTotalSize(GameContext.CONTEXT);
    }

    public static String GetCurrentDlSize() {
        return ""+ LebianSdk.getCurrentDlSize(GameContext.CONTEXT);
    }

    public static void DownLoadFullRes(){
        LebianSdk.downloadFullRes(GameContext.CONTEXT,true,new IDownloadFullResCallback() {
            @Override
            public void onDownloadResult(final int result) {
                // Moves the result from the download callback onto the GL thread, where ChannelSDK
                // sends it to the client under message code 10001.
                NebulaGameGLSurfaceView.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        //通知客户端下载结果
                        ChannelSDK.sendCommonMsgToClient(10001, String.valueOf(result));
                    }
                });
            }
        });

    }

    public static boolean IsSmallPagckage(){
        return LebianSdk.isSmallPkg(GameContext.CONTEXT);
    }

    public static String GetResCachePath(){
        return LebianSdk.getResCachePath(GameContext.CONTEXT);

    }
}
