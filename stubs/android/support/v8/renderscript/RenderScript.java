// Stand-in for the support library's RenderScript (android.support.v8.renderscript), whose native
// part no package serves here: only a context handle for the Java blur in ScriptIntrinsicBlur.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    // No native context was created, so there is nothing to free.
    public void destroy() {
    }
}
