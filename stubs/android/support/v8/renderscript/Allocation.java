// Stand-in for the support RenderScript's Allocation: a copy of a bitmap's ARGB pixels in Java memory.
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {

    final int width;
    final int height;
    final int[] pixels;

    private Allocation(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap b) {
        Allocation allocation = new Allocation(b.getWidth(), b.getHeight());
        b.getPixels(allocation.pixels, 0, allocation.width, 0, 0, allocation.width, allocation.height);
        return allocation;
    }

    public void copyTo(Bitmap b) {
        b.setPixels(pixels, 0, width, 0, 0, width, height);
    }

    // The pixels are Java memory, so there is nothing native to free.
    public void destroy() {
    }
}
