/*
 * Shows products two per row in a list. getCount gives the number of rows, getItem gives one or
 * two products for a row, and getView fills the left and right halves from that result. A tap on a
 * favourite icon reports the row and side to the CollectionListener given at construction. A tap
 * on an item passes its productId to productListener, if that is set. setList must be called
 * before any rows appear; while the list is null the count is 0.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class ActivityDetailsAdapter extends BaseAdapter {
	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<ProductInfo> list = null;
	private CollectionListener listener;
	/**
	 * This is public and may stay null; in that case item taps do nothing.
	 */
	public OnProductListener productListener;

	public ActivityDetailsAdapter(Activity context, CollectionListener listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.listener = listener;
	}

	public void setList(List<ProductInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Rows are the size halved and rounded up: 4 products give 2 rows, and 5 products give 5/2
		// + 1 = 3 rows.
		if (list != null && (list.size() % 2) == 0) {
			return list.size() / 2;
		} else if (list != null) {
			return list.size() / 2 + 1;
		}
		return 0;
	}

	@Override
	public List<ProductInfo> getItem(int position) {
		List<ProductInfo> products = new ArrayList<ProductInfo>();
		// Row n holds products 2n and 2n+1. With 5 products, row 2 takes index 4, and index 5 is
		// not below 5, so the row gets one product.
		products.add(list.get(position * 2));
		if ((position * 2 + 1) < list.size()) {
			products.add(list.get(position * 2 + 1));
		}

		return products;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The position is ignored; every row uses the same layout, which has two slots.
	 */
	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_activity_details_header, null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// This is a fresh list on every bind, and the click listeners below capture it, so each
		// tap refers to the products bound last.
		final List<ProductInfo> model = getItem(position);
		CommonUtils.loadProductPic(model.get(0).productPic, viewHolder.coverView1);

		// This sets the paint's flags to strike-through for the reference price on every bind of a
		// reused row.
		viewHolder.originalPrice1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.originalPrice1.setText("$" + CommonUtils.numberIsEmpty(model.get(0).referencePrice) + "美元");
		viewHolder.detailName1.setText(CommonUtils.textIsEmpty(model.get(0).productName));
		viewHolder.presentPrice1.setText("$" + CommonUtils.numberIsEmpty(model.get(0).labelPrice) + "美元");
		// Only a collectFT of exactly 1 shows the selected heart; any other value shows the
		// unselected one.
		viewHolder.collection1.setImageResource(model.get(0).collectFT == 1 ?
				R.drawable.icon_fav_selected : R.drawable.icon_fav_unselected);
		// The listener is attached again on every bind so a recycled row reports its current
		// position and not an old one.
		viewHolder.collection1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onCollectionListener(position, 0);
			}
		});

		// A second product exists on every row except possibly the last row of an odd-length list.
		if (model.size() == 2) {
			viewHolder.secondItemLayout.setVisibility(View.VISIBLE);
			viewHolder.collection2.setVisibility(View.VISIBLE);
			CommonUtils.loadProductPic(model.get(1).productPic, viewHolder.coverView2);
			viewHolder.originalPrice2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			viewHolder.originalPrice2.setText("$" + CommonUtils.numberIsEmpty(model.get(1).referencePrice) + "美元");
			viewHolder.detailName2.setText(CommonUtils.textIsEmpty(model.get(1).productName));
			viewHolder.presentPrice2.setText("$" + CommonUtils.numberIsEmpty(model.get(1).labelPrice) + "美元");
			viewHolder.collection2.setImageResource(model.get(1).collectFT == 1 ?
					R.drawable.icon_fav_selected : R.drawable.icon_fav_unselected);
			viewHolder.collection2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCollectionListener(position, 1);
				}
			});
		} else {
			// INVISIBLE keeps the empty half in the layout, so the first item keeps its place.
			viewHolder.secondItemLayout.setVisibility(View.INVISIBLE);
			viewHolder.collection2.setVisibility(View.INVISIBLE);
		}

		viewHolder.firstItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toProductDetail(model.get(0));
			}
		});
		// This is attached even when the row has one product, so the size check keeps the tap from
		// reading a missing index.
		viewHolder.secondItemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model.size() == 2) {
					toProductDetail(model.get(1));
				}
			}
		});

		return convertView;
	}

	/**
	 * The caller can recover the product index as position * 2 + itemIndex; for example, row 1
	 * with side 1 is product 3.
	 */
	private void onCollectionListener(int position, int itemIndex) {
		listener.onCollectionClick(position, itemIndex);
	}
	
	private void toProductDetail(ProductInfo info) {
		if (productListener != null) {
			productListener.onProductListener(info.productId);
		}
	}

	/**
	 * Caches the view lookups of an inflated row so recycled rows skip findViewById.
	 */
	static final class ViewHolder {
		ImageView coverView1 = null;
		ImageView coverView2 = null;
		ImageView collection1 = null;
		ImageView collection2 = null;
		TextView detailName1 = null;
		TextView detailName2 = null;
		LinearLayout firstItemLayout = null;
		LinearLayout secondItemLayout = null;
		TextView presentPrice1 = null;
		TextView presentPrice2 = null;
		TextView originalPrice1 = null;
		TextView originalPrice2 = null;

		public ViewHolder(View view) {
			coverView1 = view.findViewById(R.id.activity_details_bg1_im);
			coverView2 = view.findViewById(R.id.activity_details_bg2_im);
			collection1 = view.findViewById(R.id.activity_details_collection1_iv);
			collection2 = view.findViewById(R.id.activity_details_collection2_iv);
			firstItemLayout = view.findViewById(R.id.activity_details_item1_layout);
			secondItemLayout = view.findViewById(R.id.activity_details_item2_layout);
			originalPrice1 = view.findViewById(R.id.activity_details_originalprice1_tv);
			originalPrice2 = view.findViewById(R.id.activity_details_originalprice2_tv);
			presentPrice1 = view.findViewById(R.id.activity_details_presentprice1_tv);
			presentPrice2 = view.findViewById(R.id.activity_details_presentprice2_tv);
			detailName1 = view.findViewById(R.id.activity_details_name1_tv);
			detailName2 = view.findViewById(R.id.activity_details_name2_tv);
		}
	}

	public interface CollectionListener {
		public void onCollectionClick(int position, int itemIndex);
	}
}
