/*
 * A screen that plays the video named by the "path" intent extra and moves a seek bar and time
 * label along with playback. It also lets the user pick one of five compression levels and
 * re-encodes the video through FFmpegCmd into a timestamped .mp4 in VideoEditor_Video on external
 * storage. onCreate wires the views, loads the ads and starts playback along with the seekRunnable
 * ticker. A tap on the music label pauses playback and opens the level chooser. The chosen level
 * is stored before compressVideo names the output file, and compress then reads both fields. The
 * FFmpeg listener callbacks hop to the UI thread to update the progress dialog and, on success,
 * open VideoPlayer with the new file.
 */
package com.LorlaRel.VideoEditor;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

import VideoHandle.OnEditorListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CompressVideo extends Activity implements View.OnClickListener {
    String path;
    VideoView video;
    ImageView play;
    SeekBar seekbar;
    Handler handler;
    TextView music;
    File newDir, newDir1;
    /**
     * True while playback should drive the seek bar; seekprogress reposts itself only while this
     * is set, so clearing it ends the 50 ms loop after the current tick.
     */
    boolean mediaclick = false;
    public ProgressDialog progressBar;
    String videoPath;
    Runnable seekRunnable;
    File file;
    TextView righttext;
    String[] complex;
    /**
     * The CRF value handed to libx264 in compress. The default "20" is the same value as "Level
     * 1", so it holds even before the chooser is used.
     */
    String level = "20";
    AlertDialog alert;
    boolean connected = false;

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotomp3);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.testDeviceId)).build();
        mAdView.loadAd(adRequest1);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The banner shows only while the mobile or Wi-Fi network reports CONNECTED. Otherwise it
        // is removed from the layout. A device without a mobile radio has no mobile network info.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            mAdView.setVisibility(View.VISIBLE);
            connected = true;
        } else {
            connected = false;
            mAdView.setVisibility(View.GONE);
        }

        // Loaded up front so the ad may already be ready when a compression succeeds; the success
        // path shows it only if isLoaded reports true.
        interstitial = new InterstitialAd(CompressVideo.this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build();
        interstitial.loadAd(adRequest);

        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        righttext = (TextView) findViewById(R.id.righttext);
        // One dialog is reused for every run; compressVideo and onProgress replace this message
        // each time.
        progressBar = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        progressBar.setMessage("Compressing Video....");
        music = (TextView) findViewById(R.id.music);
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops playback and the ticker before the chooser opens, so the seek bar does not
                // advance behind the dialog.
                if (video.isPlaying()) {
                    video.pause();
                    play.setVisibility(View.VISIBLE);
                    mediaclick = false;
                    handler.removeCallbacks(seekRunnable);
                }

                final CharSequence[] items = {"Level 1", "Level 2",
                        "Level 3", "Level 4", "Level 5"};

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CompressVideo.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialogBuilder.setTitle("Select Size of Video");
                alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Maps the list index to a CRF string, one step per level: for example,
                        // which 2 ("Level 3") gives "22", and "Level 5" gives "24".
                        if (which == 0) {
                            level = "20";
                        } else if (which == 1) {
                            level = "21";
                        } else if (which == 2) {
                            level = "22";
                        } else if (which == 3) {
                            level = "23";
                        } else if (which == 4) {
                            level = "24";
                        }
                        // The level is assigned above before this call because compress reads the
                        // field when it builds the argument array.
                        compressVideo();
                        alert.dismiss();
                    }
                });
                alert = alertDialogBuilder.create();
                alert.show();
            }
        });
        music.setText("Compress Video");
        music.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.vdcompressor), null, null);
        seekbar = (SeekBar) findViewById(R.id.progress);
        handler = new Handler();
        play = (ImageView) findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                video.start();
                mediaclick = true;
                play.setVisibility(View.GONE);
                seekprogress();
            }
        });
        video = (VideoView) findViewById(R.id.video);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("path");

        // A single Runnable instance is kept so that removeCallbacks can cancel any tick still
        // pending in the handler.
        seekRunnable = new Runnable() {
            @Override
            public void run() {
                seekprogress();
            }
        };

        // The seek bar maximum is in milliseconds, the same unit VideoView.getCurrentPosition
        // reports, so progress maps one to one.
        seekbar.setMax(lengthvideo(videoPath));
        video.setVideoPath(videoPath);
        video.start();
        mediaclick = true;
        seekprogress();
        play.setVisibility(View.GONE);
        // At the end of playback the play button comes back and the ticker stops; a later tap on
        // play restarts both.
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(View.VISIBLE);
                mediaclick = false;
                handler.removeCallbacks(seekRunnable);
            }
        });
    }

    @Override
    public void onClick(View view) {

    }

    /**
     * Reads the container's duration metadata, a millisecond count in text form, parses it as a
     * long and narrows it to int. The narrowing keeps exact values for durations up to about 24
     * days.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    public int lengthvideo(String s) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(s);
        int duration = (int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return duration;
    }

    /**
     * Pushes the current position to the seek bar and time label. It reposts itself every 50 ms
     * while mediaclick is true, and clearing mediaclick plus removing seekRunnable ends the loop.
     */
    private void seekprogress() {
        if (video != null) {
            seekbar.setProgress(video.getCurrentPosition());
            try {
                righttext.setText(convert(video.getCurrentPosition()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (mediaclick) {
            handler.postDelayed(seekRunnable, 50);
        }
    }

    /**
     * Splits milliseconds into whole hours, the minutes left over and the seconds left over. For
     * example, 3723500 ms gives 1 h, then 62 − 60 = 2 min, then 3723 − 3720 = 3 s, which formats
     * as "01:02:03".
     */
    public String convert(int millis) throws ParseException {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Restarts playback whenever the video is not playing on return, including after it finished
     * or was paused by the chooser.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!video.isPlaying()) {
            video.start();
            mediaclick = true;
            seekprogress();
            play.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback and the 50 ms ticker stop while the screen is away; onResume starts both again.
        video.pause();
        mediaclick = false;
        handler.removeCallbacks(seekRunnable);
    }

    /**
     * Shows a non-cancelable progress dialog and makes sure the output folder exists. It then
     * fixes the output file in the field that compress and its success callback read.
     */
    public void compressVideo() {
        progressBar.setMessage("Compressing Video, it may take some time..");
        progressBar.setCancelable(false);
        progressBar.show();
        String root = Environment.getExternalStorageDirectory().toString();

        try {
            newDir = new File(root + "/VideoEditor_Video");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // mkdir creates only the last folder level, under the external storage root.
        if (!newDir.exists()) {
            newDir.mkdir();
        }
        // The name is built from the day of month and a 12-hour clock time with an AM/PM marker:
        // on the 7th at 3:04:05 PM in an English locale it becomes "Compress07-03-04-05-PM.mp4".
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh-mm-ss-a");
        String out = "Compress" + sdf.format(new Date()) + "-" + sdf1.format(new Date()) + ".mp4";
        file = new File(newDir,out);

        compress();
    }

    /**
     * Runs ffmpeg to re-encode the video with libx264 at the "ultrafast" preset and the chosen
     * CRF, and copies the audio stream unchanged. The source duration is passed so that progress
     * can be reported as a fraction.
     */
    public void compress() {
        try {
            complex = new String[]{"ffmpeg", "-i", videoPath, "-c:v", "libx264", "-preset", "ultrafast", "-crf", level, "-c:a", "copy", file.toString()};
            FFmpegCmd.exec(complex, VideoUitls.getDuration(videoPath), new OnEditorListener() {
                @Override
                public void onSuccess() {
                    // Callbacks can arrive after the screen is gone, so each one returns early
                    // once isDestroyed is true; that check exists only from API 17.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    // Dialog, gallery and navigation work is posted to the main thread through
                    // runOnUiThread, since views must be touched there.
                    CompressVideo.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                            // The gallery is told about the new file before VideoPlayer opens it
                            // via the "filenew" extra; the interstitial, if loaded, is shown over
                            // it.
                            ImageUtility.getInstance().updateGallery(CompressVideo.this, file.getPath());
                            Intent intent = new Intent(CompressVideo.this, VideoPlayer.class);
                            intent.putExtra("filenew", file.getPath());
                            intent.putExtra("value", 1);
                            startActivity(intent);
                            if (interstitial.isLoaded()) {
                                interstitial.show();
                            }
                        }
                    });
                }

                @Override
                public void onFailure() {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    CompressVideo.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                        }
                    });
                }

                @Override
                public void onProgress(float progress) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }
                    // The fraction becomes a whole percentage, so 0.456 gives 45. Values above 100
                    // are dropped rather than shown.
                    final int valueProgress = (int) (progress * 100);
                    if (valueProgress > 100) {
                        return;
                    }
                    CompressVideo.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMessage("Processing.. " + valueProgress + "%");
                            System.out.println("Progress: " + valueProgress);
                        }
                    });
                }
            });
        } catch (Throwable e) {
            // Any error thrown while building or starting the command closes the dialog, so the
            // non-cancelable dialog does not stay on screen.
            e.printStackTrace();
            progressBar.dismiss();
        }
    }
    InterstitialAd interstitial;
}
