/*
 * Stand-in for the native library "connection-route" of core.networkManager.ConnectionManager:
 * the messaging server's host and port are settings (system property or environment variable,
 * named in the README), this machine by default.
 */
#include "setting.h"

JNIEXPORT jstring JNICALL Java_com_pelratia_bisphoneplus_core_networkManager_ConnectionManager_getConnectionRoute(JNIEnv *env, jobject self) {
    return setting(env, "app.connection.host", "APP_CONNECTION_HOST", "localhost");
}

JNIEXPORT jint JNICALL Java_com_pelratia_bisphoneplus_core_networkManager_ConnectionManager_getConnectionPort(JNIEnv *env, jobject self) {
    jstring value = setting(env, "app.connection.port", "APP_CONNECTION_PORT", "0");
    const char *text = (*env)->GetStringUTFChars(env, value, NULL);
    jint port = atoi(text);
    (*env)->ReleaseStringUTFChars(env, value, text);
    return port;
}
