/*
 * Robolectric tests that drive the app's saved-media screens: saving a frame in ImageActivity, the
 * lists of saved videos and images, and VideoPlayer showing and sharing a file. Real clips are
 * made with TestMedia under the test's external storage directory, so the media shadows give the
 * app real durations and frames. Small helpers start an activity, run posted main-looper work, lay
 * out a ListView to find a row by its text, and answer the latest delete dialog. Started
 * activities are read back from the activity shadow's queue, so each assertion takes the intent it
 * checks off that queue.
 */
package com.LorlaRel.VideoEditor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SavedTest {
    /**
     * Root for every file the tests create; the content uris checked below map it to the
     * provider's "external" path, e.g. external/VideoEditor_Video/Merge1.mp4.
     */
    final File ext = Environment.getExternalStorageDirectory();

    // FileProvider caches its roots statically, while each test has its own external storage dir
    @Before
    public void freshProviderRoots() { ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear(); }

    /**
     * Runs the tasks already due on the main looper without moving the clock, so posted work such
     * as TestMedia.Video's prepared callback has run before a test asserts.
     */
    static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /**
     * Mean absolute difference per colour channel on a 0 to 255 scale, walking a's size; k = 0, 8,
     * 16 picks the blue, green and red bytes of each packed pixel and leaves alpha out, then the
     * sum is divided by 3·w·h. Example: images that differ only by 30 in red at every pixel give
     * 30·w·h / (3·w·h) = 10.
     */
    static double diff(BufferedImage a, BufferedImage b) {
        long s = 0;
        for (int y = 0; y < a.getHeight(); y++) for (int x = 0; x < a.getWidth(); x++) {
            int p = a.getRGB(x, y), q = b.getRGB(x, y);
            for (int k = 0; k < 24; k += 8) s += Math.abs((p >> k & 255) - (q >> k & 255));
        }
        return s / (3.0 * a.getWidth() * a.getHeight());
    }

    /**
     * Decodes one reference frame at `at` seconds straight from the clip with ffmpeg, so the app's
     * output is compared with a picture the app took no part in.
     */
    static BufferedImage ffFrame(File clip, String at) throws Exception {
        File png = File.createTempFile("ref", ".png");
        TestMedia.run("ffmpeg", "-y", "-v", "error", "-ss", at, "-i", clip.getPath(), "-frames:v", "1", png.getPath());
        return ImageIO.read(png);
    }

    /**
     * setup() runs the activity to its resumed state, and idle() then lets the posted prepared
     * callback run, so the seek bar's maximum is set by the time the test reads it.
     */
    static ImageActivity frameScreen(File clip) {
        ImageActivity a = Robolectric.buildActivity(ImageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageActivity.class).putExtra("path", clip.getPath())).setup().get();
        idle();
        return a;
    }

    // save a frame: the JPEG holds the frame at the seeked position (not another), VideoPlayer opens on it
    @Test
    public void saveFrameWritesTheFrameAtThePlayersPositionAndOpensIt() throws Exception {
        // A 4-second clip gives a bar maximum of 4000, so bar progress is in milliseconds.
        File clip = TestMedia.clip(new File(ext, "DCIM/clip.mp4"), 320, 240, 4, false);
        ImageActivity a = frameScreen(clip);
        SeekBar seek = a.findViewById(R.id.seekbar);
        assertEquals(4000, seek.getMax());
        // Calling the listener directly with fromUser true acts as a drag to 2.5 s; at 10 decoded
        // frames per second this is exactly the frame at 2 500 000 µs.
        shadowOf(seek).getOnSeekBarChangeListener().onProgressChanged(seek, 2500, true);
        a.findViewById(R.id.screenshot).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), next.getComponent().getClassName());
        File jpg = new File(next.getStringExtra("filenew"));
        assertEquals(new File(ext, "VideoEditor_Image"), jpg.getParentFile());
        // The name must be "Image", four two-digit groups joined by dashes, a dash, any text and
        // ".jpg", and the file must exist.
        assertTrue(jpg.getName(), jpg.getName().matches("Image\\d\\d-\\d\\d-\\d\\d-\\d\\d-.+\\.jpg") && jpg.isFile());
        BufferedImage saved = ImageIO.read(jpg);
        // Comparing against the frame at 0.5 s as well shows the JPEG is the frame at the bar's
        // position, since testsrc pictures change over time.
        double same = diff(saved, ffFrame(clip, "2.5")), other = diff(saved, ffFrame(clip, "0.5"));
        // Under 6 allows for JPEG loss; the other frame must differ at least three times as much,
        // e.g. same = 2 needs other > 6.
        assertTrue(same + " vs " + other, same < 6 && other > 3 * same);
    }

    // save a frame: play after pause moves the bar on again; a frame that can't be written opens nothing
    @Test
    public void saveFramePlayAfterPauseAndFailedWrite() throws Exception {
        // Six seconds of clip leaves room for the four seconds of clock below without the position
        // being capped at the duration.
        ImageActivity a = frameScreen(TestMedia.clip(new File(ext, "DCIM/clip.mp4"), 320, 240, 6, false));
        SeekBar seek = a.findViewById(R.id.seekbar);
        a.findViewById(R.id.pause).performClick();
        // idleFor moves the clock, and TestMedia.Video adds uptime to the position only while
        // playing, so these 2 seconds must not move the bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        int paused = seek.getProgress();
        a.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Of the 2000 ms that pass while playing, at least 1000 must show on the bar.
        assertTrue(paused + " -> " + seek.getProgress(), seek.getProgress() >= paused + 1000);

        // A plain file named like the image folder stops the frame from being written; the app
        // must then show failedToSaveImage and start no activity.
        Files.write(new File(ext, "VideoEditor_Image").toPath(), new byte[]{1});
        a.findViewById(R.id.screenshot).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.failedToSaveImage), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Measuring and laying out at 1080×1920 makes the ListView build child rows for its adapter's
     * current items, so rows reflect deletions; only rows within that height are searched, and
     * null means no row shows the name.
     */
    static View row(ListView l, String name) {
        idle();
        l.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        l.layout(0, 0, 1080, 1920);
        for (int i = 0; i < l.getChildCount(); i++)
            if (((TextView) l.getChildAt(i).findViewById(R.id.textslide)).getText().toString().equals(name)) return l.getChildAt(i);
        return null;
    }

    /**
     * Checks that the latest dialog asks doYouWantToDelete, presses the given button, runs posted
     * work, then asserts whether the file still exists.
     */
    static void answer(int button, File f, boolean stays) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.doYouWantToDelete), shadowOf(d).getMessage());
        d.getButton(button).performClick();
        idle();
        assertEquals(stays, f.exists());
    }

    // the saved list of dir: rows, open, share (VideoPlayer), delete after OK by button and by long press, Cancel keeps
    void savedList(Class<? extends Activity> cls, String dir, String[] names, String skipped, String mime) throws Exception {
        // Each listed name and the skipped file hold a single byte, so the list must accept them
        // by name alone, not by readable media content.
        File d = new File(ext, dir);
        d.mkdirs();
        for (String n : names) Files.write(new File(d, n).toPath(), new byte[]{1});
        Files.write(new File(d, skipped).toPath(), new byte[]{1});
        Activity a = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        ListView l = a.findViewById(R.id.gridView1);
        // The count shows the skipped file is filtered out while upper-case extensions such as
        // .MKV and .PNG are kept.
        assertEquals(names.length, l.getAdapter().getCount());
        assertNull(row(l, skipped));
        File f = new File(d, names[0]);
        View r = row(l, names[0]);
        // Even a one-byte file must get a thumbnail drawable in its row.
        assertTrue(((ImageView) r.findViewById(R.id.slide)).getDrawable() != null);
        r.findViewById(R.id.play).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(mime, open.getType());
        // freshProviderRoots makes the provider's "external" root match this test's ext, so the
        // path after it is the file's path under ext.
        assertEquals(Uri.parse("content://com.LorlaRel.VideoEditor.myfileprovider/external/" + dir + "/" + names[0]), open.getData());
        assertTrue((open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        row(l, names[0]).findViewById(R.id.share).performClick();
        Intent share = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), share.getComponent().getClassName());
        assertEquals(f.getPath(), share.getStringExtra("filenew"));
        row(l, names[0]).findViewById(R.id.delete).performClick();
        // The neutral button acts as Cancel here: the file and its row stay.
        answer(DialogInterface.BUTTON_NEUTRAL, f, true);
        assertNotNull(row(l, names[0]));
        row(l, names[0]).findViewById(R.id.delete).performClick();
        // OK deletes both the file and its row.
        answer(DialogInterface.BUTTON_POSITIVE, f, false);
        assertNull(row(l, names[0]));
        File g = new File(d, names[1]);
        View r1 = row(l, names[1]);
        int pos = l.getPositionForView(r1);
        // Long press is fired through the list's listener, with the row's position passed as both
        // position and id.
        l.getOnItemLongClickListener().onItemLongClick(l, r1, pos, pos);
        answer(DialogInterface.BUTTON_POSITIVE, g, false);
        assertNull(row(l, names[1]));
        // The two deletions leave two fewer rows.
        assertEquals(names.length - 2, l.getAdapter().getCount());
    }

    @Test
    public void savedVideosListPlayShareDelete() throws Exception {
        // Video list: .mp4, .MKV and .avi are shown, while notes.txt is not.
        savedList(FolderActivity.class, "VideoEditor_Video", new String[]{"Merge1.mp4", "Trim2.MKV", "Convert3.avi"}, "notes.txt", "video/*");
    }

    @Test
    public void savedImagesListOpenShareDelete() throws Exception {
        // Image list: .jpg, .PNG and .jpeg are shown, while a video file in the same folder is
        // not.
        savedList(ImageFromVideo.class, "VideoEditor_Image", new String[]{"Image1.jpg", "b.PNG", "c.jpeg"}, "clip.mp4", "image/*");
    }

    /**
     * Opens VideoPlayer through the same "filenew" extra that the frame screen and the lists pass
     * to it.
     */
    static VideoPlayer player(String file) {
        return Robolectric.buildActivity(VideoPlayer.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayer.class).putExtra("filenew", file)).setup().get();
    }

    // share: ACTION_SEND inside a chooser, with the FileProvider's content uri of the file
    static void assertShares(VideoPlayer p, String rel, String type) {
        // rel is the file's path under ext and type the MIME type the share must carry.
        p.findViewById(R.id.share).performClick();
        Intent c = shadowOf(p).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, c.getAction());
        Intent send = c.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.parse("content://com.LorlaRel.VideoEditor.myfileprovider/external/" + rel), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    // show a video: plays, pause/play, share, back
    @Test
    public void playerPlaysAVideoPausesSharesAndGoesBack() {
        // A 2-second clip with sound, named as a saved trim.
        File clip = TestMedia.clip(new File(ext, "VideoEditor_Video/Trim1.mp4"), 160, 120, 2, true);
        VideoPlayer p = player(clip.getPath());
        VideoView v = p.findViewById(R.id.video);
        // The shadow records the path given to setVideoPath, and TestMedia.Video registers the
        // file's duration on that call.
        assertEquals(clip.getPath(), shadowOf(v).getVideoPath());
        // The video must be playing right after setup, with the picture view hidden.
        assertTrue(v.isPlaying());
        assertEquals(View.GONE, p.findViewById(R.id.picture).getVisibility());
        p.findViewById(R.id.pause).performClick();
        assertFalse(v.isPlaying());
        p.findViewById(R.id.play).performClick();
        assertTrue(v.isPlaying());
        assertShares(p, "VideoEditor_Video/Trim1.mp4", "video/*");
        p.findViewById(R.id.back).performClick();
        assertTrue(p.isFinishing());
    }

    // show an image as a picture; share picks the type by the file (image, mp3)
    @Test
    public void playerShowsAnImageAndSharesImagesAndMusicByType() {
        // An upper-case extension checks that the type is chosen without regard to case.
        File jpg = new File(ext, "VideoEditor_Image/Image1.JPG");
        jpg.getParentFile().mkdirs();
        // ffmpeg writes a single 320×240 test picture, picking JPEG from the file's extension.
        TestMedia.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=320x240", "-frames:v", "1", jpg.getPath());
        VideoPlayer p = player(jpg.getPath());
        ImageView pic = p.findViewById(R.id.picture);
        assertEquals(View.VISIBLE, pic.getVisibility());
        // A width of 320 shows the drawable is the decoded file, not a placeholder.
        assertEquals(320, ((BitmapDrawable) pic.getDrawable()).getBitmap().getWidth());
        for (int id : new int[]{R.id.video, R.id.play, R.id.pause}) assertEquals(View.GONE, p.findViewById(id).getVisibility());
        assertShares(p, "VideoEditor_Image/Image1.JPG", "image/*");
        assertShares(player(new File(ext, "VideoEditor_Music/Audio1.mp3").getPath()), "VideoEditor_Music/Audio1.mp3", "audio/*");
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the given text.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    // no folder: empty list; empty folder: "No Video Store"; a file gone before OK: "not exist", its row stays
    @Test
    public void savedListsMissingEmptyAndVanishedFiles() throws Exception {
        // With no VideoEditor_Image folder, the image list is empty.
        Activity a = Robolectric.buildActivity(ImageFromVideo.class).setup().get();
        assertEquals(0, ((ListView) a.findViewById(R.id.gridView1)).getAdapter().getCount());
        File d = new File(ext, "VideoEditor_Video");
        d.mkdirs();
        // An existing but empty video folder shows the "No Video Store" text.
        a = Robolectric.buildActivity(FolderActivity.class).setup().get();
        idle();
        assertTrue(shows(a.getWindow().getDecorView(), "No Video Store"));
        File f = new File(d, "Reverse1.mp4");
        Files.write(f.toPath(), new byte[]{1});
        a = Robolectric.buildActivity(FolderActivity.class).setup().get();
        ListView l = a.findViewById(R.id.gridView1);
        row(l, f.getName()).findViewById(R.id.delete).performClick();
        // The file vanishes after the dialog opens but before OK is pressed.
        f.delete();
        answer(DialogInterface.BUTTON_POSITIVE, f, false);
        // The app must report "not exist" and keep the row, since nothing was deleted.
        assertTrue(shows(a.getWindow().getDecorView(), "not exist"));
        assertNotNull(row(l, f.getName()));
    }
}
