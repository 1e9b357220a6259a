/*
 * Shows the app's version, restyles a label and runs a looping slide animation on a download
 * arrow. The views are found in onViewCreated and filled in onActivityCreated. The styling and the
 * animation run only when BaseAppManager supplies package info. The animation repeats by
 * restarting itself from its own end callback.
 */
package com.renlerio.szsapk.ui.main;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.renlerio.szsapk.R;
import com.mivezo.lib.base.BaseFragment;
import com.mivezo.lib.manager.BaseAppManager;

public class MoreFragment extends BaseFragment {

    private TextView verTV, szsInfoTV, lolAppTV;
    private View downloadV;

    public MoreFragment() {
        super();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_more, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        verTV = (TextView) view.findViewById(R.id.more_verTV);
        szsInfoTV = (TextView) view.findViewById(R.id.more_xs_info_tv);
        lolAppTV = (TextView) view.findViewById(R.id.more_xs_lol_app_tv);

        downloadV = view.findViewById(R.id.more_arrow_download);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        PackageInfo info = BaseAppManager.getInstance().getPackageInfo();
        // Without package info, the version text, the label styling and the animation are all
        // skipped.
        if (info != null) {
            verTV.setText("当前版本：" + info.versionName);

            SpannableStringBuilder spanStr = new SpannableStringBuilder(lolAppTV.getText());
            // Both of these spans start at index 10, so the label text needs at least 10
            // characters or setSpan throws. The characters from there on are drawn at 80% size in
            // black.
            spanStr.setSpan(new RelativeSizeSpan(0.8f), 10, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            spanStr.setSpan(new ForegroundColorSpan(Color.BLACK), 10, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            // The underline covers the whole text, including the first 10 characters, which keep
            // their own colour and size.
            spanStr.setSpan(new UnderlineSpan(), 0, spanStr.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

            lolAppTV.setText(spanStr);

            setAnimation();
        }
    }

    private void setAnimation() {
        // true makes the children of the set share its interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Moves the view down by 1.5 times the parent's height with no sideways motion. In a
        // 400-pixel-tall parent, for example, the arrow ends 600 pixels lower.
        TranslateAnimation transAni = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 1.5f);
        animationSet.addAnimation(transAni);

        // Each pass lasts 1500 ms.
        animationSet.setDuration(1500);
        downloadV.setAnimation(animationSet);

        downloadV.startAnimation(animationSet);
        // The listener only has to be in place before the first pass ends, so attaching it after
        // the start still catches that end.
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restarting from the end callback makes the slide loop for as long as the view
                // shows it, and each pass starts again from the view's own position.
                downloadV.startAnimation(animation);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
