/*
 * Holds app-wide settings and user state in one shared, mutable object whose fields callers read
 * and write directly.
 */
package com.mivezo.lib.manager;

/**
 * 应用配置：广告key、渠道、分享设置和用户状态
 */
public class AppConfig {
    private static AppConfig instance;

    /** 是否是高级版（VIP），高级版不显示广告 */
    public boolean isVip;
    /** 是否正在更新 */
    public boolean isUpdate;
    /** 底部广告的key */
    public String adViewKey = "SZS_ADVIEW_KEY";
    /** 渠道 */
    public String channel = "official";
    /** 微信key */
    public String wxKey = "WEIXIN_APP_ID";
    /** 分享时显示的应用名 */
    public String shareApkName = "撸撸社";
    public String shareLink;
    public String shareContent;
    public String title;
    public String shareImageURL;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppConfig getInstance() {
        if (instance == null)
            instance = new AppConfig();
        return instance;
    }
}
