/*
 * Stand-in for the device's EGL driver (the native half of com.google.android.gles_jni.EGLImpl, which the
 * host, Robolectric, does not have). GlobalApplication asks EGL for a GLES2 window config and reads its largest
 * pbuffer size as the zoom limit: this driver offers one config whose largest pbuffer is 2048 x 2048.
 * The host's test runner (HostRunner) loads it.
 */
#include <jni.h>

#define EGL_MAX_PBUFFER_HEIGHT 0x302A
#define EGL_MAX_PBUFFER_WIDTH 0x302C

JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_EGLImpl__1nativeClassInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_com_google_android_gles_1jni_GLImpl__1nativeClassInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL Java_com_google_android_gles_1jni_EGLImpl__1eglGetDisplay(JNIEnv *env, jobject self, jobject display) {
	return 1;
}

JNIEXPORT jboolean JNICALL Java_com_google_android_gles_1jni_EGLImpl_eglInitialize(JNIEnv *env, jobject self, jobject display, jintArray version) {
	if (version != NULL && (*env)->GetArrayLength(env, version) >= 2) {
		jint v[2] = {1, 4};
		(*env)->SetIntArrayRegion(env, version, 0, 2, v);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_google_android_gles_1jni_EGLImpl_eglChooseConfig(JNIEnv *env, jobject self, jobject display,
		jintArray attribs, jobjectArray configs, jint size, jintArray num) {
	jint one = 1;
	(*env)->SetIntArrayRegion(env, num, 0, 1, &one);
	if (configs != NULL && size > 0) {
		jclass cls = (*env)->FindClass(env, "com/google/android/gles_jni/EGLConfigImpl");
		jobject config = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "(J)V"), (jlong) 1);
		(*env)->SetObjectArrayElement(env, configs, 0, config);
	}
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_google_android_gles_1jni_EGLImpl_eglGetConfigAttrib(JNIEnv *env, jobject self, jobject display,
		jobject config, jint attribute, jintArray value) {
	jint v = (attribute == EGL_MAX_PBUFFER_WIDTH || attribute == EGL_MAX_PBUFFER_HEIGHT) ? 2048 : 0;
	(*env)->SetIntArrayRegion(env, value, 0, 1, &v);
	return JNI_TRUE;
}
