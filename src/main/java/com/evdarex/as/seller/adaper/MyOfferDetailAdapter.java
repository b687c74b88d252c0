/*
 * Renders a list of offer items into rows of the item_my_offer_detail layout, reusing each row's
 * child views through a ViewHolder stored as the row's tag. The caller assigns the public list and
 * isManager fields directly. isManager switches rows between a read-only mode and an editable mode
 * in which taps on the delete and update areas go to deleteListener along with the row's position
 * and item. Each row shows the spec value names, the quoted price and available quantity in red
 * via Html.fromHtml, a start-to-end time range, and a status text.
 */
package com.evdarex.as.seller.adaper;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.NormsPricesBean;
import com.evdarex.as.seller.bo.NormsValuesBean;
import com.evdarex.as.seller.bo.OnMyDeleteListener;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.List;

public class MyOfferDetailAdapter extends BaseAdapter {

	/**
	 * Only the manager-mode click handlers use this; it may be null, and taps are then ignored.
	 */
	public OnMyDeleteListener deleteListener;

	private Context context;
	/** 最外层标题数据集合 */
	public List<NormsPricesBean> list;

	private int type;
	
	/**用来区分 报价列表 页面 跟我的报价详情页面*/
	public boolean isManager = false;

	public MyOfferDetailAdapter(Context context) {
		this.context = context;
	}
	public void setType(int type){
		this.type = type;
	}

	public int getCount() {

		// A null list counts as empty, so no rows are drawn and getItem is never reached.
		return (null != list) ? list.size() : 0;
	}

	public NormsPricesBean getItem(int position) {

		// No bounds check; the list view only asks for positions below getCount.
		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated and its children looked up once; recycled rows reuse the holder
		// from the tag and skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_offer_detail, null);
			holder = new ViewHolder();
			holder.deleteLayout = convertView.findViewById(R.id.my_offer_delete_layout);
			holder.updateLayout = convertView.findViewById(R.id.my_offer_update_layout);
			holder.deleteIcon = convertView.findViewById(R.id.my_offer_delete_icon);
			holder.paramsTv = convertView.findViewById(R.id.my_offer_params_tv);
			holder.priceTv = convertView.findViewById(R.id.my_offer_price_tv);
			holder.numberTv = convertView.findViewById(R.id.my_offer_number_tv);
			holder.dateTv = convertView.findViewById(R.id.my_offer_date_tv);
			holder.statusTv = convertView.findViewById(R.id.my_offer_status_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 当前报价项
		final NormsPricesBean model = getItem(position);
		// Both branches set the enabled state and both visibilities, because a recycled row may
		// still carry the other mode's settings.
		if (!isManager) {
			holder.deleteLayout.setEnabled(false);
			holder.deleteIcon.setVisibility(View.INVISIBLE);
			holder.statusTv.setVisibility(View.GONE);
		}else{
			holder.deleteLayout.setEnabled(true);
			holder.deleteIcon.setVisibility(View.VISIBLE);
			holder.statusTv.setVisibility(View.VISIBLE);
			
			// These handlers are rebuilt on every bind and capture the final position and model,
			// so a recycled row reports the item it currently shows.
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (deleteListener!=null) {
						deleteListener.onDeleteClick(v, position, model);
					}
				}
			});
			holder.updateLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (deleteListener!=null) {
						deleteListener.onupdateClick(v, position, model);
					}
				}
			});
		}
		
		// 参数
		if (model.normsValues != null && !model.normsValues.isEmpty()) {
			// Each name is followed by two tabs, so the names "Red" and "XL" become
			// "Red\t\tXL\t\t", ending with a separator.
			String paramsText = "";
			for (NormsValuesBean bean : model.normsValues) {
				paramsText += bean.normsValueName + "\t\t";
			}
			holder.paramsTv.setText(paramsText);

		} else {
			// The text is cleared explicitly so a recycled row does not keep the previous item's
			// specs.
			holder.paramsTv.setText("");
		}

		// 价格
		holder.priceTv.setText(Html.fromHtml("我的报价:"
				+ "\t"
				+ "<font color='#E71724'>"
				+ "￥"
				+ CommonUtils.numberIsEmpty(model.quotedPrice) // 统一加上元符号
				+ "元" + "</font>"));
		// 可销售数量
		holder.numberTv.setText(Html.fromHtml("可售:" + "\t" + "<font color='#E71724'>"
				+ CommonUtils.numberIsEmpty(model.number) + "</font>"));

		// 时间
		holder.dateTv.setText(CommonUtils.getTime(model.startTime) + "至"
				+ CommonUtils.getTime(model.endTime));
		// The status is set even in read-only mode, where the view is hidden.
		holder.statusTv.setText(CommonUtils.getMyOfferStatus(model.status));
		
		return convertView;
	}

	/**
	 * 缓存类
	 * 
	 * */
	private class ViewHolder {
		private LinearLayout deleteLayout, updateLayout;
		private View deleteIcon;
		private TextView paramsTv, priceTv, numberTv, dateTv,statusTv;

	}
}
