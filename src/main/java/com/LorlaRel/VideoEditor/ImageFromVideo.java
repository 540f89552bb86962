/*
 * Lists the images saved under VideoEditor_Image in external storage and lets the user open, pass
 * on or delete each one, with a banner shown only when mobile data or Wi-Fi was connected at
 * creation. onCreate reads the folder once into the fileName list of bare names. ImageAdapter
 * shows this list, and the three row-button listeners index it by the row's list position. Each
 * path is rebuilt from root, the folder name and the file name. Deleting goes through
 * Show_Alert_box, which removes the file, its list entry and its media store row, then refreshes
 * the list.
 */
package com.LorlaRel.VideoEditor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;

public class ImageFromVideo extends Activity {

    LinearLayout parent;
    File imageDir;
    /**
     * Bare file names shared by the adapter and the click listeners; an index in this list matches
     * a row position.
     */
    ArrayList<String> fileName = new ArrayList<String>();
    String root;
    File[] mediaFiles;
    String[] filecheck;
    ListView listView;
    ImageAdapter adapter;
    Context mContext;
    String file_dir;
    ImageView back;
    boolean connected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_actibity);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("TEST_DEVICE_ID_PLACEHOLDER")
                .addTestDevice(getString(R.string.testDeviceId))
                .build();


        mAdView.loadAd(adRequest);

        // Banner visibility is set once from the mobile or Wi-Fi state at creation; a device
        // without a mobile radio has no mobile info, hence the null check.
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a mobile radio has no mobile network info.
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                || connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState()==NetworkInfo.State.CONNECTED) {
            //if connected with internet

            connected = true;
            mAdView.setVisibility(View.VISIBLE);

        } else {

            //if not connected with internet

            connected = false;

            mAdView.setVisibility(View.GONE);

        }
        listView = (ListView) findViewById(R.id.gridView1);
        root = Environment.getExternalStorageDirectory().toString();
        parent = (LinearLayout) findViewById(R.id.parent);

        imageDir = new File(root + "/VideoEditor_Image");
        back=(ImageView)findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Keeps names ending in .png, .jpeg or .jpg in any letter case, because each name is
        // lowercased before the check. If the folder is missing, listFiles returns null, the
        // length check below throws into the catch, and the list stays empty.
        mediaFiles = imageDir.listFiles(new FilenameFilter() {
            @SuppressLint("DefaultLocale")
            public boolean accept(File dir, String name) {
                return (name.toLowerCase().endsWith(".png")
                        || (name.toLowerCase().endsWith(".PNG") || (name.toLowerCase().endsWith(".jpeg")
                        || (name.toLowerCase().endsWith(".JPEG") || (name.toLowerCase().endsWith(".jpg")
                        || (name.toLowerCase().endsWith(".JPG")))))));
            }
        });
        try {
            if (mediaFiles.length > 0) {
                // Clears names from an earlier fill so entries are not doubled.
                if (fileName.size() > 0) {
                    fileName.clear();
                }
                for (File mediaFile : mediaFiles) {
                    fileName.add(readFileName(mediaFile));

                }
                filecheck = imageDir.list();

            } else {
                // An empty folder only shows a short snackbar; the adapter still gets the empty
                // list.
                Snackbar snackbar = Snackbar
                        .make(parent, "No Video Store", Snackbar.LENGTH_SHORT);
                snackbar.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        adapter = new ImageAdapter(this, fileName);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> a, View v, int position,
                                    long id) {
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> a, View v,
                                           int pos, long id) {
                // A long press asks the same delete question as the row's delete button.
                Show_Alert_box(v.getContext(),
                        getString(R.string.doYouWantToDelete),pos);
                return true;
            }
        });
    }

    public String readFileName(File toRead) {

        return toRead.getName();
    }

    /**
     * Builds every row from a new inflation without reusing convertView, shows the name and a 150
     * by 150 center-cropped thumbnail loaded by Glide, and attaches the activity's shared button
     * listeners.
     */
    public class ImageAdapter extends BaseAdapter {
        LayoutInflater inflater;
        BitmapFactory.Options options;
        ArrayList<String> imagesPathList;
        Bitmap bitmap;

        public ImageAdapter(Context context, ArrayList<String> imagesPathList) {
            this.imagesPathList = imagesPathList;
            // Sets the activity's mContext field, which getView uses to get the inflater.
            mContext = context;
            options = new BitmapFactory.Options();
            options.inSampleSize = 5;

        }

        public int getCount() {
            return imagesPathList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("ViewHolder")
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            inflater = (LayoutInflater) mContext
                    .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

            View row = inflater.inflate(R.layout.inflate, parent, false);

            ImageView slide = (ImageView) row.findViewById(R.id.slide);
            TextView text1 = (TextView) row.findViewById(R.id.textslide);
            // Takes the text after the last slash; the list holds bare names, so the whole name is
            // shown.
            text1.setText(imagesPathList
                    .get(position)
                    .substring(
                            imagesPathList.get(position)
                                    .lastIndexOf("/") + 1));

            Glide.with(ImageFromVideo.this).
                    load(root + "/VideoEditor_Image/"+imagesPathList.get(position)).
                    apply(new RequestOptions()
                            .override(150,150)
                            .centerCrop()
                            .placeholder(R.drawable.play))
                    .into(slide);
            ImageView b1,b2,b3;
            b1=(ImageView)row.findViewById(R.id.play);
            b2=(ImageView)row.findViewById(R.id.share);
            b3=(ImageView)row.findViewById(R.id.delete);
            b1.setOnClickListener(playclick);
            b2.setOnClickListener(shareclick);
            b3.setOnClickListener(deleteclick);

            return row;
        }
    }

    //////////   openImage        ///////////////////////////////////Play

    View.OnClickListener playclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // The button's parent is passed to getPositionForView, which finds the list row
            // holding it; that position indexes fileName.
            int position = listView.getPositionForView((View) view.getParent());
            String photoname = fileName.get(position);
            String photopath = root + "/VideoEditor_Image/"+photoname;
            File file = new File(photopath);
            // This data URI is replaced by setDataAndType below.
            Uri data = Uri.parse(photopath);
            Intent intent = new Intent(Intent.ACTION_VIEW, data);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(ImageFromVideo.this,
                        getApplicationContext()
                                .getPackageName() + ".myfileprovider",
                        file);

            }
            else {
                uri = Uri.fromFile(file);
            }
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, "image/*");
            startActivity(intent);

            adapter.notifyDataSetChanged();
            listView.invalidateViews();
        }
    };

    //////////   shareImage        ///////////////////////////////////share

    View.OnClickListener shareclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int position = listView.getPositionForView((View) view.getParent());
            // If the lookup throws, the exception is dropped and file_dir keeps its previous
            // value, which is null before the first share.
            try {
                String filename = fileName.get(position);
                file_dir = root + "/VideoEditor_Image/"+filename;


            } catch (Exception e) {
            }
            // Sends the path in the "filenew" extra, the same key ImageActivity uses after a
            // screenshot.
            Intent intent = new Intent(ImageFromVideo.this,VideoPlayer.class);
            intent.putExtra("filenew", file_dir);
            startActivity(intent);

        }
    };
    //////////  deleteImage        ///////////////////////////////////

    View.OnClickListener deleteclick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            int position = listView.getPositionForView((View) view.getParent());
            Show_Alert_box(view.getContext(),
                    getString(R.string.doYouWantToDelete),position);

        }
    };
    /**
     * Builds a light-theme dialog with OK and Cancel; OK deletes the image at pos and refreshes
     * the list, while Cancel only dismisses.
     */
    public void Show_Alert_box(Context ctx, String msg, final int pos) {
        final AlertDialog alertbox=new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
        alertbox.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {

                                String photoname = fileName.get(pos);
                                String photopath = root + "/VideoEditor_Image/"+photoname;
                                File file = new File(photopath);
                                // The list entry and media store row are removed only when the
                                // file existed and was deleted.
                                if (file.exists()) {
                                    if (file.delete()) {
                                        // remove(int) shifts later names down one place, and
                                        // notifyDataSetChanged below rebuilds the rows so row
                                        // positions match the list again.
                                        fileName.remove(pos);
                                        ImageUtility.getInstance().deleteFileFromMediaStore(
                                                getContentResolver(), file);
                                    }
                                } else {

                                    Snackbar snackbar = Snackbar
                                            .make(parent, "not exist", Snackbar.LENGTH_SHORT);
                                    snackbar.show();

                                }



                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        adapter.notifyDataSetChanged();
                        listView.invalidateViews();
                    }
                });
        alertbox.setButton(DialogInterface.BUTTON_NEUTRAL, "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        alertbox.dismiss();
                    }
                });
        alertbox.setMessage(msg);
        alertbox.show();
    }

    /**
     * Deletes the children first, recursing into subfolders, because File.delete removes only
     * empty directories; for a missing or unreadable folder listFiles gives null, and only the
     * final delete is tried.
     */
    public static void deleteFolder(File folder) {

        File[] files = folder.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    deleteFolder(f);
                } else {
                    f.delete();
                }
            }
        }
        folder.delete();
    }
}
