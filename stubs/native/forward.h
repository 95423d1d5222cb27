/* Shared by the C stand-ins for the native libraries in this folder: each JNI function forwards to a static method of its Java stand-in class BACKEND. */
#include <jni.h>

/* Finds BACKEND (through the calling class's loader) and its static method name(sig) as c and m; returns fail, the Java error pending, when either is missing. */
#define FORWARD(fail, name, sig) \
	jclass c = (*env)->FindClass(env, BACKEND); \
	jmethodID m = c ? (*env)->GetStaticMethodID(env, c, name, sig) : NULL; \
	if (m == NULL) \
		return fail
