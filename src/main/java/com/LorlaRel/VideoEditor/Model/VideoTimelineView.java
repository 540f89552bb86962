/*
 * Custom view that shows a strip of video frames and two draggable handles marking a selected
 * range. setVideoPath fills the frame list, and onDraw lays the frames across the strip, dims the
 * parts outside the range, and draws the handles outside the selected span. onTouchEvent picks a
 * handle on press, moves it on each drag step while clamping it against the other handle, and
 * reports the new fraction to the delegate. A fraction p maps to x = handleWidth + p * usable,
 * where usable is the view width minus two handle widths. For example, a width of 400 with
 * handleWidth 24 gives usable 352, and 0.5 lands at x 200.
 */
package com.LorlaRel.VideoEditor.Model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Frames of a video side by side with a left and a right handle. The handles' places are
 * fractions 0..1 of the video, the left never past the right.
 */
public class VideoTimelineView extends View {

    /**
     * Callbacks arrive on every drag step with the already-clamped fraction, not only on release.
     */
    public interface VideoTimelineViewDelegate {
        void onLeftProgressChanged(float progress);

        void onRightProgressChanged(float progress);
    }

    /** Frames are read at 0, 1/FRAMES, 2/FRAMES ... of the duration. */
    private static final int FRAMES = 6;

    /**
     * The range starts as the whole video, 0 to 1.
     */
    private float progressLeft = 0;
    private float progressRight = 1;
    private boolean pressedLeft, pressedRight;
    /**
     * pressDx is the offset between the finger and the handle's edge at the press. It is
     * subtracted on each move so the handle does not jump under the finger.
     */
    private float pressDx;
    private int handleWidth;
    private Paint handlePaint, dimPaint, backPaint;
    private ArrayList<Bitmap> frames = new ArrayList<>();
    private VideoTimelineViewDelegate delegate;

    public VideoTimelineView(Context context) {
        super(context);
        init();
    }

    public VideoTimelineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoTimelineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // 12 dp in pixels, for example 24 at density 2.
        handleWidth = (int) (12 * getResources().getDisplayMetrics().density);
        handlePaint = new Paint();
        handlePaint.setColor(Color.rgb(255, 152, 0));
        dimPaint = new Paint();
        // Alpha 160 out of 255 darkens the frames outside the selected range.
        dimPaint.setColor(Color.argb(160, 0, 0, 0));
        backPaint = new Paint();
        backPaint.setColor(Color.DKGRAY);
    }

    public void setDelegate(VideoTimelineViewDelegate delegate) {
        this.delegate = delegate;
    }

    public float getLeftProgress() {
        return progressLeft;
    }

    public float getRightProgress() {
        return progressRight;
    }

    /** Reads FRAMES frames evenly over the duration, scaled down to 200 px wide. */
    public void setVideoPath(String path) {
        // Clearing first means a second call replaces the frames. If the retriever throws, the
        // strip stays empty and only the grey background is drawn.
        frames.clear();
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // The metadata duration is in milliseconds, and getFrameAtTime expects microseconds.
            // For example, 3000 ms becomes 3,000,000 µs, and i = 2 reads the frame at 1,000,000
            // µs.
            long durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
            for (int i = 0; i < FRAMES; i++) {
                Bitmap frame = retriever.getFrameAtTime(durationUs * i / FRAMES);
                if (frame != null) {
                    // Keeps the aspect ratio with integer division: a 1280x720 frame gives 200 *
                    // 720 / 1280 = 112. Math.max(1, …) keeps at least one row for very wide
                    // frames.
                    frames.add(Bitmap.createScaledBitmap(frame, 200, Math.max(1, 200 * frame.getHeight() / frame.getWidth()), true));
                }
            }
            retriever.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        int usable = getWidth() - 2 * handleWidth;
        float leftX = handleWidth + progressLeft * usable;
        float rightX = handleWidth + progressRight * usable;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The nearer handle within two handle widths of the touch is taken.
            float toLeft = Math.abs(x - (leftX - handleWidth / 2f));
            float toRight = Math.abs(x - (rightX + handleWidth / 2f));
            if (toLeft <= toRight && toLeft <= handleWidth * 2) {
                pressedLeft = true;
                pressDx = x - leftX;
                // Stops a scrolling parent from taking over the drag that follows.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            } else if (toRight < toLeft && toRight <= handleWidth * 2) {
                pressedRight = true;
                pressDx = x - rightX;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // A view narrower than two handles would make the division below use zero or a
            // negative width, so the move is swallowed without changing progress.
            if (usable <= 0) {
                return pressedLeft || pressedRight;
            }
            // Example: x 200, pressDx 0, handleWidth 24 and usable 352 give (200 - 24) / 352 =
            // 0.5.
            float newProgress = (x - pressDx - handleWidth) / usable;
            if (pressedLeft) {
                // Clamps the left handle into the range from 0 to the right handle's value. The
                // right branch clamps into the range from the left handle's value to 1, so the two
                // handles can meet but never cross.
                progressLeft = Math.max(0, Math.min(newProgress, progressRight));
                invalidate();
                if (delegate != null) {
                    delegate.onLeftProgressChanged(progressLeft);
                }
                return true;
            } else if (pressedRight) {
                progressRight = Math.max(progressLeft, Math.min(newProgress, 1));
                invalidate();
                if (delegate != null) {
                    delegate.onRightProgressChanged(progressRight);
                }
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The press state is cleared on release or cancel, so the next ACTION_DOWN has to pick
            // a handle again.
            if (pressedLeft || pressedRight) {
                pressedLeft = false;
                pressedRight = false;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int usable = getWidth() - 2 * handleWidth;
        // Grey shows through wherever there are fewer frames than expected, or while the strip is
        // still empty.
        canvas.drawRect(handleWidth, 0, handleWidth + usable, height, backPaint);
        // Each frame gets an equal share of the width between the handles' outer edges.
        for (int i = 0; i < frames.size(); i++) {
            // Integer edges keep the frames contiguous. With usable 352 and 6 frames the edges
            // fall at 24, 82, 141, and so on, ending exactly at 24 + 352.
            Rect dst = new Rect(handleWidth + usable * i / frames.size(), 0, handleWidth + usable * (i + 1) / frames.size(), height);
            canvas.drawBitmap(frames.get(i), null, dst, null);
        }
        float leftX = handleWidth + progressLeft * usable;
        float rightX = handleWidth + progressRight * usable;
        canvas.drawRect(handleWidth, 0, leftX, height, dimPaint);
        canvas.drawRect(rightX, 0, handleWidth + usable, height, dimPaint);
        // The left handle is drawn just left of leftX and the right handle just right of rightX,
        // so neither covers the selected frames.
        canvas.drawRect(leftX - handleWidth, 0, leftX, height, handlePaint);
        canvas.drawRect(rightX, 0, rightX + handleWidth, height, handlePaint);
    }
}
