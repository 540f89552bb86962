/*
 * Media support for Robolectric tests, built on ffmpeg and ffprobe. The probe method runs ffprobe
 * with flat output, parses its key=value lines into a Probe, and caches it by path, modification
 * time and size. The register method copies a Probe into the static registries of three
 * Robolectric media shadows, checking each registry by reflection first so repeated setDataSource
 * calls add nothing twice. Frames are decoded only on the first getFrameAtTime for a file. The
 * VideoView shadow keeps its own clock-based position. Every external tool goes through run, which
 * fails with the tool's output on a non-zero exit.
 */
package com.LorlaRel.VideoEditor;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.TextureView;
import android.widget.VideoView;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import javax.imageio.ImageIO;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the device's part for media under Robolectric: makes small real clips with ffmpeg and
 * registers a file's real figures (ffprobe) and frames (ffmpeg) with Robolectric's media shadows.
 * The nested shadows (named in robolectric.properties "shadows=" or @Config(shadows = ...)) do it
 * lazily for any existing file on setDataSource/setVideoPath, so files the app writes are covered.
 */
public final class TestMedia {
    /** Frames per second at which frames are decoded; getFrameAtTime returns the nearest one. */
    static final int FRAME_RATE = 10;
    /**
     * Static and never cleared between tests; since the key includes modification time and length,
     * a rewritten file is probed again.
     */
    private static final Map<String, Probe> PROBES = new HashMap<>();

    /** A file's figures as ffprobe reads them. */
    public static final class Probe {
        /**
         * Rounded from the container's duration in seconds; 0 when ffprobe reports none or "N/A".
         */
        public long durationMs;
        /**
         * Taken from the first video stream only; rotation is kept in 0 to 359.
         */
        public int width, height, rotation;
        public boolean hasVideo, hasAudio;
        public String format;
        public final List<String> codecs = new ArrayList<>();
        /**
         * One format per stream in ffprobe's order, handed to ShadowMediaExtractor as that file's
         * tracks.
         */
        final List<MediaFormat> tracks = new ArrayList<>();
        public double seconds() { return durationMs / 1000.0; }
    }

