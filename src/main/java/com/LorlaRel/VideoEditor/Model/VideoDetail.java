package com.LorlaRel.VideoEditor.Model;

import android.graphics.Bitmap;

import VideoHandle.EpVideo;

/**
 * One clip of a merge. width and height are already swapped for a rotated clip; duration is in
 * milliseconds; bitmap is the blurred background frame; epVideo is the clip for the editor.
 */
public class VideoDetail {
    public String path;
    public int duration;
    public int width;
    public int height;
    public Bitmap bitmap;
    public EpVideo epVideo;

    public VideoDetail(String path, int duration, int width, int height, int rotation, Bitmap bitmap) {
        this.path = path;
        this.duration = duration;
        this.width = width;
        this.height = height;
        this.bitmap = bitmap;
        this.epVideo = new EpVideo(path);
    }
}
