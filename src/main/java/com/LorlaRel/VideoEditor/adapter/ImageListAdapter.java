/*
 * Lists thumbnails for a list of file paths, loaded with Glide, and tracks one selected row.
 * Binding stores each row's position as a keyed tag on both cont and edit. A tap on cont selects
 * the row and reports its position through onComplete, while a tap on edit reports it through
 * onCompleteResult. Each tap, like setSelected, triggers a full rebind, so only the selected row
 * shows its edit label.
 */
package com.LorlaRel.VideoEditor.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.VideoEditor.R;
import com.LorlaRel.VideoEditor.component.ICallBackVideo;
import com.LorlaRel.VideoEditor.component.SharedPrefUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

/**
 * Thumbnails of the clips' paths. A selection of -1 means no row is selected, so no edit label is
 * shown at first.
 */
public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ViewHolder> {

    private ArrayList<String> paths;
    private Context context;
    private int selectedItem = -1;
    private ICallBackVideo iCallBack;

    private SharedPrefUtils sharedPrefUtils;

    public ImageListAdapter(Context context, ArrayList<String> list, ICallBackVideo iCallBack) {
        this.context = context;
        // The list is held by reference, so changes the caller makes to it appear after the next
        // notify call.
        this.paths = list;
        this.iCallBack = iCallBack;
        sharedPrefUtils = SharedPrefUtils.getInstance();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_image, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ImageListAdapter.ViewHolder holder, int position) {
        final String path = paths.get(position);
        if (selectedItem == position) {
            holder.edit.setVisibility(View.VISIBLE);
        } else {
            holder.edit.setVisibility(View.GONE);
        }
        // Each thumbnail is sized to a square of the size dimension on both axes and is not
        // written to Glide's disk cache.
        Glide.with(context).asBitmap()
                .apply(new RequestOptions().override(((int) context.getResources().getDimension(R.dimen.size)),
                        ((int) context.getResources().getDimension(R.dimen.size)))
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .load(path).into(holder.img);
        // ivPro is hidden on every bind, whatever the position.
        holder.ivPro.setVisibility(View.GONE);
        holder.cont.setTag(R.string.action_settings, position);
        holder.edit.setTag(R.string.action_settings, position);
    }

    public void setSelected(int selectedItem) {
        this.selectedItem = selectedItem;
        notifyDataSetChanged();
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.img)
        ImageView img;

        @BindView(R.id.cont)
        CardView cont;

        @BindView(R.id.edit)
        TextView edit;

        @BindView(R.id.ivPro)
        View ivPro;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Both views carry the same position tag, so the switch only decides which callback gets
         * it. For example, tapping edit on row 2 sets selectedItem to 2, calls onCompleteResult(2)
         * and rebinds so that row 2 keeps its label.
         */
        @OnClick({R.id.cont, R.id.edit})
        protected void onClick(View v) {
            switch (v.getId()) {
                case R.id.cont:
                    selectedItem = (int) v.getTag(R.string.action_settings);
                    // The position is read from the tag again here rather than from selectedItem,
                    // though both hold the same value.
                    iCallBack.onComplete((int) v.getTag(R.string.action_settings));
                    notifyDataSetChanged();
                    break;
                case R.id.edit:
                    selectedItem = (int) v.getTag(R.string.action_settings);
                    iCallBack.onCompleteResult(selectedItem);
                    notifyDataSetChanged();
                    break;
            }
        }
    }
}
