/*
 * Hosts five tab pages in one container, switched by a bottom RadioGroup. Each page is created on
 * first selection, then kept and only hidden or shown, so its state survives tab changes. The
 * static instance lets other code reach the running activity. It is cleared on destroy only if it
 * still points here, so a later instance isn't unset by an earlier one's teardown.
 */
package com.evdarex.as.seller.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.VersionInfo;
import com.evdarex.as.seller.fargment.CollectionFragment;
import com.evdarex.as.seller.fargment.HomeFragment;
import com.evdarex.as.seller.fargment.MessageFragment;
import com.evdarex.as.seller.fargment.MyFragment;
import com.evdarex.as.seller.fargment.RankingFragment;
import com.evdarex.as.seller.utils.CommonUtils;

/**
 * 主界面：排行、收藏、首页、消息、我的 五个标签
 */
public class IndexActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	public static IndexActivity instance;
	/** 当前标签：0排行 1收藏 2首页 3消息 4我的 */
	public int currentSelectIndex = -1;

	private static final int[] TAB_IDS = {R.id.index_ranking_rb, R.id.index_collection_rb, R.id.index_home_rb,
			R.id.index_message_rb, R.id.index_my_rb};
	/**
	 * Slot i holds the page for TAB_IDS[i]. A slot stays null until that tab is first chosen.
	 */
	private Fragment[] fragments = new Fragment[TAB_IDS.length];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = IndexActivity.class.getSimpleName();
		instance = this;
		setContentView(R.layout.activity_index);
		RadioGroup bottomMenu = findViewById(R.id.main_bottom_menu);
		bottomMenu.setOnCheckedChangeListener(this);
		// The starting tab is whichever button the layout checks. If none is checked, the id is -1
		// and indexOf falls back to 2.
		selectTab(indexOf(bottomMenu.getCheckedRadioButtonId()));
		if (getIntent().hasExtra("VersionInfo")) {
			CommonUtils.showUpdateDialog(this, (VersionInfo) getIntent().getSerializableExtra("VersionInfo"));
		}
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
	}

	private int indexOf(int tabId) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == tabId) {
				return i;
			}
		}
		// Any id not in TAB_IDS maps to index 2.
		return 2;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		selectTab(indexOf(checkedId));
	}

	/** 切换标签：隐藏其他标签的页面，显示（首次时创建）选中的页面 */
	private void selectTab(int index) {
		currentSelectIndex = index;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// Hides every created page, then shows or adds the chosen one in the same transaction, so
		// exactly one page ends up visible.
		for (Fragment fragment : fragments) {
			if (fragment != null) {
				transaction.hide(fragment);
			}
		}
		if (fragments[index] == null) {
			fragments[index] = createTabFragment(index);
			transaction.add(R.id.main_container, fragments[index]);
		} else {
			transaction.show(fragments[index]);
		}
		transaction.commit();
	}

	/** 各标签的页面 */
	private Fragment createTabFragment(int index) {
		switch (index) {
			case 0:
				return new RankingFragment();
			case 1:
				return new CollectionFragment();
			case 2:
				return new HomeFragment();
			case 3:
				return new MessageFragment();
			default:
				return new MyFragment();
		}
	}
}
