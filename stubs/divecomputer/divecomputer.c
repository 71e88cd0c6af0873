/*
 * Stand-in for libdivecomputer: the device side (supported models, reading the stand-in device's
 * memory file). See divecomputer.h for the memory file format; jnidivecomputer.c holds the JNI
 * bindings.
 */
#define _POSIX_C_SOURCE 200809L
#include "divecomputer.h"

#include <errno.h>
#include <stdatomic.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>

/* Each model name differs, as it also serves as the serial number (Device orders by vendor + serial). */
static const dc_descriptor_t descriptors[] = {
	{ "Stand-in", "Serial",    DC_SERIAL    },
	{ "Stand-in", "Bluetooth", DC_BLUETOOTH },
	{ "Stand-in", "USB",       DC_USB       },
};

static atomic_int interrupted;

const dc_descriptor_t *
dc_descriptor_get(size_t i)
{
	return i < sizeof descriptors / sizeof descriptors[0] ? &descriptors[i] : NULL;
}

const dc_descriptor_t *
dc_descriptor_find(const char *vendor, const char *model)
{
	const dc_descriptor_t *d;
	for (size_t i = 0; (d = dc_descriptor_get(i)) != NULL; i++)
		if (strcasecmp(d->vendor, vendor) == 0 && strcasecmp(d->model, model) == 0)
			return d;
	return NULL;
}

int
dc_descriptor_needs_port(const dc_descriptor_t *descriptor)
{
	return descriptor->interface == DC_SERIAL || descriptor->interface == DC_BLUETOOTH;
}

void
dc_interrupt(void)
{
	atomic_store(&interrupted, 1);
}

/* Reads an optional float ("-" means none); returns 0 if the field is not a number. */
static int
parse_optional(const char *field, float *value, int *present)
{
	char *end;
	if (strcmp(field, "-") == 0) {
		*present = 0;
		return 1;
	}
	*value = strtof(field, &end);
	*present = 1;
	return end != field && *end == '\0';
}

static int
parse_sample(char *line, dc_sample_t *s)
{
	char *f[5], *end, *save = NULL;
	int n = 0;
	for (char *t = strtok_r(line, " \t", &save); t != NULL; t = strtok_r(NULL, " \t", &save))
		if (n++ < 5) f[n - 1] = t;
	if (n != 5) return 0;
	s->time = strtof(f[0], &end);
	if (end == f[0] || *end != '\0') return 0;
	s->depth = strtof(f[1], &end);
	if (end == f[1] || *end != '\0') return 0;
	if (!parse_optional(f[2], &s->pressure, &s->has_pressure)
	 || !parse_optional(f[3], &s->temperature, &s->has_temperature)) return 0;
	s->event = (int) strtol(f[4], &end, 10);
	return end != f[4] && *end == '\0';
}

static void
pace(long milliseconds)
{
	struct timespec ts = { milliseconds / 1000, (milliseconds % 1000) * 1000000L };
	if (milliseconds > 0) nanosleep(&ts, NULL);
}

dc_status_t
dc_download(const dc_descriptor_t *descriptor, const char *port,
		dc_dive_callback_t callback, void *userdata, char *message, size_t size)
{
	const char *path = dc_descriptor_needs_port(descriptor) ? port : getenv("DIVECOMPUTER_MEMORY");
	const char *delay = getenv("DIVECOMPUTER_SAMPLE_DELAY_MS");
	const long delay_ms = delay != NULL ? atol(delay) : 0;
	dc_status_t status = DC_STATUS_SUCCESS;
	dc_dive_t dive = { "", NULL, 0 };
	size_t capacity = 0, lineno = 0, len = 0;
	int in_dive = 0;
	char *line = NULL;
	struct stat st;
	FILE *file;

	atomic_store(&interrupted, 0);
	errno = 0;
	if (path == NULL || *path == '\0') {
		snprintf(message, size, dc_descriptor_needs_port(descriptor)
				? "no port given" : "DIVECOMPUTER_MEMORY is not set");
		return DC_STATUS_IO;
	}
	/* Only a regular file can be the stand-in device's memory (a real serial port would block). */
	if (stat(path, &st) != 0 || !S_ISREG(st.st_mode) || (file = fopen(path, "r")) == NULL) {
		snprintf(message, size, "cannot read device memory %s: %s", path,
				errno != 0 ? strerror(errno) : "not a regular file");
		return DC_STATUS_IO;
	}
	for (;;) {
		ssize_t got = getline(&line, &len, file);
		char *text = line;
		if (got >= 0) {
			lineno++;
			text[strcspn(text, "\r\n")] = '\0';
			text += strspn(text, " \t");
			if (*text == '\0' || *text == '#') continue;
		}
		/* A new dive line or the end of the file completes the current dive. */
		if (in_dive && (got < 0 || strncmp(text, "dive ", 5) == 0)) {
			if (callback(&dive, userdata) != 0) {
				status = DC_STATUS_STOPPED;
				break;
			}
			if (atomic_load(&interrupted)) {
				status = DC_STATUS_CANCELLED;
				break;
			}
			in_dive = 0;
			dive.count = 0;
		}
		if (got < 0) break;
		if (strncmp(text, "dive ", 5) == 0) {
			text += 5 + strspn(text + 5, " \t");
			if (strlen(text) != sizeof dive.datetime - 1) {
				snprintf(message, size, "%s:%zu: expected dive yyyy-MM-dd HH:mm:ss", path, lineno);
				status = DC_STATUS_DATAFORMAT;
				break;
			}
			strcpy(dive.datetime, text);
			in_dive = 1;
			continue;
		}
		if (!in_dive) {
			snprintf(message, size, "%s:%zu: sample before the first dive line", path, lineno);
			status = DC_STATUS_DATAFORMAT;
			break;
		}
		if (dive.count == capacity) {
			capacity = capacity != 0 ? 2 * capacity : 64;
			dive.samples = realloc(dive.samples, capacity * sizeof *dive.samples);
			if (dive.samples == NULL) abort();
		}
		if (!parse_sample(text, &dive.samples[dive.count])) {
			snprintf(message, size, "%s:%zu: expected time depth pressure temperature event", path, lineno);
			status = DC_STATUS_DATAFORMAT;
			break;
		}
		dive.count++;
		pace(delay_ms);
	}
	free(dive.samples);
	free(line);
	fclose(file);
	return status;
}
