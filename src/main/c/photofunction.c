/*
 * Native side of com.example.zb.myapplication.PhotoFunctionUtility.
 * Pictures are row-major int[] of Android ARGB colours (0xAARRGGBB). Every function that returns
 * an int[] returns a new array and leaves its input untouched; alpha is always kept.
 */
#include <jni.h>
#include <math.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) JNICALL Java_com_example_zb_myapplication_PhotoFunctionUtility_##name
#define CH(c, s) ((int)(((unsigned)(c) >> (s)) & 0xff))
#define A(c) CH(c, 24)
#define R(c) CH(c, 16)
#define G(c) CH(c, 8)
#define B(c) CH(c, 0)
#define LUMA(c) ((77 * R(c) + 150 * G(c) + 29 * B(c)) >> 8)
#define MIN(a, b) ((a) < (b) ? (a) : (b))
#define MAX(a, b) ((a) > (b) ? (a) : (b))

static jint argb(int a, int r, int g, int b)
{
    return (jint)((unsigned)a << 24 | (unsigned)r << 16 | (unsigned)g << 8 | (unsigned)b);
}

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
    jclass c = (*env)->FindClass(env, cls);
    if (c) (*env)->ThrowNew(env, c, msg);
}

/* width*height, or -1 when either is negative. */
static jlong area(jint w, jint h)
{
    return w < 0 || h < 0 ? -1 : (jlong)w * h;
}

/* Returns a malloc'd copy of colors (its length in *len). Throws and returns NULL if colors is
 * null, shorter than need (need < 0 means invalid size), or memory runs out. */
static jint *load(JNIEnv *env, jintArray colors, jlong need, jsize *len)
{
    if (!colors) { throw_new(env, "java/lang/NullPointerException", "colors"); return NULL; }
    *len = (*env)->GetArrayLength(env, colors);
    if (need < 0 || *len < need) {
        throw_new(env, "java/lang/IllegalArgumentException", "colors shorter than width*height");
        return NULL;
    }
    jint *p = malloc(((size_t)*len + 1) * sizeof(jint));
    if (!p) { throw_new(env, "java/lang/OutOfMemoryError", "photofunction"); return NULL; }
    (*env)->GetIntArrayRegion(env, colors, 0, *len, p);
    return p;
}

/* Wraps the first len ints of p in a new Java int[] and frees p. */
static jintArray store(JNIEnv *env, jint *p, jsize len)
{
    jintArray out = (*env)->NewIntArray(env, len);
    if (out) (*env)->SetIntArrayRegion(env, out, 0, len, p);
    free(p);
    return out;
}

/* Skin: JPEG YCbCr with 77 <= Cb <= 127 and 133 <= Cr <= 173. R, G and B of a skin pixel each go
 * through the log curve v' = 255 * log(1 + 2v/255) / log(3) (0 and 255 stay fixed, 128 -> 161). */
JNIEXPORT jintArray FN(skinWhiten)(JNIEnv *env, jclass cls, jintArray colors, jint w, jint h)
{
    jsize len;
    jint *p = load(env, colors, area(w, h), &len);
    if (!p) return NULL;
    int lut[256];
    for (int v = 0; v < 256; v++) lut[v] = (int)(255.0 * log(1.0 + 2.0 * v / 255.0) / log(3.0) + 0.5);
    for (size_t i = 0; i < (size_t)w * h; i++) {
        int r = R(p[i]), g = G(p[i]), b = B(p[i]);
        double cb = 128 - 0.168736 * r - 0.331264 * g + 0.5 * b;
        double cr = 128 + 0.5 * r - 0.418688 * g - 0.081312 * b;
        if (cb >= 77 && cb <= 127 && cr >= 133 && cr <= 173)
            p[i] = argb(A(p[i]), lut[r], lut[g], lut[b]);
    }
    return store(env, p, len);
}

