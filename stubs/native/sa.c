/* Stand-in for the native P2P library libsa: the native methods of com.solsalix.sa.sa, forwarded to stubs.sa.SaLibrary. */
#define BACKEND "stubs/sa/SaLibrary"
#include "forward.h"

JNIEXPORT void JNICALL Java_com_solsalix_sa_sa_sa_1init(JNIEnv *env, jobject self, jstring devId)
{
	FORWARD(, "sa_init", "(Ljava/lang/String;)V");
	(*env)->CallStaticVoidMethod(env, c, m, devId);
}

JNIEXPORT jint JNICALL Java_com_solsalix_sa_sa_sa_1set_1stund_1info(JNIEnv *env, jobject self, jstring ip, jint port)
{
	FORWARD(-1, "sa_set_stund_info", "(Ljava/lang/String;I)I");
	return (*env)->CallStaticIntMethod(env, c, m, ip, port);
}

JNIEXPORT void JNICALL Java_com_solsalix_sa_sa_sa_1set_1role(JNIEnv *env, jobject self, jint role)
{
	FORWARD(, "sa_set_role", "(I)V");
	(*env)->CallStaticVoidMethod(env, c, m, role);
}

JNIEXPORT jint JNICALL Java_com_solsalix_sa_sa_sa_1set_1event_1cb(JNIEnv *env, jobject self, jobject callback, jobject userData)
{
	FORWARD(-1, "sa_set_event_cb", "(Lcom/solsalix/sa/event_cb;Ljava/lang/Object;)I");
	return (*env)->CallStaticIntMethod(env, c, m, callback, userData);
}

JNIEXPORT jint JNICALL Java_com_solsalix_sa_sa_sa_1recv_1command(JNIEnv *env, jobject self, jstring cmd, jlong length)
{
	FORWARD(-1, "sa_recv_command", "(Ljava/lang/String;J)I");
	return (*env)->CallStaticIntMethod(env, c, m, cmd, length);
}

JNIEXPORT jlong JNICALL Java_com_solsalix_sa_sa_sa_1create(JNIEnv *env, jobject self, jstring devId)
{
	FORWARD(-1, "sa_create", "(Ljava/lang/String;)J");
	return (*env)->CallStaticLongMethod(env, c, m, devId);
}

JNIEXPORT jint JNICALL Java_com_solsalix_sa_sa_sa_1update_1info(JNIEnv *env, jobject self, jlong saID, jstring ip, jstring extInfo)
{
	FORWARD(-1, "sa_update_info", "(JLjava/lang/String;Ljava/lang/String;)I");
	return (*env)->CallStaticIntMethod(env, c, m, saID, ip, extInfo);
}

JNIEXPORT jint JNICALL Java_com_solsalix_sa_sa_sa_1start_1conn(JNIEnv *env, jobject self, jlong saID)
{
	FORWARD(-1, "sa_start_conn", "(J)I");
	return (*env)->CallStaticIntMethod(env, c, m, saID);
}

JNIEXPORT jint JNICALL Java_com_solsalix_sa_sa_sa_1close_1conn(JNIEnv *env, jobject self, jlong saID)
{
	FORWARD(-1, "sa_close_conn", "(J)I");
	return (*env)->CallStaticIntMethod(env, c, m, saID);
}

JNIEXPORT jint JNICALL Java_com_solsalix_sa_sa_sa_1list_1conn(JNIEnv *env, jobject self, jlong saID)
{
	FORWARD(-1, "sa_list_conn", "(J)I");
	return (*env)->CallStaticIntMethod(env, c, m, saID);
}

JNIEXPORT void JNICALL Java_com_solsalix_sa_sa_sa_1shutdown(JNIEnv *env, jobject self)
{
	FORWARD(, "sa_shutdown", "()V");
	(*env)->CallStaticVoidMethod(env, c, m);
}
