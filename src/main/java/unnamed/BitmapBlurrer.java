package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap for the TV backgrounds. Returns a new bitmap; the source is left as it is.
 */
public final class BitmapBlurrer {

    /**
     * Two box blur passes (horizontal then vertical) of the given radius in pixels, which is
     * close to a gaussian blur of that radius.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        // The radius is rounded to whole pixels and is at least 1, so the window is never narrower
        // than three pixels.
        int r = Math.max(1, Math.round(radius));
        int w = source.getWidth();
        int h = source.getHeight();
        // Two int copies of the bitmap are held at once: 1920x1080 pixels take about 8 MB each, 16
        // MB together.
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        int[] tmp = new int[w * h];
        // The first pass blurs rows into tmp. The second treats columns as lines (count h, step w)
        // and writes back into pixels.
        boxBlur(pixels, tmp, w, h, r, 1, w);
        boxBlur(tmp, pixels, h, w, r, w, 1);
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        output.setPixels(pixels, 0, w, 0, 0, w, h);
        return output;
    }

    /**
     * Averages each pixel with its neighbours along one direction: lines are "count" long,
     * "step" apart in the array, and "lineStep" is the distance between two lines.
     */
    private static void boxBlur(int[] in, int[] out, int count, int lines, int r, int step, int lineStep) {
        // For r = 2 the window covers 5 pixels, i-2 to i+2.
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, red = 0, green = 0, blue = 0;
            // Positions beyond an edge repeat the edge pixel, so the borders are averaged with
            // themselves rather than with black.
            for (int i = -r; i <= r; i++) {
                int p = in[base + clamp(i, count) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xFF;
                green += (p >> 8) & 0xFF;
                blue += p & 0xFF;
            }
            for (int i = 0; i < count; i++) {
                // Each channel sum is at most 255 * window, so the integer division stays within
                // 0..255 and never spills into the next channel.
                out[base + i * step] = ((a / window) << 24) | ((red / window) << 16) | ((green / window) << 8) | (blue / window);
                // Slide the window by one: add the pixel entering at i+r+1 and drop the one
                // leaving at i-r.
                int added = in[base + clamp(i + r + 1, count) * step];
                int removed = in[base + clamp(i - r, count) * step];
                a += (added >>> 24) - (removed >>> 24);
                red += ((added >> 16) & 0xFF) - ((removed >> 16) & 0xFF);
                green += ((added >> 8) & 0xFF) - ((removed >> 8) & 0xFF);
                blue += (added & 0xFF) - (removed & 0xFF);
            }
        }
    }

    private static int clamp(int i, int count) {
        return i < 0 ? 0 : (i >= count ? count - 1 : i);
    }
}
