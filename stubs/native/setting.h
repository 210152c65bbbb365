/*
 * Stand-in helper shared by the three native stand-ins: reads a setting from a Java system property,
 * else from an environment variable, else returns the given default. No address is built in.
 */
#include <jni.h>
#include <stdlib.h>

static jstring setting(JNIEnv *env, const char *property, const char *variable, const char *fallback) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, property));
    if (value != NULL)
        return value;
    const char *text = getenv(variable);
    return (*env)->NewStringUTF(env, text != NULL ? text : fallback);
}
