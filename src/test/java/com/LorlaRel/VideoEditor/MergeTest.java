/*
 * Robolectric tests that drive the merge screen, VideoMergeFrag hosted in SubActivity, and then
 * inspect the real file that the merge writes. Clips are made through TestMedia in DCIM under the
 * external storage root. open builds the same action-plus-extras intent that launchSubActivity
 * would, and idle runs work posted to the main looper. Because the editor reports back
 * asynchronously, awaitStarted polls for the started activity, and merged checks that the result
 * is a VideoPlayer intent for a Merge*.mp4 file in VideoEditor_Video. The settings tests pause the
 * merge screen, open SettingsFrag through fabReset, change its options, and resume the merge
 * screen so it picks up the changes.
 */
package com.LorlaRel.VideoEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.SeekBar;
import android.widget.VideoView;
import com.LorlaRel.VideoEditor.adapter.ColorsListAdapter;
import com.LorlaRel.VideoEditor.component.BlurBuilder;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MergeTest {
    /**
     * Clips go under DCIM here, and merge output is expected in VideoEditor_Video under the same
     * root.
     */
    private final File root = Environment.getExternalStorageDirectory();

    private File clip(String name, int w, int h, double s, boolean sound) {
        return TestMedia.clip(new File(root, "DCIM/" + name + ".mp4"), w, h, s, sound);
    }

    private ActivityController<SubActivity> open(File... clips) {
        ArrayList<String> paths = new ArrayList<>();
        for (File f : clips) paths.add(f.getPath());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SubActivity.class);
        i.setAction(VideoMergeFrag.class.getName());
        i.putExtras(VideoMergeFrag.getBundle(paths));
        // setup takes the activity through create, start and resume, and idle then runs the
        // fragment's posted work.
        ActivityController<SubActivity> c = Robolectric.buildActivity(SubActivity.class, i).setup();
        idle();
        return c;
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Idling before the click runs pending layout work, and idling after it runs what the click
     * posted.
     */
    private static void click(View v) { idle(); v.performClick(); idle(); }

    private static Intent awaitStarted(SubActivity a) throws InterruptedException {
        // Polls every 50 ms for up to 60 s, idling the main looper each round because the editor's
        // callbacks are posted there. On timeout, the latest toast text goes into the failure
        // message.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            idle();
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null) return next;
        }
        throw new AssertionError("nothing started; toast " + ShadowToast.getTextOfLatestToast());
    }

    private static File merged(Intent player) {
        assertEquals(VideoPlayer.class.getName(), player.getComponent().getClassName());
        File out = new File(player.getStringExtra("filenew"));
        assertEquals("VideoEditor_Video", out.getParentFile().getName());
        assertTrue(out.getName(), out.getName().startsWith("Merge") && out.getName().endsWith(".mp4"));
        return out;
    }

    private static int corner(File video) throws Exception {
        File png = File.createTempFile("frame", ".png");
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-ss", "0.5", "-i", video.getPath(), "-frames:v", "1", png.getPath());
        BufferedImage img = ImageIO.read(png);
        // Reads the pixel at (2, 2) of a frame taken at 0.5 s. For the clip sizes used in these
        // tests, that point lies in the background around the clip.
        return img.getRGB(2, 2);
    }

    private static int distance(int a, int b) {
        int d = 0;
        // Returns the largest difference over the blue, green and red bytes (shifts 0, 8 and 16),
        // ignoring alpha. Example: 0xFF2196F3 against 0xFF2090F0 gives max(3, 6, 1) = 6.
        for (int s = 0; s < 24; s += 8) d = Math.max(d, Math.abs((a >> s & 255) - (b >> s & 255)));
        return d;
    }

    private static ActivityController<SubActivity> settings(SubActivity merge) {
        // Robolectric only records the started intent, so the helper builds the settings
        // SubActivity from it by hand.
        click(merge.findViewById(R.id.fabReset));
        Intent next = shadowOf(merge).getNextStartedActivity();
        assertEquals(SettingsFrag.class.getName(), next.getAction());
        ActivityController<SubActivity> c = Robolectric.buildActivity(SubActivity.class, next).setup();
        idle();
        return c;
    }

    private static void pickColor(SubActivity s, int pos) {
        RecyclerView rv = s.findViewById(R.id.rvColors);
        // Measure and layout make the RecyclerView create its view holders. Without them,
        // findViewHolderForAdapterPosition returns null.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 1000);
        click(rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(R.id.cont));
    }

    @Test // job 3: preview, thumbnail switch, done merges both clips with sound and opens VideoPlayer
    public void mergesTwoClipsAndOpensPlayer() throws Exception {
        // Clips of 1.5 s and 1 s add up to the 2.5 s expected below. With default settings, a
        // landscape clip mixed with a portrait one merges to 1280x720.
        File land = clip("land", 320, 180, 1.5, true), port = clip("port", 180, 320, 1, true);
        SubActivity a = open(land, port).get();
        VideoView vv = a.findViewById(R.id.videoView);
        assertEquals(land.getPath(), shadowOf(vv).getVideoPath());
        RecyclerView list = a.findViewById(R.id.videolayout);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        // Tapping the second thumbnail switches the preview to that clip's path.
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cont));
        assertEquals(port.getPath(), shadowOf(vv).getVideoPath());

        click(a.findViewById(R.id.fabDone));
        TestMedia.Probe p = TestMedia.probe(merged(awaitStarted(a)));
        assertEquals(2.5, p.seconds(), 0.25);
        assertTrue(p.hasAudio);
        assertEquals(1280, p.width);
        assertEquals(720, p.height);
    }

    @Test // job 3: fewer than two clips only toast
    public void oneClipOnlyToasts() {
        SubActivity a = open(clip("one", 320, 180, 1, true)).get();
        click(a.findViewById(R.id.fabDone));
        // No output folder may appear, which shows the merge never started.
        assertEquals("Add at least two video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
        assertFalse(new File(root, "VideoEditor_Video").exists());
    }

    @Test // job 4: portrait ratio, blur off and a colour pad the next merge; a silent clip drops the sound
    public void settingsRatioColourAndSilentClip() throws Exception {
        File land = clip("land", 320, 180, 1, true), mute = clip("mute", 180, 320, 1, false);
        ActivityController<SubActivity> mc = open(land, mute);
        SubActivity m = mc.get();
        mc.pause();
        ActivityController<SubActivity> sc = settings(m);
        SubActivity s = sc.get();
        click(s.findViewById(R.id.contVertical));
        ((SwitchCompat) s.findViewById(R.id.swBlurBg)).setChecked(false);
        pickColor(s, 2);
        // The expected colour is the rainbow1 entry at the same index that pickColor tapped.
        int red = s.getResources().getIntArray(R.array.rainbow1)[2];
        click(s.findViewById(R.id.fabBack));
        sc.pause().stop().destroy();
        mc.resume();
        idle();
        // After resume, the flMain background shows the chosen pad colour.
        assertEquals(red, ((ColorDrawable) m.findViewById(R.id.flMain).getBackground()).getColor());

        click(m.findViewById(R.id.fabDone));
        File out = merged(awaitStarted(m));
        TestMedia.Probe p = TestMedia.probe(out);
        assertEquals(720, p.width);
        assertEquals(1280, p.height);
        assertEquals(2.0, p.seconds(), 0.25);
        assertFalse(p.hasAudio);
        int c = corner(out);
        // A tolerance below 24 per channel leaves room for colour shifts from encoding.
        assertTrue(Integer.toHexString(c), distance(c, red) < 24);

        // Reopening settings shows the earlier choices kept: blur still off and colour 2 still
        // selected.
        SubActivity again = settings(m).get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.swBlurBg)).isChecked());
        assertEquals(2, ((ColorsListAdapter) ((RecyclerView) again.findViewById(R.id.rvColors)).getAdapter()).getSelectedItem());
    }

    @Test // job 4: square ratio with blur back on: a blurred background instead of the chosen colour
    public void settingsSquareBlurredBackground() throws Exception {
        File port = clip("port", 180, 320, 1, true), land = clip("land", 320, 180, 1, true);
        ActivityController<SubActivity> mc = open(port, land);
        SubActivity m = mc.get();
        mc.pause();
        SubActivity s = settings(m).get();
        click(s.findViewById(R.id.contSquare));
        SwitchCompat blur = s.findViewById(R.id.swBlurBg);
        assertTrue(blur.isChecked());
        blur.setChecked(false);
        pickColor(s, 6);
        int blue = s.getResources().getIntArray(R.array.rainbow1)[6];
        blur.setChecked(true);
        // This time the settings activity is left open, and the merge screen is resumed directly.
        mc.resume();
        idle();

        click(m.findViewById(R.id.fabDone));
        File out = merged(awaitStarted(m));
        TestMedia.Probe p = TestMedia.probe(out);
        assertEquals(Arrays.asList(720, 720), Arrays.asList(p.width, p.height));
        int c = corner(out);
        // With blur turned back on, the corner should differ by more than 48 from both the picked
        // blue and plain black.
        assertTrue(Integer.toHexString(c), distance(c, blue) > 48 && distance(c, 0xFF000000) > 48);
    }

    @Test // job 3: the bar spans both clips: a drag plays the clip under it from there; leaving stops the bar's loop
    public void seekBarSpansClipsAndStopsWhenLeft() {
        File first = clip("land", 320, 180, 2, true), second = clip("port", 180, 320, 2, true);
        ActivityController<SubActivity> mc = open(first, second);
        SubActivity a = mc.get();
        VideoView vv = a.findViewById(R.id.videoView);
        SeekBar bar = a.findViewById(R.id.sbVideoHandler);
        long d0 = TestMedia.probe(first).durationMs;
        RecyclerView list = a.findViewById(R.id.videolayout);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 200);
        click(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cont));
        // Each row holds the bar position in ms, the index of the clip expected to play, and the
        // expected position in that clip. d0 + 500 falls 500 ms into the second clip, and 300
        // falls in the first.
        int[][] drags = {{(int) d0 + 500, 1, 500}, {300, 0, 300}};
        for (int[] drag : drags) {
            bar.setProgress(drag[0]);
            // Calling onStopTrackingTouch directly stands in for the user releasing the thumb
            // after a drag.
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertEquals((drag[1] == 0 ? first : second).getPath(), shadowOf(vv).getVideoPath());
            assertEquals(drag[2], vv.getCurrentPosition(), 100);
        }
        mc.pause();
        VideoMergeFrag frag = (VideoMergeFrag) a.getSupportFragmentManager().findFragmentById(R.id.container);
        // Reflection reads the fragment's private handler and runnable, to check that pausing left
        // no update callback pending.
        Handler h = ReflectionHelpers.getField(frag, "mHandler");
        assertFalse(h.hasCallbacks(ReflectionHelpers.getField(frag, "updateTimeTask")));
    }

    @Test // job 3: a clip gone before Done: the merge says it failed instead of waiting forever
    public void clipGoneBeforeDoneFails() {
        File first = clip("land", 320, 180, 1, true), second = clip("port", 180, 320, 1, true);
        SubActivity a = open(first, second).get();
        // The second clip is deleted after the screen has loaded it but before Done is pressed.
        assertTrue(second.delete());
        click(a.findViewById(R.id.fabDone));
        assertEquals("Editing failed", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test // the background blur: an image too small to scale stays the caller's, and the result is a usable bitmap
    public void blurOfTinyImageKeepsCallersBitmap() {
        // A 1x1 opaque red bitmap, blurred with 8 as the third argument.
        Bitmap tiny = Bitmap.createBitmap(new int[]{0xFFFF0000}, 1, 1, Bitmap.Config.ARGB_8888);
        Bitmap out = BlurBuilder.blur(RuntimeEnvironment.getApplication(), tiny, 8);
        assertFalse(tiny.isRecycled());
        assertFalse(out.isRecycled());
        // The single pixel stays pure red, and neither the input nor the output bitmap has been
        // recycled.
        assertEquals(0xFFFF0000, out.getPixel(0, 0));
    }
}
