/*
 * Stand-in for the game's native library (the cocos2d-x game, not rebuilt), built by the Maven
 * build into libcocos2dcpp.so. It implements only naInvoke's two natives and logs what each
 * receives through android.util.Log under the tag "game".
 */
#include <jni.h>
#include <stdio.h>

static void logGame(JNIEnv *env, const char *text) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "game"), (*env)->NewStringUTF(env, text));
}

JNIEXPORT void JNICALL Java_com_norvavo_pix_naInvoke_doCallback(JNIEnv *env, jclass cls, jstring str) {
    const char *chars = (*env)->GetStringUTFChars(env, str, NULL);
    char text[1024];
    snprintf(text, sizeof text, "doCallback %s", chars);
    (*env)->ReleaseStringUTFChars(env, str, chars);
    logGame(env, text);
}

JNIEXPORT void JNICALL Java_com_norvavo_pix_naInvoke_setPauseMode(JNIEnv *env, jclass cls, jint pause) {
    char text[32];
    snprintf(text, sizeof text, "setPauseMode %d", (int) pause);
    logGame(env, text);
}
