/*
 * native_sample: the HDR merge, filter and save behind ImageLoad.
 *
 * FindFeatures decodes the captured frames (NV21 preview frames or JPEG pictures), aligns each one
 * to the normal exposure with median threshold bitmaps, merges them by exposure fusion, applies the
 * tone settings, turns the result a quarter turn clockwise when rot is 1 and writes it as ARGB
 * pixels and as a JPEG file. Filter applies the tone settings to a bitmap's pixels; Save applies
 * them, scales the image and writes it as a JPEG.
 *
 * fParams: [0] 1 = apply the preset (Save), [1] detail strength %, [2] detail radius,
 * [3] noise reduction strength %, [4] noise reduction radius, [5] noise threshold,
 * [6] saturation %, [7] brightness %, [8] contrast strength %, [9] black level, [10] mid-grey.
 */
#include <jni.h>
#include <math.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>

#define FORMAT_NV21 1   /* CameraHDRActivity.SHUTTER_MODE_NORMAL */
#define JPEG_QUALITY 90
#define ALIGN_LEVELS 5  /* shifts of up to 63 pixels */
#define MAX_FRAMES 5

typedef struct {
    int w, h;
    unsigned char *rgb; /* 3 bytes a pixel */
} Image;

static int clamp255(float v) {
    return v < 0 ? 0 : v > 255 ? 255 : (int) (v + 0.5f);
}

static int clampi(int v, int lo, int hi) {
    return v < lo ? lo : v > hi ? hi : v;
}

static int image_alloc(Image *im, int w, int h) {
    im->w = w;
    im->h = h;
    im->rgb = malloc((size_t) w * h * 3);
    return im->rgb != NULL;
}

/* ---------------------------------------------------------------- progress */

/* Returns 0 when the Java side threw: the exception is left for the caller of the native method. */
static int progress(JNIEnv *env, jobject thiz, int value, int max) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID update = (*env)->GetMethodID(env, cls, "updateProgress", "(II)V");
    if (update != NULL) {
        (*env)->CallVoidMethod(env, thiz, update, value, max);
    }
    return !(*env)->ExceptionCheck(env);
}

/* ---------------------------------------------------------------- JPEG */

struct jpeg_error {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void jpeg_error_exit(j_common_ptr info) {
    longjmp(((struct jpeg_error *) info->err)->jump, 1);
}

static int decode_jpeg(const unsigned char *data, unsigned long len, Image *out) {
    struct jpeg_decompress_struct info;
    struct jpeg_error err;
    out->rgb = NULL;
    info.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_error_exit;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&info);
        free(out->rgb);
        out->rgb = NULL;
        return 0;
    }
    jpeg_create_decompress(&info);
    jpeg_mem_src(&info, (unsigned char *) data, len);
    jpeg_read_header(&info, TRUE);
    info.out_color_space = JCS_RGB;
    jpeg_start_decompress(&info);
    if (!image_alloc(out, info.output_width, info.output_height)) {
        jpeg_destroy_decompress(&info);
        return 0;
    }
    while (info.output_scanline < info.output_height) {
        JSAMPROW row = out->rgb + (size_t) info.output_scanline * out->w * 3;
        jpeg_read_scanlines(&info, &row, 1);
    }
    jpeg_finish_decompress(&info);
    jpeg_destroy_decompress(&info);
    return 1;
}

static int write_jpeg(const char *path, const Image *im) {
    struct jpeg_compress_struct info;
    struct jpeg_error err;
    FILE *file = fopen(path, "wb");
    if (file == NULL) {
        return 0;
    }
    info.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = jpeg_error_exit;
    if (setjmp(err.jump)) {
        jpeg_destroy_compress(&info);
        fclose(file);
        return 0;
    }
    jpeg_create_compress(&info);
    jpeg_stdio_dest(&info, file);
    info.image_width = im->w;
    info.image_height = im->h;
    info.input_components = 3;
    info.in_color_space = JCS_RGB;
    jpeg_set_defaults(&info);
    jpeg_set_quality(&info, JPEG_QUALITY, TRUE);
    jpeg_start_compress(&info, TRUE);
    while (info.next_scanline < info.image_height) {
        JSAMPROW row = im->rgb + (size_t) info.next_scanline * im->w * 3;
        jpeg_write_scanlines(&info, &row, 1);
    }
    jpeg_finish_compress(&info);
    jpeg_destroy_compress(&info);
    fclose(file);
    return 1;
}

