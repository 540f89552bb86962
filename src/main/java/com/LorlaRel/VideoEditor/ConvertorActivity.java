/*
 * A screen with the same player, seek bar and time label, but its chooser offers six container
 * extensions. The conversion copies the video and audio streams into the chosen container without
 * re-encoding them. The flow runs through the fields: onCreate starts playback and the
 * seekRunnable ticker, and a tap on the music label pauses playback and opens the format list.
 * Each choice deletes the previous output file and calls convertVideo, which fixes a timestamped
 * output file that compress hands to FFmpegCmd. The listener callbacks move to the UI thread to
 * update or close the progress dialog, and on success they register the file with the gallery and
 * open VideoPlayer.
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

public class ConvertorActivity extends Activity implements View.OnClickListener {
    String path, path1;
    VideoView video;
    ImageView play;
    SeekBar seekbar;
    Handler handler;
    TextView music;
    File newDir, newDir1;
    /**
     * While true, seekprogress keeps reposting seekRunnable every 50 ms; onPause, the chooser and
     * playback completion clear it.
     */
    boolean mediaclick = false;
    String videoPath;
    Runnable seekRunnable;
    /**
     * Output of the most recent conversion; every chooser branch deletes it, if it exists, before
     * starting another run, so only the newest result stays on disk.
     */
    File file;
    String level = "20";
    AlertDialog alert;
    boolean connected = false;
    TextView righttext;
    public ProgressDialog progressBar;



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

        // The interstitial is requested once here and shown only after a successful conversion,
        // and only if it has finished loading by then.
        interstitial = new InterstitialAd(ConvertorActivity.this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build();
        interstitial.loadAd(adRequest);

        // Ads are requested above before connectivity is checked; this check only decides whether
        // the banner stays in the layout.
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The banner is visible only while the mobile or Wi-Fi network reports CONNECTED. A device
        // without a mobile radio has no mobile network info.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            mAdView.setVisibility(View.VISIBLE);
            connected = true;
        } else {
            connected = false;
            mAdView.setVisibility(View.GONE);
        }
        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        righttext = (TextView) findViewById(R.id.righttext);
        // No message is set here. convertVideo sets one on every run.
        progressBar = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        music = (TextView) findViewById(R.id.music);
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops playback and the ticker before showing the format list, so the seek bar
                // stays still while the dialog is open.
                if (video.isPlaying()) {
                    video.pause();
                    play.setVisibility(View.VISIBLE);
                    mediaclick = false;
                    handler.removeCallbacks(seekRunnable);
                }
                final CharSequence[] items = {".mp4", ".mkv",
                        ".flv", ".mov", ".3gp", ".avi"};
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ConvertorActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialogBuilder.setTitle("Select Video Format");
                alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The six branches differ only in the extension they pass. For example,
                        // which 3 gives ".mov" and a file such as "Convert07-03-04-05-PM.mov".
                        if (which == 0) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".mp4");
                        } else if (which == 1) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".mkv");
                        } else if (which == 2) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".flv");
                        } else if (which == 3) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".mov");
                        } else if (which == 4) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".3gp");
                        } else if (which == 5) {
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                            video.pause();
                            convertVideo(".avi");
                        }
                        // convertVideo has already shown the progress dialog by this point, and
                        // the chooser is closed after it.
                        alert.dismiss();
                    }
                });
                alert = alertDialogBuilder.create();
                alert.show();
            }
        });
        music.setText("Convert Video");
        music.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.vdconvert), null, null);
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

        // One Runnable is kept so removeCallbacks can cancel the tick that is still waiting in the
        // handler.
        seekRunnable = new Runnable() {
            @Override
            public void run() {
                seekprogress();
            }
        };

        // The seek bar works in milliseconds, taken from the file's duration metadata, matching
        // getCurrentPosition.
        seekbar.setMax(lengthvideo(videoPath));
        video.setVideoPath(videoPath);
        video.start();
        mediaclick = true;
        seekprogress();
        play.setVisibility(View.GONE);
        // When playback ends, the play button returns and the ticker stops until the user taps
        // play.
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(View.VISIBLE);
                mediaclick = false;
                handler.removeCallbacks(seekRunnable);
            }
        });

    }

    InterstitialAd interstitial;

    @Override
    public void onClick(View view) {

    }

    /**
     * Parses the duration metadata, a millisecond count stored as text, and narrows it to int.
     * That range covers about 24 days of video.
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
     * Writes the current position to the seek bar and the time label, then schedules itself again
     * 50 ms later while mediaclick is set.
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
     * Gives hours, then the minutes and seconds left over after whole units. For example, 59999 ms
     * gives 0 h, 0 min and 59 s, which formats as "00:00:59"; the fractional second is cut off.
     */
    public String convert(int millis) throws ParseException {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }
    /**
     * Restarts playback on return whenever the video is not playing, even if it had ended or been
     * paused for the chooser.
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

    /**
     * Stops playback and cancels the pending tick; onResume starts both again.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Playback and the 50 ms ticker stop while the screen is away; onResume starts both again.
        video.pause();
        mediaclick = false;
        handler.removeCallbacks(seekRunnable);
    }

    /**
     * Shows a non-cancelable wait dialog, makes sure the output folder exists, and stores the
     * target file before compress reads it.
     */
    public void convertVideo(String ext) {
        progressBar.show();
        progressBar.setMessage("Please Wait...");
        progressBar.setCancelable(false);
        String root = Environment.getExternalStorageDirectory().toString();

        try {
            newDir = new File(root + "/VideoEditor_Video");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // mkdir creates only the final folder, directly under the external storage root.
        if (!newDir.exists()) {
            newDir.mkdir();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh-mm-ss-a");
        // Day of month plus a 12-hour time with an AM/PM marker, then the chosen extension. On the
        // 7th at 3:04:05 PM in an English locale with ".mkv", this gives
        // "Convert07-03-04-05-PM.mkv".
        String out = "Convert" + sdf.format(new Date()) + "-" + sdf1.format(new Date()) + ext;
        file = new File(newDir, out);


        compress();
    }
    /**
     * ffmpeg copies both streams as they are and picks the output container from the file's
     * extension. If the container cannot hold the source codecs, the run fails and onFailure only
     * closes the dialog.
     */
    public void compress() {
        try {
            FFmpegCmd.exec(new String[]{"ffmpeg", "-i", videoPath, "-vcodec", "copy", "-acodec", "copy", "-preset",
                    "ultrafast", file.toString()}, VideoUitls.getDuration(videoPath), new OnEditorListener() {
                @Override
                public void onSuccess() {
                    // Every callback returns early once the activity is destroyed; isDestroyed
                    // exists only from API 17, so older devices skip this check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        if (isDestroyed()) {
                            return;
                        }
                    }

                    // Views and navigation are handled on the main thread through runOnUiThread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (progressBar.isShowing()) {
                                progressBar.dismiss();
                            }
                            // The gallery learns of the new file first, then VideoPlayer opens it
                            // through the "filenew" extra along with "value" set to 1.
                            ImageUtility.getInstance().updateGallery(ConvertorActivity.this, file.getPath());

                            Intent intent = new Intent(ConvertorActivity.this, VideoPlayer.class);
                            intent.putExtra("filenew", file.getPath());
                            intent.putExtra("value", 1);
                            startActivity(intent);
                            // The interstitial appears on top of VideoPlayer only if its load has
                            // completed.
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
                    runOnUiThread(new Runnable() {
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
                    // Converts the reported fraction to a whole percentage, so 0.73 gives 73;
                    // anything above 100 is ignored.
                    final int valueProgress = (int) (progress * 100);
                    if (valueProgress > 100) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setMessage("Processing.. " + valueProgress + "%");
                            System.out.println("Progress: " + valueProgress);
                        }
                    });
                }
            });
        } catch (Throwable e) {
            // Errors while starting the command close the wait dialog, which the user could not
            // dismiss otherwise.
            e.printStackTrace();
            progressBar.dismiss();
        }
    }
}
