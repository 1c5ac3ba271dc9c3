/*
 * glcore.c: a stand-in for the game's native renderer (libMyGLCore-lib.so), used to run the game
 * on a host without a GPU. It draws nothing. It keeps only what Java reads back: sprite frame
 * sizes and scales, font glyph sizes, text widths and heights, and it converts HSV to RGB.
 * Sprite, font and string handles are table indices + 1 and are never reused; 0 and unknown
 * handles read as empty.
 * All methods are the static natives of mobi.teldebex.gamelib.GLView.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdlib.h>

#define FN(ret, name) JNIEXPORT ret JNICALL Java_mobi_teldebex_gamelib_GLView_##name

typedef struct { float px, py, w, h, scale; } Sprite;
typedef struct { int count; jlong *glyphs; float lineSpacing, spaceWidth; } Font;
typedef struct { int lines; int *len; int **codes; jlong font; float scale, interval; } String;

/* One growable table per kind; finalizers free from their own thread, hence the lock. */
typedef struct { void **items; jlong n, cap; } Table;
static Table sprites, fonts, strings;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)

static jlong put(Table *t, void *p) {
    if (t->n == t->cap) {
        t->cap = t->cap ? t->cap * 2 : 256;
        t->items = realloc(t->items, t->cap * sizeof(void *));
    }
    t->items[t->n++] = p;
    return t->n;
}
static void *get(Table *t, jlong h) { return h > 0 && h <= t->n ? t->items[h - 1] : NULL; }
static void *take(Table *t, jlong h) {
    void *p = get(t, h);
    if (p) t->items[h - 1] = NULL;
    return p;
}

/* ---- Sprite2D ---- */
FN(jlong, Sprite2DNew)(JNIEnv *e, jclass c, jfloat px, jfloat py) {
    Sprite *s = calloc(1, sizeof(Sprite));
    s->px = px; s->py = py; s->scale = 1.f;  /* the arguments are the pivot; scale starts at 1 */
    LOCK; jlong h = put(&sprites, s); UNLOCK;
    return h;
}
FN(void, Sprite2DFree)(JNIEnv *e, jclass c, jlong h) { LOCK; free(take(&sprites, h)); UNLOCK; }

/* The frame size is the extent of the interleaved (x,y) corner positions. */
static void setFrame(JNIEnv *e, jlong h, jint count, jfloatArray pos) {
    if (!pos) return;
    jsize n = (*e)->GetArrayLength(e, pos) / 2;
    if (count < n) n = count;
    if (n <= 0) return;
    jfloat *p = (*e)->GetFloatArrayElements(e, pos, NULL);
    float x0 = p[0], x1 = p[0], y0 = p[1], y1 = p[1];
    for (int i = 1; i < n; i++) {
        x0 = fminf(x0, p[2 * i]); x1 = fmaxf(x1, p[2 * i]);
        y0 = fminf(y0, p[2 * i + 1]); y1 = fmaxf(y1, p[2 * i + 1]);
    }
    (*e)->ReleaseFloatArrayElements(e, pos, p, JNI_ABORT);
    LOCK;
    Sprite *s = get(&sprites, h);
    if (s) { s->w = x1 - x0; s->h = y1 - y0; }
    UNLOCK;
}
FN(void, Sprite2DSetTextureAtlas)(JNIEnv *e, jclass c, jlong h, jint tex, jint count, jfloatArray pos, jint tw, jint th) {
    setFrame(e, h, count, pos);
}
FN(void, Sprite2DSetTextureAtlasFlip)(JNIEnv *e, jclass c, jlong h, jint tex, jint count, jboolean fx, jboolean fy,
                                      jfloatArray pos, jint tw, jint th) {
    setFrame(e, h, count, pos);
}

