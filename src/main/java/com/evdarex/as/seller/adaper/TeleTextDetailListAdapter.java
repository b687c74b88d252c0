/*
 * Lays out a flat list of picture URLs as rows of up to three images. getCount gives the number of
 * rows, getItem slices out one row's URLs, and getView loads each URL into its slot and hides the
 * unused slots. Clicks reach the listener as the row plus the slot, so the picture index is row
 * times three plus slot. When pictureList is null, getView shows a no-data layout instead.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @类名称：TeleTextDetailListAdapter
 * @类描述：图文详情列表adapter
 *
 */
public class TeleTextDetailListAdapter extends BaseAdapter {

	private Activity context;
	public interface OnTeletextListener{
		void onTeletextPicClick(int position, int picPosition);
	}
	/**
	 * Read on every call, so callers set it directly; getItem and getView assume it holds at least
	 * position*3+1 entries.
	 */
	public List<String> pictureList;
	public OnTeletextListener listener;

	public TeleTextDetailListAdapter(Activity context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Rows are the picture count divided by three and rounded up: 6 gives 2, 7 gives 7/3+1 =
		// 3, and both an empty list and null give 0.
		return pictureList != null && pictureList.size() % 3 == 0 ? pictureList
				.size() / 3 : pictureList != null ? pictureList.size() / 3 + 1
				: 0;
	}

	@Override
	public List<String> getItem(int position) {
		// Builds a new list on each call. The first URL is always added, and the other two only if
		// the source reaches that far, so row 2 of 7 pictures holds just index 6.
		List<String> urls = new ArrayList<String>();
		urls.add(pictureList.get(position * 3));
		if (position * 3 + 1 < pictureList.size())
			urls.add(pictureList.get(position * 3 + 1));
		if (position * 3 + 2 < pictureList.size())
			urls.add(pictureList.get(position * 3 + 2));
		return urls;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (pictureList != null) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_teletext_detail_list, null);
				viewHolder = new ViewHolder();
				viewHolder.iv0 = convertView.findViewById(R.id.teletext_iv0);
				viewHolder.iv1 = convertView.findViewById(R.id.teletext_iv1);
				viewHolder.iv2 = convertView.findViewById(R.id.teletext_iv2);
				viewHolder.iv1Layout = convertView.findViewById(R.id.teletext_iv1_layout);
				viewHolder.iv2Layout = convertView.findViewById(R.id.teletext_iv2_layout);
				convertView.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			List<String> model = getItem(position);
			CommonUtils.loadProductPic(model.get(0), viewHolder.iv0);
			// Each bind attaches a new listener that captures this row's position and reads the
			// listener field at click time, so a listener set later still takes effect.
			viewHolder.iv0.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onTeletextPicClick(position, 0);
					}
				}
			});
			// Only the last row can hold fewer than three: with 8 pictures, row 2 gets indices 6
			// and 7 and takes the two-picture branch.
			if (model.size() == 3) {
				if (!TextUtils.isEmpty(model.get(2))) {
					viewHolder.iv2Layout.setVisibility(View.VISIBLE);
					CommonUtils.loadProductPic(model.get(2), viewHolder.iv2);
					viewHolder.iv2.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onTeletextPicClick(position, 2);
							}
						}
					});
				}
				if (!TextUtils.isEmpty(model.get(1))) {
					viewHolder.iv1Layout.setVisibility(View.VISIBLE);
					CommonUtils.loadProductPic(model.get(1), viewHolder.iv1);
					viewHolder.iv1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onTeletextPicClick(position, 1);
							}
						}
					});
				}
			} else if (model.size() == 2) {
				// INVISIBLE keeps the slot's space, so the images that are present keep the same
				// width as in full rows.
				viewHolder.iv2Layout.setVisibility(View.INVISIBLE);
				if (!TextUtils.isEmpty(model.get(1))) {
					viewHolder.iv1.setVisibility(View.VISIBLE);
					CommonUtils.loadProductPic(model.get(1), viewHolder.iv1);
					viewHolder.iv1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (listener != null) {
								listener.onTeletextPicClick(position, 1);
							}
						}
					});
				}
			} else {
				// A one-picture row hides both extra slots.
				viewHolder.iv2Layout.setVisibility(View.INVISIBLE);
				viewHolder.iv1Layout.setVisibility(View.INVISIBLE);
			}
		} else {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_teletext_no_data, null);
		}
		return convertView;
	}
	
	private class ViewHolder{
		private ImageView iv0;
		private ImageView iv1;
		private View iv1Layout;
		private ImageView iv2;
		private View iv2Layout;
	}
}
