/* Stand-in for the app's native libspeex_jni (codecs/SpeexJni), built on the system's libspeex: wideband, 16 kHz. */
#include <jni.h>
#include <speex/speex.h>

static void *encoder = NULL;
static SpeexBits bits;

JNIEXPORT jint JNICALL Java_com_velbetec_speechtrainer_codecs_SpeexJni_open(JNIEnv *env, jobject self, jint quality)
{
    if (encoder != NULL) {
        speex_encoder_destroy(encoder);
        speex_bits_destroy(&bits);
    }
    encoder = speex_encoder_init(&speex_wb_mode);
    speex_encoder_ctl(encoder, SPEEX_SET_QUALITY, &quality);
    speex_bits_init(&bits);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_velbetec_speechtrainer_codecs_SpeexJni_getEncoderFrameSize(JNIEnv *env, jobject self)
{
    int frameSize = 0;
    if (encoder != NULL) speex_encoder_ctl(encoder, SPEEX_GET_FRAME_SIZE, &frameSize);
    return frameSize;
}

/* Encodes frameCount frames of PCM starting at inputOffset; returns the bytes written to output. */
JNIEXPORT jint JNICALL Java_com_velbetec_speechtrainer_codecs_SpeexJni_encode(JNIEnv *env, jobject self,
        jshortArray pcm, jint inputOffset, jbyteArray output, jint frameCount)
{
    int frameSize = 0, written = 0, i;
    jsize outputLength = (*env)->GetArrayLength(env, output);
    jshort *samples;
    jbyte *bytes;
    if (encoder == NULL) return 0;
    speex_encoder_ctl(encoder, SPEEX_GET_FRAME_SIZE, &frameSize);
    samples = (*env)->GetShortArrayElements(env, pcm, NULL);
    bytes = (*env)->GetByteArrayElements(env, output, NULL);
    for (i = 0; i < frameCount; i++) {
        speex_bits_reset(&bits);
        speex_encode_int(encoder, samples + inputOffset + i * frameSize, &bits);
        written += speex_bits_write(&bits, (char *) bytes + written, outputLength - written);
    }
    (*env)->ReleaseByteArrayElements(env, output, bytes, 0);
    (*env)->ReleaseShortArrayElements(env, pcm, samples, JNI_ABORT);
    return written;
}

JNIEXPORT void JNICALL Java_com_velbetec_speechtrainer_codecs_SpeexJni_close(JNIEnv *env, jobject self)
{
    if (encoder != NULL) {
        speex_encoder_destroy(encoder);
        speex_bits_destroy(&bits);
        encoder = NULL;
    }
}
