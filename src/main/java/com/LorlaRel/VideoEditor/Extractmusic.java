/*
 * Plays the video named by the "path" intent extra, tracks its position on a seek bar and an
 * hh:mm:ss label, and on request converts its audio track to an MP3 file with FFmpegCmd. Position
 * updates come from seekprogress, which reposts seekRunnable every 50 ms only while mediaclick is
 * true. Pausing, completion and onPause clear that flag and remove the runnable together.
 * extractMusic picks the output file and then calls compress, which holds a non-cancelable
 * progress dialog open until a listener callback dismisses it. On success it opens VideoPlayer
 * with the new file.
 */
package com.LorlaRel.VideoEditor;

import Jni.FFmpegCmd;
import Jni.VideoUitls;

import VideoHandle.OnEditorListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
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

public class Extractmusic extends Activity implements View.OnClickListener {
	/**
	 * True while playback should drive the seek bar; seekprogress keeps reposting itself only
	 * while this is set.
	 */
	boolean mediaclick = false;
	String videoPath;
	Handler handler;
	VideoView video;
	ImageView play;
	Runnable seekRunnable;

	SeekBar seekbar;
	TextView righttext;

	File file;
	File newDir;

	String path;

	public ProgressDialog progressBar;

	File newDir1;

	/**
	 * Argument vector for FFmpegCmd, rebuilt on each compress call.
	 */
	String[] complex;

	/**
	 * Records whether mobile or Wi-Fi was connected when the screen was created.
	 */
	boolean connected = false;

