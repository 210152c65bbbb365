/*
 * Stand-in for the native library "constants-key" of common.Constants: each id is a setting
 * (system property or environment variable, named in the README), empty by default.
 */
#include "setting.h"

JNIEXPORT jstring JNICALL Java_com_pelratia_bisphoneplus_common_Constants_getApplicationId(JNIEnv *env, jclass cls) {
    return setting(env, "app.application.id", "APP_APPLICATION_ID", "");
}

JNIEXPORT jstring JNICALL Java_com_pelratia_bisphoneplus_common_Constants_getClientId(JNIEnv *env, jclass cls) {
    return setting(env, "app.client.id", "APP_CLIENT_ID", "");
}

JNIEXPORT jstring JNICALL Java_com_pelratia_bisphoneplus_common_Constants_getSecretId(JNIEnv *env, jclass cls) {
    return setting(env, "app.secret.id", "APP_SECRET_ID", "");
}

JNIEXPORT jstring JNICALL Java_com_pelratia_bisphoneplus_common_Constants_getDbSecret(JNIEnv *env, jclass cls) {
    return setting(env, "app.db.secret", "APP_DB_SECRET", "");
}
