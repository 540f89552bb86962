/*
 * Plays a video given by path on a TextureView, lets the user pick a start and an end on a
 * timeline view, and writes the span between them to a new MP4 file. onCreate reads the path and
 * the isNeedResult flag from the intent, sizes the preview with resize and wires the timeline,
 * play, back and confirm controls. The player is built only once the texture surface exists, and
 * start then begins playback and seek bar polling. Confirming runs PostTrimAsyncTask, which calls
 * trimVideo in the background and then goBackAndReopenVideo, which either returns the file to the
 * caller or opens it in VideoPlayer.
 */
package com.LorlaRel.VideoEditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.LorlaRel.VideoEditor.Model.VideoTimelineView;
import com.coremedia.iso.boxes.Container;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.googlecode.mp4parser.FileDataSourceImpl;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.WritableByteChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own SurfaceTextureListener so the player is created only after mTextureView reports
 * a surface; its View.OnClickListener body is empty, and each control gets its own anonymous
 * listener instead.
 */
public class Trimonly extends Activity implements TextureView.SurfaceTextureListener,View.OnClickListener {

    /**
     * Shown as non-cancelable while the background trim runs, and dismissed in onPostExecute
     * before the result is handled.
     */
    ProgressDialog mProgressDialog;
    /**
     * True when playback was paused by the activity itself (timeline drag, confirm, onPause or
     * before returning a result); onResume checks it.
     */
    boolean pausecheck=false;
    TextureView mTextureView;

    String trimmedPath=null;
    MediaPlayer mMediaPlayer;

    ImageView correct, back, play;

    /** Path of the video being trimmed */
    String finalpath;

    Handler handler;
    Runnable seekRunnable;

    /** Output directory */
    File newDir;

    /**
     * minValue and maxValue hold the selected range in milliseconds, starting at 0 and the full
     * duration; the confirm handler and the trim task read them.
     */
    float maxValue, minValue, lastProgress;

    /**
     * Copied from MainActivity's static fields; resize fits the preview into a box derived from
     * them.
     */
    int width,height;
    /**
     * Length in milliseconds from the file's metadata; the timeline's 0..1 fractions are
     * multiplied by it.
     */
    int duration;

    int pro=50;
    /**
     * Gates seek bar polling: seekprogress reposts itself only while this is true and the player
     * is playing.
     */
    boolean mediaclick=false;

    /**
     * Its max is set to the player's duration in milliseconds, so player positions are passed to
     * setProgress unchanged.
     */
    SeekBar progress;

    TextView textleft,textright;

    int videoWidth;
    int videoHeight;
    /**
     * Preview size computed by resize and applied to the texture view in initMediaPlayer.
     */
    int newwidth,newheight;
    VideoTimelineView videoTimelineView;
    String urlsave;
    InterstitialAd interstitial;

    /**
     * Set to true only when the mobile or Wi-Fi network reports CONNECTED; it also decides whether
     * the banner is shown.
     */
    boolean connected=false;

    private String workingPath;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // resize and initViews must run before the surface callback fires, since initMediaPlayer
        // reads newwidth and newheight; initViews also finds play, which is used below.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trimonly);
        AdView mAdView1 = (AdView) findViewById(R.id.adView);


        // Both ad requests mark the device id from resources as a test device, so that device
        // receives test ads.
        AdRequest adRequest1 = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(getString(R.string.testDeviceId)).build();
        mAdView1.loadAd(adRequest1);

