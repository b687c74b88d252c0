/*
 * Shows the photos for seller verification in a grid, each cell with its name below. A cell
 * without a path shows the add icon. A cell with a path shows the picture, loaded from the network
 * when the path contains http and from a local file otherwise, cropped to a square. The delete
 * icon appears only on local pictures and only after setListener has been called, and a tap on it
 * passes the item to that listener, which is left to remove it from the list and refresh.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.SellerVerifyPhotoInfo;
import com.evdarex.as.seller.utils.DisplayUtils;

import java.io.File;
import java.util.List;

/**
 * 商家认证 图片列表适配器：每格一张认证图片，未选图片的格子显示添加图标和提示
 *
 */
public class SellerVerifyPhotoAdapter extends BaseAdapter {

	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<SellerVerifyPhotoInfo> list = null;
	private DeleteSelectPictureListener listener = null;

	/**
	 * @param gridView 显示图片的网格（认证页的NotScrollGridView）
	 */
	public SellerVerifyPhotoAdapter(Activity context, List<SellerVerifyPhotoInfo> list, GridView gridView){
		this.context = context;
		this.inflater = LayoutInflater.from(this.context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public SellerVerifyPhotoInfo getItem(int position) {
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
			convertView = inflater.inflate(R.layout.item_seller_verify_photo, null);
			viewHolder.imageView = convertView.findViewById(R.id.image_view);
			viewHolder.deleteView = convertView.findViewById(R.id.delete_view);
			viewHolder.borderLayout = convertView.findViewById(R.id.image_border_layout);
			viewHolder.tipTextView = convertView.findViewById(R.id.image_tip_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		final SellerVerifyPhotoInfo item = getItem(position);

		// 每格下方显示这张图片的名称
		viewHolder.tipTextView.setText(item.name);
		// The decode size comes from dip2px with 80, and both remote and local loads resize to
		// that square and crop the centre to fill it.
		int size = DisplayUtils.dip2px(context, 80);
		if(item.path == null){
			// 未选图片：添加图标，点击格子选图
			viewHolder.borderLayout.setVisibility(View.GONE);
			Picasso.with(context).load(R.drawable.icon_add_img).into(viewHolder.imageView);
			viewHolder.deleteView.setVisibility(View.GONE);
		}else{
			viewHolder.borderLayout.setVisibility(View.VISIBLE);
			viewHolder.imageView.setTag(item.path);
			// 已上传的图片和示范图片是网址，刚选的图片是本地文件
			if(item.path.indexOf("http") != -1){
				// Remote pictures show default_cover until they arrive, while local files load
				// without a placeholder.
				Picasso.with(context).load(item.path).placeholder(R.drawable.default_cover)
						.resize(size, size).centerCrop().into(viewHolder.imageView);
			}else{
				Picasso.with(context).load(new File(item.path))
						.resize(size, size).centerCrop().into(viewHolder.imageView);
			}
			// 只有设了监听（填写资料时）才能删除刚选的本地图片，网址图片（如示范图片）不能删除
			if(listener != null && item.path.indexOf("http") == -1){
				viewHolder.deleteView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.deleteView.setVisibility(View.GONE);
			}
		}

		// The listener is set again on every bind so a recycled cell acts on the item it now
		// shows; the null check matters because this listener is attached even to cells whose icon
		// is hidden.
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

	/**
	 * A non-static inner class, so each holder keeps a reference to this adapter.
	 */
	final class ViewHolder{
		ImageView imageView;
		ImageView deleteView;
		LinearLayout borderLayout;
		TextView tipTextView;
	}

	public void setListener(DeleteSelectPictureListener listener){
		this.listener = listener;
	}

	/**
	 * Receives the item whose delete icon was tapped.
	 */
	public interface DeleteSelectPictureListener{
		void onDelete(SellerVerifyPhotoInfo item);
	}
}
