/*
 * Robolectric tests open VideoFolder by clicking a tool button on MainActivity, then check its
 * folder list, its video grid, the intent each pick produces and the merge strip that holds two
 * videos. Setup resets static state in MainActivity and VideoFolder and writes four 1 s clips: two
 * in Clips next to a text file, and two in DCIM/Camera, the second a copy of the first tagged with
 * a 90 degree rotation. tap performs an adapter click and returns the intent it started, or null.
 * snack reads the snackbar text and then lets the snackbar time out.
 */
package com.LorlaRel.VideoEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoFolderTest {
    File root, a, b, c, d;

    /**
     * Each test starts with the static mode fields and the merge selection cleared, so that one
     * test's picks cannot carry into the next.
     */
    @Before
    public void clips() throws Exception {
        MainActivity.check = 0;
        MainActivity.i = 0;
        VideoFolder.selectedVideos.clear();
        root = Environment.getExternalStorageDirectory();
        a = TestMedia.clip(new File(root, "Clips/a.mp4"), 160, 120, 1, true);
        b = TestMedia.clip(new File(root, "Clips/b.mp4"), 160, 120, 1, false);
        // A non-video file in the folder; the expected "2 Videos" count shows it is skipped.
        new File(root, "Clips/notes.txt").createNewFile();
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        c = TestMedia.clip(new File(dcim, "Camera/c.mp4"), 160, 120, 1, false);
        d = new File(dcim, "Camera/d.mp4");
        // d holds c's streams unchanged (-c copy) with only rotate metadata added, so reverse's
        // "check" extra can be told apart between the two clips.
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-i", c.getPath(), "-c", "copy", "-metadata:s:v:0", "rotate=90", d.getPath());
    }

    VideoFolder open(int tool) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tool button picks VideoFolder's mode; the intent it starts is reused to build
        // VideoFolder.
        home.findViewById(tool).performClick();
        Intent i = shadowOf(home).getNextStartedActivity();
        return Robolectric.buildActivity(VideoFolder.class, i).setup().get();
    }

    static Intent tap(VideoFolder f, int id, int pos) {
        AdapterView<?> v = f.findViewById(id);
        // getChildAt(pos) is the on-screen child, which matches the adapter position only while
        // the view is not scrolled. getNextStartedActivity consumes the intent, and returns null
        // when the click started nothing.
        v.performItemClick(v.getChildAt(pos), pos, pos);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(f).getNextStartedActivity();
    }

    static String snack(VideoFolder f) {
        shadowOf(Looper.getMainLooper()).idle();
        TextView t = f.findViewById(android.support.design.R.id.snackbar_text);
        // Five simulated seconds let the snackbar time out, so the next call does not read a stale
        // message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return t == null ? null : t.getText().toString();
    }

    // Job 2: folders from the storage root and DCIM with their counts, a folder's videos, the pick goes to its tool; back steps out.
    @Test
    public void listsFoldersOpensOneAndSendsPickToTool() {
        VideoFolder f = open(R.id.convert);
        ListView list = f.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        String[] rows = new String[2];
        for (int p = 0; p < 2; p++) {
            View row = list.getAdapter().getView(p, null, list);
            rows[p] = ((TextView) row.findViewById(R.id.folderName)).getText() + " " + ((TextView) row.findViewById(R.id.folderCount)).getText();
        }
        // Clips is listed first and Camera second, each counting only its two mp4 files.
        assertEquals("[Clips 2 Videos, Camera 2 Videos]", Arrays.toString(rows));
        assertEquals(View.GONE, f.findViewById(R.id.bottomlayout).getVisibility());
        // Tapping a folder starts nothing; it swaps the list for that folder's grid.
        assertNull(tap(f, R.id.list, 1));
        assertEquals(View.VISIBLE, f.findViewById(R.id.gridView).getVisibility());
        assertEquals(View.INVISIBLE, list.getVisibility());
        Intent i = tap(f, R.id.gridView, 1);
        assertEquals(ConvertorActivity.class.getName(), i.getComponent().getClassName());
        // The order inside Camera is not fixed, so either clip may sit at grid position 1.
        assertTrue(Arrays.asList(c.getPath(), d.getPath()).contains(i.getStringExtra("path")));
        // The first back returns from the grid to the folder list; only the second one finishes
        // the screen.
        f.onBackPressed();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertFalse(f.isFinishing());
        f.onBackPressed();
        assertTrue(f.isFinishing());
    }

    // Each other tool gets the path; reverse gets the rotation as "check"; extract music refuses a silent video.
    @Test
    public void routesByModeWithRotationAndSoundRules() {
        int[] tools = {R.id.addmusic, R.id.saveframe, R.id.trim, R.id.compress};
        Class<?>[] screens = {AudioToVideo.class, ImageActivity.class, Trimonly.class, CompressVideo.class};
        for (int t = 0; t < tools.length; t++) {
            VideoFolder f = open(tools[t]);
            tap(f, R.id.list, 0);
            Intent i = tap(f, R.id.gridView, 0);
            assertEquals(screens[t].getName(), i.getComponent().getClassName());
            // gvImgpath holds the paths of the open folder's grid, in grid order.
            assertEquals(VideoFolder.gvImgpath.get(0), i.getStringExtra("path"));
        }
        VideoFolder f = open(R.id.reverse);
        tap(f, R.id.list, 1);
        for (int p = 0; p < 2; p++) {
            Intent i = tap(f, R.id.gridView, p);
            assertEquals(ReverseVideo.class.getName(), i.getComponent().getClassName());
            // The rotated copy d must arrive with check 1, and c with 0.
            assertEquals(i.getStringExtra("path").equals(d.getPath()) ? 1 : 0, i.getIntExtra("check", -1));
        }
        f = open(R.id.extractmusic);
        tap(f, R.id.list, 0);
        // b's position is looked up because the grid order is not fixed; 1 - silent is then the
        // other clip in Clips.
        int silent = VideoFolder.gvImgpath.indexOf(b.getPath());
        assertNull(tap(f, R.id.gridView, silent));
        assertEquals(f.getString(R.string.noAudioTrackFound), ShadowToast.getTextOfLatestToast());
        Intent i = tap(f, R.id.gridView, 1 - silent);
        assertEquals(Extractmusic.class.getName(), i.getComponent().getClassName());
        assertEquals(a.getPath(), i.getStringExtra("path"));
    }

    // Merge: the strip holds at most two picks, a cross removes one, next opens the merge only with two.
    @Test
    public void mergeStripHoldsTwoPicks() {
        VideoFolder f = open(R.id.merge);
        assertEquals(View.VISIBLE, f.findViewById(R.id.bottomlayout).getVisibility());
        tap(f, R.id.list, 0);
        f.findViewById(R.id.next).performClick();
        assertEquals("Select at least 2 Videos!!", snack(f));
        tap(f, R.id.gridView, 0);
        tap(f, R.id.gridView, 1);
        // A third pick is refused with the limit message, so the selection stays p0 then p1.
        tap(f, R.id.gridView, 0);
        assertEquals("Maximum 2 Videos can be merge!!", snack(f));
        String p0 = VideoFolder.gvImgpath.get(0), p1 = VideoFolder.gvImgpath.get(1);
        assertEquals(Arrays.asList(p0, p1), VideoFolder.selectedVideos);
        AdapterView<?> strip = f.findViewById(R.id.hlvCustomList);
        assertEquals(2, strip.getChildCount());
        assertEquals("Please select at least 2 Videos(2)", ((TextView) f.findViewById(R.id.selcectphoto)).getText().toString());
        // Removing the first strip entry leaves only p1.
        strip.getChildAt(0).findViewById(R.id.cross).performClick();
        assertEquals(Arrays.asList(p1), VideoFolder.selectedVideos);
        assertEquals(1, strip.getChildCount());
        f.findViewById(R.id.next).performClick();
        assertEquals("Select at least 2 Videos!!", snack(f));
        assertNull(shadowOf(f).getNextStartedActivity());
        // Picking p0 again appends it after p1, which is why the merge gets [p1, p0].
        tap(f, R.id.gridView, 0);
        f.findViewById(R.id.next).performClick();
        Intent i = shadowOf(f).getNextStartedActivity();
        assertEquals(SubActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(VideoMergeFrag.class.getName(), i.getAction());
        assertEquals(Arrays.asList(p1, p0), i.getStringArrayListExtra("paths"));
        // The first back only returns to the folder list. The second clears the selection and
        // finishes the screen.
        f.findViewById(R.id.back).performClick();
        assertTrue(f.findViewById(R.id.list).isShown() && !f.isFinishing());
        f.findViewById(R.id.back).performClick();
        assertTrue(VideoFolder.selectedVideos.isEmpty());
        assertTrue(f.isFinishing());
    }
}
