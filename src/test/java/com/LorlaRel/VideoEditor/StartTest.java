/*
 * A single Robolectric test starts the app the way a device launcher does. It resolves the one
 * ACTION_MAIN/CATEGORY_LAUNCHER activity from the manifest and renders it with native graphics at
 * 360×640 dp into target/start.png. It then checks that each tool button starts VideoFolder and
 * sets MainActivity.check to that tool's number, and that the two saved-media buttons open their
 * lists.
 */
package com.LorlaRel.VideoEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.content.Context;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    // Job 1: the manifest's launcher starts as on a device, shows its tools (target/start.png), and each opens its screen.
    @Test
    public void launcherShowsToolsAndEachOpensItsScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String pkg = app.getPackageName();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        // Querying by package and category means the test follows whichever activity the manifest
        // marks as launcher; exactly one is allowed.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        launch.setClassName(pkg, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class is loaded by its resolved name, so renaming the launcher in the manifest needs
        // no change here.
        Activity home = Robolectric.buildActivity(Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View decor = home.getWindow().getDecorView();
        assertTrue(decor.getWidth() > 0 && decor.getHeight() > 0);
        Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(shot));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) { assertTrue(shot.compress(Bitmap.CompressFormat.PNG, 100, out)); }
        // A corner pixel must differ from one a third of the way down the middle, which fails if
        // only plain background was drawn.
        assertNotEquals(shot.getPixel(1, 1), shot.getPixel(shot.getWidth() / 2, shot.getHeight() / 3));

        // Order matters: the m-th button must set check to m + 2, e.g. convert gives 2 and
        // extractmusic gives 9.
        int[] ids = {R.id.convert, R.id.merge, R.id.addmusic, R.id.saveframe, R.id.reverse, R.id.trim, R.id.compress, R.id.extractmusic};
        ShadowActivity sh = shadowOf(home);
        for (int m = 0; m < ids.length; m++) {
            // Resetting check first makes sure each click sets its own value rather than leaving
            // an earlier one.
            MainActivity.check = 0;
            View b = home.findViewById(ids[m]);
            // Each button must be shown and laid out with a width, not merely present in the
            // layout.
            assertTrue(b.isShown() && b.getWidth() > 0);
            assertTrue(b.performClick());
            assertEquals(VideoFolder.class.getName(), sh.getNextStartedActivity().getComponent().getClassName());
            assertEquals(m + 2, MainActivity.check);
        }
        home.findViewById(R.id.myvideos).performClick();
        assertEquals(FolderActivity.class.getName(), sh.getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.myimages).performClick();
        assertEquals(ImageFromVideo.class.getName(), sh.getNextStartedActivity().getComponent().getClassName());
        // No activity may have been started beyond the ones checked.
        assertNull(sh.getNextStartedActivity());
    }
}
