/*
 * Shows seller search results, one row per SellerInfo, with a round portrait, the name, a
 * deal-rate line and a praise-rate line. Row views are reused through a ViewHolder kept in the
 * tag. The public visiable flag shows or hides each row's cancel icon. A row click sends the
 * seller's id to sellerListener when one is set.
 */
package com.evdarex.as.seller.adaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.OnSellerListener;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.RoundImageView;

import java.util.List;

public class SearchSellerAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public List<SellerInfo> list = null;

    public OnSellerListener sellerListener;
    /**
     * Read on every bind, so a change shows only after the list redraws.
     */
    public boolean visiable = false;
    public Context context;

    public SearchSellerAdapter(Context context, List<SellerInfo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    public void setList(List<SellerInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView never runs with a null model.
        return list != null ? list.size() : 0;
    }

    @Override
    public SellerInfo getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position and does not stay with a seller when the list changes.
        return position;
    }

    private View createViewByMessage(final int position) {
        // Inflated without a parent; the ListView supplies the row's layout parameters.
        return inflater.inflate(R.layout.item_search_seller, null);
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

        final SellerInfo model = getItem(position);

        // The default portrait is set first, so a recycled row does not show the previous seller's
        // picture while the new one loads.
        viewHolder.sellerHead.setImageResource(R.drawable.default_portrait);
        CommonUtils.loadPortraitImage(model.sellerPic, viewHolder.sellerHead);
        // INVISIBLE keeps the icon's space, so the row does not reflow when edit mode is toggled.
        viewHolder.cancelBtn.setVisibility(visiable ? View.VISIBLE : View.INVISIBLE);
        viewHolder.name.setText(CommonUtils.textIsEmpty(model.sellerName));
        // Each rate is appended as it is after a fixed label and a tab, with no formatting of the
        // value.
        viewHolder.turnoverRate.setText("成交率" + "\t" + model.turnoverRate);
        viewHolder.praiseRate.setText("好评率" + "\t" + model.rateOfPraise);

        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The seller id is taken from the model captured when this row was bound, so a
                // recycled row sends its current seller.
                if (sellerListener != null) {
                    sellerListener.onSellerClick(model.sellerId);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    static final class ViewHolder {
        RoundImageView sellerHead = null;
        TextView name;
        TextView praiseRate;
        TextView turnoverRate;
        View marginTopView;
        View bottomView;
        ImageView cancelBtn;

        public ViewHolder(View view) {
            sellerHead = view.findViewById(R.id.seller_head_riv);
            name = view.findViewById(R.id.name_tv);
            praiseRate = view.findViewById(R.id.count_tv);
            turnoverRate = view.findViewById(R.id.quote_tv);
            this.marginTopView = view.findViewById(R.id.magintop1);
            bottomView = view.findViewById(R.id.bottm);
            cancelBtn = view.findViewById(R.id.seller_cancel_iv);
        }
    }

}