/* ---------------------------------------------------------------- frames */

/* NV21: the Y plane, then interleaved V and U at half resolution. */
static int decode_nv21(const unsigned char *data, long len, int w, int h, Image *out) {
    int x, y;
    const unsigned char *vu = data + (size_t) w * h;
    if (len < (long) w * h * 3 / 2 || !image_alloc(out, w, h)) {
        return 0;
    }
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            float lum = data[y * w + x];
            const unsigned char *c = vu + (y / 2) * w + (x & ~1);
            float v = c[0] - 128.0f, u = c[1] - 128.0f;
            unsigned char *p = out->rgb + ((size_t) y * w + x) * 3;
            p[0] = clamp255(lum + 1.402f * v);
            p[1] = clamp255(lum - 0.344f * u - 0.714f * v);
            p[2] = clamp255(lum + 1.772f * u);
        }
    }
    return 1;
}

/* Box average when shrinking, bilinear when enlarging. */
static int resize(const Image *src, int w, int h, Image *out) {
    int x, y, c;
    float sx = (float) src->w / w, sy = (float) src->h / h;
    if (!image_alloc(out, w, h)) {
        return 0;
    }
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            unsigned char *p = out->rgb + ((size_t) y * w + x) * 3;
            if (sx > 1 || sy > 1) {
                int x0 = (int) (x * sx), x1 = clampi((int) ((x + 1) * sx), x0 + 1, src->w);
                int y0 = (int) (y * sy), y1 = clampi((int) ((y + 1) * sy), y0 + 1, src->h);
                int i, j;
                for (c = 0; c < 3; c++) {
                    long sum = 0;
                    for (j = y0; j < y1; j++) {
                        for (i = x0; i < x1; i++) {
                            sum += src->rgb[((size_t) j * src->w + i) * 3 + c];
                        }
                    }
                    p[c] = (unsigned char) (sum / ((long) (x1 - x0) * (y1 - y0)));
                }
            } else {
                float fx = (x + 0.5f) * sx - 0.5f, fy = (y + 0.5f) * sy - 0.5f;
                int x0 = clampi((int) floorf(fx), 0, src->w - 1), y0 = clampi((int) floorf(fy), 0, src->h - 1);
                int x1 = clampi(x0 + 1, 0, src->w - 1), y1 = clampi(y0 + 1, 0, src->h - 1);
                float ax = fx - floorf(fx), ay = fy - floorf(fy);
                ax = ax < 0 ? 0 : ax;
                ay = ay < 0 ? 0 : ay;
                for (c = 0; c < 3; c++) {
                    float top = src->rgb[((size_t) y0 * src->w + x0) * 3 + c] * (1 - ax)
                            + src->rgb[((size_t) y0 * src->w + x1) * 3 + c] * ax;
                    float bottom = src->rgb[((size_t) y1 * src->w + x0) * 3 + c] * (1 - ax)
                            + src->rgb[((size_t) y1 * src->w + x1) * 3 + c] * ax;
                    p[c] = clamp255(top * (1 - ay) + bottom * ay);
                }
            }
        }
    }
    return 1;
}

/* Decodes one frame and brings it to the working size. */
static int load_frame(JNIEnv *env, jbyteArray array, int len, int format, int width, int height,
        int ww, int wh, Image *out) {
    Image decoded;
    jbyte *data;
    int ok;
    out->rgb = NULL;
    if (array == NULL || len <= 0 || (*env)->GetArrayLength(env, array) < len) {
        return 0;
    }
    data = (*env)->GetByteArrayElements(env, array, NULL);
    if (format == FORMAT_NV21) {
        ok = decode_nv21((unsigned char *) data, len, width, height, &decoded);
    } else {
        ok = decode_jpeg((unsigned char *) data, len, &decoded);
    }
    (*env)->ReleaseByteArrayElements(env, array, data, JNI_ABORT);
    if (!ok) {
        return 0;
    }
    if (decoded.w == ww && decoded.h == wh) {
        *out = decoded;
        return 1;
    }
    ok = resize(&decoded, ww, wh, out);
    free(decoded.rgb);
    return ok;
}

/* ---------------------------------------------------------------- alignment */

