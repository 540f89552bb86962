/*
 * Displays one saved output file and lets the user share it. The file's extension, checked in
 * lower case, decides whether it is treated as an image (.jpg, .jpeg, .png) or as media for the
 * VideoView. An image is decoded into the ImageView with the playback controls hidden. Anything
 * else starts playing at once, and play and pause only call start and pause on the VideoView.
 * Share builds an ACTION_SEND intent whose MIME type comes from the same extension checks.
 */
package com.LorlaRel.VideoEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.VideoView;

import java.io.File;

/**
 * Shows the file named by the "filenew" extra: an image as a picture, anything else (videos,
 * extracted .mp3) in the VideoView with play and pause. Share sends the file to other apps.
 */
public class VideoPlayer extends Activity {
    String filenew;
    boolean isImage;
    VideoView video;
    ImageView picture;
    Button play, pause, share, back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player);

        // The extra must be present, because toLowerCase is called on it straight away.
        filenew = getIntent().getStringExtra("filenew");
        // Lower-casing lets names such as "IMG.JPG" count as images.
        String name = filenew.toLowerCase();
        isImage = name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png");

        video = (VideoView) findViewById(R.id.video);
        picture = (ImageView) findViewById(R.id.picture);
        play = (Button) findViewById(R.id.play);
        pause = (Button) findViewById(R.id.pause);

        if (isImage) {
            video.setVisibility(View.GONE);
            play.setVisibility(View.GONE);
            pause.setVisibility(View.GONE);
            picture.setVisibility(View.VISIBLE);
            // decodeFile loads the whole image at full size.
            picture.setImageBitmap(BitmapFactory.decodeFile(filenew));
        } else {
            picture.setVisibility(View.GONE);
            video.setVideoPath(filenew);
            // Playback starts as soon as the screen opens, and no controller UI is attached.
            video.start();
        }

        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.start();
            }
        });
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video.pause();
            }
        });

        share = (Button) findViewById(R.id.share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(filenew);
                Uri contentUri;
                // From Android N, file URIs cannot be passed to other apps, so the manifest's
                // FileProvider hands out a content URI.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    contentUri = Uri.fromFile(file);
                } else {
                    // The authority is the package name plus ".myfileprovider", and it has to
                    // match the provider entry in the manifest or getUriForFile throws.
                    contentUri = FileProvider.getUriForFile(VideoPlayer.this, getApplicationContext().getPackageName() + ".myfileprovider", file);
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (isImage) {
                    intent.setType("image/*");
                } else if (filenew.toLowerCase().endsWith(".mp3")) {
                    intent.setType("audio/*");
                } else {
                    intent.setType("video/*");
                }
                intent.putExtra(Intent.EXTRA_STREAM, contentUri);
                // Without this read grant, the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // The chooser lists every app that accepts the MIME type, and its title comes from
                // the shareVia string.
                startActivity(Intent.createChooser(intent, getString(R.string.shareVia)));
            }
        });

        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
