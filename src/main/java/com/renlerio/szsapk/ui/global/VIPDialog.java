package com.renlerio.szsapk.ui.global;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.ui.user.BuyActivity;

/**
 * 提示该功能只对VIP开放，可去开通VIP
 */
public class VIPDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity()).setTitle(R.string.vip_only_title)
				.setMessage(R.string.vip_only_message)
				.setPositiveButton(R.string.uc_vip, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent(getActivity(), BuyActivity.class));
					}
				}).setNegativeButton(R.string.base_update_cancel, null).create();
	}
}
