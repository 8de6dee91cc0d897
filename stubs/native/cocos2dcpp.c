/*
 * Stand-in for the game's native library (the game's C++ is not rebuilt): each of MajikaStory's
 * natives writes its call and argument to the Android log (tag "cocos2dcpp"), as the game's NDK
 * code would, so that runs and tests see it.
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *call) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, call));
}

JNIEXPORT void JNICALL Java_com_branevan_majika_story_karin_MajikaStory_keyBackEvent(JNIEnv *env, jobject self) {
	logCall(env, "keyBackEvent()");
}

JNIEXPORT void JNICALL Java_com_branevan_majika_story_karin_MajikaStory_addTicket(JNIEnv *env, jobject self, jint count) {
	char call[32];
	snprintf(call, sizeof call, "addTicket(%d)", (int) count);
	logCall(env, call);
}

JNIEXPORT void JNICALL Java_com_branevan_majika_story_karin_MajikaStory_cocosEnd(JNIEnv *env, jobject self) {
	logCall(env, "cocosEnd()");
}

JNIEXPORT void JNICALL Java_com_branevan_majika_story_karin_MajikaStory_showIMobileBanner(JNIEnv *env, jobject self, jboolean isShow) {
	logCall(env, isShow ? "showIMobileBanner(true)" : "showIMobileBanner(false)");
}
