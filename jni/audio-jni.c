/*
 * Native side of com.dorbeza.djstudio.decoder.Mpg123Decoder: MP3 decoding with libmpg123,
 * tempo estimation, deck effects and a PCM cache file for scratch mode.
 *
 * Build: gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux
 *        -o libaudio-jni.so audio-jni.c -lmpg123 -lm
 */
#include <jni.h>
#include <mpg123.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_dorbeza_djstudio_decoder_Mpg123Decoder_##name

enum { EFFECT_NONE, FLANGER, PHASER, GATE, REVERB, BIT_CRUSHER };

#define STAGES 4
#define COMBS 4
#define ALLPASSES 2

static const int comb_len[COMBS] = { 1116, 1188, 1277, 1356 };
static const int allpass_len[ALLPASSES] = { 556, 441 };

/* A circular delay line. store is the comb filter's damping state. */
typedef struct {
	float *buf;
	int len, pos;
	float store;
} line;

typedef struct {
	pthread_mutex_t lock;  /* the deck's thread reads while the screen seeks and sets the EQ */
	mpg123_handle *mh;
	long rate;
	int channels;
	off_t length;          /* samples per channel */
	float bpm;

	short *pcm;            /* read buffer, pcm_size shorts */
	int pcm_size;

	FILE *cache;           /* whole decoded PCM, scratch mode only */
	char *cache_path;
	off_t cache_len;       /* samples per channel in the cache */
	off_t scratch_pos;
	int touching;

	int effect;
	float depth, amount;   /* 0..1 */
	double lfo;            /* phase 0..1 */
	line flange[2];
	float ap_x[2][STAGES], ap_y[2][STAGES], phase_fb[2];
	float gate_gain;
	line comb[2][COMBS], allpass[2][ALLPASSES];
	float hold[2];
	int hold_count;
} decoder;

static decoder *handle_of(jlong h)
{
	return (decoder *)(intptr_t)h;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	mpg123_init();
	return JNI_VERSION_1_6;
}

static void line_init(line *l, int len)
{
	l->buf = calloc(len, sizeof(float));
	l->len = len;
	l->pos = 0;
	l->store = 0;
}

static void line_clear(line *l)
{
	memset(l->buf, 0, l->len * sizeof(float));
	l->pos = 0;
	l->store = 0;
}

/*
 * Frees what the decoder holds but not the decoder itself: the app may still call in after
 * closeFile (the deck's thread closes while the screen sets effects or seeks), and those calls
 * then find no mpg123 handle and do nothing.
 */
static void free_decoder(decoder *d)
{
	int c, i;

	if (d->mh) {
		mpg123_close(d->mh);
		mpg123_delete(d->mh);
		d->mh = NULL;
	}
	if (d->cache) {
		fclose(d->cache);
		remove(d->cache_path);
	}
	free(d->cache_path);
	free(d->pcm);
	for (c = 0; c < 2; c++) {
		free(d->flange[c].buf);
		for (i = 0; i < COMBS; i++)
			free(d->comb[c][i].buf);
		for (i = 0; i < ALLPASSES; i++)
			free(d->allpass[c][i].buf);
	}
}

/* Locks an open decoder; a closed one gives NULL. */
static decoder *lock_open(jlong h)
{
	decoder *d = handle_of(h);

	pthread_mutex_lock(&d->lock);
	if (d->mh)
		return d;
	pthread_mutex_unlock(&d->lock);
	return NULL;
}

/* ---- tempo ---- */

/*
 * Picks the tempo from per-block energies (one block is about 11.6 ms). Each window covers two
 * blocks (about 23 ms); the onset strength is the rise of the window energy. The lag with the
 * highest autocorrelation of the onsets within 60..200 BPM, or its half or third when that
 * scores well too, gives the tempo.
 */
