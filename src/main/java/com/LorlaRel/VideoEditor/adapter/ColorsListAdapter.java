/*
 * Shows the colours of a resource array as circles in a RecyclerView and tracks one selected row.
 * The constructor preselects the first entry equal to the colour stored in SharedPrefUtils, and
 * keeps row 0 if none match. Each bound row carries its colour and position as view tags. A tap
 * reads them back, marks that row selected, passes the colour to the callback and rebinds every
 * row, so only the selected row gets the dark selector ring.
 */
package com.LorlaRel.VideoEditor.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.VideoEditor.ICallBack;
import com.LorlaRel.VideoEditor.R;
import com.LorlaRel.VideoEditor.component.SharedPrefUtils;

public class ColorsListAdapter extends RecyclerView.Adapter<ColorsListAdapter.ViewHolder> {

    private int[] colors;
    private Context context;
    private int selectedItem = 0;
    private ICallBack iCallBack;

    private SharedPrefUtils sharedPrefUtils;

    public ColorsListAdapter(Context context, ICallBack iCallBack) {
        this.context = context;
        colors = context.getResources().getIntArray(R.array.rainbow1);
        this.iCallBack = iCallBack;
        sharedPrefUtils = SharedPrefUtils.getInstance();

        // The stored colour is read again for each entry, and because of the break the lowest
        // index wins when colours repeat.
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == sharedPrefUtils.getColor(context)) {
                selectedItem = i;
                break;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_color, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final int color = colors[position];
        holder.viewColor.setBackgroundResource(R.drawable.color_cicle);
        // Tints this row's circle with its own colour from the array.
        holder.viewColor.getBackground().setColorFilter(color, PorterDuff.Mode.SRC);
        if (selectedItem == position) {
            holder.viewColorSelector.setBackgroundResource(R.drawable.color_cicle_stroke);
        } else {
            holder.viewColorSelector.setBackgroundResource(R.drawable.color_cicle_stroke_light);
        }
        // The untagged slot holds the colour that the click handler sends to the callback, and the
        // keyed slot holds the position that it stores as the selection.
        holder.cont.setTag(colors[position]);
        holder.cont.setTag(R.string.action_settings, position);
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
        return colors.length;
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.cont)
        View cont;

        @BindView(R.id.viewColor)
        View viewColor;

        @BindView(R.id.viewColorSelector)
        View viewColorSelector;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.cont)
        protected void onClick(View v) {
            // The unboxing cast relies on onBindViewHolder having set the keyed tag. For example,
            // a tap on row 3 sets selectedItem to 3 before all rows rebind.
            selectedItem = (int) v.getTag(R.string.action_settings);
            iCallBack.onComplete(v.getTag());
            notifyDataSetChanged();
        }
    }
}
