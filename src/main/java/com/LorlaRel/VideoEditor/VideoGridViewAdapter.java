/*
 * Shows each selected video path as a thumbnail in the horizontal strip, loaded by Glide with a
 * placeholder, with a cross that removes the entry. Each bound row also rewrites the count label
 * in VideoFolder. The cross click finds its row's position through VideoFolder.hlvSimple, removes
 * that entry from VideoFolder.selectedVideos and notifies VideoFolder.gridAdapter1.
 */
package com.LorlaRel.VideoEditor;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * This adapter shows the selected videos in the horizontal strip. Its list is the static
 * VideoFolder.selectedVideos itself, so changes to either are seen by both.
 */
public class VideoGridViewAdapter extends ArrayAdapter {
    /**
     * Position of the last row bound; each call to getView overwrites it.
     */
    int position;
    private Context context;
    private int layoutResourceId;
    private ArrayList<String> data1 = new ArrayList<String>();


    public VideoGridViewAdapter(Context context, int layoutResourceId,
                                ArrayList<String> data1) {
        super(context, layoutResourceId, data1);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data1 = data1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        this.position = position;
        final ViewHolder holder;

        // Rows are inflated once and then reused. The holder and the cross listener are attached
        // only on inflation, so reused rows keep them.
        if (convertView == null) {
            // The context has to be an Activity, because the inflater is taken from it.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
            holder = new ViewHolder();
            holder.image = (ImageView) row.findViewById(R.id.image);
            holder.cross = (ImageView) row.findViewById(R.id.cross);
            holder.cross.setOnClickListener(imageclick);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();

        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 15;

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.videotoaudio);
        // Glide loads the path into the thumbnail asynchronously and shows the placeholder until
        // the load is done.
        Glide.with(context)
                .load(data1.get(position))
                .apply(requestOptions)
                .into(holder.image);

        // Each bound row rewrites the count label; for example, two picks show (2).
        VideoFolder.selcectphoto.setText("Please select at least 2 Videos("
                + data1.size() + ")");

        return row;

    }

    private View.OnClickListener imageclick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // remove the selected video whose cross was tapped
            int num = VideoFolder.hlvSimple.getPositionForView((View) v.getParent());
            VideoFolder.selectedVideos.remove(num);
            // An empty strip draws no row, so the count is set here too.
            VideoFolder.selcectphoto.setText("Please select at least 2 Videos(" + data1.size() + ")");
            VideoFolder.gridAdapter1.notifyDataSetChanged();
            VideoFolder.hlvSimple.invalidate();
        }
    };

    static class ViewHolder {
        int position;
        ImageView image;
        ImageView cross;
    }

}
