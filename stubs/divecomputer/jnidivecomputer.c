/*
 * Stand-in for libdivecomputer's JNI bindings (libjnidivecomputer64.so): the three native methods
 * of brinelix.main.java.core.DeviceConnector. They list the stand-in's models and turn the dives
 * read from its memory file (divecomputer.c, libdivecomputer64.so) into Device and Dive objects.
 */
#include <jni.h>
#include <stdio.h>

#include "divecomputer.h"

#define DEVICE    "brinelix/main/java/core/Device"
#define INTERFACE DEVICE "$Interface"
#define DIVE      "brinelix/main/java/core/Dive"

/* What the dive callback needs to build Dive objects and add them to the container. */
struct context {
	JNIEnv *env;
	jobject device, container;
	jclass dive_class, float_class, integer_class;
	jmethodID dive_init, set_profile, add, float_value_of, integer_value_of;
};

static void
throw_new(JNIEnv *env, const char *class_name, const char *message)
{
	jclass cls = (*env)->FindClass(env, class_name);
	if (cls != NULL) (*env)->ThrowNew(env, cls, message);
}

/* new Device(vendor, model, model, Device.Interface.valueOf(interface)); NULL with an exception pending. */
static jobject
new_device(JNIEnv *env, const dc_descriptor_t *d)
{
	jclass device_class, interface_class;
	jmethodID init, value_of;
	jobject interface, device = NULL;
	jstring vendor, model;

	if ((*env)->PushLocalFrame(env, 8) != 0) return NULL;
	if ((device_class = (*env)->FindClass(env, DEVICE)) != NULL
	 && (interface_class = (*env)->FindClass(env, INTERFACE)) != NULL
	 && (value_of = (*env)->GetStaticMethodID(env, interface_class, "valueOf", "(I)L" INTERFACE ";")) != NULL
	 && (init = (*env)->GetMethodID(env, device_class, "<init>",
			"(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;L" INTERFACE ";)V")) != NULL) {
		interface = (*env)->CallStaticObjectMethod(env, interface_class, value_of, (jint) d->interface);
		if (!(*env)->ExceptionCheck(env)
		 && (vendor = (*env)->NewStringUTF(env, d->vendor)) != NULL
		 && (model = (*env)->NewStringUTF(env, d->model)) != NULL) {
			device = (*env)->NewObject(env, device_class, init, vendor, model, model, interface);
		}
	}
	return (*env)->PopLocalFrame(env, device);
}

/* Stores a boxed value (Float.valueOf or Integer.valueOf) at array[i]; 0 with an exception pending. */
static int
set_boxed(JNIEnv *env, jobjectArray array, jsize i, jclass cls, jmethodID value_of, jvalue value)
{
	jobject boxed = (*env)->CallStaticObjectMethodA(env, cls, value_of, &value);
	if ((*env)->ExceptionCheck(env)) return 0;
	(*env)->SetObjectArrayElement(env, array, i, boxed);
	(*env)->DeleteLocalRef(env, boxed);
	return !(*env)->ExceptionCheck(env);
}

/* Builds one Dive with its profile and adds it to the container; non-zero stops the download. */
static int
on_dive(const dc_dive_t *dive, void *userdata)
{
	struct context *c = userdata;
	JNIEnv *env = c->env;
	const jsize n = (jsize) dive->count;
	jobjectArray times, depths, pressures, temperatures, events;
	jobject object = NULL;
	jstring timestamp;
	float dive_time = 0, max_depth = 0;
	jvalue v;

	if ((*env)->PushLocalFrame(env, 16) != 0) return 1;
	for (jsize i = 0; i < n; i++) {
		if (dive->samples[i].time > dive_time) dive_time = dive->samples[i].time;
		if (dive->samples[i].depth > max_depth) max_depth = dive->samples[i].depth;
	}
	/* new Dive(device, timestamp, diveTime, maxDepth, null, null, null, null, null) */
	if ((timestamp = (*env)->NewStringUTF(env, dive->datetime)) == NULL
	 || (object = (*env)->NewObject(env, c->dive_class, c->dive_init, c->device, timestamp,
			(jfloat) dive_time, (jfloat) max_depth, NULL, NULL, NULL, NULL, NULL)) == NULL
	 || (times = (*env)->NewObjectArray(env, n, c->float_class, NULL)) == NULL
	 || (depths = (*env)->NewObjectArray(env, n, c->float_class, NULL)) == NULL
	 || (pressures = (*env)->NewObjectArray(env, n, c->float_class, NULL)) == NULL
	 || (temperatures = (*env)->NewObjectArray(env, n, c->float_class, NULL)) == NULL
	 || (events = (*env)->NewObjectArray(env, n, c->integer_class, NULL)) == NULL) goto fail;
	for (jsize i = 0; i < n; i++) {
		const dc_sample_t *s = &dive->samples[i];
		if (!set_boxed(env, times, i, c->float_class, c->float_value_of, (v.f = s->time, v))
		 || !set_boxed(env, depths, i, c->float_class, c->float_value_of, (v.f = s->depth, v))
		 || (s->has_pressure
			&& !set_boxed(env, pressures, i, c->float_class, c->float_value_of, (v.f = s->pressure, v)))
		 || (s->has_temperature
			&& !set_boxed(env, temperatures, i, c->float_class, c->float_value_of, (v.f = s->temperature, v)))
		 || !set_boxed(env, events, i, c->integer_class, c->integer_value_of, (v.i = s->event, v))) goto fail;
	}
	(*env)->CallVoidMethod(env, object, c->set_profile, times, depths, pressures, temperatures, events);
	if ((*env)->ExceptionCheck(env)) goto fail;
	(*env)->CallBooleanMethod(env, c->container, c->add, object);
	if ((*env)->ExceptionCheck(env)) goto fail;
	(*env)->PopLocalFrame(env, NULL);
	return 0;
fail:
	(*env)->PopLocalFrame(env, NULL);
	return 1;
}