/* Teeth: HSV hue 40..70 degrees (skin stays below), 0 < saturation <= 0.5, value >= 128 (of 255).
 * Saturation is halved and value moves 30% of the way to 255; hue is kept. With v = max(r,g,b),
 * each channel becomes c' = (v'/v) * (v - (v - c)/2), which is exactly that HSV change. */
JNIEXPORT jintArray FN(getTeethWhiten)(JNIEnv *env, jclass cls, jintArray colors, jint w, jint h)
{
    jsize len;
    jint *p = load(env, colors, area(w, h), &len);
    if (!p) return NULL;
    for (size_t i = 0; i < (size_t)w * h; i++) {
        int r = R(p[i]), g = G(p[i]), b = B(p[i]);
        int v = MAX(r, MAX(g, b)), d = v - MIN(r, MIN(g, b));
        if (v < 128 || d == 0 || 2 * d > v) continue;
        double hue = v == r ? 60.0 * (g - b) / d : v == g ? 120 + 60.0 * (b - r) / d : 240 + 60.0 * (r - g) / d;
        if (hue < 40 || hue > 70) continue;
        double k = (v + 0.3 * (255 - v)) / v;
        p[i] = argb(A(p[i]), (int)(k * (v + r) / 2 + 0.5), (int)(k * (v + g) / 2 + 0.5), (int)(k * (v + b) / 2 + 0.5));
    }
    return store(env, p, len);
}

#define MOLE_R 4  /* neighbourhood: (2*4+1)^2 = 9x9 window, clipped at the borders */
#define MOLE_T 30 /* a pixel is dark when its luma is more than 30 below the window mean */

/* Luma y = (77r + 150g + 29b) >> 8. A dark pixel is a mole when its luma is also more than 30 below
 * that of every pixel on its window's border (a small, isolated spot, not an eye or an edge). A mole
 * pixel gets the mean colour of the non-dark pixels of its window (kept as is if there are none);
 * all other pixels are unchanged. */
JNIEXPORT jintArray FN(removeMole)(JNIEnv *env, jclass cls, jintArray colors, jint w, jint h)
{
    jsize len;
    jint *p = load(env, colors, area(w, h), &len);
    if (!p || w == 0 || h == 0) return p ? store(env, p, len) : NULL;
    size_t n = (size_t)w * h, sw = (size_t)w + 1;
    jint *out = malloc((size_t)len * sizeof(jint));
    unsigned char *dark = malloc(n);
    long long *sat = calloc(sw * ((size_t)h + 1), sizeof *sat); /* summed-area table of luma */
    if (!out || !dark || !sat) {
        free(p); free(out); free(dark); free(sat);
        throw_new(env, "java/lang/OutOfMemoryError", "photofunction");
        return NULL;
    }
    memcpy(out, p, (size_t)len * sizeof(jint));
    for (jint y = 0; y < h; y++)
        for (jint x = 0; x < w; x++) {
            jint c = p[(size_t)y * w + x];
            sat[(y + 1) * sw + x + 1] = LUMA(c)
                + sat[y * sw + x + 1] + sat[(y + 1) * sw + x] - sat[y * sw + x];
        }
    for (jint y = 0; y < h; y++)
        for (jint x = 0; x < w; x++) {
            size_t x0 = MAX(x - MOLE_R, 0), x1 = MIN(x + MOLE_R, w - 1) + 1;
            size_t y0 = MAX(y - MOLE_R, 0), y1 = MIN(y + MOLE_R, h - 1) + 1;
            long long cnt = (long long)((x1 - x0) * (y1 - y0));
            long long sum = sat[y1 * sw + x1] - sat[y0 * sw + x1] - sat[y1 * sw + x0] + sat[y0 * sw + x0];
            jint c = p[(size_t)y * w + x];
            long long luma = LUMA(c);
            dark[(size_t)y * w + x] = luma * cnt < sum - MOLE_T * cnt;
        }
    for (jint y = 0; y < h; y++)
        for (jint x = 0; x < w; x++) {
            if (!dark[(size_t)y * w + x]) continue;
            jint c = p[(size_t)y * w + x];
            int luma = LUMA(c), isolated = 1;
            for (jint yy = MAX(y - MOLE_R, 0); yy <= MIN(y + MOLE_R, h - 1); yy++)
                for (jint xx = MAX(x - MOLE_R, 0); xx <= MIN(x + MOLE_R, w - 1); xx++)
                    if (MAX(abs(xx - x), abs(yy - y)) == MOLE_R)
                        isolated &= luma + MOLE_T < LUMA(p[(size_t)yy * w + xx]);
            if (isolated) dark[(size_t)y * w + x] |= 2;
        }
    for (jint y = 0; y < h; y++)
        for (jint x = 0; x < w; x++) {
            if (dark[(size_t)y * w + x] != 3) continue;
            long sr = 0, sg = 0, sb = 0, cnt = 0;
            for (jint yy = MAX(y - MOLE_R, 0); yy <= MIN(y + MOLE_R, h - 1); yy++)
                for (jint xx = MAX(x - MOLE_R, 0); xx <= MIN(x + MOLE_R, w - 1); xx++) {
                    size_t j = (size_t)yy * w + xx;
                    if (dark[j]) continue;
                    sr += R(p[j]); sg += G(p[j]); sb += B(p[j]); cnt++;
                }
            if (cnt) out[(size_t)y * w + x] = argb(A(p[(size_t)y * w + x]),
                (int)((sr + cnt / 2) / cnt), (int)((sg + cnt / 2) / cnt), (int)((sb + cnt / 2) / cnt));
        }
    free(p); free(dark); free(sat);
    return store(env, out, len);
}

