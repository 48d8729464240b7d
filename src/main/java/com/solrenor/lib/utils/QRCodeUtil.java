/*
 * Renders text as a QR code bitmap with ZXing. Hints come from the optional string arguments, and
 * the encoded bit matrix is copied pixel by pixel into an ARGB_8888 bitmap. An encoding failure
 * returns null instead of throwing.
 */
package com.solrenor.lib.utils;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * A QR code of the content, width x height pixels, with the given charset, error correction
     * level ("L", "M", "Q", "H") and quiet-zone margin; null for empty content or bad arguments.
     */
    public static Bitmap createQRCodeBitmap(String content, int width, int height, String charset,
                                            String errorCorrection, String margin, int black, int white) {
        if (TextUtils.isEmpty(content) || width <= 0 || height <= 0) {
            return null;
        }
        try {
            // Empty charset, error-correction and margin strings are left out, so ZXing's defaults
            // apply to them.
            Map<EncodeHintType, Object> hints = new HashMap<>();
            if (!TextUtils.isEmpty(charset)) {
                hints.put(EncodeHintType.CHARACTER_SET, charset);
            }
            if (!TextUtils.isEmpty(errorCorrection)) {
                // An error-correction name other than L, M, Q or H makes encode throw
                // IllegalArgumentException, which is caught below.
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrection);
            }
            if (!TextUtils.isEmpty(margin)) {
                // ZXing parses the margin as an integer count of modules. A non-numeric string
                // throws NumberFormatException, a subclass of IllegalArgumentException, and is
                // caught below.
                hints.put(EncodeHintType.MARGIN, margin);
            }
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // The pixels are stored row-major at index y * width + x. For example, at width 200
            // the pixel (3, 1) is index 203.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // black and white are ARGB color ints. Set modules get black, and everything
                    // else, including the quiet zone, gets white.
                    pixels[y * width + x] = matrix.get(x, y) ? black : white;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
