package com.garrorel.pcradip.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.garrorel.pcradip.MyApp;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Station logo helpers: a blurred copy of a logo for backgrounds, and loading a big logo into a
 * view.
 */
public class ImageViewUtils {

    /** Width the logo is shrunk to before blurring; the view scales it up again. */
    private static final int BLUR_WIDTH = 80;
    private static final int BLUR_RADIUS = 4;
    private static final int BLUR_PASSES = 2;

    /**
     * Returns a blurred, shrunk copy of the bitmap (a box blur run twice across and down). The
     * source bitmap is left as it is. The box blur needs neither the context nor the key (the
     * logo's address).
     */
    public static Bitmap getBlurredImage(Context context, Bitmap bitmap, String key) {
        // Never enlarges: a logo narrower than BLUR_WIDTH keeps its own width.
        int width = Math.min(BLUR_WIDTH, bitmap.getWidth());
        // Keeps the aspect ratio with at least one row. 400x200 gives 80x40, and 400x2 gives 80x0,
        // which is raised to 80x1.
        int height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        int[] pixels = new int[width * height];
        small.getPixels(pixels, 0, width, 0, 0, width, height);

        int[] temp = new int[pixels.length];
        for (int pass = 0; pass < BLUR_PASSES; pass++) {
            // First along each row (step 1, rows width apart), then down each column (step width,
            // columns 1 apart) from temp back into pixels, so every pass ends in pixels.
            boxBlur(pixels, temp, width, height, 1, width);
            boxBlur(temp, pixels, height, width, width, 1);
        }

        Bitmap blurred = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, width, 0, 0, width, height);
        return blurred;
    }

    /**
     * Averages each pixel with BLUR_RADIUS neighbours on each side along one direction. A line
     * holds length pixels spaced step apart; lines start lineStep apart. Edges repeat the border
     * pixel.
     */
    private static void boxBlur(int[] in, int[] out, int length, int lines, int step, int lineStep) {
        // With radius 4 the window is 9 pixels. Each channel sum is divided by 9, truncating.
        int window = BLUR_RADIUS * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int start = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -BLUR_RADIUS; i <= BLUR_RADIUS; i++) {
                int p = in[start + clamp(i, length) * step];
                // The unsigned shift keeps a set top alpha bit from sign-extending; the other
                // channels are masked to 8 bits.
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one pixel by adding the pixel entering on the right and
                // dropping the one leaving on the left. Both are clamped at the line ends, so the
                // edge pixel can count more than once.
                int add = in[start + clamp(i + BLUR_RADIUS + 1, length) * step];
                int remove = in[start + clamp(i - BLUR_RADIUS, length) * step];
                a += (add >>> 24) - (remove >>> 24);
                r += ((add >> 16) & 0xff) - ((remove >> 16) & 0xff);
                g += ((add >> 8) & 0xff) - ((remove >> 8) & 0xff);
                b += (add & 0xff) - (remove & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }

    /**
     * Loads the logo at url into the view. The station id is kept as the view's tag, so binding the
     * same station to the same view again does not reload it.
     */
    public static void updateImageView(ImageView view, String url, int id) {
        // A null or non-Integer tag is simply not equal, so the logo loads.
        if (Integer.valueOf(id).equals(view.getTag())) {
            return;
        }
        // The tag is set before the load completes, so a repeat call for the same id during
        // loading is skipped as well.
        view.setTag(id);
        ImageLoader.getInstance().displayImage(url, view, MyApp.getContext().defaultDisplayOptions);
    }
}
