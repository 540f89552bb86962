/*
 * Adds a music-picking button to the inherited video preview screen and mixes the chosen track
 * into the previewed video. Clicking the button pauses playback, lists the plain files in
 * VideoEditor_Music in a dialog, and passes the picked path to addMusic. addMusic shows a progress
 * dialog, builds a timestamped output path in VideoEditor_Video, and hands videoPath, the audio
 * path and that output to EpEditorCustom. The listener updates the progress text while the editor
 * runs, opens VideoPlayer on the result when it succeeds, and shows a toast when it fails. The
 * output File is kept in the inherited file field, so every callback reads the same path.
 */
package com.LorlaRel.VideoEditor;

import VideoHandle.OnEditorListener;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.LorlaRel.VideoEditor.component.EpEditorCustom;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Previews the video from the "path" extra as ConvertorActivity does, and puts a music file from
 * VideoEditor_Music under it, cut to the shorter of the two.
 */
public class AudioToVideo extends ConvertorActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setOnClickListener replaces any listener the inherited music button already had, and the
        // setText and drawable further down relabel the button for this screen.
        music.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops preview playback and removes the pending seekRunnable from handler before
                // the dialog opens, so the runnable is not re-posted while the preview is paused.
                if (video.isPlaying()) {
                    video.pause();
                    play.setVisibility(View.VISIBLE);
                    mediaclick = false;
                    handler.removeCallbacks(seekRunnable);
                }
                // The music files are the ones Extractmusic writes.
                File[] list = new File(Environment.getExternalStorageDirectory() + "/VideoEditor_Music").listFiles();
                final ArrayList<File> songs = new ArrayList<>();
                // listFiles returns null when the folder is missing or unreadable, and the null
                // check turns that into the empty case below. Subfolders are skipped.
                if (list != null) {
                    for (File f : list) {
                        if (f.isFile()) {
                            songs.add(f);
                        }
                    }
                }
                // With no track to offer, the method shows a toast and returns before it builds a
                // dialog with no items.
                if (songs.isEmpty()) {
                    Toast.makeText(AudioToVideo.this, R.string.noMusicFound, Toast.LENGTH_LONG).show();
                    return;
                }
                // items holds the names in the same order as songs, so the dialog's which index
                // maps straight back to songs.get(which).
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
                // alert is kept in a field because the item listener above dismisses it. That
                // listener runs only after a tap, which is after this assignment.
                alert = alertDialogBuilder.create();
                alert.show();
            }
        });
        music.setText("Add Music");
        music.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, R.drawable.videotoaudio), null, null);
    }

    public void addMusic(String audioPath) {
        // The dialog cannot be cancelled, so it stays up until onSuccess or onFailure dismisses
        // it.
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
        EpEditorCustom.getInstance().addMusic(this, videoPath, audioPath, file.getPath(), true, new OnEditorListener() {
            @Override
            public void onSuccess() {
                // The isShowing check avoids dismissing a dialog that is already gone.
                if (progressBar.isShowing()) {
                    progressBar.dismiss();
                }
                // Asks the media scanner to index the new file, so the gallery lists it.
                ImageUtility.getInstance().updateGallery(AudioToVideo.this, file.getPath());

                Intent intent = new Intent(AudioToVideo.this, VideoPlayer.class);
                intent.putExtra("filenew", file.getPath());
                intent.putExtra("value", 1);
                startActivity(intent);
                // The interstitial is shown over the player only if it has already loaded. If it
                // has not, nothing waits for it.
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
                // progress is read as a fraction: 0.42 gives 42. A value above 1.0 gives more than
                // 100, and that update is dropped, so the message never passes 100%.
                final int valueProgress = (int) (progress * 100);
                if (valueProgress > 100) {
                    return;
                }
                progressBar.setMessage("Processing.. " + valueProgress + "%");
            }
        });
    }
}
