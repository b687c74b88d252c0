/*
 * Shows a grid of picked pictures plus add-picture entries, telling them apart by each item's
 * image type. Ordinary items load their file through Picasso into a bordered 74dp slot with a
 * delete button. ICON items show the add icon at 80dp with no border and no delete button.
 * Pressing delete hands the row's item to the registered listener; the adapter itself never
 * removes it from the list.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.PictureType;
import com.evdarex.as.seller.utils.DisplayUtils;

import java.io.File;
import java.util.List;

/**
 * 上传商品 图片列表适配器
 *
 */
public class UploadProductPhotoAdapter extends BaseAdapter {
	
	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<PictureItem> list = null;
	private DeleteSelectPictureListener listener = null;
	
	public UploadProductPhotoAdapter(Activity context, List<PictureItem> list){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
	}
	
	/**
	 * Replaces the reference only; the list is not copied.
	 */
	public void setList(List<PictureItem> list){
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public PictureItem getItem(int position) {
		// Needs a non-null list and a position below its size.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_upload_product_photo, null);
			viewHolder.imageView = convertView.findViewById(R.id.image_view);
			viewHolder.deleteView = convertView.findViewById(R.id.delete_view);
			viewHolder.borderLayout = convertView.findViewById(R.id.image_border_layout);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final PictureItem item = getItem(position);
				
		// The cast requires the image's parent in the row layout to be a FrameLayout. Width and
		// height are set on every bind because recycled rows switch between the 74dp and 80dp
		// sizes.
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
		if(item.getImageType() != PictureType.ICON.getIndex()){
			viewHolder.borderLayout.setVisibility(View.VISIBLE);

			layoutParams.height = DisplayUtils.dip2px(context, 74);
			layoutParams.width = DisplayUtils.dip2px(context, 74);

			viewHolder.imageView.setLayoutParams(layoutParams);

			viewHolder.imageView.setTag(item.imagePath);
			// Picasso decodes the file scaled to an 80dp square in pixels and center-crops it, so
			// large photos are not held at full size.
			Picasso.with(context)
					.load(new File(item.imagePath))
					.resize(DisplayUtils.dip2px(context, 80), DisplayUtils.dip2px(context, 80))
					.centerCrop()
					.into(viewHolder.imageView);
			// Visibility is set only here, so a listener registered after rows are bound shows the
			// button only from the next bind.
			if(listener != null){
				viewHolder.deleteView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.deleteView.setVisibility(View.GONE);
			}
		}else{
			viewHolder.borderLayout.setVisibility(View.GONE);

			layoutParams.height = DisplayUtils.dip2px(context, 80);
			layoutParams.width = DisplayUtils.dip2px(context, 80);

			viewHolder.imageView.setLayoutParams(layoutParams);
			Picasso.with(context).load(R.drawable.icon_add_img).into(viewHolder.imageView);

			viewHolder.deleteView.setVisibility(View.GONE);
		}

		// Reattached on each bind so that a recycled row deletes the item it now shows, not the
		// one it was built for.
		viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onDelete(item);
				}
			}
		});
		return convertView;
	}
	
	final class ViewHolder{
		ImageView imageView;
		ImageView deleteView;
		LinearLayout borderLayout;
	}

	public void setListener(DeleteSelectPictureListener listener){
		this.listener = listener;
	}

	public interface DeleteSelectPictureListener{
		void onDelete(PictureItem item);
	}
}
