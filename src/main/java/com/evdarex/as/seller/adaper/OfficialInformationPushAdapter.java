/*
 * Lists official messages, one row per message with its content and time text. The public list
 * field is shared with the caller, which changes it and then refreshes the adapter; a null list
 * shows as empty. Rows reuse their views through a holder saved in the view tag.
 */
package com.evdarex.as.seller.adaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.ActionMessageActivity;
import com.evdarex.as.seller.bo.OfficialInformationInfo;

import java.util.List;

/**
 * 官方消息列表：内容和时间
 */
public class OfficialInformationPushAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/** 与OfficilMessageFragment共用的列表 */
	public List<OfficialInformationInfo> list = null;

	/**
	 * Only the inflater is taken from the context; the activity itself is not kept.
	 */
	public OfficialInformationPushAdapter(ActionMessageActivity context, List<OfficialInformationInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public OfficialInformationInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_official_information, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OfficialInformationInfo model = getItem(position);
		// Both texts are rebound on every call because a recycled row still shows the texts of the
		// message it held before.
		holder.content.setText(model.officilContent);
		holder.time.setText(model.officilTime);
		return convertView;
	}

	static final class ViewHolder {
		TextView content;
		TextView time;

		public ViewHolder(View view) {
			this.content = view.findViewById(R.id.officil_content_tv);
			this.time = view.findViewById(R.id.officil_time_tv);
		}
	}
}
