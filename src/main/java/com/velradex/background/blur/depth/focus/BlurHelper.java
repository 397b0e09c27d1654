/*
 * Scales a bitmap and applies a stack blur, an integer approximation of a Gaussian blur, to its
 * RGB channels, and picks a directory for app files. stackBlur first blurs every row into three
 * per-channel arrays. It then blurs every column of those arrays and writes the result back into
 * the pixel buffer, keeping each pixel's alpha. Both passes share one ring buffer of samples and
 * one division lookup table, and the result reaches the bitmap in a single setPixels call at the
 * end.
 */
package com.velradex.background.blur.depth.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Array;

public class BlurHelper {
    public static int blurCount = 0;
    /** Side of one recent-image tile in pixels, set by activity.GalleryActivity. */
    public static int thumbSize;
    /**
     * Returns a blurred copy at the scaled size, not the input size: a 1000x800 input at scale
     * 0.25 comes back as 250x200. A radius below 1 returns the scaled bitmap unblurred. If a step
     * throws before setPixels, the trace is printed and the unblurred mutable copy is returned.
     */
    public static Bitmap stackBlur(Bitmap sentBitmap, float scale, int radius) {

        Bitmap origin = Bitmap.createScaledBitmap(sentBitmap, Math.round((float) sentBitmap.getWidth() * scale),
                Math.round((float) sentBitmap.getHeight() * scale), false);
        // copy with true gives a mutable bitmap, which setPixels at the end requires.
        Bitmap bitmap = origin.copy(origin.getConfig(), true);
        if (radius < 1) {
            return origin;
        }
        try {
            int blurWidth = bitmap.getWidth();
            int blurHeight = bitmap.getHeight();
            int pixelCount = blurWidth * blurHeight;
            int[] pixels = new int[pixelCount];
            bitmap.getPixels(pixels, 0, blurWidth, 0, 0, blurWidth, blurHeight);
            int maxX = blurWidth - 1;
            int maxY = blurHeight - 1;
            int stackSize = (radius + radius) + 1;
            int[] reds = new int[pixelCount];
            int[] greens = new int[pixelCount];
            int[] blues = new int[pixelCount];
            int[] edgeIndices = new int[Math.max(blurWidth, blurHeight)];
            // halfStack equals radius + 1, so divisor is (radius + 1) squared, the sum of the
            // triangular weights radius + 1 - |k| over the window; for radius 2 the weights are 1,
            // 2, 3, 2, 1 and sum to 9.
            int halfStack = (stackSize + 1) >> 1;
            int divisor = halfStack * halfStack;
            // A weighted sum never exceeds 255 * divisor, so 256 * divisor entries cover every sum
            // and replace a division per channel; with divisor 9, a flat channel of 200 gives sum
            // 1800 and divTable[1800] is 200.
            int tableSize = divisor * 256;
            int[] divTable = new int[tableSize];
            for (int i = 0; i < tableSize; i++) {
                divTable[i] = i / divisor;
            }

            // A ring buffer of stackSize RGB triples holding the samples currently in the window,
            // with stackPointer at the centre sample.
            int[][] stack = (int[][]) Array.newInstance(Integer.TYPE, stackSize, 3);
            int radiusPlusOne = radius + 1;
            int pixelIndex = 0;
            int rowOffset = 0;

            // horizontal pass into the separate channel arrays
            for (int y = 0; y < blurHeight; y++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                int outR = 0;
                int outG = 0;
                int outB = 0;
                int inR = 0;
                int inG = 0;
                int inB = 0;
                // Offsets left of the row repeat its first pixel, so the edge is padded by
                // replication; centre and left samples feed the out sums, right samples the in
                // sums.
                for (int k = -radius; k <= radius; k++) {
                    int color = pixels[pixelIndex + Math.min(maxX, Math.max(k, 0))];
                    int[] entry = stack[k + radius];
                    entry[0] = (color & 0xff0000) >> 16;
                    entry[1] = (color & 0xff00) >> 8;
                    entry[2] = color & 0xff;
                    int weight = radiusPlusOne - Math.abs(k);
                    sumR += entry[0] * weight;
                    sumG += entry[1] * weight;
                    sumB += entry[2] * weight;
                    if (k > 0) {
                        inR += entry[0];
                        inG += entry[1];
                        inB += entry[2];
                    } else {
                        outR += entry[0];
                        outG += entry[1];
                        outB += entry[2];
                    }
                }
                int stackPointer = radius;
                for (int x = 0; x < blurWidth; x++) {
                    // Each step emits the current average and then slides the window one pixel.
                    // The out sum is subtracted and the oldest sample leaves it. The clamped pixel
                    // radius + 1 ahead enters the in sum and the total. The new centre sample then
                    // moves from in to out, so sumR stays the weighted window sum without
                    // rescanning.
                    reds[pixelIndex] = divTable[sumR];
                    greens[pixelIndex] = divTable[sumG];
                    blues[pixelIndex] = divTable[sumB];
                    sumR -= outR;
                    sumG -= outG;
                    sumB -= outB;
                    int[] entry = stack[(stackPointer - radius + stackSize) % stackSize];
                    outR -= entry[0];
                    outG -= entry[1];
                    outB -= entry[2];
                    // The clamped look-ahead column depends only on x, so it is computed on the
                    // first row and reused by every later row.
                    if (y == 0) {
                        edgeIndices[x] = Math.min(x + radius + 1, maxX);
                    }
                    int color = pixels[rowOffset + edgeIndices[x]];
                    entry[0] = (color & 0xff0000) >> 16;
                    entry[1] = (color & 0xff00) >> 8;
                    entry[2] = color & 0xff;
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                    sumR += inR;
                    sumG += inG;
                    sumB += inB;
                    stackPointer++;
                    stackPointer %= stackSize;
                    int[] next = stack[stackPointer % stackSize];
                    outR += next[0];
                    outG += next[1];
                    outB += next[2];
                    inR -= next[0];
                    inG -= next[1];
                    inB -= next[2];
                    pixelIndex++;
                }
                rowOffset += blurWidth;
            }

            // vertical pass, written back over the original alpha
            for (int x = 0; x < blurWidth; x++) {
                int sumR = 0;
                int sumG = 0;
                int sumB = 0;
                int outR = 0;
                int outG = 0;
                int outB = 0;
                int inR = 0;
                int inG = 0;
                int inB = 0;
                // offset starts radius rows above the top, and Math.max clamps it to row 0, so
                // rows above the image repeat the first row.
                int offset = -radius * blurWidth;
                for (int k = -radius; k <= radius; k++) {
                    int sampleIndex = Math.max(0, offset) + x;
                    int[] entry = stack[k + radius];
                    entry[0] = reds[sampleIndex];
                    entry[1] = greens[sampleIndex];
                    entry[2] = blues[sampleIndex];
                    int weight = radiusPlusOne - Math.abs(k);
                    sumR += reds[sampleIndex] * weight;
                    sumG += greens[sampleIndex] * weight;
                    sumB += blues[sampleIndex] * weight;
                    if (k > 0) {
                        inR += entry[0];
                        inG += entry[1];
                        inB += entry[2];
                    } else {
                        outR += entry[0];
                        outG += entry[1];
                        outB += entry[2];
                    }
                    if (k < maxY) {
                        offset += blurWidth;
                    }
                }
                int stackPointer = radius;
                int targetIndex = x;
                for (int y = 0; y < blurHeight; y++) {
                    // Keeps the pixel's alpha byte and replaces only its RGB bytes with the column
                    // averages.
                    pixels[targetIndex] = pixels[targetIndex] & ~0xffffff | divTable[sumR] << 16 | divTable[sumG] << 8 | divTable[sumB];
                    sumR -= outR;
                    sumG -= outG;
                    sumB -= outB;
                    int[] entry = stack[(stackPointer - radius + stackSize) % stackSize];
                    outR -= entry[0];
                    outG -= entry[1];
                    outB -= entry[2];
                    // For columns the look-ahead holds a row start, min(y + radius + 1, maxY) *
                    // blurWidth, filled on the first column and overwriting what the horizontal
                    // pass left in edgeIndices.
                    if (x == 0) {
                        edgeIndices[y] = Math.min(y + radiusPlusOne, maxY) * blurWidth;
                    }
                    int sourceIndex = edgeIndices[y] + x;
                    entry[0] = reds[sourceIndex];
                    entry[1] = greens[sourceIndex];
                    entry[2] = blues[sourceIndex];
                    inR += entry[0];
                    inG += entry[1];
                    inB += entry[2];
                    sumR += inR;
                    sumG += inG;
                    sumB += inB;
                    stackPointer++;
                    stackPointer %= stackSize;
                    int[] next = stack[stackPointer];
                    outR += next[0];
                    outG += next[1];
                    outB += next[2];
                    inR -= next[0];
                    inG -= next[1];
                    inB -= next[2];
                    targetIndex += blurWidth;
                }
            }
            bitmap.setPixels(pixels, 0, blurWidth, 0, 0, blurWidth, blurHeight);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Returns the app-specific external directory when the storage state is "mounted" and that
     * directory is available, and otherwise falls back to the internal files directory.
     */
    public static String getStoragePath(Context context) {
        if ("mounted".equals(Environment.getExternalStorageState())) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        return context.getFilesDir().getAbsolutePath();
    }

    public enum ShapeType {
        SHAPES,
    }

}