        // The interstitial loads now but is shown only after a saved trim, in
        // goBackAndReopenVideo, and only if it has finished loading by then.
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));

        AdRequest adRequesti = new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build();
        interstitial.loadAd(adRequesti);




        /** Detecting internet connection. */
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // The banner is shown only when the mobile or Wi-Fi network reports CONNECTED. A device
        // without a mobile radio has no mobile network info.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) ||
                connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            //we are connected to a network
            connected = true;
            mAdView1.setVisibility(View.VISIBLE);
        }
        else {
            connected = false;
            mAdView1.setVisibility(View.GONE);
        }



        // isNeedResult keeps its default of false unless the caller passed the extra.
        Intent intent = getIntent();
        finalpath = intent.getStringExtra("path");
        if (intent.hasExtra("isNeedResult")) {
            isNeedResult = intent.getBooleanExtra("isNeedResult", false);
        }

        width = MainActivity.width1;
        height =MainActivity.height;


        resize(finalpath);
        String root = Environment.getExternalStorageDirectory().toString();
        progress = (SeekBar)findViewById(R.id.progress);
        // Saved trims land here when no result is requested; the directory is created up front.
        newDir = new File(root, "VideoEditor_Video");
        /** Creation of directory if not exists */
        if (!newDir.exists()) {
            newDir.mkdirs();
        }
        mProgressDialog = new ProgressDialog(this,R.style.AppCompatAlertDialogStyle);

        initViews();
        // lengthvideo reads the duration metadata, so the range initially covers the whole file.
        maxValue=lengthvideo(finalpath);
        handler = new Handler();
        textleft= (TextView) findViewById(R.id.lefttext);
        textright= (TextView) findViewById(R.id.righttext);
        minValue = 0;
        duration= lengthvideo(finalpath);
        back = (ImageView) findViewById(R.id.back);
        try {
            // The right label starts at the full length, e.g. 75000 ms shows as 00:01:15.
            textright.setText(convert(duration));
        } catch (ParseException e) {
            e.printStackTrace();
        }



        correct = (ImageView) findViewById(R.id.correct);
        workingPath=Environment.getExternalStorageDirectory() + "/VideoEditor_Video";


        // Acts only when a player exists and is paused, and restarts polling, because polling
        // stops whenever playback pauses.
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    mediaclick=true;
                    pausecheck=false;
                    play.setVisibility(View.GONE);
                    seekprogress();
                }
            }
        });
        videoTimelineView = (VideoTimelineView) findViewById(R.id.video_timeline_view);
        videoTimelineView.setVideoPath(finalpath);
        // Both callbacks get a handle position as a fraction of the length. Playback is paused so
        // the preview holds the handle's frame, and seekTo takes duration times the fraction, e.g.
        // 0.25 of 80000 ms seeks to 20000 ms. Exceptions from seeking are swallowed.
        videoTimelineView.setDelegate(new VideoTimelineView.VideoTimelineViewDelegate() {
            @Override
            public void onLeftProgressChanged(float progress1) {
                // Until the surface has produced a player, drags update neither the preview nor
                // the range fields; the confirm handler re-reads the handles anyway.
                if (mMediaPlayer == null) {
                    return;
                }
                try {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        pausecheck=true;
                        mediaclick=false;
                        play.setVisibility(View.VISIBLE);
                    }
                    mMediaPlayer.setOnSeekCompleteListener(null);
                    mMediaPlayer.seekTo((int) (duration * progress1));
                } catch (Exception e) {
                }
                progress.setProgress((int) (duration * progress1));
                // The range end is taken from the view's own left handle, not from the callback
                // argument.
                minValue = videoTimelineView.getLeftProgress() * duration;
                try {
                    textleft.setText(convert((int) minValue));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRightProgressChanged(float progress1) {
                if (mMediaPlayer == null) {
                    return;
                }
                try {
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        pausecheck=true;
                        mediaclick=false;
                        play.setVisibility(View.VISIBLE);
                    }
                    mMediaPlayer.setOnSeekCompleteListener(null);
                    mMediaPlayer.seekTo((int) (duration* progress1));
                } catch (Exception e) {
                }
                progress.setProgress((int) (duration* progress1));
                // The right handle sets the end of the range and its label, just as the left one
                // sets the start.
                maxValue = videoTimelineView.getRightProgress() * duration;
                try {
                    textright.setText(convert((int) maxValue));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        /** Click here to go back. */
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        /** Calling trim-function method. */
        correct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Re-reads both handles at confirm time so the range matches the view even if
                // earlier callbacks returned early.
                minValue = videoTimelineView.getLeftProgress() * duration;
                maxValue = videoTimelineView.getRightProgress() * duration;
                if(mMediaPlayer != null && mMediaPlayer.isPlaying())
                {
                    mMediaPlayer.pause();
                    pausecheck=true;
                    play.setVisibility(View.VISIBLE);
                    mediaclick=false;
                }
                // The checks and the trim start 300 ms after the pause above.
                handler.postDelayed( new Runnable() {

                    @Override
                    public void run() {
                        // Trims only a range that differs from the whole file and spans more than
                        // 2000 ms. With duration 60000 and handles at 0.1 and 0.12, the range is
                        // 6000 to 7200, only 1200 ms, so the too-small message shows; with handles
                        // at 0 and 1 the range is the whole file.
                        if(minValue > 0 || maxValue < duration){
                            if (maxValue-minValue>2000) {
                                new PostTrimAsyncTask(finalpath).execute("");
                            }
                            else
                                Snackbar.make(correct, "Length of range selected is too small!", Snackbar.LENGTH_SHORT).show();

                        }else{
                            Snackbar.make(correct, "Size of original video is selected, no need to trim!", Snackbar.LENGTH_SHORT).show();
                        }
                    }
                }, 300);
            }
        });

        // A single shared instance, so removeCallbacks in recycle and in the completion listener
        // can cancel the pending poll.
        seekRunnable=new Runnable() {
            @Override
            public void run() {
                seekprogress();
            }
        };

    }
    /**
     * Registering the listener leads to onSurfaceTextureAvailable, which creates the player.
     */
    private void initViews(){
        play = (ImageView) findViewById(R.id.play);
        mTextureView = (TextureView)findViewById(R.id.mTextureView);
        mTextureView.setSurfaceTextureListener(this);
    }

    /**
     * Copies the current position to the seek bar and reposts itself every 50 ms. Once playback
     * pauses or ends the chain stops, and the code that resumes playback must call this again.
     */
    private void seekprogress() {

        if (mMediaPlayer != null && mMediaPlayer.isPlaying() ) {
            progress.setProgress(mMediaPlayer.getCurrentPosition());

        }

        if (mediaclick) {
            if (mMediaPlayer.isPlaying()) {
                handler.postDelayed(seekRunnable, 50);
            }
        }
    }

    /**
     * The surface's arrival is the only place the player is created; a failure is only logged.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture arg0, int arg1, int arg2) {
        try {
            initMediaPlayer(arg0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Stops playback and polling, releases the player and nulls the field, so the null checks in
     * the other handlers skip it from then on.
     */
    public void recycle() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mediaclick=false;
                handler.removeCallbacks(seekRunnable);
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Prepares synchronously with finalpath, sizes the view to the computed preview size, attaches
     * a Surface that wraps the texture, then starts playback.
     */
    public void initMediaPlayer(SurfaceTexture arg0) {

        try {

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(finalpath);
            mMediaPlayer.prepare();
            updateTextureViewSize(newwidth, newheight);
            mMediaPlayer.setSurface(new Surface(arg0));

            start();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Centers the texture view in its RelativeLayout parent at the given pixel size.
     */
    private void updateTextureViewSize(int videoWidth, int videoHeight) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.END_OF);

        params.height=videoHeight;
        params.width=videoWidth;

        mTextureView.setLayoutParams(params);
    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture arg0, int arg1, int arg2) { }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {}

    /**
     * Pausing here also stops polling; pausecheck marks the pause for onResume.
     */
    @Override
    protected void onPause() {

        if(mMediaPlayer!=null && mMediaPlayer.isPlaying()){
            mMediaPlayer.pause();
            pausecheck=true;
            mediaclick=false;
        }

        super.onPause();
    }

    /**
     * Restarts a player paused by onPause without restarting polling; otherwise it starts a
     * stopped player and restarts polling. On the first resume the player is usually still null,
     * because the surface comes later and start handles playback.
     */
    @Override
    protected void onResume() {

        play.setVisibility(View.GONE);

        if(pausecheck){
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                mediaclick=true;
                pausecheck=false;
                play.setVisibility(View.GONE);
            }
        }else{
            if (mMediaPlayer != null) {
                if (! mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                }
                mediaclick=true;
                pausecheck=false;
                seekprogress();
                play.setVisibility(View.GONE);
            }

        }
        super.onResume();
    }

    /**
     * Releases the player so it doesn't outlive the activity.
     */
    @Override
    protected void onDestroy() {
        recycle();
        super.onDestroy();
    }

    /** Class for performing the trim operation in background. */
    private class PostTrimAsyncTask extends AsyncTask<String, Void, Boolean>{

        private String mPath;

        public PostTrimAsyncTask(String path){
            this.mPath = path;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.setMessage("Trimming Video..");
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);

            try {
                if (fc.isOpen()) {
                    fc.close();
                    fos.close();
                }
            }catch (Exception e){

            }

        }

        /** Trim operation performing here. */
        @Override
        protected Boolean doInBackground(String... params) {
            // The range goes to trimVideo in seconds, e.g. minValue 12500 becomes 12.5. Any
            // exception, including the RuntimeException trimVideo throws on a failed write, makes
            // the result false.
            try {

                // Both formats use the default locale and time zone.
                SimpleDateFormat formatdate = new SimpleDateFormat("dd");
                SimpleDateFormat formattime = new SimpleDateFormat("hh-mm-ss-a");

                String curDate = formatdate.format(new Date());
                String curTime = formattime.format(new Date());

                // When a result is requested, the output goes to a temporary file in the default
                // temp directory rather than newDir.
                if (isNeedResult) {
                    try {
                        trimmedPath =  File.createTempFile("vid", ".mp4").getPath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The name uses the day of the month and a 12-hour clock with AM/PM, e.g.
                    // Trim07-03-15-42-PM.mp4.
                    trimmedPath = newDir.toString()+"/"+"Trim" + curDate + "-" + curTime + ".mp4";
                }

                trimVideo(finalpath,trimmedPath,minValue/1000,maxValue/1000);
            } catch (Exception e ) {
                e.printStackTrace();
                return false;
            }
            return true;

        }

        @Override
        protected void onPostExecute(Boolean trimmed) {

            // Playback restarts after the trim whatever the result.
            if (mMediaPlayer != null) {
                if (! mMediaPlayer.isPlaying()) {
                    mMediaPlayer.start();
                    mediaclick=true;
                    pausecheck=false;
                    play.setVisibility(View.GONE);
                }
            }

            // This closes the streams opened by the last write in trimVideo. Those a failed trim
            // never opened are still null.
            try {
                if (fc != null) fc.close();
                if (fos != null) fos.close();
                if (file != null) file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            if(mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            // Only a successful trim leads on; a failure leaves the user on this screen with a
            // message.
            if(trimmed){
                goBackAndReopenVideo();
            }else{
                Snackbar.make(progress, "Error editingPosition trimming Video!", Snackbar.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * file, fos and fc are set by trimVideo on the background thread and closed by the task's pre
     * and post steps on the UI thread.
     */
    private FileDataSourceImpl file = null;

    private FileOutputStream fos = null;

    private WritableByteChannel fc = null;

    /**
     * Parses the source with mp4parser, empties the movie's track list, moves the start back to a
     * keyframe, and then adds each track back cropped to the sample range that covers the start
     * and end times in seconds. It always returns null and signals failure only by throwing.
     */
    private Void trimVideo(String videoPath, String outPath, double startTime, double endTime){

        Movie movie = null;
        try {
            file = new FileDataSourceImpl(videoPath);
            movie = MovieCreator.build(file);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A failed parse is only logged above; the null movie then throws here, and doInBackground
        // reports the trim as failed.
        List<Track> tracks = movie.getTracks();
        // The original tracks stay in the local list, so only cropped versions are added back.
        movie.setTracks(new LinkedList<Track>());

        // Each walk adds up sample times in seconds until it passes startTime and remembers when
        // the last sync sample began. With timescale 30000, sample durations of 1000 (1/30 s) and
        // sync samples 1, 31 and 61, a start of 1.5 snaps to 1.0. Every track with sync samples
        // overwrites startTime, and the next walk starts from the value already snapped.
        for (Track track : tracks) {
            if (track.getSyncSamples() != null) {
                // Cut every track from the last keyframe at or before startTime (sync samples count from 1)
                double time = 0, keyTime = 0;
                for (int s = 0; s < track.getSampleDurations().length && time <= startTime; s++) {
                    if (Arrays.binarySearch(track.getSyncSamples(), s + 1) >= 0) keyTime = time;
                    time += (double) track.getSampleDurations()[s] / track.getTrackMetaData().getTimescale();
                }
                startTime = keyTime;
            }
        }

        // Each track gets the index of the last sample starting at or before startTime and of the
        // last starting at or before endTime. With 0.5 s samples, start 1.0 and end 2.0,
        // startSample1 is 2 and endSample1 is 4, and the loop stops at the sample starting at 2.5.
        for (Track track : tracks) {
            long currentSample = 0;
            double currentTime = 0;
            int i = 0;
            long endSample1 = -1;
            long startSample1 = -1;

            while (i < track.getSampleDurations().length) {
                if (currentTime <= startTime) {
                    // current sample starts before the new start point
                    startSample1 = currentSample;
                }
                if (!(currentTime <= endTime)) {
                    // current sample starts after the new end point
                    break;
                }
                double delta = track.getSampleDurations()[i];
                double timescale = track.getTrackMetaData().getTimescale();
                currentTime += delta / timescale;
                i++;
                endSample1 = currentSample;
                currentSample++;
            }
            movie.addTrack(new CroppedTrack(track, startSample1, endSample1));
            // The movie is rebuilt and written out after each added track
            Container out = new DefaultMp4Builder().build(movie);
            File fosPath = new File(outPath);
            try {
                // fos and fc are fields. Each write closes its stream once done, and onPostExecute
                // closes what a failed write left open. A failure ends the trim as failed.
                fos = new FileOutputStream(fosPath);
                fc = fos.getChannel();
                try {
                    out.writeContainer(fc);
                    fos.close();
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            }
        }


        return null;
    }

    /** For copying file from source to destination. */
    public  void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }
    /**
     * Set from the intent; it decides both where the trim is written and what happens after it.
     */
    private boolean isNeedResult;
    /** After completion of trim operation, result will send back to Activity. */
    private void goBackAndReopenVideo(){
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            pausecheck = true;
            mediaclick = false;
            play.setVisibility(View.VISIBLE);

        }


        if (isNeedResult) {
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(trimmedPath);
            if ((metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) && (metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null) && !metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION).equals("0")) {
                Intent returnIntent = new Intent();
                // The plain file path is parsed as is, so the returned Uri has no scheme.
                returnIntent.setData(Uri.parse(trimmedPath));
                setResult(RESULT_OK, returnIntent);
                finish();
            } else {
                ImageUtility.getInstance().deleteFile(trimmedPath);
                Toast.makeText(this, R.string.videoLengthCannotBeSmaller, Toast.LENGTH_LONG).show();
            }
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Intent intent = new Intent(this, VideoPlayer.class);
            intent.putExtra("filenew", trimmedPath);
            intent.putExtra("value", 1);
            startActivity(intent);
            ImageUtility.getInstance().updateGallery(this, trimmedPath);
            if (interstitial.isLoaded()) {
                interstitial.show();
            }
        }
    }

    /**
     * Runs once after prepare. It sets the seek bar's max to the player's duration so positions
     * map directly, resets the range to the whole file, starts polling, and on completion shows
     * the play button, resets the bar and cancels polling.
     */
    private void start() {
        /** Initial setup */
        play.setVisibility(View.GONE);

        progress.setMax(mMediaPlayer.getDuration());
        progress.setProgress(0);
        minValue = 0;
        maxValue = lengthvideo(finalpath);
        mMediaPlayer.start();
        mediaclick = true;
        seekprogress();
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {

                play.setVisibility(View.VISIBLE);
                progress.setProgress(0);
                progress.setMax(mediaPlayer.getDuration());
                mediaclick=false;
                handler.removeCallbacks(seekRunnable);
            }
        });
    }
    /** Calculation of Time. */
    public String convert(int duration) throws ParseException {
        return String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
    }

    /** Show pop-up when press back button. */
    @Override
    public void onBackPressed() {

        Snackbar.make(correct, "Do you want to exit?",Snackbar.LENGTH_LONG)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Trimonly.super.onBackPressed();
                    }
                }).setActionTextColor(ContextCompat.getColor(this, R.color.orange))
                .show();

    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Stores the dimensions of a frame taken from the file in videoWidth and videoHeight; on any
     * failure the old values stay.
     */
    private void resolution(String path){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            //create Bitmap
            Bitmap bitmap = mmr.getFrameAtTime();
            videoHeight = bitmap.getHeight();
            videoWidth = bitmap.getWidth();
        }  catch (final Exception e) {

        }
    }
    /**
     * Parses the duration metadata string as milliseconds and narrows it to int.
     */
    public int lengthvideo(String string){

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(string);
        int duration = (int) Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return duration;
    }

    /**
     * Fits the frame size into a box of seven eighths of width by four fifths of height, keeping
     * the aspect ratio. On a 1080x1920 screen the box is 945x1536: a 1920x1080 video becomes
     * 945x531, and a 720x1280 video first becomes 945x1680, then, being too tall, 864x1536.
     */
    public void resize(String path){
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            //create Bitmap
            Bitmap bitmap = mmr.getFrameAtTime();
            videoHeight = bitmap.getHeight();
            videoWidth = bitmap.getWidth();
        }  catch (final Exception e) {

        }
        try {
            mmr.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        int x3;
        int y3;

        float ratioWidth = videoWidth / (float) videoHeight;
        float ratioHeight = videoHeight / (float) videoWidth;

        // width / 8 and height / 5 use integer division before the subtraction, e.g. 1080 / 8 =
        // 135.
        float x2 = width - width / 8;
        float y2 = height - height/ 5;
        // A video that is too wide is fitted by width first. Only a video that is narrow enough
        // but too tall is fitted by height. A height that still exceeds the box is fitted last.
        if (videoWidth > x2) {
            y3 = (int) (x2 * ratioHeight);
            x3 = (int) x2;
        } else if (videoHeight > y2) {
            x3 = (int) (y2 * ratioWidth);
            y3 = (int) y2;
        }
        else {
            y3 = (int) (x2 * ratioHeight);
            x3 = (int) x2;
        }
        if (y3 > y2) {
            x3 = (int) (y2 * ratioWidth);
            y3 = (int) y2;
        }
        newwidth=x3;
        newheight=y3;

    }
}
