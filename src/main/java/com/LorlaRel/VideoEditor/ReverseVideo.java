/*
 * Plays the video named by the launching Intent's "path" extra, keeps a seek bar and elapsed-time
 * label in step with playback, and reverses the video into a VideoEditor_Video folder on external
 * storage when the music view is tapped. The mediaclick flag and seekRunnable drive a 50 ms
 * polling loop: seekprogress re-posts itself through handler only while mediaclick is true. For
 * that reason every place that pauses or ends playback clears the flag and removes the callback.
 * When reversal succeeds, the output is registered with the gallery and opened in VideoPlayer, and
 * the interstitial requested in onCreate is shown if it has loaded.
 */
package com.LorlaRel.VideoEditor;

import VideoHandle.EpEditor;
import VideoHandle.OnEditorListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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

public class ReverseVideo extends Activity implements View.OnClickListener
{

    InterstitialAd interstitial;
    TextView music;
    ImageView play;
    VideoView video;
    TextView righttext;
    SeekBar seekbar;
    Handler handler;
    Runnable seekRunnable;
    /**
     * True while playback runs; seekprogress reads it to decide whether to schedule the next tick,
     * so it is always cleared together with removing seekRunnable.
     */
    boolean mediaclick = false;
    String level = "20";
    File myDir;
    File newDir;
    File newDir1;
    String path;
    File file;
    boolean connected = false;
    String[] complex;
    AlertDialog alert;
    /**
     * Assigned in reverseVideo and read later by the success callback to register and open the
     * result; each new reversal overwrites it.
     */
    File outputFile;

    /**
     * One dialog for every reversal: reverseVideo shows it as non-cancelable, onProgress rewrites
     * its message, and onSuccess or onFailure dismisses it.
     */
    public ProgressDialog progressBar;

    /**
     * Wires views and ads, then starts playback at once with mediaclick set and the loop running.
     * The seek bar's max is the file duration in milliseconds, the same unit
     * VideoView.getCurrentPosition reports, so progress and max line up.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videotomp3);

        AdView mAdView = (AdView) findViewById(R.id.adView);

        AdRequest built = new AdRequest.Builder().addTestDevice("TEST_DEVICE_ID_PLACEHOLDER").addTestDevice(getString(R.string.testDeviceId)).build();
        mAdView.loadAd(built);
        interstitial = new InterstitialAd(ReverseVideo.this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));

        //    Create ad request.
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build();

        //    Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Show the banner only when mobile data or Wi-Fi is connected.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The connected flag set below is the only record kept of this check. A device without a
        // mobile radio has no mobile network info.
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED)
        {
            connected = true;
            mAdView.setVisibility(View.VISIBLE);
        }
        else
        {
            connected = false;
            mAdView.setVisibility(View.GONE);
        }


        ImageView back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                finish();
            }
        });
        righttext = (TextView) findViewById(R.id.righttext);

        progressBar = new ProgressDialog(ReverseVideo.this, R.style.AppCompatAlertDialogStyle);
        progressBar.setMessage("Reversing Video...");


        music = (TextView) findViewById(R.id.music);

        music.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {


                // Pausing first brings back the play button and stops the 50 ms loop, leaving the
                // player in the same state as after completion while the reversal runs.
                if (video.isPlaying())
                {

                    video.pause();
                    play.setVisibility(View.VISIBLE);
                    mediaclick = false;
                    handler.removeCallbacks(seekRunnable);
                }

                reverseVideo(path);


            }
        });
        music.setText("Reverse Video");
        music.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(ReverseVideo.this, R.drawable.reverse), null, null);


        seekbar = (SeekBar) findViewById(R.id.progress);

        handler = new Handler();
        play = (ImageView) findViewById(R.id.play);


        play.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // mediaclick is set before seekprogress is called; in the other order seekprogress
                // would see false and not re-post itself.
                video.start();
                mediaclick = true;
                play.setVisibility(View.GONE);
                seekprogress();

            }
        });
        video = (VideoView) findViewById(R.id.video);


        path = getIntent().getStringExtra("path");

        // A single instance is kept so handler.removeCallbacks can cancel the pending tick; a new
        // Runnable for each post could not be removed this way.
        seekRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                seekprogress();
            }
        };

        seekbar.setMax(lengthvideo(path));

        video.setVideoPath(path);
        video.start();
        mediaclick = true;
        seekprogress();

        play.setVisibility(View.GONE);


        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                play.setVisibility(View.VISIBLE);
                mediaclick = false;
                handler.removeCallbacks(seekRunnable);


            }
        });


    }

    /**
     * Asks MediaMetadataRetriever whether the file reports audio. The value is the string "yes"
     * when it does, and null or any other value counts as no audio. The result is passed as the
     * fourth argument to EpEditor.reverse.
     */
    private boolean isVideoHaveAudioTrack(String filePath)
    {

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(filePath);
        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (hasAudio != null && hasAudio.equals("yes"));

    }

