/*
 * JNI adapter between jp.garbevo.jflib.Zinnia and Debian's libzinnia: classifies one character
 * drawn as (stroke, x, y) triples with the model at the given path.
 */
#include <jni.h>
#include <zinnia.h>

JNIEXPORT jobject JNICALL Java_jp_garbevo_jflib_Zinnia_retrunWord(JNIEnv *env, jobject self, jint width, jint height,
                                                                  jintArray strokeData, jstring modelFilePath)
{
    jobject word = NULL;
    const char *path = (*env)->GetStringUTFChars(env, modelFilePath, NULL);
    zinnia_recognizer_t *recognizer = zinnia_recognizer_new();

    if (zinnia_recognizer_open(recognizer, path)) {
        zinnia_character_t *character = zinnia_character_new();
        const jsize length = (*env)->GetArrayLength(env, strokeData);
        jint *data = (*env)->GetIntArrayElements(env, strokeData, NULL);

        zinnia_character_set_width(character, width);
        zinnia_character_set_height(character, height);
        for (jsize i = 0; i + 2 < length; i += 3) {
            zinnia_character_add(character, data[i], data[i + 1], data[i + 2]);
        }
        (*env)->ReleaseIntArrayElements(env, strokeData, data, JNI_ABORT);

        /* classify gives NULL when the character has no stroke. */
        zinnia_result_t *result = zinnia_recognizer_classify(recognizer, character, 1);
        if (result != NULL && zinnia_result_size(result) > 0) {
            jclass wordClass = (*env)->FindClass(env, "jp/garbevo/jflib/Zinnia$Word");
            jmethodID constructor = (*env)->GetMethodID(env, wordClass, "<init>", "(Ljava/lang/String;D)V");
            word = (*env)->NewObject(env, wordClass, constructor, (*env)->NewStringUTF(env, zinnia_result_value(result, 0)),
                                     (jdouble) zinnia_result_score(result, 0));
        }
        if (result != NULL) {
            zinnia_result_destroy(result);
        }
        zinnia_character_destroy(character);
    }
    zinnia_recognizer_destroy(recognizer);
    (*env)->ReleaseStringUTFChars(env, modelFilePath, path);
    return word;
}
