/*
 * Shows a chat as a list with two row layouts. Messages whose sender uid equals the current user's
 * uid use the send layout, and all others use the receive layout. The uid is read once from
 * UserManager when the adapter is built, so a later account switch needs a new adapter. Each row
 * shows the sender icon through the shared ImageLoader, then the text, a blank line and the date.
 */
package com.renlerio.szsapk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renlerio.szsapk.R;
import com.renlerio.szsapk.bean.UserMessage;
import com.renlerio.szsapk.manage.UserManager;
import com.mivezo.lib.base.LibBaseAdapter;

import java.util.List;

public class ChartAdapter extends LibBaseAdapter<UserMessage> {

	public final int SEND = 0;
	public final int RECEIVED = 1;

	private ImageLoader imageLoader;
	// 发送消息人的uid
	private int uid;

	public ChartAdapter(Context context, List<UserMessage> dataList) {
		super(context, dataList);
		uid = UserManager.getInstance().uid;
		imageLoader = ImageLoader.getInstance();
	}

	public int getItemViewType(int position) {
		UserMessage message = getItem(position);

		// Example: with uid 42, a message from 42 is SEND (0) and one from 7 is RECEIVED (1).
		return message.chartFromUID == uid ? this.SEND : this.RECEIVED;
	}

	/**
	 * Reporting two types makes ListView recycle a row only into a row of the same type, so a
	 * recycled view's holder always has the fields the switch below fills.
	 */
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder;
		if (view == null) {
			holder = new ViewHolder();
			switch (type) {
			case SEND:
				view = LayoutInflater.from(context).inflate(
						R.layout.view_chart_send, null);
				holder.meContentTV = (TextView) view
						.findViewById(R.id.chart_message_me_tv);
				holder.meIconIV = (ImageView) view
						.findViewById(R.id.chart_me_icon_iv);
				break;
			case RECEIVED:
				view = LayoutInflater.from(context).inflate(
						R.layout.view_chart_recive, null);
				holder.otherContentTV = (TextView) view
						.findViewById(R.id.chart_message_other_tv);
				holder.otherIcIV = (ImageView) view
						.findViewById(R.id.chart_other_icon_iv);
				break;
			}
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		UserMessage item = getItem(position);

		switch (type) {
		case SEND:
			imageLoader.displayImage(item.chartFromIco, holder.meIconIV);
			holder.meContentTV.setText(item.chartContent + "\n\n"
					+ item.chartDate);

			break;
		case RECEIVED:
			imageLoader.displayImage(item.chartFromIco, holder.otherIcIV);
			holder.otherContentTV.setText(item.chartContent + "\n\n"
					+ item.chartDate);
			break;
		}

		return view;
	}

	/**
	 * Only the pair matching the row's type is filled; the other pair stays null.
	 */
	public class ViewHolder {
		ImageView meIconIV, otherIcIV;
		TextView meContentTV, otherContentTV;
	}
}
