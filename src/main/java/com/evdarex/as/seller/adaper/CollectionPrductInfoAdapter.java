/*
 * Lists collected products, each row showing a picture, name, label price, struck-through
 * reference price, update time, a same-product count and a like count. The static
 * deleteIconVisiable flag switches between two modes. In delete mode the cancel icon shows and a
 * row tap reports its position to the delete listener. Otherwise a tap passes the product id to
 * the product listener. Data arrives only through setList or the public list field, which starts
 * empty. Rows are recycled through a ViewHolder in the view's tag.
 */
package com.evdarex.as.seller.adaper;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.IndexActivity;
import com.evdarex.as.seller.bo.GetCollectionProductsResult;
import com.evdarex.as.seller.bo.OnCollectionDeleteListener;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionPrductInfoAdapter extends BaseAdapter {

	private IndexActivity context = null;
	private LayoutInflater inflater = null;
	public List<GetCollectionProductsResult.CollectProductListResult.GetCollectsProduct> list = new ArrayList<GetCollectionProductsResult.CollectProductListResult.GetCollectsProduct>();
	/**
	 * Static, so setting it through one adapter changes every instance, and it keeps its value for
	 * as long as the class stays loaded.
	 */
	public static boolean deleteIconVisiable = false;
	public OnCollectionDeleteListener listener;
	public OnProductListener productListener;

	public CollectionPrductInfoAdapter(IndexActivity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setList(
			List<GetCollectionProductsResult.CollectProductListResult.GetCollectsProduct> list) {
		this.list = list;

	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public GetCollectionProductsResult.CollectProductListResult.GetCollectsProduct getItem(
			int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_collection_puduct, null);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final GetCollectionProductsResult.CollectProductListResult.GetCollectsProduct model = getItem(position);

		// Both top spacers are GONE after the first row, so only the first row gets the extra top
		// space.
		viewHolder.marginTop1.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		viewHolder.marginTop2.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		
		// Only the picture is guarded. The fields below read model.product directly, so every item
		// must carry a product. The placeholder comes first, and a load still running for the row is
		// dropped, so a recycled row without a picture does not keep the previous product's.
		ImageLoader.getInstance().cancelDisplayTask(viewHolder.coverView);
		viewHolder.coverView.setImageResource(R.drawable.default_cover);
		if(model.product!=null&&model.product.productPic!=null){
			ImageLoader.getInstance().displayImage(model.product.productPic,
					viewHolder.coverView);
		}
			
		// Applied on every bind because recycled rows share the same TextView. setFlags replaces
		// the paint's flags with this single value.
		viewHolder.oldPrice.getPaint().setFlags(
				Paint.STRIKE_THRU_TEXT_FLAG);
		viewHolder.goodsName.setText(CommonUtils
				.textIsEmpty(model.product.productName));
		// Each price is shown as "$" followed by whatever numberIsEmpty returns for the field.
		viewHolder.newPrice.setText("$"
				+ CommonUtils.numberIsEmpty(model.product.labelPrice));
		
		viewHolder.oldPrice.setText("$"
				+ CommonUtils.numberIsEmpty(model.product.referencePrice));
		viewHolder.updateTime.setText(CommonUtils
				.textIsEmpty(model.product.updateTime));
		viewHolder.buyerCount.setText(CommonUtils
				.numberIsEmpty(model.product.sameProduct));
		viewHolder.collectioncount.setText(CommonUtils
				.numberIsEmpty(model.product.likeClikeNum));
		// Every row shows the selected favourite icon, whatever the product.
		viewHolder.collectionIconIv
				.setImageResource(R.drawable.icon_fav3_select);
		/******************* 取消收藏按钮 *******************/
		viewHolder.productCancel.setVisibility(deleteIconVisiable ? View.VISIBLE
				: View.INVISIBLE);
		// The listener is replaced on each bind, so a tap uses this row's position and product.
		// The flag is read when the tap happens, not when the row is bound.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (deleteIconVisiable) {
					// 点击删除菜单
					if (listener != null) {
						listener.onDeleteClick(v, position);
					}

				} else {
					// 点击列表
					if (productListener != null) {
						// Reads productId from model.product, which must be non-null here, just as
						// for the text fields above.
						productListener.onProductListener(model.product
								.productId);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * A non-static inner class, so each holder keeps a reference to the adapter that created it.
	 */
	final class ViewHolder {
		ImageView coverView = null;
		ImageView collectionIconIv;
		ImageView productCancel;
		TextView goodsName;
		TextView newPrice;
		TextView oldPrice;
		TextView updateTime;
		TextView buyerCount;
		TextView collectioncount;
		View marginTop1;
		View marginTop2;

		public ViewHolder(View view) {
			this.marginTop1 = view.findViewById(R.id.magintop1);
			this.marginTop2 = view.findViewById(R.id.magintop2);
			this.goodsName = view.findViewById(R.id.content_tv);
			this.newPrice = view.findViewById(R.id.scale_price_tv);
			this.oldPrice = view.findViewById(R.id.label_price_tv);
			this.updateTime = view.findViewById(R.id.update_time);
			this.buyerCount = view.findViewById(R.id.buyercoum_tv);
			this.collectioncount = view.findViewById(R.id.collection_count_tv);
			this.coverView = view.findViewById(R.id.product_pic_iv);
			this.collectionIconIv = view.findViewById(R.id.collection_icon_iv);
			this.productCancel = view.findViewById(R.id.puduct_cancel_iv);
		}
	}
}
