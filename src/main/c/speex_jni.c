/*
 * AudioRecordUtil's native codec: 8000 Hz mono PCM16 (little-endian) to speex narrowband and back.
 * Each 160-sample frame is carried as one length byte and its speex bytes; the frames travel to
 * script as Base64 text. The last frame is padded with silence.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <speex/speex.h>

#define FRAME_SIZE 160
#define MAX_FRAME_BYTES 200

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *base64_encode(const unsigned char *in, size_t len) {
    char *out = malloc((len + 2) / 3 * 4 + 1), *p = out;
    for (size_t i = 0; i < len; i += 3) {
        unsigned v = in[i] << 16 | (i + 1 < len ? in[i + 1] << 8 : 0) | (i + 2 < len ? in[i + 2] : 0);
        *p++ = B64[v >> 18 & 63];
        *p++ = B64[v >> 12 & 63];
        *p++ = i + 1 < len ? B64[v >> 6 & 63] : '=';
        *p++ = i + 2 < len ? B64[v & 63] : '=';
    }
    *p = 0;
    return out;
}

/* Returns the decoded length, or -1 when the text is not Base64. */
static long base64_decode(const char *in, size_t len, unsigned char *out) {
    long n = 0;
    unsigned v = 0, bits = 0;
    size_t i = 0;
    for (; i < len && in[i] != '='; i++) {
        const char *c = strchr(B64, in[i]);
        if (c == NULL || in[i] == 0) return -1;
        v = v << 6 | (unsigned) (c - B64);
        bits += 6;
        if (bits >= 8) {
            bits -= 8;
            out[n++] = (unsigned char) (v >> bits);
        }
    }
    for (; i < len; i++) if (in[i] != '=') return -1;
    return n;
}

static void throw_illegal(JNIEnv *env, const char *message) {
    (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IllegalArgumentException"), message);
}

JNIEXPORT jstring JNICALL Java_com_lanveria_common_AudioRecordUtil_speexEncode(JNIEnv *env, jclass cls, jbyteArray data) {
    jsize len = (*env)->GetArrayLength(env, data);
    jbyte *pcm = (*env)->GetByteArrayElements(env, data, NULL);
    long samples = len / 2, frames = (samples + FRAME_SIZE - 1) / FRAME_SIZE;
    unsigned char *encoded = malloc(frames * (MAX_FRAME_BYTES + 1) + 1), *p = encoded;
    void *state = speex_encoder_init(&speex_nb_mode);
    int quality = 8;
    speex_encoder_ctl(state, SPEEX_SET_QUALITY, &quality);
    SpeexBits bits;
    speex_bits_init(&bits);
    for (long f = 0; f < frames; f++) {
        spx_int16_t frame[FRAME_SIZE] = {0};
        for (long s = 0; s < FRAME_SIZE && f * FRAME_SIZE + s < samples; s++) {
            long i = (f * FRAME_SIZE + s) * 2;
            frame[s] = (spx_int16_t) ((unsigned char) pcm[i] | pcm[i + 1] << 8);
        }
        speex_bits_reset(&bits);
        speex_encode_int(state, frame, &bits);
        int n = speex_bits_write(&bits, (char *) p + 1, MAX_FRAME_BYTES);
        *p = (unsigned char) n;
        p += n + 1;
    }
    speex_bits_destroy(&bits);
    speex_encoder_destroy(state);
    (*env)->ReleaseByteArrayElements(env, data, pcm, JNI_ABORT);
    char *text = base64_encode(encoded, p - encoded);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    free(encoded);
    return result;
}

/* size is how many characters of data to read. */
JNIEXPORT jbyteArray JNICALL Java_com_lanveria_common_AudioRecordUtil_speexDecode(JNIEnv *env, jclass cls, jstring data, jint size) {
    const char *text = (*env)->GetStringUTFChars(env, data, NULL);
    size_t len = strlen(text);
    if (size >= 0 && (size_t) size < len) len = size;
    unsigned char *encoded = malloc(len / 4 * 3 + 3);
    long n = base64_decode(text, len, encoded);
    (*env)->ReleaseStringUTFChars(env, data, text);
    long frames = 0;
    for (long i = 0; n >= 0 && i < n; i += encoded[i] + 1, frames++) {
        if (i + 1 + encoded[i] > n) n = -1;
    }
    if (n < 0) {
        free(encoded);
        throw_illegal(env, "not speex frames in Base64");
        return NULL;
    }
    jbyteArray result = (*env)->NewByteArray(env, frames * FRAME_SIZE * 2);
    void *state = speex_decoder_init(&speex_nb_mode);
    SpeexBits bits;
    speex_bits_init(&bits);
    long i = 0;
    for (long f = 0; f < frames; f++, i += encoded[i] + 1) {
        spx_int16_t frame[FRAME_SIZE];
        jbyte out[FRAME_SIZE * 2];
        speex_bits_read_from(&bits, (char *) encoded + i + 1, encoded[i]);
        speex_decode_int(state, &bits, frame);
        for (int s = 0; s < FRAME_SIZE; s++) {
            out[2 * s] = (jbyte) (frame[s] & 0xff);
            out[2 * s + 1] = (jbyte) (frame[s] >> 8);
        }
        (*env)->SetByteArrayRegion(env, result, f * FRAME_SIZE * 2, FRAME_SIZE * 2, out);
    }
    speex_bits_destroy(&bits);
    speex_decoder_destroy(state);
    free(encoded);
    return result;
}
