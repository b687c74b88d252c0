/*
 * Shows the common-problems help screen: a title bar with a back button and a hidden right button
 * over a static layout. initContent adds nothing to it.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.widget.TopMenuBar;

public class NormalProblenActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TAG = NormalProblenActivity.class.getSimpleName();
        setContentView(R.layout.activity_normal_problem_new);

        initTitleBar();
        initContent();
    }



    @Override
    protected void initTitleBar() {
        TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("常见问题");
        Button leftButton = topMenuBar.getLeftButton();

        Drawable icon = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        leftButton.setCompoundDrawables(icon, null, null, null);
        leftButton.setOnClickListener(this);

        topMenuBar.hideRightButton();
    }

    private void initContent() {
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the last handled one are ignored. The back button is the only view
        // handled here, and it calls back().
        if ((System.currentTimeMillis() - lastClickTime) < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.title_btn_left:
                back();
                break;
        }
    }
}
