/*
 * Previews a list of video clips as one continuous sequence and merges them into a single file.
 * onCreate reads the clip paths, and videoSizeSetup turns them into per-clip VideoDetail entries
 * plus a total length, then sets the editor ratio from the first clip. Once the views are bound,
 * initVideo loads the clip at playingVideoPos; the prepared listener starts it and the 10 ms
 * updateTimeTask loop maps its position onto a seek bar spanning all clips, while the completion
 * listener advances to the next clip. The thumbnail list can switch clips or open a trimmer whose
 * result replaces a path and reruns setup. Done passes videoDetails to EpEditorCustom.merge behind
 * a progress dialog.
 */
package com.LorlaRel.VideoEditor;

import VideoHandle.OnEditorListener;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.VideoEditor.Model.VideoDetail;
import com.LorlaRel.VideoEditor.adapter.ImageListAdapter;
import com.LorlaRel.VideoEditor.component.BlurBuilder;
import com.LorlaRel.VideoEditor.component.EpEditorCustom;
import com.LorlaRel.VideoEditor.component.ICallBackVideo;
import com.LorlaRel.VideoEditor.component.SharedPrefUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class VideoMergeFrag extends Fragment {
    @BindView(R.id.flMain)
    FrameLayout flMain;
    @BindView(R.id.videoView)
    VideoView videoView;
    @BindView(R.id.sbVideoHandler)
    SeekBar sbVideoHandler;
    @BindView(R.id.tvProgressTime)
    TextView tvProgressTime;
    @BindView(R.id.tvDuration)
    TextView tvDuration;
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.fabDone)
    ImageView fabDone;
    @BindView(R.id.fabReset)
    ImageView fabReset;
    @BindView(R.id.ivPro)
    ImageView ivPro;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.ivPlayPause)
    ImageView ivPlayPause;
    @BindView(R.id.ivBlurBg)
    ImageView ivBlurBg;
    ArrayList<String> paths;
    @BindView(R.id.videolayout)
    RecyclerView videolayout;
    ProgressDialog progressBar;

    /**
     * Static, so every instance shares one ad; each onCreate replaces it with a freshly loaded
     * one, which is shown after a successful merge if it has finished loading.
     */
    static InterstitialAd interstitial;

    private EpEditorCustom epEditorCustom;
    private ImageUtility imageUtility;
    /**
     * Index of the current clip, used for both videoDetails and paths, so the two lists must stay
     * the same length and order.
     */
    private int playingVideoPos;
    private Handler mHandler;
    private ArrayList<VideoDetail> videoDetails;
    /**
     * Size of the layout area measured after the first layout pass; null until then, and later
     * reused by onResume instead of measuring again.
     */
    private Point pointView;
    private MediaPlayer mediaPlayer;
    /**
     * Playback position saved in onPause; 0 means nothing to restore.
     */
    private int stopPositionForPause;
    private boolean mResetSeekBar;
    /**
     * Sum of all clip durations, used as the seek bar's maximum and the shown total time.
     */
    private int totalVideoLengthInMs;
    private SharedPrefUtils sharedPrefUtils;
    private AppUtilityMethods appUtilityMethods;
    SharedPreferences prefs;
    SharedPreferences.Editor edit;

    /**
     * Packs the paths under the "paths" key that onCreate reads back; without it paths is null and
     * the loop in videoSizeSetup throws NullPointerException.
     */
    public static Bundle getBundle(ArrayList<String> paths) {
        Bundle args = new Bundle();
        args.putStringArrayList("paths", paths);
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Besides showing merge progress, its visibility is what onClick checks to ignore buttons
        // while a merge runs.
        progressBar = new ProgressDialog(getActivity(), R.style.AppCompatAlertDialogStyle);
        progressBar.setMessage("");
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        edit = prefs.edit();
        paths = getArguments().getStringArrayList("paths");

        imageUtility = ImageUtility.getInstance();
        appUtilityMethods = AppUtilityMethods.getInstance();
        mHandler = new Handler();
        videoDetails = new ArrayList<>();
        epEditorCustom = EpEditorCustom.getInstance();
        sharedPrefUtils = SharedPrefUtils.getInstance();
        videoSizeSetup(paths);

        interstitial = new InterstitialAd(getActivity());
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build();
        interstitial.loadAd(adRequest);
    }

    /**
     * Rebuilds videoDetails and the running total from scratch, so it can be rerun after a clip is
     * replaced. Each metadata value goes through Integer.parseInt, so a file without a duration,
     * size or rotation entry raises NumberFormatException.
     */
    private void videoSizeSetup(ArrayList<String> paths) {
        if (videoDetails != null && videoDetails.size() > 0) {
            videoDetails.clear();
        }
        totalVideoLengthInMs = 0;
        for (String path : paths) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            int duration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            int videoRotation = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                videoRotation = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            // Rotated videos report their dimensions swapped
            if (videoRotation == 90 || videoRotation == 270) {
                // Swap width and height so they describe the frame as shown, e.g. a 1920x1080 clip
                // with rotation 90 is stored as 1080x1920.
                int tmp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tmp;
            }
            // getFrameAtTime takes microseconds: clips of at least 1000 ms sample the sync frame
            // near 900 µs, shorter ones near 100 µs.
            int time = 100;
            if (duration >= 1000)
                time = 900;
            Bitmap originalBmp = mmr.getFrameAtTime(time, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The frame is scaled to 720x720 and blurred, and that bitmap becomes the clip's
            // background shown in ivBlurBg when blur is enabled.
            Bitmap resizeBmp = imageUtility.getExactSizeBitmap(originalBmp, 720, 720);
            Bitmap blurBmp = BlurBuilder.blur(getActivity(), resizeBmp, 8);
            videoDetails.add(new VideoDetail(path, duration, videoWidth, videoHeight, videoRotation, blurBmp));
            totalVideoLengthInMs += duration;
        }
        // Only the first clip decides the ratio, e.g. 1080x1920 gives PORTRAIT and 720x720 gives
        // SQUARE; an empty path list throws IndexOutOfBoundsException here.
        VideoDetail videoDetail = videoDetails.get(0);
        if (videoDetail.height > videoDetail.width)
            epEditorCustom.setRatio(EpEditorCustom.Ratio.PORTRAIT);
        else if (videoDetail.height < videoDetail.width)
            epEditorCustom.setRatio(EpEditorCustom.Ratio.LANDSCAPE);
        else
            epEditorCustom.setRatio(EpEditorCustom.Ratio.SQUARE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((SubActivity) getActivity()).getSupportActionBar().hide();
        View view = inflater.inflate(R.layout.frag_video_merge, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Listeners are attached before initVideo so that loading the first clip triggers autoplay
     * through onPreparedListener; the container is measured only on first creation.
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videolayout.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        fabReset.setVisibility(View.VISIBLE);
        videoView.requestFocus();
        videoView.setOnPreparedListener(onPreparedListener);
        videoView.setOnCompletionListener(onCompletionListener);
        initVideo();
        if (pointView == null)
            setWidthHeight(flMain);
        setImageListAdapter(paths);
        sbVideoHandler.setOnSeekBarChangeListener(seekBarChangeListener);
    }

    /**
     * Rebuilt whenever paths change. onComplete switches preview to the tapped clip;
     * onCompleteResult stops playback and the progress loop, then opens the trimmer for that clip
     * with request code 2001, handled in onActivityResult.
     */
    private void setImageListAdapter(final ArrayList<String> paths) {
        ImageListAdapter imageListAdapter = new ImageListAdapter(getActivity(), paths, new ICallBackVideo() {
            @Override
            public void onComplete(Object object) {
                playingVideoPos = (Integer) object;
                initVideo();
            }

            @Override
            public void onCompleteResult(Object object) {
                playingVideoPos = (Integer) object;
                String path = paths.get(playingVideoPos);
                videoView.stopPlayback();
                mHandler.removeCallbacks(updateTimeTask);
                setPlayPauseButton();
                Intent intent = new Intent(getActivity(), Trimonly.class);
                intent.putExtra("path", path);
                intent.putExtra("isNeedResult", true);
                startActivityForResult(intent, 2001);
            }
        });
        videolayout.setAdapter(imageListAdapter);
    }

    /**
     * Setting the path starts preparation; playback begins in onPreparedListener, not here. Any
     * failure is only logged, leaving the previous clip in the view.
     */
    private void initVideo() {
        try {
            videoView.setVideoPath(videoDetails.get(playingVideoPos).path);
            if (sharedPrefUtils.isBlurBg(getActivity()))
                ivBlurBg.setImageBitmap(videoDetails.get(playingVideoPos).bitmap);
        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Pausing also stops the progress loop; playing restarts it, so the seek bar updates only
     * while the video runs.
     */
    private void onClickVideoPlayPause() {
        if (videoView.isPlaying()) {
            videoView.pause();
            mHandler.removeCallbacks(updateTimeTask);
        } else {
            if (mResetSeekBar) {
                mResetSeekBar = false;
                videoView.seekTo(0);
            }
            videoView.start();
            updateProgressBar();
        }
        setPlayPauseButton();
    }

    /**
     * Posts the first tick 10 ms later; the task then reposts itself until removed.
     */
    private void updateProgressBar() {
        mHandler.postDelayed(updateTimeTask, 10);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The position is kept so onResume can seek back to it; the progress loop is removed so it
        // does not tick while paused.
        stopPositionForPause = videoView.getCurrentPosition();
        videoView.pause();
        // The progress loop starts again when the video is prepared or played.
        mHandler.removeCallbacks(updateTimeTask);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (stopPositionForPause != 0) {
            videoView.seekTo(stopPositionForPause);
            stopPositionForPause = 0;
        }
        if (pointView != null)
            setWidthHeight(pointView);
        setPlayPauseButton();
        // Background follows the current setting each time the fragment resumes: a solid colour
        // when blur is off, otherwise the current clip's blurred frame.
        if (!sharedPrefUtils.isBlurBg(getActivity())) {
            ivBlurBg.setImageBitmap(null);
            flMain.setBackgroundColor(sharedPrefUtils.getColor(getActivity()));
        } else {
            ivBlurBg.setImageBitmap(videoDetails.get(playingVideoPos).bitmap);
        }
    }

    /**
     * Waits for a layout pass so the view reports its real size, removes itself after the first
     * call so it runs once, caches the size in pointView and resizes the frame.
     */
    private void setWidthHeight(final View view) {
        if (view == null)
            return;
        ViewTreeObserver vto = view.getViewTreeObserver();
        if (vto.isAlive()) {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    else
                        view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    pointView = new Point(view.getWidth(), view.getHeight());
                    setWidthHeight(pointView);
                }
            });
        }
    }

    /**
     * Fits the video's aspect inside the view: first full width, then full height if that is too
     * tall. For a 1080x1920 video in a 1080x1600 view, height 1920 exceeds 1600, so the result is
     * 900x1600.
     */
    private Point getWidthHeight(Point video, Point view) {
        float videoAspect = (float) video.x / video.y;
        float height = view.x / videoAspect;
        float width = view.x;
        if (height > view.y) {
            height = view.y;
            width = height * videoAspect;
        }
        return new Point((int) width, (int) height);
    }

    /**
     * Applies the fitted size to flMain, using the size returned by
     * epEditorCustom.getWidthHeight() as the video shape.
     */
    public void setWidthHeight(Point point) {
        Point result = getWidthHeight(epEditorCustom.getWidthHeight(), point);
        ViewGroup.LayoutParams layoutParams = flMain.getLayoutParams();
        layoutParams.width = result.x;
        layoutParams.height = result.y;
        flMain.setLayoutParams(layoutParams);
    }

    /**
     * All four buttons are dropped while the progress dialog is visible, so nothing else starts
     * during a merge.
     */
    @OnClick({R.id.fabBack, R.id.fabDone, R.id.fabReset, R.id.ivPlayPause})
    void onClick(View v) {
        if (progressBar.isShowing())
            return;

        switch (v.getId()) {
            case R.id.fabBack:
                onBackPressed();
                break;
            case R.id.fabDone:
                onDoneClick();
                break;
            case R.id.fabReset:
                ((SubActivity) getActivity()).launchSubActivity(SettingsFrag.class.getName(), null);
                break;
            case R.id.ivPlayPause:
                onClickVideoPlayPause();
                break;
        }
    }

    /**
     * While playing the icon is cleared with resource 0, leaving the overlay transparent;
     * otherwise it shows the play drawable.
     */
    private void setPlayPauseButton() {
        if (videoView.isPlaying())
            ivPlayPause.setImageResource(0);
        else
            ivPlayPause.setImageResource(R.drawable.play);
    }

    /**
     * Pauses first so the preview does not keep running behind the merge dialog.
     */
    private void onDoneClick() {
        if (videoView.isPlaying())
            onClickVideoPlayPause();
        mergeVideo();
    }

    public void onBackPressed() {
        getActivity().supportFinishAfterTransition();
    }

    /**
     * Advances to the next clip and wraps to the first after the last, e.g. with three clips index
     * 2 goes back to 0, so the preview loops forever.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (playingVideoPos < videoDetails.size() - 1)
                playingVideoPos += 1;
            else playingVideoPos = 0;
            initVideo();
        }
    };

    /**
     * Each newly prepared clip starts automatically; removing the task before posting keeps
     * exactly one progress loop running.
     */
    private MediaPlayer.OnPreparedListener onPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            mediaPlayer = mp;
            System.out.println("prepare");
            videoView.start();
            setPlayPauseButton();
            mHandler.removeCallbacks(updateTimeTask);
            updateProgressBar();
        }
    };

    /**
     * Converts the clip's own position into a position in the whole sequence by adding the
     * durations of all earlier clips. With durations 4000 and 6000 ms and 1500 ms into clip 2,
     * progress is 11500.
     */
    private Runnable updateTimeTask = new Runnable() {
        public void run() {
            int time = videoView.getCurrentPosition();
            for (int i = 0; i < playingVideoPos; i++) {
                time += videoDetails.get(i).duration;
            }
            sbVideoHandler.setProgress(time);
            sbVideoHandler.setMax(totalVideoLengthInMs);
            tvProgressTime.setText(appUtilityMethods.convertMillisecondsToDuration(time));
            tvDuration.setText(appUtilityMethods.convertMillisecondsToDuration(totalVideoLengthInMs));
            // Running this thread again after 10 milliseconds
            mHandler.postDelayed(this, 10);
        }
    };

    private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onClickVideoPlayPause();
            return true;
        }
    });

    /**
     * Progress is only read when the drag ends, so dragging does not seek live.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(updateTimeTask);
        }

        // The bar spans all clips, so the clip under the position plays from its offset in it.
        public void onStopTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(updateTimeTask);
            int time = seekBar.getProgress();
            int pos = 0;
            // Walks clips, subtracting whole durations until the remainder falls inside one. With
            // durations 4000, 6000, 5000 and progress 7000 this stops at clip 1 with 3000 ms; the
            // last clip takes any remainder.
            while (pos < videoDetails.size() - 1 && time >= videoDetails.get(pos).duration) {
                time -= videoDetails.get(pos).duration;
                pos++;
            }
            if (pos != playingVideoPos) {
                playingVideoPos = pos;
                initVideo();
            }
            videoView.seekTo(time);
            updateProgressBar();
        }
    };

    /**
     * Requires at least two clips. Writes to a VideoEditor_Video folder on external storage,
     * naming the file from the day of month plus 12-hour time with AM/PM marker.
     */
    private void mergeVideo() {
        if (videoDetails == null || videoDetails.size() <= 1) {
            Toast.makeText(getActivity(), "Add at least two video", Toast.LENGTH_SHORT).show();
            return;
        }
        int width = videoDetails.get(0).width;
        int height = videoDetails.get(0).height;
        System.out.println(width + " X " + height);

        progressBar.setMessage("Merging Videos\nPlease Wait\nInitiating");
        progressBar.show();

        File outputDir = new File(Environment.getExternalStorageDirectory(), "VideoEditor_Video");
        if (!outputDir.exists())
            outputDir.mkdirs();

        final String fileName = "Merge" + new SimpleDateFormat("dd").format(new Date())
                + "-" + new SimpleDateFormat("hh-mm-ss-a").format(new Date()) + ".mp4";
        final String outPath = new File(outputDir, fileName).getPath();

        EpEditorCustom.OutputOption outputOption = new EpEditorCustom.OutputOption(outPath);
        // Blur flag and background colour come from the current settings. Callbacks may arrive off
        // the UI thread, so each posts its work through runOnUiThread and returns early if the
        // fragment is no longer attached.
        epEditorCustom.merge(getActivity(), sharedPrefUtils.isBlurBg(getActivity()), appUtilityMethods.convertColorToHex(sharedPrefUtils.getColor(getActivity())), videoDetails, outputOption, new OnEditorListener() {
            @Override
            public void onSuccess() {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.dismiss();
                        // The new file is added to the gallery before the player opens it; extras
                        // "filenew" and "value" are what VideoPlayer receives.
                        ImageUtility.getInstance().updateGallery(getActivity(), outPath);
                        Intent i = new Intent(getActivity(), VideoPlayer.class);
                        i.putExtra("filenew", outPath);
                        i.putExtra("value", 1);
                        startActivity(i);
                        if (interstitial.isLoaded()) {
                            interstitial.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure() {
                if (getActivity() == null)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Editing failed", Toast.LENGTH_SHORT).show();
                        progressBar.dismiss();
                    }
                });
            }

            @Override
            public void onProgress(final float progress) {
                // Progress is a fraction scaled to a percentage, e.g. 0.42 shows "42%"; values
                // above 100% are dropped.
                if (getActivity() == null || (int) (progress * 100) > 100)
                    return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String p = "" + Html.fromHtml("<b>" + (int) (progress * 100) + "%</b> ");
                        progressBar.setMessage("Merging Videos\nPlease Wait\n" + p);
                    }
                });
            }
        });
    }

    /**
     * Result of the trimmer started with code 2001: the trimmed file's path replaces the clip at
     * playingVideoPos, then durations, ratio, preview and thumbnails are all rebuilt from the new
     * list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                String path = data.getData().getPath();
                paths.set(playingVideoPos, path);
                videoSizeSetup(paths);
                initVideo();
                setImageListAdapter(paths);
            }
        }
    }
}
