/*
 * Feeds a grid with picture paths and loads each path into an image cell. Tapping a cell starts
 * ImagePagerActivity and passes it the whole path list and the tapped index as intent extras.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.ImagePagerActivity;
import com.evdarex.as.seller.utils.CommonUtils;

import java.util.ArrayList;

public class CommentImageAdapter extends BaseAdapter {

    /**
     * 图片路径集合
     */
    public ArrayList<String> list = new ArrayList<String>();

    private Activity context;


    public CommentImageAdapter(Activity context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid.
        return list == null ? 0 : list.size();
    }

    @Override
    public String getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Only a new cell inflates the layout and looks up its image view; a recycled cell gets
        // its holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_image, null);

            viewHolder.commentImg = convertView.findViewById(R.id.commentImg);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String path = getItem(position);
        // Null paths are not passed to the loader.
        if (path != null) {
            CommonUtils.loadProductPic(path, viewHolder.commentImg);
        }
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty list opens nothing. The index is clamped to the last item in case the
                // list shrank after the cell was bound, for example position 4 with size 3 gives
                // index 2.
                if (!list.isEmpty()) {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    int imageIndex = position < list.size() ? position : list.size() - 1;
                    intent.putExtra("image_index", imageIndex);
                    // This extra takes an ArrayList, which matches the field's declared type.
                    intent.putStringArrayListExtra("image_urls", list);
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private ImageView commentImg;
    }
}