static float estimate_bpm(const float *energy, int n, float blocks_per_sec)
{
	int lag_min = (int)(blocks_per_sec * 60 / 200), lag_max = (int)(blocks_per_sec * 60 / 60) + 1;
	float *onset, *score, mean = 0, bpm = 0, best = 0, prev = 0, lag;
	int i, k, m, best_lag = 0;

	if (n < lag_max * 2 || lag_min < 2)
		return 0;
	onset = calloc(n, sizeof(float));
	score = calloc(lag_max + 2, sizeof(float));
	for (i = 1; i < n; i++) {
		float cur = logf(1 + 1000 * (energy[i] + energy[i - 1]));
		if (i > 1 && cur > prev)
			onset[i] = cur - prev;
		mean += onset[i];
		prev = cur;
	}
	mean /= n;
	for (i = 0; i < n; i++)
		onset[i] -= mean;
	for (k = lag_min - 1; k <= lag_max + 1; k++) {
		for (i = 0; i + k < n; i++)
			score[k] += onset[i] * onset[i + k];
		if (k >= lag_min && k <= lag_max && score[k] > best) {
			best = score[k];
			best_lag = k;
		}
	}
	/*
	 * A steady beat scores about as high at two or three times its period (its peak there can
	 * even be higher when the period falls between two blocks): the shortest period whose peak
	 * still reaches half the best score is the beat.
	 */
	for (m = 3; best_lag && m >= 2; m--) {
		int c = (int)(best_lag / (float)m + 0.5f), pick = 0;
		for (k = c - 1; k <= c + 1; k++)
			if (k >= lag_min && score[k] > best / 2 && (!pick || score[k] > score[pick]))
				pick = k;
		if (pick) {
			best_lag = pick;
			break;
		}
	}
	if (best_lag) {
		/* Parabolic interpolation around the peak for a fractional lag. */
		float a = score[best_lag - 1], b = score[best_lag], c = score[best_lag + 1];
		float den = a - 2 * b + c;
		lag = best_lag + (den != 0 ? 0.5f * (a - c) / den : 0);
		bpm = 60 * blocks_per_sec / lag;
	}
	free(onset);
	free(score);
	return bpm;
}

/* Decodes the whole file once: fills the cache file and/or finds the tempo, then rewinds. */
static void decode_all(decoder *d, int scan)
{
	int hop = d->rate / 86, n = 0, count = 0, i;
	int nblocks = scan ? d->length / hop + 2 : 0;
	float *energy = scan ? calloc(nblocks, sizeof(float)) : NULL;
	off_t frame = 0;
	unsigned char buf[16384];
	size_t got;
	int r;

	do {
		r = mpg123_read(d->mh, buf, sizeof buf, &got);
		if (d->cache && got > 0)
			fwrite(buf, 1, got, d->cache);
		for (i = 0; scan && i + d->channels * 2 <= (int)got; i += d->channels * 2) {
			const short *s = (const short *)(buf + i);
			float m = d->channels == 2 ? (s[0] + s[1]) / 65536.0f : s[0] / 32768.0f;
			n = frame / hop;
			if (n < nblocks)
				energy[n] += m * m;
			frame++;
		}
		count += got / (d->channels * 2);
	} while (r == MPG123_OK || r == MPG123_NEW_FORMAT);

	if (d->cache) {
		fflush(d->cache);
		d->cache_len = count;
	}
	if (scan) {
		for (i = 0; i < nblocks; i++)
			energy[i] /= hop;
		d->bpm = estimate_bpm(energy, n + 1 < nblocks ? n + 1 : nblocks, (float)d->rate / hop);
		free(energy);
	}
	mpg123_seek(d->mh, 0, SEEK_SET);
}

/* ---- effects ---- */

static float lfo_step(decoder *d, float hz)
{
	d->lfo += hz / d->rate;
	if (d->lfo >= 1)
		d->lfo -= 1;
	return (float)d->lfo;
}

static void reset_effect(decoder *d)
{
	int c, i;

	d->lfo = 0;
	d->gate_gain = 1;
	d->hold_count = 0;
	memset(d->ap_x, 0, sizeof d->ap_x);
	memset(d->ap_y, 0, sizeof d->ap_y);
	memset(d->phase_fb, 0, sizeof d->phase_fb);
	for (c = 0; c < 2; c++) {
		line_clear(&d->flange[c]);
		for (i = 0; i < COMBS; i++)
			line_clear(&d->comb[c][i]);
		for (i = 0; i < ALLPASSES; i++)
			line_clear(&d->allpass[c][i]);
	}
}

