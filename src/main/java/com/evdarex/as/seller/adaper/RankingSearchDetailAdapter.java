/*
 * Fills a grid of sub-categories, each cell an image with a name below it. Unlike the other
 * adapters it keeps its own list and copies entries in through setList, so callers may clear or
 * refill this list without touching their source. The grid is kept so its column width can be
 * read, and that width sets each image's height so the picture is square.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.RankingSearchContentInfo;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类搜索右侧的小类表格：图片加名称，图片按表格列宽显示成正方形。
 */
public class RankingSearchDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private GridView gridView;
	/** 当前显示的小类，始终不为null（调用者会直接clear） */
	public List<RankingSearchContentInfo> list = new ArrayList<RankingSearchContentInfo>();

	public RankingSearchDetailAdapter(Activity context, List<RankingSearchContentInfo> list, GridView gridView) {
		this.inflater = LayoutInflater.from(context);
		this.gridView = gridView;
		setList(list);
	}

	/**
	 * 复制到本适配器自己的列表，之后清空本列表不影响传入的列表
	 */
	public void setList(List<RankingSearchContentInfo> list) {
		// Clearing first makes setList a full replacement, and a null argument leaves the grid
		// empty.
		this.list.clear();
		if (list != null) {
			this.list.addAll(list);
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public RankingSearchContentInfo getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_rankingsearch_content, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The column width is zero before the grid has laid out, so the height is set only when
		// the width is positive; until then the layout's own height applies. For example, a 240 px
		// column gives the image a 240 px height.
		int columnWidth = gridView.getColumnWidth();
		if (columnWidth > 0) {
			viewHolder.picIv.getLayoutParams().height = columnWidth;
		}
		RankingSearchContentInfo model = getItem(position);
		CommonUtils.loadProductPic(model.detailedPic, viewHolder.picIv);
		viewHolder.nameTv.setText(CommonUtils.textIsEmpty(model.detailedName));
		return convertView;
	}

	final static class ViewHolder {
		ImageView picIv;
		TextView nameTv;

		public ViewHolder(View view) {
			this.picIv = view.findViewById(R.id.sub_product_type_iv);
			this.nameTv = view.findViewById(R.id.sub_product_type_tv);
		}
	}
}