/* Within the rectangle spanned by corners (ax,ay) and (bx,by) (inclusive, clipped to the picture),
 * a pixel with r > 80 and r > 1.5 * max(g, b) gets r = (g + b) / 2 (integer division). */
static void red_eye_rect(jint *p, jint w, jint h, jint ax, jint ay, jint bx, jint by)
{
    jint x0 = MAX(MIN(ax, bx), 0), x1 = MIN(MAX(ax, bx), w - 1);
    jint y0 = MAX(MIN(ay, by), 0), y1 = MIN(MAX(ay, by), h - 1);
    for (jint y = y0; y <= y1; y++)
        for (jint x = x0; x <= x1; x++) {
            jint *c = &p[(size_t)y * w + x];
            int r = R(*c), g = G(*c), b = B(*c);
            if (r > 80 && 2 * r > 3 * MAX(g, b)) *c = argb(A(*c), (g + b) / 2, g, b);
        }
}

JNIEXPORT jintArray FN(removeRedEye)(JNIEnv *env, jclass cls, jintArray colors, jint w, jint h,
                                     jint rect1_x1, jint rect1_y1, jint rect1_x2, jint rect1_y2,
                                     jint rect2_x1, jint rect2_y1, jint rect2_x2, jint rect2_y2)
{
    jsize len;
    jint *p = load(env, colors, area(w, h), &len);
    if (!p) return NULL;
    red_eye_rect(p, w, h, rect1_x1, rect1_y1, rect1_x2, rect1_y2);
    red_eye_rect(p, w, h, rect2_x1, rect2_y1, rect2_x2, rect2_y2);
    return store(env, p, len);
}

/* Warp state: the base picture from setWarpBase, its size, and whether reset() is pending. */
static jint *warp_base;
static jint warp_w, warp_h;
static int warp_reset;

JNIEXPORT void FN(setWarpBase)(JNIEnv *env, jclass cls, jintArray colors, jint w, jint h)
{
    jsize len;
    jint *p = load(env, colors, area(w, h), &len);
    if (!p) return;
    free(warp_base);
    warp_base = p;
    warp_w = w;
    warp_h = h;
    warp_reset = 0;
}

