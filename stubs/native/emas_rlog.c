/*
 * Stand-in for the remote-log appender library "emas_rlog", the maker's native library that no
 * registry serves. It implements TLogNative's native methods plainly: one text log file per day
 * (<dir>/<prefix>_<yyyymmdd>.log, one line per entry), flushed on request, and lists of the log
 * files written in the last days or in a time range. It does not encrypt.
 *
 * Built by the pom (antrun, gcc) into target/native/libemas_rlog.so.
 */
#include <jni.h>
#include <dirent.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

typedef struct {
    char dir[1024];
    char prefix[128];
    int level;
    FILE *file;
    char path[1280];
    pthread_mutex_t lock;
} engine;

static void copy_string(JNIEnv *env, jstring value, char *out, size_t size) {
    out[0] = 0;
    if (value == NULL) return;
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
}

JNIEXPORT jlong JNICALL Java_com_aliyun_emas_apm_remote_log_internal_jni_TLogNative_nativeCreateEngine(
        JNIEnv *env, jclass cls, jstring dir, jint maxFileSize, jint retentionDays, jstring prefix,
        jstring securityKey, jstring rc4Key, jstring rsaMd5) {
    engine *e = calloc(1, sizeof(engine));
    copy_string(env, dir, e->dir, sizeof(e->dir));
    copy_string(env, prefix, e->prefix, sizeof(e->prefix));
    mkdir(e->dir, 0700);
    pthread_mutex_init(&e->lock, NULL);
    return (jlong) (intptr_t) e;
}

JNIEXPORT void JNICALL Java_com_aliyun_emas_apm_remote_log_internal_jni_TLogNative_nativeDestroyEngine(
        JNIEnv *env, jclass cls, jlong handle) {
    engine *e = (engine *) (intptr_t) handle;
    if (e->file != NULL) fclose(e->file);
    pthread_mutex_destroy(&e->lock);
    free(e);
}

JNIEXPORT void JNICALL Java_com_aliyun_emas_apm_remote_log_internal_jni_TLogNative_nativeWriteLog(
        JNIEnv *env, jclass cls, jlong handle, jint level, jstring caller, jstring tag, jstring fileName,
        jstring message, jstring utdid) {
    engine *e = (engine *) (intptr_t) handle;
    char tag_text[256], text[8192], day[16], stamp[32], path[1280];
    copy_string(env, tag, tag_text, sizeof(tag_text));
    copy_string(env, message, text, sizeof(text));
    time_t now = time(NULL);
    struct tm local;
    localtime_r(&now, &local);
    strftime(day, sizeof(day), "%Y%m%d", &local);
    strftime(stamp, sizeof(stamp), "%Y-%m-%d %H:%M:%S", &local);
    snprintf(path, sizeof(path), "%s/%s_%s.log", e->dir, e->prefix, day);
    pthread_mutex_lock(&e->lock);
    if (e->file == NULL || strcmp(path, e->path) != 0) {
        if (e->file != NULL) fclose(e->file);
        e->file = fopen(path, "a");
        snprintf(e->path, sizeof(e->path), "%s", path);
    }
    if (e->file != NULL) fprintf(e->file, "%s [%d] %s: %s\n", stamp, level, tag_text, text);
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL Java_com_aliyun_emas_apm_remote_log_internal_jni_TLogNative_nativeFlush(
        JNIEnv *env, jclass cls, jlong handle) {
    engine *e = (engine *) (intptr_t) handle;
    pthread_mutex_lock(&e->lock);
    if (e->file != NULL) fflush(e->file);
    pthread_mutex_unlock(&e->lock);
}

JNIEXPORT void JNICALL Java_com_aliyun_emas_apm_remote_log_internal_jni_TLogNative_nativeSetLogLevel(
        JNIEnv *env, jclass cls, jlong handle, jint level) {
    ((engine *) (intptr_t) handle)->level = level;
}

JNIEXPORT void JNICALL Java_com_aliyun_emas_apm_remote_log_internal_jni_TLogNative_nativeSetJavaLogSink(
        JNIEnv *env, jclass cls, jobject sink) {
}

/* The log files whose modification time (ms) lies in [from, to]. */
static jobjectArray list_files(JNIEnv *env, engine *e, long long from, long long to) {
    char names[256][1280];
    int count = 0;
    DIR *dir = opendir(e->dir);
    if (dir != NULL) {
        struct dirent *entry;
        size_t prefix_length = strlen(e->prefix);
        while ((entry = readdir(dir)) != NULL && count < 256) {
            if (strncmp(entry->d_name, e->prefix, prefix_length) != 0) continue;
            struct stat info;
            snprintf(names[count], sizeof(names[count]), "%s/%s", e->dir, entry->d_name);
            if (stat(names[count], &info) != 0 || !S_ISREG(info.st_mode)) continue;
            long long modified = (long long) info.st_mtime * 1000;
            if (modified >= from && modified <= to) count++;
        }
        closedir(dir);
    }
    jobjectArray result = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, result, i, (*env)->NewStringUTF(env, names[i]));
    }
    return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_aliyun_emas_apm_remote_log_internal_jni_TLogNative_nativeListRecentDaysFiles(
        JNIEnv *env, jclass cls, jlong handle, jint days) {
    long long now = (long long) time(NULL) * 1000;
    return list_files(env, (engine *) (intptr_t) handle, now - (long long) days * 86400000LL, now + 1000);
}

JNIEXPORT jobjectArray JNICALL Java_com_aliyun_emas_apm_remote_log_internal_jni_TLogNative_nativeListTimeRangeFiles(
        JNIEnv *env, jclass cls, jlong handle, jlong start, jlong end) {
    return list_files(env, (engine *) (intptr_t) handle, start, end);
}