/* Delay of 1..10 ms swept by a sine LFO; amount sets the mix and the feedback. */
static float flanger(decoder *d, int c, float x, float sweep)
{
	line *l = &d->flange[c];
	float delay = d->rate * (0.001f + 0.009f * sweep);
	float mix = 0.3f + 0.7f * d->amount, pos = l->pos - delay, frac, wet;
	int i0, i1;

	if (pos < 0)
		pos += l->len;
	i0 = (int)pos;
	i1 = (i0 + 1) % l->len;
	frac = pos - i0;
	wet = l->buf[i0] * (1 - frac) + l->buf[i1] * frac;
	l->buf[l->pos] = x + 0.6f * d->amount * wet;
	l->pos = (l->pos + 1) % l->len;
	return x * (1 - 0.5f * mix) + wet * 0.5f * mix;
}

/* First-order all-pass stages, a = (t - 1) / (t + 1) for a corner swept over 200..2000 Hz. */
static float phaser(decoder *d, int c, float x, float a)
{
	float in = x + 0.7f * d->amount * d->phase_fb[c], y;
	int s;

	for (s = 0; s < STAGES; s++) {
		y = a * in + d->ap_x[c][s] - a * d->ap_y[c][s];
		d->ap_x[c][s] = in;
		d->ap_y[c][s] = y;
		in = y;
	}
	d->phase_fb[c] = in;
	return 0.5f * (x + in);
}

/* Four damped combs in parallel, then two all-passes in series. */
static float reverb(decoder *d, int c, float x)
{
	float feedback = 0.7f + 0.28f * d->depth, wet = 0.2f + 0.8f * d->amount, damp = 0.3f;
	float sum = 0, out;
	int i;

	for (i = 0; i < COMBS; i++) {
		line *l = &d->comb[c][i];
		out = l->buf[l->pos];
		l->store = out * (1 - damp) + l->store * damp;
		l->buf[l->pos] = 0.15f * x + l->store * feedback;
		l->pos = (l->pos + 1) % l->len;
		sum += out;
	}
	for (i = 0; i < ALLPASSES; i++) {
		line *l = &d->allpass[c][i];
		out = l->buf[l->pos];
		l->buf[l->pos] = sum + out * 0.5f;
		l->pos = (l->pos + 1) % l->len;
		sum = out - sum;
	}
	return x * (1 - 0.5f * wet) + sum * wet;
}

static void apply_effect(decoder *d, short *pcm, int frames)
{
	int f, c, ch = d->channels;

	if (d->effect < FLANGER || d->effect > BIT_CRUSHER)
		return;
	for (f = 0; f < frames; f++) {
		short *s = pcm + f * ch;
		float a = 0, sweep = 0, gate = 0;
		int hold = 1 + (int)(d->amount * 15), take = 0;

		switch (d->effect) {
		case FLANGER:
			sweep = 0.5f + 0.5f * sinf(2 * (float)M_PI * lfo_step(d, 0.1f + 2 * d->depth));
			break;
		case PHASER: {
			float sw = 0.5f + 0.5f * sinf(2 * (float)M_PI * lfo_step(d, 0.1f + 2 * d->depth));
			float t = tanf((float)M_PI * 200 * powf(10, sw) / d->rate);
			a = (t - 1) / (t + 1);
			break;
		}
		case GATE:
			gate = lfo_step(d, 1 + 15 * d->depth) < 0.1f + 0.8f * d->amount ? 1 : 0;
			d->gate_gain += (gate - d->gate_gain) * 0.005f;
			break;
		case BIT_CRUSHER:
			take = d->hold_count == 0;
			d->hold_count = (d->hold_count + 1) % hold;
			break;
		}
		for (c = 0; c < ch; c++) {
			float x = s[c] / 32768.0f, y = x;

			switch (d->effect) {
			case FLANGER:
				y = flanger(d, c, x, sweep);
				break;
			case PHASER:
				y = phaser(d, c, x, a);
				break;
			case GATE:
				y = x * d->gate_gain;
				break;
			case REVERB:
				y = reverb(d, c, x);
				break;
			case BIT_CRUSHER:
				if (take) {
					float step = 2.0f / (1 << (10 - (int)(d->depth * 8)));
					d->hold[c] = floorf(x / step) * step;
				}
				y = d->hold[c];
				break;
			}
			y *= 32768.0f;
			s[c] = y > 32767 ? 32767 : y < -32768 ? -32768 : (short)y;
		}
	}
}

