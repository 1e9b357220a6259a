/*
 * Singleton that shows toasts through the stored application context and prepares the "loading"
 * progress dialog fragment. init must be called before any toast is shown.
 */
package com.mivezo.lib.manager;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.mivezo.lib.utils.ProgressDialogFragment;

public class BaseUIManager {
    public static BaseUIManager instance;
    private Context context;

    public static BaseUIManager getInstance() {
        if (instance == null)
            instance = new BaseUIManager();
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showToast(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    public void showToast(String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public void showToast(int resId) {
        showToast(resId, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    /**
     * A visible fragment tagged "loading" is returned as is. Otherwise any hidden leftover is
     * removed and a new ProgressDialogFragment is built. The caller must still show it, under the
     * same tag, for later calls to find it.
     */
    public DialogFragment getProgressDialog(FragmentManager fm, String message) {
        Fragment frag = fm.findFragmentByTag("loading");
        DialogFragment dialog;
        if (frag != null && frag.isVisible()) {
            dialog = (DialogFragment) frag;
        } else {
            if (frag != null)
                fm.beginTransaction().remove(frag).commitAllowingStateLoss();
            frag = new ProgressDialogFragment();
            // A null or empty message leaves the fragment without arguments.
            if (!TextUtils.isEmpty(message)) {
                Bundle bd = new Bundle();
                bd.putString("msg", message);
                frag.setArguments(bd);
            }
            dialog = (DialogFragment) frag;
        }
        return dialog;
    }
}
