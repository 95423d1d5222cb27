/* Stand-in for the native library libaes_jni: com.drarano.router.hnap.data.Device's native Encode and Decode, forwarded to stubs.router.AesJni. */
#define BACKEND "stubs/router/AesJni"
#include "forward.h"

JNIEXPORT jstring JNICALL Java_com_drarano_router_hnap_data_Device_Encode(JNIEnv *env, jclass device, jstring secondaryKey, jstring key)
{
	FORWARD(NULL, "encode", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, c, m, secondaryKey, key);
}

JNIEXPORT jstring JNICALL Java_com_drarano_router_hnap_data_Device_Decode(JNIEnv *env, jclass device, jstring secondaryKey, jstring key)
{
	FORWARD(NULL, "decode", "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
	return (*env)->CallStaticObjectMethod(env, c, m, secondaryKey, key);
}
