/*
 * Lists collected activities as picture rows. The public deleteIconVisiable flag switches rows
 * between two modes. When set, the cancel icon shows and a tap on the picture reports the row
 * position to the delete listener. When clear, the icon is invisible and a tap passes the row's
 * activity to the promotion listener. The flag and both listeners are public fields set by the
 * owner. Rows are recycled through a ViewHolder in the view's tag.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.GetCollectionActivitiesResult;
import com.evdarex.as.seller.bo.OnCollectionDeleteListener;
import com.evdarex.as.seller.bo.OnPromotionListener;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivityAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * The empty starting list is replaced by the constructor's argument, which may be null;
	 * getCount and getItem treat null as no rows.
	 */
	public List<GetCollectionActivitiesResult.CollectActivityListResult.GetCollectsActivitys> list = new ArrayList<GetCollectionActivitiesResult.CollectActivityListResult.GetCollectsActivitys>();
	public boolean deleteIconVisiable = false;
	public OnCollectionDeleteListener listener;
	public OnPromotionListener promotionListener;
	public Activity context;

	public CollectionActivityAdapter(
			Activity context,
			List<GetCollectionActivitiesResult.CollectActivityListResult.GetCollectsActivitys> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	public void setList(
			List<GetCollectionActivitiesResult.CollectActivityListResult.GetCollectsActivitys> list) {
		this.list = list;

	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public GetCollectionActivitiesResult.CollectActivityListResult.GetCollectsActivitys getItem(
			int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_activity, null);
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
		final GetCollectionActivitiesResult.CollectActivityListResult.GetCollectsActivitys model = getItem(position);
		// On rows after the first, the two top spacers are INVISIBLE rather than GONE, so they
		// still take up layout space but draw nothing.
		viewHolder.marginTop1.setVisibility(position == 0 ? View.VISIBLE
				: View.INVISIBLE);
		viewHolder.marginTop2.setVisibility(position == 0 ? View.VISIBLE
				: View.INVISIBLE);
		CommonUtils.loadProductPic(model.activity.activityPic,
				viewHolder.coverView);
		// Icon visibility is read at bind time, so after toggling the flag the owner must refresh
		// for icons to appear or vanish.
		viewHolder.cancelBtn
				.setVisibility(deleteIconVisiable ? View.VISIBLE
						: View.INVISIBLE);

		viewHolder.coverView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is read at click time, so toggling it changes what a tap does even
				// before the rows are redrawn.
				if (deleteIconVisiable) {
					// 点击删除菜单
					if (listener != null) {
						listener.onDeleteClick(v, position);
					}
				} else {
					// 跳转详见页面
					if (promotionListener != null) {
						promotionListener.onPromotonClick(model.activity);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * Finds the picture, cancel icon and spacers once per inflated row.
	 */
	final static class ViewHolder {
		ImageView coverView = null;
		ImageView cancelBtn;
		View marginTop1;
		View marginTop2;

		public ViewHolder(View view) {
			this.coverView = view.findViewById(R.id.activity_cover_iv);
			this.cancelBtn = view.findViewById(R.id.activity_cancel_iv);
			this.marginTop1 = view.findViewById(R.id.magintop1);
			this.marginTop2 = view.findViewById(R.id.magintop2);
		}
	}

}
