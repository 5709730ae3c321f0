/*
 * Runs the startup update pipeline on an Android AsyncTask before the game is allowed to render.
 * It checks the network, loads native libraries, makes sure media packs are present, and checks
 * the shell version, which may lead to a code update or a forced APK. It then loads the game
 * library and checks the client resource version, downloading any resource packs that need it.
 * doInBackground holds mPauseLock for the whole pipeline: whenever the user must decide, a dialog
 * is posted to HANDLER and the background thread waits on that lock until a button calls
 * resumeLock. Progress travels as Param maps keyed by the PARAM_KEY constants, and notifyProgress
 * starts a poller thread that reads native download counters until the static UPDATE_COMPLETE flag
 * is set. On a true result, onPostExecute enables frame rendering and starts StartRenderGameTask.
 */
package shell.nebula.task;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.brimemex.xxajh.R;

import java.io.File;
import java.io.IOException;

import shell.GameContext;
import shell.NativeCallJava;
import shell.support.AppUtil;
import shell.support.Param;

import static shell.GameContext.CAN_RENDER_FRAME;
import static shell.GameContext.CHANNEL_BI_KEY;
import static shell.GameContext.CHANNEL_SUB;
import static shell.GameContext.CONTEXT;
import static shell.GameContext.DIALOG_REPAIR;
import static shell.GameContext.HANDLER;
import static shell.GameContext.PATH_APP_INSIDE;
import static shell.GameContext.PATH_EXTERNAL_STORAGE;
import static shell.GameContext.PATH_EXTERNAL_STORAGE_TEMP;
import static shell.GameContext.TASK_VERSION_AND_DOWNLOAD;

/**
 * Publishes Param maps as progress and returns true only when every step passed; false means a
 * dialog has already been posted to handle the outcome.
 */
public class VersionCheckAndDownload extends InnerAsyncTask<Void,Param,Boolean>{

    /**
     * Boolean that makes the poller read the client download counters when true and the shell
     * counters when false.
     */
    private final String PARAM_KEY_LIB_CLIENT = "isClient";
    private final String PARAM_KEY_PROGRESS_TIP = "ProgressTip";
    private final String PARAM_KEY_RES_CUR_VERSION = "ResCurVersion";
    private final String PARAM_KEY_RES_UP_VERSION = "ResUpVersion";
    private final String PARAM_KEY_PROGRESS = "Progress";
    /**
     * Integer that selects the branch in onProgressUpdate; neither createParam overload sets it,
     * so each caller adds it before publishing.
     */
    private final String PARAM_KEY_PROGRESS_TYPE = "type";

    /**
     * Stop flag shared by the download steps and the poller threads started by notifyProgress.
     * notifyProgress clears it, and each download step sets it again when it finishes or fails.
     * Because it is static, it is also shared with any later task instance created for a retry.
     */
    private static boolean UPDATE_COMPLETE;

    /**
     * Process id captured when doInBackground starts.
     */
    public static int mPid;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        TextView text = (TextView) CONTEXT.findViewById(R.id.progress_text);
        text.setText(R.string.progress_check_media);

