/*
 * Lists one seller's products inside a cart row, each with a checkbox and minus and plus quantity
 * controls. Every change writes straight to the shared ProductInfo, then recomputes the cart-wide
 * total with totalPrice and shows it in the static allPriceTv. Checking a product also sets
 * seller.checked, redraws the parent ShoppingCartAdapter and updates the activity's agreeCheckAll
 * box. Quantities are kept as strings and parsed on each use.
 */
package com.evdarex.as.seller.adaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.ShoppingCartActivity;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;

import java.util.List;

public class ShoppingCartItemAdapter extends BaseAdapter {
	/**
	 * Static because ViewHolder's static initializer reads it to find the total view.
	 */
	private static ShoppingCartActivity context = null;
	private ShoppingCartAdapter shoppingCartAdapter=null;
	private SellerInfo seller=null;
	private LayoutInflater inflater = null;
	private List<SellerInfo> list = null;
	
	public ShoppingCartItemAdapter(ShoppingCartActivity context,ShoppingCartAdapter shoppingCartAdapter,SellerInfo seller,List<SellerInfo> list) {
		// This must come before the next line: touching ViewHolder.allPriceTv first loads
		// ViewHolder, whose static initializer reads context, so with the order swapped the first
		// construction would throw a NullPointerException.
		ShoppingCartItemAdapter.context = context;
		// The total view is looked up again in each new cart screen, not kept from the first one.
		ViewHolder.allPriceTv = context.findViewById(R.id.total_price_tv);
		inflater = LayoutInflater.from(context);
		this.shoppingCartAdapter=shoppingCartAdapter;
		this.seller=seller;
		this.list = list;
	}



	@Override
	public int getCount() {
		// A null seller gives zero rows.
		return seller!=null?seller.products.size():0;
	}

	@Override
	public ProductInfo getItem(int position) {
		return seller!=null?seller.products.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_shopping_cart_item, null);
	}

	/**
	 * Stops at the first unchecked product; a seller with no products counts as all checked.
	 */
	private boolean isAllProductChecked() {
		boolean allChecked=true;
		for (ProductInfo product : seller.products) {
			if(!product.checked){
				allChecked=false;
				break;
			}
		}
		return allChecked;
	}
	/**
	 * @return
	 * 总价格
	 */
	private double totalPrice(){
		// Same pass as ShoppingCartAdapter.totalPrice over every seller in list, setting
		// realityNum and each seller.allPrice (its own products' sum) the same way. The loop
		// variable shadows the seller field.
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
		final ProductInfo model = getItem(position);
		viewHolder.productCb.setChecked(model.checked);
		viewHolder.productCb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean isChecked=((CheckBox)v).isChecked();
				model.checked=isChecked;
				// The seller stays checked only while every one of its products is, so unchecking
				// one clears it.
				seller.checked=isAllProductChecked();
				// Redraws the seller rows so the seller checkbox shows the new state; this also
				// builds a new item adapter for each seller row.
				shoppingCartAdapter.notifyDataSetChanged();
				context.agreeCheckAll.setChecked(shoppingCartAdapter.isAllProductChecked());
				// The total across all sellers; each seller.allPrice gets its own share.
				ViewHolder.allPriceTv.setText("￥"+totalPrice());
			}
		});
		viewHolder.productIv.setImageResource(R.drawable.default_cover);
		// A blank or whitespace-only URL keeps the default cover.
		if(model.productPic!=null&&model.productPic.trim().length()!=0){
			ImageLoader.getInstance().displayImage(model.productPic, viewHolder.productIv);
		}
		viewHolder.titleTv.setText(model.productName);
		
		StringBuffer titleSb=new StringBuffer();
		StringBuffer valueSb=new StringBuffer();
		
		
		viewHolder.typeTv.setText(titleSb.toString()+"："+valueSb.toString());
		// The price is the raw quotedPrice string, e.g. "12.5" shows as ¥12.5.
		viewHolder.priceTv.setText("¥"+model.quotedPrice);
		viewHolder.countTv.setText(model.productNum +"");
		viewHolder.proReduceTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The quantity never drops below 1: "2" becomes "1", and at "1" the click changes
				// nothing and the total is not recomputed.
				int num=Integer.valueOf(model.productNum);
				if(num>1){
					model.productNum=String.valueOf(num-1);
					notifyDataSetChanged();
					// An unchecked product keeps realityNum "0" and adds nothing, so the shown
					// total changes only when this product is checked.
					ViewHolder.allPriceTv.setText("￥"+totalPrice());
				}
			}
		});
		viewHolder.proAddTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// No upper limit; "3" becomes "4", and a value that does not parse as an int
				// throws NumberFormatException.
				model.productNum=String.valueOf(Integer.valueOf(model.productNum)+1);
				notifyDataSetChanged();
				ViewHolder.allPriceTv.setText("￥"+totalPrice());
			}
		});
		return convertView;
	}
	/**
	 * Holds the per-row views, stored as the row view's tag so reused rows skip findViewById.
	 */
	static final class ViewHolder {
		CheckBox productCb= null;
		ImageView productIv = null;
		TextView titleTv = null;
		TextView typeTv = null;
		TextView priceTv = null;
		TextView proReduceTv = null;
		TextView countTv = null;//数量
		TextView proAddTv = null;
		/**
		 * Static, so every holder and adapter shares this one view. Each constructor sets it again
		 * from its own screen.
		 */
		public static TextView allPriceTv = context.findViewById(R.id.total_price_tv);
		public ViewHolder(View view) {
			productCb = view.findViewById(R.id.agree_check);
			productIv = view.findViewById(R.id.thumb_iv);
			titleTv = view.findViewById(R.id.content_tv);
			typeTv = view.findViewById(R.id.type_tv);
			priceTv = view.findViewById(R.id.price_tv);
			proReduceTv = view.findViewById(R.id.pro_reduce_tv);
			countTv = view.findViewById(R.id.pro_count_tv);
			proAddTv = view.findViewById(R.id.pro_add_tv);
		}
	}
	
}
