// Stand-in for the ffmpeg wrapper library's Jni.FFmpegCmd: instead of the library's built-in ffmpeg,
// the command line runs through the machine's ffmpeg program (cmds[0]) on a thread of its own.
package Jni;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import VideoHandle.OnEditorListener;

public class FFmpegCmd {

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+(?:\\.\\d+)?)");

    // duration is in microseconds; onProgress gets the fraction of it that ffmpeg's time= has reached.
    public static void exec(final String[] cmds, final long duration, final OnEditorListener onEditorListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ProcessBuilder builder = new ProcessBuilder(Arrays.asList(cmds));
                builder.redirectInput(ProcessBuilder.Redirect.from(new File("/dev/null")));
                builder.redirectOutput(ProcessBuilder.Redirect.DISCARD);
                try {
                    Process process = builder.start();
                    // ffmpeg ends its progress lines with \r, so lines are cut at \r and \n
                    Reader err = new InputStreamReader(process.getErrorStream());
                    StringBuilder line = new StringBuilder();
                    String last = "";
                    int c;
                    while ((c = err.read()) != -1) {
                        if (c != '\r' && c != '\n') {
                            line.append((char) c);
                            continue;
                        }
                        if (line.length() == 0) {
                            continue;
                        }
                        last = line.toString();
                        line.setLength(0);
                        Matcher m = TIME.matcher(last);
                        if (m.find()) {
                            double seconds = Integer.parseInt(m.group(1)) * 3600 + Integer.parseInt(m.group(2)) * 60
                                    + Double.parseDouble(m.group(3));
                            onEditorListener.onProgress((float) (seconds * 1000000 / duration));
                        }
                    }
                    if (process.waitFor() == 0) {
                        onEditorListener.onSuccess();
                    } else {
                        Log.e("FFmpegCmd", "ffmpeg failed: " + (line.length() > 0 ? line : last));
                        onEditorListener.onFailure();
                    }
                } catch (IOException | InterruptedException e) {
                    e.printStackTrace();
                    onEditorListener.onFailure();
                }
            }
        }).start();
    }
}
