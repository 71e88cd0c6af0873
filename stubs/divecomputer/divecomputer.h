/*
 * Stand-in for libdivecomputer (the library that talks to dive computers) and its JNI bindings
 * (jnidivecomputer.c), used by brinelix.main.java.core.DeviceConnector. There is no dive computer
 * here: the stand-in device's memory is a plain text file, read from the port path given or, for
 * a model that needs no port, from the file named by the environment variable DIVECOMPUTER_MEMORY.
 *
 * Memory file format (UTF-8/ASCII, one item a line; blank lines and lines starting with '#' are
 * skipped):
 *
 *   dive <yyyy-MM-dd HH:mm:ss>                          starts a dive (local time)
 *   <time s> <depth m> <pressure bar> <temperature C> <event id>
 *                                                       one sample of the current dive; pressure
 *                                                       and temperature may be "-" (not recorded)
 *
 * Event ids use libdivecomputer's numbering (0 none, 1 decostop, ... 9 surface, ...).
 * DIVECOMPUTER_SAMPLE_DELAY_MS (optional) paces the transfer: that many milliseconds per sample,
 * as a slow serial link would.
 */
#ifndef DIVECOMPUTER_H
#define DIVECOMPUTER_H

#include <stddef.h>

/* Interface ids as Device.Interface.valueOf(int) reads them. */
enum dc_interface { DC_NONE = 0, DC_SERIAL = 1, DC_USB = 2, DC_USBHID = 3, DC_IRDA = 4, DC_BLUETOOTH = 5 };

typedef struct {
	const char *vendor;
	const char *model;
	int interface;
} dc_descriptor_t;

typedef struct {
	float time, depth, pressure, temperature;
	int has_pressure, has_temperature;
	int event;
} dc_sample_t;

typedef struct {
	char datetime[20]; /* "yyyy-MM-dd HH:mm:ss" */
	dc_sample_t *samples;
	size_t count;
} dc_dive_t;

typedef enum { DC_STATUS_SUCCESS, DC_STATUS_CANCELLED, DC_STATUS_IO, DC_STATUS_DATAFORMAT,
	DC_STATUS_STOPPED } dc_status_t;

/* A dive callback returns non-zero to stop the download (DC_STATUS_STOPPED). */
typedef int (*dc_dive_callback_t)(const dc_dive_t *dive, void *userdata);

/* The i-th supported model, or NULL past the end of the table. */
const dc_descriptor_t *dc_descriptor_get(size_t i);
/* The model of that vendor and name (case ignored), or NULL. */
const dc_descriptor_t *dc_descriptor_find(const char *vendor, const char *model);
/* True if the model is reached through a port (serial or bluetooth). */
int dc_descriptor_needs_port(const dc_descriptor_t *descriptor);

/* Asks a running download to stop before its next dive. */
void dc_interrupt(void);

/*
 * Reads every dive of the device's memory and hands each one to the callback. A model that needs
 * a port reads the file at port, any other the file DIVECOMPUTER_MEMORY names. On failure, message
 * (size bytes) says why.
 */
dc_status_t dc_download(const dc_descriptor_t *descriptor, const char *port,
		dc_dive_callback_t callback, void *userdata, char *message, size_t size);

#endif
