/*
 * Shows one comment passed in through the launching intent. onCreate reads the serialized
 * CommentInfo under the key "CommentInfo", then builds the title bar and fills the content views
 * from that object. The score, read as an integer, picks the rating label, the score text and the
 * icon drawn to the right of the label. The comment's pictures go into a non-scrolling grid
 * through CommentImageAdapter. The back button is the only click handled, behind a 500 ms guard
 * against repeated taps.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.CommentImageAdapter;
import com.evdarex.as.seller.bo.CommentInfo;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.widget.NotScrollGridView;
import com.evdarex.as.seller.widget.RoundImageView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;

/**
 * 查看评价Activity
 */
public class LookOverCommentActivity extends BaseActivity {
    private ArrayList<String> list = new ArrayList<String>();
    private CommentImageAdapter commentImageAdapter;
    /**
     * Set in onCreate only when the intent carries the "CommentInfo" extra, and read by
     * initContent afterwards.
     */
    private CommentInfo commentInfo;
    private NotScrollGridView imageGridView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = LookOverCommentActivity.class.getSimpleName();
        setContentView(R.layout.activity_look_over_comment);
        // The extra is read before initContent runs, because initContent depends on commentInfo
        // being set.
        if (getIntent() != null&&getIntent().hasExtra("CommentInfo")) {
            commentInfo = (CommentInfo) getIntent().getSerializableExtra("CommentInfo");
        }
        // Both setup steps come after setContentView, so findViewById can find their views.
        initTitleBar();
        initContent();
    }

    @Override
    protected void initTitleBar() {
        TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("查看评价");
        // 设置左边按钮显示图片和监听事件
        Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        // A drawable passed to setCompoundDrawables needs bounds, and the intrinsic size draws it
        // at its natural size.
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
        // Clicks go to onClick below, which sends this button to back().
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
    }

    private void initContent() {
        RoundImageView logoImageView = findViewById(R.id.my_head_iv);
        TextView commentType = findViewById(R.id.comment_type_tv);
        TextView scoreTv = findViewById(R.id.score_tv);
        TextView name = findViewById(R.id.name_tv);
        TextView time = findViewById(R.id.time_tv);
        TextView remark= findViewById(R.id.remark_tv);
        imageGridView=findViewById(R.id.imageGridView);
        // The grid takes its pictures from commentInfo.commentPics through CommentImageAdapter.
        commentImageAdapter=new CommentImageAdapter(this,commentInfo.commentPics);
        imageGridView.setAdapter(commentImageAdapter);
        //导入user资料
        if (commentInfo != null
                && commentInfo.iconUrl != null) {
            CommonUtils.loadPortraitImage(commentInfo.iconUrl, logoImageView);
        }
        Drawable rightDrawable=null;
        // score is a string parsed with Integer.valueOf in each branch, and the values 2, 1, 0 and
        // -1 map to the five-star, good, middling and bad ratings. For example, "2" shows 五星好评,
        // "+2分" and the five-star icon.
        if(Integer.valueOf(commentInfo.score) ==2){
            commentType.setText("五星好评");
            scoreTv.setText("+"+commentInfo.score+"分");
            rightDrawable = getResources().getDrawable(R.drawable.icon_five_star);
        }else if(Integer.valueOf(commentInfo.score)==1){
            commentType.setText("好评");
            scoreTv.setText("+"+commentInfo.score+"分");
            rightDrawable = getResources().getDrawable(R.drawable.icon_good);
        }else if(Integer.valueOf(commentInfo.score)==0){
            commentType.setText("中评");
            // Zero gets no plus sign, so it reads "0分".
            scoreTv.setText(commentInfo.score+"分");
            rightDrawable = getResources().getDrawable(R.drawable.icon_soso);
        }else if(Integer.valueOf(commentInfo.score)==-1){
            commentType.setText("差评");
            // 分数本身已带负号
            scoreTv.setText(commentInfo.score+"分");
            rightDrawable = getResources().getDrawable(R.drawable.icon_bad);
        }
        // Uses the same bounds rule as the back icon, so the rating icon sits at the right of the
        // label at its natural size.
        rightDrawable.setBounds(0, 0, rightDrawable.getIntrinsicWidth(), rightDrawable.getIntrinsicHeight());
        commentType.setCompoundDrawables(null,null,rightDrawable,null);
        name.setText(commentInfo.name);
        time.setText(commentInfo.commentTime);
        remark.setText(commentInfo.remark);
    }

    @Override
    public void onClick(View v) {
        // Taps that come less than 500 ms after the last accepted one are dropped. The inherited
        // lastClickTime is updated only when a tap passes.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
            default:
                break;
        }
    }
}
