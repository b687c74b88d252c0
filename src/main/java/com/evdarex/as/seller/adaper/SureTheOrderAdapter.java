/*
 * Shows the order confirmation screen with one row per seller: portrait, name, product count,
 * seller total, and a nested SureTheOrderItemAdapter for that seller's products. The count comes
 * from the realityNum values and the total from allPrice, both written on the shared SellerInfo
 * and ProductInfo objects by the cart's total pass. The count is computed once and cached on the
 * model in realityCount.
 */
package com.evdarex.as.seller.adaper;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.SureTheOrderActivity;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.widget.NotScrollListView;
import com.evdarex.as.seller.widget.RoundImageView;

import java.util.List;

public class SureTheOrderAdapter extends BaseAdapter {
	/**
	 * Static and replaced by each new adapter; it is passed on to every nested item adapter.
	 */
	private static SureTheOrderActivity context = null;
	private LayoutInflater inflater = null;
	private SellerInfo seller=null;
	private List<SellerInfo> list = null;
	
	public SureTheOrderAdapter(SureTheOrderActivity context,List<SellerInfo> list) {
		SureTheOrderAdapter.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list!=null?list.size():0;
	}

	@Override
	public SellerInfo getItem(int position) {
		return list!=null?list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_sure_the_order_id, null);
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
		
		SellerInfo model = getItem(position);
		// The default portrait goes in first so a reused row does not show the last seller while
		// loading, or when the URL is null or blank.
		viewHolder.userHead.setImageResource(R.drawable.default_portrait);
		if(model.sellerPic!=null&&model.sellerPic.trim().length()!=0){
			ImageLoader.getInstance().displayImage(model.sellerPic, viewHolder.userHead);
		}
		viewHolder.userName.setText(model.sellerName);
		// Filled only while still 0, then kept on the model. The value counts this seller's
		// products only, so quantities 2 and 3 under two sellers give 2 and 3.
		if(model.realityCount==0){
			model.realityCount=getGoodsCount(model);
		}
		viewHolder.allCountTv.setText("共 "+model.realityCount+" 商品   合计:");
		// allPrice is the string the cart's total pass stored, e.g. a sum of 10 shows as "10.0".
		viewHolder.totalPrice.setText("￥ "+model.allPrice+" 元");
		
		// A new nested adapter on each bind keeps the product list tied to this row's seller.
		viewHolder.productListView.setAdapter(new SureTheOrderItemAdapter(context,model));
		return convertView;
	}
	/**
	 * 商品的总数量
	 * @return
	 */
	int getGoodsCount(SellerInfo info){
		// Sums realityNum, as written by the cart's total pass, over every product of the given
		// seller. A null or non-numeric value throws NumberFormatException.
		int goodsCount=0;
		for (ProductInfo productInfo : info.products) {
			goodsCount+=Integer.valueOf(productInfo.realityNum);
		}
		return goodsCount;
	}
	static final class ViewHolder {
		RoundImageView userHead = null;
		TextView userName = null;
		TextView focus = null;
		TextView allCountTv = null;//总数量
		EditText leaveMsgTv= null;//留言
		TextView totalPrice = null;//产品总价格
		NotScrollListView productListView= null;//产品
		public ViewHolder(View view) {
			userHead = view.findViewById(R.id.head_riv);
			userName = view.findViewById(R.id.name_tv);
			focus = view.findViewById(R.id.focus_tv);
			leaveMsgTv = view.findViewById(R.id.leave_msg_et);
			allCountTv = view.findViewById(R.id.goods_num_tv);
			totalPrice = view.findViewById(R.id.goods_price_tv);
			productListView = view.findViewById(R.id.orders_id_nsl);
		}
	} 
	
}
