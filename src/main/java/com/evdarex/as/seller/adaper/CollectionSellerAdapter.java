/*
 * Binds collected-seller entries to rows of one layout, showing each seller's name, a quote-count
 * line and a portrait, and sends each row tap either to a delete callback or to a seller callback.
 * Callers set deleteIconVisiable, listener and sellerListener directly as public fields. getView
 * reads the flag when a row is bound, to show or hide the cancel icon, and the click handler reads
 * it again at tap time. So flipping the flag changes what a tap does at once, but the icon only
 * changes after a rebind such as notifyDataSetChanged. setList swaps only the reference, so the
 * caller must notify the view afterwards.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.GetCollectionsSellersResult;
import com.evdarex.as.seller.bo.OnCollectionDeleteListener;
import com.evdarex.as.seller.bo.OnSellerListener;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.RoundImageView;

import java.util.ArrayList;
import java.util.List;

public class CollectionSellerAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public List<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects> list = new ArrayList<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects>();
    public Activity context;

    public OnCollectionDeleteListener listener;

    /**
     * Puts rows into delete mode: the cancel icon is shown, and taps go to listener instead of
     * sellerListener.
     */
    public boolean deleteIconVisiable = false;

    public CollectionSellerAdapter(Activity context, List<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects> list) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    public OnSellerListener sellerListener;

    public void setList(List<GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects getItem(int position) {
        // Returns null when no list is set; otherwise the position goes straight to List.get,
        // which throws if it is out of range.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an item's id changes when items before it are inserted or removed.
        return position;
    }

    private View createViewByMessage(int position) {
        // Every row inflates the same layout with no parent, so the root's XML layout params are
        // not resolved against the list.
        return this.inflater.inflate(R.layout.item_search_seller, null);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A recycled row carries its ViewHolder as a tag, so only freshly inflated rows pay for
        // the findViewById lookups.
        if (convertView == null) {
            convertView = createViewByMessage(position);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final GetCollectionsSellersResult.CollectSellerListResult.GetSellerCollects model = getItem(position);

        // Only the first row shows the top margin and divider; the GONE branch resets them on
        // recycled views bound to other positions.
        holder.marginTopView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.dividerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        if (model.seller != null) {
            holder.name.setText(CommonUtils.textIsEmpty(model.seller.sellerName));
            // The count is wrapped in an HTML font tag so that only the number is coloured, and
            // Html.fromHtml turns the markup into styled text.
            holder.quote.setText(Html.fromHtml("新增报价:\t<font color='#E71724'>" + CommonUtils.numberIsEmpty(model.seller.quotedNum) + "</font>"));
            holder.count.setVisibility(View.INVISIBLE);

            // The default portrait is set before the async load, so a recycled row does not keep
            // the previous seller's face while the new image arrives.
            holder.sellerHead.setImageResource(R.drawable.default_portrait);
            CommonUtils.loadPortraitImage(model.seller.sellerPic, holder.sellerHead);
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout does not shift when
        // delete mode toggles.
        if (deleteIconVisiable)
            holder.cancelBtn.setVisibility(View.VISIBLE);
        else
            holder.cancelBtn.setVisibility(View.INVISIBLE);

        // A new listener is attached on each bind and captures this position and model, so a
        // recycled view acts on the item it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (deleteIconVisiable) {
                    if (listener != null)
                        listener.onDeleteClick(view, position);
                } else {
                    // Outside delete mode, the seller id is passed, or null when the entry has no
                    // seller; nothing happens when sellerListener is unset.
                    if (sellerListener != null && model.seller != null) {
                        sellerListener.onSellerClick(model.seller.sellerId);
                    } else if (sellerListener != null) {
                        sellerListener.onSellerClick(null);
                    }
                }
            }
        });
        return convertView;
    }


    /**
     * Caches a row's child views so the lookups run once for each inflated row rather than on
     * every bind.
     */
    static final class ViewHolder {
        RoundImageView sellerHead = null;
        TextView name;
        TextView quote;
        TextView count;

        View marginTopView;
        View dividerView;

        View bottomView;
        ImageView cancelBtn;

        public ViewHolder(View view) {
            this.sellerHead = view.findViewById(R.id.seller_head_riv);
            this.name = view.findViewById(R.id.name_tv);
            this.quote = view.findViewById(R.id.quote_tv);
            this.count = view.findViewById(R.id.count_tv);

            this.marginTopView = view.findViewById(R.id.magintop1);
            this.dividerView = view.findViewById(R.id.divider1);
            this.bottomView = view.findViewById(R.id.bottm);

            this.cancelBtn = view.findViewById(R.id.seller_cancel_iv);
        }

    }
}
