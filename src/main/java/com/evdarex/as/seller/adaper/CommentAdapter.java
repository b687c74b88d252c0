/*
 * Binds comment records to rows showing the commenter's portrait, name, time and text, a rating
 * label with its own colour and icon, and a grid of attached pictures. On each bind the rating
 * look is chosen from the numeric score. The picture grid then gets a new CommentImageAdapter over
 * that comment's picture list. setList replaces the list by reference, so the caller must notify
 * the view afterwards.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.CommentInfo;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.NotScrollGridView;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private List<CommentInfo> list = new ArrayList<CommentInfo>();

    private LayoutInflater inflater = null;
    private Activity context = null;

    public CommentAdapter(Activity context, List<CommentInfo> commentList) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.list = commentList;
    }

    public void setList(List<CommentInfo> commentList) {
        this.list = commentList;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return list != null ? list.size() : 0;
    }

    @Override
    public CommentInfo getItem(int position) {
        // Null when no list is set; an out-of-range position throws from List.get.
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View createViewByMessage(int position) {
        // Each row inflates the same layout with no parent, so the root's XML layout params are
        // not resolved against the list.
        return inflater.inflate(R.layout.item_comment, null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Recycled rows reuse the ViewHolder stored as their tag, which skips the view lookups.
        if (convertView == null) {
            convertView = createViewByMessage(position);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CommentInfo model = getItem(position);

        // The default portrait is set first, so a recycled row does not show the previous
        // commenter's image; it is replaced only when iconUrl is non-null.
        holder.portraitView.setImageResource(R.drawable.default_portrait);
        if (model.user.iconUrl != null) {
            CommonUtils.loadPortraitImage(model.user.iconUrl, holder.portraitView);
        }
        holder.nameView.setText(model.user.name_);
        holder.timeView.setText(model.commentTime);
        holder.contentView.setText(model.remark);

        String score;
        int color;
        Drawable drawable;
        // The score picks one of four looks: 2, 1 and 0 each get their own label, colour and icon,
        // and any other value, for example 3 or -1, falls through to the last branch.
        if (Integer.valueOf(model.score) == 2) {
            score = "五星好评";
            color = Color.parseColor("#74BF13");
            drawable = context.getResources().getDrawable(R.drawable.icon_five_star);
        } else if (Integer.valueOf(model.score) == 1) {
            score = "好评";
            color = Color.parseColor("#FFA200");
            drawable = context.getResources().getDrawable(R.drawable.icon_good);
        } else if (Integer.valueOf(model.score) == 0) {
            score = "中评";
            color = Color.parseColor("#E69100");
            drawable = context.getResources().getDrawable(R.drawable.icon_soso);
        } else {
            score = "差评";
            color = Color.parseColor("#E71723");
            drawable = context.getResources().getDrawable(R.drawable.icon_bad);
        }

        // setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is sized
        // to its intrinsic width and height here.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        holder.scoreView.setText(score);
        holder.scoreView.setTextColor(color);
        // The rating icon is placed to the right of the label text.
        holder.scoreView.setCompoundDrawables(null, null, drawable, null);

        // A fresh image adapter is built on each bind, so a recycled row's grid shows this
        // comment's pictures and not those of the comment it showed before.
        CommentImageAdapter adapter = new CommentImageAdapter(context, model.commentPics);

        holder.imageGridView.setAdapter(adapter);
        return convertView;
    }

    /**
     * Holds a row's child views so the lookups run only when the row is first inflated.
     */
    static final class ViewHolder {
        ImageView portraitView = null;
        TextView nameView;
        TextView timeView;
        TextView contentView;

        TextView scoreView;
        NotScrollGridView imageGridView;

        public ViewHolder(View view) {
            this.portraitView = view.findViewById(R.id.portrait_iv);
            this.nameView = view.findViewById(R.id.name_tv);
            this.timeView = view.findViewById(R.id.time_tv);
            this.contentView = view.findViewById(R.id.content_tv);

            this.scoreView = view.findViewById(R.id.score_tv);
            this.imageGridView = view.findViewById(R.id.imageGridView);
        }

    }

}
