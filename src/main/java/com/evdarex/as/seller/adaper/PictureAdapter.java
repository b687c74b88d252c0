/*
 * Binds a set of picture thumbnails in which each PictureItem is a remote image, a local file, or
 * an add-picture icon. Thumbnails load through Picasso. A delete badge appears on real pictures
 * only while a DeleteSelectPictureListener is set, and tapping it hands the row's item back to
 * that listener.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.PictureType;
import com.evdarex.as.seller.utils.DisplayUtils;

import java.io.File;
import java.util.List;

public class PictureAdapter extends BaseAdapter {
	
	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<PictureItem> list = null;
	private DeleteSelectPictureListener listener = null;
	
	public PictureAdapter(Activity context, List<PictureItem> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
	}
	/**
	 * Only swaps the reference; callers need notifyDataSetChanged for the rows to redraw.
	 */
	public void setList(List<PictureItem> list) {
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return (null != list) ?  list.size() : 0;
	}

	@Override
	public PictureItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(null == convertView) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_picture, null);
			viewHolder.imageView = convertView.findViewById(R.id.image_view);
			viewHolder.deleteView = convertView.findViewById(R.id.delete_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final PictureItem item = getItem(position);
		// The icon type shows the add-picture drawable with no delete badge, and every other type
		// is loaded as an image.
		if(item.getImageType() != PictureType.ICON.getIndex()) {
			viewHolder.imageView.setTag(item.imagePath);
			
			// Remote items are loaded with their path as a URL and others as a File. Both are
			// resized to DisplayUtils.dip2px(context, 80) on each side and center-cropped.
			if (item.imageType == PictureType.REMOTE.getIndex()) {
				Picasso.with(context).load(item.imagePath).resize(DisplayUtils.dip2px(context, 80),
						DisplayUtils.dip2px(context, 80)).centerCrop().into(viewHolder.imageView);
			} else {
				File file = new File(item.imagePath);
				Picasso.with(context).load(file).resize(DisplayUtils.dip2px(context, 80),
						DisplayUtils.dip2px(context, 80)).centerCrop().into(viewHolder.imageView);
			}
			
			if(null != listener) {
				viewHolder.deleteView.setVisibility(View.VISIBLE);
			} else {
				viewHolder.deleteView.setVisibility(View.GONE);
			}
		} else {
			viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_add_picture));
			viewHolder.deleteView.setVisibility(View.GONE);
		}
		
		// Set on every bind so the click deletes the item now shown in this row. The listener is
		// read at click time, so clearing it later stops deletions.
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(null != listener) {
					listener.onDelete(item);
				}
			}
		});

		return convertView;
	}
	
	/**
	 * Setting this changes the delete badge's visibility only on rows bound afterwards.
	 */
	public void setListener(DeleteSelectPictureListener listener) {
		this.listener = listener;
	}

	static final class ViewHolder{
		ImageView imageView;
		ImageView deleteView;
	}	
	
	public interface DeleteSelectPictureListener{
		void onDelete(PictureItem item);
	}
}
