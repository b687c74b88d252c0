/*
 * Lists custom message rules, each row showing the rule's keyword, category name and seller name,
 * and opens the edit screen for a rule when its row is tapped. The list is held by reference and
 * is public, so the owning activity can replace or change it and then ask for a refresh. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.evdarex.as.seller.adaper;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.CustomMessageActivity;
import com.evdarex.as.seller.activity.UpdateMessageActivity;
import com.evdarex.as.seller.bo.CustomMessageInfo;

import java.util.List;

/**
 * 定制消息规则列表：关键字、类目、商铺，点击一条进入编辑
 */
public class CustomMessageAdapter extends BaseAdapter {

	private CustomMessageActivity context = null;
	private LayoutInflater inflater = null;
	/** 与CustomMessageActivity共用的列表 */
	public List<CustomMessageInfo> list = null;

	public CustomMessageAdapter(CustomMessageActivity context, List<CustomMessageInfo> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public CustomMessageInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_custom_message_rules, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Declared final so the click listener below can capture the rule for this position.
		final CustomMessageInfo model = getItem(position);
		holder.keyWord.setText(model.customizedKey);
		holder.classifiable.setText(model.detailedName);
		holder.shop.setText(model.sellerName);
		// 编辑这条规则，返回后CustomMessageActivity在onResume中刷新
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, UpdateMessageActivity.class);
				// The whole rule goes into the intent under the key display, so CustomMessageInfo
				// must be Serializable or Parcelable for putExtra to accept it.
				intent.putExtra("display", model);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	static final class ViewHolder {
		TextView keyWord;
		TextView classifiable;
		TextView shop;

		public ViewHolder(View view) {
			this.keyWord = view.findViewById(R.id.keyword_tv);
			this.classifiable = view.findViewById(R.id.classifiable_tv);
			this.shop = view.findViewById(R.id.shop_tv);
		}
	}
}
