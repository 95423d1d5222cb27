/* Stand-in for the native RTSP library librtsp: the native methods of com.solsalix.rtsp.rtsp, forwarded to stubs.rtsp.RtspLibrary. */
#define BACKEND "stubs/rtsp/RtspLibrary"
#include "forward.h"

JNIEXPORT void JNICALL Java_com_solsalix_rtsp_rtsp_init(JNIEnv *env, jobject self)
{
	FORWARD(, "init", "()V");
	(*env)->CallStaticVoidMethod(env, c, m);
}

JNIEXPORT jint JNICALL Java_com_solsalix_rtsp_rtsp_newPlayer(JNIEnv *env, jobject self, jstring rtspurl, jint type)
{
	FORWARD(-1, "newPlayer", "(Ljava/lang/String;I)I");
	return (*env)->CallStaticIntMethod(env, c, m, rtspurl, type);
}

JNIEXPORT void JNICALL Java_com_solsalix_rtsp_rtsp_sendTwoWayAudio(JNIEnv *env, jobject self, jint player, jbyteArray audio, jlong len)
{
	FORWARD(, "sendTwoWayAudio", "(I[BJ)V");
	(*env)->CallStaticVoidMethod(env, c, m, player, audio, len);
}

JNIEXPORT void JNICALL Java_com_solsalix_rtsp_rtsp_startPlay(JNIEnv *env, jobject self, jint player)
{
	FORWARD(, "startPlay", "(I)V");
	(*env)->CallStaticVoidMethod(env, c, m, player);
}

JNIEXPORT void JNICALL Java_com_solsalix_rtsp_rtsp_stopPlay(JNIEnv *env, jobject self, jint player)
{
	FORWARD(, "stopPlay", "(I)V");
	(*env)->CallStaticVoidMethod(env, c, m, player);
}

JNIEXPORT void JNICALL Java_com_solsalix_rtsp_rtsp_setCallback(JNIEnv *env, jobject self, jobject rpt, jobject v, jobject a)
{
	FORWARD(, "setCallback", "(Lcom/solsalix/rtsp/ReportStatus;Lcom/solsalix/rtsp/GetVideo;Lcom/solsalix/rtsp/GetAudio;)V");
	(*env)->CallStaticVoidMethod(env, c, m, rpt, v, a);
}

JNIEXPORT void JNICALL Java_com_solsalix_rtsp_rtsp_unInit(JNIEnv *env, jobject self)
{
	FORWARD(, "unInit", "()V");
	(*env)->CallStaticVoidMethod(env, c, m);
}
