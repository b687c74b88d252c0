/*
 * Shows search history keywords as cells of a grid, one text per entry. setList swaps in a new
 * list reference without copying, so the caller must call notifyDataSetChanged afterwards for the
 * grid to show it. The holder is filled right after inflation and kept in the tag for reuse.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.SearchHistoryInfo;

import java.util.List;

/**
 * 搜索历史关键字，点击由所在的GridView处理
 */
public class SearchAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private List<SearchHistoryInfo> list = null;

	public SearchAdapter(Activity context, List<SearchHistoryInfo> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * A null list is allowed and shows as an empty grid.
	 */
	public void setList(List<SearchHistoryInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public SearchHistoryInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			// Inflating against the parent with attachToRoot false keeps the root layout params
			// from item_search, while the adapter view still adds the row itself.
			convertView = inflater.inflate(R.layout.item_search, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameTv = convertView.findViewById(R.id.search_neme_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.nameTv.setText(getItem(position).keyWords);
		return convertView;
	}

	static final class ViewHolder {
		TextView nameTv;
	}
}