    /** Makes a clip of testsrc pictures (h264) and, with sound, a sine tone (aac). */
    public static File clip(File out, int width, int height, double seconds, boolean sound) {
        // Uses the absolute file, so a relative name with no parent still gets its directory.
        out.getAbsoluteFile().getParentFile().mkdirs();
        List<String> cmd = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                "-i", "testsrc=size=" + width + "x" + height + ":rate=25:duration=" + seconds));
        if (sound) cmd.addAll(Arrays.asList("-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, "-c:a", "aac"));
        // yuv420p keeps the H.264 output in the pixel format most players decode.
        cmd.addAll(Arrays.asList("-c:v", "libx264", "-pix_fmt", "yuv420p", out.getAbsolutePath()));
        run(cmd.toArray(new String[0]));
        return out;
    }

    /** Reads a file with ffprobe (cached while the file is unchanged). */
    public static synchronized Probe probe(File f) {
        String key = f.getAbsolutePath() + ":" + f.lastModified() + ":" + f.length();
        Probe p = PROBES.get(key);
        if (p != null) return p;
        Map<String, String> m = new TreeMap<>();
        // Flat output prints lines such as streams.stream.0.width=320; each line is split at its
        // first '=' and quotes are stripped from the value.
        for (String line : run("ffprobe", "-v", "error", "-show_format", "-show_streams", "-of", "flat", f.getAbsolutePath()).split("\n")) {
            int eq = line.indexOf('=');
            if (eq > 0) m.put(line.substring(0, eq), line.substring(eq + 1).replace("\"", ""));
        }
        p = new Probe();
        p.format = m.get("format.format_name");
        p.durationMs = Math.round(sec(m.get("format.duration")) * 1000);
        // Streams are read from index 0 up to the first index with no codec_type, so the indexes
        // are taken as contiguous.
        for (int i = 0; m.containsKey("streams.stream." + i + ".codec_type"); i++) {
            String s = "streams.stream." + i + ".", type = m.get(s + "codec_type"), codec = m.get(s + "codec_name");
            p.codecs.add(codec);
            MediaFormat mf;
            // A second video stream does not overwrite the dimensions; it falls to the generic
            // branch below.
            if (type.equals("video") && !p.hasVideo) {
                p.hasVideo = true;
                p.width = Integer.parseInt(m.get(s + "width"));
                p.height = Integer.parseInt(m.get(s + "height"));
                String r = m.get(s + "side_data_list.side_data.0.rotation");
                // Normalises negative angles, e.g. -90 gives ((-90 % 360) + 360) % 360 = 270.
                p.rotation = r == null ? 0 : ((Integer.parseInt(r) % 360) + 360) % 360;
                mf = MediaFormat.createVideoFormat(mime(type, codec), p.width, p.height);
            } else if (type.equals("audio")) {
                p.hasAudio = true;
                // The channel count defaults to 1 when ffprobe gives none.
                mf = MediaFormat.createAudioFormat(mime(type, codec), Integer.parseInt(m.get(s + "sample_rate")),
                        Integer.parseInt(m.getOrDefault(s + "channels", "1")));
            } else {
                mf = new MediaFormat();
                mf.setString(MediaFormat.KEY_MIME, mime(type, codec));
            }
            double d = sec(m.get(s + "duration"));
            // The stream's own duration in µs when known, e.g. 2.0 s gives 2 000 000; otherwise
            // the file's duration in ms times 1000.
            mf.setLong(MediaFormat.KEY_DURATION, d > 0 ? Math.round(d * 1e6) : p.durationMs * 1000);
            p.tracks.add(mf);
        }
        PROBES.put(key, p);
        return p;
    }

    private static double sec(String v) { return v == null || v.equals("N/A") ? 0 : Double.parseDouble(v); }

    /**
     * h264, aac and mp3 map to Android's MIME constants; any other codec becomes type/codec, e.g.
     * video/hevc.
     */
    private static String mime(String type, String codec) {
        return codec.equals("h264") ? MediaFormat.MIMETYPE_VIDEO_AVC : codec.equals("aac") ? MediaFormat.MIMETYPE_AUDIO_AAC
                : codec.equals("mp3") ? MediaFormat.MIMETYPE_AUDIO_MPEG : type + "/" + codec;
    }

    /**
     * Registers an existing file's figures with MediaMetadataRetriever, MediaExtractor and
     * MediaPlayer (once per test: Robolectric clears its registries between tests).
     */
    public static void register(String path) {
        // A path that is not a file registers nothing, leaving the shadows' default behaviour for
        // it.
        if (!new File(path).isFile()) return;
        Probe p = probe(new File(path));
        DataSource ds = DataSource.toDataSource(path);
        // The shadow's private map is read so metadata is added only once per data source within a
        // test.
        Map<DataSource, ?> meta = ReflectionHelpers.getStaticField(ShadowMediaMetadataRetriever.class, "metadata");
        if (!meta.containsKey(ds)) {
            ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(p.durationMs));
            if (p.hasVideo) {
                ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
                ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(p.width));
                ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(p.height));
                ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, String.valueOf(p.rotation));
            }
            if (p.hasAudio) ShadowMediaMetadataRetriever.addMetadata(ds, MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO, "yes");
        }
        Map<DataSource, ?> tracks = ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap");
        if (!tracks.containsKey(ds)) for (MediaFormat mf : p.tracks) ShadowMediaExtractor.addTrack(ds, mf, new byte[0]);
        // Registers the duration with no preparation delay, so prepare completes at once.
        if (ShadowMediaPlayer.getMediaInfo(ds) == null) ShadowMediaPlayer.addMediaInfo(ds, new ShadowMediaPlayer.MediaInfo((int) p.durationMs, 0));
    }

    /** Decodes a video's frames with ffmpeg at FRAME_RATE and registers each at its time (µs). */
    static Map<Long, Bitmap> frames(String path) {
        // Decodes a file at most once per test, and only when it exists and has video; otherwise
        // this returns the existing entry, or null.
        DataSource ds = DataSource.toDataSource(path);
        Map<DataSource, Map<Long, Bitmap>> all = ReflectionHelpers.getStaticField(ShadowMediaMetadataRetriever.class, "frames");
        if (!all.containsKey(ds) && new File(path).isFile() && probe(new File(path)).hasVideo) {
            try {
                File dir = Files.createTempDirectory("frames").toFile();
                // Output files are numbered from 00001 with zero padding, so sorting by name gives
                // time order.
                run("ffmpeg", "-v", "error", "-i", path, "-vf", "fps=" + FRAME_RATE + ":round=up", new File(dir, "%05d.png").getPath());
                File[] pngs = dir.listFiles();
                Arrays.sort(pngs);
                for (int i = 0; i < pngs.length; i++) {
                    BufferedImage img = ImageIO.read(pngs[i]);
                    int w = img.getWidth(), h = img.getHeight();
                    // The i-th frame is stored at i·100 000 µs at 10 fps, e.g. i = 25 at 2 500 000
                    // µs.
                    ShadowMediaMetadataRetriever.addFrame(ds, i * 1_000_000L / FRAME_RATE,
                            Bitmap.createBitmap(img.getRGB(0, 0, w, h, null, 0, w), w, h, Bitmap.Config.ARGB_8888));
                    pngs[i].delete();
                }
                dir.delete();
            } catch (IOException e) { throw new RuntimeException(e); }
        }
        return all.get(ds);
    }

    /** Hands a TextureView the surface a device would give it once it is laid out. */
    public static void giveSurface(TextureView v) {
        // The listener must already be set; the size passed is zero unless the view has been laid
        // out.
        v.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), v.getWidth(), v.getHeight());
    }

    static String run(String... cmd) {
        try {
            // stderr is merged into stdout so a failure message carries the tool's errors, and all
            // output is read before waitFor so a full pipe cannot stall the process.
            Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String out = new String(pr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (pr.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd) + "\n" + out);
            return out;
        } catch (IOException | InterruptedException e) { throw new RuntimeException(e); }
    }

    /** MediaMetadataRetriever: registers on setDataSource; a frame time gets the nearest decoded frame. */
    @Implements(MediaMetadataRetriever.class)
    public static class Retriever extends ShadowMediaMetadataRetriever {
        /**
         * Kept so that getFrameAtTime can decode this file's frames lazily.
         */
        private String path;

        @Implementation
        protected void setDataSource(String path) { this.path = path; register(path); super.setDataSource(path); }

        @Implementation
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Map<Long, Bitmap> frames = path == null ? null : frames(path);
            // Without decoded frames, the time is passed on unchanged to the default shadow
            // behaviour.
            if (frames == null || frames.isEmpty()) return super.getFrameAtTime(timeUs, option);
            long best = -1;
            // Picks the decoded time closest to the request, e.g. 2 540 000 µs gives 2 500 000; on
            // a tie the first one iterated is kept.
            for (long t : frames.keySet()) if (best < 0 || Math.abs(t - timeUs) < Math.abs(best - timeUs)) best = t;
            return super.getFrameAtTime(best, option);
        }
    }

    /** MediaExtractor: registers the file's tracks on setDataSource; a missing file can't be opened, as on a device. */
    @Implements(MediaExtractor.class)
    public static class Extractor extends ShadowMediaExtractor {
        @Implementation
        protected void setDataSource(String path) {
            // A missing file fails like a device would, with an IOException even though the shadow
            // method declares none.
            if (!new File(path).isFile()) Extractor.<RuntimeException>raise(new IOException("cannot open " + path));
            register(path);
            super.setDataSource(path);
        }

        /** Throws the IOException that MediaExtractor.setDataSource declares and the shadow's signature can't. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> void raise(Throwable t) throws T { throw (T) t; }
    }

    /** MediaPlayer: registers the file's duration on setDataSource. */
    @Implements(MediaPlayer.class)
    public static class Player extends ShadowMediaPlayer {
        @Implementation
        protected void setDataSource(String path) throws IOException { register(path); super.setDataSource(path); }
    }

    /**
     * VideoView: takes the file's duration, calls the prepared listener as a device does once the
     * player is ready, and moves the position on with the clock while playing.
     */
    @Implements(VideoView.class)
    public static class Video extends ShadowVideoView {
        /**
         * Uptime at which the current base position was set; while playing, the position is base +
         * elapsed uptime.
         */
        private long since;

        @Implementation
        protected void setVideoPath(final String path) {
            super.setVideoPath(path);
            // super runs first so the path is recorded even for a missing file, which then gets no
            // duration and no prepared callback.
            if (!new File(path).isFile()) return;
            register(path);
            setDuration((int) probe(new File(path)).durationMs);
            // Posting means a listener set after setVideoPath is still called, once the looper
            // runs; without a listener nothing happens.
            new Handler(Looper.getMainLooper()).post(() -> {
                if (getOnPreparedListener() == null) return;
                MediaPlayer mp = new MediaPlayer();
                // setDataSource goes through the Player shadow, which registers the duration the
                // MediaPlayer reports.
                try { mp.setDataSource(path); mp.prepare(); } catch (IOException e) { throw new RuntimeException(e); }
                getOnPreparedListener().onPrepared(mp);
            });
        }

        @Implementation
        protected void start() { if (!isPlaying()) since = SystemClock.uptimeMillis(); super.start(); }

        @Implementation
        protected void pause() { super.seekTo(getCurrentPosition()); super.pause(); }

        @Implementation
        protected void seekTo(int ms) { since = SystemClock.uptimeMillis(); super.seekTo(ms); }

        @Implementation
        protected int getCurrentPosition() {
            // Capped at the duration, e.g. duration 2000, base 1500 and 800 ms elapsed give 2000.
            long p = super.getCurrentPosition() + (isPlaying() ? SystemClock.uptimeMillis() - since : 0);
            return (int) Math.min(p, getDuration());
        }
    }
}
