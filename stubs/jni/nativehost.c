/*
 * Stands in for the native host program that embeds this library: the program that creates the
 * smx.tracker.event.Native*Listener objects, gives each a peer value with setPeerPtr, registers
 * them on a Tracker and receives every event through nativeEventHandler. This one only records
 * "EventClass peer", one line per event; received() hands the lines back to Java.
 *
 *   JAVA_HOME=$(dirname $(dirname $(readlink -f $(which javac))))
 *   gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o target/libnativehost.so stubs/jni/nativehost.c
 *
 * Load it with System.load from a class of the same class loader as smx.tracker.event; native
 * methods bind only to libraries loaded by their own class loader.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>

static char records[65536];
static size_t used = 0;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Appends "<simple name of the event class> <peer>\n"; events come from several Java threads. */
static void record(JNIEnv *env, jobject e, jlong peer)
{
    jclass type = (*env)->GetObjectClass(env, e);
    jmethodID getSimpleName = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, type),
                                                  "getSimpleName", "()Ljava/lang/String;");
    jstring name = (jstring)(*env)->CallObjectMethod(env, type, getSimpleName);
    const char *chars = (*env)->GetStringUTFChars(env, name, NULL);
    int n;

    pthread_mutex_lock(&lock);
    n = snprintf(records + used, sizeof records - used, "%s %lld\n", chars, (long long)peer);
    if (n > 0 && used + n < sizeof records)
        used += n;
    else
        records[used] = '\0';
    pthread_mutex_unlock(&lock);
    (*env)->ReleaseStringUTFChars(env, name, chars);
}

static jstring received(JNIEnv *env)
{
    jstring s;

    pthread_mutex_lock(&lock);
    s = (*env)->NewStringUTF(env, records);
    pthread_mutex_unlock(&lock);
    return s;
}

#define HANDLER(X) \
    JNIEXPORT void JNICALL Java_smx_tracker_event_Native##X##Listener_nativeEventHandler( \
        JNIEnv *env, jobject self, jobject e, jlong peer) { record(env, e, peer); }

HANDLER(Alarm)
HANDLER(Application)
HANDLER(BkndMeasureData)
HANDLER(Busy)
HANDLER(Change)
HANDLER(CommandComplete)
HANDLER(Connect)
HANDLER(Diagnostic)
HANDLER(MeasureData)
HANDLER(Status)
HANDLER(VideoData)

/* The records, for examples/NativeHostExample.java and smx.tracker.event.NativeHostTest. */
JNIEXPORT jstring JNICALL Java_NativeHostExample_received(JNIEnv *env, jclass c)
{
    return received(env);
}

JNIEXPORT jstring JNICALL Java_smx_tracker_event_NativeHostTest_received(JNIEnv *env, jclass c)
{
    return received(env);
}
