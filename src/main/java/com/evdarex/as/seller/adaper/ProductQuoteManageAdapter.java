/*
 * Lists the seller's product quotes, each row with cover image, product name, quoted price,
 * available and sold counts, and validity period. getView builds the price and count lines as
 * SpannableStrings. It colors only their number parts red, using fixed offsets and character
 * searches into the built text.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.ProductQuoteInfo;

import java.util.List;

public class ProductQuoteManageAdapter extends BaseAdapter {

	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<ProductQuoteInfo> list = null;
	
	public ProductQuoteManageAdapter(Activity context, List<ProductQuoteInfo> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
	}
	/**
	 * Only replaces the reference; call notifyDataSetChanged afterwards for the rows to redraw.
	 */
	public void setList(List<ProductQuoteInfo> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return (null != list) ? list.size() : 0;
	}

	@Override
	public ProductQuoteInfo getItem(int position) {
		return (null != list) ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(final int position) {
		return inflater.inflate(R.layout.item_product_quote_manage, null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == convertView) {
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ProductQuoteInfo model = getItem(position);
		
		// The default cover is set first so a recycled row does not show the previous quote's
		// image. The load runs only when productPic is non-null.
		viewHolder.thumbView.setImageResource(R.drawable.default_cover);
		if(null != model.productPic) {
			ImageLoader.getInstance().displayImage(model.productPic, viewHolder.thumbView);
		}
		viewHolder.titleView.setText(model.productName);
		
		// Offset 5 is the position of "￥" in the fixed prefix, so the red span covers the currency
		// sign, the price and the trailing "元".
		String quotePrice = "我的报价：￥" + model.quotedPrice + "元";
		SpannableString quotePriceSpan = new SpannableString(quotePrice);  
		quotePriceSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 5, quotePrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.priceView.setText(quotePriceSpan);
		
		// For surplusNum 12 and soldNum 3 the text is "可售12件    已售3". The first span runs from 2
		// to the "件" at 4 and colors "12". The second starts after the last "售" at 10 and colors
		// "3".
		String numText = "可售" + model.surplusNum + "件" + "    " + "已售" + model.soldNum;
		SpannableString numTextSpan = new SpannableString(numText);  
		numTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), 2, numText.indexOf("件"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		numTextSpan.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), numText.lastIndexOf("售")+1, numText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.numView.setText(numTextSpan);
		
		// startTime and endTime are shown as given, joined by "至".
		viewHolder.timeView.setText("有效期：" + model.startTime + "至" + model.endTime);
		return convertView;
	}
	
	final static class ViewHolder{
		
		ImageView thumbView = null;
		TextView titleView, priceView, numView, timeView;
		
		public ViewHolder(View view) {
			this.thumbView = view.findViewById(R.id.thumb_iv);
			this.titleView = view.findViewById(R.id.title_tv);
			this.priceView = view.findViewById(R.id.quote_price_tv);
			this.numView = view.findViewById(R.id.quote_num_tv);
			this.timeView = view.findViewById(R.id.valid_time_tv);
		}
	}
	
}