        TextView repair = (TextView) CONTEXT.findViewById(R.id.repair);
        repair.setVisibility(View.VISIBLE);
        repair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_game_repair,R.string.dialog_msg_game_repair);
                builder.setPositiveButton(R.string.dialog_game_repair_2,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        dialog.dismiss();
                        NativeCallJava.analysisEvent("alert_show_game_repair_2","");
                        NativeCallJava.gameRepair(2);
                    }
                });
                builder.setNegativeButton(R.string.dialog_game_repair_1,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int which) {
                        NativeCallJava.analysisEvent("alert_show_game_repair_1","");
                        NativeCallJava.gameRepair(1);
                    }
                });
                builder.setCancelable(true);
                DIALOG_REPAIR = builder.show();

                NativeCallJava.analysisEvent("alert_show_game_repair","");
            }
        });
    }

    @Override
    protected void onProgressUpdate(Param... values) {
        super.onProgressUpdate(values);

        int progressType = (Integer) values[0].get(PARAM_KEY_PROGRESS_TYPE);
        switch (progressType) {
            // Replaces both version labels and the tip text; this is used for check messages and
            // for the first publish of each download.
            case PROGRESS_TYPE_RESVALUE:
                TextView versionCurr = (TextView) CONTEXT.findViewById(R.id.version_curr);
                TextView versionNew = (TextView) CONTEXT.findViewById(R.id.version_new);
                TextView text = (TextView) CONTEXT.findViewById(R.id.progress_text);

                String resCur = (String) values[0].get(PARAM_KEY_RES_CUR_VERSION);
                String resNew = (String) values[0].get(PARAM_KEY_RES_UP_VERSION);
                String tip = (String) values[0].get(PARAM_KEY_PROGRESS_TIP);

                versionCurr.setText(resCur);
                versionNew.setText(resNew);
                text.setText(tip);
                break;
            // Shows the tip followed by the size text, which the poller builds as
            // downloaded/total.
            case PROGRESS_TYPE_PROGRESS:
                TextView progress = (TextView) CONTEXT.findViewById(R.id.progress_text);

                String prefix = (String) values[0].get(PARAM_KEY_PROGRESS_TIP);
                String suffix = (String) values[0].get(PARAM_KEY_PROGRESS);

                progress.setText(prefix + suffix);

                // The poller sends an empty suffix once UPDATE_COMPLETE is set, so a finished
                // download replaces the size text with the resource-validation message.
                if(suffix == null || suffix.equals("")){
                    TextView progressText = (TextView) CONTEXT.findViewById(R.id.progress_text);
                    progressText.setText(R.string.progress_res_validate);
                }
                break;
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        mPid = android.os.Process.myPid();

        // Both fmod libraries are loaded before the network check, so they are loaded even when
        // the run stops for lack of a network.
        System.loadLibrary("fmod");
        System.loadLibrary("fmodstudio");

        // The helpers call mPauseLock.wait() inside this block. Object.wait requires the caller to
        // own the monitor, and wait releases it so that resumeLock on the UI thread can enter and
        // call notifyAll.
        synchronized(mPauseLock){
            try {
                if(!checkNetwork())
                    return false;

                // Loaded only after the network check passes; the native init and setter calls
                // below come after this load.
                System.loadLibrary("GameVersionUpdate");

                // Configures the native updater with the asset manager, the two storage roots and
                // the channel key before any media or version check runs.
                init(CONTEXT.getAssets());
                setWeekPakPath(PATH_APP_INSIDE);
                setStoragePath(PATH_EXTERNAL_STORAGE);
                setShellPlatForm(CHANNEL_BI_KEY);

                if(!checkDownloadMedia())
                    return false;

                if(!shellCheckVersion())
                    return false;

                // Loads the game library from PATH_APP_INSIDE, after any code pak from the shell
                // check has been unzipped there.
                AppUtil.mLoadLibrary(PATH_APP_INSIDE, "Swordsman");

                // The client-side native setup runs only after the game library is loaded, and it
                // reuses the same channel key for both platform and channel.
                clientVersionInit(CONTEXT.getAssets());
                setClientPlatForm(CHANNEL_BI_KEY);
                setClientPlatformChannel(CHANNEL_BI_KEY);
                setClientWeekPakPath(PATH_APP_INSIDE);

                if(!clientCheckVersion())
                    return false;

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Shows the "checking update" text, then asks native code for a client resource result.
     * Failure codes lead to a dialog, and UPDATE_NONE finishes at once. Any other value is treated
     * as a four-digit flag set that decides which resource packs are downloaded, in a fixed order.
     */
    private boolean clientCheckVersion() throws InterruptedException {
        Param p = createParam(0,0,R.string.progress_check_update,false);
        p.put(PARAM_KEY_PROGRESS_TYPE,PROGRESS_TYPE_RESVALUE);
        publishProgress(p);

        // The package name is passed with tag 2, and the result is compared against UpdateResult
        // codes before being used as a flag set.
        int resVersionNew = checkResVersionNew(PATH_EXTERNAL_STORAGE,2,AppUtil.getPackageName(CONTEXT));
        if(resVersionNew == UpdateResult.RESULT_FAILURE.typeCode
                || resVersionNew == UpdateResult.RESULT_DOWNLOAD_FILE_FAILURE.typeCode) {
            resultFailure(resVersionNew);
            return false;
        }

        if(resVersionNew == UpdateResult.UPDATE_NONE.typeCode) {
            return true;
        }

        // check data trafic
        {
            // The size is shown as getPrintSize(versionSize * 1024), so it is counted in units of
            // 1024 bytes. The 10*1024 threshold is therefore 10240 of those units. On Wi-Fi, or at
            // or below the threshold, no dialog is shown and the thread does not wait.
            int versionSize = getClientUpdateFileSizeNew(resVersionNew);
            if(!AppUtil.isWifi(CONTEXT) && versionSize > 10*1024) {
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = AppUtil.createBuilder(CONTEXT.getString(R.string.dialog_title_update),
                                CONTEXT.getString(R.string.dialog_msg_update) + AppUtil.getPrintSize(versionSize * 1024));
                        builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NativeCallJava.analysisEvent("alert_confirm_clientCheckVersion","");
                                resumeLock();
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                            }
                        });
                        builder.show();

                        NativeCallJava.analysisEvent("alert_show_ClientVersion","");
                    }
                });
                // Releases mPauseLock until the confirm button calls resumeLock; the cancel button
                // calls AppUtil.activityFinish instead and does not notify.
                mPauseLock.wait();
            }
        }


        // The version strings are read after the check so that the labels shown during the
        // downloads name the current and target versions.
        String curVersion = getCurVersion(PATH_EXTERNAL_STORAGE);
        String upVersion = getUpVersion();

        String res_cur_version =CONTEXT.getString(R.string.progress_res_cur_version)+" ";
        String res_up_version =CONTEXT.getString(R.string.progress_res_up_version)+" ";
        // Counts how many packs will be downloaded so each one can be labelled with its position.
        int count = 0;
        // each '9' digit of the four-digit result marks a resource pack that needs updating
        char[] flag = String.format("%04d", resVersionNew).toCharArray();
        for (char c : flag) {
            if (c == '9') {
                count++;
            }
        }

        // packIndex is incremented inside the format call only when count > 1. For example, a
        // result of 9090 gives the labels "(1/2)" for the first pack and "(2/2)" for the third,
        // while a single pack gets no index.
        int packIndex = 0;
        // Digit positions map in reverse to the pack index: flag[0] updates pack 4, flag[1] pack
        // 3, flag[2] pack 2 and flag[3] pack 1. A result such as 102 formats as "0102", has no
        // '9', downloads nothing and returns true.
        if(flag[0]=='9'){
            String prefix = String.format("%s%s...",CONTEXT.getString(R.string.progress_resource_update)
                    ,count>1?String.format("(%d/%d)",packIndex+=1,count):"");
            // isClient is true, so the poller reports the client download counters for this pack.
            Param param = createParam(res_cur_version + curVersion, res_up_version + upVersion, prefix,true);
            notifyProgress(param);

            int res = clientUpdateResPakNew(4);
            // UPDATE_COMPLETE is set before the failure dialog so that this pack's poller stops,
            // and no later pack is tried.
            if(res != UpdateResult.RESULT_SUCCESS.typeCode) {
                UPDATE_COMPLETE = true;
                resultFailure(res);
                return false;
            }
        }
        if(flag[1]=='9'){
            String prefix = String.format("%s%s...",CONTEXT.getString(R.string.progress_resource_update)
                    ,count>1?String.format("(%d/%d)",packIndex+=1,count):"");
            Param param = createParam(res_cur_version + curVersion, res_up_version + upVersion, prefix,true);
            notifyProgress(param);

            int res = clientUpdateResPakNew(3);
            if(res != UpdateResult.RESULT_SUCCESS.typeCode) {
                UPDATE_COMPLETE = true;
                resultFailure(res);
                return false;
            }
        }
        if(flag[2]=='9'){
            String prefix = String.format("%s%s...",CONTEXT.getString(R.string.progress_resource_update)
                    ,count>1?String.format("(%d/%d)",packIndex+=1,count):"");
            Param param = createParam(res_cur_version + curVersion, res_up_version + upVersion, prefix,true);
            notifyProgress(param);

            int res = clientUpdateResPakNew(2);
            if(res != UpdateResult.RESULT_SUCCESS.typeCode) {
                UPDATE_COMPLETE = true;
                resultFailure(res);
                return false;
            }
        }
        if(flag[3]=='9'){
            String prefix = String.format("%s%s...",CONTEXT.getString(R.string.progress_resource_update)
                    ,count>1?String.format("(%d/%d)",packIndex+=1,count):"");
            Param param = createParam(res_cur_version + curVersion, res_up_version + upVersion, prefix,true);
            notifyProgress(param);

            int res = clientUpdateResPakNew(1);
            if(res != UpdateResult.RESULT_SUCCESS.typeCode) {
                UPDATE_COMPLETE = true;
                resultFailure(res);
                return false;
            }
        }

        // Stops the poller of the last pack. When no digit was '9', no poller was started and
        // setting the flag has no other effect.
        UPDATE_COMPLETE = true;
        return true;
    }

    /**
     * Deletes the paths listed in the two repair string arrays under each storage root, then
     * copies the bundled assets back into place.
     */
    private void cleanAndReCopy() {
        {// delete repair
            String[] external = CONTEXT.getResources().getStringArray(R.array.config_repair_1_external);
            String[] inside = CONTEXT.getResources().getStringArray(R.array.config_repair_1_inside);
            for (String item : external) {
                AppUtil.delete(PATH_EXTERNAL_STORAGE + item);
            }
            for (String item : inside) {
                AppUtil.delete(PATH_APP_INSIDE + item);
            }
        }

        try {// copy external
            String [] files;
            // filespath keeps the asset root while dirpath is reassigned for each subdirectory, so
            // every subdirectory path is built from the root rather than from the previous one.
            String dirpath = CONTEXT.getString(R.string.config_assets_external_storage_dir);
            String filespath = dirpath;

            files = CONTEXT.getResources().getAssets().list(dirpath);// 获取第一层文件夹
            for(int i = 0;i < files.length;i++){
                // codeVersion.xml is skipped at the first level, so the copy in external storage
                // is left as it is.
                if("codeVersion.xml".equals(files[i]))continue;

                // Any first-level entry whose name contains a dot is copied as a file; every other
                // entry is treated as a directory.
                if(files[i].contains(".")){// 文件
                    AppUtil.copyAssets(CONTEXT, filespath, PATH_EXTERNAL_STORAGE, files[i]);
                }else{// 文件夹
                    dirpath = filespath+File.separator+files[i];
                    String targetDir = PATH_EXTERNAL_STORAGE+File.separator+files[i];

                    File file = new File(targetDir);
                    // The target directory is created before its entries are copied. Only one
                    // level is listed, and each second-level entry is handed to copyAssets as it
                    // is.
                    file.mkdirs();

                    String[] finalFiles = CONTEXT.getResources().getAssets().list(dirpath);// 获取第二层文件夹
                    for(int j = 0;j < finalFiles.length;j++){
                        AppUtil.copyAssets(CONTEXT, dirpath, targetDir, finalFiles[j]);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        {// copy inside
            AppUtil.copyAssets(CONTEXT,
                    CONTEXT.getString(R.string.config_assets_copy_app_dir),
                    PATH_APP_INSIDE);
        }
    }

    /**
     * Returns false immediately after posting the dialog, without waiting, so doInBackground ends
     * and the dialog's only button finishes the activity.
     */
    private boolean checkNetwork() {
        // 检测网络
        if(!AppUtil.networkConnected(CONTEXT)){
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_not_in_network,R.string.dialog_msg_not_in_network);
                    builder.setPositiveButton(R.string.dialog_confirm,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                            NativeCallJava.analysisEvent("alert_confirm_checkNetwork","");
                            AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                        }
                    });
                    builder.show();
                    NativeCallJava.analysisEvent("alert_show_checkNetwork","");
                }
            });
            return false;
        }
        return true;
    }

    /**
     * Only on mobile data does it show the media size from the DOWNLOAD_MEDIA_SIZE manifest
     * meta-data and block until the user continues. On Wi-Fi it returns without waiting.
     */
    private void checkWifi() throws InterruptedException {
        if (!AppUtil.isWifi(CONTEXT)){
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    // Stays empty when the package lookup throws NameNotFoundException, so the
                    // message is shown without a size.
                    String downloadSize = "";
                    try {
                        PackageManager packageManager = CONTEXT.getPackageManager();
                        ApplicationInfo applicationInfo = packageManager.getApplicationInfo(CONTEXT.getPackageName(), PackageManager.GET_META_DATA);
                        downloadSize = applicationInfo.metaData.get("DOWNLOAD_MEDIA_SIZE").toString();
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    AlertDialog.Builder builder = AppUtil.createBuilder(CONTEXT.getString(R.string.dialog_title_not_wifi),CONTEXT.getString(R.string.dialog_msg_not_wifi) + downloadSize);
                    builder.setPositiveButton(R.string.dialog_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                            NativeCallJava.analysisEvent("alert_continue_Media_checkWifi","");
                            resumeLock();
                        }
                    });
                    builder.setNeutralButton(R.string.dialog_exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,int which) {
                            dialog.dismiss();
                            AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                        }
                    });
                    builder.show();
                    NativeCallJava.analysisEvent("alert_show_Media_checkWifi","");
                }
            });
            // The continue button calls resumeLock; the exit button finishes the activity and does
            // not notify.
            mPauseLock.wait();
        }
    }

    /**
     * Dispatches on the shell result. Resource and no-update results go on to the code-version
     * check, UPDATE_PACKAGE follows the forced-APK path and returns false, and the two failure
     * codes show a dialog. Results with no case here leave the switch, and the method returns
     * true.
     */
    private boolean shellCheckVersion() throws InterruptedException {
        Param paramInit = createParam(0,0,R.string.progress_check_update,false);
        paramInit.put(PARAM_KEY_PROGRESS_TYPE,PROGRESS_TYPE_RESVALUE);
        publishProgress(paramInit);

        int shellVersionResult = shellCheckVersion(PATH_EXTERNAL_STORAGE,CONTEXT.getPackageName());
        switch (UpdateResult.getType(shellVersionResult)) {

            case UPDATE_RESOURCE:
            case UPDATE_CROSS_RES:
            case UPDATE_CROSS_AND_NOMAL_RES:
            case UPDATE_NONE:
                // A code result other than UPDATE_NONE or UPDATE_CODE reaches the break below, and
                // the method returns true.
                int codeVersionResult = shellCheckCodeVersion();
                if(codeVersionResult == UpdateResult.UPDATE_NONE.typeCode) {
                    break;
                }
                if(codeVersionResult == UpdateResult.UPDATE_CODE.typeCode) {
                    // Uses the same 1024-byte units and the same 10240 threshold as the client
                    // check before asking whether to download on mobile data.
                    int updateSize = getUpdateFileSize(codeVersionResult);
                    if(!AppUtil.isWifi(CONTEXT) && updateSize > 10*1024) {
                        HANDLER.post(new Runnable() {
                            @Override
                            public void run() {
                                AlertDialog.Builder builder = AppUtil.createBuilder(CONTEXT.getString(R.string.dialog_title_update),
                                        CONTEXT.getString(R.string.dialog_msg_update) + AppUtil.getPrintSize(updateSize * 1024));
                                builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        NativeCallJava.analysisEvent("alert_confirm_shellCheckVersion","");
                                        resumeLock();
                                    }
                                });
                                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                                    }
                                });
                                builder.show();

                                NativeCallJava.analysisEvent("alert_show_shellCheckVersion","");
                            }
                        });
                        mPauseLock.wait();
                    }

                    // Only a failed download or unzip stops the pipeline; a successful code update
                    // lets doInBackground go on to load the new game library.
                    if(!downloadCode()){
                        return false;
                    }
                }
                break;
            case UPDATE_PACKAGE:
                // A non-empty forceMd5 preference means downloadPackage finished an earlier
                // download. If force.apk is also present, it is installed without downloading
                // again, and the pipeline stops.
                File file = new File(PATH_EXTERNAL_STORAGE +"force.apk");
                String md5 = GameContext.SHELL_SP.getString("forceMd5", "");
                if(!md5.isEmpty() && file.exists()) {
                    String apkPath = PATH_EXTERNAL_STORAGE +"force.apk";
                    AppUtil.installApk(CONTEXT, apkPath);
                    return false;
                }

                // force.apk exists without the success marker. After the user confirms continuing,
                // downloadPackage is called, and the method returns false whatever the result.
                if(file.exists()) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_update_force_apk_exist,R.string.dialog_msg_update_force_apk_exist);
                            builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    NativeCallJava.analysisEvent("alert_confirm_continueUpdateAPK","");
                                    resumeLock();
                                }
                            });
                            builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                                }
                            });
                            builder.show();
                            NativeCallJava.analysisEvent("alert_show_continueUpdateAPK","");
                        }
                    });
                    mPauseLock.wait();
                    downloadPackage();
                    return false;
                }

                // Stops before the forced download when the free-space check on external storage
                // fails; that dialog finishes the activity and never notifies the lock.
                if(!AppUtil.haveEnoughFree(PATH_EXTERNAL_STORAGE, 3072)) {
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_not_enough_free,R.string.dialog_msg_not_enough_free);
                            builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    NativeCallJava.analysisEvent("alert_confirm_forceAPK_notFree","");
                                    AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                                }
                            });
                            builder.show();
                            NativeCallJava.analysisEvent("alert_show_forceAPK_notFree","");
                        }
                    });
                    return false;
                }
                // The forced-update dialog has only a confirm button, and resumeLock is the only
                // way forward.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = AppUtil.createBuilder(CONTEXT.getString(R.string.dialog_title_update_force),CONTEXT.getString(R.string.dialog_msg_update_force));
                        builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NativeCallJava.analysisEvent("alert_confirm_forceUpdateApk","");
                                resumeLock();
                            }
                        });
                        builder.show();
                        NativeCallJava.analysisEvent("alert_show_forceUpdateApk","");
                    }
                });
                mPauseLock.wait();

                // Always returns false: installation, the URL redirect or the failure dialog is
                // handled inside downloadPackage.
                downloadPackage();
                return false ;
            case RESULT_FAILURE:
            case RESULT_DOWNLOAD_FILE_FAILURE:
                resultFailure(shellVersionResult);
                return false;
        }
        return true;
    }

    /**
     * Downloads the code pak into external storage while the shell-counter poller runs. It then
     * unzips the pak into PATH_APP_INSIDE, deletes the archive and marks the code version as
     * changed. UPDATE_COMPLETE is set on every exit so the poller always stops.
     */
    private boolean downloadCode() {
        notifyProgress(createParam(0, 0, R.string.progress_code_update, false));

        String file = PATH_EXTERNAL_STORAGE + "libSwordsman.code";
        // AppUtil.is64Bit() is passed so the native side can pick the variant for this device.
        int codeResult = downLoadCodePak(file, AppUtil.is64Bit());
        if (codeResult != UpdateResult.RESULT_SUCCESS.typeCode) {
            resultFailure(codeResult);
            UPDATE_COMPLETE = true;
            return false;
        } else {
            try {
                AppUtil.unZipFolder(file, PATH_APP_INSIDE);
                AppUtil.deleteFile(new File(file));
                // Runs only after the unzip and delete succeed. If either throws, the version is
                // not marked, and RESULT_UNZIP_FAILURE reaches the default failure dialog.
                setCodeVersionChange();
            } catch (Exception e) {
                e.printStackTrace();
                resultFailure(UpdateResult.RESULT_UNZIP_FAILURE.typeCode);
                UPDATE_COMPLETE = true;
                return false;
            }
        }
        UPDATE_COMPLETE = true;
        return true;
    }

    /**
     * Maps a result code to a dialog. RESULT_DOWNLOAD_FILE_FAILURE offers a retry; RESULT_FAILURE
     * and every other code go to dialogFailure, which finishes the activity.
     */
    private void resultFailure(int resultCode) {
        switch (UpdateResult.getType(resultCode)) {
            case RESULT_FAILURE:
                dialogFailure();
                break;

            case RESULT_DOWNLOAD_FILE_FAILURE:
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_update_continue_check, R.string.dialog_msg_update_continue_check);
                        builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                NativeCallJava.analysisEvent("alert_continue_update_netFailure","");
                                // A fresh task is created because an AsyncTask instance can be
                                // executed only once. The shared TASK_VERSION_AND_DOWNLOAD field
                                // is pointed at the new instance.
                                HANDLER.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        TASK_VERSION_AND_DOWNLOAD = new VersionCheckAndDownload();
                                        TASK_VERSION_AND_DOWNLOAD.execute();
                                    }
                                });
                            }
                        });
                        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                            }
                        });
                        builder.show();
                        NativeCallJava.analysisEvent("alert_show_update_netFailure","");
                    }
                });
                break;

            default:
                dialogFailure();
                break;
        }
    }

    /**
     * Per-instance monitor. doInBackground holds it and the helpers wait on it, while the dialog
     * buttons wake them through resumeLock.
     */
    private final Object mPauseLock = new Object();

    /**
     * Called from dialog handlers on the UI thread. notifyAll must be called while owning the
     * monitor, and the waiting thread resumes only after this block exits.
     */
    private void resumeLock(){
        synchronized(mPauseLock){
            mPauseLock.notifyAll();
        }
    }

    /**
     * Downloads the forced APK to external storage, with the channel suffix appended to the
     * package name. UPDATE_COMPLETE is set as soon as the native call returns, so the poller stops
     * before any outcome is handled.
     */
    private void downloadPackage() {
        notifyProgress(createParam(0, 0, R.string.progress_package_update, false));

        String packageval = AppUtil.getPackageName(CONTEXT) + CHANNEL_SUB;
        final String apk = PATH_EXTERNAL_STORAGE + "force.apk";
        int forceResult = downLoadForcePak(packageval, apk);
        UPDATE_COMPLETE = true;
        // For the go-to-URL result, an SDK whose forceUpdate() returns true handles the update
        // itself; otherwise the native redirect runs.
        if (forceResult == UpdateResult.UPDATE_PACKAGE_GOTOURL.typeCode) {
            if(null != GameContext.SDK && GameContext.SDK.forceUpdate()){
                return;
            }
            downLoadForcePakGoToUrl();
        } else {
            if (forceResult != UpdateResult.RESULT_SUCCESS.typeCode) {
                resultFailure(forceResult);
            } else {
                // Writes the marker that the next shell check reads, so a later run installs the
                // existing force.apk without downloading again. commit() writes synchronously
                // before the install is posted.
                GameContext.SHELL_SP.edit().putString("forceMd5","pak download success").commit();
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtil.installApk(CONTEXT,apk);
                    }
                });
            }
        }
    }

    /**
     * Takes string resource ids, where 0 becomes an empty string; for example, createParam(0, 0,
     * tip, false) clears both version labels. The type key is not set here.
     */
    private Param createParam(int cur,int update,int tip,boolean isClient){
        String cur_version = cur==0?"":CONTEXT.getString(cur);
        String up_version = update==0?"":CONTEXT.getString(update);
        String tip_value = tip==0?"":CONTEXT.getString(tip);

        Param param = new Param();

        param.put(PARAM_KEY_PROGRESS_TIP, tip_value);
        param.put(PARAM_KEY_RES_CUR_VERSION,cur_version);
        param.put(PARAM_KEY_RES_UP_VERSION,up_version);
        param.put(PARAM_KEY_LIB_CLIENT,isClient);

        return param;
    }

    /**
     * Takes ready-made text instead of resource ids; the client pack downloads use it to pass the
     * version strings.
     */
    private Param createParam(String cur,String update,String tip,boolean isClient){
        Param param = new Param();

        param.put(PARAM_KEY_PROGRESS_TIP, tip);
        param.put(PARAM_KEY_RES_CUR_VERSION,cur);
        param.put(PARAM_KEY_RES_UP_VERSION,update);
        param.put(PARAM_KEY_LIB_CLIENT,isClient);

        return param;
    }

    /**
     * Shows a single-button failure dialog whose confirm button finishes the activity.
     */
    private void dialogFailure() {
        HANDLER.post(new Runnable() {
            @Override
            public void run(){
                AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_update_fail,R.string. dialog_msg_update_fail);;
                builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        NativeCallJava.analysisEvent("alert_confirm_updateFailure","");
                        AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                    }
                });
                builder.show();
                NativeCallJava.analysisEvent("alert_show_updateFailure","");
            }
        });
    }

    /**
     * Values of the type key that onProgressUpdate switches on.
     */
    private static final int PROGRESS_TYPE_RESVALUE = 1;
    private static final int PROGRESS_TYPE_PROGRESS = 2;

    /**
     * Publishes the Param once as RESVALUE so the labels update, then starts a new thread that
     * polls the native counters every 25 ms. The caller must set UPDATE_COMPLETE afterwards, or
     * the thread never ends. The poller mutates the same Param object that the UI thread reads.
     */
    private void notifyProgress(final Param param){
        UPDATE_COMPLETE = false;
        param.put(PARAM_KEY_PROGRESS_TYPE,PROGRESS_TYPE_RESVALUE);
        publishProgress(param);
        new Thread(new Runnable() {
            @Override
            public void run(){
                while(true){
                    String progressText;

                    boolean isClient = param.getBoolean(PARAM_KEY_LIB_CLIENT);

                    // Both counters are read on every pass, from the client or shell side as
                    // chosen by the isClient key.
                    long downloadSize = isClient?getClientCurDownLoadSize():getCurDownLoadSize();
                    long totalSize = isClient?getClientDownLoadSize():getDownLoadSize();

                    // Checked after the counters are read. The final publish carries an empty
                    // progress text, which onProgressUpdate turns into the validation message
                    // before this thread returns.
                    if(UPDATE_COMPLETE){
                        param.put(PARAM_KEY_PROGRESS_TYPE,PROGRESS_TYPE_PROGRESS);
                        param.put(PARAM_KEY_PROGRESS,"");
                        publishProgress(param);
                        return;
                    }
                    // Until native code reports a non-zero total, the type stays RESVALUE and the
                    // labels from the first publish are shown again unchanged.
                    if(totalSize != 0){
                        param.put(PARAM_KEY_PROGRESS_TYPE,PROGRESS_TYPE_PROGRESS);
                        progressText = AppUtil.getPrintSize(downloadSize)+"/"+AppUtil.getPrintSize(totalSize);
                        param.put(PARAM_KEY_PROGRESS,progressText);
                    }
                    publishProgress(param);
                    try {
                        Thread.sleep(25);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Does nothing when the task was cancelled or returned false. Otherwise it allows frame
     * rendering, starts the render task and clears the shared task reference.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if (isCancelled()) return;

        if (!result) return;

        CAN_RENDER_FRAME = true;

        new StartRenderGameTask().execute();

        TASK_VERSION_AND_DOWNLOAD = null;
    }

    /**
     * Sets the shared flag, which stops whichever poller is currently running.
     */
    public void unzipPublishProgress() {
        UPDATE_COMPLETE = true;
    }

    /**
     * The config integer selects the media mode. With 0 nothing is checked; with 4 a bank download
     * runs once; every other value checks the media packs and restores them from the temp
     * directory or downloads them. Returns false only when a download fails.
     */
    public boolean checkDownloadMedia(){
        Resources r = CONTEXT.getResources();
        int downloadType = r.getInteger(R.integer.config_cdn_res_download_type);
        switch (downloadType) {
            case 0:
                break;
            case 1:
            case 2:
            case 3:
            // Because case 4 appears explicitly below, the value 4 matches it directly, and only
            // values outside 0 to 4 reach this default branch.
            default:
                String media1Md5;
                String media2Md5;

                // Each mode fills in the stored MD5 for the packs it reads from preferences and
                // passes the literal "exist" for the others. A value outside 1 to 3 passes "exist"
                // for both packs.
                switch (downloadType) {
                    case 1:
                        media1Md5 = GameContext.SHELL_SP.getString("media1Md5", "");
                        media2Md5 = "exist";
                        break;
                    case 2:
                        media2Md5 = GameContext.SHELL_SP.getString("media2Md5", "");
                        media1Md5 = GameContext.SHELL_SP.getString("media1Md5", "");
                        break;
                    case 3:
                        media1Md5 = GameContext.SHELL_SP.getString("media1Md5", "");
                        media2Md5 = GameContext.SHELL_SP.getString("media2Md5", "");
                        break;
                    default:
                        media1Md5 = "exist";
                        media2Md5 = "exist";
                        break;
                }

                // A return of 0 means the packs in external storage pass the check, and nothing
                // else runs.
                if (checkPakBag(PATH_EXTERNAL_STORAGE, media1Md5, media2Md5) == 0) {
                    return true;
                } else {
                    // A return of 0 means the temp directory holds valid packs; they are copied
                    // into PATH_APP_INSIDE instead of being downloaded.
                    if(validationMedia(2, PATH_EXTERNAL_STORAGE_TEMP, PATH_EXTERNAL_STORAGE, downloadType) == 0){
                        Param param = createParam(0, 0, R.string.progress_copy_downloaded_media, false);
                        param.put(PARAM_KEY_PROGRESS_TYPE,PROGRESS_TYPE_RESVALUE);
                        publishProgress(param);
                        copyMediaPak(PATH_EXTERNAL_STORAGE_TEMP, PATH_APP_INSIDE, downloadType);
                    }else {
                        try {
                            checkWifi();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // When the base version string has more than three characters, its last
                        // two are dropped before comparing with the app version name. For example,
                        // a six-character string is compared by its first four. On a mismatch the
                        // temp directory is deleted before downloading.
                        String versionCode = getShellBaseVersion(PATH_EXTERNAL_STORAGE);
                        if(versionCode.length() > 3) versionCode = versionCode.substring(0,versionCode.length()-2);
                        if(!versionCode.equals(AppUtil.getVersionName(CONTEXT)))
                            AppUtil.delete(PATH_EXTERNAL_STORAGE_TEMP);

                        notifyProgress(createParam(0, 0, R.string.progress_download_media, false));

                        // Starts as success, so a mode with no download case here passes the check
                        // below without downloading anything.
                        int result = UpdateResult.RESULT_SUCCESS.typeCode;
                        switch (downloadType) {
                            case 1:
                                result = downLoadMedia1Pak(2, PATH_EXTERNAL_STORAGE_TEMP);
                                break;
                            case 2:
                                downLoadMedia2Pak(2, PATH_EXTERNAL_STORAGE_TEMP);
                                result = downLoadMedia1Pak(2, PATH_EXTERNAL_STORAGE_TEMP);
                                if (UpdateResult.success(result))
                                    result = downLoadMedia2Pak(2, PATH_EXTERNAL_STORAGE_TEMP);
                                break;
                            case 3:
                                // In mode 3, pack 2 is downloaded only if pack 1 succeeded.
                                result = downLoadMedia1Pak(2, PATH_EXTERNAL_STORAGE_TEMP);
                                if (UpdateResult.success(result))
                                    result = downLoadMedia2Pak(2, PATH_EXTERNAL_STORAGE_TEMP);
                                break;
                        }
                        // Stops the poller before posting a dialog whose only button finishes the
                        // activity.
                        if (!UpdateResult.success(result)) {
                            UPDATE_COMPLETE = true;
                            HANDLER.post(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_media_download_fail,R.string. dialog_msg_media_download_fail);;
                                    builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,int which) {
                                            dialog.dismiss();
                                            NativeCallJava.analysisEvent("alert_confirm_media_downloadFail","");
                                            AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                                        }
                                    });
                                    builder.show();
                                    NativeCallJava.analysisEvent("alert_show_media_downloadFail","");
                                }
                            });
                            return false;
                        }
                        UPDATE_COMPLETE = true;
                    }
                }

                break;
            // Runs at most once per install: download_zip_flag is stored only after downLoadBank
            // succeeds, and it makes later launches skip this case.
            case 4:
                if(GameContext.SHELL_SP.getBoolean("download_zip_flag",false))
                    break;

                try {
                    checkWifi();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                notifyProgress(createParam(0, 0, R.string.progress_download_media, false));

                if (!UpdateResult.success(downLoadBank(2, PATH_APP_INSIDE))) {
                    UPDATE_COMPLETE = true;
                    HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog.Builder builder = AppUtil.createBuilder(R.string.dialog_title_media_download_fail,R.string. dialog_msg_media_download_fail);;
                            builder.setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int which) {
                                    dialog.dismiss();
                                    NativeCallJava.analysisEvent("alert_confirm_media_downloadFail","");
                                    AppUtil.activityFinish(CONTEXT, VersionCheckAndDownload.this);
                                }
                            });
                            builder.show();
                            NativeCallJava.analysisEvent("alert_show_media_downloadFail","");
                        }
                    });
                    return false;
                }
                // commit() persists the flag synchronously before the poller is stopped and the
                // pipeline goes on.
                GameContext.SHELL_SP.edit().putBoolean("download_zip_flag", true).commit();
                UPDATE_COMPLETE = true;
                break;
        }
        return true;
    }

    /**
     * Result codes shared with native code: values in the 100s describe what needs updating, and
     * values in the 200s report outcomes.
     */
    private enum UpdateResult {
        UPDATE_NONE(100),
        UPDATE_PACKAGE(101),
        UPDATE_RESOURCE(102),
        UPDATE_CROSS_RES(103),
        UPDATE_CROSS_AND_NOMAL_RES(104),
        UPDATE_CODE(105),
        UPDATE_PACKAGE_GOTOURL(106),

        RESULT_SUCCESS(200),
        RESULT_FAILURE(201),
        RESULT_DOWNLOAD_FILE_FAILURE(202),
        RESULT_IS_LOADING(203),
        RESULT_UNZIP_FAILURE(204),
        RESULT_OTHER_FAILURE(205);

        UpdateResult(int typeCode) {
            this.typeCode = typeCode;
        }

        public int typeCode;

        /**
         * Scans the values in declaration order. Any code that matches none, such as 0, maps to
         * RESULT_OTHER_FAILURE, which resultFailure sends to the generic failure dialog.
         */
        public static UpdateResult getType(int type) {
            for (UpdateResult ur : UpdateResult.values()) {
                if (ur.typeCode == type)
                    return ur;
            }
            return RESULT_OTHER_FAILURE;
        }

        /**
         * Only an exact 200 counts as success; a code such as RESULT_IS_LOADING (203) is treated
         * as failure.
         */
        public static boolean success(int code) {
            return code == RESULT_SUCCESS.typeCode;
        }
    }

    //检查媒体包
    public static native int checkPakBag(String storagePath, String media1Md5, String media2Md5);
    /**
     * Callers treat a return of 0 from checkPakBag and validationMedia as a pass. downloadType is
     * the same config mode that checkDownloadMedia switches on.
     */
    public static native void copyMediaPak(String srcPath, String destPath, int downloadType);
    public static native int downLoadBank(int tag, String path);
    public static native int validationMedia(int tag, String tempPath, String storagePath, int downloadType);

    /**
     * 启动游戏后检查版本，更新版本
     *
     */
    public static native void init(AssetManager assetManager);
    /**
     * Shell-side setters that doInBackground calls right after init and before any shell check.
     */
    public static native void setWeekPakPath(String s);
    public static native void setStoragePath(String s);
    public static native void setShellPlatForm(String s);
    public static native int shellCheckVersion(String mData, String packageStr);
    public static native int checkResVersion(String versionPath, int tag, String packageStr);
    public static native int clientUpdateCrossResPak();
    public static native int clientUpdateResPak();

    /**
     * Its result is shown as size * 1024 bytes, so the size is counted in units of 1024 bytes.
     */
    public static native int getUpdateFileSize(int i);
    public static native int downLoadForcePak(String packageStr, String url);
    /**
     * The shell-side download counters that the poller reads when isClient is false.
     */
    public static native long getDownLoadSize();
    public static native long getCurDownLoadSize();
    public static native String getShellBaseVersion(String appPath);
    public static native void downLoadForcePakGoToUrl();

    /**
     * Called from shellCheckVersion, where only UPDATE_CODE leads to downLoadCodePak and
     * setCodeVersionChange.
     */
    public static native int shellCheckCodeVersion();
    public static native void setCodeVersionChange();
    public static native int downLoadCodePak(String s, boolean isX64);

    public static native int downLoadMedia1Pak(int tag, String path);
    public static native int downLoadMedia2Pak(int tag, String path);

    //New Interface
    public static native int getClientUpdateFileSize(int i);
    /**
     * Its result is either an UpdateResult code or the four-digit flag set that clientCheckVersion
     * decodes.
     */
    public static native int checkResVersionNew(String versionPath, int tag, String packageStr);
    public static native int getClientUpdateFileSizeNew(int i);
    /**
     * clientCheckVersion passes 4, 3, 2 or 1, matching the first to the last digit of the flag
     * set.
     */
    public static native int clientUpdateResPakNew(int srcVerIdx);
    /**
     * The client-side download counters that the poller reads when isClient is true.
     */
    public static native long getClientDownLoadSize();
    public static native long getClientCurDownLoadSize();

    /**
     * Supply the version strings shown in the labels during client pack downloads.
     */
    public static native String getCurVersion(String active);
    public static native String getUpVersion();

    /**
     * Called in doInBackground only after AppUtil.mLoadLibrary has loaded the game library.
     */
    public static native void clientVersionInit(AssetManager assetManager);
    public static native void setClientPlatForm(String platForm);
    public static native void setClientPlatformChannel(String channel);
    public static native void setClientWeekPakPath(String weekPakPath);

}
