/*
 * Shows promotion activities as cover-image rows, one per ActivityInfo. The visiable flag switches
 * between two modes: in edit mode each row's cancel button opens a bottom popup that asks the user
 * to confirm removal, and the cover takes no clicks. Otherwise the cancel button is hidden and a
 * cover click passes the activity to promotionListener. The popup code casts context to Activity
 * and looks up root_layout in it, so the adapter needs an Activity whose layout has that view.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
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
import com.evdarex.as.seller.bo.ActivityInfo;
import com.evdarex.as.seller.bo.OnPromotionListener;
import com.evdarex.as.seller.widget.BottomPopupWindow;

import java.util.List;

public class SearchPromotionAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    public List<ActivityInfo> list = null;

    public OnPromotionListener promotionListener;

    /**
     * Read on every bind, so changing it takes effect only after the list redraws.
     */
    public boolean visiable = false;
    public Context context;

    public SearchPromotionAdapter(Context context, List<ActivityInfo> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
    }

    public void setList(List<ActivityInfo> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public ActivityInfo getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so ids do not stay with an activity when the list changes.
        return position;
    }

    private View createViewByMessage(final int position) {
        return inflater.inflate(R.layout.item_activity, null);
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

        final ActivityInfo model = getItem(position);

        // The first row shows its top spacer so the list starts with a gap.
        if (position == 0) {
            viewHolder.marginTopView.setVisibility(View.VISIBLE);
        }

        // Edit mode: the cancel button opens the confirmation popup for this row's activity.
        if (visiable) {
            viewHolder.cancelBtn.setVisibility(View.VISIBLE);
            viewHolder.cancelBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDeletePopMenu(model);
                }

            });
            // The cover's listener is cleared so a recycled row does not keep the open-activity
            // click from the other mode.
            viewHolder.coverView.setOnClickListener(null);
        } else {
            // INVISIBLE keeps the button's space, so the row layout does not shift between modes.
            viewHolder.cancelBtn.setVisibility(View.INVISIBLE);
            viewHolder.coverView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (promotionListener != null) {
                        promotionListener.onPromotonClick(model);
                    }
                }
            });
        }

        viewHolder.coverView.setImageResource(R.drawable.default_cover);
        // A null, empty or blank URL leaves the default cover in place; trim makes whitespace-only
        // URLs count as blank.
        if (model.activityPic != null && model.activityPic.trim().length() != 0) {
            ImageLoader.getInstance().displayImage(model.activityPic, viewHolder.coverView);
        }

        return convertView;
    }

    private void showDeletePopMenu(final ActivityInfo model) {
        // Inflated without a parent because the view becomes the popup's content, not a list row.
        View popView = inflater.inflate(R.layout.item_collection_delete_prompt, null);

        View contentView = popView.findViewById(R.id.pop_conent);

        // The cast needs the parent of pop_conent to be a LinearLayout, or it throws
        // ClassCastException. Gravity BOTTOM pins the content to the bottom of the popup.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        params.gravity = Gravity.BOTTOM;
        contentView.setTag(1);
        contentView.setLayoutParams(params);
        final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
        ((TextView) popView.findViewById(R.id.title_tv)).setText("确定要取消收藏该活动吗？");
        popView.findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The popup is dismissed only while the activity is still alive and the popup is
                // showing, so a late click on a closing screen does nothing.
                if (!((Activity) context).isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        popView.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cancel button uses the same guard and only dismisses the popup.
                if (!((Activity) context).isFinishing() && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // The popup is anchored to root_layout in the hosting activity, at the bottom centre with
        // no offset. If that view is missing the anchor is null.
        dialog.showAtLocation((View) ((Activity) context).findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
    }

    /**
     * Holds the cover, the cancel button and the top spacer, found once per inflated row.
     */
    static final class ViewHolder {
        ImageView coverView = null;
        ImageView cancelBtn;
        View marginTopView;

        public ViewHolder(View view) {
            coverView = view.findViewById(R.id.activity_cover_iv);
            cancelBtn = view.findViewById(R.id.activity_cancel_iv);
            this.marginTopView = view.findViewById(R.id.magintop1);
        }
    }

}
