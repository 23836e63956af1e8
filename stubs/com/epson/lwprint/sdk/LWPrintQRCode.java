// Stand-in for the label printer SDK's QR code maker: ZXing core encodes, this draws the modules.
package com.epson.lwprint.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;

public class LWPrintQRCode {

    public enum DataCorrectQuality {
        Low,
        Middle,
        Quality,
        High
    }

    /**
     * A size x size bitmap with the code centred in black on transparent, each module a whole
     * number of pixels; null when the data does not fit a QR code or the size. The bytes are
     * encoded as they are (byte mode, no character set named). The flag is not used here.
     */
    public static Bitmap makeCodePrivate(byte[] data, int size, DataCorrectQuality quality, boolean flag) {
        ErrorCorrectionLevel level = ErrorCorrectionLevel.L;
        if (quality == DataCorrectQuality.Middle) {
            level = ErrorCorrectionLevel.M;
        } else if (quality == DataCorrectQuality.Quality) {
            level = ErrorCorrectionLevel.Q;
        } else if (quality == DataCorrectQuality.High) {
            level = ErrorCorrectionLevel.H;
        }
        ByteMatrix matrix;
        try {
            matrix = Encoder.encode(new String(data, StandardCharsets.ISO_8859_1), level).getMatrix();
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int modules = matrix.getWidth();
        int scale = size / modules;
        if (scale < 1) {
            return null;
        }
        int offset = (size - modules * scale) / 2;
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = (x - offset) / scale;
                int my = (y - offset) / scale;
                boolean dark = x >= offset && y >= offset && mx < modules && my < modules
                        && matrix.get(mx, my) == 1;
                pixels[y * size + x] = dark ? Color.BLACK : Color.TRANSPARENT;
            }
        }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888);
    }
}
