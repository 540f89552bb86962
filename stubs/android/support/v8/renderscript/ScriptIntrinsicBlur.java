// Stand-in for the support RenderScript's ScriptIntrinsicBlur: the same Gaussian blur done in Java,
// one horizontal and one vertical pass over the four channels, edges clamped.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    // Radius in pixels, (0, 25] as for the intrinsic.
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    // Lets go of the input; the blur holds nothing native.
    public void destroy() {
        input = null;
    }

    public void forEach(Allocation aout) {
        // Kernel as the intrinsic builds it: sigma 0.4 * radius + 0.6 over ceil(radius) on each side.
        int r = (int) Math.ceil(radius);
        float sigma = 0.4f * radius + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        int w = input.width;
        int h = input.height;
        int[] tmp = new int[w * h];
        pass(input.pixels, tmp, w, h, kernel, r, 1, 0);
        pass(tmp, aout.pixels, w, h, kernel, r, 0, 1);
    }

    private static void pass(int[] src, int[] dst, int w, int h, float[] kernel, int r, int dx, int dy) {
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int sx = Math.min(w - 1, Math.max(0, x + k * dx));
                    int sy = Math.min(h - 1, Math.max(0, y + k * dy));
                    int p = src[sy * w + sx];
                    float f = kernel[k + r];
                    a += f * (p >>> 24);
                    red += f * ((p >> 16) & 0xff);
                    g += f * ((p >> 8) & 0xff);
                    b += f * (p & 0xff);
                }
                dst[y * w + x] = (Math.round(a) << 24) | (Math.round(red) << 16) | (Math.round(g) << 8) | Math.round(b);
            }
        }
    }
}
