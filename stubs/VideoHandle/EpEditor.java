// Stand-in for the ffmpeg wrapper library's VideoHandle.EpEditor: the two edits the app calls,
// each built as an ffmpeg command line and run by Jni.FFmpegCmd.
package VideoHandle;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

public class EpEditor {

    // Writes the video, and its sound when reverseAudio is set, played backwards; otherwise
    // the output has no sound.
    public static void reverse(String videoin, String out, boolean vr, boolean ar, OnEditorListener onEditorListener) {
        CmdList cmd = new CmdList();
        cmd.append("ffmpeg").append("-y").append("-i").append(videoin);
        if (vr) {
            cmd.append("-vf").append("reverse");
        }
        if (ar) {
            cmd.append("-af").append("areverse");
        } else {
            cmd.append("-an");
        }
        cmd.append("-preset").append("ultrafast").append(out);
        FFmpegCmd.exec(cmd.toArray(new String[cmd.size()]), VideoUitls.getDuration(videoin), onEditorListener);
    }

    // The video stream is copied and its sound becomes the music from start to end seconds,
    // padded with silence so the output keeps the video's length.
    public static void music(String videoin, String audioin, String output, float start, float end, OnEditorListener onEditorListener) {
        CmdList cmd = new CmdList();
        cmd.append("ffmpeg").append("-y")
                .append("-i").append(videoin)
                .append("-ss").append(start).append("-t").append(end - start)
                .append("-i").append(audioin)
                .append("-map").append("0:v:0").append("-map").append("1:a:0")
                .append("-c:v").append("copy")
                .append("-af").append("apad").append("-c:a").append("aac")
                .append("-shortest").append(output);
        FFmpegCmd.exec(cmd.toArray(new String[cmd.size()]), VideoUitls.getDuration(videoin), onEditorListener);
    }
}