enum { WIDTH, HEIGHT, WSCALED, HSCALED, SCALE };
static float spriteValue(jlong h, int what) {
    LOCK;
    Sprite *s = get(&sprites, h);
    float v = !s ? 0.f : what == WIDTH ? s->w : what == HEIGHT ? s->h
            : what == WSCALED ? s->w * s->scale : what == HSCALED ? s->h * s->scale : s->scale;
    UNLOCK;
    return v;
}
FN(jfloat, Sprite2DWidth)(JNIEnv *e, jclass c, jlong h) { return spriteValue(h, WIDTH); }
FN(jfloat, Sprite2DHeight)(JNIEnv *e, jclass c, jlong h) { return spriteValue(h, HEIGHT); }
FN(jfloat, Sprite2DGetWidthScaled)(JNIEnv *e, jclass c, jlong h) { return spriteValue(h, WSCALED); }
FN(jfloat, Sprite2DGetHeightScaled)(JNIEnv *e, jclass c, jlong h) { return spriteValue(h, HSCALED); }
FN(jfloat, Sprite2DGetScale)(JNIEnv *e, jclass c, jlong h) { return spriteValue(h, SCALE); }
FN(void, Sprite2DSetScale)(JNIEnv *e, jclass c, jlong h, jfloat scale) {
    LOCK;
    Sprite *s = get(&sprites, h);
    if (s) s->scale = scale;
    UNLOCK;
}
FN(void, Sprite2DSetColorOne)(JNIEnv *e, jclass c, jlong h, jint color) {}
FN(void, Sprite2DSetColors)(JNIEnv *e, jclass c, jlong h, jfloatArray a, jintArray colors, jfloat alpha) {}
FN(void, Sprite2DDraw)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y) {}
FN(void, Sprite2DDrawRot)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y, jfloat deg) {}

/* ---- Line2D: nothing is read back, so every line gets handle 1 ---- */
FN(jlong, Line2DNew)(JNIEnv *e, jclass c, jfloat width) { return 1; }
FN(void, Line2DSetLine)(JNIEnv *e, jclass c, jlong h, jfloat x1, jfloat y1, jfloat x2, jfloat y2) {}
FN(void, Line2DSetLineWidth)(JNIEnv *e, jclass c, jlong h, jfloat w) {}
FN(void, Line2DSetColorOne)(JNIEnv *e, jclass c, jlong h, jint color) {}
FN(void, Line2DDraw)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y) {}

/* ---- MyFont: code 0 is the space, code i >= 1 is glyph sprite i-1 ---- */
FN(jlong, MyFontNew)(JNIEnv *e, jclass c, jint count, jlongArray glyphs, jfloat lineSpacing, jint bold, jint spaceWidth) {
    Font *f = calloc(1, sizeof(Font));
    f->count = count;
    f->lineSpacing = lineSpacing;
    f->spaceWidth = spaceWidth;
    jsize n = glyphs ? (*e)->GetArrayLength(e, glyphs) : 0;
    f->glyphs = calloc(n + 1, sizeof(jlong));
    if (n) (*e)->GetLongArrayRegion(e, glyphs, 0, n, f->glyphs);
    if (f->count > n + 1) f->count = n + 1;
    LOCK; jlong h = put(&fonts, f); UNLOCK;
    return h;
}
FN(void, MyFontFree)(JNIEnv *e, jclass c, jlong h) {
    LOCK;
    Font *f = take(&fonts, h);
    if (f) { free(f->glyphs); free(f); }
    UNLOCK;
}
/* Called with the lock held. */
static float symbolWidth(Font *f, int code) {
    if (!f || code < 0 || code >= f->count) return 0.f;
    if (code == 0) return f->spaceWidth;
    Sprite *s = get(&sprites, f->glyphs[code - 1]);
    return s ? s->w : 0.f;
}
static float fontHeight(Font *f) {
    float h = 0.f;
    for (int i = 1; f && i < f->count; i++) {
        Sprite *s = get(&sprites, f->glyphs[i - 1]);
        if (s && s->h > h) h = s->h;
    }
    return h > 0.f ? h : 1.f;
}
FN(jfloat, MyFontGetHeight)(JNIEnv *e, jclass c, jlong h, jfloat scale) {
    LOCK; float v = fontHeight(get(&fonts, h)) * scale; UNLOCK;
    return v;
}

