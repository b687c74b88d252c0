/*
 * Lists candidate addresses on a choice screen, one text row per entry showing the entry's cover
 * field. Rows are inflated once and then reused, but the text view is looked up again on every
 * bind rather than cached.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.ChooseAddrInfo;

import java.util.List;

/**
 * 选择收货地址列表适配器
 */
public class ChooseAddrAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<ChooseAddrInfo> list = null;

	public ChooseAddrAdapter(Activity context, List<ChooseAddrInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public ChooseAddrInfo getItem(int position) {
		// Returns null only when the list itself is null; an out-of-range position is left for the
		// list to reject.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating with a null parent means the root layout params of the row layout are not
			// applied by the inflater.
			convertView = inflater.inflate(R.layout.item_address_profile, null);
		}
		((TextView) convertView.findViewById(R.id.addr_tv)).setText(getItem(position).cover);
		return convertView;
	}
}
