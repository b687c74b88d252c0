package com.evdarex.as.seller;

import android.content.Context;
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

	/** 可见时加载数据 */
	protected void lazyLoad() {
	}

	public void showTipMsg(String msg) {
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