	InterstitialAd interstitial;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videotomp3);



		AdView mAdView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
				.addTestDevice(getString(R.string.testDeviceId))
				.build();
		mAdView.loadAd(adRequest);
		// The interstitial is loaded up front so it may be ready by the time an extraction
		// succeeds.
		interstitial = new InterstitialAd(Extractmusic.this);


		interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));

		AdRequest adRequest1 = new AdRequest.Builder()
				.addTestDevice(getString(R.string.testDeviceId))
				.build();
		interstitial.loadAd(adRequest1);

		// The banner is shown only when mobile or Wi-Fi is connected. A device without a mobile
		// radio has no mobile network info.
		final ConnectivityManager mConnectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		//*************Check Internet Connection******************************************************

		NetworkInfo mobile = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

			connected = true;
			mAdView.setVisibility(View.VISIBLE);
		} else {

			connected = false;
			mAdView.setVisibility(View.GONE);
		}

		final ImageView back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		righttext = (TextView) findViewById(R.id.righttext);


		progressBar = new ProgressDialog(this, R.style.AppCompatAlertDialogStyle);


		progressBar.setMessage("Extracting Music...");

		TextView music = (TextView) findViewById(R.id.music);
		music.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// Playback stops before extraction so the update loop ends and the play button is
				// offered again.
				if (video.isPlaying()) {
					video.pause();
					play.setVisibility(View.VISIBLE);
					mediaclick = false;
					handler.removeCallbacks(seekRunnable);
				}

				extractMusic();

			}
		});
		seekbar = (SeekBar) findViewById(R.id.progress);

		handler = new Handler();

		play = (ImageView) findViewById(R.id.play);
		play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				video.start();

				mediaclick = true;
				play.setVisibility(View.GONE);
				seekprogress();
			}
		});

		videoPath = getIntent().getStringExtra("path");
		video = (VideoView) findViewById(R.id.video);

		// One shared runnable instance, so handler.removeCallbacks can cancel whichever post is
		// pending.
		seekRunnable = new Runnable() {
			@Override
			public void run() {
				seekprogress();
			}
		};

		// Both the maximum and the progress are in milliseconds, so the bar fills in step with
		// getCurrentPosition.
		seekbar.setMax(lengthvideo(videoPath));

		video.setVideoPath(videoPath);
		video.start();

		mediaclick = true;
		seekprogress();
		play.setVisibility(View.GONE);

		// At the end of the video the loop stops and the play button returns, so playback can be
		// started again.
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				play.setVisibility(View.VISIBLE);
				mediaclick = false;
				handler.removeCallbacks(seekRunnable);

			}
		});

	}

	//*****************Get Video Duration*************************************//

	@SuppressLint({ "NewApi", "InlinedApi" })
	public int lengthvideo(String path) {
		// Reads the container's duration metadata, a millisecond string, and parses it; for
		// example "95000" gives 95000, which is also the seek bar maximum. A missing value makes
		// parseLong throw.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		retriever.setDataSource(path);

		long timeInMillisec = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		try {
			// Frees the native retriever; an IOException from release is only printed.
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return (int) timeInMillisec;

	}

	/**
	 * Copies the current position to the bar and label, then reschedules itself 50 ms later while
	 * mediaclick holds, which gives about 20 updates a second.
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
		if (mediaclick)
			handler.postDelayed(seekRunnable, 50);
	}

	/**
	 * Splits milliseconds into hours, leftover minutes and leftover seconds by subtracting the
	 * whole larger units; 3,725,000 ms gives 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, so
	 * "01:02:05". Leftover milliseconds are dropped.
	 */
	public String convert(int duration) throws ParseException {

		return String.format(
				"%02d:%02d:%02d",
				TimeUnit.MILLISECONDS.toHours(duration),
				TimeUnit.MILLISECONDS.toMinutes(duration)
						- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS
								.toHours(duration)),
				TimeUnit.MILLISECONDS.toSeconds(duration)
						- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
								.toMinutes(duration)));
	}

	@Override
	public void onResume() {
		super.onResume();
		// When returning with the video stopped, playback and the update loop restart together.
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
		// Playback and the 50 ms loop stop while the screen is away; onResume starts both again.
		video.pause();
		mediaclick = false;
		handler.removeCallbacks(seekRunnable);
	}

	@Override
	public void onClick(View v) {

	}

	//**********************************Generate MP3 File** *******************************

	public void extractMusic() {

		// The dialog cannot be dismissed by the user; only the success, failure or exception paths
		// close it.
		progressBar.setCancelable(false);
		progressBar.show();



		String path = Environment.getExternalStorageDirectory()
				.toString();
		try {
			newDir = new File(path + "/VideoEditor_Music");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// mkdir creates only the last level, directly under the external storage root.
		if (!newDir.exists()) {
			newDir.mkdir();
		}

		//***************Create MP3 File named Audio + day of month + "-" + time (hh-mm-ss-AM/PM)**********************

		SimpleDateFormat d = new SimpleDateFormat("dd");
		// Names use the day of the month and a 12-hour clock, so at 3:04:05 PM on the 7th the file
		// is "Audio07-03-04-05-PM.mp3"; the AM/PM text follows the default locale.
		SimpleDateFormat t = new SimpleDateFormat("hh-mm-ss-a");
		String date = d.format(new Date());
		String time = t.format(new Date());
		String imageName = "Audio"+date+"-"+time+".mp3";


		file = new File(newDir, imageName);
		compress();
	}

	public void compress() {

		try {
			// -y overwrites an existing file of the same name, -vn drops the video stream, and the
			// audio is written at 44100 Hz, 2 channels, 256k bitrate in mp3 format to the chosen
			// file.
			complex = new String[]{"ffmpeg","-y", "-i", videoPath,"-strict", "experimental", "-vn", "-ar", "44100", "-ac", "2", "-ab","256k", "-f", "mp3",file.toString()};

			//**************FFmpeg Command line Code***********************************//



			FFmpegCmd.exec(complex, VideoUitls.getDuration(videoPath), new OnEditorListener() {
				@Override
				public void onSuccess() {

					// isDestroyed exists only from API 17, so on older devices the callback
					// proceeds without this check.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
						if (isDestroyed()) {
							return;
						}
					}
					// The callback switches to the UI thread before touching the dialog or
					// starting activities.
					Extractmusic.this.runOnUiThread(new Runnable() {
						public void run() {
							if (progressBar.isShowing())
								progressBar.dismiss();
							ImageUtility.getInstance().updateGallery(Extractmusic.this, file.getPath());

							Intent intent = new Intent(Extractmusic.this,
									VideoPlayer.class);
							intent.putExtra("filenew", file.getPath());
							intent.putExtra("value", 1);
							startActivity(intent);

							// The interstitial is shown only if its load has finished; otherwise
							// nothing is shown.
							if(interstitial.isLoaded())
							{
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
					Extractmusic.this.runOnUiThread(new Runnable() {
						public void run() {
							if (progressBar.isShowing())
								progressBar.dismiss();

							Toast.makeText(Extractmusic.this, R.string.failedToExtractMusic,Toast.LENGTH_LONG).show();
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


					// The fraction is scaled to a percentage, so 0.437 becomes 43; values over 100
					// are dropped, not shown.
					final int value = (int)(progress*100);

					if(value>100)
					{
						return;
					}
					Extractmusic.this.runOnUiThread(new Runnable() {
						public void run() {

							progressBar.setMessage("Processing.. "+value+"%");

							System.out.println("Progress: "+value);
						}
					});
				}
			});

						} catch (Throwable e) {
			// Any Throwable from building or launching the command lands here, and the dialog is
			// dismissed so the screen is not left blocked.
			e.printStackTrace();
			progressBar.dismiss();
		}
	}

}
