/*
 * MediaCore's native core: the vault. init() sets the vault root; getPath() lists its folders (0 the thumbnails,
 * 1 the cache, 2 the hidden files). encrypt() moves a file into folder 2 under a name hashed from its original
 * path, as a header (the type byte, 127 standing for 0, and the original path) followed by the file's bytes
 * XORed with a keystream drawn from that hash; decrypt() writes the same bytes back to the original path and
 * drops the vault copy; preview() writes those bytes to a file in folder 1 for viewing instead. encrypt() and
 * decrypt() remove the path's preview, so a later preview shows the bytes hidden last.
 */
#include <jni.h>
#include <errno.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define FOLDERS 3
#define ERR_NONE 0
#define ERR_GONE 1
#define ERR_FAIL 2

static const char *folder_names[FOLDERS] = {"thumbs/", "cache/", "files/"};
static char root[4096];
static int last_error = ERR_NONE;

static uint64_t hash_path(const char *path) {
    uint64_t h = 1469598103934665603ULL;
    for (; *path; path++) {
        h ^= (unsigned char) *path;
        h *= 1099511628211ULL;
    }
    return h;
}

/* xorshift64* keystream seeded by the path's hash */
static unsigned char next_key(uint64_t *state) {
    uint64_t x = *state;
    x ^= x >> 12;
    x ^= x << 25;
    x ^= x >> 27;
    *state = x;
    return (unsigned char) ((x * 2685821657736338717ULL) >> 56);
}

static void folder_path(char *out, size_t size, int index) {
    snprintf(out, size, "%s%s", root, folder_names[index]);
}

static void named_path(char *out, size_t size, int folder, const char *original) {
    snprintf(out, size, "%s%s%016llx", root, folder_names[folder], (unsigned long long) hash_path(original));
}

static void make_parents(const char *path) {
    char buf[4096];
    snprintf(buf, sizeof buf, "%s", path);
    for (char *p = buf + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(buf, 0777);
            *p = '/';
        }
    }
}

/* Copies in to out, XORing with the keystream of seed. Returns 0 on success. */
static int crypt_copy(FILE *in, FILE *out, uint64_t seed) {
    unsigned char buf[65536];
    uint64_t state = seed ? seed : 1;
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
        for (size_t i = 0; i < n; i++) {
            buf[i] ^= next_key(&state);
        }
        if (fwrite(buf, 1, n, out) != n) {
            return -1;
        }
    }
    return ferror(in) ? -1 : 0;
}

/* Reads a vault file's header: the type byte and the original path. Returns 0 on success. */
static int read_header(FILE *in, int *type, char *path, size_t size) {
    unsigned char head[3];
    if (fread(head, 1, 3, in) != 3) {
        return -1;
    }
    size_t len = ((size_t) head[1] << 8) | head[2];
    if (len >= size || fread(path, 1, len, in) != len) {
        return -1;
    }
    path[len] = 0;
    *type = head[0];
    return 0;
}

JNIEXPORT void JNICALL Java_com_quatetix_api_MediaCore_init(JNIEnv *env, jclass cls, jstring jroot) {
    const char *r = (*env)->GetStringUTFChars(env, jroot, NULL);
    snprintf(root, sizeof root, "%s", r);
    (*env)->ReleaseStringUTFChars(env, jroot, r);
}

JNIEXPORT jobjectArray JNICALL Java_com_quatetix_api_MediaCore_getPath__(JNIEnv *env, jclass cls) {
    jobjectArray paths = (*env)->NewObjectArray(env, FOLDERS, (*env)->FindClass(env, "java/lang/String"), NULL);
    char buf[4096];
    for (int i = 0; i < FOLDERS; i++) {
        folder_path(buf, sizeof buf, i);
        (*env)->SetObjectArrayElement(env, paths, i, (*env)->NewStringUTF(env, buf));
    }
    return paths;
}