static unsigned char *grey(const Image *im) {
    size_t i, n = (size_t) im->w * im->h;
    unsigned char *g = malloc(n);
    for (i = 0; i < n; i++) {
        const unsigned char *p = im->rgb + i * 3;
        g[i] = (unsigned char) ((p[0] * 77 + p[1] * 151 + p[2] * 28) >> 8);
    }
    return g;
}

static unsigned char *halve(const unsigned char *g, int w, int h) {
    int x, y, hw = w / 2, hh = h / 2;
    unsigned char *out = malloc((size_t) hw * hh);
    for (y = 0; y < hh; y++) {
        for (x = 0; x < hw; x++) {
            const unsigned char *p = g + (size_t) (2 * y) * w + 2 * x;
            out[y * hw + x] = (unsigned char) ((p[0] + p[1] + p[w] + p[w + 1]) / 4);
        }
    }
    return out;
}

/* The grey level below which the given share of the pixels lies. */
static int percentile(const long *histogram, long n, double share) {
    long count = 0;
    int level = 0;
    while (level < 255 && (count += histogram[level]) < (long) (n * share)) {
        level++;
    }
    return level;
}

/*
 * Threshold bitmap (above the median) and exclusion bitmap (clearly away from it). The threshold
 * sits halfway between the 40th and 60th percentiles: the median where the levels spread evenly,
 * and in the gap where the picture splits into a darker and a brighter half.
 */
static void threshold_bitmaps(const unsigned char *g, int w, int h, unsigned char *tb, unsigned char *eb) {
    long histogram[256] = {0}, n = (long) w * h;
    int median, i;
    for (i = 0; i < n; i++) {
        histogram[g[i]]++;
    }
    median = (percentile(histogram, n, 0.4) + percentile(histogram, n, 0.6)) / 2;
    for (i = 0; i < n; i++) {
        tb[i] = g[i] > median;
        eb[i] = abs(g[i] - median) > 4;
    }
}

/* Finds (sx, sy) such that frame g2 at (x + sx, y + sy) shows what g1 shows at (x, y). */
static void find_shift(const unsigned char *g1, const unsigned char *g2, int w, int h, int level,
        int *sx, int *sy) {
    /* the unmoved estimate first: it stays on a tie, as where a frame shows no structure */
    static const int offsets[9][2] = {{0, 0}, {-1, -1}, {0, -1}, {1, -1}, {-1, 0}, {1, 0}, {-1, 1}, {0, 1}, {1, 1}};
    int cx = 0, cy = 0, k, x, y;
    double best = -1;
    size_t n = (size_t) w * h;
    unsigned char *tb1, *eb1, *tb2, *eb2;
    if (level > 0 && w >= 32 && h >= 32) {
        unsigned char *s1 = halve(g1, w, h), *s2 = halve(g2, w, h);
        find_shift(s1, s2, w / 2, h / 2, level - 1, &cx, &cy);
        free(s1);
        free(s2);
        cx *= 2;
        cy *= 2;
    }
    tb1 = malloc(n * 4);
    eb1 = tb1 + n;
    tb2 = eb1 + n;
    eb2 = tb2 + n;
    threshold_bitmaps(g1, w, h, tb1, eb1);
    threshold_bitmaps(g2, w, h, tb2, eb2);
    *sx = cx;
    *sy = cy;
    for (k = 0; k < 9; k++) {
        int xs = cx + offsets[k][0], ys = cy + offsets[k][1];
        long errors = 0, compared = 0;
        for (y = 0; y < h; y++) {
            int y2 = y + ys;
            if (y2 < 0 || y2 >= h) {
                continue;
            }
            for (x = 0; x < w; x++) {
                int x2 = x + xs;
                size_t i = (size_t) y * w + x, j = (size_t) y2 * w + x2;
                if (x2 >= 0 && x2 < w && eb1[i] & eb2[j]) {
                    errors += tb1[i] ^ tb2[j];
                    compared++;
                }
            }
        }
        /* the share of the pixels compared, so that a smaller overlap gains nothing */
        if (compared > 0 && (best < 0 || (double) errors / compared < best)) {
            best = (double) errors / compared;
            *sx = xs;
            *sy = ys;
        }
    }
    free(tb1);
}

