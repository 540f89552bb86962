/*
 * Lists the video files in the VideoEditor_Video folder of external storage, keeping names by
 * extension, in a ListView. Each row has a Glide thumbnail, the name, and play, share and delete
 * buttons. fileName holds bare names. The adapter, the row listeners and the delete dialog all
 * index that same list, and full paths are rebuilt as root plus folder plus name. Row buttons find
 * their position from their parent view. Delete, from the button or from a long press, goes
 * through Show_Alert_box, which removes the entry and refreshes the list.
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
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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

public class FolderActivity extends Activity {

	ImageView back;
	LinearLayout parent;
	File imageDir;

	ListView listView;

	Context mContext;

	/**
	 * Bare file names in list order; the adapter holds this same list object, so changes appear
	 * after notifyDataSetChanged.
	 */
	ArrayList<String> fileName = new ArrayList<String>();
	ImageAdapter adapter;

	/**
	 * When the folder does not exist, listFiles returns null; the length check below then throws
	 * into the catch, leaving the list empty.
	 */
	File[] mediaFiles;

	String[] filecheck;

	String file_dir;

    String root;
    boolean connected = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.folder_actibity);

		listView = (ListView) findViewById(R.id.gridView1);

        root = Environment.getExternalStorageDirectory().toString();
		parent = (LinearLayout) findViewById(R.id.parent);
		imageDir = new File(root + "/VideoEditor_Video");


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice(getString(R.string.testDeviceId))
                .build();
        mAdView.loadAd(adRequest);

        final ConnectivityManager mConnectivity = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		//*************Check Internet Connection******************************************************

        // A device without a mobile radio has no mobile network info.
        NetworkInfo mobile = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

            connected = true;
            mAdView.setVisibility(View.VISIBLE);
        } else {

            connected = false;
            mAdView.setVisibility(View.GONE);
        }

		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mediaFiles = imageDir.listFiles(new FilenameFilter() {

                    @SuppressLint("DefaultLocale")
                    @Override
					public boolean accept(File dir, String filename) {
						// Names are lowercased before the suffix checks, so "CLIP.MOV" becomes
						// "clip.mov" and matches ".mov"; matching is case-insensitive in effect.
						return filename.toLowerCase().endsWith(".mp4")
								|| filename.toLowerCase().endsWith(".MP4")
								|| filename.toLowerCase().endsWith(".3GP")
								|| filename.toLowerCase().endsWith(".3gp")
								|| filename.toLowerCase().endsWith(".mkv")
								|| filename.toLowerCase().endsWith(".MKV")
								|| filename.toLowerCase().endsWith(".flv")
								|| filename.toLowerCase().endsWith(".FLV")
								|| filename.toLowerCase().endsWith(".mov")
								|| filename.toLowerCase().endsWith(".MOV")
								|| filename.toLowerCase().endsWith(".avi")
								|| filename.toLowerCase().endsWith(".AVI");
					}

		});

		try {
			if (mediaFiles.length > 0) {

				// The list is cleared before refilling so entries are not duplicated.
				if (fileName.size() > 0)
					fileName.clear(); // if data already have then get clear

				for (File file : mediaFiles) {

					fileName.add(readFileName(file)); // all file names add in data list

				}

				// Holds every name in the folder, without the extension filter.
				filecheck = imageDir.list();

			} else {

				Snackbar.make(parent, "No Video Store", Snackbar.LENGTH_SHORT).show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The adapter is set even when no files were found, so the list simply shows nothing.
		adapter = new ImageAdapter(this, fileName);

		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

			}
		});

		// Returning true consumes the long press, so no item click follows it.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				Show_Alert_box(view.getContext(),
						getString(R.string.doYouWantToDelete), position);

				return true;

			}
		});

	}

	/**
	 * Returns only the last path element, without the directory.
	 */
	public String readFileName(File file) {
		return file.getName();
	}

	/**
	 * Returns the platform's micro-size frame for the file, or null if none can be made.
	 */
	public static Bitmap getVideoFrame(String videoPath) {
		return ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
	}

	//***********************Alert Dialog************************************************

	public void Show_Alert_box(Context context, String title, final int pos) {
		// pos indexes fileName. The entry is removed only when the file existed and was deleted.
		// Errors are printed, and the list is refreshed in either case.
		final AlertDialog alertDialog = new AlertDialog.Builder(context,
				AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).create();
		// On OK the entry at pos is resolved back to a full path under the video folder.
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {

							String s = fileName.get(pos);
							String file = root + "/VideoEditor_Video/" + s;
							File image = new File(file);
							if (image.exists()) {
								if (image.delete()) {
									// Removing by index shifts later names up one place, matching
									// the rows after the refresh below.
									fileName.remove(pos);
									// Also drops the deleted file's entry from the media store
									// through ImageUtility.
									ImageUtility.getInstance().deleteFileFromMediaStore(getContentResolver(), image);
								}

							} else {

								Snackbar.make(parent, "not exist",
										Snackbar.LENGTH_SHORT).show();
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
						adapter.notifyDataSetChanged();
						listView.invalidateViews();

					}

				});
		// Cancel sits on the neutral button and only closes the dialog.
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();

					}

				});
		alertDialog.setMessage(title);
		alertDialog.show();
	}

	@SuppressWarnings("ResultOfMethodCallIgnored")
	public static void deleteFolder(File fileOrDirectory) {
		File[] children = fileOrDirectory.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					deleteFolder(child);
				} else {
					child.delete();
				}
			}
		}

		fileOrDirectory.delete();
	}

	/**
	 * Inner adapter over the outer fileName list; it uses the outer root for paths, and its
	 * constructor sets the outer mContext.
	 */
	public class ImageAdapter extends BaseAdapter {
		ArrayList<String> imagesPathList1;
		LayoutInflater inflater;

		Bitmap bitmap;
		BitmapFactory.Options options;

		private final RequestOptions requestOptions;

		public ImageAdapter(Context context, ArrayList<String> imagesPathList1) {
			this.imagesPathList1 = imagesPathList1;
			mContext = context;
			options = new BitmapFactory.Options();
			options.inSampleSize = 5;

			// Built once and shared by all rows: Glide scales to 150x150 with a center crop and
			// shows the play drawable until the frame loads.
			requestOptions = new RequestOptions()
					.override(150, 150)
					.centerCrop()
					.placeholder(R.drawable.play);
		}

		@Override
		public int getCount() {
			return imagesPathList1.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the file name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("ViewHolder")
        @Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new row is inflated on every call and convertView is ignored, so each bound row
			// gets fresh views and listeners.
			View convertView1 = mInflater
					.inflate(R.layout.inflate, parent, false);

				ImageView slide = (ImageView) convertView1
						.findViewById(R.id.slide);
				TextView textslide = (TextView) convertView1
						.findViewById(R.id.textslide);
				// Takes the text after the last "/"; stored names contain none, so lastIndexOf
				// gives -1 and the substring starts at 0, keeping the whole name.
				textslide.setText(imagesPathList1.get(position)
						.substring(imagesPathList1.get(position).lastIndexOf("/")+1));

				// Glide takes a still frame from the video file at the rebuilt path.
				Glide.with(FolderActivity.this)
						.load(root + "/VideoEditor_Video/" + imagesPathList1.get(position))
						.apply(requestOptions)
						.into(slide);
			ImageView play = (ImageView) convertView1.findViewById(R.id.play);
			ImageView share = (ImageView) convertView1.findViewById(R.id.share);
			ImageView delete = (ImageView) convertView1
					.findViewById(R.id.delete);

			// The three listeners are shared by all rows and work out their row from the clicked
			// view.
			play.setOnClickListener(playclick);
			share.setOnClickListener(shareclick);
			delete.setOnClickListener(deleteclick);

			return convertView1;
		}
	}

	View.OnClickListener playclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			// getPositionForView is given the button's parent, a view inside the row, and returns
			// that row's adapter position.
			int position = listView
					.getPositionForView((View) arg0.getParent());
			String s = fileName.get(position);
			String file = root + "/VideoEditor_Video/" + s;
			File image = new File(file);
			// The raw path set here is replaced by setDataAndType below.
			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(file));
			Uri contentUri;
			// Below Android N a file URI is passed; from N on a FileProvider content URI is used,
			// whose authority must match the provider declared for this package.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				contentUri = Uri.fromFile(image);
			} else {
				contentUri = FileProvider.getUriForFile(FolderActivity.this, getApplicationContext().getPackageName() + ".myfileprovider", image);
			}
			// Grants the receiving app read access to the content URI.
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(contentUri, "video/*");
			startActivity(intent);

			adapter.notifyDataSetChanged();
			listView.invalidateViews();

		}
	};



	View.OnClickListener shareclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			int position = listView
					.getPositionForView((View) arg0.getParent());
			try {
				String s = fileName.get(position);
				// If the lookup throws, file_dir keeps its earlier value (null if never set) and
				// that value is still sent.
				file_dir = root + "/VideoEditor_Video/" + s;
			} catch (Exception e) {
			}
			Intent intent = new Intent(FolderActivity.this, VideoPlayer.class);
			intent.putExtra("filenew", file_dir);
			startActivity(intent);

		}
	};
	View.OnClickListener deleteclick = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {

			int position = listView
					.getPositionForView((View) arg0.getParent());

			// Opens the same confirmation dialog as a long press.
			Show_Alert_box(arg0.getContext(),
					getString(R.string.doYouWantToDelete), position);

		}
	};

}