    /*Reverse Video Audio*/
    private void reverseVideo(String path)
    {
        // The dialog cannot be dismissed by an outside touch or by back, so the user waits until a
        // callback dismisses it.
        progressBar.show();
        progressBar.setCanceledOnTouchOutside(false);
        progressBar.setCancelable(false);


        File outputDir = new File(Environment.getExternalStorageDirectory(), "VideoEditor_Video");
        if (!outputDir.exists())
        {
            outputDir.mkdirs();
        }
        SimpleDateFormat df = new SimpleDateFormat("dd");
        SimpleDateFormat df1 = new SimpleDateFormat("hh-mm-ss-a");
        // The name joins the two-digit day of month with the 12-hour time and AM/PM marker. For
        // example, the 7th at 3:04:05 PM in an English locale gives Reverse07-03-04-05-PM.mp4. Two
        // runs with the same day of month and the same clock time to the second produce the same
        // name.
        String str = "Reverse" + df.format(new Date()) + "-" + df1.format(new Date()) + ".mp4";

        outputFile = new File(outputDir, str);

        // Each callback passes its UI work to runOnUiThread, so dialog changes and activity
        // launches happen on the main thread whatever thread the editor calls from.
        EpEditor.reverse(path, outputFile.getPath(), true, isVideoHaveAudioTrack(path), new OnEditorListener()
        {
            @Override
            public void onSuccess()
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // The isShowing check keeps dismiss from acting on a dialog that is
                        // already gone.
                        if (progressBar.isShowing())
                        {
                            progressBar.dismiss();
                        }

                        // The new file is registered with the gallery before VideoPlayer opens it;
                        // VideoPlayer receives the path under "filenew" and the number 1 under
                        // "value".
                        ImageUtility.getInstance().updateGallery(ReverseVideo.this, outputFile.getPath());
                        Intent intent = new Intent(ReverseVideo.this, VideoPlayer.class);
                        intent.putExtra("filenew", outputFile.getPath());
                        intent.putExtra("value", 1);
                        startActivity(intent);

                        // The interstitial appears only if its load from onCreate has finished;
                        // otherwise this run shows none.
                        if (interstitial.isLoaded())
                        {
                            interstitial.show();
                        }
                    }
                });
            }

            @Override
            public void onFailure()
            {
                runOnUiThread(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        if (progressBar.isShowing())
                        {
                            progressBar.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onProgress(float progress)
            {
                // Scales progress by 100, so 0.375 gives 37 once the int cast drops the fraction.
                // Values above 100 are dropped before any UI work is posted.
                final int value = (int) (progress * 100);
                if (value > 100)
                {
                    return;

                }
                else
                {

                    runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                            progressBar.setMessage("Processing.. " + value + "%");
                            System.out.println("Progress: " + value);
                        }
                    });
                }


            }
        });
    }

    /**
     * Reads the duration metadata, a decimal string of milliseconds, and narrows it to int for
     * SeekBar.setMax. For example, "125000" gives 125000, which is 2 minutes 5 seconds; durations
     * past Integer.MAX_VALUE ms, about 24.8 days, would wrap in the cast.
     */
    @SuppressLint({"NewApi", "InlinedApi"})
    public int lengthvideo(String path)
    {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);
        int duration = (int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return duration;

    }

    // Updates the seek bar and time label, re-posting itself while playing.
    private void seekprogress()
    {

        // The bar and the label both read the current position in milliseconds, the unit
        // lengthvideo used for the bar's max.
        if (video != null)
        {
            seekbar.setProgress(video.getCurrentPosition());
            try
            {
                righttext.setText(convert(video.getCurrentPosition()));

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }

        }

        // Re-posting only while mediaclick is true is what ends the loop. Clearing the flag alone
        // stops it after at most one more tick, while removeCallbacks cancels the pending tick at
        // once.
        if (mediaclick)
        {
            handler.postDelayed(seekRunnable, 50);
        }

    }

    /**
     * Splits milliseconds into whole hours, minutes within the hour and seconds within the minute
     * by subtracting the larger units already counted. For example, 3725000 ms is 1 h, 62 − 60 = 2
     * min and 3725 − 3720 = 5 s, giving 01:02:05.
     */
    public String convert(int time) throws ParseException
    {

        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(time), TimeUnit.MILLISECONDS.toMinutes(time) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(time)), TimeUnit.MILLISECONDS.toSeconds(time) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(time)));

    }

    /**
     * Also runs right after onCreate. It starts playback and the loop whenever the view reports it
     * is not playing, including after onPause or after the video reached its end.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (!video.isPlaying())
        {
            video.start();
            mediaclick = true;

            seekprogress();

            play.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Playback and the 50 ms loop stop while the screen is away; onResume starts both again.
        video.pause();
        mediaclick = false;
        handler.removeCallbacks(seekRunnable);
    }

    /**
     * Required by the implemented View.OnClickListener; the views here use their own anonymous
     * listeners instead.
     */
    @Override
    public void onClick(View v)
    {

    }
}