/* Moves the frame so that it lines up with the reference; edges repeat the last pixel. */
static void align_to(const Image *reference, Image *frame) {
    int sx, sy, x, y;
    unsigned char *g1 = grey(reference), *g2 = grey(frame);
    unsigned char *moved = malloc((size_t) frame->w * frame->h * 3);
    find_shift(g1, g2, frame->w, frame->h, ALIGN_LEVELS, &sx, &sy);
    for (y = 0; y < frame->h; y++) {
        for (x = 0; x < frame->w; x++) {
            int x2 = clampi(x + sx, 0, frame->w - 1), y2 = clampi(y + sy, 0, frame->h - 1);
            memcpy(moved + ((size_t) y * frame->w + x) * 3, frame->rgb + ((size_t) y2 * frame->w + x2) * 3, 3);
        }
    }
    free(g1);
    free(g2);
    free(frame->rgb);
    frame->rgb = moved;
}

/* ---------------------------------------------------------------- exposure fusion */

/* Separable box blur of one channel with the given radius. */
static void box_blur(const float *in, float *out, int w, int h, int r) {
    int x, y, k;
    float *tmp = malloc(sizeof(float) * w * h);
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            float sum = 0;
            for (k = -r; k <= r; k++) {
                sum += in[y * w + clampi(x + k, 0, w - 1)];
            }
            tmp[y * w + x] = sum / (2 * r + 1);
        }
    }
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            float sum = 0;
            for (k = -r; k <= r; k++) {
                sum += tmp[clampi(y + k, 0, h - 1) * w + x];
            }
            out[y * w + x] = sum / (2 * r + 1);
        }
    }
    free(tmp);
}

/*
 * Each pixel is weighted by how well exposed it is in each frame: a Gaussian around mid-grey, per
 * channel. The weights are smoothed over a neighbourhood first, so that within it every frame keeps
 * its share and the local contrast of the frames survives the blend.
 */
static void fuse(Image *frames, int count, Image *out) {
    float well[256];
    size_t i, n = (size_t) out->w * out->h;
    int k, c, radius = (out->w < out->h ? out->w : out->h) / 32;
    float *weights = malloc(sizeof(float) * n * count), *raw = malloc(sizeof(float) * n);
    for (k = 0; k < 256; k++) {
        float d = k / 255.0f - 0.5f;
        well[k] = expf(-d * d / (2 * 0.2f * 0.2f));
    }
    for (k = 0; k < count; k++) {
        for (i = 0; i < n; i++) {
            const unsigned char *p = frames[k].rgb + i * 3;
            raw[i] = well[p[0]] * well[p[1]] * well[p[2]] + 1e-6f;
        }
        box_blur(raw, weights + n * k, out->w, out->h, radius < 1 ? 1 : radius);
    }
    for (i = 0; i < n; i++) {
        float sum[3] = {0, 0, 0}, total = 0;
        for (k = 0; k < count; k++) {
            const unsigned char *p = frames[k].rgb + i * 3;
            float weight = weights[n * k + i];
            for (c = 0; c < 3; c++) {
                sum[c] += weight * p[c];
            }
            total += weight;
        }
        for (c = 0; c < 3; c++) {
            out->rgb[i * 3 + c] = clamp255(sum[c] / total);
        }
    }
    free(weights);
    free(raw);
}

/* ---------------------------------------------------------------- tone settings */

/* Noise reduction: neighbours within the threshold are averaged, then blended in by strength. */
static void reduce_noise(float *plane, int w, int h, int strength, int r, int threshold) {
    int x, y, i, j;
    float *out = malloc(sizeof(float) * w * h);
    for (y = 0; y < h; y++) {
        for (x = 0; x < w; x++) {
            float centre = plane[y * w + x], sum = 0;
            int count = 0;
            for (j = -r; j <= r; j++) {
                for (i = -r; i <= r; i++) {
                    float v = plane[clampi(y + j, 0, h - 1) * w + clampi(x + i, 0, w - 1)];
                    if (fabsf(v - centre) <= threshold) {
                        sum += v;
                        count++;
                    }
                }
            }
            out[y * w + x] = centre + strength / 100.0f * (sum / count - centre);
        }
    }
    memcpy(plane, out, sizeof(float) * w * h);
    free(out);
}

/* Detail: the difference from the blurred image is raised by strength. */
static void raise_detail(float *plane, int w, int h, int strength, int r) {
    int i;
    float *blurred = malloc(sizeof(float) * w * h);
    box_blur(plane, blurred, w, h, r);
    for (i = 0; i < w * h; i++) {
        plane[i] += strength / 100.0f * (plane[i] - blurred[i]);
    }
    free(blurred);
}

