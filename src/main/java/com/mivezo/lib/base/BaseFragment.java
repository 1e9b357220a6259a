/*
 * Fragment base class that routes toasts and progress dialogs through the shared BaseUIManager
 * singleton. It also empties the ImageLoader memory cache whenever its view is torn down.
 */
package com.mivezo.lib.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mivezo.lib.manager.BaseUIManager;
import com.mivezo.lib.utils.ProgressDialogFragment;

public class BaseFragment extends Fragment {

	public void showToast(String msg) {
		BaseUIManager.getInstance().showToast(msg);
	}

	public void showToast(int msgID) {
		BaseUIManager.getInstance().showToast(msgID);
	}

	@Override
	public void onDestroyView() {
		// Clears the process-wide image memory cache, so every screen reloads its images
		// afterwards, not only this fragment.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroyView();
	}

	public DialogFragment getProgressDialog(String msg) {
		// Unlike the activity version, this builds a new dialog on every call.
		ProgressDialogFragment progressDialog = (ProgressDialogFragment) BaseUIManager.getInstance().getProgressDialog(this.getFragmentManager(), msg);
		return progressDialog;
	}

}
