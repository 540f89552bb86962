/*
 * Robolectric tests drive Trimonly by dragging its timeline handles with synthetic touch events
 * and tapping the tick, then check the file it writes or the message it shows. Clips are made with
 * the host ffmpeg. open copies the display size into MainActivity's static fields before the
 * screen is created, and gives the texture view a surface. trimToPlayer strings the steps
 * together: open, two drags checked against the SeekBar, tap, wait for VideoPlayer, then check the
 * output's folder, name and first packet. The last test opens Trimonly from a merge thumbnail,
 * feeds its result back to SubActivity and checks the merge list and the total length.
 */
package com.LorlaRel.VideoEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.LorlaRel.VideoEditor.Model.VideoTimelineView;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrimTest {
    /**
     * Clip sources and the expected VideoEditor_Video folder both live under this Robolectric
     * external storage root.
     */
    private final File ext = Environment.getExternalStorageDirectory();

    /** A clip with sound and a keyframe each second, as a phone records. */
    private File clip(String name, int seconds) {
        File f = new File(ext, "DCIM/" + name);
        f.getParentFile().mkdirs();
        // -g 25 at 25 fps puts a keyframe every 25 frames, so an 8 s clip has keyframes at 0, 1,
        // …, 7 s; the snap of a 1.2 s start back to 1 s relies on this.
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=duration=" + seconds, "-c:a", "aac", "-c:v", "libx264", "-g", "25", "-pix_fmt", "yuv420p", f.getPath());
        return f;
    }

    private static Intent trimIntent(File clip) {
        return new Intent(RuntimeEnvironment.getApplication(), Trimonly.class).putExtra("path", clip.getPath());
    }

    private static Trimonly open(Intent i) {
        DisplayMetrics m = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        // The portrait test measures the preview box against these same two values.
        MainActivity.width1 = m.widthPixels;
        MainActivity.height = m.heightPixels;
        Trimonly t = Robolectric.buildActivity(Trimonly.class, i).setup().get();
        idle(0);
        // Runs after the first idle, once the view tree exists, and supplies a surface for the
        // texture view.
        TestMedia.giveSurface(t.findViewById(R.id.mTextureView));
        return t;
    }

    private static void idle(long ms) {
        // Advances the looper clock by ms and runs every task due up to then; 0 runs only the
        // tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Same deadline rule as the polling loop in ToolsTest: 60 s of wall time, idling the main
     * looper between checks every 50 ms.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static float drag(Trimonly t, long durationMs, boolean left, float f) {
        VideoTimelineView v = t.findViewById(R.id.video_timeline_view);
        // The handles have a 12 dp inset at each end, and usable is the track width between the
        // insets. For example, with hw 12 and usable 300, f = 0.15 maps to x = 12 + 45 = 57.
        int hw = (int) (12 * v.getResources().getDisplayMetrics().density), usable = v.getWidth() - 2 * hw;
        assertTrue(usable > 0);
        float from = hw + (left ? v.getLeftProgress() : v.getRightProgress()) * usable, to = hw + f * usable;
        // The press starts at the handle's current x so that the view grabs that handle, then
        // moves to the target and lifts.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, to, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, to, 10, 0));
        float p = left ? v.getLeftProgress() : v.getRightProgress();
        // The handle must land within 0.01 of f, and the SeekBar must show the matching position
        // in ms, truncated, e.g. (int)(8000 × 0.15) = 1200.
        assertEquals(f, p, 0.01);
        assertEquals((int) (durationMs * p), ((SeekBar) t.findViewById(R.id.progress)).getProgress());
        return p;
    }

    private static void tapCorrect(Trimonly t) {
        t.findViewById(R.id.correct).performClick();
        // After the tap, one simulated second lets the tick's posted work and any snackbar run.
        idle(1000);
    }

    /**
     * Depth-first search of the view tree for a TextView whose text is exactly the given string;
     * used to find snackbar messages under the decor view.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /** Drags the handles, taps the tick and returns the VideoEditor_Video/Trim….mp4 that VideoPlayer opens. */
    private File trimToPlayer(File clip, float left, float right) throws Exception {
        Trimonly t = open(trimIntent(clip));
        // The duration comes from ffprobe, so drag can compare the SeekBar position with the same
        // millisecond length.
        long d = TestMedia.probe(clip).durationMs;
        drag(t, d, true, left);
        drag(t, d, false, right);
        tapCorrect(t);
        waitFor(() -> shadowOf(t).peekNextStartedActivity() != null);
        Intent next = shadowOf(t).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        File out = new File(next.getStringExtra("filenew"));
        assertEquals(new File(ext, "VideoEditor_Video"), out.getParentFile());
        assertTrue(out.getName(), out.getName().matches("Trim\\d\\d-\\d\\d-\\d\\d-\\d\\d-[AP]M\\.mp4"));
        // -read_intervals %+#1 reads only one packet; its flags start with K when that packet is a
        // keyframe.
        assertTrue("first video packet is a keyframe", TestMedia.run("ffprobe", "-v", "error", "-select_streams", "v:0",
                "-show_entries", "packet=flags", "-read_intervals", "%+#1", "-of", "csv=p=0", out.getPath()).startsWith("K"));
        return out;
    }

    // job 5: handles set the range, the tick writes VideoEditor_Video/Trim….mp4 from the keyframe at or before the
    // left handle (1.2 s -> 1 s) to the right handle (4.8 s) and opens VideoPlayer
    @Test
    public void trimWritesRangeAndOpensPlayer() throws Exception {
        // On this 8 s clip, 0.15 gives 1.2 s, which snaps back to the 1 s keyframe, and 0.6 gives
        // 4.8 s, so the output is 4.8 − 1 = 3.8 s.
        TestMedia.Probe p = TestMedia.probe(trimToPlayer(clip("a.mp4", 8), 0.15f, 0.6f));
        assertTrue(p.hasVideo && p.hasAudio);
        assertEquals(3.8, p.seconds(), 0.3);
    }

    // a range with no keyframe inside (one keyframe at 0 s) is cut from 0 s instead of crashing
    @Test
    public void rangeWithoutKeyframeStartsAtKeyframeBefore() throws Exception {
        File clip = TestMedia.clip(new File(ext, "DCIM/onekey.mp4"), 320, 240, 8, false);
        // 0.3 and 0.8 of 8 s give 2.4 s and 6.4 s; an expected length of 6.4 s means the cut runs
        // from 0 s.
        assertEquals(6.4, TestMedia.probe(trimToPlayer(clip, 0.3f, 0.8f)).seconds(), 0.3);
    }

    // the whole video, or a range of 2 s or less (boundary), only shows a snackbar and writes nothing
    @Test
    public void wholeOrShortRangeOnlySaysSo() throws Exception {
        File clip = TestMedia.clip(new File(ext, "DCIM/b.mp4"), 320, 240, 8, false);
        long d = TestMedia.probe(clip).durationMs;
        Trimonly t = open(trimIntent(clip));
        View decor = t.getWindow().getDecorView();
        // With the handles untouched the whole clip is selected.
        tapCorrect(t);
        assertTrue(shows(decor, "Size of original video is selected, no need to trim!"));
        float l = drag(t, d, true, 0.5f), r = drag(t, d, false, 0.75f);
        // 0.5 and 0.75 of the 8000 ms clip give 4000 and 6000 ms, exactly 2000 ms apart, the
        // boundary case that must still be refused.
        assertEquals(2000f, r * d - l * d, 0f);
        tapCorrect(t);
        assertTrue(shows(decor, "Length of range selected is too small!"));
        // Real time passes so that any background write would have landed before the folder is
        // checked to be empty.
        Thread.sleep(500);
        idle(0);
        assertEquals(0, new File(ext, "VideoEditor_Video").list().length);
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    // a source gone before the tick: the trim says it failed and opens nothing
    @Test
    public void failedTrimSaysSo() throws Exception {
        File clip = clip("gone.mp4", 8);
        Trimonly t = open(trimIntent(clip));
        long d = TestMedia.probe(clip).durationMs;
        drag(t, d, true, 0.2f);
        // The source is removed after the screen has loaded and a range is set, so only the trim
        // itself meets the missing file.
        assertTrue(clip.delete());
        tapCorrect(t);
        View decor = t.getWindow().getDecorView();
        waitFor(() -> shows(decor, "Error editingPosition trimming Video!"));
        assertNull(shadowOf(t).getNextStartedActivity());
    }

    // a portrait clip is fitted inside the preview box (screen less an eighth of its width and a fifth of its height)
    @Test
    public void portraitPreviewFitsTheBox() {
        Trimonly t = open(trimIntent(TestMedia.clip(new File(ext, "DCIM/port.mp4"), 180, 320, 1, false)));
        ViewGroup.LayoutParams lp = t.findViewById(R.id.mTextureView).getLayoutParams();
        int w = MainActivity.width1, h = MainActivity.height;
        assertTrue(lp.width + "x" + lp.height, lp.height <= h - h / 5 && lp.width <= w - w / 8);
        // The preview keeps the clip's 180/320 = 0.5625 aspect ratio, within 0.02.
        assertEquals(180 / 320.0, lp.width / (double) lp.height, 0.02);
    }

    // job 5: the edit label of a merge thumbnail trims that clip for a result, which takes the clip's place
    @Test
    public void trimmedMergeClipTakesItsPlace() throws Exception {
        File first = clip("m1.mp4", 4), second = clip("m2.mp4", 8);
        Intent merge = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class)
                .setAction(VideoMergeFrag.class.getName())
                .putExtras(VideoMergeFrag.getBundle(new ArrayList<>(Arrays.asList(first.getPath(), second.getPath()))));
        SubActivity sub = Robolectric.buildActivity(SubActivity.class, merge).setup().get();
        idle(100);
        SeekBar bar = sub.findViewById(R.id.sbVideoHandler);
        // The merge SeekBar spans the summed durations in ms of both clips, 4 s and 8 s here.
        assertEquals(TestMedia.probe(first).durationMs + TestMedia.probe(second).durationMs, bar.getMax());
        RecyclerView list = sub.findViewById(R.id.videolayout);
        // The second thumbnail is tapped on its container before its edit label.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cont).performClick();
        idle(100);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.edit).performClick();
        Intent started = shadowOf(sub).getNextStartedActivity();
        // isNeedResult tells Trimonly to return its output to the caller instead of starting
        // VideoPlayer, as the checks below confirm.
        assertTrue(started.getBooleanExtra("isNeedResult", false));
        assertEquals(second.getPath(), started.getStringExtra("path"));

        long d = TestMedia.probe(second).durationMs;
        Trimonly t = open(started);
        drag(t, d, true, 0.3f);
        // 0.3 gives 2.4 s, which snaps back to the 2 s keyframe, and 0.75 gives 6 s, so the
        // trimmed clip is 4 s long.
        drag(t, d, false, 0.75f);
        tapCorrect(t);
        waitFor(t::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertNull(shadowOf(t).getNextStartedActivity());
        Intent result = shadowOf(t).getResultIntent();
        // The trimmed file's path travels back in the result intent's data URI.
        File trimmed = new File(result.getData().getPath());
        assertEquals(4.0, TestMedia.probe(trimmed).seconds(), 0.3);

        // Delivers Trimonly's result to SubActivity as if it had returned on its own.
        shadowOf(sub).receiveResult(started, Activity.RESULT_OK, result);
        idle(100);
        VideoMergeFrag frag = (VideoMergeFrag) sub.getSupportFragmentManager().findFragmentById(R.id.container);
        // The trimmed file takes the second clip's place in the fragment's list, and the SeekBar
        // maximum is recomputed from the new durations.
        assertEquals(Arrays.asList(first.getPath(), trimmed.getPath()), frag.paths);
        assertEquals(TestMedia.probe(first).durationMs + TestMedia.probe(trimmed).durationMs, bar.getMax());
        // The trimmed output is removed after the checks so it does not stay in VideoEditor_Video.
        trimmed.delete();
    }
}
