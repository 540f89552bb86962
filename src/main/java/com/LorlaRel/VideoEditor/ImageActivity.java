/*
 * Plays the video whose path arrives in the "path" extra, keeps a seek bar and a "played / total"
 * label in step with playback, and saves the current frame as a JPEG. The length read by
 * lengthvideo before playback sets the seek bar range and the delay used by showPlayIconAtEnd. The
 * onEverySecond loop, started from the prepared listener and again from the play button, moves the
 * bar while the video plays, and each chronometer tick rewrites the label. A screenshot tap
 * pauses, stores the position in microseconds in the time field, which getVideoFrame reads, writes
 * that frame through storeImage and opens VideoPlayer with the saved path.
 */
package com.LorlaRel.VideoEditor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;

public class ImageActivity extends Activity {

    Uri selectedImage;
    InterstitialAd interstitial;
    boolean connected = false;
    ScheduledExecutorService worker;
    /////////////////////////
    VideoView video;
    ImageView screenshot, play, pause, back;
    SeekBar seekbar;
    Chronometer timer;
    TextView seektime, timertext;
    /**
     * maxValue is the video length in milliseconds from lengthvideo and is the seek bar maximum;
     * countUp is the whole seconds played, set on each chronometer tick.
     */
    int maxValue,countUp;
    private String countText;                    //TIME COUNTER STRING
    private String durationText;
    // keeps the seek bar in step with playback while the video plays
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (seekbar != null) {
                seekbar.setProgress(video.getCurrentPosition());
            }
            if (video.isPlaying()) {
                // Reschedules itself only while playing, so the loop ends on pause or completion.
                // The onPrepared listeners and the play button post it again.
                seekbar.postDelayed(onEverySecond, 1000);
            }
        }
    };
    //////////////////////////
    String path, root, fotoname, absolutePath, pathvideo;
    File newDir, file;
    Intent intent;
    /**
     * Frame time in microseconds, set by the screenshot handler just before getVideoFrame reads
     * it.
     */
    public int time;
    private FileOutputStream out;
    /**
     * Frame returned by getVideoFrame; storeImage compresses this field, so it must be set before
     * storeImage runs.
     */
    Bitmap photo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imageactivity);

        ////////////////////////////  ADD /////////////////////////
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .addTestDevice(getString(R.string.testDeviceId))
                .build();
        mAdView.loadAd(adRequest);
        // The interstitial is loaded now but shown only after a successful screenshot, and only if
        // loading has finished by then.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest1 = new AdRequest.Builder()
                .addTestDevice(getString(R.string.testDeviceId))
                .build();
        interstitial.loadAd(adRequest1);
        ////////////////////////////////  ADS  /////////////////////////////////
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection state is read once here. The banner stays hidden for this screen unless
        // mobile or Wi-Fi was connected at creation. A device without a mobile radio has no mobile
        // network info.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobile != null && mobile.getState()
                == NetworkInfo.State.CONNECTED) || connectivityManager.getNetworkInfo(
                    ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            //if connected with internet
            connected = true;
            mAdView.setVisibility(View.VISIBLE);
        } else {
            //if not connected with internet
            connected = false;
            mAdView.setVisibility(View.GONE);
        }
        //////////////////
        intent = getIntent();
        // Path of the video to play; the duration lookup, the VideoView and the frame grab all
        // read this same string.
        pathvideo = intent.getStringExtra("path");

          /////////////////////////
        video = (VideoView) findViewById(R.id.video);
        video.setVideoPath(pathvideo);
        screenshot = (ImageView) findViewById(R.id.screenshot);
        play = (ImageView) findViewById(R.id.play);
        pause = (ImageView) findViewById(R.id.pause);
        back = (ImageView) findViewById(R.id.back);
        seekbar = (SeekBar) findViewById(R.id.seekbar);
        timer = (Chronometer) findViewById(R.id.timer);
        timertext = (TextView) findViewById(R.id.timertext);

        // The length is read before playback starts so the seek bar maximum and the end-icon delay
        // have it; an unreadable path or missing duration makes lengthvideo throw here, ending
        // onCreate.
        maxValue = lengthvideo(pathvideo);
        video.start();
        pause.setVisibility(View.VISIBLE);
        play.setVisibility(View.GONE);
        //play
        showPlayIconAtEnd();
        timer.start();
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                seekbar.setMax(maxValue);
                // First update after 500 ms; onEverySecond then repeats every 1000 ms while the
                // video plays.
                seekbar.postDelayed(onEverySecond, 500); // every second calls
            }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end the controls return to play and the bar is set to 0; the video
                // position itself is not moved here.
                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                seekbar.setProgress(0);
            }
        });





        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                pause.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);

                // Pausing also ends the seek bar loop, since onEverySecond reschedules itself only
                // while the video is playing.
                video.pause();

            }
        });





        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play.setVisibility(View.GONE);
                pause.setVisibility(View.VISIBLE);

                video.start();
                // A video that is already prepared fires no new prepared listener, so the seek bar
                // loop is started here too, replacing one still pending from before the pause.
                seekbar.removeCallbacks(onEverySecond);
                seekbar.postDelayed(onEverySecond, 500);
                // Replaces the listener from onCreate with one doing the same work; it only runs
                // if the video is prepared again.
                video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        seekbar.setMax(maxValue);
                        seekbar.postDelayed(onEverySecond, 500); // every second calls

                    }

                });

            }
        });
        screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                video.pause();

                // VideoView reports milliseconds and getFrameAtTime takes microseconds, so 12,345
                // ms becomes 12,345,000.
                time = video.getCurrentPosition() * 1000;
                photo = getVideoFrame(pathvideo);
                // The image is saved before the next screen opens; a null path means the write
                // failed, so neither VideoPlayer nor the gallery update gets a path.
                String fileNew = storeImage();
                if (fileNew == null) {
                    Toast.makeText(ImageActivity.this, R.string.failedToSaveImage, Toast.LENGTH_LONG).show();
                    return;
                }


                Intent intent = new Intent(ImageActivity.this, VideoPlayer.class);
                intent.putExtra("filenew", fileNew);
                startActivity(intent);
                // Hands the saved path to ImageUtility.updateGallery after VideoPlayer has been
                // started.
                ImageUtility.getInstance().updateGallery(ImageActivity.this, fileNew);
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }


            }
        });
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags seek the video; the progress set by onEverySecond also fires this
                // callback, but with fromUser false, so it does not seek back into the video.
                if (fromUser) {
                    video.seekTo(progress);
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {


                // Whole seconds of playback: the int division drops the fraction, e.g. 75,400 ms
                // gives 75.
                countUp = video.getCurrentPosition() / 1000;
                ////////////DURATION/////////////////////

                int duration = maxValue / 1000;
                // Seconds under ten get a leading zero: 125,000 ms gives 125 s, 125 / 60 = 2 and
                // 125 % 60 = 5, so "2:05"; 75 s gives "1:15".
                if (duration % 60 <= 9) {
                    durationText = duration / 60 + ":" + "0" + duration % 60;
                } else {
                    durationText = duration / 60 + ":" + duration % 60;
                }
                ///////////////////////////////////////

                ////////////COUNTER///////////////////
                if (countUp % 60 <= 9) {
                    // Same format for the played time, so the label reads for example "0:07 /
                    // 2:05".
                    countText = countUp / 60 + ":" + "0" + countUp % 60;
                } else {
                    countText = countUp / 60 + ":" + countUp % 60;
                }
                ///////////////////////////////////////
                timertext.setText(countText + " / " + durationText);
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Opens a new retriever on the path and takes the frame at the time field, in microseconds;
     * with no option given, the platform picks the nearest sync frame, so the image can sit a
     * little before the paused position. The release call is wrapped because it declares
     * IOException on newer platforms.
     */
    private Bitmap getVideoFrame(String pathvideo) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(pathvideo);

        Bitmap bmp = retriever.getFrameAtTime(time);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bmp;
    }

    /**
     * Posts on a Handler of the calling (main) thread with a delay of maxValue ms; pausing or
     * seeking the video does not move that delay.
     */
    public void showPlayIconAtEnd() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                play.setImageDrawable(getResources().getDrawable(R.drawable.play));
            }
        }, maxValue);
    }

    /**
     * Returns the length in milliseconds parsed from the metadata string, for example "125000"
     * gives 125000; the long is cast to int, which holds lengths up to about 24.8 days.
     */
    public int lengthvideo(String Url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(Url);
        int duration = (int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Writes photo as a quality-100 JPEG into VideoEditor_Image under external storage and returns
     * its path. The name joins the day of the month with the 12-hour time and the am/pm marker, so
     * the 7th at 3:04:05 PM gives "Image07-03-04-05-PM.jpg" in an English locale.
     */
    public String storeImage() {
        root = Environment.getExternalStorageDirectory().toString();
        newDir = new File(root + "/VideoEditor_Image");
        // mkdir creates only this last folder; if it fails, opening the stream below throws and
        // the method returns null.
        if (!newDir.exists()) {
            newDir.mkdir();
        }

        SimpleDateFormat df = new SimpleDateFormat("dd");
        SimpleDateFormat time = new SimpleDateFormat("hh-mm-ss-a");
        String name = "Image" + df.format(new Date()) + "-" + time.format(new Date()) + ".jpg";

        file = new File(newDir, name);
        absolutePath = file.getAbsolutePath();

        // When the frame is missing or can't be written, the broken file is removed and null is
        // returned.
        try {
            out = new FileOutputStream(file);
            try {
                photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            file.delete();
            return null;
        }
        return file.getPath();
    }

    /**
     * Maps a percent from 0 to 100 onto a duration cut to whole seconds: progress 50 of 90,500 ms
     * uses 90 s, gives 45 and returns 45,000 ms.
     */
    public int progressToTimer(int progress, int totalDuration) {
        totalDuration = totalDuration / 1000;
        int currentDuration = (int) ((((double) progress) / 100) * totalDuration);

        // return current duration in milliseconds
        return currentDuration * 1000;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts playback on every resume; the first resume comes right after the start call in
        // onCreate.
        if (video != null) {
            video.start();
        }
    }

}
