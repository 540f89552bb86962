// Stand-in for the ffmpeg wrapper library's VideoHandle.EpVideo: one clip of a merge. The app sets
// only the path, so the clip is never cut and carries no pictures and no filters.
package VideoHandle;

import java.util.ArrayList;

public class EpVideo {

    private String videoPath;
    private boolean isClip = false;
    private float clipStart;
    private float clipDuration;
    private ArrayList<EpDraw> epDraws = new ArrayList<>();
    private StringBuilder filter = null;

    public EpVideo(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public boolean getVideoClip() {
        return isClip;
    }

    public float getClipStart() {
        return clipStart;
    }

    public float getClipDuration() {
        return clipDuration;
    }

    public ArrayList<EpDraw> getEpDraws() {
        return epDraws;
    }

    public StringBuilder getFilters() {
        return filter;
    }
}
