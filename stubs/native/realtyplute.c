/*
 * Stand-in for the game's native library, librealtyplute.so (a plain stand-in: the game itself is
 * not here). Each native method the Java side declares logs its name and arguments through
 * android.util.Log.i with the tag "realtyplute", and returns 0 or "" where a value is due.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

#define TAG "realtyplute"

static void log_line(JNIEnv *env, const char *line)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    jstring tag = (*env)->NewStringUTF(env, TAG);
    jstring msg = (*env)->NewStringUTF(env, line);
    (*env)->CallStaticIntMethod(env, log, info, tag, msg);
    (*env)->DeleteLocalRef(env, msg);
    (*env)->DeleteLocalRef(env, tag);
    (*env)->DeleteLocalRef(env, log);
}

/* Logs "name(a, b, ...)"; each jstring argument is given as its text, null as "null". */
static void log_call(JNIEnv *env, const char *name, int count, jstring *args)
{
    char line[8192];
    int i;
    snprintf(line, sizeof line, "%s(", name);
    for (i = 0; i < count; i++) {
        const char *text = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : "null";
        if (i > 0)
            strncat(line, ", ", sizeof line - strlen(line) - 1);
        strncat(line, text, sizeof line - strlen(line) - 1);
        if (args[i])
            (*env)->ReleaseStringUTFChars(env, args[i], text);
    }
    strncat(line, ")", sizeof line - strlen(line) - 1);
    log_line(env, line);
}

static jstring int_text(JNIEnv *env, int value)
{
    char text[16];
    snprintf(text, sizeof text, "%d", value);
    return (*env)->NewStringUTF(env, text);
}

#define NO_ARGS(cls, method, name) \
    JNIEXPORT void JNICALL Java_##cls##_##method(JNIEnv *env, jclass c) { log_call(env, name, 0, NULL); }
#define STRING_ARGS(cls, method, ...) \
    JNIEXPORT void JNICALL Java_##cls##_##method(JNIEnv *env, jclass c, __VA_ARGS__)

/* org.cocos2dx.realtyplute.ChannelSDKUtils */
JNIEXPORT void JNICALL Java_org_cocos2dx_realtyplute_ChannelSDKUtils_channelLogin(JNIEnv *env, jclass c,
        jstring token, jstring timestamp, jstring openid, jstring loginKey, jint type_id)
{
    jstring args[5] = { token, timestamp, openid, loginKey, int_text(env, type_id) };
    log_call(env, "channelLogin", 5, args);
}
NO_ARGS(org_cocos2dx_realtyplute_ChannelSDKUtils, channelLogout, "channelLogout")
NO_ARGS(org_cocos2dx_realtyplute_ChannelSDKUtils, channelExit, "channelExit")
NO_ARGS(org_cocos2dx_realtyplute_ChannelSDKUtils, switchUser, "switchUser")
STRING_ARGS(org_cocos2dx_realtyplute_ChannelSDKUtils, updateVersionBack, jstring infoJson)
{
    log_call(env, "updateVersionBack", 1, &infoJson);
}
STRING_ARGS(org_cocos2dx_realtyplute_ChannelSDKUtils, updateVersionTestServer,
        jstring infoJson, jstring ip)
{
    jstring args[2] = { infoJson, ip };
    log_call(env, "updateVersionTestServer", 2, args);
}

/* org.cocos2dx.realtyplute.ChannelJniUtils */
STRING_ARGS(org_cocos2dx_realtyplute_ChannelJniUtils, setLoginData,
        jstring token, jstring user_id, jstring username)
{
    jstring args[3] = { token, user_id, username };
    log_call(env, "setLoginData", 3, args);
}

/* org.cocos2dx.realtyplute.DeviceIdentifier */
STRING_ARGS(org_cocos2dx_realtyplute_DeviceIdentifier, getDeviceId, jstring device_uuid)
{
    log_call(env, "getDeviceId", 1, &device_uuid);
}

/* org.cocos2dx.realtyplute.GameHelpDialog, GameNoticeDialog */
NO_ARGS(org_cocos2dx_realtyplute_GameHelpDialog, closeGameHelpBack, "closeGameHelpBack")
NO_ARGS(org_cocos2dx_realtyplute_GameNoticeDialog, closeGameNoticeBack, "closeGameNoticeBack")

/* com.talnolor.shell.IxbetroLogin ("_1" is JNI's escape of "_") */
NO_ARGS(com_talnolor_shell_IxbetroLogin, native_1getServerList, "native_getServerList")
STRING_ARGS(com_talnolor_shell_IxbetroLogin, native_1loginSuccess, jstring authInfo)
{
    log_call(env, "native_loginSuccess", 1, &authInfo);
}
JNIEXPORT jstring JNICALL Java_com_talnolor_shell_IxbetroLogin_native_1getCurrentPlayerInfo(JNIEnv *env, jclass c)
{
    log_call(env, "native_getCurrentPlayerInfo", 0, NULL);
    return (*env)->NewStringUTF(env, "");
}
NO_ARGS(com_talnolor_shell_IxbetroLogin, native_1excuteLogOutCallBack, "native_excuteLogOutCallBack")
NO_ARGS(com_talnolor_shell_IxbetroLogin, native_1cancelUpdate, "native_cancelUpdate")
JNIEXPORT jint JNICALL Java_com_talnolor_shell_IxbetroLogin_native_1getSelectServer(JNIEnv *env, jclass c)
{
    log_call(env, "native_getSelectServer", 0, NULL);
    return 0;
}
JNIEXPORT void JNICALL Java_com_talnolor_shell_IxbetroLogin_native_1showWaitView(JNIEnv *env, jclass c, jint time)
{
    jstring args[1] = { int_text(env, time) };
    log_call(env, "native_showWaitView", 1, args);
}
NO_ARGS(com_talnolor_shell_IxbetroLogin, native_1hideWaitView, "native_hideWaitView")
JNIEXPORT void JNICALL Java_com_talnolor_shell_IxbetroLogin_native_1onPayState(JNIEnv *env, jclass c,
        jint handler, jint state)
{
    jstring args[2] = { int_text(env, handler), int_text(env, state) };
    log_call(env, "native_onPayState", 2, args);
}
NO_ARGS(com_talnolor_shell_IxbetroLogin, native_1disConnectGameServer, "native_disConnectGameServer")
