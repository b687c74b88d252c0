/*
 * Shows each offer as a single read-only text line: the spec value names followed by the quoted
 * price in red. The public list starts as an empty ArrayList but may be replaced by the caller.
 * Rows reuse their TextView through a ViewHolder kept in the view tag.
 */
package com.evdarex.as.seller.adaper;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.NormsPricesBean;
import com.evdarex.as.seller.bo.NormsValuesBean;

import java.util.ArrayList;
import java.util.List;

public class MyOfferSimpleAdapter extends BaseAdapter {

	private Context context;
	/** 最外层标题数据集合 */
	public List<NormsPricesBean> list = new ArrayList<NormsPricesBean>();
	public MyOfferSimpleAdapter(Context context) {
		this.context = context;
	}

	public int getCount() {

		// The list can be set to null from outside, and that case counts as zero rows.
		return (list == null) ? 0 : list.size();
	}

	public NormsPricesBean getItem(int position) {

		return list.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_my_offer_simple, null);
			holder = new ViewHolder();
			
			holder.myOfferDetail = convertView.findViewById(R.id.my_offer_simple_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NormsPricesBean model = getItem(position);
		if (model.normsValues!=null && !model.normsValues.isEmpty()) {
			String normsText = "";
			for (NormsValuesBean bean : model.normsValues) {
				// Commas inside a name become spaces and a tab follows each name, so "A,B" and "C"
				// give "A B\tC\t"; one more tab is added before the price.
				normsText+=bean.normsValueName.replace(",", " ")+"\t";
			}
			holder.myOfferDetail.setText(Html.fromHtml(normsText+"\t"+"<font color='#E71724'>￥"+model.quotedPrice+"元"+"</font>"));
		} else {
			// With no specs the whole line is blanked, so the price is not shown either; the text
			// must also be reset here for recycled rows.
			holder.myOfferDetail.setText("");
		}
		

		return convertView;
	}

	private class ViewHolder {
		private TextView myOfferDetail;

	}
}
