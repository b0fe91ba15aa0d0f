/* Stand-in for the game's native library libmk2 (the cocos2d-x game itself): each native method
 * only logs "<methodName>(<args>)" through android.util.Log under the tag "mk2". */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static void logCall(JNIEnv *env, const char *name, int n, jobject a, jobject b) {
    jobjectArray args = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/Object"), NULL);
    if (n > 0) (*env)->SetObjectArrayElement(env, args, 0, a);
    if (n > 1) (*env)->SetObjectArrayElement(env, args, 1, b);
    /* deepToString gives "[a, [b, c]]": strings as their text, arrays as their elements, null as null */
    jclass arrays = (*env)->FindClass(env, "java/util/Arrays");
    jstring joined = (*env)->CallStaticObjectMethod(env, arrays,
            (*env)->GetStaticMethodID(env, arrays, "deepToString", "([Ljava/lang/Object;)Ljava/lang/String;"), args);
    const char *text = (*env)->GetStringUTFChars(env, joined, NULL);
    size_t len = strlen(text);
    char *msg = malloc(strlen(name) + len + 1);
    strcpy(msg, name);
    strcat(msg, "(");
    strncat(msg, text + 1, len - 2);
    strcat(msg, ")");
    (*env)->ReleaseStringUTFChars(env, joined, text);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    (*env)->CallStaticIntMethod(env, log,
            (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I"),
            (*env)->NewStringUTF(env, "mk2"), (*env)->NewStringUTF(env, msg));
    free(msg);
}

#define JNI(cls, m) JNIEXPORT void JNICALL Java_com_evvetor_monsterkingdom2_##cls##_##m
#define J0(cls, m) JNI(cls, m)(JNIEnv *e, jobject o) { logCall(e, #m, 0, NULL, NULL); }
#define J1(cls, m) JNI(cls, m)(JNIEnv *e, jobject o, jobject a) { logCall(e, #m, 1, a, NULL); }
#define J2(cls, m) JNI(cls, m)(JNIEnv *e, jobject o, jobject a, jobject b) { logCall(e, #m, 2, a, b); }

J0(MainActivity, setCurrentActivity)
J0(MainActivity, didSigninToGoogle)
J0(MainActivity, didSignoutFromGoogle)
J0(ZStore, setCurrentService)
J0(ZSystem, setCurrentService)
J0(ZAchievements, setCurrentService)
J0(ZNotification, setCurrentService)
J1(ZNotification, setDeviceToken)
J2(ZStore, queryProductsResult)
J0(ZStore, purchaseComplete)
J1(ZStore, purchaseError)
J1(ZStore, transactionFinished)
J1(ZWebView, showTrainerProfileFromWebView)
