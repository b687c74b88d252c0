/*
 * Shows the products of one SellerInfo as list rows, each with a picture, the name, a fixed
 * colour-and-size line, the quoted price and the quantity. getView inflates a row only when no
 * recycled view is passed and caches its child views in a ViewHolder kept in the view's tag. It
 * then fills every field from the product at that position.
 */
package com.evdarex.as.seller.adaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.SureTheOrderActivity;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;

/**
 * 确认订单Activity适配器
 *
 */
public class SureTheOrderItemAdapter extends BaseAdapter{
	
	/**
	 * Static, so all instances share it and each constructor call replaces it.
	 */
	private static SureTheOrderActivity context = null;
	private LayoutInflater inflater = null;
	private SellerInfo seller = null;
	
	public SureTheOrderItemAdapter(SureTheOrderActivity context, SellerInfo seller){
		SureTheOrderItemAdapter.context = context;
		this.inflater = LayoutInflater.from(context);
		this.seller = seller;
	}
	
	@Override
	public int getCount() {
		// A null seller gives an empty list; once a seller is set, its products list must be
		// non-null.
		return seller != null ? seller.products.size() : 0;
	}

	@Override
	public ProductInfo getItem(int position) {
		// Positions outside products throw from List.get.
		return seller != null ? seller.products.get(position) : null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private View createViewByMessage(int position){
		return inflater.inflate(R.layout.item_order_seller_product, null);
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final ProductInfo model = getItem(position);
		// Reset to the default picture first, so a recycled row never keeps the previous product's
		// image when this product has none or while the new one loads.
		viewHolder.productIv.setImageResource(R.drawable.default_portrait);
		// Null, empty and whitespace-only paths skip loading and keep the default picture.
		if(model.productPic!= null && model.productPic.trim().length()!=0){
			ImageLoader.getInstance().displayImage(model.productPic, viewHolder.productIv);
		}
		viewHolder.titleTv.setText(model.productName);
		viewHolder.typeTv.setText("颜色尺寸：红色    L");
		viewHolder.quotedPriceTv.setText("￥"+model.quotedPrice);
		viewHolder.countTv.setText("X"+model.realityNum);
		// 最后一项隐藏底部空白
		if(position == seller.products.size() - 1){
			viewHolder.blankView.setVisibility(View.GONE);
		}else{
			// Set back explicitly because a recycled row may come from the last position with its
			// spacer gone; with 3 products only position 2 hides it.
			viewHolder.blankView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	static final class ViewHolder {
		ImageView productIv; //商品图片
		TextView titleTv; //商品标题
		TextView typeTv; //商品尺寸
		TextView quotedPriceTv; //报价
		TextView countTv; //报价数量
		View blankView;
		public ViewHolder(View view) {
			this.productIv = view.findViewById(R.id.thumb_iv);
			this.titleTv = view.findViewById(R.id.content_tv);
			this.typeTv = view.findViewById(R.id.type_tv);
			this.quotedPriceTv = view.findViewById(R.id.price_tv);
			this.countTv = view.findViewById(R.id.pro_reduce_tv);
			this.blankView = view.findViewById(R.id.blank_view);
		}
	}
}
