// Stand-in for the native TIFF decoder library: it decodes with the JDK's javax.imageio TIFF reader,
// so it runs on the JVM under Robolectric, not on a device (Android has no javax.imageio).
package com.tiffdecoder;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * nativeTiffOpen decodes the file; the getters then give its ARGB pixels (row by row), width and
 * height, or null and 0 when it could not be decoded.
 */
public class TiffDecoder {

    private static int[] sPixels;
    private static int sWidth;
    private static int sHeight;

    public static synchronized boolean nativeTiffOpen(String path) {
        sPixels = null;
        sWidth = 0;
        sHeight = 0;
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException | RuntimeException e) {
            return false;
        }
        if (image == null) {
            return false;
        }
        sWidth = image.getWidth();
        sHeight = image.getHeight();
        sPixels = image.getRGB(0, 0, sWidth, sHeight, null, 0, sWidth);
        return true;
    }

    public static synchronized int[] nativeTiffGetBytes() {
        return sPixels;
    }

    public static synchronized int nativeTiffGetWidth() {
        return sWidth;
    }

    public static synchronized int nativeTiffGetHeight() {
        return sHeight;
    }
}
