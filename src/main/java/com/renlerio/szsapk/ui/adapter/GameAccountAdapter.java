/*
 * Lists the user's game accounts as single TextView rows, with the view tag holding that TextView.
 * The current account is colored differently from the rest.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.GameAccount;
import com.mivezo.lib.base.LibBaseAdapter;

import java.util.List;

public class GameAccountAdapter extends LibBaseAdapter<GameAccount> {

	public GameAccountAdapter(Context context, List<GameAccount> dataList) {
		super(context, dataList);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GameAccount gameInfo = getItem(position);
		TextView textView;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_spinner_ranking, null);
			textView = (TextView) convertView.findViewById(R.id.item_spinner_tv);
			convertView.setTag(textView);
		} else {
			textView = (TextView) convertView.getTag();
		}

		if (gameInfo != null) {
			
			// Example: server "S1", room "R2" and nick "Ann" give "[S1]R2\tAnn".
			textView.setText("[" + gameInfo.gameserver + "]" + gameInfo.gameroom
					+ "\t" + gameInfo.gamenick);

			// iscurrent must be non-null: "1" picks the normal name color and any other value the
			// blue item color. A null account skips this block, so a recycled row keeps its old
			// text.
			if (gameInfo.iscurrent.equals("1")) {
				// 当前
				textView.setTextColor(context.getResources().getColor(
						R.color.user_name_normal_color));
			} else {
				textView.setTextColor(context.getResources().getColor(
						R.color.xiu_blue_item_color));
			}
		}

		return convertView;
	}
}
