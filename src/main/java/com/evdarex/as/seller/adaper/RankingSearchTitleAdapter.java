/*
 * Lists the top-level categories on the left side of category search and draws the selected one
 * differently: a visible marker, red text and a white background, while the others get no marker,
 * black text and the page background. Selection is read from each entry's select flag, so the
 * caller flips the flags and refreshes to move the highlight. The context is kept to resolve
 * colour resources on each bind.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.RankingSearchInfo;

import java.util.List;

/**
 * 分类搜索左侧的大类列表，选中的大类显示标记并改为红色文字。
 */
public class RankingSearchTitleAdapter extends BaseAdapter {

	private Activity context;
	private LayoutInflater inflater = null;
	/** 大类列表，调用者直接赋值，可为null */
	public List<RankingSearchInfo> list = null;

	public RankingSearchTitleAdapter(Activity context, List<RankingSearchInfo> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public RankingSearchInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_rankingsearch_title, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		RankingSearchInfo model = getItem(position);
		viewHolder.nameTv.setText(model.typeName);
		// Every style is set in both branches because a recycled row would otherwise keep the
		// selected look of the row it last showed.
		viewHolder.selectIcon.setVisibility(model.select ? View.VISIBLE : View.INVISIBLE);
		viewHolder.nameTv.setTextColor(context.getResources().getColor(
				model.select ? R.color.red : R.color.black_font_color));
		convertView.setBackgroundColor(context.getResources().getColor(
				model.select ? R.color.white : R.color.page_bg_color));
		return convertView;
	}

	final static class ViewHolder {
		TextView nameTv;
		View selectIcon;

		public ViewHolder(View view) {
			this.nameTv = view.findViewById(R.id.name_tv);
			this.selectIcon = view.findViewById(R.id.select_icon);
		}
	}
}
