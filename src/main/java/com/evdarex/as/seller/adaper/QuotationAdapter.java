/*
 * Shows the quotes received from sellers, one row per Quotes entry. Each row has the seller's
 * portrait, name, overseas address, turnover and praise rates, sale price, count and start time.
 * Rows alternate between two backgrounds by position and show a selected or unselected check image
 * taken from the seller's checked flag. Tapping the portrait reports the seller's id to the public
 * OnHeadImageListener field when one is set.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.Quotes;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.RoundImageView;

import java.util.List;

public class QuotationAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    /**
     * Public and replaceable through setList; null counts as empty.
     */
    public List<Quotes> list = null;
    private Activity context;

    public QuotationAdapter(Activity context, List<Quotes> list) {

        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is needed for the rows to redraw.
     */
    public void setList(List<Quotes> list) {
        this.list = list;
    }

    public int getCount() {
        return (null != list) ? list.size() : 0;
    }

    public Quotes getItem(int position) {
        return (null != list) ? list.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    private View createViewByMessage(final int position) {
        return inflater.inflate(R.layout.item_quotation, null);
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

        final Quotes model = getItem(position);
        SellerInfo seller = model.seller;
        // Even positions get the gray pressed background and odd ones the other pressed state, so
        // position 0 is gray, 1 plain and 2 gray. Both branches set it, so a recycled row never
        // keeps the wrong stripe.
        if (position % 2 == 0) {
            viewHolder.contentLlyt.setBackground(context.getResources().getDrawable(R.drawable.common_pessed_gray_bg));
        } else {
            viewHolder.contentLlyt.setBackground(context.getResources().getDrawable(R.drawable.common_pressed_status));
        }
        // The check image only mirrors seller.checked, so after the flag changes the adapter must
        // be redrawn for the image to follow.
        if (seller.checked) {
            viewHolder.checkBox.setImageResource(R.drawable.icon_cart_select);
        } else {
            viewHolder.checkBox.setImageResource(R.drawable.icon_cart_unselect);
        }
        CommonUtils.loadPortraitImage(seller.sellerPic, viewHolder.head);

        // The listener field is read when the portrait is clicked, so a listener set after binding
        // still receives taps. With none set, the click does nothing.
        viewHolder.head.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnHeadImageClick(model.seller.sellerId);
                }
            }
        });

        viewHolder.sellerName.setText(CommonUtils.textIsEmpty(seller.sellerName));
        viewHolder.addr.setText(CommonUtils.textIsEmpty(seller.overseasAddress));
        viewHolder.closing.setText("成交率 " + seller.turnoverRate);
        viewHolder.rate.setText("好评率 " + seller.rateOfPraise);
        // The price passes through CommonUtils.numberIsEmpty before being wrapped in "￥" and "元",
        // while number is shown as is with String.valueOf.
        viewHolder.price.setText("￥" + CommonUtils.numberIsEmpty(model.salePrice) + "元");
        viewHolder.onlyCount.setText(String.valueOf(model.number));
        viewHolder.time.setText(CommonUtils.textIsEmpty(model.beginTime));

        return convertView;
    }

    /**
     * Caches the row's views once per inflated row for reuse by recycled rows.
     */
    final static class ViewHolder {
        LinearLayout contentLlyt;
        ImageView checkBox;
        RoundImageView head;
        TextView sellerName;
        TextView addr;
        TextView closing;
        TextView rate;
        TextView price;
        TextView onlyCount;
        TextView type;
        TextView time;

        public ViewHolder(View view) {
            this.contentLlyt = view.findViewById(R.id.contentLlyt);
            this.checkBox = view.findViewById(R.id.agree_check);
            this.head = view.findViewById(R.id.head_iv);
            this.sellerName = view.findViewById(R.id.content_tv);
            this.addr = view.findViewById(R.id.addr_tv);
            this.closing = view.findViewById(R.id.closing_tv);
            this.rate = view.findViewById(R.id.rate_tv);
            this.price = view.findViewById(R.id.price_tv);
            this.onlyCount = view.findViewById(R.id.only_count_tv);
            this.time = view.findViewById(R.id.time_tv);
        }
    }

    /**
     * Public so the hosting screen can assign it directly; it may stay null.
     */
    public OnHeadImageListener listener;

    public interface OnHeadImageListener {
        public void OnHeadImageClick(String sellerId);
    }

}
