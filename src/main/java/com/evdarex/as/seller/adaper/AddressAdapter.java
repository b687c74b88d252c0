/*
 * Shows one shipping address per row. A row is drawn highlighted (grey background, white icons and
 * text, default badge visible) only when it is at position 0 and its defaultAddress equals 1; any
 * other row gets the plain white and grey style. The public isManage flag hides the arrow on every
 * row. The name falls back to name_ when name is empty. The address line joins province, city,
 * county and detail with no separators between them.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.AddressData;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	/**
	 * This is public, so callers may replace it directly as well as through setList.
	 */
	public List<AddressData> list = null;
	/**
	 * This is read during getView, so a change shows only on rows bound after it.
	 */
	public boolean isManage = false;
	private Drawable drawableName =null;
	private Drawable drawableAddr =null;
	private Activity context = null;

	public AddressAdapter(Activity context, List<AddressData> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public void setList(List<AddressData> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public AddressData getItem(int position) {
		// This is null only when the list is null, and in that case getCount is 0 and no rows are
		// requested.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_address_profile, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		AddressData model = getItem(position);
		// Both checks are needed: a default address at any other position, or a non-default
		// address at position 0, gets the plain style.
		if (position == 0 && model.defaultAddress == 1) {
			viewHolder.itemBg.setBackgroundColor(context.getResources().getColor(R.color.addrgray));
			viewHolder.defaultIv.setVisibility(View.VISIBLE);
			viewHolder.nameIcon.setImageResource(R.drawable.icon_consignee_white);
			viewHolder.addrIcon.setImageResource(R.drawable.icon_address_white);
			viewHolder.jumpIcon.setImageResource(R.drawable.icon_rightarrow_white);
			
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.phone.setTextColor(context.getResources().getColor(R.color.white));
			viewHolder.addr.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			// Every property the highlighted branch sets is set back here; without that, a
			// recycled highlighted row would keep its white text and badge.
			viewHolder.itemBg.setBackgroundColor(context.getResources().getColor(android.R.color.white));
			viewHolder.defaultIv.setVisibility(View.INVISIBLE);
			viewHolder.nameIcon.setImageResource(R.drawable.icon_consignee_gray);
			viewHolder.addrIcon.setImageResource(R.drawable.icon_address_gray);
			viewHolder.jumpIcon.setImageResource(R.drawable.icon_rightarrow_gray);
			
			viewHolder.name.setTextColor(context.getResources().getColor(R.color.disable_color));
			viewHolder.phone.setTextColor(context.getResources().getColor(R.color.text_addr_back));
			viewHolder.addr.setTextColor(context.getResources().getColor(R.color.text_addr_back));
		}
		
		// In manage mode the arrow is INVISIBLE rather than GONE, so the row layout does not
		// shift.
		viewHolder.jumpIcon.setVisibility(isManage ? View.INVISIBLE : View.VISIBLE);

		// An empty name uses name_ instead, so records that fill only one of the two fields still
		// show a consignee.
		viewHolder.name.setText(new StringBuilder()
				.append("收货人:\t")
				.append(TextUtils.isEmpty(model.name) ? CommonUtils.textIsEmpty(model.name_) : model.name).toString());
		viewHolder.phone.setText(CommonUtils.textIsEmpty(model.phone));
		// Empty parts are skipped; for example, province "P", city "C", an empty county and detail
		// "D" give the label followed by a tab and then "PCD".
		viewHolder.addr.setText(new StringBuilder()
				.append("收货地址:\t")
				.append(TextUtils.isEmpty(model.province) ? "" : model.province)
				.append(TextUtils.isEmpty(model.city) ? "" : model.city)
				.append(TextUtils.isEmpty(model.county) ? "" : model.county)
				.append(TextUtils.isEmpty(model.detail) ? "" : model.detail).toString());
		return convertView;
	}

	/**
	 * Caches the view lookups of an inflated row so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		TextView name = null;
		TextView phone = null;
		TextView addr = null;
		ImageView nameIcon = null;
		ImageView addrIcon = null;
		ImageView jumpIcon = null;
		LinearLayout itemBg = null;
		ImageView defaultIv = null;

		public ViewHolder(View view) {
			name = view.findViewById(R.id.addr_name_tv);
			phone = view.findViewById(R.id.phone_tv);
			addr = view.findViewById(R.id.addr_tv);
			nameIcon = view.findViewById(R.id.addr_name_icon);
			addrIcon = view.findViewById(R.id.addr_icon);
			jumpIcon = view.findViewById(R.id.jump_icon);
			itemBg = view.findViewById(R.id.addr_profile_rl);
			defaultIv = view.findViewById(R.id.default_iv);
		}
	}
}
