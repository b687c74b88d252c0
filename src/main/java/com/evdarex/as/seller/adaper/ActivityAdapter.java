/*
 * Shows one cover image per activity row in a list view, reading rows straight from the list the
 * caller passes in, so the caller changes that list and then calls notifyDataSetChanged to
 * refresh. Row views are recycled through a ViewHolder kept in the view's tag, so each row view is
 * inflated once and only rebound after that.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.ActivityInfo;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.List;

/**
 * 活动列表：每行一张活动封面。
 * 点击由列表的onItemClick处理，行内不设点击事件。
 */
public class ActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/** 与调用者共用的列表，调用者清空、添加后通知刷新 */
	private List<ActivityInfo> list = null;

	public ActivityAdapter(Activity context, List<ActivityInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so an adapter built before the data exists simply shows
		// an empty list.
		return list != null ? list.size() : 0;
	}

	@Override
	public ActivityInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_activity, null);
			// The holder is created only for a freshly inflated view; a recycled view brings its
			// holder back through the tag.
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		ActivityInfo model = getItem(position);
		// 只有第一行显示顶部间隔
		viewHolder.marginTop1.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		// Both margins are set on every bind because rows are recycled, so a view first used for
		// row 0 would otherwise keep its top gap on a later row.
		viewHolder.marginTop2.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
		// The cancel icon in the row layout is always hidden in this list; INVISIBLE keeps its
		// space in the layout.
		viewHolder.cancelBtn.setVisibility(View.INVISIBLE);
		CommonUtils.loadProductPic(model.activityPic, viewHolder.coverView);
		return convertView;
	}

	final static class ViewHolder {
		ImageView coverView;
		ImageView cancelBtn;
		View marginTop1;
		View marginTop2;

		public ViewHolder(View view) {
			this.coverView = view.findViewById(R.id.activity_cover_iv);
			this.cancelBtn = view.findViewById(R.id.activity_cancel_iv);
			this.marginTop1 = view.findViewById(R.id.magintop1);
			this.marginTop2 = view.findViewById(R.id.magintop2);
		}
	}
}