/* The next warp takes the base as its source instead of the colors it is given. */
JNIEXPORT void FN(reset)(JNIEnv *env, jclass cls)
{
    warp_reset = warp_base != NULL;
}

JNIEXPORT void FN(clean)(JNIEnv *env, jclass cls)
{
    free(warp_base);
    warp_base = NULL;
    warp_w = warp_h = 0;
    warp_reset = 0;
}

/* One warp step around (sx,sy) with radius r (pixel units, pixel centres on integers).
 * k == 0: LineWarpFilter push by the pull vector (dx,dy). k != 0: radial scale of
 * BulgeFilter/TwinPinchFilter, rate = 1 + k * (1 - dist/r)^2. */
typedef struct { double sx, sy, dx, dy, r, k; } Step;

/* Maps output position (x,y) to where it samples from before the step; returns 0 if untouched. */
static int unwarp(const Step *s, double *x, double *y)
{
    double cx = *x - s->sx, cy = *y - s->sy, csq = cx * cx + cy * cy, rsq = s->r * s->r;
    if (csq >= rsq) return 0;
    if (s->k != 0) {
        double t = 1 - sqrt(csq) / s->r, rate = 1 + s->k * t * t;
        *x = s->sx + cx * rate;
        *y = s->sy + cy * rate;
        return 1;
    }
    /* LineWarpFilter: a = (edge / (edge + |x - end|^2))^2, damped by (1 - proj^2/r^2)^64 where proj
     * is the offset from the start along the pull; the sample comes from x - a * pull. */
    double mx = cx - s->dx, my = cy - s->dy, edge = rsq - csq;
    double a = edge / (edge + mx * mx + my * my);
    double proj = (cx * s->dx + cy * s->dy) / sqrt(s->dx * s->dx + s->dy * s->dy);
    double ratio = proj * proj / rsq;
    a *= a;
    if (ratio > 0 && ratio < 1) {
        double q = 1 - ratio;
        for (int i = 0; i < 6; i++) q *= q; /* (1 - ratio)^64 */
        a *= q;
    }
    *x -= a * s->dx;
    *y -= a * s->dy;
    return 1;
}

/* Bilinear sample of all four channels at (x,y), clamped to the picture edges. */
static jint sample(const jint *src, jint w, jint h, double x, double y)
{
    x = x < 0 ? 0 : x > w - 1 ? w - 1 : x;
    y = y < 0 ? 0 : y > h - 1 ? h - 1 : y;
    jint x0 = (jint)x, y0 = (jint)y, x1 = x0 + (x0 < w - 1), y1 = y0 + (y0 < h - 1);
    double fx = x - x0, fy = y - y0;
    jint c00 = src[(size_t)y0 * w + x0], c01 = src[(size_t)y0 * w + x1];
    jint c10 = src[(size_t)y1 * w + x0], c11 = src[(size_t)y1 * w + x1];
    unsigned out = 0;
    for (int s = 0; s < 32; s += 8) {
        double top = CH(c00, s) * (1 - fx) + CH(c01, s) * fx, bot = CH(c10, s) * (1 - fx) + CH(c11, s) * fx;
        out |= (unsigned)(top * (1 - fy) + bot * fy + 0.5) << s;
    }
    return (jint)out;
}

/* Applies steps 0..n-1 one after the other (each output pixel walks back through them from the
 * last to the first, then samples once). Source is colors, or the base after reset(); without a
 * base the result is an unchanged copy of colors. Takes ownership of st. */
