/*
 * Shows search results as product rows, one per ProductInfo, with a cover image, the name, the
 * sale and struck-through list prices, an update-time line and counts. Row views are reused
 * through a ViewHolder kept in the tag. The visiable flag shows or hides each row's cancel icon.
 * Collection clicks send the position and row clicks send the product id to the public listener
 * fields, which may be null.
 */
package com.evdarex.as.seller.adaper;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.OnCollectionListener;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.List;

public class SearchPrductAdapter extends BaseAdapter {

    private Context context = null;
    private LayoutInflater inflater = null;
    public List<ProductInfo> list = null;

    public OnCollectionListener listener;
    public OnProductListener productListener;

    /**
     * Read on every bind, so after changing it the owner must refresh the list (for example with
     * notifyDataSetChanged) before rows change.
     */
    public boolean visiable = false;

    public SearchPrductAdapter(Context context, List<ProductInfo> list) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    public void setList(List<ProductInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView never reads a null model.
        return list != null ? list.size() : 0;
    }

    @Override
    public ProductInfo getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it does not follow a product when the list changes.
        return position;
    }

    private View createViewByMessage(final int position) {
        // Inflated without a parent; the ListView assigns the row's layout parameters when it adds
        // the row.
        return inflater.inflate(R.layout.item_collection_puduct, null);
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

        // The placeholder is set before any load so that a row with an empty picture URL does not
        // keep the previous product's image.
        viewHolder.coverView.setImageResource(R.drawable.default_cover);
        if (!TextUtils.isEmpty(model.productPic)) {
            ImageLoader.getInstance().displayImage(model.productPic, viewHolder.coverView);
        }

        // GONE removes the cancel icon's space entirely, so the row layout closes up when it is
        // hidden.
        viewHolder.productCancel.setVisibility(visiable ? View.VISIBLE : View.GONE);
        // Only the first row drops both top spacers; every other row shows them. Both states are
        // set because a recycled first row may be reused further down.
        viewHolder.marginTop1.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        viewHolder.marginTop2.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        // Strikes through the list price so it reads as the old price.
        viewHolder.oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.goodsName.setText(CommonUtils.textIsEmpty(model.productName));
        viewHolder.newPrice.setText("$" + CommonUtils.numberIsEmpty(model.salePrice));
        viewHolder.oldPrice.setText("$" + CommonUtils.numberIsEmpty(model.labelPrice));
        // A fixed Chinese suffix is appended after the update-time text.
        viewHolder.updateTime.setText(CommonUtils.textIsEmpty(model.updateTime) + "前更新");

        viewHolder.buyerCount.setText(CommonUtils.numberIsEmpty(model.sameProduct));
        viewHolder.collectioncount.setText(CommonUtils.numberIsEmpty(model.collectNum));
        // Only collectFT == 1 shows the selected icon; any other value shows the unselected one.
        viewHolder.collectionIconIv.setImageResource(model.collectFT == 1 ? R.drawable.icon_fav3_select : R.drawable.icon_fav3_unselected);

        // Rebuilt on each bind so a recycled row reports the position it shows now; the callback
        // gets the position, not the product.
        viewHolder.collectionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectionClick(position);
                }
            }
        });

        // The whole row sends the bound product's id, captured in model when the row was bound.
        convertView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (productListener != null) {
                    productListener.onProductListener(model.productId);
                }
            }
        });
        return convertView;
    }

    /**
     * Holds the row's child views, found once per inflated row.
     */
    static final class ViewHolder {
        ImageView coverView = null;
        TextView goodsName;
        TextView newPrice;
        TextView oldPrice;
        TextView buyerCount;
        TextView collectioncount;
        View marginTop1;
        View marginTop2;
        ImageView productCancel;
        TextView updateTime;
        ImageView collectionIconIv;
        LinearLayout collectionLayout;

        public ViewHolder(View view) {
            goodsName = view.findViewById(R.id.content_tv);
            newPrice = view.findViewById(R.id.scale_price_tv);
            oldPrice = view.findViewById(R.id.label_price_tv);
            buyerCount = view.findViewById(R.id.buyercoum_tv);
            collectioncount = view.findViewById(R.id.collection_count_tv);
            coverView = view.findViewById(R.id.product_pic_iv);
            marginTop1 = view.findViewById(R.id.magintop1);
            marginTop2 = view.findViewById(R.id.magintop2);
            productCancel = view.findViewById(R.id.puduct_cancel_iv);
            updateTime = view.findViewById(R.id.update_time);
            collectionIconIv = view.findViewById(R.id.collection_icon_iv);
            collectionLayout = view.findViewById(R.id.collection_ll);

        }
    }

}
