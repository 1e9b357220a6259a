/*
 * Full-width share sheet anchored at the bottom, with four targets. onCreate gets an SZSShare and
 * its share content, then fills the image and text from a ShareContent JSON passed in the
 * arguments under BundleEnum.Share_Content. A tap disables the button and dismisses the dialog. If
 * no image path was supplied, a screenshot of the hosting activity's window becomes the image. The
 * tap then shares through SZSShare to QZONE, Sina Weibo or WeChat friend, or opens PostActivity
 * with the image Uri.
 */
package com.renlerio.szsapk.ui.global;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.baidu.frontia.api.FrontiaAuthorization.MediaType;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.google.gson.Gson;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.ShareContent;
import com.renlerio.szsapk.enummanager.BundleEnum;
import com.renlerio.szsapk.enummanager.INTENT;
import com.renlerio.szsapk.manage.SZSShare;
import com.renlerio.szsapk.ui.more.PostActivity;
import com.mivezo.lib.utils.DeviceInfo;
import com.mivezo.lib.utils.Utils;

public class SocialDialogFrag extends DialogFragment implements OnClickListener {
    private SZSShare socialShare;
    private FrontiaSocialShareContent shareContent;
    private ShareContent socialContent;
    /**
     * Used only to take the screenshot in onClick.
     */
    private Utils utils;
    /**
     * The full screen width, applied in onResume with a height that wraps the content.
     */
    private int dialogWidth;
    /**
     * Passed as the third argument of every SZSShare.share call.
     */
    private boolean shareEditable = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        socialShare = new SZSShare(getActivity());
        // Edits below are made on this content object, which is later passed to share().
        shareContent = socialShare.getShareContent();
        utils = new Utils();
        Bundle bd = getArguments();
        if (bd != null) {
            String str = bd.getString(BundleEnum.Share_Content.name());
            if (!TextUtils.isEmpty(str)) {
                Gson g = new Gson();
                socialContent = g.fromJson(str, ShareContent.class);
                if (socialContent != null) {
                    // A supplied image path is parsed as a Uri here; onClick then skips the
                    // screenshot.
                    if (!TextUtils.isEmpty(socialContent.imagePath)) {
                        shareContent.setImageUri(Uri.parse(socialContent.imagePath));
                    }
                    if (!TextUtils.isEmpty(socialContent.content)) {//分享内容可编辑
                        shareContent.setContent(socialContent.content);
                        shareEditable = true;
                    }
                }
            }
        }
        DeviceInfo ddi = DeviceInfo.getInstance();
        dialogWidth = ddi.screenW;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog exists by onCreateView, so its window can be anchored to the bottom here.
        getDialog().getWindow().setGravity(Gravity.BOTTOM);
        return inflater.inflate(R.layout.view_social_share_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.findViewById(R.id.view_social_share_qq_tv).setOnClickListener(this);
        view.findViewById(R.id.view_social_share_sina_tv).setOnClickListener(this);
        view.findViewById(R.id.view_social_share_wx_tv).setOnClickListener(this);
        view.findViewById(R.id.view_social_share_xs_tv).setOnClickListener(this);
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        getDialog().getWindow().setLayout(dialogWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Disabled at once so the same button cannot start a second share while the dialog closes.
        v.setEnabled(false);
        dismiss();
        Uri uri = null;
        // The screenshot is taken of the hosting activity's decor view, not of this dialog's
        // window, and replaces any earlier image Uri.
        if (socialContent == null || TextUtils.isEmpty(socialContent.imagePath)) { //截图uri
            uri = utils.screenShot(getActivity().getWindow().getDecorView());
            shareContent.setImageUri(uri);
        }
        switch (v.getId()) {
            case R.id.view_social_share_qq_tv:
                socialShare.share(shareContent, MediaType.QZONE.toString(), shareEditable);
                break;
            case R.id.view_social_share_sina_tv:
                socialShare.share(shareContent, MediaType.SINAWEIBO.toString(), shareEditable);
                break;
            case R.id.view_social_share_wx_tv:
                // For WeChat, the title is set to the content text before sharing.
                shareContent.setTitle(shareContent.getContent());
                socialShare.share(shareContent, MediaType.WEIXIN_FRIEND.toString(), shareEditable);
                break;
            case R.id.view_social_share_xs_tv:
                // PostActivity receives only the image Uri; the share text is not passed.
                Intent intent = new Intent(getActivity(), PostActivity.class);
                // The supplied image, or else the screenshot.
                intent.putExtra(INTENT.Photo_URL.name(), shareContent.getImageUri());
                startActivity(intent);
                break;
            default:
                break;
        }
        v.setEnabled(false);
    }
}
