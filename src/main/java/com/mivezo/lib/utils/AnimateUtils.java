/*
 * Holds a process-wide singleton with a stored context, so animation resources can be loaded by id
 * without passing a context each time. init must run before getAnimation.
 */
package com.mivezo.lib.utils;

import android.content.Context;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

/**
 * 动画管理类
 */
public class AnimateUtils extends AnimationUtils {

    public Context context;
    public static AnimateUtils instance;

    public static AnimateUtils getInstance() {
        if (instance == null)
            instance = new AnimateUtils();
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Animation getAnimation(int id) {
        return loadAnimation(context, id);
    }

}
