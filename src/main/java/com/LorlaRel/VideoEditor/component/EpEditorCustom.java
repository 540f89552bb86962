/*
 * Builds ffmpeg command lines for video jobs and runs them through FFmpegCmd: merging several
 * clips into one frame-sized output, adding image overlays, turning an image input into video, and
 * replacing a video's audio. The shared singleton's ratio fixes the output frame size and display
 * aspect that merge writes into its OutputOption. merge first probes each clip for an audio track.
 * It then lists the clips and overlay images as inputs and builds one filter graph that scales
 * each clip into the frame, stacks image overlays on it and concatenates the results. Finally it
 * sums the clip lengths for progress. execCmd hands every command to FFmpegCmd and reposts its
 * callbacks on the activity's UI thread.
 */
package com.LorlaRel.VideoEditor.component;

import Jni.FFmpegCmd;
import Jni.TrackUtils;
import Jni.VideoUitls;

import VideoHandle.CmdList;
import VideoHandle.EpDraw;
import VideoHandle.EpEditor;
import VideoHandle.EpVideo;
import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.util.Log;

import com.LorlaRel.VideoEditor.Model.VideoDetail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EpEditorCustom {

    /**
     * Lazily created single instance; its ratio is shared by every caller of getInstance, so
     * setRatio changes all later merges.
     */
    private static EpEditorCustom epEditorCustom;

    /**
     * Output orientation; merge maps each value to a frame size through getWidthHeight and to a
     * display aspect through the OutputOption constants.
     */
    public enum Ratio {
        PORTRAIT,
        SQUARE,
        LANDSCAPE
    }

    private Ratio ratio;

    /**
     * Starts in portrait, so merge produces 720x1280 until setRatio is called.
     */
    private EpEditorCustom() {
        setRatio(Ratio.PORTRAIT);
    }

    public static EpEditorCustom getInstance() {
        if (epEditorCustom == null)
            epEditorCustom = new EpEditorCustom();
        return epEditorCustom;
    }

    public void setRatio(Ratio ratio) {
        this.ratio = ratio;
    }

    public Ratio getRatio() {
        return ratio;
    }


    /**
     * Maps the current ratio to a frame size: PORTRAIT 720x1280, LANDSCAPE 1280x720, and SQUARE or
     * a null ratio 720x720, since anything unmatched falls to the last branch.
     */
    public Point getWidthHeight() {

        int width = 720;
        int height = 1280;

        if (ratio == Ratio.PORTRAIT) {
            width = 720;
            height = 1280;
        } else if (ratio == Ratio.LANDSCAPE) {
            width = 1280;
            height = 720;
        } else {
            width = 720;
            height = 720;
        }

        return new Point(width, height);

    }

    /**
     * Output settings for merge; getOutputInfo turns the non-default ones into ffmpeg arguments
     * and getSar supplies the aspect written by setdar.
     */
    public static class OutputOption {

        String outPath;
        public int frameRate = 0;//The frame rate of the video to be output.
        public int bitRate = 0;//The bit rate of the video to be output, in megabits.
        public String outFormat = "";//The format of the file to output

        /**
         * Zero means unset; merge substitutes 480x360 for a zero value before building filters.
         */
        private int width = 0;
        private int height = 0;

        /**
         * Selectors for getSar, each mapping to a fixed aspect string.
         */
        static final int ONE_TO_ONE = 1;
        static final int FOUR_TO_THREE = 2;
        static final int SIXTEEN_TO_NINE = 3;
        static final int NINE_TO_SIXTEEN = 4;
        static final int THREE_TO_FOUR = 5;

        // Any value outside the known ratios falls back to width/height
        private int sar = 6;

        /**
         * Returns the aspect for sar; with the default 6 or any unmatched value it falls back to
         * width/height, e.g. 720/1280 for a portrait frame.
         */
        public String getSar() {
            switch (sar) {
                case ONE_TO_ONE:
                    return "1/1";
                case FOUR_TO_THREE:
                    return "4/3";
                case SIXTEEN_TO_NINE:
                    return "16/9";
                case NINE_TO_SIXTEEN:
                    return "9/16";
                case THREE_TO_FOUR:
                    return "3/4";
            }

            return this.width + "/" + this.height;
        }

        /**
         * Rounds an odd width down to even, e.g. 721 becomes 720, since 4:2:0 chroma subsampling
         * needs even dimensions.
         */
        public void setWidth(int width) {
            this.width = width;
            if (width % 2 != 0)
                this.width = width - 1;
        }

        /**
         * Same even rounding as setWidth, applied to the height.
         */
        public void setHeight(int height) {
            this.height = height;
            if (height % 2 != 0)
                this.height = height - 1;
        }

        public void setSar(int sar) {
            this.sar = sar;
        }


        public OutputOption(String outPath) {
            this.outPath = outPath;
        }

        /**
         * Builds a space-led argument string from the fields left non-default; with merge's values
         * it yields " -r 30 -b 10M", and an empty outFormat adds no -f.
         */
        String getOutputInfo() {
            StringBuilder sb = new StringBuilder();
            if (frameRate != 0) {
                sb.append(" -r ").append(frameRate);
            }
            if (bitRate != 0) {
                sb.append(" -b ").append(bitRate).append("M");
            }
            if (!outFormat.isEmpty()) {
                sb.append(" -f ").append(outFormat);
            }
            return sb.toString();
        }

    }

    /**
     * Reads the has-audio metadata key; null or any value other than "yes" counts as no audio, and
     * the retriever is released before the answer is returned.
     */
    private boolean isVideoHaveAudioTrack(String path) {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        mediaMetadataRetriever.setDataSource(path);
        String hasAudio = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try {
            mediaMetadataRetriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasAudio != null && hasAudio.equals("yes");
    }

    /**
     * Size, frame rate, bit rate and aspect come from the current ratio and overwrite what the
     * caller set in outputOption; only outPath and outFormat are kept.
     */
    public void merge(final Activity context, boolean blurBg, String padColor, final List<VideoDetail> videos, OutputOption outputOption, final OnEditorListener onEditorListener) {

        Point widthHeight = getWidthHeight();
        outputOption.setWidth(widthHeight.x);
        outputOption.setHeight(widthHeight.y);
        outputOption.frameRate = 30;
        outputOption.bitRate = 10;

        // The display aspect follows the orientation so that setdar matches the frame: 9/16 for
        // portrait, 16/9 for landscape and 1/1 otherwise.
        if (ratio == Ratio.PORTRAIT) {
            outputOption.setSar(OutputOption.NINE_TO_SIXTEEN);
        } else if (ratio == Ratio.LANDSCAPE) {
            outputOption.setSar(OutputOption.SIXTEEN_TO_NINE);
        } else {
            outputOption.setSar(OutputOption.ONE_TO_ONE);
        }

        // Audio is concatenated only if every clip has an audio track, because a concat with a=1
        // needs an audio stream from each input.
        boolean allVideosHaveAudioTrack = true;

        for (VideoDetail video : videos) {
            MediaExtractor mediaExtractor = new MediaExtractor();
            try {
                mediaExtractor.setDataSource(video.epVideo.getVideoPath());
            } catch (IOException e) {
                e.printStackTrace();
                // An unreadable clip ends the merge as failed.
                mediaExtractor.release();
                onEditorListener.onFailure();
                return;
            }
            // The first clip without an audio track decides the answer, so the scan stops there;
            // the extractor is released on each path out of the loop body.
            if (TrackUtils.selectAudioTrack(mediaExtractor) == -1) {
                mediaExtractor.release();
                allVideosHaveAudioTrack = false;
                break;
            }
            mediaExtractor.release();
        }

        // Falls back to 480x360 when the width or height is zero.
        outputOption.width = outputOption.width == 0 ? 480 : outputOption.width;
        outputOption.height = outputOption.height == 0 ? 360 : outputOption.height;

        if (videos == null) {
            throw new RuntimeException("No Video Found");
        }

        CmdList cmd = new CmdList();
        cmd.append("ffmpeg");
        cmd.append("-y");

        // Clips are added as inputs first, so clip i is ffmpeg input i and its streams are [i:v]
        // and [i:a] in the filter graph.
        for (VideoDetail video : videos) {
            EpVideo epVideo = video.epVideo;

            // For a clipped video, -ss and -t placed before -i trim that input to clipStart for
            // clipDuration, and -accurate_seek keeps the cut exact when transcoding.
            if (epVideo.getVideoClip()) {
                cmd.append("-ss")
                        .append(epVideo.getClipStart())
                        .append("-t")
                        .append(epVideo.getClipDuration())
                        .append("-accurate_seek");
            }

            cmd.append("-i")
                    .append(epVideo.getVideoPath());
        }

        //add draws by append -i xxx.png
        for (VideoDetail video : videos) {
            // Overlay images become inputs after all clips, clip by clip in list order; the label
            // loop below walks them in the same order so the input numbers line up.
            EpVideo epVideo = video.epVideo;
            ArrayList<EpDraw> epDraws = epVideo.getEpDraws();
            if (epDraws.size() > 0) {
                for (EpDraw epDraw : epDraws) {
                    // -ignore_loop 0 lets an animated image follow its own loop setting instead of
                    // playing once.
                    if (epDraw.isAnimation()) {
                        cmd.append("-ignore_loop").append(0);
                    }
                    cmd.append("-i").append(epDraw.getPicPath());
                }
            }
        }

        //concat video
        cmd.append("-filter_complex");//-filter_complex
        StringBuilder stringBuilderScale = new StringBuilder();

        // scale each video into the output frame
        for (int i = 0; i < videos.size(); i++) {

            VideoDetail video = videos.get(i);
            StringBuilder stringBuilderFilter = new StringBuilder();

            // A clip's own filter chain, when it has one, goes in front of its scale with a
            // trailing comma; without one the chain starts at scale.
            if (videos.get(i).epVideo.getFilters() == null) {
                stringBuilderFilter.append("");
            } else {
                stringBuilderFilter = videos.get(i).epVideo.getFilters();
                stringBuilderFilter.append(",");
            }

            int maxW = outputOption.width;
            int maxH = outputOption.height;

            // Fit size is the largest size with the clip's aspect that fits inside the frame; e.g.
            // 1920x1080 into 720x1280 gives 720x405, so left is 0 and top is (1280-405)/2 = 437.
            Point widthHeight1 = getWidthHeight(new Point(video.width, video.height),
                    new Point(maxW, maxH));

            int left = (maxW - widthHeight1.x) / 2;
            int top = (maxH - widthHeight1.y) / 2;

            int scaleWidth = widthHeight1.x;
            int scaleHeight = widthHeight1.y;


            // Fill size is the smallest size with the clip's aspect that covers the frame; the
            // same clip gives 2275x1280.
            Point widthHeightBig = getWidthHeightBig(new Point(video.width, video.height),
                    new Point(maxW, maxH));
            int maxWidth = widthHeightBig.x;
            int maxHeight = widthHeightBig.y;

            stringBuilderScale.append("[");
            stringBuilderScale.append(i);
            stringBuilderScale.append(":v]");
            stringBuilderScale.append(stringBuilderFilter);
            stringBuilderScale.append("scale=");
            stringBuilderScale.append(scaleWidth);
            stringBuilderScale.append(":");
            stringBuilderScale.append(scaleHeight);

            // Fit equals fill only when the clip already has the frame's aspect, leaving nothing
            // to blur; in that case, or with blurBg off, the fitted clip is padded to the full
            // frame at left/top with padColor.
            if ((scaleWidth == maxWidth && scaleHeight == maxHeight) || !blurBg) {
                stringBuilderScale.append(", pad=");
                stringBuilderScale.append(outputOption.width);
                stringBuilderScale.append(":");
                stringBuilderScale.append(outputOption.height);
                stringBuilderScale.append(":");
                stringBuilderScale.append(left);
                stringBuilderScale.append(":");
                stringBuilderScale.append(top);
                stringBuilderScale.append(":");
                stringBuilderScale.append(padColor);
                stringBuilderScale.append(",setdar=");
                stringBuilderScale.append(outputOption.getSar());
                stringBuilderScale.append("[outv");
                stringBuilderScale.append(i);
                stringBuilderScale.append("];");
            } else {
                // Blur path: the fitted clip is labelled outv i first, then a second chain from
                // the same input builds the fill-sized background.
                stringBuilderScale.append(",setdar=");
                stringBuilderScale.append(video.width);
                stringBuilderScale.append("/");
                stringBuilderScale.append(video.height);
                stringBuilderScale.append("[outv");
                stringBuilderScale.append(i);
                stringBuilderScale.append("];");

                stringBuilderScale.append("[");
                stringBuilderScale.append(i);
                stringBuilderScale.append(":v]scale=");
                stringBuilderScale.append(maxWidth);
                stringBuilderScale.append(":");
                stringBuilderScale.append(maxHeight);
                stringBuilderScale.append(",setdar=");
                stringBuilderScale.append(video.width);
                stringBuilderScale.append("/");
                stringBuilderScale.append(video.height);

                Point widthHeight11 = getWidthHeight(new Point(video.width, video.height),
                        new Point(outputOption.width, outputOption.height));

                // Offsets that centre the fitted clip on the fill-sized background; in the
                // example, (2275-720)/2 = 777 and (1280-405)/2 = 437.
                int overlayX = (maxWidth - widthHeight11.x) / 2;
                int overlayY = (maxHeight - widthHeight11.y) / 2;

                // Blur radius is a twentieth of the frame's shorter side, e.g. min(720,1280)/20 =
                // 36; the comma inside min is escaped with a backslash so the filter graph does
                // not split on it.
                stringBuilderScale.append(",boxblur=luma_radius=");
                stringBuilderScale.append("min(");
                stringBuilderScale.append(outputOption.width);
                stringBuilderScale.append("\\,");
                stringBuilderScale.append(outputOption.height);
                stringBuilderScale.append(")");
                stringBuilderScale.append("/");
                stringBuilderScale.append("20");
                stringBuilderScale.append(":");
                stringBuilderScale.append("luma_power=1:");

                stringBuilderScale.append("chroma_radius=");
                stringBuilderScale.append("min(");
                stringBuilderScale.append(outputOption.width);
                stringBuilderScale.append("\\,");
                stringBuilderScale.append(outputOption.height);
                stringBuilderScale.append(")");
                stringBuilderScale.append("/");
                stringBuilderScale.append("20");
                stringBuilderScale.append(":");
                stringBuilderScale.append("chroma_power=1");

                stringBuilderScale.append("[outbg");
                stringBuilderScale.append(i);
                stringBuilderScale.append("];");
                stringBuilderScale.append("[outbg");
                stringBuilderScale.append(i);
                stringBuilderScale.append("]");
                stringBuilderScale.append("[outv");
                stringBuilderScale.append(i);
                stringBuilderScale.append("]");
                stringBuilderScale.append("overlay=");
                stringBuilderScale.append(overlayX);
                stringBuilderScale.append(":");
                stringBuilderScale.append(overlayY);
                // ffmpeg's crop centres its window by default, so the frame-sized cut comes from
                // the middle of the composite, where the overlay placed the clip.
                stringBuilderScale.append(",crop=");
                stringBuilderScale.append(outputOption.width);
                stringBuilderScale.append(":");
                stringBuilderScale.append(outputOption.height);
                stringBuilderScale.append(",setdar=").append(outputOption.getSar());
                stringBuilderScale.append("[outv");
                stringBuilderScale.append(i);
                stringBuilderScale.append("];");
            }
        }

        //add draws by append [1][2]
        int index = videos.size();
        // Overlay image inputs begin right after the clips, so index starts at videos.size() and
        // advances once per image.
        for (int i = 0; i < videos.size(); i++) {

            // Each image is scaled to its picture size and labelled p{i}a{j}, e.g. p0a1 for clip
            // 0's second image.
            for (int j = 0; j < videos.get(i).epVideo.getEpDraws().size(); j++) {
                stringBuilderScale.append("[");
                stringBuilderScale.append(index++);
                stringBuilderScale.append(":0]");
                stringBuilderScale.append(videos.get(i).epVideo.getEpDraws().get(j).getPicFilter());
                stringBuilderScale.append("scale=");
                stringBuilderScale.append(videos.get(i).epVideo.getEpDraws().get(j).getPicWidth());
                stringBuilderScale.append(":");
                stringBuilderScale.append(videos.get(i).epVideo.getEpDraws().get(j).getPicHeight());
                stringBuilderScale.append("[p");
                stringBuilderScale.append(i);
                stringBuilderScale.append("a");
                stringBuilderScale.append(j);
                stringBuilderScale.append("];");
            }
        }

        // Each overlay reads outv i and writes its result back under outv i, so images stack on
        // the clip in list order.
        for (int i = 0; i < videos.size(); i++) {

            for (int j = 0; j < videos.get(i).epVideo.getEpDraws().size(); j++) {
                stringBuilderScale.append("[outv");
                stringBuilderScale.append(i);
                stringBuilderScale.append("][p");
                stringBuilderScale.append(i);
                stringBuilderScale.append("a");
                stringBuilderScale.append(j);
                stringBuilderScale.append("]overlay=");
                stringBuilderScale.append(videos.get(i).epVideo.getEpDraws().get(j).getPicX());
                stringBuilderScale.append(":");
                stringBuilderScale.append(videos.get(i).epVideo.getEpDraws().get(j).getPicY());
                // getTime's text is appended directly after the y offset, before any shortest
                // option.
                stringBuilderScale.append(videos.get(i).epVideo.getEpDraws().get(j).getTime());

                // shortest=1 ends a looping animated overlay when the clip ends.
                if (videos.get(i).epVideo.getEpDraws().get(j).isAnimation()) {
                    stringBuilderScale.append(":shortest=1");
                }
                stringBuilderScale.append("[outv");
                stringBuilderScale.append(i);
                stringBuilderScale.append("];");
            }
        }

        // Clip labels in input order feed a video-only concat whose output is outv.
        for (int i = 0; i < videos.size(); i++) {

            stringBuilderScale.append("[outv");
            stringBuilderScale.append(i);
            stringBuilderScale.append("]");
        }

        stringBuilderScale.append("concat=n=");
        stringBuilderScale.append(videos.size());
        stringBuilderScale.append(":v=1:a=0[outv]");

        // The audio concat takes each clip's [i:a] in the same order; it is omitted when any clip
        // lacked audio.
        if (allVideosHaveAudioTrack) {
            stringBuilderScale.append(";");
            for (int i = 0; i < videos.size(); i++) {
                stringBuilderScale.append("[");
                stringBuilderScale.append(i);
                stringBuilderScale.append(":a]");
            }
            stringBuilderScale.append("concat=n=");
            stringBuilderScale.append(videos.size());
            stringBuilderScale.append(":v=0:a=1[outa]");
        }

        if (!stringBuilderScale.toString().equals("")) {
            cmd.append(stringBuilderScale.toString());
        }

        //append output
        cmd.append("-map")
                .append("[outv]");

        // Without a combined audio stream only outv is mapped, so the output is silent.
        if (allVideosHaveAudioTrack) {
            cmd.append("-map")
                    .append("[outa]");
        }

        // Output options are split on spaces into separate arguments, then the ultrafast preset
        // and the output path end the command.
        cmd.append(outputOption.getOutputInfo().split(" "))
                .append("-preset")
                .append("ultrafast")
                .append(outputOption.outPath);

        // Expected total length passed to FFmpegCmd for progress; a clipped video counts as the
        // shorter of its clip and its file, with the clip length scaled by 1,000,000, e.g. 2.5
        // becomes 2,500,000.
        long duration = 0;

        for (VideoDetail video : videos) {
            EpVideo epVideo = video.epVideo;
            long videoDuration = VideoUitls.getDuration(epVideo.getVideoPath());
            if (epVideo.getVideoClip()) {
                long clipDuration = (long) (epVideo.getClipDuration() * 1000000);
                if (clipDuration < videoDuration) {
                    videoDuration = clipDuration;
                }
            }
            // Summing stops at the first clip whose length reads as zero, so only earlier clips
            // count toward the total.
            if (videoDuration == 0) {
                break;
            }
            duration += videoDuration;
        }

        execCmd(context, cmd, duration, onEditorListener);
    }

    /**
     * -r before -i sets the image input's frame rate, and yuv420p gives a widely supported pixel
     * format.
     */
    public void imageToVideo(final Activity context, String imageUrl, String videoOut, String frameRate, final OnEditorListener onEditorListener) {

        if (imageUrl == null) {
            throw new RuntimeException("No Video Found");
        }

        CmdList cmd = new CmdList();
        cmd.append("ffmpeg");
        cmd.append("-y");
        cmd.append("-r");
        cmd.append(frameRate);
        cmd.append("-i");
        cmd.append(imageUrl);
        cmd.append("-pix_fmt");
        cmd.append("yuv420p");
        cmd.append("-preset");
        cmd.append("ultrafast");
        cmd.append(videoOut);

        Log.d("command", cmd.toString());

        execCmd(context, cmd, 1, onEditorListener);

    }

    /**
     * Takes video from the first input and audio from the second, copies the video stream
     * unchanged and encodes the audio to AAC; with shortest the output ends with the shorter
     * input.
     */
    public void addMusic(final Activity context, String videoUrl, String audioUrl, String videoOut, boolean shortest, final OnEditorListener onEditorListener) {


        if (videoUrl == null) {
            throw new RuntimeException("No Video Found");
        }

        CmdList cmd = new CmdList();
        cmd.append("ffmpeg");
        cmd.append("-y");
        cmd.append("-i");
        cmd.append(videoUrl);
        cmd.append("-i");
        cmd.append(audioUrl);
        cmd.append("-map").append("0:v").append("-map").append("1:a");
        cmd.append("-c:v");
        cmd.append("copy");
        cmd.append("-c:a");
        cmd.append("aac");
        cmd.append("-strict");
        cmd.append("experimental");
        if (shortest)
            cmd.append("-shortest");
        cmd.append(videoOut);

        execCmd(context, cmd, VideoUitls.getDuration(videoUrl), onEditorListener);


    }

    /**
     * A null video throws; otherwise EpEditor.music does the work on the clip's path with the
     * given listener.
     */
    public void music(Context context, VideoDetail video, String musicPath, String outputPath, float start, float end, OnEditorListener onEditorListener) {


        if (video == null) {
            throw new RuntimeException("No Video Found");
        }

        EpEditor.music(video.path, musicPath, outputPath, start, end, onEditorListener);
    }

    /**
     * Runs the argument array through FFmpegCmd with the duration for progress, wrapping the
     * listener so each callback is posted to the activity's UI thread.
     */
    private static void execCmd(final Activity context, CmdList cmd, long duration, final OnEditorListener onEditorListener) {

        String[] cmdArray = cmd.toArray(new String[cmd.size()]);
        String cts = "";
        for (String c : cmdArray) {
            cts += c;
        }

        Log.v("EpMediaF", "cmd:" + cts);
        FFmpegCmd.exec(cmdArray, duration, new OnEditorListener() {
            @Override
            public void onSuccess() {
                // Callbacks are dropped once the activity is destroyed; isDestroyed exists only
                // from API 17 (JELLY_BEAN_MR1), so older devices skip that check and always post.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed()) {
                    return;
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onEditorListener.onSuccess();
                    }
                });
            }

            @Override
            public void onFailure() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed()) {
                    return;
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onEditorListener.onFailure();
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed()) {
                    return;
                }
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onEditorListener.onProgress(progress);
                    }
                });
            }
        });
    }

    /**
     * Scales to cover the box: it takes the box width first and raises the height to the box if it
     * falls short; e.g. 1920x1080 into 720x1280 gives 720x405, too short, so the height becomes
     * 1280 and the width 1280*1.778, truncated to 2275.
     */
    private Point getWidthHeightBig(Point photoSize, Point boxSize) {

        float ratioSource = (float) photoSize.x / photoSize.y;

        float destWidth = boxSize.x;
        float destHeight = destWidth / ratioSource;

        if (destHeight < boxSize.y) {
            destHeight = boxSize.y;
            destWidth = destHeight * ratioSource;
        }
        return new Point((int) destWidth, (int) destHeight);
    }

    /**
     * Scales to fit inside the box: it takes the box width first and caps the height at the box;
     * e.g. 1080x1920 into 1280x720 would need 2275 high, so the height becomes 720 and the width
     * 720*0.5625 = 405.
     */
    private Point getWidthHeight(Point photoSize, Point boxSize) {

        float ratioSource = (float) photoSize.x / photoSize.y;

        float destWidth = boxSize.x;
        float destHeight = destWidth / ratioSource;

        if (destHeight > boxSize.y) {
            destHeight = boxSize.y;
            destWidth = destHeight * ratioSource;
        }
        return new Point((int) destWidth, (int) destHeight);
    }

}
