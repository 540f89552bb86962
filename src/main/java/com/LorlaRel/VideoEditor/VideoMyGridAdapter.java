package com.LorlaRel.VideoEditor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;

/**
 * VideoFolder's folder list. Each entry is the path of a sample video standing for its folder; a
 * row shows the folder's name, the sample's thumbnail and the folder's video count.
 */
public class VideoMyGridAdapter extends BaseAdapter {

	LayoutInflater inflater;

	ArrayList<String> folderpath;

	Context context;

	public VideoMyGridAdapter(Context context, ArrayList<String> folderpath) {
		this.folderpath = folderpath;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.context = context;
	}

	@Override
	public int getCount() {
		return folderpath.size();
	}

	@Override
	public Object getItem(int position) {
		return folderpath.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowview = convertView;

		if (rowview == null) {
			rowview = inflater.inflate(R.layout.video_folder_row, parent, false);
		}

		ImageView thumb = (ImageView) rowview.findViewById(R.id.folderThumb);
		TextView name = (TextView) rowview.findViewById(R.id.folderName);
		TextView count = (TextView) rowview.findViewById(R.id.folderCount);

		// "/storage/emulated/0/DCIM/Camera/a.mp4" shows as "Camera".
		name.setText(new File(folderpath.get(position)).getParentFile().getName());
		// videoCounts is filled by VideoFolder in the same order as folderpath.
		count.setText(VideoFolder.videoCounts.get(position) + " Videos");

		Glide.with(context)
				.load(folderpath.get(position))
				.apply(new RequestOptions()
				.override(100, 100)
				.placeholder(R.color.colorPrimary))
				.into(thumb);

		return rowview;
	}
}