/* ---- JNI ---- */

JNIEXPORT jlong JNICALL FN(openFile)(JNIEnv *env, jobject obj, jstring path, jstring cachepath,
		jboolean scan)
{
	decoder *d = calloc(1, sizeof *d);
	const char *p = (*env)->GetStringUTFChars(env, path, NULL);
	long rate;
	int ch, enc, err, c, i, ok;

	pthread_mutex_init(&d->lock, NULL);
	d->mh = mpg123_new(NULL, &err);
	ok = d->mh && mpg123_param(d->mh, MPG123_ADD_FLAGS, MPG123_QUIET, 0) == MPG123_OK
		&& mpg123_open(d->mh, p) == MPG123_OK
		&& mpg123_getformat(d->mh, &rate, &ch, &enc) == MPG123_OK;
	(*env)->ReleaseStringUTFChars(env, path, p);
	if (ok) {
		mpg123_format_none(d->mh);
		ok = mpg123_format(d->mh, rate, ch, MPG123_ENC_SIGNED_16) == MPG123_OK
			&& mpg123_scan(d->mh) == MPG123_OK;
	}
	if (!ok) {
		free_decoder(d);
		free(d);
		return -1;
	}
	d->rate = rate;
	d->channels = ch;
	d->length = mpg123_length(d->mh);
	if (d->length < 0)
		d->length = 0;

	for (c = 0; c < 2; c++) {
		line_init(&d->flange[c], rate / 50 + 2);
		for (i = 0; i < COMBS; i++)
			line_init(&d->comb[c][i], comb_len[i] * rate / 44100 + c * 23);
		for (i = 0; i < ALLPASSES; i++)
			line_init(&d->allpass[c][i], allpass_len[i] * rate / 44100 + c * 23);
	}
	reset_effect(d);

	if (cachepath) {
		const char *cp = (*env)->GetStringUTFChars(env, cachepath, NULL);
		d->cache = fopen(cp, "w+b");
		if (d->cache)
			d->cache_path = strdup(cp);
		(*env)->ReleaseStringUTFChars(env, cachepath, cp);
	}
	if (d->cache || scan)
		decode_all(d, scan);
	return (jlong)(intptr_t)d;
}

JNIEXPORT void JNICALL FN(closeFile)(JNIEnv *env, jobject obj, jlong h)
{
	decoder *d = lock_open(h);

	if (d) {
		free_decoder(d);
		pthread_mutex_unlock(&d->lock);
	}
}

JNIEXPORT jint JNICALL FN(readSamples)(JNIEnv *env, jobject obj, jlong h, jshortArray arr,
		jint size)
{
	decoder *d = lock_open(h);
	int n = 0;

	if (!d)
		return 0;
	size -= size % d->channels;
	if (size > d->pcm_size) {
		d->pcm = realloc(d->pcm, size * sizeof(short));
		d->pcm_size = size;
	}
	if (d->cache && d->touching) {
		fseeko(d->cache, d->scratch_pos * d->channels * 2, SEEK_SET);
		n = fread(d->pcm, 2 * d->channels, size / d->channels, d->cache) * d->channels;
		d->scratch_pos += n / d->channels;
	} else {
		while (n < size) {
			size_t got = 0;
			int r = mpg123_read(d->mh, (unsigned char *)(d->pcm + n), (size - n) * 2, &got);
			n += got / 2;
			if (r != MPG123_OK && r != MPG123_NEW_FORMAT)
				break;
		}
		n -= n % d->channels;
	}
	apply_effect(d, d->pcm, n / d->channels);
	(*env)->SetShortArrayRegion(env, arr, 0, n, d->pcm);
	pthread_mutex_unlock(&d->lock);
	return n;
}

