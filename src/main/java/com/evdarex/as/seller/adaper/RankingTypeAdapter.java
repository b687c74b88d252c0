/*
 * Lists menu labels from a string array, one text row each, and gives each row a background picked
 * by its position. The isRangking flag switches between two background patterns. setList only
 * replaces the array, and the list redraws after notifyDataSetChanged.
 */
package com.evdarex.as.seller.adaper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.as.seller.R;

public class RankingTypeAdapter extends BaseAdapter {

    public Activity context;

    private LayoutInflater inflater = null;
    /**
     * A null array gives zero rows.
     */
    public String[] title = null;

    public boolean visiable = false;

    /**
     * Selects the background pattern in getView: a fixed block of highlighted rows when true,
     * alternating rows when false.
     */
    public boolean isRangking = false;

    public RankingTypeAdapter(Activity context, String[] title) {
        inflater = LayoutInflater.from(context);
        this.title = title;
        this.context = context;
    }

    public void setList(String[] title) {
        this.title = title;
    }

    @Override
    public int getCount() {
        // Zero when the array is null, so getItem is never called with a position then.
        return title != null ? title.length : 0;
    }

    @Override
    public String getItem(int position) {
        return title != null ? title[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View createViewByMessage(final int position) {
        // Inflated without a parent, so the ListView supplies the row's layout parameters.
        return inflater.inflate(R.layout.item_ranking_title, null);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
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

        // In ranking mode only positions 3, 4 and 5 get the pressed-status background. For six
        // labels, rows 0 to 2 are gray and rows 3 to 5 are highlighted.
        if (isRangking) {
            if (position > 2 && position < 6) {
                viewHolder.titleText.setBackground(context.getResources().getDrawable(R.drawable.common_pressed_status));
            } else {
                viewHolder.titleText.setBackground(context.getResources().getDrawable(R.drawable.common_pessed_gray_bg));
            }
        } else {
            // Otherwise rows alternate: even positions are gray and odd positions are highlighted,
            // so row 0 is gray and row 1 highlighted.
            if (position % 2 == 0) {
                viewHolder.titleText.setBackground(context.getResources().getDrawable(R.drawable.common_pessed_gray_bg));
            } else {
                viewHolder.titleText.setBackground(context.getResources().getDrawable(R.drawable.common_pressed_status));
            }
        }


        final String model = getItem(position);
        // Background and text are set on every bind, because a recycled row keeps the last values
        // it was given.
        viewHolder.titleText.setText(model);

        return convertView;
    }

    /**
     * Caches the row's single TextView, found once per inflated row.
     */
    static final class ViewHolder {
        TextView titleText = null;

        public ViewHolder(View view) {
            titleText = view.findViewById(R.id.title_popbar_tv);
        }
    }

}