JNIEXPORT jobject JNICALL
Java_brinelix_main_java_core_DeviceConnector_getSupportedDevices(JNIEnv *env, jclass clazz)
{
	const dc_descriptor_t *d;
	jclass set_class;
	jmethodID init, add;
	jobject set;
	(void) clazz;

	if ((set_class = (*env)->FindClass(env, "java/util/TreeSet")) == NULL
	 || (init = (*env)->GetMethodID(env, set_class, "<init>", "()V")) == NULL
	 || (add = (*env)->GetMethodID(env, set_class, "add", "(Ljava/lang/Object;)Z")) == NULL
	 || (set = (*env)->NewObject(env, set_class, init)) == NULL) return NULL;
	for (size_t i = 0; (d = dc_descriptor_get(i)) != NULL; i++) {
		jobject device = new_device(env, d);
		if (device == NULL) return NULL;
		(*env)->CallBooleanMethod(env, set, add, device);
		(*env)->DeleteLocalRef(env, device);
		if ((*env)->ExceptionCheck(env)) return NULL;
	}
	return set;
}

JNIEXPORT void JNICALL
Java_brinelix_main_java_core_DeviceConnector_interruptDeviceDownload(JNIEnv *env, jclass clazz)
{
	(void) env;
	(void) clazz;
	dc_interrupt();
}

JNIEXPORT jobject JNICALL
Java_brinelix_main_java_core_DeviceConnector_loadUserDivesFromDevice(JNIEnv *env, jclass clazz,
		jstring port, jstring vendor, jstring model, jobject container)
{
	struct context c = { env, NULL, container, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL };
	const char *port_chars = NULL, *vendor_chars = NULL, *model_chars = NULL;
	const dc_descriptor_t *d = NULL;
	dc_status_t status = DC_STATUS_STOPPED;
	char message[512];
	jclass set_class;
	(void) clazz;

	if ((port == NULL || (port_chars = (*env)->GetStringUTFChars(env, port, NULL)) != NULL)
	 && (vendor_chars = (*env)->GetStringUTFChars(env, vendor, NULL)) != NULL
	 && (model_chars = (*env)->GetStringUTFChars(env, model, NULL)) != NULL) {
		if ((d = dc_descriptor_find(vendor_chars, model_chars)) == NULL) {
			snprintf(message, sizeof message, "unsupported device: %s %s", vendor_chars, model_chars);
			throw_new(env, "java/lang/IllegalArgumentException", message);
		} else if ((c.device = new_device(env, d)) != NULL
		 && (set_class = (*env)->GetObjectClass(env, container)) != NULL
		 && (c.add = (*env)->GetMethodID(env, set_class, "add", "(Ljava/lang/Object;)Z")) != NULL
		 && (c.dive_class = (*env)->FindClass(env, DIVE)) != NULL
		 && (c.dive_init = (*env)->GetMethodID(env, c.dive_class, "<init>", "(L" DEVICE ";Ljava/lang/String;FF"
				"Ljava/lang/Float;Ljava/lang/Float;Ljava/lang/Float;Lbrinelix/main/java/core/Gas;"
				"Lbrinelix/main/java/core/Cylinder;)V")) != NULL
		 && (c.set_profile = (*env)->GetMethodID(env, c.dive_class, "setDiveProfileAndUpdate",
				"([Ljava/lang/Float;[Ljava/lang/Float;[Ljava/lang/Float;[Ljava/lang/Float;"
				"[Ljava/lang/Integer;)V")) != NULL
		 && (c.float_class = (*env)->FindClass(env, "java/lang/Float")) != NULL
		 && (c.float_value_of = (*env)->GetStaticMethodID(env, c.float_class, "valueOf",
				"(F)Ljava/lang/Float;")) != NULL
		 && (c.integer_class = (*env)->FindClass(env, "java/lang/Integer")) != NULL
		 && (c.integer_value_of = (*env)->GetStaticMethodID(env, c.integer_class, "valueOf",
				"(I)Ljava/lang/Integer;")) != NULL) {
			status = dc_download(d, port_chars, on_dive, &c, message, sizeof message);
			/* DC_STATUS_STOPPED: a Java call failed and its exception is pending. */
			if (status == DC_STATUS_IO || status == DC_STATUS_DATAFORMAT)
				throw_new(env, "java/io/IOException", message);
		}
	}
	if (port_chars != NULL) (*env)->ReleaseStringUTFChars(env, port, port_chars);
	if (vendor_chars != NULL) (*env)->ReleaseStringUTFChars(env, vendor, vendor_chars);
	if (model_chars != NULL) (*env)->ReleaseStringUTFChars(env, model, model_chars);
	/* A cancelled download returns the device with the dives read so far. */
	return status == DC_STATUS_SUCCESS || status == DC_STATUS_CANCELLED ? c.device : NULL;
}
