/*
 * Stand-in for the native library "cruise" (not served): com.garvevel.cckit.CCKit's
 * native void register(int), the registration with the camera's SDK (1 on joining the camera,
 * -1 on leaving it). The Java side uses no result, so a registration that succeeds does nothing
 * more here.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_garvevel_cckit_CCKit_register(JNIEnv *env, jobject self, jint code)
{
}