/* ---- MyString: lines of glyph codes in one font, with one scale ---- */
FN(jlong, MyStringNew)(JNIEnv *e, jclass c, jobjectArray label, jlong font, jint size, jfloat faceWidth, jfloat interval, jint align) {
    String *s = calloc(1, sizeof(String));
    s->font = font;
    s->scale = 1.f;
    s->interval = interval;
    s->lines = label ? (*e)->GetArrayLength(e, label) : 0;
    s->len = calloc(s->lines + 1, sizeof(int));
    s->codes = calloc(s->lines + 1, sizeof(int *));
    for (int i = 0; i < s->lines; i++) {
        jintArray line = (*e)->GetObjectArrayElement(e, label, i);
        if (!line) continue;
        s->len[i] = (*e)->GetArrayLength(e, line);
        s->codes[i] = calloc(s->len[i] + 1, sizeof(int));
        (*e)->GetIntArrayRegion(e, line, 0, s->len[i], s->codes[i]);
        (*e)->DeleteLocalRef(e, line);
    }
    LOCK; jlong h = put(&strings, s); UNLOCK;
    return h;
}
FN(void, MyStringFree)(JNIEnv *e, jclass c, jlong h) {
    LOCK;
    String *s = take(&strings, h);
    if (s) {
        for (int i = 0; i < s->lines; i++) free(s->codes[i]);
        free(s->codes); free(s->len); free(s);
    }
    UNLOCK;
}
FN(void, MyStringSetScale)(JNIEnv *e, jclass c, jlong h, jfloat scale) {
    LOCK;
    String *s = get(&strings, h);
    if (s) s->scale = scale;
    UNLOCK;
}
/* Called with the lock held. */
static float lineWidth(String *s, int line) {
    if (!s || line < 0 || line >= s->lines) return 0.f;
    Font *f = get(&fonts, s->font);
    float w = 0.f;
    for (int i = 0; i < s->len[line]; i++) w += symbolWidth(f, s->codes[line][i]);
    return w * s->scale;
}
FN(jfloat, MyStringGetWidthLine)(JNIEnv *e, jclass c, jlong h, jint line) {
    LOCK; float v = lineWidth(get(&strings, h), line); UNLOCK;
    return v;
}
FN(jfloat, MyStringGetWidthMax)(JNIEnv *e, jclass c, jlong h) {
    LOCK;
    String *s = get(&strings, h);
    float v = 0.f;
    for (int i = 0; s && i < s->lines; i++) v = fmaxf(v, lineWidth(s, i));
    UNLOCK;
    return v;
}
FN(jfloat, MyStringGetHeightAll)(JNIEnv *e, jclass c, jlong h) {
    LOCK;
    String *s = get(&strings, h);
    float v = s && s->lines > 0
            ? (s->lines * fontHeight(get(&fonts, s->font)) + (s->lines - 1) * s->interval) * s->scale : 0.f;
    UNLOCK;
    return v;
}
FN(void, MyStringSetColor)(JNIEnv *e, jclass c, jlong h, jint color) {}
FN(void, MyStringDrawLine)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y, jint line, jint align) {}
FN(void, MyStringDrawLinesAll)(JNIEnv *e, jclass c, jlong h, jfloat x, jfloat y, jint align) {}

/* ---- shader program state: nothing to keep without a GPU ---- */
FN(void, ProgramInitMatrixVP)(JNIEnv *e, jclass c, jfloatArray m) {}
FN(void, ProgramInitShadersProgram)(JNIEnv *e, jclass c, jint prog, jint pos, jint tex, jint color, jint mat,
                                    jint sampler, jint p1, jint p2, jint time, jint extra) {}
FN(void, ProgramResetLastBindedTextureID)(JNIEnv *e, jclass c) {}
FN(void, ProgramSetParam1)(JNIEnv *e, jclass c, jfloat v) {}
FN(void, ProgramSetParam2)(JNIEnv *e, jclass c, jfloat v) {}
FN(void, ProgramSetTime)(JNIEnv *e, jclass c, jfloat t) {}

/* ---- misc ---- */
/* Hue in degrees, saturation and value in percent; returns 0x00RRGGBB. */
FN(jint, HSV2RGB)(JNIEnv *e, jclass c, jfloat hue, jfloat sat, jfloat val) {
    float s = fminf(fmaxf(sat / 100.f, 0.f), 1.f), v = fminf(fmaxf(val / 100.f, 0.f), 1.f) * 255.f;
    float hx = (hue < 0.f || hue >= 360.f) ? 0.f : hue / 60.f, f = hx - floorf(hx);
    int V = (int) lroundf(v), p = (int) lroundf((1.f - s) * v), q = (int) lroundf((1.f - s * f) * v),
        t = (int) lroundf((1.f - s * (1.f - f)) * v), r, g, b;
    if (s <= 0.f) { r = g = b = V; }
    else switch ((int) hx) {
        case 0: r = V; g = t; b = p; break;
        case 1: r = q; g = V; b = p; break;
        case 2: r = p; g = V; b = t; break;
        case 3: r = p; g = q; b = V; break;
        case 4: r = t; g = p; b = V; break;
        default: r = V; g = p; b = q; break;
    }
    return (r << 16) | (g << 8) | b;
}
/* The hidden-string lookups have no stand-in: they answer nothing. */
FN(jbyteArray, cda)(JNIEnv *e, jclass c, jstring key, jstring name) { return NULL; }
FN(jstring, cds)(JNIEnv *e, jclass c, jstring key, jstring name) { return NULL; }
FN(jstring, stringFromJNI)(JNIEnv *e, jclass c) { return (*e)->NewStringUTF(e, "stand-in renderer"); }