static jintArray warp(JNIEnv *env, jintArray colors, Step *st, jsize n)
{
    jsize len;
    size_t size = (size_t)warp_w * warp_h;
    jint *given = NULL;
    const jint *src = warp_base;
    if (!st) { throw_new(env, "java/lang/OutOfMemoryError", "photofunction"); return NULL; }
    if (!warp_base || !warp_reset) {
        given = load(env, colors, warp_base ? (jlong)size : 0, &len);
        if (!given || !warp_base) { free(st); return given ? store(env, given, len) : NULL; }
        src = given;
    }
    jint *out = malloc(size * sizeof(jint) + 1);
    if (!out) {
        free(given); free(st);
        throw_new(env, "java/lang/OutOfMemoryError", "photofunction");
        return NULL;
    }
    warp_reset = 0;
    for (jint y = 0; y < warp_h; y++)
        for (jint x = 0; x < warp_w; x++) {
            double sx = x, sy = y;
            int moved = 0;
            for (jsize i = n; i-- > 0;) moved |= unwarp(&st[i], &sx, &sy);
            out[(size_t)y * warp_w + x] = moved ? sample(src, warp_w, warp_h, sx, sy) : src[(size_t)y * warp_w + x];
        }
    free(given); free(st);
    return store(env, out, (jsize)size);
}

/* Number of points usable from arrays a[0..k-1]: min(n, shortest length), 0 if any is null. */
static jsize points(JNIEnv *env, jintArray *a, int k, jsize n)
{
    for (int i = 0; i < k; i++) n = a[i] ? MIN(n, (*env)->GetArrayLength(env, a[i])) : 0;
    return MAX(n, 0);
}

/* Push i drags start (start_x[i],start_y[i]) toward end (end_x[i],end_y[i]): pull vector = end - start,
 * radius = 2 * |end - start| (the filter's radius = pull length / pullLength, with pullLength 0.5).
 * A zero pull gets radius 0 and does nothing. Because of the filter's damping, the push acts mostly
 * near the line through the start across the pull; a feature at the start moves ~1/4 of the pull. */
JNIEXPORT jintArray FN(translate)(JNIEnv *env, jclass cls, jintArray colors, jintArray start_x, jintArray start_y,
                                  jintArray end_x, jintArray end_y, jint num)
{
    jintArray a[4] = { start_x, start_y, end_x, end_y };
    jsize n = points(env, a, 4, num);
    Step *st = malloc(((size_t)n + 1) * sizeof *st);
    for (jsize i = 0; st && i < n; i++) {
        jint v[4];
        for (int j = 0; j < 4; j++) (*env)->GetIntArrayRegion(env, a[j], i, 1, &v[j]);
        double dx = v[2] - v[0], dy = v[3] - v[1];
        st[i] = (Step){ v[0], v[1], dx, dy, 2 * sqrt(dx * dx + dy * dy), 0 };
    }
    return warp(env, colors, st, n);
}

/* Radial warp of the given radius around each point, strength 0.5: k = +0.5 is BulgeFilter (samples move
 * outward, rate 1.5 at the centre: content shrinks), k = -0.5 is TwinPinchFilter (rate 0.5 at the
 * centre: content is magnified). */
static jintArray radial(JNIEnv *env, jintArray colors, jintArray center_x, jintArray center_y, jint radius, double k)
{
    jintArray a[2] = { center_x, center_y };
    jsize n = radius > 0 ? points(env, a, 2, 0x7fffffff) : 0;
    Step *st = malloc(((size_t)n + 1) * sizeof *st);
    for (jsize i = 0; st && i < n; i++) {
        jint x, y;
        (*env)->GetIntArrayRegion(env, center_x, i, 1, &x);
        (*env)->GetIntArrayRegion(env, center_y, i, 1, &y);
        st[i] = (Step){ x, y, 0, 0, radius, k };
    }
    return warp(env, colors, st, n);
}

JNIEXPORT jintArray FN(shrinkAt)(JNIEnv *env, jclass cls, jintArray colors, jintArray center_x, jintArray center_y, jint radius)
{
    return radial(env, colors, center_x, center_y, radius, 0.5);
}

JNIEXPORT jintArray FN(enlargeAt)(JNIEnv *env, jclass cls, jintArray colors, jintArray center_x, jintArray center_y, jint radius)
{
    return radial(env, colors, center_x, center_y, radius, -0.5);
}