JNIEXPORT jstring JNICALL Java_com_quatetix_api_MediaCore_getPath__I(JNIEnv *env, jclass cls, jint index) {
    char buf[4096];
    if (index < 0 || index >= FOLDERS) {
        return NULL;
    }
    folder_path(buf, sizeof buf, index);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jboolean JNICALL Java_com_quatetix_api_MediaCore_encrypt(JNIEnv *env, jclass cls, jstring jpath, jbyte type) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char target[4096], tmp[4200];
    jboolean ok = JNI_FALSE;
    size_t len = strlen(path);
    FILE *in = fopen(path, "rb");
    if (in == NULL) {
        last_error = errno == ENOENT ? ERR_GONE : ERR_FAIL;
        goto done;
    }
    last_error = ERR_FAIL;
    named_path(target, sizeof target, 2, path);
    snprintf(tmp, sizeof tmp, "%s.tmp", target);
    make_parents(tmp);
    FILE *out = fopen(tmp, "wb");
    if (out == NULL || len > 0xffff) {
        if (out) fclose(out);
        fclose(in);
        goto done;
    }
    unsigned char head[3] = {(unsigned char) (type == 0 ? 127 : type), (unsigned char) (len >> 8), (unsigned char) len};
    int failed = fwrite(head, 1, 3, out) != 3 || fwrite(path, 1, len, out) != len
                 || crypt_copy(in, out, hash_path(path)) != 0;
    fclose(in);
    failed |= fclose(out) != 0;
    if (failed || rename(tmp, target) != 0) {
        unlink(tmp);
        goto done;
    }
    if (unlink(path) != 0) {
        unlink(target);
        goto done;
    }
    named_path(tmp, sizeof tmp, 1, path);
    unlink(tmp);
    last_error = ERR_NONE;
    ok = JNI_TRUE;
done:
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok;
}

JNIEXPORT jboolean JNICALL Java_com_quatetix_api_MediaCore_decrypt(JNIEnv *env, jclass cls, jstring jpath) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char source[4096], stored[4096], tmp[4200];
    int type;
    jboolean ok = JNI_FALSE;
    named_path(source, sizeof source, 2, path);
    FILE *in = fopen(source, "rb");
    if (in == NULL) {
        last_error = errno == ENOENT ? ERR_GONE : ERR_FAIL;
        goto done;
    }
    last_error = ERR_FAIL;
    if (read_header(in, &type, stored, sizeof stored) != 0 || strcmp(stored, path) != 0) {
        fclose(in);
        goto done;
    }
    snprintf(tmp, sizeof tmp, "%s.tmp", path);
    make_parents(tmp);
    FILE *out = fopen(tmp, "wb");
    if (out == NULL) {
        fclose(in);
        goto done;
    }
    int failed = crypt_copy(in, out, hash_path(path)) != 0;
    fclose(in);
    failed |= fclose(out) != 0;
    if (failed || rename(tmp, path) != 0) {
        unlink(tmp);
        goto done;
    }
    unlink(source);
    named_path(tmp, sizeof tmp, 1, path);
    unlink(tmp);
    last_error = ERR_NONE;
    ok = JNI_TRUE;
done:
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok;
}

/*
 * Decrypts the vault copy of the original path into the cache folder and answers that file's path; with
 * refresh false a preview already there is reused. NULL when the file is not in the vault.
 */
JNIEXPORT jstring JNICALL Java_com_quatetix_api_MediaCore_preview(JNIEnv *env, jclass cls, jstring jpath, jboolean refresh) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char source[4096], stored[4096], target[4096];
    int type;
    jstring result = NULL;
    named_path(source, sizeof source, 2, path);
    named_path(target, sizeof target, 1, path);
    if (!refresh && access(target, F_OK) == 0) {
        result = (*env)->NewStringUTF(env, target);
        goto done;
    }
    FILE *in = fopen(source, "rb");
    if (in == NULL) {
        goto done;
    }
    if (read_header(in, &type, stored, sizeof stored) == 0 && strcmp(stored, path) == 0) {
        make_parents(target);
        FILE *out = fopen(target, "wb");
        if (out != NULL) {
            int failed = crypt_copy(in, out, hash_path(path)) != 0;
            failed |= fclose(out) != 0;
            if (!failed) {
                result = (*env)->NewStringUTF(env, target);
            }
        }
    }
    fclose(in);
done:
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_quatetix_api_MediaCore_previewFile(JNIEnv *env, jclass cls, jstring jvault) {
    const char *vault = (*env)->GetStringUTFChars(env, jvault, NULL);
    char preview[4097];
    int type;
    jstring result = NULL;
    FILE *in = fopen(vault, "rb");
    if (in != NULL) {
        if (read_header(in, &type, preview + 1, sizeof preview - 1) == 0) {
            preview[0] = (char) type;
            result = (*env)->NewStringUTF(env, preview);
        }
        fclose(in);
    }
    (*env)->ReleaseStringUTFChars(env, jvault, vault);
    return result;
}

JNIEXPORT jstring JNICALL Java_com_quatetix_api_MediaCore_sha__Ljava_lang_String_2Z(JNIEnv *env, jclass cls, jstring jpath, jboolean full) {
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char buf[4096];
    if (full) {
        named_path(buf, sizeof buf, 0, path);
    } else {
        snprintf(buf, sizeof buf, "%016llx", (unsigned long long) hash_path(path));
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return (*env)->NewStringUTF(env, buf);
}

JNIEXPORT jint JNICALL Java_com_quatetix_api_MediaCore_lastError(JNIEnv *env, jclass cls) {
    return last_error;
}
