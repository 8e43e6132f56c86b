/*
 * Stand-in for the native host program: its side of XMLBlueprintInputStream. The host is not
 * rebuilt here; this takes inputStreamID as a file descriptor and works with read(2) and close(2).
 */
#include <jni.h>
#include <stdlib.h>
#include <unistd.h>

JNIEXPORT void JNICALL Java_XMLBlueprintInputStream_XMLBlueprintInputStream_1close(
	JNIEnv *env, jobject self, jlong inputStreamID)
{
	close((int)inputStreamID);
}

/* The byte (0-255), or -1 at end of stream. */
JNIEXPORT jint JNICALL Java_XMLBlueprintInputStream_XMLBlueprintInputStream_1read_10(
	JNIEnv *env, jobject self, jlong inputStreamID)
{
	unsigned char c;

	return (read((int)inputStreamID, &c, 1) == 1) ? c : -1;
}

/* Copies into bytes at offset; 0 for a length of 0, -1 at end of stream. */
JNIEXPORT jint JNICALL Java_XMLBlueprintInputStream_XMLBlueprintInputStream_1read_11(
	JNIEnv *env, jobject self, jlong inputStreamID, jbyteArray bytes, jint offset, jint length)
{
	if (length == 0) {
		return 0;
	}

	jbyte *buffer = malloc(length);
	ssize_t n = read((int)inputStreamID, buffer, length);

	if (n > 0) {
		(*env)->SetByteArrayRegion(env, bytes, offset, (jsize)n, buffer);
	}

	free(buffer);

	return (n > 0) ? (jint)n : -1;
}
