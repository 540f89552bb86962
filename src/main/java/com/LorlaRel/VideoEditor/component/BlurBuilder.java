/*
 * Blurs a bitmap by shrinking it to 60 percent, running RenderScript's intrinsic Gaussian blur
 * with the given radius, and scaling the result back to the original size. Intermediate bitmaps
 * are recycled. The caller's bitmap is also recycled whenever scaling produced a new one.
 */
package com.LorlaRel.VideoEditor.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {
    /**
     * Each call overwrites this static field with its radius argument before using it, so the
     * initial value never reaches the blur.
     */
    private static float BLUR_RADIUS = 10.5f;
    private static final float BITMAP_SCALE = 0.6f;

    public static Bitmap blur(Context context, Bitmap image, int value) {
        BLUR_RADIUS = value;
        int width = image.getWidth();
        int height = image.getHeight();

        // For example, a 1000 by 500 image is blurred at 600 by 300.
        int scaledWidth = Math.round(image.getWidth() * BITMAP_SCALE);
        int scaledHeight = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, scaledWidth, scaledHeight, false);

        if (inputBitmap != image && !image.isRecycled()) {
            image.recycle();
        }

        // A mutable copy of its own, never inputBitmap itself, receives the blur.
        Bitmap outputBitmap = inputBitmap.copy(inputBitmap.getConfig(), true);

        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);


        //Intrinsic Gausian blur filter
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();

        // The input is no longer needed once the blur has been copied out, unless it is the
        // caller's own bitmap.
        if (inputBitmap != image && !inputBitmap.isRecycled()) {
            inputBitmap.recycle();
        }

        // Because the blur ran at 60 percent scale, its reach in original pixels is about 1/0.6
        // times the radius once the result is scaled back up.
        Bitmap out = Bitmap.createScaledBitmap(outputBitmap, width, height, false);

        if (out != outputBitmap && !outputBitmap.isRecycled()) {
            outputBitmap.recycle();
        }

        return out;
    }
}
