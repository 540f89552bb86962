// Stand-in for the ffmpeg wrapper library's Jni.VideoUitls: a media file's duration, read through
// Android's MediaMetadataRetriever as the app's screens read theirs.
package Jni;

import android.media.MediaMetadataRetriever;

public class VideoUitls {

    // Microseconds; 0 when the file's duration cannot be read.
    public static long getDuration(String url) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(url);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return Long.parseLong(duration) * 1000;
        } catch (Exception e) {
            return 0;
        }
    }
}
