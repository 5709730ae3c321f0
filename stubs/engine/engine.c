/*
 * Stand-in for the native game engine and its updater (not rebuilt): built by gcc during the build into
 * libSwordsman, libGameVersionUpdate, libfmod and libfmodstudio. Every native method of the project's
 * classes prints one line "engine: name(args)" through Java's System.out and returns a plain value:
 * the update checks answer UPDATE_NONE (100), so the start goes on to rendering, and localDataDelpath
 * answers a folder in the app's files (GameContext.PATH_APP_INSIDE + "localdata/").
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <string.h>

static __thread char ring[8][2048];
static __thread int slot;

static const char *text(JNIEnv *env, jstring s) {
    char *buf = ring[slot++ % 8];
    const char *utf;
    if (s == NULL) {
        return "null";
    }
    utf = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, sizeof ring[0], "%s", utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return buf;
}

#define S(s) text(env, s)

static void say(JNIEnv *env, const char *fmt, ...) {
    char line[8192] = "engine: ";
    va_list ap;
    jclass system, printStream;
    jobject out;
    va_start(ap, fmt);
    vsnprintf(line + 8, sizeof line - 8, fmt, ap);
    va_end(ap);
    system = (*env)->FindClass(env, "java/lang/System");
    out = (*env)->GetStaticObjectField(env, system, (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    printStream = (*env)->GetObjectClass(env, out);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V"),
                           (*env)->NewStringUTF(env, line));
}

static jstring dataPath(JNIEnv *env) {
    char path[2048];
    jclass context = (*env)->FindClass(env, "shell/GameContext");
    jfieldID field = (*env)->GetStaticFieldID(env, context, "PATH_APP_INSIDE", "Ljava/lang/String;");
    snprintf(path, sizeof path, "%slocaldata/", text(env, (jstring) (*env)->GetStaticObjectField(env, context, field)));
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT void JNICALL Java_shell_BaseActivity_imageAddFile(JNIEnv *env, jclass cls, jstring pathImgName) {
    say(env, "imageAddFile(%s)", S(pathImgName));
}

JNIEXPORT jstring JNICALL Java_shell_BaseActivity_localDataDelpath(JNIEnv *env, jclass cls) {
    say(env, "localDataDelpath()");
    return dataPath(env);
}

JNIEXPORT void JNICALL Java_shell_BaseActivity_selectImageEnd(JNIEnv *env, jclass cls, jstring typepath, jstring smalltypepath, jstring content, jstring newstring) {
    say(env, "selectImageEnd(%s, %s, %s, %s)", S(typepath), S(smalltypepath), S(content), S(newstring));
}

JNIEXPORT void JNICALL Java_shell_NativeCallJava_OthersResDownloadOver(JNIEnv *env, jclass cls, jint msg) {
    say(env, "OthersResDownloadOver(%d)", (int) msg);
}

JNIEXPORT jint JNICALL Java_shell_NativeCallJava_UpdateDownLoadFileThreadFun(JNIEnv *env, jclass cls, jstring outFile, jstring urlPre, jint type) {
    say(env, "UpdateDownLoadFileThreadFun(%s, %s, %d)", S(outFile), S(urlPre), (int) type);
    return 0;
}

JNIEXPORT void JNICALL Java_shell_NativeCallJava_UpdateFileThreadDownLoadOver(JNIEnv *env, jclass cls, jint ret, jstring addr, jint type) {
    say(env, "UpdateFileThreadDownLoadOver(%d, %s, %d)", (int) ret, S(addr), (int) type);
}

JNIEXPORT jint JNICALL Java_shell_NativeCallJava_UpdateOthersRes(JNIEnv *env, jclass cls, jstring urlPre, jint type) {
    say(env, "UpdateOthersRes(%s, %d)", S(urlPre), (int) type);
    return 0;
}

JNIEXPORT void JNICALL Java_shell_NativeCallJava_dataSaftyCheck(JNIEnv *env, jclass cls, jstring str) {
    say(env, "dataSaftyCheck(%s)", S(str));
}

JNIEXPORT void JNICALL Java_shell_NativeCallJava_getRoleMsg(JNIEnv *env, jclass cls) {
    say(env, "getRoleMsg()");
}

JNIEXPORT void JNICALL Java_shell_NativeCallJava_getServerXml(JNIEnv *env, jclass cls, jint type) {
    say(env, "getServerXml(%d)", (int) type);
}

JNIEXPORT void JNICALL Java_shell_NativeCallJava_keycodeBack(JNIEnv *env, jclass cls) {
    say(env, "keycodeBack()");
}

JNIEXPORT void JNICALL Java_shell_NativeCallJava_sendPhoneAlbumSaveResult(JNIEnv *env, jclass cls, jstring saveResult) {
    say(env, "sendPhoneAlbumSaveResult(%s)", S(saveResult));
}

JNIEXPORT jstring JNICALL Java_shell_nebula_GameEditBoxAndImm_getOpentionText(JNIEnv *env, jclass cls) {
    say(env, "getOpentionText()");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_shell_nebula_GameEditBoxAndImm_setEditTextDialogResult(JNIEnv *env, jclass cls, jstring result) {
    say(env, "setEditTextDialogResult(%s)", S(result));
}

JNIEXPORT void JNICALL Java_shell_nebula_GameEditBoxAndImm_setEditTextShow(JNIEnv *env, jclass cls, jboolean show) {
    say(env, "setEditTextShow(%s)", show ? "true" : "false");
}

JNIEXPORT void JNICALL Java_shell_nebula_GameSensorEventListener_acceleratorDataUpdate(JNIEnv *env, jclass cls, jfloat x, jfloat y, jfloat z) {
    say(env, "acceleratorDataUpdate(%g, %g, %g)", (double) x, (double) y, (double) z);
}

JNIEXPORT void JNICALL Java_shell_nebula_GameSensorEventListener_gyroDataUpdate(JNIEnv *env, jclass cls, jfloat gx, jfloat gy, jfloat gz) {
    say(env, "gyroDataUpdate(%g, %g, %g)", (double) gx, (double) gy, (double) gz);
}

JNIEXPORT void JNICALL Java_shell_nebula_GameVideoPlayer_isPlayMovie(JNIEnv *env, jclass cls) {
    say(env, "isPlayMovie()");
}

JNIEXPORT void JNICALL Java_shell_nebula_GameVideoPlayer_stopMovie(JNIEnv *env, jclass cls) {
    say(env, "stopMovie()");
}

JNIEXPORT void JNICALL Java_shell_nebula_GameWebView_sendMsgToClient(JNIEnv *env, jclass cls, jstring msg) {
    say(env, "sendMsgToClient(%s)", S(msg));
}

JNIEXPORT void JNICALL Java_shell_nebula_opengles_NebulaGameGLSurfaceView_engineInitNew(JNIEnv *env, jclass cls, jstring appPath, jstring projectPath, jstring apkPath, jstring storagePath, jstring obbPath, jint width, jint height, jint densityDpi, jobject assetManager, jint screenWidth, jint screenHeight) {
    say(env, "engineInitNew(%s, %s, %s, %s, %s, %d, %d, %d, <AssetManager>, %d, %d)", S(appPath), S(projectPath), S(apkPath), S(storagePath), S(obbPath), (int) width, (int) height, (int) densityDpi, (int) screenWidth, (int) screenHeight);
}

JNIEXPORT void JNICALL Java_shell_nebula_opengles_NebulaGameGLSurfaceView_resetWindow(JNIEnv *env, jclass cls, jint width, jint height) {
    say(env, "resetWindow(%d, %d)", (int) width, (int) height);
}

JNIEXPORT void JNICALL Java_shell_nebula_opengles_NebulaGameGLSurfaceView_screenShotEnd(JNIEnv *env, jclass cls, jstring path, jstring smallPath, jstring name) {
    say(env, "screenShotEnd(%s, %s, %s)", S(path), S(smallPath), S(name));
}

JNIEXPORT void JNICALL Java_shell_nebula_opengles_NebulaGameGLSurfaceView_sendLuaUserScreenShoot(JNIEnv *env, jclass cls, jstring path, jstring smallPath, jstring name) {
    say(env, "sendLuaUserScreenShoot(%s, %s, %s)", S(path), S(smallPath), S(name));
}

JNIEXPORT void JNICALL Java_shell_nebula_opengles_NebulaGameGLSurfaceView_tick(JNIEnv *env, jclass cls) {
    say(env, "tick()");
}

JNIEXPORT void JNICALL Java_shell_nebula_task_StartRenderGameTask_getAnnouncementMsgFunction(JNIEnv *env, jclass cls, jint client) {
    say(env, "getAnnouncementMsgFunction(%d)", (int) client);
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_checkPakBag(JNIEnv *env, jclass cls, jstring storagePath, jstring media1Md5, jstring media2Md5) {
    say(env, "checkPakBag(%s, %s, %s)", S(storagePath), S(media1Md5), S(media2Md5));
    return 0;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_checkResVersion(JNIEnv *env, jclass cls, jstring versionPath, jint tag, jstring packageStr) {
    say(env, "checkResVersion(%s, %d, %s)", S(versionPath), (int) tag, S(packageStr));
    return 100;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_checkResVersionNew(JNIEnv *env, jclass cls, jstring versionPath, jint tag, jstring packageStr) {
    say(env, "checkResVersionNew(%s, %d, %s)", S(versionPath), (int) tag, S(packageStr));
    return 100;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_clientUpdateCrossResPak(JNIEnv *env, jclass cls) {
    say(env, "clientUpdateCrossResPak()");
    return 0;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_clientUpdateResPak(JNIEnv *env, jclass cls) {
    say(env, "clientUpdateResPak()");
    return 0;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_clientUpdateResPakNew(JNIEnv *env, jclass cls, jint srcVerIdx) {
    say(env, "clientUpdateResPakNew(%d)", (int) srcVerIdx);
    return 0;
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_clientVersionInit(JNIEnv *env, jclass cls, jobject assetManager) {
    say(env, "clientVersionInit(<AssetManager>)");
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_copyMediaPak(JNIEnv *env, jclass cls, jstring srcPath, jstring destPath, jint downloadType) {
    say(env, "copyMediaPak(%s, %s, %d)", S(srcPath), S(destPath), (int) downloadType);
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_downLoadBank(JNIEnv *env, jclass cls, jint tag, jstring path) {
    say(env, "downLoadBank(%d, %s)", (int) tag, S(path));
    return 0;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_downLoadCodePak(JNIEnv *env, jclass cls, jstring s, jboolean isX64) {
    say(env, "downLoadCodePak(%s, %s)", S(s), isX64 ? "true" : "false");
    return 0;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_downLoadForcePak(JNIEnv *env, jclass cls, jstring packageStr, jstring url) {
    say(env, "downLoadForcePak(%s, %s)", S(packageStr), S(url));
    return 0;
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_downLoadForcePakGoToUrl(JNIEnv *env, jclass cls) {
    say(env, "downLoadForcePakGoToUrl()");
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_downLoadMedia1Pak(JNIEnv *env, jclass cls, jint tag, jstring path) {
    say(env, "downLoadMedia1Pak(%d, %s)", (int) tag, S(path));
    return 0;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_downLoadMedia2Pak(JNIEnv *env, jclass cls, jint tag, jstring path) {
    say(env, "downLoadMedia2Pak(%d, %s)", (int) tag, S(path));
    return 0;
}

JNIEXPORT jlong JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getClientCurDownLoadSize(JNIEnv *env, jclass cls) {
    say(env, "getClientCurDownLoadSize()");
    return 0;
}

JNIEXPORT jlong JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getClientDownLoadSize(JNIEnv *env, jclass cls) {
    say(env, "getClientDownLoadSize()");
    return 0;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getClientUpdateFileSize(JNIEnv *env, jclass cls, jint i) {
    say(env, "getClientUpdateFileSize(%d)", (int) i);
    return 0;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getClientUpdateFileSizeNew(JNIEnv *env, jclass cls, jint i) {
    say(env, "getClientUpdateFileSizeNew(%d)", (int) i);
    return 0;
}

JNIEXPORT jlong JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getCurDownLoadSize(JNIEnv *env, jclass cls) {
    say(env, "getCurDownLoadSize()");
    return 0;
}

JNIEXPORT jstring JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getCurVersion(JNIEnv *env, jclass cls, jstring active) {
    say(env, "getCurVersion(%s)", S(active));
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jlong JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getDownLoadSize(JNIEnv *env, jclass cls) {
    say(env, "getDownLoadSize()");
    return 0;
}

JNIEXPORT jstring JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getShellBaseVersion(JNIEnv *env, jclass cls, jstring appPath) {
    say(env, "getShellBaseVersion(%s)", S(appPath));
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getUpVersion(JNIEnv *env, jclass cls) {
    say(env, "getUpVersion()");
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_getUpdateFileSize(JNIEnv *env, jclass cls, jint i) {
    say(env, "getUpdateFileSize(%d)", (int) i);
    return 0;
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_init(JNIEnv *env, jclass cls, jobject assetManager) {
    say(env, "init(<AssetManager>)");
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_setClientPlatForm(JNIEnv *env, jclass cls, jstring platForm) {
    say(env, "setClientPlatForm(%s)", S(platForm));
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_setClientPlatformChannel(JNIEnv *env, jclass cls, jstring channel) {
    say(env, "setClientPlatformChannel(%s)", S(channel));
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_setClientWeekPakPath(JNIEnv *env, jclass cls, jstring weekPakPath) {
    say(env, "setClientWeekPakPath(%s)", S(weekPakPath));
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_setCodeVersionChange(JNIEnv *env, jclass cls) {
    say(env, "setCodeVersionChange()");
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_setShellPlatForm(JNIEnv *env, jclass cls, jstring s) {
    say(env, "setShellPlatForm(%s)", S(s));
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_setStoragePath(JNIEnv *env, jclass cls, jstring s) {
    say(env, "setStoragePath(%s)", S(s));
}

JNIEXPORT void JNICALL Java_shell_nebula_task_VersionCheckAndDownload_setWeekPakPath(JNIEnv *env, jclass cls, jstring s) {
    say(env, "setWeekPakPath(%s)", S(s));
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_shellCheckCodeVersion(JNIEnv *env, jclass cls) {
    say(env, "shellCheckCodeVersion()");
    return 100;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_shellCheckVersion(JNIEnv *env, jclass cls, jstring mData, jstring packageStr) {
    say(env, "shellCheckVersion(%s, %s)", S(mData), S(packageStr));
    return 100;
}

JNIEXPORT jint JNICALL Java_shell_nebula_task_VersionCheckAndDownload_validationMedia(JNIEnv *env, jclass cls, jint tag, jstring tempPath, jstring storagePath, jint downloadType) {
    say(env, "validationMedia(%d, %s, %s, %d)", (int) tag, S(tempPath), S(storagePath), (int) downloadType);
    return 0;
}

JNIEXPORT void JNICALL Java_shell_thirdpart_ChannelSDK_accountChange(JNIEnv *env, jclass cls) {
    say(env, "accountChange()");
}

JNIEXPORT jboolean JNICALL Java_shell_thirdpart_ChannelSDK_getIsSubmittal(JNIEnv *env, jclass cls) {
    say(env, "getIsSubmittal()");
    return 0;
}

JNIEXPORT jstring JNICALL Java_shell_thirdpart_ChannelSDK_sendCommonMsgToClient(JNIEnv *env, jclass cls, jint id, jstring msg) {
    say(env, "sendCommonMsgToClient(%d, %s)", (int) id, S(msg));
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_shell_thirdpart_ChannelSDK_sendFatigueInfo(JNIEnv *env, jclass cls, jint msg, jstring accountId) {
    say(env, "sendFatigueInfo(%d, %s)", (int) msg, S(accountId));
}

JNIEXPORT void JNICALL Java_shell_thirdpart_ChannelSDK_sendLuaShareResult(JNIEnv *env, jclass cls, jstring result, jstring type) {
    say(env, "sendLuaShareResult(%s, %s)", S(result), S(type));
}

JNIEXPORT void JNICALL Java_shell_thirdpart_ChannelSDK_setAccountString(JNIEnv *env, jclass cls, jstring sdkId) {
    say(env, "setAccountString(%s)", S(sdkId));
}

JNIEXPORT void JNICALL Java_shell_thirdpart_ChannelSDK_setDeviceMsg(JNIEnv *env, jclass cls, jstring json) {
    say(env, "setDeviceMsg(%s)", S(json));
}

JNIEXPORT void JNICALL Java_shell_thirdpart_LiveShow173_SetGirlInfo(JNIEnv *env, jclass cls, jint info, jstring data) {
    say(env, "SetGirlInfo(%d, %s)", (int) info, S(data));
}

JNIEXPORT void JNICALL Java_shell_thirdpart_LiveShow173_SetGirlRoomInfo(JNIEnv *env, jclass cls, jint info, jstring data) {
    say(env, "SetGirlRoomInfo(%d, %s)", (int) info, S(data));
}

JNIEXPORT void JNICALL Java_shell_thirdpart_PWRDWebActivitySDK_syncWmWebCustomEvent(JNIEnv *env, jclass cls, jstring type, jstring data) {
    say(env, "syncWmWebCustomEvent(%s, %s)", S(type), S(data));
}
