/*
 * libvideomatic: the per-frame routines that Effect declares.
 *
 * Every buffer is an IplImage's 8-bit data, BGR (3 channels) or gray (1), with rows aligned to 4
 * bytes. Sizes come from width and height only: the buffers report a capacity of 1.
 */
#include <jni.h>

/** Row length of an IplImage with the given width and channel count. */
#define STEP(w, ch)	(((w) * (ch) + 3) & ~3)

static unsigned char
clamp(float v) {
	return v <= 0 ? 0 : v >= 255 ? 255 : (unsigned char) (v + 0.5f);
}

/**
 * m holds the output rows blue, green, red, each weighting the pixel's blue, green and red,
 * scaled by 256.
 */
static void
color_matrix(unsigned char *p, int w, int h, const int *m) {
	int x, y, c;

	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned char *q = p + y * STEP(w, 3) + x * 3;
			int b = q[0], g = q[1], r = q[2];

			for (c = 0; c < 3; c++)
				q[c] = clamp((m[c * 3] * b + m[c * 3 + 1] * g + m[c * 3 + 2] * r) >> 8);
		}
}

/**
 * Gain la and offset lb on the whole frame, then gain ca and offset cb on channel ch (0 blue,
 * 1 green, 2 red) wherever that channel is the pixel's strongest.
 */
static void
color_boost(unsigned char *p, int w, int h, float la, int lb, float ca, int cb, int ch) {
	int x, y, c;

	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned char *q = p + y * STEP(w, 3) + x * 3;

			for (c = 0; c < 3; c++)
				q[c] = clamp(la * q[c] + lb);
			if (q[ch] > q[(ch + 1) % 3] && q[ch] > q[(ch + 2) % 3])
				q[ch] = clamp(ca * q[ch] + cb);
		}
}

/**
 * Contrast about mid-gray and brightness as a share of 255; then each channel below the dark
 * level prints black, above the light level full, and between them the dots mask.
 */
static void
comic(unsigned char *p, const unsigned char *dots, int w, int h,
		float brightness, float contrast, float dark, float light) {
	int x, y, c;

	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned char *q = p + y * STEP(w, 3) + x * 3;

			for (c = 0; c < 3; c++) {
				float v = contrast * (q[c] - 127.5f) + 127.5f + 255 * brightness;

				q[c] = v < 255 * dark ? 0 : v > 255 * light ? 255 : dots[y * STEP(w, 1) + x];
			}
		}
}

/**
 * Outside the soft centre spot the frame fades to a box-blurred (radius r), desaturated,
 * sepia-toned copy; blur is a 3-channel scratch image for the horizontal pass. The mask is
 * weighed against its own peak, which blurring leaves below 255 on small frames, so the peak
 * keeps the frame as it was.
 */
static void
flashback(unsigned char *p, unsigned char *blur, const unsigned char *mask, int w, int h, int r) {
	static const float tone[3] = { 0.8f, 0.95f, 1.1f };
	int x, y, c, i, peak = 0;

	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
			if (mask[y * STEP(w, 1) + x] > peak)
				peak = mask[y * STEP(w, 1) + x];

	// Horizontal pass into blur, edges repeated
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
			for (c = 0; c < 3; c++) {
				int sum = 0;

				for (i = -r; i <= r; i++) {
					int xi = x + i < 0 ? 0 : x + i >= w ? w - 1 : x + i;

					sum += p[y * STEP(w, 3) + xi * 3 + c];
				}
				blur[y * STEP(w, 3) + x * 3 + c] = sum / (2 * r + 1);
			}

	// Vertical pass, toning and blending back into the frame
	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned char *q = p + y * STEP(w, 3) + x * 3;
			float k = peak ? (float) mask[y * STEP(w, 1) + x] / peak : 0;
			int sum[3] = { 0, 0, 0 };
			float gray;

			for (i = -r; i <= r; i++) {
				int yi = y + i < 0 ? 0 : y + i >= h ? h - 1 : y + i;

				for (c = 0; c < 3; c++)
					sum[c] += blur[yi * STEP(w, 3) + x * 3 + c];
			}
			gray = (0.114f * sum[0] + 0.587f * sum[1] + 0.299f * sum[2]) / (2 * r + 1);
			for (c = 0; c < 3; c++)
				q[c] = clamp(k * q[c] + (1 - k) * clamp(tone[c] * gray));
		}
}

/**
 * alpha * frame + beta * mask + gamma, saturated, then darkened by the gray vignette. The frame
 * and the colour mask both have ch channels.
 */
static void
retro(unsigned char *p, const unsigned char *mask, const unsigned char *vignette, int w, int h,
		int ch, float alpha, float beta, float gamma) {
	int x, y, c;

	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++)
			for (c = 0; c < ch; c++) {
				int i = y * STEP(w, ch) + x * ch + c;

				p[i] = clamp(clamp(alpha * p[i] + beta * mask[i] + gamma)
						* vignette[y * STEP(w, 1) + x] / 255.0f);
			}
}

/**
 * Gray frame to BGR output: the tone after contrast (gain 1 + alpha about mid-gray) and
 * brightness (beta as a share of 255) picks one of four bands split by the thresholds, and the
 * pixel takes that band's colour (ARGB, as from Color.rgb()).
 */
