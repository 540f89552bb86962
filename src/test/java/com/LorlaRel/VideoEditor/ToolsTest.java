/*
 * Robolectric tests start each single-tool screen (convert, compress, extract music, reverse, add
 * music) from an intent that carries a source path, and call EpEditorCustom directly for
 * image-to-video and music-under-video. Fixtures are made with the host ffmpeg under the shadow
 * external storage. A screen's button or list dialog starts the job, and result waits on the main
 * looper until a VideoPlayer intent appears, then checks where the output went and what it is
 * named. Outputs are judged with ffprobe, decoded PCM (zero-crossing frequency and peak) and 32x24
 * frame comparisons. Further tests cover failing inputs, missing mobile network info and the
 * position ticker across pause and resume.
 */
package com.LorlaRel.VideoEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import VideoHandle.OnEditorListener;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.VideoView;
import com.LorlaRel.VideoEditor.Model.VideoDetail;
import com.LorlaRel.VideoEditor.component.EpEditorCustom;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
    /**
     * Every fixture and every expected output folder is resolved under this Robolectric external
     * storage root.
     */
    private final File root = Environment.getExternalStorageDirectory();

    /**
     * Builds a 320x240 clip of s seconds at DCIM/<name>.mp4 through TestMedia; the tests below use
     * it as the source path for each screen.
     */
    private File clip(String name, double s) {
        return TestMedia.clip(new File(root, "DCIM/" + name + ".mp4"), 320, 240, s, true);
    }

    /**
     * Renders an lavfi audio filter graph to an mp3 in VideoEditor_Music, the folder whose files
     * the add-music dialog lists. mkdirs creates the folder on first use, and -y lets a later call
     * overwrite a file with the same name.
     */
    private File music(String name, String filter) {
        File f = new File(root, "VideoEditor_Music/" + name);
        f.getParentFile().mkdirs();
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-f", "lavfi", "-i", filter, "-c:a", "libmp3lame", f.getPath());
        return f;
    }

    /**
     * The screen gets its source in the "path" extra, is taken through create, start and resume,
     * and then the main looper is drained so that work posted during setup has run. ReverseVideo
     * also needs "check"; 0 is the value VideoFolder sends for an unrotated clip.
     */
    private static <T extends Activity> T open(Class<T> c, File src) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("path", src.getPath());
        if (c == ReverseVideo.class) i.putExtra("check", 0);
        T a = Robolectric.buildActivity(c, i).setup().get();
        idle();
        return a;
    }

    /**
     * Runs every task that is already due on the paused main looper, without moving its clock
     * forward.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Polls every 50 ms for at most 60 s of wall time and idles the main looper on each turn, so
     * callbacks that the ffmpeg worker thread posts are delivered. Once the deadline passes the
     * test fails with "timed out".
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 60000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /**
     * Opens the screen's choice dialog through its music button and clicks row item of the newest
     * AlertDialog. item is a zero-based index into whichever list that screen shows: formats,
     * levels or music files.
     */
    private static void choose(Activity a, int item) {
        a.findViewById(R.id.music).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Waits until the screen starts another activity, which must be VideoPlayer with the progress
     * dialog already closed. The method then returns the "filenew" file after checking that it
     * sits directly in root/dir and that its name has the given prefix and extension.
     * getNextStartedActivity consumes the intent, so a second call waits for a new one.
     */
    private File result(Activity a, ProgressDialog progress, String dir, String prefix, String ext) throws Exception {
        await(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        assertFalse(progress.isShowing());
        File out = new File(next.getStringExtra("filenew"));
        assertEquals(new File(root, dir), out.getParentFile());
        assertTrue(out.getName(), out.getName().startsWith(prefix) && out.getName().endsWith(ext));
        return out;
    }

    /**
     * Decodes from..to seconds of f's audio into mono, 8000 Hz, 16-bit little-endian samples by
     * way of a temp file. For example, 0.2 to 1.2 s gives about 8000 shorts, because the byte
     * count is halved at two bytes per sample.
     */
    private static short[] pcm(File f, double from, double to) throws Exception {
        File raw = File.createTempFile("pcm", ".raw");
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-ss", "" + from, "-t", "" + (to - from), "-i", f.getPath(),
                "-vn", "-ac", "1", "-ar", "8000", "-f", "s16le", raw.getPath());
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(raw.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        short[] s = new short[b.remaining() / 2];
        b.asShortBuffer().get(s);
        return s;
    }

    /**
     * Estimates the frequency by counting sign changes, since a sine crosses zero twice per cycle.
     * For example, 8000 samples (1 s) of a 1 kHz tone give about 2000 crossings, and 2000 / 2 /
     * 1.0 = 1000 Hz. An empty array gives 0/0 = NaN.
     */
    private static double hz(short[] s) {
        int n = 0;
        for (int i = 1; i < s.length; i++) if ((s[i - 1] < 0) != (s[i] < 0)) n++;
        return n / 2.0 / (s.length / 8000.0);
    }

    private static int peak(short[] s) {
        int p = 0;
        // v is widened to int before Math.abs, so -32768 becomes 32768 and does not overflow.
        for (short v : s) p = Math.max(p, Math.abs(v));
        return p;
    }

    /**
     * Extracts the first frame, or the last one when last is set by running the reverse filter
     * first, scales it to 32x24 and returns 768 packed ARGB ints in row order.
     */
    private static int[] frame(File f, boolean last) throws Exception {
        File png = File.createTempFile("frame", ".png");
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-i", f.getPath(), "-vf", (last ? "reverse," : "") + "scale=32:24",
                "-frames:v", "1", png.getPath());
        BufferedImage img = ImageIO.read(png);
        return img.getRGB(0, 0, 32, 24, null, 0, 32);
    }

    private static double diff(int[] a, int[] b) {
        double d = 0;
        // Shifts 0, 8 and 16 pick out blue, green and red, and alpha is skipped. The result is the
        // mean channel difference on a 0–255 scale: a difference of 30 in one channel of every
        // pixel gives 30/3 = 10.
        for (int i = 0; i < a.length; i++) for (int s = 0; s < 24; s += 8) d += Math.abs((a[i] >> s & 255) - (b[i] >> s & 255));
        return d / a.length / 3;
    }

    /**
     * ok stays null until the worker thread calls onSuccess or onFailure. It is volatile so the
     * test thread polling it in run sees that write. Progress is ignored.
     */
    static class Done implements OnEditorListener {
        volatile Boolean ok;
        public void onSuccess() { ok = true; }
        public void onFailure() { ok = false; }
        public void onProgress(float p) {}
    }

    /**
     * Blocks until the editor reports an outcome, and fails the test if that outcome was
     * onFailure.
     */
    private static void run(Done d) throws InterruptedException {
        await(() -> d.ok != null);
        assertTrue("ffmpeg failed", d.ok);
    }

    @Test // job 6: .mkv from the format list; a second format replaces the first output
    public void convert() throws Exception {
        ConvertorActivity a = open(ConvertorActivity.class, clip("a", 2));
        choose(a, 1);
        File mkv = result(a, a.progressBar, "VideoEditor_Video", "Convert", ".mkv");
        TestMedia.Probe p = TestMedia.probe(mkv);
        assertTrue(p.format, p.format.startsWith("matroska"));
        assertTrue(p.hasVideo && p.hasAudio);
        // The second pick on the same open screen; mkv.exists is only checked after the .mov
        // result has arrived.
        choose(a, 3);
        File mov = result(a, a.progressBar, "VideoEditor_Video", "Convert", ".mov");
        assertTrue(TestMedia.probe(mov).hasVideo);
        assertFalse(mkv.exists());
    }

    @Test // job 7: Level 5 encodes at CRF 24 (x264's settings in the stream)
    public void compress() throws Exception {
        CompressVideo a = open(CompressVideo.class, clip("a", 2));
        choose(a, 4);
        File out = result(a, a.progressBar, "VideoEditor_Video", "Compress", ".mp4");
        assertTrue(TestMedia.probe(out).hasVideo);
        // ISO_8859_1 maps each byte to exactly one char, so the x264 settings text embedded in the
        // binary file can be searched for without decoding errors.
        String bytes = new String(Files.readAllBytes(out.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(bytes.contains(" crf=24.0 "));
    }

    @Test // job 8: the sound as an mp3 without picture
    public void extractMusic() throws Exception {
        Extractmusic a = open(Extractmusic.class, clip("a", 2));
        a.findViewById(R.id.music).performClick();
        TestMedia.Probe p = TestMedia.probe(result(a, a.progressBar, "VideoEditor_Music", "Audio", ".mp3"));
        assertEquals("mp3", p.format);
        assertEquals("[mp3]", p.codecs.toString());
        assertEquals(2.0, p.seconds(), 0.2);
    }

    @Test // job 9: output starts on the source's last frame, keeps the sound
    public void reverse() throws Exception {
        File src = clip("a", 2);
        ReverseVideo a = open(ReverseVideo.class, src);
        a.findViewById(R.id.music).performClick();
        File out = result(a, a.progressBar, "VideoEditor_Video", "Reverse", ".mp4");
        TestMedia.Probe p = TestMedia.probe(out);
        assertTrue(p.hasVideo && p.hasAudio);
        assertEquals(2.0, p.seconds(), 0.2);
        // The first frame must be close to the source's last frame (mean channel difference under
        // 5) and far from its first (over 20), so a plain copy of the source would fail.
        int[] first = frame(out, false);
        assertTrue(diff(first, frame(src, true)) < 5);
        assertTrue(diff(first, frame(src, false)) > 20);
    }

    @Test // job 11: the chosen music (1 kHz, 1.5 s) replaces the 440 Hz sound, cut short; none: toast
    public void addMusic() throws Exception {
        AudioToVideo a = open(AudioToVideo.class, clip("a", 3));
        a.findViewById(R.id.music).performClick();
        // VideoEditor_Music is still empty here, so the button only shows a toast and opens no
        // dialog. tone.mp3 is written afterwards, so the next press lists it at index 0.
        assertEquals(a.getString(R.string.noMusicFound), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        music("tone.mp3", "sine=frequency=1000:duration=1.5");
        choose(a, 0);
        File out = result(a, a.progressBar, "VideoEditor_Video", "Music", ".mp4");
        TestMedia.Probe p = TestMedia.probe(out);
        assertTrue(p.hasVideo && p.hasAudio);
        // The output follows the 1.5 s music rather than the 3 s clip. Sampling 0.2–1.2 s keeps
        // the tone edges out of the frequency count.
        assertEquals(1.5, p.seconds(), 0.3);
        assertEquals(1000, hz(pcm(out, 0.2, 1.2)), 60);
    }

    @Test // job 15: 20 numbered images at rate 10 give 20 frames, 2 s
    public void imageToVideo() throws Exception {
        File dir = new File(root, "imgs");
        dir.mkdirs();
        // Writes img001.png through img020.png from testsrc. The %03d pattern is handed unchanged
        // to imageToVideo as an ffmpeg image-sequence input.
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=10", "-frames:v", "20",
                new File(dir, "img%03d.png").getPath());
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        File out = new File(root, "images.mp4");
        Done d = new Done();
        EpEditorCustom.getInstance().imageToVideo(act, dir + "/img%03d.png", out.getPath(), "10", d);
        run(d);
        // -count_packets makes ffprobe count the video packets it reads, so "20" means one packet
        // per image.
        assertEquals("20", TestMedia.run("ffprobe", "-v", "error", "-select_streams", "v", "-count_packets",
                "-show_entries", "stream=nb_read_packets", "-of", "csv=p=0", out.getPath()).trim());
        assertEquals(2.0, TestMedia.probe(out).seconds(), 0.15);
    }

    @Test // job 16: music from 1 s to 2 s (2 kHz part) under the video, then silence to the video's end
    public void musicUnderVideo() throws Exception {
        File src = clip("a", 3);
        // The track is 1 s of 1 kHz followed by 2 s of 2 kHz, so the 1f..2f range passed below
        // falls inside the 2 kHz part.
        File m = music("two.mp3", "sine=frequency=1000:duration=1[a];sine=frequency=2000:duration=2[b];[a][b]concat=n=2:v=0:a=1");
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        File out = new File(root, "music.mp4");
        Done d = new Done();
        EpEditorCustom.getInstance().music(act, new VideoDetail(src.getPath(), 3000, 320, 240, 0, null), m.getPath(),
                out.getPath(), 1f, 2f, d);
        run(d);
        TestMedia.Probe p = TestMedia.probe(out);
        assertTrue(p.hasVideo && p.hasAudio);
        assertEquals(3.0, p.seconds(), 0.2);
        // A 2 kHz tone in the first 0.1–0.9 s of the output shows that the music starts at its 1 s
        // mark and not at its beginning.
        assertEquals(2000, hz(pcm(out, 0.1, 0.9)), 100);
        // A peak under 300 from 1.3 to 2.8 s means near silence once the 1 s of music has run out.
        assertTrue(peak(pcm(out, 1.3, 2.8)) < 300);
    }

    @Test // failures: a file in VideoEditor_Music that is no music; the source gone once the screens are open
    public void failures() throws Exception {
        File src = clip("a", 2);
        AudioToVideo m = open(AudioToVideo.class, src);
        File junk = new File(root, "VideoEditor_Music/junk.mp3");
        junk.getParentFile().mkdirs();
        // Text given an .mp3 name is listed by the dialog like music, but ffmpeg cannot read it.
        Files.write(junk.toPath(), "no music".getBytes());
        choose(m, 0);
        // The progress dialog must show while the job runs and close once it fails.
        assertTrue(m.progressBar.isShowing());
        await(() -> !m.progressBar.isShowing());
        assertTrue(ShadowToast.showedToast(m.getString(R.string.failedToAddMusic)));

        ConvertorActivity c = open(ConvertorActivity.class, src);
        CompressVideo k = open(CompressVideo.class, src);
        ReverseVideo r = open(ReverseVideo.class, src);
        Extractmusic e = open(Extractmusic.class, src);
        // The source is removed only after all four screens have opened on it, so each job starts
        // with a missing input.
        assertTrue(src.delete());
        choose(c, 1);
        choose(k, 0);
        r.findViewById(R.id.music).performClick();
        e.findViewById(R.id.music).performClick();
        ProgressDialog[] all = {c.progressBar, k.progressBar, r.progressBar, e.progressBar};
        for (ProgressDialog pd : all) assertTrue(pd.isShowing());
        await(() -> { for (ProgressDialog pd : all) if (pd.isShowing()) return false; return true; });
        assertTrue(ShadowToast.showedToast(e.getString(R.string.failedToExtractMusic)));
        // None of the failed jobs may go on to VideoPlayer.
        for (Activity a : new Activity[]{m, c, k, r, e}) assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test // a device with no mobile radio has no mobile network info: every screen still opens
    public void screensOpenWithoutMobileRadio() {
        File src = clip("a", 1);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // With no network info for TYPE_MOBILE, lookups of the mobile network on this shadow
        // return null.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        List<Class<? extends Activity>> screens = Arrays.asList(VideoFolder.class, ConvertorActivity.class, ImageActivity.class,
                ReverseVideo.class, Trimonly.class, CompressVideo.class, Extractmusic.class, FolderActivity.class, ImageFromVideo.class);
        // isFinishing being false means each screen stayed open after setup.
        for (Class<? extends Activity> c : screens) assertFalse(c.getName(), open(c, src).isFinishing());
    }

    @Test // leaving a tool's screen stops its 50 ms position ticker; coming back plays and ticks again
    public void tickerStopsWhenLeftAndRestartsOnReturn() {
        File src = clip("a", 2);
        for (Class<? extends Activity> c : Arrays.asList(ConvertorActivity.class, CompressVideo.class, Extractmusic.class, ReverseVideo.class)) {
            ActivityController<? extends Activity> ac = Robolectric.buildActivity(c,
                    new Intent(RuntimeEnvironment.getApplication(), c).putExtra("path", src.getPath())).setup();
            idle();
            ac.pause().stop();
            idle();
            // After pause, stop and idle, the main looper must have no scheduled task left;
            // Duration.ZERO is what the shadow reports when its queue is empty.
            assertEquals(c.getName(), Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
            ac.start().resume();
            assertTrue(((VideoView) ac.get().findViewById(R.id.video)).isPlaying());
            // Resuming must queue a delayed task again, alongside the VideoView playing.
            assertNotEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
            // Each screen is destroyed and idled before the next one, so that none of its tasks
            // are still queued when the next screen's empty-queue check runs.
            ac.pause().stop().destroy();
            idle();
        }
    }
}
