/*
 * Wraps the Frontia social-share object so callers can share content directly or through the share
 * panel. This class is the default result listener and shows a toast on success, cancel or
 * failure. The constructor binds the share object to the given context. It registers the WeChat
 * client id and the client name from AppConfig when those settings are non-empty. getShareContent
 * builds one default content object from AppConfig and caches it. The no-argument show reads that
 * cached field and does nothing while it is null.
 */
package com.mivezo.lib.social;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.frontia.Frontia;
import com.baidu.frontia.api.FrontiaAuthorization;
import com.baidu.frontia.api.FrontiaSocialShare;
import com.baidu.frontia.api.FrontiaSocialShareContent;
import com.baidu.frontia.api.FrontiaSocialShareListener;
import com.mivezo.lib.manager.AppConfig;
import com.mivezo.lib.utils.L;

/**
 * @describe 分享调用类
 */
public class SocialShare implements FrontiaSocialShareListener, FrontiaSocialShareContent.FrontiaIMediaObject {
    public FrontiaSocialShare socialShare;
    public Context context;
    /**
     * Cached default content. It stays null until getShareContent runs, and show(), onCancel and
     * onSuccess check it for null.
     */
    public FrontiaSocialShareContent shareContent;
    private AppConfig appConfig;

    /**
     * The context must be an Activity if any show overload is used, because those cast it to reach
     * the window's decor view.
     */
    public SocialShare(Context context) {
        socialShare = Frontia.getSocialShare();
        socialShare.setContext(context);
        this.context = context;
        // For each new instance the field starts null, so this takes the AppConfig singleton.
        if (appConfig == null)
            appConfig = AppConfig.getInstance();
        if (!TextUtils.isEmpty(appConfig.wxKey))
            socialShare.setClientId(FrontiaAuthorization.MediaType.WEIXIN.toString(), appConfig.wxKey);
        // The same app name is set as the client name for both the WeChat and the QQ-friend media
        // types.
        if (!TextUtils.isEmpty(appConfig.shareApkName)) {
            socialShare.setClientName(FrontiaAuthorization.MediaType.WEIXIN.toString(), appConfig.shareApkName);
            socialShare.setClientName(FrontiaAuthorization.MediaType.QQFRIEND.toString(), appConfig.shareApkName);
        }
    }

    public FrontiaSocialShare getFrontiaSocialShare() {
        return socialShare;
    }

    public void setClientID(String MediaType, String key) {
        socialShare.setClientId(MediaType, key);
    }

    public void share(FrontiaSocialShareContent shareContent, String[] MediaTypes, FrontiaSocialShareListener shareListener, boolean editable) {
        socialShare.share(shareContent, MediaTypes, shareListener, editable);
    }

    /**
     * Shares to the given media type string with this object as the listener, so the outcome is
     * reported by the toasts below.
     */
    public void share(FrontiaSocialShareContent shareContent, String MediaTypes, boolean editable) {
        L.d("social_contetn", "content:" + shareContent.getContent() + "--titlt" + shareContent.getTitle());
        socialShare.share(shareContent, MediaTypes, this, editable);
    }

    /**
     * Uses the batch-share media type and always opens the editable form.
     */
    public void share(FrontiaSocialShareContent shareContent, FrontiaSocialShareListener shareListener) {
        socialShare.share(shareContent, FrontiaAuthorization.MediaType.BATCHSHARE.toString(), shareListener, true);
    }

    public void share(FrontiaSocialShareContent shareContent) {
        socialShare.share(shareContent, FrontiaAuthorization.MediaType.BATCHSHARE.toString(), this, true);
    }

    /**
     * Anchors the share panel on the Activity's decor view; a non-Activity context raises
     * ClassCastException here.
     */
    public void show(FrontiaSocialShareContent content, FrontiaSocialShare.FrontiaTheme theme, FrontiaSocialShareListener listener) {
        socialShare.show(((Activity) context).getWindow().getDecorView(), content, theme, listener);
    }

    public void show(FrontiaSocialShareContent content, FrontiaSocialShareListener listener) {
        socialShare.show(((Activity) context).getWindow().getDecorView(), content, FrontiaSocialShare.FrontiaTheme.DARK, listener);
    }

    public void show(FrontiaSocialShareContent content) {
        socialShare.show(((Activity) context).getWindow().getDecorView(), content, FrontiaSocialShare.FrontiaTheme.DARK, this);
    }

    public void show() {
        if (shareContent != null) {
            L.d("social_contetn", "content:" + shareContent.getContent() + "--titlt" + shareContent.getTitle());
            socialShare.show(((Activity) context).getWindow().getDecorView(), shareContent, FrontiaSocialShare.FrontiaTheme.DARK, this);
        }
    }

    /**
     * 得到分享内容
     *
     * @return FrontiaSocialShareContent
     */
    public FrontiaSocialShareContent getShareContent() {
        // The content is built only once, so later calls return the same object even if AppConfig
        // changes. Each field falls back on its own to a built-in value when its setting is null
        // or empty.
        if (shareContent == null) {
            shareContent = new FrontiaSocialShareContent();
            if (TextUtils.isEmpty(appConfig.shareLink))
                shareContent.setLinkUrl("http://www.share-site.example/");
            else
                shareContent.setLinkUrl(appConfig.shareLink);
            if (TextUtils.isEmpty(appConfig.shareContent))
                shareContent.setContent("玩游戏，爱星游");
            else
                shareContent.setContent(appConfig.shareContent);
            if (TextUtils.isEmpty(appConfig.title))
                shareContent.setTitle("玩游戏，爱星游");
            else
                shareContent.setTitle(appConfig.title);
            if (TextUtils.isEmpty(appConfig.shareImageURL))
                shareContent.setImageUri(Uri.parse("http://www.share-site.example/static/images/app/app-lol.png"));
            else
                shareContent.setImageUri(Uri.parse(appConfig.shareImageURL));
        }
        return shareContent;
    }

    @Override
    public void onCancel() {
        Toast.makeText(
                context.getApplicationContext(),
                "分享已被取消！", Toast.LENGTH_SHORT).show();
        if (shareContent != null)
            L.d("social_contetn", "content:" + shareContent.getContent() + "--titlt" + shareContent.getTitle());
    }

    /**
     * The toast shows only the message, after a line break; errorCode is not displayed.
     */
    @Override
    public void onFailure(int errorCode, String erroMsg) {
        Toast.makeText(
                context.getApplicationContext(),
                "分享失败！\n" + erroMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess() {
        Toast.makeText(
                context.getApplicationContext(),
                "分享成功！", Toast.LENGTH_SHORT).show();
        if (shareContent != null)
            L.d("social_contetn", "content:" + shareContent.getContent() + "--titlt" + shareContent.getTitle());
    }

}