static void
popster(const unsigned char *src, unsigned char *out, int w, int h, float alpha, float beta,
		const int *colors, const int *thresholds) {
	int x, y;

	for (y = 0; y < h; y++)
		for (x = 0; x < w; x++) {
			unsigned char *q = out + y * STEP(w, 3) + x * 3;
			float v = (1 + alpha) * (src[y * STEP(w, 1) + x] - 127.5f) + 127.5f + 255 * beta;
			int color = colors[v < thresholds[0] ? 0 : v < thresholds[1] ? 1
					: v < thresholds[2] ? 2 : 3];

			q[0] = color & 0xFF;
			q[1] = (color >> 8) & 0xFF;
			q[2] = (color >> 16) & 0xFF;
		}
}

#define ADDRESS(buffer)	((*env)->GetDirectBufferAddress(env, buffer))

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processComic(JNIEnv *env, jobject thiz,
		jobject buffer, jobject dots, jint width, jint height,
		jfloat brightness, jfloat contrast, jfloat darkLevel, jfloat lightLevel) {
	comic(ADDRESS(buffer), ADDRESS(dots), width, height,
			brightness, contrast, darkLevel, lightLevel);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processColorMatrix(JNIEnv *env, jobject thiz,
		jobject buffer, jint width, jint height,
		jint bb, jint bg, jint br, jint gb, jint gg, jint gr, jint rb, jint rg, jint rr) {
	const int m[9] = { bb, bg, br, gb, gg, gr, rb, rg, rr };

	color_matrix(ADDRESS(buffer), width, height, m);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processFlashback(JNIEnv *env, jobject thiz,
		jobject buffer, jobject blur, jobject mask, jint width, jint height, jint strength) {
	flashback(ADDRESS(buffer), ADDRESS(blur), ADDRESS(mask), width, height, strength);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processRetro20s(JNIEnv *env, jobject thiz,
		jobject buffer, jobject mask, jobject vignette, jint width, jint height,
		jfloat alpha, jfloat beta, jfloat gamma) {
	retro(ADDRESS(buffer), ADDRESS(mask), ADDRESS(vignette), width, height, 1, alpha, beta, gamma);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processRetro30s(JNIEnv *env, jobject thiz,
		jobject buffer, jobject mask, jobject vignette, jint width, jint height,
		jfloat alpha, jfloat beta, jfloat gamma) {
	retro(ADDRESS(buffer), ADDRESS(mask), ADDRESS(vignette), width, height, 1, alpha, beta, gamma);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processRetro50s(JNIEnv *env, jobject thiz,
		jobject buffer, jobject mask, jobject vignette, jint width, jint height,
		jfloat alpha, jfloat beta, jfloat gamma) {
	retro(ADDRESS(buffer), ADDRESS(mask), ADDRESS(vignette), width, height, 3, alpha, beta, gamma);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processRetro60s(JNIEnv *env, jobject thiz,
		jobject buffer, jobject mask, jobject vignette, jint width, jint height,
		jfloat alpha, jfloat beta, jfloat gamma) {
	retro(ADDRESS(buffer), ADDRESS(mask), ADDRESS(vignette), width, height, 3, alpha, beta, gamma);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processRetro70s(JNIEnv *env, jobject thiz,
		jobject buffer, jobject mask, jobject vignette, jint width, jint height,
		jfloat alpha, jfloat beta, jfloat gamma) {
	retro(ADDRESS(buffer), ADDRESS(mask), ADDRESS(vignette), width, height, 3, alpha, beta, gamma);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processBlueSky(JNIEnv *env, jobject thiz,
		jobject buffer, jint width, jint height,
		jfloat luminanceAlpha, jint luminanceBeta, jfloat colorAlpha, jint colorBeta) {
	color_boost(ADDRESS(buffer), width, height,
			luminanceAlpha, luminanceBeta, colorAlpha, colorBeta, 0);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processGreenField(JNIEnv *env, jobject thiz,
		jobject buffer, jint width, jint height,
		jfloat luminanceAlpha, jint luminanceBeta, jfloat colorAlpha, jint colorBeta) {
	color_boost(ADDRESS(buffer), width, height,
			luminanceAlpha, luminanceBeta, colorAlpha, colorBeta, 1);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processRedLips(JNIEnv *env, jobject thiz,
		jobject buffer, jint width, jint height,
		jfloat luminanceAlpha, jint luminanceBeta, jfloat colorAlpha, jint colorBeta) {
	color_boost(ADDRESS(buffer), width, height,
			luminanceAlpha, luminanceBeta, colorAlpha, colorBeta, 2);
	return 0;
}

JNIEXPORT jint JNICALL
Java_com_melvebex_videomatic_effects_Effect_processPopster(JNIEnv *env, jobject thiz,
		jobject buffer, jobject output, jint width, jint height, jfloat alpha, jfloat beta,
		jint darkColor, jint midDarkColor, jint midLightColor, jint lightColor,
		jint darkThreshold, jint midDarkThreshold, jint midLightThreshold) {
	const int colors[4] = { darkColor, midDarkColor, midLightColor, lightColor };
	const int thresholds[3] = { darkThreshold, midDarkThreshold, midLightThreshold };

	popster(ADDRESS(buffer), ADDRESS(output), width, height, alpha, beta, colors, thresholds);
	return 0;
}
