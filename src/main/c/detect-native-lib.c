/*
 * Native side of com.zb.detector.DetectNativeLib: shrinks NV21 camera frames for the face search.
 * An NV21 frame of w x h is the Y plane (w*h bytes) followed by the interleaved VU plane at half
 * resolution (h/2 rows of w bytes).
 */
#include <jni.h>

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

/* Shrinks src (srcW x srcH) by the factor srcW / dstW into dst, dstW wide and srcH / factor high,
 * taking every factor-th sample of both planes. */
JNIEXPORT void JNICALL Java_com_zb_detector_DetectNativeLib_scaleYUV(JNIEnv *env, jclass cls,
        jbyteArray src, jint srcW, jint srcH, jbyteArray dst, jint dstW)
{
    (void)cls;
    if (!src || !dst) {
        throw_new(env, "java/lang/NullPointerException", "frame is null");
        return;
    }
    if (srcW <= 0 || srcH <= 0 || dstW <= 0 || dstW > srcW) {
        throw_new(env, "java/lang/IllegalArgumentException", "bad frame size");
        return;
    }
    int f = srcW / dstW, dw = dstW, dh = srcH / f;
    if ((*env)->GetArrayLength(env, src) < (long long)srcW * srcH + (long long)srcW * (srcH / 2)
            || (*env)->GetArrayLength(env, dst) < (long long)dw * dh + (long long)dw * (dh / 2)) {
        throw_new(env, "java/lang/IllegalArgumentException", "frame buffer too small");
        return;
    }
    jbyte *s = (*env)->GetPrimitiveArrayCritical(env, src, NULL);
    jbyte *d = s ? (*env)->GetPrimitiveArrayCritical(env, dst, NULL) : NULL;
    if (d) {
        for (int y = 0; y < dh; y++)
            for (int x = 0; x < dw; x++)
                d[y * dw + x] = s[y * f * srcW + x * f];
        jbyte *svu = s + srcW * srcH, *dvu = d + dw * dh;
        for (int y = 0; y < dh / 2; y++)
            for (int x = 0; x < dw / 2; x++) {
                dvu[y * dw + 2 * x] = svu[y * f * srcW + 2 * x * f];
                dvu[y * dw + 2 * x + 1] = svu[y * f * srcW + 2 * x * f + 1];
            }
        (*env)->ReleasePrimitiveArrayCritical(env, dst, d, 0);
    }
    if (s) (*env)->ReleasePrimitiveArrayCritical(env, src, s, JNI_ABORT);
}

/* Greatest common divisor by Euclid's algorithm, never negative; gcd(0, 0) is 0. */
JNIEXPORT jint JNICALL Java_com_zb_detector_DetectNativeLib_gcd(JNIEnv *env, jclass cls, jint a, jint b)
{
    (void)env;
    (void)cls;
    long long x = a < 0 ? -(long long)a : a, y = b < 0 ? -(long long)b : b;
    while (y != 0) {
        long long t = x % y;
        x = y;
        y = t;
    }
    return (jint)x;
}
