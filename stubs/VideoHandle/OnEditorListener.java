// Stand-in for the ffmpeg wrapper library's VideoHandle.OnEditorListener: the callbacks of one ffmpeg run.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    // progress is the fraction of the run's duration reached so far
    void onProgress(float progress);
}
