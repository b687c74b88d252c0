/*
 * Shows option values as buttons in a grid. Only the button whose normsValueId equals the id given
 * at construction is enabled, and all other buttons are disabled. No click handling is attached
 * and the id has no setter, so the enabled value stays fixed for the life of the adapter.
 */
package com.evdarex.as.seller.adaper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.NormsValuesBean;

import java.util.List;

public class MyLabelAdapter extends BaseAdapter {
    public List<NormsValuesBean> list;
    private Context context;
    private String normsValueId;

    public MyLabelAdapter(List<NormsValuesBean> mList, Context mContext, String normsValueId) {
        this.list = mList;
        this.context = mContext;
        this.normsValueId = normsValueId;
    }

    @Override
    public int getCount() {
        // The list must be set before the adapter is used; a null list throws here.
        return list.size();
    }

    @Override
    public NormsValuesBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint({"ViewHolder", "ResourceAsColor"})
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MyLabelAdapter.ViewHolder holder = null;
        // Only new cells inflate the layout; recycled cells reuse the holder in their tag.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_normal_of_gridview,
                    null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Commas in the value name become line breaks, so "A,B" is shown on two lines.
        String valueName = list.get(position).normsValueName.replace(",", "\n");
        holder.typeBtn.setText(valueName);
        // equals is called on the constructor's id, so that id must be non-null. An item whose id
        // is null or different stays disabled; for example, with id "12" only the item with "12"
        // is enabled.
        if (normsValueId.equals(list.get(position).normsValueId)) {
            holder.typeBtn.setEnabled(true);
        } else {
            holder.typeBtn.setEnabled(false);
        }
        return convertView;
    }

    public interface OnLabelListener {
        void onLabelClick();
    }

    /**
     * Holds the cell's button so it is looked up only when the cell is first inflated.
     */
    static final class ViewHolder {
        Button typeBtn;

        public ViewHolder(View view) {
            this.typeBtn = view.findViewById(R.id.type_btn);

        }
    }
}
