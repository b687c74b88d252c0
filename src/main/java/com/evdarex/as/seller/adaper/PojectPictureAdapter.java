/*
 * Shows the pictures of a project detail page, one image per row, each loaded from its entry's
 * subPic address. The picture list is public and starts as null, so the adapter shows no rows
 * until the caller assigns a list and refreshes. Instead of a holder class, the row's only
 * ImageView is stored as the view tag.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.SubPics;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.List;

/**
 * 专题详情的图片列表，每张图片对应一个商品，点击由列表的onItemClick处理。
 */
public class PojectPictureAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/** 专题图片，由调用者赋值后通知刷新，可为null */
	public List<SubPics> pictureList = null;

	public PojectPictureAdapter(Activity context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return pictureList != null ? pictureList.size() : 0;
	}

	@Override
	public SubPics getItem(int position) {
		return pictureList != null ? pictureList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView pictureView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_poject_picture, null);
			pictureView = convertView.findViewById(R.id.project_picture_iv);
			convertView.setTag(pictureView);
		} else {
			pictureView = (ImageView) convertView.getTag();
		}
		// getItem returns null only when the list is null, and in that case getCount already
		// reports zero rows.
		CommonUtils.loadProductPic(getItem(position).subPic, pictureView);
		return convertView;
	}
}
