/*
 * Sets up the choose-address screen. onCreate inflates the layout before filling the title bar and
 * the address list, because both look up views that exist only after setContentView. The title
 * bar's back button sends its clicks to onClick, which drops rapid repeats before acting on the
 * click. The list allows pull-to-refresh but not load-more.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evdarex.as.seller.AbstractActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.ChooseAddrAdapter;
import com.evdarex.as.seller.bo.ChooseAddrInfo;
import com.evdarex.as.seller.widget.PageListView;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

public class ChooseAddrActivity extends AbstractActivity {

	private PageListView addrListView = null;
	private ChooseAddrAdapter addrAdapter = null;
	private List<ChooseAddrInfo> addrInfo = new ArrayList<ChooseAddrInfo>();
	private int currentPage = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ChooseAddrActivity.class.getSimpleName();
		setContentView(R.layout.activity_choose_address);
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("选择收货地址");
		// 左上角按钮
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawableLeft = getResources().getDrawable(R.drawable.icon_left_button);
		// A compound drawable draws nothing until it has bounds, so it is given its intrinsic size
		// and shows at its natural size.
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawableLeft, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	@Override
	public void onClick(View v) {
		// 防止快速重复点击
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		// Only accepted clicks move lastClickTime, so taps at 0, 400 and 800 ms let the first and
		// third through.
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();// 点左按钮返回

		default:
			break;
		}
	}
	
	private void initContent() {
		addrListView = findViewById(R.id.addr_list_id);
		List<ChooseAddrInfo> addrList = new ArrayList<ChooseAddrInfo>();
		addrList.add(new ChooseAddrInfo("dema"));
		addrList.add(new ChooseAddrInfo("htka"));
		addrList.add(new ChooseAddrInfo("manz"));
		addrList.add(new ChooseAddrInfo("gdfsa"));
		addrList.add(new ChooseAddrInfo("dsf"));

		// Pull-to-refresh is enabled and the load-more gesture is disabled.
		addrListView.setPullRefreshEnable(true);
		addrListView.setPullLoadEnable(false);
	}
}
