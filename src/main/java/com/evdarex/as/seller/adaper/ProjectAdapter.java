/*
 * Shows project images on the home page, one image per cell taken from each entry's subPic. The
 * list is held by reference, so changes the caller makes appear after a refresh. The cell's
 * ImageView itself is kept in the tag, so a recycled cell skips the findViewById lookup.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.ProjectInfo;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.List;

/**
 * 首页专题：横向表格中每列一张专题图片，点击由表格的onItemClick处理。
 */
public class ProjectAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/** 与调用者共用的列表 */
	private List<ProjectInfo> list = null;

	public ProjectAdapter(Activity context, List<ProjectInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public ProjectInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView coverView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_project, null);
			coverView = convertView.findViewById(R.id.project_cover_iv);
			convertView.setTag(coverView);
		} else {
			coverView = (ImageView) convertView.getTag();
		}
		CommonUtils.loadProductPic(getItem(position).subPic, coverView);
		return convertView;
	}
}