/* Contrast curve: black level, then an S-curve around mid-grey steepened by strength. */
static float contrast_curve(float v, int strength, int black, int mid) {
    float t = (v - black) / (255.0f - black), m = clampi(mid, 1, 254) / 255.0f;
    float power = 1 + strength / 100.0f;
    t = t < 0 ? 0 : t > 1 ? 1 : t;
    if (t < m) {
        t = m * powf(t / m, power);
    } else {
        t = 1 - (1 - m) * powf((1 - t) / (1 - m), power);
    }
    return t * 255;
}

static void apply_tone(Image *im, const jint *p) {
    int w = im->w, h = im->h, c, k;
    size_t i, n = (size_t) w * h;
    float *planes = malloc(sizeof(float) * n * 3), curve[256];
    for (k = 0; k < 256; k++) {
        curve[k] = p[8] > 0 || p[9] > 0 ? contrast_curve(k, p[8], clampi(p[9], 0, 254), p[10]) : k;
    }
    for (c = 0; c < 3; c++) {
        float *plane = planes + n * c;
        for (i = 0; i < n; i++) {
            plane[i] = im->rgb[i * 3 + c];
        }
        if (p[3] > 0 && p[4] > 0) {
            reduce_noise(plane, w, h, p[3], p[4], p[5]);
        }
        if (p[1] > 0 && p[2] > 0) {
            raise_detail(plane, w, h, p[1], p[2]);
        }
    }
    for (i = 0; i < n; i++) {
        float rgb[3], lum;
        for (c = 0; c < 3; c++) {
            rgb[c] = curve[clamp255(planes[n * c + i])];
        }
        lum = 0.299f * rgb[0] + 0.587f * rgb[1] + 0.114f * rgb[2];
        for (c = 0; c < 3; c++) {
            float v = lum + p[6] / 100.0f * (rgb[c] - lum);
            im->rgb[i * 3 + c] = clamp255(v * p[7] / 100.0f);
        }
    }
    free(planes);
}

/* ---------------------------------------------------------------- ARGB pixels */

static int from_argb(JNIEnv *env, jintArray pixels, int w, int h, Image *out) {
    size_t i, n = (size_t) w * h;
    jint *argb;
    if (pixels == NULL || (*env)->GetArrayLength(env, pixels) < (jsize) n || !image_alloc(out, w, h)) {
        return 0;
    }
    argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (i = 0; i < n; i++) {
        out->rgb[i * 3] = (argb[i] >> 16) & 0xff;
        out->rgb[i * 3 + 1] = (argb[i] >> 8) & 0xff;
        out->rgb[i * 3 + 2] = argb[i] & 0xff;
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, JNI_ABORT);
    return 1;
}

static void to_argb(JNIEnv *env, const Image *im, jintArray pixels) {
    size_t i, n = (size_t) im->w * im->h;
    jint *argb;
    if (pixels == NULL || (*env)->GetArrayLength(env, pixels) < (jsize) n) {
        return;
    }
    argb = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (i = 0; i < n; i++) {
        const unsigned char *p = im->rgb + i * 3;
        argb[i] = (jint) (0xff000000u | (unsigned) p[0] << 16 | (unsigned) p[1] << 8 | p[2]);
    }
    (*env)->ReleaseIntArrayElements(env, pixels, argb, 0);
}

static void read_params(JNIEnv *env, jintArray fParams, jint *p) {
    memset(p, 0, sizeof(jint) * 11);
    p[6] = p[7] = 100;
    p[10] = 128;
    if (fParams != NULL) {
        jsize n = (*env)->GetArrayLength(env, fParams);
        (*env)->GetIntArrayRegion(env, fParams, 0, n < 11 ? n : 11, p);
    }
}

