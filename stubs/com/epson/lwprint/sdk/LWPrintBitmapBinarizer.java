// Stand-in for the label printer SDK's bitmap binarizer: threshold, error diffusion (Floyd-Steinberg)
// and screen (ordered dither) conversions, done here for real.
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Each conversion scales the source to width x height and gives an ARGB_8888 bitmap whose ink
 * pixels have the given colour and whose other pixels are transparent. Transparent source pixels
 * count as white paper.
 */
public class LWPrintBitmapBinarizer {

    // 4x4 Bayer matrix: the order in which a grey cell fills with ink.
    private static final int[] SCREEN = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};

    /**
     * Ink where the luminance is below the threshold.
     */
    public static Bitmap convertByThreshold(Bitmap src, int width, int height, int color, int threshold) {
        return binarize(src, width, height, threshold, color, Color.TRANSPARENT);
    }

    public static Bitmap convertByDither(Bitmap src, int width, int height, int color) {
        int[] gray = luminance(src, width, height);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                boolean ink = gray[i] < 128;
                pixels[i] = ink ? color : Color.TRANSPARENT;
                int error = gray[i] - (ink ? 0 : 255);
                if (x + 1 < width) {
                    gray[i + 1] += error * 7 / 16;
                }
                if (y + 1 < height) {
                    if (x > 0) {
                        gray[i + width - 1] += error * 3 / 16;
                    }
                    gray[i + width] += error * 5 / 16;
                    if (x + 1 < width) {
                        gray[i + width + 1] += error / 16;
                    }
                }
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap convertByScreen(Bitmap src, int width, int height, int color) {
        int[] gray = luminance(src, width, height);
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int level = SCREEN[(y % 4) * 4 + x % 4] * 16 + 8;
                pixels[i] = gray[i] < level ? color : Color.TRANSPARENT;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    static Bitmap binarize(Bitmap src, int width, int height, int threshold, int ink, int paper) {
        int[] gray = luminance(src, width, height);
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = gray[i] < threshold ? ink : paper;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Grey levels, 0 (black) to 255 (white), of the source scaled to width x height, laid on white.
     */
    private static int[] luminance(Bitmap src, int width, int height) {
        Bitmap scaled = src;
        if (src.getWidth() != width || src.getHeight() != height) {
            scaled = Bitmap.createScaledBitmap(src, width, height, true);
        }
        int[] pixels = new int[width * height];
        scaled.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int alpha = p >>> 24;
            int lum = (299 * ((p >> 16) & 0xFF) + 587 * ((p >> 8) & 0xFF) + 114 * (p & 0xFF)) / 1000;
            pixels[i] = (lum * alpha + 255 * (255 - alpha)) / 255;
        }
        return pixels;
    }
}
