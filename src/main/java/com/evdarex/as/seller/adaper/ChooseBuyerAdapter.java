/*
 * Lists collected sellers for a screen that picks one, with a picture, name and quoted count on
 * each row. Tapping a row puts that entry into the result as the "shop" extra, sets RESULT_OK and
 * finishes the activity, so the caller receives the chosen seller. Rows are recycled through a
 * ViewHolder kept in the view's tag; a top spacer shows only on the first row and a bottom view
 * only on the last. The list is held by reference, and setList does not refresh the view on its
 * own. A bottom popup asking to confirm removal of a collected seller is built separately by
 * showDeletePopMenu.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.GetCollectionsSellersResult;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.RoundImageView;

import java.util.List;

public class ChooseBuyerAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	private List<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects> list = null;
	public static boolean visiable = false;
	public Activity context;

	public ChooseBuyerAdapter(
			Activity context,
			List<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects> list) {

		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged; the caller must refresh for the rows to
	 * change.
	 */
	public void setList(
			List<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects> list) {
		this.list = list;

	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects getItem(
			int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		// Inflated with no parent, so the root's layout_ attributes from the XML are not applied
		// to the row.
		return inflater.inflate(
				R.layout.item_collection_seller, null);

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
		final GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects model = getItem(position);

		if (position == 0) {
			viewHolder.marginTopView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.marginTopView.setVisibility(View.GONE);
		}
		// Only the last row shows the bottom view, so with five sellers only position 4 shows it;
		// this reads list directly and relies on a non-null list.
		if (position == list.size() - 1) {
			viewHolder.bottomView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.bottomView.setVisibility(View.GONE);
		}
		// The default cover is set first, and only a non-null URL that is not blank after trimming
		// is loaded over it, so "  " keeps the default.
		viewHolder.sellerHead.setImageResource(R.drawable.default_cover);
		if (model.seller.sellerPic != null
				&& model.seller.sellerPic.trim().length() != 0) {
			CommonUtils.loadPortraitImage(model.seller.sellerPic,
					viewHolder.sellerHead);

		}

		// A new listener replaces the one from the row's previous binding, so a tap returns the
		// entry captured for this position. putSerializable accepts it because the entry type is
		// Serializable.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle(); 
	            bundle.putSerializable("shop", model);  
	            Intent intent = new Intent();
				intent.putExtras(bundle);
				context.setResult(Activity.RESULT_OK, intent);
				context.finish();

			}
		});
		viewHolder.name.setText(model.seller.sellerName);

		viewHolder.count.setText(model.seller.quotedNum);

		return convertView;
	}

	/**
	 * Finds the row's child views once per inflated row so recycled rows skip the lookups.
	 */
	final static class ViewHolder {
		RoundImageView sellerHead = null;
		TextView name;
		TextView count;
		View marginTopView;
		View bottomView;

		public ViewHolder(View view) {
			this.sellerHead = view.findViewById(R.id.seller_head_riv);
			this.name = view.findViewById(R.id.name_tv);
			this.count = view.findViewById(R.id.count_tv);
			this.marginTopView = view.findViewById(R.id.magintop1);
			this.bottomView = view.findViewById(R.id.bottm);
		}
	}

	/**
	 * Builds a popup from item_collection_delete_prompt, pins its content to the bottom, and shows
	 * it at the bottom centre of root_layout. Casting the layout params requires the content's
	 * parent to be a LinearLayout. Both buttons dismiss the popup, but only while the activity is
	 * not finishing and the popup is still showing.
	 */
	private void showDeletePopMenu(final SellerInfo sellerInfo) {
		View popView = inflater.inflate(
				R.layout.item_collection_delete_prompt, null);
		View contentView = popView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.gravity = Gravity.BOTTOM;
		contentView.setTag(1);
		contentView.setLayoutParams(params);
		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
		TextView titleTv = popView.findViewById(R.id.title_tv);
		titleTv.setText("确定要取消收藏该买手吗？");
		popView.findViewById(R.id.ok_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						if (!context.isFinishing() && dialog.isShowing()) {
							dialog.dismiss();
						}

					}
				});
		popView.findViewById(R.id.cancel_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!context.isFinishing() && dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
		dialog.showAtLocation((View) context.findViewById(R.id.root_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

}
