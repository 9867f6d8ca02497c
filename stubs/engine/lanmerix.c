/*
 * Stand-in for liblanmerix, the game's native engine and renderer (not in the repo, not rebuilt).
 * Every native method of EW4Activity and ecRenderer does nothing but report the call with its
 * arguments on one line, "engine: Name(arg, ...)", through Java's System.out.
 * SignString() returns a text that is no real key, so the signature check keeps finding a mismatch.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void report(JNIEnv *env, const char *format, ...)
{
	char line[2048];
	va_list args;
	va_start(args, format);
	vsnprintf(line, sizeof line, format, args);
	va_end(args);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	jstring text = (*env)->NewStringUTF(env, line);
	(*env)->CallVoidMethod(env, out, println, text);
}

/* Copies a Java string (or "null") into buf. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size)
{
	if (s == NULL) {
		snprintf(buf, size, "null");
	} else {
		const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
		snprintf(buf, size, "%s", chars);
		(*env)->ReleaseStringUTFChars(env, s, chars);
	}
	return buf;
}

#define ACTIVITY(name) JNICALL Java_com_lanmerix_ew4hd_EW4Activity_##name
#define RENDERER(name) JNICALL Java_com_lanmerix_ew4hd_ecRenderer_##name

JNIEXPORT void ACTIVITY(nativeShowOSError)(JNIEnv *env, jclass c, jboolean isError)
{
	report(env, "engine: nativeShowOSError(%s)", isError ? "true" : "false");
}

JNIEXPORT void ACTIVITY(DeviceBackKey)(JNIEnv *env, jclass c)
{
	report(env, "engine: DeviceBackKey()");
}

JNIEXPORT void ACTIVITY(SetMacAddress)(JNIEnv *env, jclass c, jstring mac)
{
	char buf[256];
	report(env, "engine: SetMacAddress(%s)", text(env, mac, buf, sizeof buf));
}

JNIEXPORT void ACTIVITY(SetAndroidID)(JNIEnv *env, jclass c, jstring id)
{
	char buf[256];
	report(env, "engine: SetAndroidID(%s)", text(env, id, buf, sizeof buf));
}

JNIEXPORT void ACTIVITY(CallNativeError)(JNIEnv *env, jclass c)
{
	report(env, "engine: CallNativeError()");
}

JNIEXPORT jstring ACTIVITY(SignString)(JNIEnv *env, jobject self)
{
	report(env, "engine: SignString()");
	return (*env)->NewStringUTF(env, "engine stand-in: no signing key");
}

JNIEXPORT void ACTIVITY(PurchaseSuccess)(JNIEnv *env, jclass c, jint index)
{
	report(env, "engine: PurchaseSuccess(%d)", index);
}

JNIEXPORT void ACTIVITY(nativePause)(JNIEnv *env, jclass c)
{
	report(env, "engine: nativePause()");
}

JNIEXPORT void ACTIVITY(nativeResume)(JNIEnv *env, jclass c)
{
	report(env, "engine: nativeResume()");
}

JNIEXPORT void ACTIVITY(nativeDone)(JNIEnv *env, jclass c)
{
	report(env, "engine: nativeDone()");
}

JNIEXPORT void ACTIVITY(FixIAP)(JNIEnv *env, jclass c, jint priceAdd, jint emblemAdd, jint slotUnlock)
{
	report(env, "engine: FixIAP(%d, %d, %d)", priceAdd, emblemAdd, slotUnlock);
}

JNIEXPORT void ACTIVITY(nativeSetPaths)(JNIEnv *env, jclass c, jstring apk, jstring data,
		jstring models, jstring writePath)
{
	char a[512], b[512], m[128], w[128];
	report(env, "engine: nativeSetPaths(%s, %s, %s, %s)", text(env, apk, a, sizeof a),
			text(env, data, b, sizeof b), text(env, models, m, sizeof m),
			text(env, writePath, w, sizeof w));
}

JNIEXPORT void RENDERER(nativeInit)(JNIEnv *env, jclass c, jint w, jint h, jint realHeight,
		jint hdVersion, jint optimize)
{
	report(env, "engine: nativeInit(%d, %d, %d, %d, %d)", w, h, realHeight, hdVersion, optimize);
}

JNIEXPORT void RENDERER(nativeResize)(JNIEnv *env, jclass c, jint w, jint h)
{
	report(env, "engine: nativeResize(%d, %d)", w, h);
}

JNIEXPORT void RENDERER(nativeRender)(JNIEnv *env, jclass c)
{
	report(env, "engine: nativeRender()");
}

JNIEXPORT void RENDERER(nativeTouch)(JNIEnv *env, jclass c, jint action, jfloat x, jfloat y,
		jint clearKey)
{
	report(env, "engine: nativeTouch(%d, %g, %g, %d)", action, x, y, clearKey);
}
