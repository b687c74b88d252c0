/*
 * Binds pushed product messages to rows showing a cover image, the product name, a discount line,
 * the message time and a collect count with a favourite icon. A marker is added when fire is
 * positive. Tapping a row starts GoodsDetailsActivity with the product's id in the "productId"
 * extra. setList replaces the list by reference, so the caller must notify the view afterwards.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.bo.TakeMessageInfo;

import java.util.List;

public class MessagePushAdapter extends BaseAdapter {

    private Activity context = null;
    private LayoutInflater inflater = null;
    private List<TakeMessageInfo> list = null;

    public static boolean visiable = false;

    public MessagePushAdapter(Activity context, List<TakeMessageInfo> messageInfos) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.list = messageInfos;
    }

    public void setList(List<TakeMessageInfo> messageInfos) {
        this.list = messageInfos;
    }


    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public TakeMessageInfo getItem(int position) {
        // Null when no list is set; an out-of-range position throws from List.get.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View createViewByMessage(int position) {
        // Each row inflates the same layout with no parent.
        return inflater.inflate(R.layout.item_message_push, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows reuse the ViewHolder stored in their tag.
        if (convertView == null) {
            convertView = createViewByMessage(position);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final TakeMessageInfo model = getItem(position);

        // A null, empty or whitespace-only picture path falls back to the default cover instead of
        // going to the loader.
        if (model.product.productPic != null && model.product.productPic.trim().length() != 0)
            ImageLoader.getInstance().displayImage(model.product.productPic, holder.coverView);
        else
            holder.coverView.setImageResource(R.drawable.default_cover);
        // Both branches set visibility, so a recycled row does not keep the marker from an earlier
        // product; zero or a negative fire hides it.
        if (model.product.fire > 0) {
            holder.fireTv.setVisibility(View.VISIBLE);
        } else {
            holder.fireTv.setVisibility(View.GONE);
        }
        holder.goodsName.setText(model.product.productName);
        // sale is parsed as an integer in tenths and printed as whole.tenth: for "85", 85 / 10 = 8
        // and 85 % 10 = 5, giving "8.5". A non-numeric sale throws NumberFormatException.
        holder.sale.setText("全场" + Integer.parseInt(model.product.sale) / 10
                + "." + Integer.parseInt(model.product.sale) % 10 + "折，包邮");

        holder.msgTime.setText(model.msgTime);
        holder.collectionCount.setText(model.product.collectNum);
        // A collectFT of 0 picks the unselected favourite icon and any other value picks the
        // selected one. Both are bounded to 50 by 50 pixels, because setCompoundDrawables draws
        // nothing without bounds.
        if (model.product.collectFT == 0) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_fav_unselected);
            drawable.setBounds(0, 0, 50, 50);
            holder.collectionCount.setCompoundDrawables(drawable, null, null, null);
        } else {
            Drawable drawable = context.getResources().getDrawable(R.drawable.icon_fav_selected);
            drawable.setBounds(0, 0, 50, 50);
            holder.collectionCount.setCompoundDrawables(drawable, null, null, null);
        }
        // A new listener is attached on each bind and captures this model, so a recycled row opens
        // the product it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(context, GoodsDetailsActivity.class);
                intent.putExtra("productId", model.product.productId);
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Holds a row's child views so the lookups run once per inflated row.
     */
    static final class ViewHolder {
        ImageView coverView = null;
        TextView goodsName;
        TextView sale;
        TextView msgTime;
        TextView collectionCount;
        TextView fireTv;

        public ViewHolder(View view) {
            this.goodsName = view.findViewById(R.id.content_tv);
            this.sale = view.findViewById(R.id.sale_tv);
            this.msgTime = view.findViewById(R.id.msg_time_tv);
            this.collectionCount = view.findViewById(R.id.collectioncount_tv);
            this.coverView = view.findViewById(R.id.thumb_iv);
            this.fireTv = view.findViewById(R.id.fire_tv);
        }

    }
}
