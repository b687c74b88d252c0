/*
 * Binds messages to rows of icon, content and time. The icon depends on a messageType fixed at
 * construction. Type 0 shows one fixed icon on every row; any other type loads the message's
 * product picture through Universal Image Loader, or falls back to a drawable when the message has
 * no picture. setList replaces the list by reference, so the caller must notify the view
 * afterwards.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.MessageInfo;

import java.util.ArrayList;
import java.util.List;

public class MessageAdapter extends BaseAdapter {

    private Activity context = null;
    private LayoutInflater inflater = null;
    private List<MessageInfo> list = new ArrayList<MessageInfo>();
    private int messageType = 0;

    public MessageAdapter(Activity context,
                          List<MessageInfo> messageInfos, int messageType) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.list = messageInfos;
        this.messageType = messageType;
    }


    public void setList(List<MessageInfo> messageInfos) {
        this.list = messageInfos;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public MessageInfo getItem(int position) {
        // Null when no list is set; an out-of-range position throws from List.get.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View createViewByMessage(int position) {
        // Each row inflates the same layout with no parent.
        return inflater.inflate(R.layout.item_transaction_message, null);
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
        MessageInfo model = getItem(position);
        // For example, with messageType 1 and a null productPic the row shows the fallback
        // drawable, while messageType 0 ignores productPic entirely.
        if (messageType == 0) {
            holder.iconView.setImageResource(R.drawable.icon_transaction_message);
        } else {
            // Every branch writes the icon, so a recycled row does not simply keep the previous
            // message's icon.
            if (model.productPic != null)
                ImageLoader.getInstance().displayImage(model.productPic, holder.iconView);
            else
                holder.iconView.setImageResource(R.drawable.icon_off_shelf_message);
        }
        holder.contentView.setText(model.messageContent);
        holder.timeView.setText(model.messageTime);
        return convertView;
    }

    /**
     * Holds a row's child views so they are looked up only when the row is first inflated.
     */
    static final class ViewHolder {


        ImageView iconView;
        TextView contentView;
        TextView timeView;

        public ViewHolder(View view) {

            this.iconView = view.findViewById(R.id.message_icon_iv);
            this.contentView = view.findViewById(R.id.content_tv);
            this.timeView = view.findViewById(R.id.time_tv);
        }

    }

}