/* ---------------------------------------------------------------- JNI */

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_camerahdr_ImageLoad_FindFeatures(JNIEnv *env, jobject thiz,
        jint width, jint height, jbyteArray yuv1, jbyteArray yuv2, jbyteArray yuv3, jbyteArray yuv4,
        jbyteArray yuv5, jintArray pixels, jint format, jint len1, jint len2, jint len3, jint len4, jint len5,
        jintArray newWH, jstring dest, jint rot, jint type, jint hdr, jintArray fParams, jfloat evf,
        jint maxTakeCount) {
    jbyteArray arrays[MAX_FRAMES] = {yuv1, yuv2, yuv3, yuv4, yuv5};
    int lengths[MAX_FRAMES] = {len1, len2, len3, len4, len5};
    Image frames[MAX_FRAMES], merged = {0, 0, NULL}, turned;
    int ww = width, wh = height, count = 0, k, step = 0;
    int max = 2 * MAX_FRAMES + 2;
    jint p[11], size[2];
    const char *path;

    if (!progress(env, thiz, 0, max)) {
        return;
    }
    if (evf > 1) {
        ww = (int) (width / evf);
        wh = (int) (height / evf);
    }
    ww = ww < 1 ? 1 : ww;
    wh = wh < 1 ? 1 : wh;
    /* the normal exposure comes first: the others are aligned to it */
    for (k = 0; k < MAX_FRAMES; k++) {
        if (load_frame(env, arrays[k], lengths[k], format, width, height, ww, wh, &frames[count])) {
            count++;
        }
        if (!progress(env, thiz, ++step, max)) {
            goto done;
        }
    }
    for (k = 1; k < count; k++) {
        align_to(&frames[0], &frames[k]);
        if (!progress(env, thiz, ++step, max)) {
            goto done;
        }
    }
    step = 2 * MAX_FRAMES;

    if (!image_alloc(&merged, ww, wh)) {
        goto done;
    }
    if (count > 0) {
        fuse(frames, count, &merged);
    } else {
        memset(merged.rgb, 128, (size_t) ww * wh * 3);
    }
    read_params(env, fParams, p);
    apply_tone(&merged, p);
    if (rot == 1 && image_alloc(&turned, wh, ww)) {
        /* a quarter turn clockwise: the back camera's sensor turn on a phone held upright */
        for (k = 0; k < ww * wh * 3; k++) {
            int x = k / 3 % wh, y = k / 3 / wh;
            turned.rgb[k] = merged.rgb[((wh - 1 - x) * ww + y) * 3 + k % 3];
        }
        free(merged.rgb);
        merged = turned;
    }
    if (!progress(env, thiz, ++step, max)) {
        goto done;
    }

    size[0] = merged.w;
    size[1] = merged.h;
    (*env)->SetIntArrayRegion(env, newWH, 0, 2, size);
    if (type == 1) {
        to_argb(env, &merged, pixels);
    }
    if (dest != NULL) {
        path = (*env)->GetStringUTFChars(env, dest, NULL);
        write_jpeg(path, &merged);
        (*env)->ReleaseStringUTFChars(env, dest, path);
    }
    progress(env, thiz, ++step, max);
done:
    for (k = 0; k < count; k++) {
        free(frames[k].rgb);
    }
    free(merged.rgb);
}

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_camerahdr_ImageLoad_Filter(JNIEnv *env, jobject thiz,
        jint width, jint height, jintArray pixels, jintArray pixelsOut, jintArray fParams) {
    Image im;
    jint p[11];
    if (!from_argb(env, pixels, width, height, &im)) {
        return;
    }
    read_params(env, fParams, p);
    apply_tone(&im, p);
    to_argb(env, &im, pixelsOut);
    free(im.rgb);
}

JNIEXPORT void JNICALL Java_jp_co_caldeza_android_camerahdr_ImageLoad_Save(JNIEnv *env, jobject thiz,
        jint width, jint height, jintArray pixels, jstring str, jintArray fParams, jfloat evf) {
    Image im, scaled;
    jint p[11];
    const char *path;
    if (str == NULL || !from_argb(env, pixels, width, height, &im)) {
        return;
    }
    read_params(env, fParams, p);
    if (p[0] == 1) {
        apply_tone(&im, p);
    }
    if (evf > 0 && evf != 1) {
        int w = (int) (width * evf + 0.5f), h = (int) (height * evf + 0.5f);
        if (resize(&im, w < 1 ? 1 : w, h < 1 ? 1 : h, &scaled)) {
            free(im.rgb);
            im = scaled;
        }
    }
    path = (*env)->GetStringUTFChars(env, str, NULL);
    write_jpeg(path, &im);
    (*env)->ReleaseStringUTFChars(env, str, path);
    free(im.rgb);
}