JNIEXPORT jint JNICALL FN(seekTo)(JNIEnv *env, jobject obj, jlong h, jint pos, jint ret)
{
	decoder *d = lock_open(h);
	off_t r;

	if (pos < 0)
		pos = 0;
	if (!d)
		return -1;
	if (d->cache && d->touching)
		r = d->scratch_pos = pos < d->cache_len ? pos : d->cache_len;
	else
		r = mpg123_seek(d->mh, pos, SEEK_SET);
	pthread_mutex_unlock(&d->lock);
	return r < 0 ? -1 : (jint)r;
}

JNIEXPORT jint JNICALL FN(getPos)(JNIEnv *env, jobject obj, jlong h)
{
	decoder *d = lock_open(h);
	off_t pos;

	if (!d)
		return 0;
	pos = d->cache && d->touching ? d->scratch_pos : mpg123_tell(d->mh);
	pthread_mutex_unlock(&d->lock);
	return (jint)pos;
}

JNIEXPORT jint JNICALL FN(setEqualizer)(JNIEnv *env, jobject obj, jlong h, jint band, jdouble gain)
{
	decoder *d = lock_open(h);
	int r;

	if (!d)
		return -1;
	r = mpg123_eq(d->mh, MPG123_LR, band, gain) == MPG123_OK ? 0 : -1;
	pthread_mutex_unlock(&d->lock);
	return r;
}

JNIEXPORT void JNICALL FN(applyEffect)(JNIEnv *env, jobject obj, jlong h, jint type, jfloat depth,
		jfloat amount)
{
	decoder *d = lock_open(h);

	if (!d)
		return;
	if (type != d->effect)
		reset_effect(d);
	d->effect = type;
	d->depth = (depth + 1) / 2;
	d->amount = (amount + 1) / 2;
	pthread_mutex_unlock(&d->lock);
}

/* Scratch mode: while no touch is active the cache position follows the decoder. */
JNIEXPORT void JNICALL FN(update)(JNIEnv *env, jobject obj, jlong h)
{
	decoder *d = lock_open(h);

	if (!d)
		return;
	if (d->cache && !d->touching)
		d->scratch_pos = mpg123_tell(d->mh);
	pthread_mutex_unlock(&d->lock);
}

JNIEXPORT void JNICALL FN(touchesBegan)(JNIEnv *env, jobject obj, jlong h)
{
	decoder *d = lock_open(h);

	if (!d)
		return;
	if (d->cache && !d->touching) {
		d->scratch_pos = mpg123_tell(d->mh);
		d->touching = 1;
	}
	pthread_mutex_unlock(&d->lock);
}

JNIEXPORT void JNICALL FN(touchesEnded)(JNIEnv *env, jobject obj, jlong h)
{
	decoder *d = lock_open(h);

	if (!d)
		return;
	if (d->cache && d->touching) {
		d->touching = 0;
		mpg123_seek(d->mh, d->scratch_pos, SEEK_SET);
	}
	pthread_mutex_unlock(&d->lock);
}

JNIEXPORT jint JNICALL FN(getNumChannels)(JNIEnv *env, jobject obj, jlong h)
{
	return handle_of(h)->channels;
}

JNIEXPORT jint JNICALL FN(getRate)(JNIEnv *env, jobject obj, jlong h)
{
	return (jint)handle_of(h)->rate;
}

JNIEXPORT jfloat JNICALL FN(getLength)(JNIEnv *env, jobject obj, jlong h)
{
	decoder *d = handle_of(h);

	return (jfloat)d->length / d->rate;
}

JNIEXPORT jfloat JNICALL FN(getBPM)(JNIEnv *env, jobject obj, jlong h)
{
	return handle_of(h)->bpm;
}
