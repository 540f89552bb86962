// Stand-in for the support RenderScript's Element: only the 4 x 8-bit pixel type the blur uses.
package android.support.v8.renderscript;

public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
