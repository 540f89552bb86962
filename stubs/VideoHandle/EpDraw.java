// Stand-in for the ffmpeg wrapper library's VideoHandle.EpDraw: a picture drawn over a clip. Only the
// getters EpEditorCustom.merge reads; nothing in the app adds a picture to a clip.
package VideoHandle;

public class EpDraw {

    private String picPath;
    private String picFilter = "";
    private int picX;
    private int picY;
    private int picWidth;
    private int picHeight;
    private boolean isAnimation;
    private String time = "";

    public String getPicPath() {
        return picPath;
    }

    public String getPicFilter() {
        return picFilter;
    }

    public int getPicX() {
        return picX;
    }

    public int getPicY() {
        return picY;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public boolean isAnimation() {
        return isAnimation;
    }

    public String getTime() {
        return time;
    }
}
