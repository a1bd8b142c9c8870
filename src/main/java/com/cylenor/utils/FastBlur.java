/*
 * Blurs bitmaps with a sliding box average over alpha and each colour channel. doBlur runs a
 * one-dimensional pass along rows and then along columns by transposing between two buffers.
 * convertToBlur shrinks the image first, so the same radius blurs more of it.
 */
package com.cylenor.utils;

import android.content.Context;
import android.graphics.Bitmap;

/** Box blur on the pixels of a bitmap. */
public class FastBlur {

    /**
     * Blurs the bitmap with a box of the given radius, run horizontally and vertically twice.
     * The input is blurred in place when canReuseInBitmap is true and it is mutable, otherwise a
     * copy is.
     */
    public static Bitmap doBlur(Bitmap sentBitmap, int radius, boolean canReuseInBitmap) {
        Bitmap bitmap = canReuseInBitmap && sentBitmap.isMutable()
                ? sentBitmap : sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        // Each call writes a transposed copy, so two calls bring the array back to its own shape
        // with both rows and columns blurred.
        for (int i = 0; i < 2; i++) {
            blurRowsTransposed(pix, tmp, w, h, radius);
            blurRowsTransposed(tmp, pix, h, w, radius);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /** Shrinks the bitmap to an eighth and blurs it; a view background stretches it back. */
    public static Bitmap convertToBlur(Bitmap bmp, Context context) {
        // Example: a 1080x1920 bitmap becomes 135x240; Math.max keeps tiny bitmaps from reaching a
        // zero size, which createScaledBitmap rejects.
        int w = Math.max(1, bmp.getWidth() / 8);
        int h = Math.max(1, bmp.getHeight() / 8);
        return doBlur(Bitmap.createScaledBitmap(bmp, w, h, true), 4, true);
    }

    /** Averages each row of in (w x h) over 2r+1 pixels and writes it as a column of out (h x w). */
    private static void blurRowsTransposed(int[] in, int[] out, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int sa = 0, sr = 0, sg = 0, sb = 0;
            // Indices left of the row clamp to pixel 0, so every window holds 2r+1 pixels and div
            // stays correct. Example with r=4: div is 9, and the first sum holds pixel 0 five
            // times plus pixels 1 to 4.
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), w - 1)];
                // The unsigned shift keeps the alpha byte positive for opaque pixels.
                sa += p >>> 24;
                sr += (p >> 16) & 0xff;
                sg += (p >> 8) & 0xff;
                sb += p & 0xff;
            }
            for (int x = 0; x < w; x++) {
                out[x * h + y] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
                // After x is written the window slides right: the pixel at x+r+1 comes in and the
                // one at x-r leaves, both clamped to the row.
                int pin = in[row + Math.min(x + r + 1, w - 1)];
                int pout = in[row + Math.max(x - r, 0)];
                sa += (pin >>> 24) - (pout >>> 24);
                sr += ((pin >> 16) & 0xff) - ((pout >> 16) & 0xff);
                sg += ((pin >> 8) & 0xff) - ((pout >> 8) & 0xff);
                sb += (pin & 0xff) - (pout & 0xff);
            }
        }
    }
}
