/*
 * Lazy-loading base for fragments. isVisible tracks whether the page is shown and is updated both
 * from the pager's user-visible hint and from hide/show transactions. Each time the page becomes
 * visible, lazyLoad is called. The isPrepared and isLoaded flags are left for subclasses to set
 * and check, so a subclass can load once.
 */
package com.evdarex.as.seller;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evdarex.as.seller.utils.CommonUtils;

/**
 * Fragment基类：可见时懒加载
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	protected boolean isVisible;
	/** 视图已创建 */
	protected boolean isPrepared;
	/** 数据已加载 */
	protected boolean isLoaded;
	protected long lastClickTime;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Reads the stored hint back rather than trusting the argument. This path can run before
		// the view exists, which onViewCreated makes up for.
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	/** 可见提示先于视图到达时，lazyLoad 因视图未建好而返回：视图建好后对可见页补这一次 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (isVisible && !isHidden()) {
			lazyLoad();
		}
	}

	/** 可见时加载数据 */
	protected void lazyLoad() {
	}

	public void showTipMsg(String msg) {
		// Calls made while the fragment has no Activity are dropped without a message.
		if (getActivity() != null) {
			CommonUtils.showTipMsg(getActivity(), msg);
		}
	}

	protected boolean isValidContext(Context c) {
		return AbstractActivity.validContext(c);
	}

	@Override
	public void onClick(View v) {
	}
}
