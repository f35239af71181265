/*
 * Stand-in for the native library "medialgo" (not served): com.garvevel.util.CCAlgo's natives.
 * The camera check stays in force: no key, cipher, hex table or text is returned. encode leaves
 * the key as it is; the others return null, on which CCAlgo.encrypt catches the exception and
 * returns null, so no 8099 reply can pass.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_garvevel_util_CCAlgo_algo(JNIEnv *env, jobject self)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_garvevel_util_CCAlgo_content(JNIEnv *env, jobject self, jstring str)
{
    return NULL;
}

JNIEXPORT void JNICALL Java_com_garvevel_util_CCAlgo_encode(JNIEnv *env, jobject self, jbyteArray key, jstring str)
{
}

JNIEXPORT jstring JNICALL Java_com_garvevel_util_CCAlgo_hexConstant(JNIEnv *env, jobject self)
{
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_garvevel_util_CCAlgo_trNo(JNIEnv *env, jobject self)
{
    return NULL;
}
