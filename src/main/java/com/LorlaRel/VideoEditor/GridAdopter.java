/*
 * Feeds a grid of image paths to the UI: each cell reuses a recycled view when one is given and
 * loads the image with Glide at 100x100, with a color placeholder. Separately, ImageGetter decodes
 * a file on a background thread through decodeFile. decodeFile subsamples the image and uses
 * rotate to turn it upright from its EXIF orientation, then hands the bitmap to an ImageView on
 * the UI thread.
 */
package com.LorlaRel.VideoEditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class GridAdopter extends BaseAdapter {

	LayoutInflater inflater;

	ArrayList<String> gvimgpath;

	ExifInterface exif;

	Bitmap bitmap;

	Context context;

	public GridAdopter(Context context, ArrayList<String> gvimgpath) {
		this.gvimgpath = gvimgpath;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
	}

	@Override
	public int getCount() {
		return gvimgpath.size();
	}

	@Override
	public Object getItem(int position) {
		return gvimgpath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowview = convertView;

		if (rowview == null) {
			// A row is inflated only when there is no recycled view to reuse.
			rowview = inflater.inflate(R.layout.gridview_item, null);
		}

		ImageView img = (ImageView) rowview.findViewById(R.id.img);

		Glide.with(context)
				.load(gvimgpath.get(position))
				.apply(new RequestOptions()
				.override(100, 100)
				.placeholder(R.color.colorPrimary))
				.into(img);

		return rowview;
	}

	public class ImageGetter extends AsyncTask<File, Void, Bitmap> {

		private ImageView iv;

		public ImageGetter(ImageView iv) {
			this.iv = iv;
		}

		@Override
		protected Bitmap doInBackground(File... task) {

			// Only the first file passed to execute is decoded.
			return decodeFile(task[0]);

		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			super.onPostExecute(bmp);
			// Runs on the UI thread, so the ImageView can be updated directly.
			iv.setImageBitmap(bmp);
		}

	}

	public static Bitmap rotate(Bitmap bitmap, int degree) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();

		Matrix mtx = new Matrix();
		mtx.postRotate(degree);

		// Makes a new bitmap through the rotation matrix with filtering; for 90 or 270 degrees the
		// width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
	}

	private Bitmap decodeFile(File f) {
		try {
			exif = new ExifInterface(f.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The decoder rounds the sample size down to a power of two, so 10 acts as 8: a 4000x3000
		// photo decodes to 500x375.
		options.inSampleSize = 10;
		Bitmap bitmap = BitmapFactory.decodeFile(f.toString(), options);
		Log.d("EXIF value", exif.getAttribute(ExifInterface.TAG_ORIENTATION));
		// EXIF orientation 6 is turned 90 degrees, 8 is turned 270 and 3 is turned 180; any other
		// value is left as decoded.
		if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equalsIgnoreCase(
				"6")) {
			bitmap = rotate(bitmap, 90);
		} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
				.equalsIgnoreCase("8")) {
			bitmap = rotate(bitmap, 270);
		} else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION)
				.equalsIgnoreCase("3")) {
			bitmap = rotate(bitmap, 180);
		}

		return bitmap;
	}

}
