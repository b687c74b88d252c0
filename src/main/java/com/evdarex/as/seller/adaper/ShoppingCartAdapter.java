/*
 * Shows the shopping cart with one row per seller: a select-all checkbox, a portrait, a name, and
 * a nested product list driven by a new ShoppingCartItemAdapter on each bind. Checking a seller's
 * box sets every product of that seller, recomputes cart totals with totalPrice, redraws the
 * nested list, and updates the activity's agreeCheckAll box. The nested adapter calls back into
 * notifyDataSetChanged and isAllProductChecked here, and both adapters write realityNum and
 * allPrice on the shared SellerInfo and ProductInfo objects.
 */
package com.evdarex.as.seller.adaper;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.ShoppingCartActivity;
import com.evdarex.as.seller.bo.OnSellerListener;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.widget.NotScrollListView;
import com.evdarex.as.seller.widget.RoundImageView;

import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
	/**
	 * Static so the static ViewHolder can reach the activity to find the total view; each new
	 * adapter replaces it for all holders.
	 */
	private static ShoppingCartActivity context = null;
	private LayoutInflater inflater = null;
	private List<SellerInfo> list = null;
	
	public ShoppingCartAdapter(ShoppingCartActivity context,List<SellerInfo> list) {
		ShoppingCartAdapter.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		
	}
	
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(List<SellerInfo> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public SellerInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_shopping_cart, null);
	}
	public OnSellerListener sellerListener;
	/**
	 * Returns false at the first unchecked seller or product, and the seller flag is checked
	 * before its products; an empty list gives true.
	 */
	public boolean isAllProductChecked(){
		for (SellerInfo sellerInfo : list) {
			if(!sellerInfo.checked){
				return false;
			}
			for (ProductInfo product : sellerInfo.products) {
				if(!product.checked){
					return false;
				}
			}
		}
		return true;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SellerInfo model = getItem(position);
		// Built on each bind so the nested list is tied to this row's seller, with the shared list
		// for cart-wide totals.
		final ShoppingCartItemAdapter itemAdapter=new ShoppingCartItemAdapter(context,this,model,list);
		viewHolder.allProductCb.setChecked(model.checked);
		// A final copy, so the click and image callbacks below can use the holder.
		final ViewHolder holder=viewHolder;
		viewHolder.allProductCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The CheckBox has already toggled when the click arrives, so this is the new
				// state.
				boolean isChecked=((CheckBox) v).isChecked();
				model.checked=isChecked;
				for (ProductInfo product : model.products) {
					product.checked=isChecked;
				}
				// Totals are computed before the nested redraw, so realityNum and allPrice are
				// already updated when the product rows bind.
				holder.allPriceTv.setText("￥"+totalPrice());
				itemAdapter.notifyDataSetChanged();
				context.agreeCheckAll.setChecked(isAllProductChecked());
			}
		});
		viewHolder.portraitIv.setImageResource(R.drawable.default_portrait);
		if(model.sellerPic!=null){
			ImageLoader.getInstance().displayImage(model.sellerPic, viewHolder.portraitIv, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}
				
				// A failed load puts the default back, since the row may have been reused.
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.portraitIv.setImageResource(R.drawable.default_portrait);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					holder.portraitIv.setImageBitmap(loadedImage);
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}
		viewHolder.sellerNameTv.setText(model.sellerName);
		viewHolder.productListView.setAdapter(itemAdapter);
		return convertView;
	}
	/**
	 * @return
	 * 总价格
	 */
	private double totalPrice(){
		// Sums productNum × quotedPrice over checked products of all sellers, and sets realityNum
		// to productNum or "0". Each seller.allPrice receives its own products' sum, e.g. sellers
		// worth 10 and 5 get "10.0" and "5.0". Non-numeric strings throw NumberFormatException.
		double allPrice=0.00;
		for (SellerInfo seller : list) {
			double sellerPrice=0.00;
			for (ProductInfo product:seller.products) {
				if(product.checked){
					product.realityNum=product.productNum;
					sellerPrice=sellerPrice+(Integer.valueOf(product.productNum)*Double.valueOf(product.quotedPrice));
				}else{
					product.realityNum="0";
				}
			}
			seller.allPrice=sellerPrice+"";
			allPrice=allPrice+sellerPrice;
		}
		return allPrice;
	}
	static final class ViewHolder {
		CheckBox allProductCb = null;
		TextView sellerNameTv = null;
		RoundImageView portraitIv = null;
		NotScrollListView productListView = null;
		TextView allPriceTv=null;
		public ViewHolder(View view) {
			allProductCb = view.findViewById(R.id.all_check);
			portraitIv = view.findViewById(R.id.head_riv);
			sellerNameTv = view.findViewById(R.id.name_tv);
			productListView = view.findViewById(R.id.orders_id);
			// Found in the activity, not in the row, so every holder points at the same total
			// view.
			allPriceTv= context.findViewById(R.id.total_price_tv);
		}
	}
	
}
