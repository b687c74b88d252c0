/*
 * Shows a list of comments, each row with the commenter's portrait, display name, formatted
 * comment time and text. Rows are recycled through a ViewHolder kept as the view's tag. The
 * backing list is a public field that setList replaces.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.CommentInfo;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class PojectCommentAdapter extends BaseAdapter {

	private LayoutInflater inflater = null;
	/**
	 * Replaced by the constructor and by setList; null is allowed and counts as an empty list.
	 */
	public List<CommentInfo> commentList = new ArrayList<CommentInfo>();

	public PojectCommentAdapter(Activity context, List<CommentInfo> commentList) {
		inflater = LayoutInflater.from(context);
		this.commentList = commentList;
	}
	public void setList(List<CommentInfo> commentList) {
		this.commentList = commentList;
	}
	@Override
	public int getCount() {
		return (null != commentList) ? commentList.size() : 0;
	}

	@Override
	public CommentInfo getItem(int position) {
		return (null != commentList) ? commentList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private View createViewByMessage(final int position) {
		return inflater.inflate(R.layout.item_poject_comment, null);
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

		final CommentInfo model = getItem(position);
		
		// The default portrait is set first so a recycled row does not show the previous
		// commenter's picture while the new one loads.
		viewHolder.portraitIv.setImageResource(R.drawable.default_portrait);
		CommonUtils.loadPortraitImage(model.user.iconUrl, viewHolder.portraitIv);
		
		// Falls back to the user's name_ field, passed through CommonUtils.textIsEmpty, when name
		// is empty.
		viewHolder.nameTv.setText(TextUtils.isEmpty(model.user.name) ? CommonUtils.textIsEmpty(model.user.name_) : model.user.name);
		// commentTime is converted with Long.valueOf and handed to CommonUtils.getTimeDetail for
		// display.
		viewHolder.dateTv.setText(CommonUtils.getTimeDetail(Long.valueOf(model.commentTime).longValue()));
		viewHolder.contentTv.setText(CommonUtils.textIsEmpty(model.content));

		return convertView;
	}

	/**
	 * Caches the four row views once per inflated row.
	 */
	final static class ViewHolder {
		ImageView portraitIv = null;
		TextView nameTv, dateTv, contentTv;

		public ViewHolder(View view) {
			this.portraitIv = view.findViewById(R.id.commethead_riv);
			this.nameTv = view.findViewById(R.id.name_tv);
			this.dateTv = view.findViewById(R.id.update_time_tv);
			this.contentTv = view.findViewById(R.id.content_tv);
		}
	}
}
