/*
 * Runs a three-page intro in a ViewPager, with a row of three dots that tracks the page being
 * shown, and then leaves for LoginActivity. It leaves when the start image on the third page is
 * tapped, or when the finger drags more than 100 pixels left while the third page is showing. Any
 * VersionInfo from the launching intent is passed on to the login intent. onPageSelected keeps
 * currentIndex in step with the pager, and onTouch relies on that index to know the last page is
 * up.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.CommonPagerAdapter;
import com.evdarex.as.seller.bo.VersionInfo;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener {

	// View pager
	private ViewPager viewPager = null;
	// 底部小点
	private ImageView[] bottomDots = null;
	// 当前索引位置
	private int currentIndex;

	private List<View> viewList = null;

	private int lastX = 0;
	
	private ImageView startImg;
	
	private VersionInfo versionInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = WelcomeActivity.class.getSimpleName();
		setContentView(R.layout.activity_welcome);
		if (getIntent() != null && getIntent().hasExtra("VersionInfo")) {
			// If the extra is absent, versionInfo stays null, and that null is still put into the
			// login bundle.
			versionInfo = (VersionInfo) getIntent().getSerializableExtra("VersionInfo");
		} 
		viewList = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(context);
		View welcome1 = inflater.inflate(R.layout.view_welcome_first, null);
		viewList.add(welcome1);
		View welcome2 = inflater.inflate(R.layout.view_welcome_second, null);
		viewList.add(welcome2);
		View welcome3 = inflater.inflate(R.layout.view_welcome_third, null);
		// Only the third page has the start image; its taps go to this activity's onClick
		// override.
		startImg = welcome3.findViewById(R.id.startImg);
		startImg.setOnClickListener(this);
		viewList.add(welcome3);
		viewPager = findViewById(R.id.welcome_view_pager);
		// onTouch returns false, so the pager still gets every event and swipes normally.
		viewPager.setOnTouchListener(this);
		CommonPagerAdapter adapter = new CommonPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		initBottomDots();
	}

	@Override
	protected void initTitleBar() {
		
	}
	
	private void initBottomDots() {
		LinearLayout dotLayout = findViewById(R.id.dot_layout);
		// The size of 3 matches the three pages, so dot_layout must have at least three ImageView
		// children in page order.
		bottomDots = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			bottomDots[i] = (ImageView) dotLayout.getChildAt(i);
			bottomDots[i].setEnabled(true);// 设置为灰色的点
			bottomDots[i].setTag(i);// 设置位置tag，方便取出与当前位置对应
		}
		currentIndex = 0;
		// Disabled marks the current dot, so page 0 starts highlighted.
		bottomDots[currentIndex].setEnabled(false);// 设置为白色的点
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

	@Override
	public void onPageScrollStateChanged(int state) {}

	@Override
	public void onPageSelected(int position) {
		// the shown page's dot is marked, and onTouch reads currentIndex
		bottomDots[currentIndex].setEnabled(true);
		currentIndex = position;
		bottomDots[currentIndex].setEnabled(false);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = (int) event.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			// The value is positive when the finger has moved left of where it went down; for
			// example, down at 500 and now at 380 gives 120, which passes the 100 threshold.
			float delValue = lastX - event.getX();
			if (delValue > 100) {
				// Index 2 is the last page, so a left drag on an earlier page only turns the page.
				if (currentIndex == 2) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("VersionInfo", versionInfo);
					startActivity(new Intent(this, LoginActivity.class).putExtras(bundle));
					// Finishing keeps Back from returning to the intro once login has opened.
					finish();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.startImg:
			Bundle bundle = new Bundle();
			bundle.putSerializable("VersionInfo", versionInfo);
			startActivity(new Intent(this, LoginActivity.class).putExtras(bundle));
			finish();
			break;
		}
	}
}
