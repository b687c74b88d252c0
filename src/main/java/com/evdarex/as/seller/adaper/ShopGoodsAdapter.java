/*
 * Shows a product list two per row in a list view. getCount turns the product count into a row
 * count and getItem returns the one or two products of a row. getView fills the left half of a
 * reused row view from the first product, and fills or hides the right half. Clicks on either half
 * go to productListener, a public field the caller sets, and nothing happens while it is null.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.OnSellerProductListener;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopGoodsAdapter extends BaseAdapter {
	private Activity context = null;
	private LayoutInflater inflater = null;

	/**
	 * Public and read on every call, so a list that changes size gives a new row count on the next
	 * refresh; null gives zero rows.
	 */
	public List<ProductInfo> list=null;
	public ShopGoodsAdapter(Activity context,List<ProductInfo> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list=list;
	}

	@Override
	public int getCount() {
		int count=0;
		// Rounds up to whole rows: 4 products give 2 rows, 5 give 5/2+1 = 3, and an empty list
		// gives 0.
		if(list!=null&&list.size()%2==0){
			count=list.size()/2;
		}else if(list!=null){
			count=list.size()/2+1;
		}
		return count;
	}

	@Override
	public List<ProductInfo> getItem(int position) {
		// Row r takes indices 2r and 2r+1 when the second exists, e.g. row 2 of 5 products returns
		// only index 4. The row must lie within getCount, since index 2r is read without a check.
		List<ProductInfo> products=new ArrayList<ProductInfo>();
		products.add(list.get(position*2));
		if(position*2+1<list.size()){
			products.add(list.get(position*2+1));
		}
		return products;
	}
	

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_seller_details, null);
	}
	/**
	 * May be null; both click handlers check it first.
	 */
	public OnSellerProductListener productListener;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused view carries its ViewHolder as its tag, so findViewById runs once per inflated
		// row.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final List<ProductInfo> model = getItem(position);
		// The default cover goes in first so a reused row does not keep the last product's image
		// while the new one loads or when productPic is null.
		viewHolder.coverView1.setImageResource(R.drawable.default_cover);
		if(model.get(0).productPic!=null){
			ImageLoader.getInstance().displayImage(model.get(0).productPic, viewHolder.coverView1);
		}
		viewHolder.detailName1.setText(CommonUtils.textIsEmpty(model.get(0).productName));
		viewHolder.quoted1.setText("￥"+CommonUtils.textIsEmpty(model.get(0).quotedPrice));
		viewHolder.surplusNumber1.setText("仅剩"+CommonUtils.textIsEmpty(model.get(0).number)+"件");
		viewHolder.time1.setText("报价时间:\t"+CommonUtils.getTime(model.get(0).beginTime));
		viewHolder.isNewMark1.setVisibility(CommonUtils.checkIsyes(model.get(0).newProductFT)
				?View.VISIBLE:View.INVISIBLE);
		if(model.size()==2){
			viewHolder.secondItemLayout.setVisibility(View.VISIBLE);
			viewHolder.coverView2.setImageResource(R.drawable.default_cover);
			if(model.get(1).productPic!=null){
				ImageLoader.getInstance().displayImage(model.get(1).productPic, viewHolder.coverView2);
			}
			viewHolder.detailName2.setText(CommonUtils.textIsEmpty(model.get(1).productName));
			viewHolder.quoted2.setText("￥"+CommonUtils.textIsEmpty(model.get(1).quotedPrice));
			viewHolder.surplusNumber2.setText("仅剩"+CommonUtils.textIsEmpty(model.get(1).number)+"件");
			viewHolder.time2.setText("报价时间:\t"+CommonUtils.getTime(model.get(1).beginTime));
			viewHolder.isNewMark2.setVisibility(CommonUtils.checkIsyes(model.get(1).newProductFT)
					?View.VISIBLE:View.INVISIBLE);
		}else{
			// INVISIBLE rather than GONE, so the empty half still takes its layout space on a last
			// row with one product.
			viewHolder.secondItemLayout.setVisibility(View.INVISIBLE);
		}
		// The listeners are set again on every bind so they capture this row's model and not that
		// of the row the view last showed.
		viewHolder.firstItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(productListener!=null){
					productListener.onProductClick(model.get(0));
				}
			}
		});
		viewHolder.secondItemLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The size check keeps a click on the empty half of a one-product row from reading
				// index 1.
				if(model.size()==2&&productListener!=null){
					productListener.onProductClick(model.get(1));
				}
			}
		});
		return convertView;
	}
	static final class ViewHolder {
	
		ImageView coverView1 = null;
		ImageView coverView2 = null;
		LinearLayout firstItemLayout=null;
		LinearLayout secondItemLayout=null;
		TextView detailName1 = null;
		TextView detailName2 = null;
		TextView quoted1 = null;
		TextView quoted2 = null;
		TextView surplusNumber1 = null;
		TextView surplusNumber2 = null;
		TextView time1 = null;
		TextView time2 = null;
		ImageView isNewMark1 = null;
		ImageView isNewMark2 = null;
		public ViewHolder(View view) {
			coverView1 = view.findViewById(R.id.activity_details_bg1_im);
			coverView2 = view.findViewById(R.id.activity_details_bg2_im);
			firstItemLayout= view.findViewById(R.id.activity_details_item1_layout);
			secondItemLayout= view.findViewById(R.id.activity_details_item2_layout);
			detailName1 = view.findViewById(R.id.activity_details_name1_tv);
			detailName2 = view.findViewById(R.id.activity_details_name2_tv);
			quoted1 = view.findViewById(R.id.activity_details_presentprice1_tv);
			quoted2 = view.findViewById(R.id.activity_details_presentprice2_tv);
			surplusNumber1 = view.findViewById(R.id.activity_surplus_number1);
			surplusNumber2 = view.findViewById(R.id.activity_surplus_number2);
			time1 = view.findViewById(R.id.time1_tv);
			time2 = view.findViewById(R.id.time2_tv);
			isNewMark1 = view.findViewById(R.id.seller_mark1_iv);
			isNewMark2 = view.findViewById(R.id.seller_mark2_iv);
		}
	}
}
