/*
 * Home screen that records screen size and the chosen tool in static fields that other screens
 * read. onCreate stores the display's pixel width and height in width1 and height, then attaches
 * the eight tool buttons to one shared onClick. That handler writes the tool's mode into check and
 * starts VideoFolder. The two gallery buttons skip check and open FolderActivity and
 * ImageFromVideo directly. Because check is static, it keeps its last value across screens until
 * the next tool tap.
 */
package com.LorlaRel.VideoEditor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

/**
 * Home screen. Each tool button stores its mode in check (2 convert, 3 merge, 4 add music,
 * 5 save a frame, 6 reverse, 7 trim, 8 compress, 9 extract music) and opens VideoFolder, which
 * routes the picked video by that mode.
 */
public class MainActivity extends Activity implements View.OnClickListener {
    /**
     * check is static so VideoFolder can read the mode without an intent extra. Its value is 0
     * until the first tool tap.
     */
    public static int check;
    public static int i;
    public static int width1;
    public static int height;

    Button convert, merge, addmusic, saveframe, reverse, trim, compress, extractmusic;
    Button myvideos, myimages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Trimonly fits its preview to these screen sizes.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // These values are refreshed on every onCreate, so after a rotation that re-creates this
        // activity they reflect the new orientation.
        width1 = metrics.widthPixels;
        height = metrics.heightPixels;

        convert = (Button) findViewById(R.id.convert);
        merge = (Button) findViewById(R.id.merge);
        addmusic = (Button) findViewById(R.id.addmusic);
        saveframe = (Button) findViewById(R.id.saveframe);
        reverse = (Button) findViewById(R.id.reverse);
        trim = (Button) findViewById(R.id.trim);
        compress = (Button) findViewById(R.id.compress);
        extractmusic = (Button) findViewById(R.id.extractmusic);
        convert.setOnClickListener(this);
        merge.setOnClickListener(this);
        addmusic.setOnClickListener(this);
        saveframe.setOnClickListener(this);
        reverse.setOnClickListener(this);
        trim.setOnClickListener(this);
        compress.setOnClickListener(this);
        extractmusic.setOnClickListener(this);

        myvideos = (Button) findViewById(R.id.myvideos);
        myvideos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, FolderActivity.class));
            }
        });
        myimages = (Button) findViewById(R.id.myimages);
        myimages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, ImageFromVideo.class));
            }
        });
    }

    /**
     * Only the eight tool buttons are registered with this listener. Any other id would leave
     * check unchanged but would still open VideoFolder.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.convert) {
            check = 2;
        } else if (v.getId() == R.id.merge) {
            check = 3;
        } else if (v.getId() == R.id.addmusic) {
            check = 4;
        } else if (v.getId() == R.id.saveframe) {
            check = 5;
        } else if (v.getId() == R.id.reverse) {
            check = 6;
        } else if (v.getId() == R.id.trim) {
            check = 7;
        } else if (v.getId() == R.id.compress) {
            check = 8;
        } else if (v.getId() == R.id.extractmusic) {
            check = 9;
        }
        // One start serves all eight branches. The mode travels through the static field, not
        // through the intent.
        startActivity(new Intent(MainActivity.this, VideoFolder.class));
    }
}
