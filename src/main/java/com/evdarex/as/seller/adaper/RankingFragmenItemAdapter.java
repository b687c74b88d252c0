/*
 * Shows a ranked list of products, one row per ProductInfo, and keeps each row's child views in a
 * ViewHolder stored as the row's tag so recycled rows skip the lookups. getView fills in the
 * image, the name (with a fire icon after it when fire is 1), the rank taken from the position,
 * the prices, the update time and the counts. It sends collection clicks and row clicks to the
 * public listener fields. setList only swaps the list reference, so the ListView shows the new
 * data only after notifyDataSetChanged is called.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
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

public class RankingFragmenItemAdapter extends BaseAdapter {


    private LayoutInflater inflater = null;
    public List<ProductInfo> list = null;

    private Activity context;

    /**
     * One ImageSpan is built in the constructor and shared by every row that shows the fire icon,
     * so no drawable is loaded while binding.
     */
    private ImageSpan span;

    /**
     * Both listeners may stay null, in which case clicks on a row or its collection area do
     * nothing.
     */
    public OnCollectionListener listener;
    public OnProductListener productListener;

    public RankingFragmenItemAdapter(Activity context, List<ProductInfo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;

        Drawable drawable = context.getResources().getDrawable(R.drawable.icon_fire);
        // A drawable taken from resources has empty bounds, and ImageSpan draws at those bounds,
        // so without this the icon would take no space and not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);

    }

    public void setList(List<ProductInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows, so getView and getItem are never called with a position.
        return list != null ? list.size() : 0;
    }

    @Override
    public ProductInfo getItem(int position) {
        // Any position must be below getCount, or List.get throws IndexOutOfBoundsException.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is replaced or
        // reordered.
        return position;
    }

    private View createViewByMessage(final int position) {
        // With a null root the layout's own root layout parameters are dropped, and the ListView
        // gives the row default ones when it is added.
        return inflater.inflate(R.layout.item_fragmen_ranking, null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A null convertView means a new row: inflate it and attach a fresh holder; otherwise
        // reuse the holder stored in the tag.
        if (convertView == null) {
            convertView = createViewByMessage(position);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ProductInfo model = getItem(position);
        // The placeholder comes first, and a load still running for the row is dropped, so a
        // recycled row without a picture does not keep the previous product's.
        ImageLoader.getInstance().cancelDisplayTask(viewHolder.productPicIv);
        viewHolder.productPicIv.setImageResource(R.drawable.default_cover);
        if (!TextUtils.isEmpty(model.productPic)) {
            ImageLoader.getInstance().displayImage(model.productPic, viewHolder.productPicIv);
        }

        if (!TextUtils.isEmpty(model.productName)) {

            // The text "[icon]" is appended only to hold the span, which covers those characters
            // with the fire icon. For the name "Tea", length 3, the span runs from 3 to 9 and only
            // "Tea" plus the icon appear.
            if (model.fire == 1) {

                SpannableString src = new SpannableString(model.productName + "[icon]");
                src.setSpan(span, model.productName.length(), (model.productName + "[icon]").length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                viewHolder.goodsName.setText(src);
            } else {
                viewHolder.goodsName.setText(model.productName);
            }
        } else {
            // An empty or null name shows a fixed placeholder string and never gets the fire icon.
            viewHolder.goodsName.setText("暂无");
        }
        // Rank is the 1-based position, so the first row shows "1". It follows list order, not any
        // field of the product.
        viewHolder.rank.setText(String.valueOf(position + 1));

        // Draws the list price with a strike-through so it reads as the old price next to the sale
        // price.
        viewHolder.labelPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.scalePrice.setText("$" + CommonUtils.numberIsEmpty(model.salePrice));
        viewHolder.labelPrice.setText("$" + CommonUtils.numberIsEmpty(model.labelPrice));
        viewHolder.updateTime.setText(CommonUtils.textIsEmpty(model.updateTime));

        viewHolder.buyerCount.setText(CommonUtils.numberIsEmpty(model.sameProduct));
        viewHolder.collectioncount.setText(CommonUtils.numberIsEmpty(model.collectNum));
        // Only collectFT == 1 shows the selected icon; every other value shows the unselected one.
        viewHolder.collectionIconIv.setImageResource(model.collectFT == 1 ? R.drawable.icon_fav3_select : R.drawable.icon_fav3_unselected);

        // The listener is rebuilt on each bind so a recycled row reports its current position. The
        // callback gets the position, not the product.
        viewHolder.collectionLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCollectionClick(position);
                }
            }
        });

        // A click anywhere on the row sends the product's id, captured from the model bound to
        // this row.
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
     * Holds the row's child views, found once when the row is inflated.
     */
    static final class ViewHolder {
        ImageView productPicIv = null;

        TextView rank;
        TextView goodsName;
        TextView scalePrice;
        TextView labelPrice;
        TextView buyerCount;
        TextView collectioncount;
        View marginTop1;
        View marginTop2;
        ImageView productCancel;
        TextView updateTime;
        ImageView collectionIconIv;
        LinearLayout collectionLayout;

        public ViewHolder(View view) {
            rank = view.findViewById(R.id.goodsid_tv);
            goodsName = view.findViewById(R.id.content_tv);
            scalePrice = view.findViewById(R.id.scale_price_tv);
            labelPrice = view.findViewById(R.id.label_price_tv);
            buyerCount = view.findViewById(R.id.buyercoum_tv);
            collectioncount = view.findViewById(R.id.collection_count_tv);
            productPicIv = view.findViewById(R.id.product_pic_iv);
            marginTop1 = view.findViewById(R.id.magintop1);
            marginTop2 = view.findViewById(R.id.magintop2);
            productCancel = view.findViewById(R.id.puduct_cancel_iv);
            updateTime = view.findViewById(R.id.update_time);
            collectionIconIv = view.findViewById(R.id.collection_icon_iv);
            collectionLayout = view.findViewById(R.id.collection_ll);

        }
    }

}
