package com.LorlaRel.VideoEditor;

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
import android.widget.Toast;
import android.widget.VideoView;

import com.LorlaRel.VideoEditor.component.EpEditorCustom;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Previews the video from the "path" extra and puts a music file from VideoEditor_Music under it,
 * cut to the shorter of the two.
 */
public class AudioToVideo extends Activity implements View.OnClickListener {
    VideoView video;
    ImageView play;
    SeekBar seekbar;
    Handler able;
    TextView music;
    File newDir;
    boolean mediaclick = false;
    String myInt;
    Runnable able2;
    File file;
    AlertDialog alert;
    boolean connected = false;
    TextView righttext;
    public ProgressDialog progressBar;
    InterstitialAd interstitial;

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

        interstitial = new InterstitialAd(AudioToVideo.this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build();
        interstitial.loadAd(adRequest);

        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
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
        progressBar = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);
        music = (TextView) findViewById(R.id.music);
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (video.isPlaying()) {
                    video.pause();
                    play.setVisibility(View.VISIBLE);
                    mediaclick = false;
                    able.removeCallbacks(able2);
                }
                // The music files are the ones Extractmusic writes.
                File[] list = new File(Environment.getExternalStorageDirectory() + "/VideoEditor_Music").listFiles();
                final ArrayList<File> songs = new ArrayList<>();
                if (list != null) {
                    for (File f : list) {
                        if (f.isFile()) {
                            songs.add(f);
                        }
                    }
                }
                if (songs.isEmpty()) {
                    Toast.makeText(AudioToVideo.this, R.string.noMusicFound, Toast.LENGTH_LONG).show();
                    return;
                }
                final CharSequence[] items = new CharSequence[songs.size()];
                for (int i = 0; i < songs.size(); i++) {
                    items[i] = songs.get(i).getName();
                }
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(AudioToVideo.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialogBuilder.setTitle("Select Music");
                alertDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        video.pause();
                        addMusic(songs.get(which).getPath());
                        alert.dismiss();
                    }
                });
                alert = alertDialogBuilder.create();
                alert.show();
            }
        });
        music.setText("Add Music");
        music.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.videotoaudio), null, null);
        seekbar = (SeekBar) findViewById(R.id.progress);
        able = new Handler();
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
        myInt = intent.getStringExtra("path");

        able2 = new Runnable() {
            @Override
            public void run() {
                seekprogress();
            }
        };

        seekbar.setMax(lengthvideo(myInt));
        video.setVideoPath(myInt);
        video.start();
        mediaclick = true;
        seekprogress();
        play.setVisibility(View.GONE);
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                play.setVisibility(View.VISIBLE);
                mediaclick = false;
                able.removeCallbacks(able2);
            }
        });

    }

    @Override
    public void onClick(View view) {

    }

    @SuppressLint({"NewApi", "InlinedApi"})
    public int lengthvideo(String s) {
        MediaMetadataRetriever retreiver = new MediaMetadataRetriever();
        retreiver.setDataSource(s);
        return (int) Long.parseLong(retreiver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
    }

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
            able.postDelayed(able2, 50);
        }
    }

    public String convert(int millis) throws ParseException {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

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

    public void addMusic(String audioPath) {
        progressBar.show();
        progressBar.setMessage("Please Wait...");
        progressBar.setCancelable(false);
        String root = Environment.getExternalStorageDirectory().toString();
        newDir = new File(root + "/VideoEditor_Video");
        if (!newDir.exists()) {
            newDir.mkdir();
        }
        SimpleDateFormat sdf = new SimpleDateFormat("dd");
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh-mm-ss-a");
        // Example: "Music07-03-15-42-PM.mp4" for a run at 3:42:xx PM on the 7th.
        file = new File(newDir, "Music" + sdf.format(new Date()) + "-" + sdf1.format(new Date()) + ".mp4");

        // EpEditorCustom relays these callbacks on the UI thread.
        EpEditorCustom.getInstance().addMusic(this, myInt, audioPath, file.getPath(), true, new OnEditorListener() {
            @Override
            public void onSuccess() {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                ImageUtility.getInstance().updateGallery(AudioToVideo.this, file.getPath());

                Intent intent = new Intent(AudioToVideo.this, VideoPlayer.class);
                intent.putExtra("filenew", file.getPath());
                intent.putExtra("value", 1);
                startActivity(intent);
                if (interstitial.isLoaded()) {
                    interstitial.show();
                }
            }

            @Override
            public void onFailure() {
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                Toast.makeText(AudioToVideo.this, R.string.failedToAddMusic, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgress(float progress) {
                final int valueProgress = (int) (progress * 100);
                if (valueProgress > 100) {
                    return;
                }
                progressBar.setMessage("Processing.. " + valueProgress + "%");
            }
        });
    }
}
