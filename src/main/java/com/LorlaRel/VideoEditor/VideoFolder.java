/*
 * Lets the user browse videos on external storage folder by folder and send one or two of them to
 * another screen, with the action chosen by MainActivity.check. onCreate scans storage with
 * allData and then allData2 into folderpath, which holds one video path per folder, and shows
 * those folders in a list. Tapping a folder calls allDataImage, which refills gvImgpath with that
 * folder's videos for the grid. A grid tap either opens the screen for the current mode with the
 * path as the "path" extra or, in mode 3, adds the path to selectedVideos for the horizontal
 * strip, and the next button sends exactly two picks on to the merge screen. Most lists and views
 * are static so VideoGridViewAdapter can reach them, and allDataImage can only run after onCreate
 * has created folderpath and gvImgpath.
 */
package com.LorlaRel.VideoEditor;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.horizontallistview.HorizontalListView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoFolder extends Activity implements OnClickListener {
    public static final String CAMERA_IMAGE_BUCKET_NAME = Environment.getExternalStorageDirectory().toString() + "/DCIM/";
    public static Bitmap photo;
    /**
     * Set to the running instance in onCreate.
     */
    static VideoFolder allfol;
    /**
     * Adapter for the selection strip. It is rebuilt on each pick and notified by the cross click
     * in VideoGridViewAdapter, so it stays null until the first video is picked.
     */
    static VideoGridViewAdapter gridAdapter1;
    /**
     * One entry per scanned folder: the path of the first video found in it, filled by allData and
     * then allData2. allDataImage cuts the file name off to get the folder.
     */
    static ArrayList<String> folderpath;
    /**
     * Videos of the folder now shown in the grid. allDataImage clears and refills this same list
     * object, so adapters that hold it see each refill.
     */
    static ArrayList<String> gvImgpath;
    static ArrayList<Integer> videoCounts;
    static Bitmap[] photoicon;
    /**
     * Paths picked in mode 3, in tap order. This is also the backing list of the strip adapter,
     * and the grid click handler keeps it to at most two entries.
     */
    static ArrayList<String> selectedVideos = new ArrayList<String>(2);
    /**
     * Label showing the selection count; VideoGridViewAdapter rewrites it too.
     */
    static TextView selcectphoto;
    static HorizontalListView hlvSimple;
    /**
     * Index in folderpath of the folder last opened from the list.
     */
    static int pos;
    /**
     * Folder path that allDataImage derives from folderpath[pos]. It keeps the previous value when
     * the entry has no slash.
     */
    static String newstr;
    Boolean check = true;
    int a = 1;
    Uri selectedImage;
    String pathnew;
    FileOutputStream out;
    File file;
    File newDir;
    ImageView back, next;
    Bitmap[] photo1;
    ProgressDialog progressBar;
    GridAdopter adapter1;
    GridView gridView;
    ListView listviewopen;
    LinearLayout allview;
    ExifInterface exif;
    String s, fotoname;
    LinearLayout bottomlayout;
    Uri fileUri;
    InterstitialAd interstitial;
    boolean connected = false;
    /**
     * Screen height minus 100 pixels, set in onCreate. resize takes off another 100 for its height
     * bound.
     */
    int height;
    int width;


    /**
     * Shows the bottom selection bar only in mode 3, where videos are picked for merging; every
     * other value of MainActivity.check hides it. It is called on create and on each resume, so
     * the bar follows the current mode.
     */
    void setBottomLayoutVisibility() {
        if (MainActivity.check == 2) {
            bottomlayout.setVisibility(View.GONE);
        } else if (MainActivity.check == 3) {
            bottomlayout.setVisibility(View.VISIBLE);
        } else if (MainActivity.check == 4) {
            bottomlayout.setVisibility(View.GONE);
        } else if (MainActivity.check == 5) {
            bottomlayout.setVisibility(View.GONE);

        } else if (MainActivity.check == 6) {
            bottomlayout.setVisibility(View.GONE);

        } else if (MainActivity.check == 7) {
            bottomlayout.setVisibility(View.GONE);

        } else if (MainActivity.check == 8) {
            bottomlayout.setVisibility(View.GONE);
        } else {
            bottomlayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.video_folder);


        AdView adView = (AdView) findViewById(R.id.adView); // Admob banner
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_TEST_DEVICE_ID").addTestDevice(getString(R.string.testDeviceId)).build();
        adView.loadAd(adRequest);
        interstitial = new InterstitialAd(VideoFolder.this);
        interstitial.setAdUnitId(getResources().getString(R.string.add_idntra));
        AdRequest adRequest2 = new AdRequest.Builder().addTestDevice(getString(R.string.testDeviceId)).build();
        interstitial.loadAd(adRequest2);
        ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        // The banner is shown only if mobile or Wi-Fi is connected. A device without a mobile
        // radio has no mobile network info.
        NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
            connected = true;
            adView.setVisibility(View.VISIBLE);
        } else {
            connected = false;
            adView.setVisibility(View.GONE);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Example: 1080x1920 metrics give width 1080 and height 1820, so resize later bounds
        // images to 1080 by 1720.
        height = (metrics.heightPixels) - 100;
        width = metrics.widthPixels;

        bottomlayout = (LinearLayout) findViewById(R.id.bottomlayout);
        setBottomLayoutVisibility();

        allfol = VideoFolder.this;
        folderpath = new ArrayList<String>();
        // allData clears folderpath and fills it from the storage root. allData2 then appends DCIM
        // results to the same list without clearing, so the final list holds both scans and videos
        // lying directly in DCIM can appear twice.
        folderpath = allData();
        folderpath = allData2();

        // This list has to exist before allDataImage runs, because that method calls isEmpty on
        // it.
        gvImgpath = new ArrayList<String>();

        gridView = (GridView) findViewById(R.id.gridView);
        // videoCounts[i] is the number of videos in folderpath[i]'s folder, in the same order.
        // allDataImage refills the one shared gvImgpath list, so each size has to be read right
        // after its call.
        videoCounts = new ArrayList<Integer>(folderpath.size());
        for (int i = 0; i < folderpath.size(); i++) {
            gvImgpath = allDataImage(i);
            videoCounts.add(gvImgpath.size());
        }

        progressBar = new ProgressDialog(VideoFolder.this, R.style.AppCompatAlertDialogStyle);
        progressBar.setMessage("Please wait..");

        allview = (LinearLayout) findViewById(R.id.allview);
        selcectphoto = (TextView) findViewById(R.id.selcectphoto);
        selcectphoto.setText("Please select at least 2 Videos(" + 0 + ")");

        listviewopen = (ListView) findViewById(R.id.list);

        VideoMyGridAdapter gridview1 = new VideoMyGridAdapter(VideoFolder.this, folderpath);
        listviewopen.setAdapter(gridview1);

        listviewopen.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView,
                                    int position, long id) {
                // Opening a folder hides the list and shows the grid; the back button or back key
                // swaps them again.
                pos = position;
                gvImgpath = allDataImage(position);
                adapter1 = new GridAdopter(VideoFolder.this, gvImgpath);
                gridView.setAdapter(adapter1);
                gridView.invalidateViews();
                adapter1.notifyDataSetChanged();
                gridView.setVisibility(View.VISIBLE);
                listviewopen.setVisibility(View.INVISIBLE);

            }

        });

        // Empties the PhotoVideoTest folder that MyAsyncTask1 writes its frame images into, so
        // files from an earlier run are removed.
        deletefiles("PhotoVideoTest");

        hlvSimple = (HorizontalListView) findViewById(R.id.hlvCustomList);


        gridView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView,
                                    int position, long id) {
                // The mode set in MainActivity decides what a tap does. Mode 3 collects paths for
                // merging, and modes 2 and 4 to 9 open the matching screen with the video path
                // under "path". Any other value does nothing.
                if (MainActivity.check == 3) {
                    bottomlayout.setVisibility(View.VISIBLE);
                    // selectedVideos is capped at two entries. A new adapter is built over the same
                    // list after every addition.
                    if (selectedVideos.size() < 2) {
                        selectedVideos.add(gvImgpath.get(position));
                        gridAdapter1 = new VideoGridViewAdapter(VideoFolder.this, R.layout.bgrid_item, selectedVideos);
                        hlvSimple.setAdapter(gridAdapter1);
                        gridAdapter1.notifyDataSetChanged();
                        hlvSimple.invalidate();
                    } else {
                        Snackbar.make(gridView, "Maximum 2 Videos can be merge!!", Snackbar.LENGTH_SHORT).show();
                    }

                } else if (MainActivity.check == 2) {
                    Intent i = new Intent(VideoFolder.this, ConvertorActivity.class);
                    i.putExtra("path", gvImgpath.get(position));
                    startActivity(i);
                } else if (MainActivity.check == 4) {
                    Intent i = new Intent(VideoFolder.this, AudioToVideo.class);
                    i.putExtra("path", gvImgpath.get(position));
                    startActivity(i);
                } else if (MainActivity.check == 5) {
                    Intent i = new Intent(VideoFolder.this, ImageActivity.class);
                    i.putExtra("path", gvImgpath.get(position));
                    startActivity(i);
                } else if (MainActivity.check == 6) {
                    Intent i = new Intent(VideoFolder.this, ReverseVideo.class);
                    i.putExtra("path", gvImgpath.get(position));
                    int rotation;
                    // The rotation metadata is mapped to the "check" extra: "90" gives 1, "270"
                    // gives 2, and "0", "180", none or any other value gives 0.
                    String orientation = getVideoRotation(gvImgpath.get(position));
                    if ("0".equals(orientation)) {
                        rotation = 0;
                    } else if ("90".equals(orientation)) {
                        rotation = 1;
                    } else if ("270".equals(orientation)) {
                        rotation = 2;
                    } else {
                        rotation = 0;
                    }
                    i.putExtra("check", rotation);
                    startActivity(i);
                } else if (MainActivity.check == 7) {
                    Intent i = new Intent(VideoFolder.this, Trimonly.class);
                    i.putExtra("path", gvImgpath.get(position));
                    startActivity(i);
                } else if (MainActivity.check == 8) {
                    Intent i = new Intent(VideoFolder.this, CompressVideo.class);
                    i.putExtra("path", gvImgpath.get(position));
                    startActivity(i);
                } else if (MainActivity.check == 9) {
                    // Mode 9 opens its screen only when the file reports an audio track; otherwise
                    // a toast is shown and no screen opens.
                    if (!isVideoHaveAudioTrack(gvImgpath.get(position))) {
                        Toast.makeText(VideoFolder.this, R.string.noAudioTrackFound, Toast.LENGTH_LONG).show();
                    } else {
                        Intent i = new Intent(VideoFolder.this, Extractmusic.class);
                        i.putExtra("path", gvImgpath.get(position));
                        startActivity(i);
                    }
                }
            }
        });

        next = (ImageView) findViewById(R.id.next);
        next.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a selection of exactly two proceeds; fewer or more show a snackbar. The
                // second check looks at the folder now in the grid rather than at the picks, and
                // it needs at least two videos there.
                if (selectedVideos.size() < 2) {
                    Snackbar.make(gridView, "Select at least 2 Videos!!", Snackbar.LENGTH_SHORT).show();
                } else if (!(selectedVideos.size() > 2) && selectedVideos != null) {
                    if (gvImgpath.size() < 2) {
                        Toast.makeText(getApplicationContext(), "Select Video First", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent a = new Intent(VideoFolder.this, SubActivity.class);
                        // The fragment class name goes in as the intent action, and the two paths
                        // go in as extras built by VideoMergeFrag.getBundle.
                        a.setAction(VideoMergeFrag.class.getName());
                        a.putExtras(VideoMergeFrag.getBundle(selectedVideos));
                        startActivity(a);
                    }
                } else {
                    Snackbar.make(gridView, "Maximum 2 videos ", Snackbar.LENGTH_SHORT).show();
                }
            }
        });

        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);

    }

    /**
     * Reads METADATA_KEY_HAS_AUDIO, which is "yes" when the container has an audio track and null
     * otherwise; any other value counts as no audio. The retriever is released before returning,
     * and because release declares IOException it sits in a catch.
     */
    private boolean isVideoHaveAudioTrack(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(path);

        /* Get whether an audio track is present or not */
        String hasAudio = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO);
        try {
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasAudio != null && hasAudio.equals("yes");
    }

    /**
     * Returns the rotation metadata as a string such as "90". It returns null when the key is
     * absent, or below API 17, where the rotation key does not exist. Mode 6 uses it to choose the
     * "check" extra.
     */
    public static String getVideoRotation(String videoPath) {
        MediaMetadataRetriever mMMR = new MediaMetadataRetriever();
        mMMR.setDataSource(videoPath);
        String degree = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            degree = mMMR.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            Log.e("Rotation", String.valueOf(degree));
        }
        try {
            mMMR.release();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return degree;
    }


    /**
     * Extract view from listView
     *
     * @param position - position of desired view
     * @param listView - desired ListView
     * @return - view at position
     */
    public View getViewByPosition(int position, HorizontalListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        // A visible position returns the live child; any other position gets a detached view built
        // by the adapter without a recycled view. Example: with first visible position 3 and four
        // children, positions 3 to 6 map to children 0 to 3, and position 8 goes to the adapter.
        if (position < firstListItemPosition || position > lastListItemPosition) {
            return listView.getAdapter().getView(position, null, listView);
        } else {
            final int childIndex = position - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Builds one item for each entry the filter accepts. A subfolder with at least one accepted
     * entry becomes a folder item with no bitmap. Every other entry, including an empty subfolder,
     * goes through the decode branch at half width and height to get its thumbnail.
     */
    private List<GridViewItem> createGridItems(String directoryPath) {
        List<GridViewItem> files = new ArrayList<GridViewItem>();
        File directory = new File(directoryPath);
        File[] fList = directory.listFiles(new VideoFileFilter());
        for (File file : fList) {
            Bitmap bm;
            if (file.isDirectory() && file.listFiles(new VideoFileFilter()).length > 0) {
                files.add(new GridViewItem(file.getAbsolutePath(), true, null));
            } else {
                BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                bmpFactoryOptions.inSampleSize = 2;
                bm = BitmapFactory.decodeFile(file.getAbsolutePath(), bmpFactoryOptions);
                files.add(new GridViewItem(file.getAbsolutePath(), false, bm));
            }
        }
        return files;
    }

    /**
     * The suffix test matches all-lower or all-upper case only, so a name like clip.Mp4 is
     * rejected.
     */
    private boolean isVideoFile(String filePath) {
        return filePath.endsWith(".mp4") || filePath.endsWith(".MP4") || filePath.endsWith(".3GP") ||
                filePath.endsWith(".3gp");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (a != 1) {
            adapter1 = new GridAdopter(this, gvImgpath);
            gridView.setAdapter(adapter1);
            gridView.invalidateViews();
            adapter1.notifyDataSetChanged();
            a = 1;
        }
        // When MainActivity.i is 1, the selection strip is refreshed on return, and the flag is
        // reset so the refresh happens once.
        if (MainActivity.i == 1) {
            gridAdapter1.notifyDataSetChanged();

            hlvSimple.invalidate();

            MainActivity.i = 0;
        }

        // Recomputed on each resume from the current MainActivity.check.
        setBottomLayoutVisibility();

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            // Back first returns from the grid to the folder list; only from the list does it
            // leave the screen.
            if (gridView.getVisibility() == View.VISIBLE) {
                listviewopen.setVisibility(View.VISIBLE);
                gridView.setVisibility(View.INVISIBLE);
            } else {
                // selectedVideos is static and outlives this activity, so it is emptied on leaving
                // or a stale selection would reappear.
                if (!selectedVideos.isEmpty())
                    selectedVideos.clear();
                finish();
            }

        }
    }

    /**
     * Rebuilds folderpath from the storage root in two loops. The first adds only the first video
     * file lying directly in the root. The second adds, for each entry, the first video directly
     * inside it, so each folder is represented by one file path and deeper subfolders are not
     * scanned. A failure while listing one entry is printed and the scan goes on.
     */
    public static ArrayList<String> allData() {
        if (!folderpath.isEmpty())
            folderpath.clear();
        String state = Environment.getExternalStorageDirectory().getAbsolutePath();

        File defaultdirectory = new File(state);

        File[] filenames = defaultdirectory.listFiles();
        for (File filename : filenames) {

            if (filename.getName().endsWith(".mp4")
                    || filename.getName().endsWith(".MP4") || filename.getName().endsWith(".3gp") || filename.getName().endsWith(".3GP")) {
                folderpath.add(filename.getAbsolutePath());
                Log.i("path", filename.getAbsolutePath());
                break;
            }

        }

        for (File filename : filenames) {
            if (!filename.getName().endsWith(".mp4") || !filename.getName().endsWith(".MP4") || !filename.getName().endsWith(".3gp") || !filename.getName().endsWith(".3GP"))

                try {
                    File[] filenames1 = new File(filename.getAbsolutePath())
                            .listFiles();
                    for (File filenames2 : filenames1) {

                        if (filenames2.getName().endsWith(".mp4") || filenames2.getName().endsWith(".MP4") || filenames2.getName().endsWith(".3gp") || filenames2.getName().endsWith(".3GP")) {

                            folderpath.add(filenames2.getAbsolutePath());
                            Log.i("path", filename.getAbsolutePath());

                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return folderpath;

    }

    /**
     * Runs the same two scans as allData over the public DCIM folder. It appends to folderpath
     * without clearing it, so it has to run after allData to keep the root results.
     */
    public static ArrayList<String> allData2() {

        String defaultdirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString();

        File[] filenames = new File(defaultdirectory).listFiles();
        for (File filename : filenames) {

            if (filename.getName().endsWith(".mp4")
                    || filename.getName().endsWith(".MP4") || filename.getName().endsWith(".3gp") || filename.getName().endsWith(".3GP")) {
                folderpath.add(filename.getAbsolutePath());
                Log.i("path", filename.getAbsolutePath());
                break;
            }

        }

        for (File filename : filenames) {
            if (!filename.getName().endsWith(".mp4") || !filename.getName().endsWith(".MP4") || !filename.getName().endsWith(".3gp") || !filename.getName().endsWith(".3GP"))

                try {
                    File[] filenames1 = new File(filename.getAbsolutePath())
                            .listFiles();
                    for (File filenames2 : filenames1) {

                        if (filenames2.getName().endsWith(".mp4") || filenames2.getName().endsWith(".MP4") || filenames2.getName().endsWith(".3gp") || filenames2.getName().endsWith(".3GP")) {

                            folderpath.add(filenames2.getAbsolutePath());
                            Log.i("path", filename.getAbsolutePath());

                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
        }
        return folderpath;

    }

    /**
     * Clears gvImgpath and fills it with every video file lying directly in the folder of
     * folderpath[pos]. It gets that folder by cutting the stored path at its last slash, so
     * /sdcard/Movies/a.mp4 gives /sdcard/Movies. The folder is kept in the static newstr, and the
     * same list object is returned, so a caller's earlier reference sees the new contents.
     */
    public static ArrayList<String> allDataImage(int pos) {
        if (!gvImgpath.isEmpty())
            gvImgpath.clear();
        if (folderpath.get(pos) != null) {
            if (folderpath.get(pos).length() > 0) {
                int n = folderpath.get(pos).lastIndexOf("/");
                if (n != -1) {
                    newstr = folderpath.get(pos).substring(0, n);
                    Log.i("Gv", newstr);
                }
            }
        }

        File[] filenames = new File(newstr).listFiles();
        for (File filename : filenames) {

            if (filename.getName().endsWith(".mp4")
                    || filename.getName().endsWith(".MP4") || filename.getName().endsWith(".3gp") || filename.getName().endsWith(".3GP")) {
                gvImgpath.add(filename.getAbsolutePath());
                Log.i("path", filename.getAbsolutePath());
            }

        }
        return gvImgpath;

    }

    @Override
    public void onBackPressed() {
        // Same two-step back as the back button in onClick.
        if (gridView.getVisibility() == View.VISIBLE) {
            listviewopen.setVisibility(View.VISIBLE);
            gridView.setVisibility(View.INVISIBLE);
        } else {
            if (!selectedVideos.isEmpty())
                selectedVideos.clear();
            finish();
        }
    }

    /**
     * Returns a new bitmap turned by the given degrees, with filtering. For 90 or 270 degrees the
     * width and height swap, so a 100x50 input gives 50x100. The input bitmap is not recycled.
     */
    public static Bitmap rotate(Bitmap bitmap, int rotation) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix mtx = new Matrix();
        mtx.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
    }

    // Deletes the files directly inside the given folder on external storage
    private void deletefiles(String folderName) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/" + folderName);
        // Only direct children are removed, since File.delete fails on a non-empty subfolder. A
        // missing folder is skipped.
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                new File(dir, children[i]).delete();
            }
        }
    }

    static class ViewHolder {
        ImageView image, cross;
    }

    /**
     * Accepts every directory plus the four video suffixes, so listings keep folders for further
     * browsing.
     */
    private class VideoFileFilter implements FileFilter {
        @Override
        public boolean accept(File file) {
            if (file.isDirectory())
                return true;
            else if (isVideoFile(file.getAbsolutePath()))
                return true;
            else
                return false;
        }
    }

    /**
     * Turns each selected path into two bitmaps while a non-cancelable progress dialog is shown.
     * The full-size one is scaled by resize and written as a JPEG into PhotoVideoTest. The other
     * is a 200x200 icon kept in the static photoicon.
     */
    class MyAsyncTask1 extends AsyncTask<String, String, Void> {
        InputStream inputStream = null;
        String result = "";

        @Override
        protected void onPreExecute() {
            progressBar.show();
            progressBar.setCancelable(false);
        }

        @Override
        protected Void doInBackground(String... params) {
            // The arrays are sized to the selection, and index i follows the order in
            // selectedVideos. Output files are named image0.jpg, image1.jpg and so on.
            int selectedCount = selectedVideos.size();
            photo1 = new Bitmap[selectedCount];
            photoicon = new Bitmap[selectedCount];
            String str = Environment.getExternalStorageDirectory().toString();
            newDir = new File(str + "/PhotoVideoTest");
            if (!newDir.exists()) {
                newDir.mkdir();
            }
            for (int i = 0; i <= selectedCount - 1; i++) {
                File imgFile = new File(selectedVideos.get(i));
                final BitmapFactory.Options options = new BitmapFactory.Options();
                final BitmapFactory.Options options1 = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // The icon is decoded subsampled and then scaled to exactly 200x200, whatever its
                // aspect ratio.
                options1.inSampleSize = 6;

                photo1[i] = resize(BitmapFactory.decodeFile(
                        imgFile.getAbsolutePath(), options));
                photoicon[i] = BitmapFactory.decodeFile(
                        imgFile.getAbsolutePath(), options1);
                photoicon[i] = Bitmap.createScaledBitmap(photoicon[i], 200, 200, true);
                String file = "image" + i + ".jpg";
                File ListFile = new File(newDir, file);

                try (FileOutputStream fOut = new FileOutputStream(ListFile)) {
                    // JPEG quality is 90. A write failure for one file is printed, and the loop
                    // continues with the next.
                    photo1[i].compress(
                            Bitmap.CompressFormat.JPEG, 90, fOut);
                    fOut.flush();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            // Once the images are written, the selection is cleared and the dialog is dismissed if
            // it is still showing. The output folder path is then put under "filenew" in a bundle.
            if (!selectedVideos.isEmpty()) {
                selectedVideos.clear();
            }

            if (progressBar.isShowing()) {
                progressBar.dismiss();

            }
            Bundle bundle = new Bundle();
            String imgPath = newDir.getPath();
            bundle.putString("filenew", imgPath);
        }
    }

    /**
     * Scales an image to the screen width, then caps its height at height minus 100, keeping the
     * aspect ratio. Example on 1080x1920 metrics, with bounds 1080 and 1720: a 1920x1080 image is
     * wider than 1080, so it becomes 1080x607. A 720x1280 image is first widened to 1080x1920,
     * which exceeds 1720, so it is refitted to 967x1720. The final scale is done without
     * filtering.
     */
    public Bitmap resize(Bitmap image) {

        int bounding = width;
        int bounding1 = (height - 100);
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        float xScale, yScale, scale;
        float whr = (float) imageWidth / imageHeight; // whr = imageWidth / imageHeight
        float hwr = (float) imageHeight / imageWidth; // hwr = imageHeight / imageWidth

        if (imageWidth > bounding) {
            xScale = bounding;
            yScale = xScale * hwr;
        } else if (imageHeight > bounding1) {
            yScale = bounding1;
            xScale = yScale * whr;
        } else {
            xScale = bounding;
            yScale = xScale * hwr;
        }
        // A height that still exceeds its bound is fitted to it.
        if (yScale > bounding1) {
            yScale = bounding1;
            xScale = yScale * whr;
        }

        image = Bitmap.createScaledBitmap(image, (int) xScale,
                (int) yScale, false);

        return image;
    }

}
