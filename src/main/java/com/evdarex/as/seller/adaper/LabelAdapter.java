/*
 * Shows option values as buttons in a grid with single choice: a selected button is disabled and
 * the others are enabled. A tap clears isSelection on every item, marks the tapped item, rebinds
 * all cells through notifyDataSetChanged, and then calls labelListener. The selection is stored on
 * the NormsValuesBean objects themselves, so a caller holding the same list sees it.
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

public class LabelAdapter extends BaseAdapter {
    public List<NormsValuesBean> list;
    private Context context;

    public LabelAdapter(List<NormsValuesBean> mList, Context mContext) {
        this.list = mList;
        this.context = mContext;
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

    @SuppressLint("ViewHolder")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LabelAdapter.ViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_redio_of_gridview,
                    null);
            holder = new LabelAdapter.ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LabelAdapter.ViewHolder) convertView.getTag();
        }
        // Commas in the value name become line breaks, so "A,B" is shown on two lines.
        String valueName = list.get(position).normsValueName.replace(",", "\n");
        holder.typeBtn.setText(valueName);
        // The selected button is disabled, which marks it visually and also stops it from taking a
        // repeat tap.
        holder.typeBtn.setEnabled(!list.get(position).isSelection);
        holder.typeBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every flag is cleared first, so after the tap at most one item is selected.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).isSelection = false;
                }
                list.get(position).isSelection = true;
                // Rebinding all cells re-enables the button that was selected before.
                notifyDataSetChanged();
                if (labelListener != null) {
                    labelListener.onLabelClick();
                }
            }
        });
        return convertView;
    }

    public OnLabelListener labelListener;

    public interface OnLabelListener {
        void onLabelClick();
    }

    static final class ViewHolder {
        Button typeBtn;

        public ViewHolder(View view) {
            this.typeBtn = view.findViewById(R.id.type_btn);

        }
    }
}
