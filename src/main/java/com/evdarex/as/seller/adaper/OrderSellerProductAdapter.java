/*
 * Shows each product of one seller order as a list row with picture, name, specification summary,
 * quoted price and quantity, and opens a detail screen when a row is tapped. The constructor keeps
 * the order and the hosting activity, and getView reads both when it builds each row's click
 * listener. getView reuses recycled rows through the ViewHolder stored as the view's tag, so every
 * field a bind sets has to be set again on each bind.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.MyOrderDetailActivity;
import com.evdarex.as.seller.activity.MyselfQuotationDetailActivity;
import com.evdarex.as.seller.bo.MyOrderInfo;
import com.evdarex.as.seller.bo.NormsBean;
import com.evdarex.as.seller.bo.ProductInfo;

import java.util.List;

public class OrderSellerProductAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<ProductInfo> list = null;
    private MyOrderInfo myOrderInfo;
    private Activity context;

    public OrderSellerProductAdapter(Activity context, List<ProductInfo> list, MyOrderInfo myOrderInfo) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.myOrderInfo = myOrderInfo;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public ProductInfo getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View createViewByMessage(final int position) {
        return inflater.inflate(R.layout.item_order_seller_product, null);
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

        final ProductInfo model = getItem(position);

        // Resetting to the default portrait first keeps a recycled row from showing the previous
        // product's picture while ImageLoader fetches the new one, or when this product has no
        // picture URL.
        viewHolder.productIv.setImageResource(R.drawable.default_portrait);
        if (model.productPic != null && model.productPic.trim().length() != 0)
            ImageLoader.getInstance().displayImage(model.productPic, viewHolder.productIv);

        viewHolder.titleTv.setText(model.productName);
        // Builds the specification text in two passes: type names joined with "/", then each value
        // name prefixed by a tab. For types Color and Size with values Red and L the row reads
        // "Color/Size：\tRed\tL", and with no norms it reads only "：".
        String valueNames = "";
        String typeNames = "";
        for (NormsBean normsB : model.norms) {
            // With one norm, and for the first of several, typeNames takes the name directly; only
            // later names get the "/" separator.
            if (model.norms.size() == 1) {
                typeNames = normsB.normsTypeName;
            } else {
                if (typeNames.equals("")) {
                    typeNames = normsB.normsTypeName;
                } else {
                    typeNames += "/" + normsB.normsTypeName;
                }
            }
        }

        for (NormsBean normsB : model.norms) {
            valueNames += "\t" + normsB.normsValue.normsValueName;
        }
        viewHolder.typeTv.setText(typeNames + "：" + valueNames);


        viewHolder.quotedPriceTv.setText("￥" + model.quotedPrice);
        viewHolder.countTv.setText("X" + model.productNum);
        // The listener is replaced on every bind so that it captures this position's model.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Compares the hosting activity by reference with MyOrderDetailActivity's static
                // instance. From any other screen the tap opens the whole order with its first
                // seller. Inside that order detail screen it opens this product's quotation detail
                // in manager mode.
                if (context != MyOrderDetailActivity.instance) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("MyOrderInfo", myOrderInfo);
                    bundle.putSerializable("sellerInfo", myOrderInfo.sellers.get(0));
                    context.startActivity(new Intent(context, MyOrderDetailActivity.class).putExtras(bundle));
                } else {
                    Intent intent = new Intent(context, MyselfQuotationDetailActivity.class);
                    intent.putExtra("productId", model.productId);
                    intent.putExtra("ProductInfo", model);
                    intent.putExtra("isManager", true);
                    context.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Holds the row's child views, looked up once per inflated row, so recycled rows skip the
     * findViewById calls.
     */
    final static class ViewHolder {
        ImageView productIv;
        TextView titleTv;
        TextView typeTv;
        TextView quotedPriceTv;
        TextView countTv;
        View blankView;

        public ViewHolder(View view) {
            this.productIv = view.findViewById(R.id.thumb_iv);
            this.titleTv = view.findViewById(R.id.content_tv);
            this.typeTv = view.findViewById(R.id.type_tv);
            this.quotedPriceTv = view.findViewById(R.id.price_tv);
            this.countTv = view.findViewById(R.id.pro_reduce_tv);
            this.blankView = view.findViewById(R.id.blank_view);
        }
    }
}
