/* md5-lib: the app's JNI library (utils/F.kt: System.loadLibrary("md5-lib"), external fun getMD5()).
 * The original library's key is not known; this one returns a fixed development key. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_es_bravero_manager_utils_F_getMD5(JNIEnv *env, jobject thiz) {
    return (*env)->NewStringUTF(env, "5f4dcc3b5aa765d61d8327deb882cf99");
}
