/*
 * Settings screen where the user picks one of three output ratios and toggles a blurred
 * background. The ratio is stored in the EpEditorCustom singleton, and the blur flag and chosen
 * color go through SharedPrefUtils. Views are bound in onCreateView, so onViewCreated is the first
 * place that touches them. Ratio clicks update the singleton and then repaint all three icon-label
 * pairs through setSelectionOfRatio; the blur switch writes its preference and shows or hides
 * viewDisable; a color picked in the grid is saved through the callback given to
 * ColorsListAdapter.
 */
package com.LorlaRel.VideoEditor;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.LorlaRel.VideoEditor.adapter.ColorsListAdapter;
import com.LorlaRel.VideoEditor.component.EpEditorCustom;
import com.LorlaRel.VideoEditor.component.SharedPrefUtils;

public class SettingsFrag extends Fragment
{
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.fabDone)
    ImageView fabDone;
    @BindView(R.id.fabReset)
    ImageView fabReset;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.swBlurBg)
    SwitchCompat swBlurBg;
    @BindView(R.id.ivLandscape)
    ImageView ivLandscape;
    @BindView(R.id.tvLandscape)
    TextView tvLandscape;
    @BindView(R.id.ivVertical)
    ImageView ivVertical;
    @BindView(R.id.tvVertical)
    TextView tvVertical;
    @BindView(R.id.ivSquare)
    ImageView ivSquare;
    @BindView(R.id.tvSquare)
    TextView tvSquare;
    @BindView(R.id.rvColors)
    RecyclerView rvColors;
    @BindView(R.id.viewDisable)
    View viewDisable;
    /**
     * Built once per fragment instance by the null check in onViewCreated and reused when the view
     * is recreated.
     */
    private ColorsListAdapter colorsListAdapter;
    private EpEditorCustom epEditorCustom;
    private SharedPrefUtils sharedPrefUtils;

    /**
     * Both singletons are fetched before any view exists because every later callback reads them.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        epEditorCustom = EpEditorCustom.getInstance();
        sharedPrefUtils = SharedPrefUtils.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frag_settings, container, false);
        ButterKnife.bind(this, mView);
        return mView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fabDone.setVisibility(View.GONE);
        tvTitle.setText(R.string.action_settings);

        setSelectionOfRatio();

        // The stored value is applied before the listener is attached, so restoring it does not
        // write the preference back. viewDisable is then matched by hand because no listener ran.
        boolean isBlurBg = sharedPrefUtils.isBlurBg(getActivity());
        swBlurBg.setChecked(isBlurBg);
        swBlurBg.setOnCheckedChangeListener(onCheckedChangeListener);
        if (isBlurBg)
            viewDisable.setVisibility(View.VISIBLE);
        else
            viewDisable.setVisibility(View.GONE);

        // Five columns with vertical scrolling.
        rvColors.setLayoutManager(new GridLayoutManager(getActivity(), 5, GridLayoutManager.VERTICAL, false));
        if (colorsListAdapter == null)
        {
            colorsListAdapter = new ColorsListAdapter(getActivity(), new ICallBack() {
                @Override
                public void onComplete(Object object)
                {
                    // The adapter hands the color back as an Object; the cast unboxes it and
                    // throws if anything other than an Integer arrives.
                    int color = (int) object;
                    sharedPrefUtils.setColor(getActivity(), color);
                }
            });
        }
        rvColors.setAdapter(colorsListAdapter);

    }

    /**
     * Color resource ids, turned into actual colors in setSelectionOfRatio through ContextCompat.
     */
    private final int NORMAL_COLOR = R.color.white;
    private final int SELECTED_COLOR = R.color.colorAccent;

    /**
     * Paints all three options in the normal color and then the current one in the selected color,
     * so exactly one is highlighted. Any ratio other than PORTRAIT or LANDSCAPE, null included,
     * highlights square.
     */
    private void setSelectionOfRatio()
    {
        EpEditorCustom.Ratio ratio = epEditorCustom.getRatio();
        int color_selected = ContextCompat.getColor(getActivity(), SELECTED_COLOR);
        int color_normal = ContextCompat.getColor(getActivity(), NORMAL_COLOR);

        ivLandscape.setColorFilter(color_normal);
        ivSquare.setColorFilter(color_normal);
        ivVertical.setColorFilter(color_normal);
        tvLandscape.setTextColor(color_normal);
        tvSquare.setTextColor(color_normal);
        tvVertical.setTextColor(color_normal);


        if (ratio == EpEditorCustom.Ratio.PORTRAIT) {
            ivVertical.setColorFilter(color_selected);
            tvVertical.setTextColor(color_selected);
        }
        else if (ratio == EpEditorCustom.Ratio.LANDSCAPE) {
            ivLandscape.setColorFilter(color_selected);
            tvLandscape.setTextColor(color_selected);
        }
        else {
            ivSquare.setColorFilter(color_selected);
            tvSquare.setTextColor(color_selected);
        }

    }

    /**
     * A ratio click stores the choice and then repaints; fabBack hands off to the activity's back
     * handling. fabDone and fabReset are routed here but match no case, so clicking them changes
     * nothing.
     */
    @OnClick({R.id.contLandscape, R.id.contSquare, R.id.contVertical, R.id.fabBack,
    R.id.fabDone, R.id.fabReset})
    void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.contLandscape:
                epEditorCustom.setRatio(EpEditorCustom.Ratio.LANDSCAPE);
                setSelectionOfRatio();
                break;
            case R.id.contSquare:
                epEditorCustom.setRatio(EpEditorCustom.Ratio.SQUARE);
                setSelectionOfRatio();
                break;
            case R.id.contVertical:
                epEditorCustom.setRatio(EpEditorCustom.Ratio.PORTRAIT);
                setSelectionOfRatio();
                break;
            case R.id.fabBack:
                getActivity().onBackPressed();
                break;
        }
    }

    /**
     * Assigned at construction, before onViewCreated attaches it; the identity check restricts it
     * to swBlurBg.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
            if (buttonView == swBlurBg)
            {
                sharedPrefUtils.setBlurBg(getActivity(), isChecked);
                if (isChecked)
                    viewDisable.setVisibility(View.VISIBLE);
                else
                    viewDisable.setVisibility(View.GONE);
            }
        }
    };
}
