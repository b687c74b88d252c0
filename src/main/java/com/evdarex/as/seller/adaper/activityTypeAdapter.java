/*
 * Supplies the pages of a product-category pager in one of two modes. Built from a type list, it
 * puts a recommended entry with typeId all first, shows a RecommendFragment at position 0 and a
 * CategoryFragment for each later type. Built from an array, it just returns those fragments.
 */
package com.evdarex.as.seller.adaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdarex.as.seller.bo.ProductTypeBean;
import com.evdarex.as.seller.fargment.CategoryFragment;
import com.evdarex.as.seller.fargment.RecommendFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类页面适配器
 *
 */
public class activityTypeAdapter extends FragmentPagerAdapter {

	private List<ProductTypeBean> titleList = null;

	private setReturnFragment setMyReturnFragment;
	private Fragment[] fragments;

	/**
	 * Copies the caller's types in after the added entry, so later changes to the caller's list
	 * are not seen; a null list throws on addAll.
	 */
	public activityTypeAdapter(FragmentManager fm, List<ProductTypeBean> titleList) {
		super(fm);
		ProductTypeBean productTypeBean = new ProductTypeBean();
		this.titleList = new ArrayList<>();
		productTypeBean.typeId = "all";
		productTypeBean.typeName="推荐";
		this.titleList.add(productTypeBean);
		this.titleList.addAll(titleList);
	}

	/**
	 * This constructor leaves titleList null. The pages and their count then come from the array,
	 * and getPageTitle returns null.
	 */
	public activityTypeAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		this.fragments = fragments;
	}

	public setReturnFragment getSetMyReturnFragment() {
		return setMyReturnFragment;
	}

	public void setSetMyReturnFragment(setReturnFragment setMyReturnFragment) {
		this.setMyReturnFragment = setMyReturnFragment;
	}

	@Override
	public Fragment getItem(int position) {
		// The array takes precedence. Otherwise position indexes the list that includes the added
		// entry, so with 3 caller types, positions 1 to 3 build those types in order.
		return fragments != null ? fragments[position]
				: position == 0 ? new RecommendFragment() : CategoryFragment.newInstance(position, titleList.get(position));
	}

	@Override
	public int getCount() {
		// With 4 caller types this returns 5, counting the added entry.
		return fragments != null ? fragments.length : titleList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titleList != null ? titleList.get(position).typeName : null;
	}

	public interface setReturnFragment {
		Fragment myFragment(int position);
	}

	
}
