/* Stand-in for the native library libts2mp4: com.solsalix.komfy.utils.ts2mp4.TStoMPEG4, forwarded to stubs.media.Ts2Mp4. */
#define BACKEND "stubs/media/Ts2Mp4"
#include "forward.h"

JNIEXPORT jint JNICALL Java_com_solsalix_komfy_utils_ts2mp4_TStoMPEG4(JNIEnv *env, jclass ts2mp4, jobjectArray cmdline, jstring filepath)
{
	FORWARD(-1, "join", "([Ljava/lang/String;Ljava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, c, m, cmdline, filepath);
}
