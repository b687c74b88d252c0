/*
 * Pages one RankingItemFragment per product type, with a built-in "all" type placed before the
 * caller's types. Each page gets its position, its type, and either the ranking type chosen in the
 * menu or the type's own.
 */
package com.evdarex.as.seller.adaper;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdarex.as.seller.bo.ProductTypeInfo;
import com.evdarex.as.seller.fargment.RankingItemFragment;

import java.util.ArrayList;
import java.util.List;

public class RankingSlidingViewPagerAdapter extends FragmentPagerAdapter {

    private List<ProductTypeInfo> titleList = new ArrayList<ProductTypeInfo>();
    /** 排行菜单中最后选中的排行方式，未选时为-1（页面用各类型自带的rankingType） */
    public int rankingType = -1;

    /**
     * The caller's list is copied after the "all" entry, so later changes to it do not change the
     * tabs. The caller's type i shows at page i + 1.
     */
    public RankingSlidingViewPagerAdapter(FragmentManager fm, List<ProductTypeInfo> titleList) {
        super(fm);
        this.titleList = new ArrayList<ProductTypeInfo>();
        ProductTypeInfo defualtType = new ProductTypeInfo();
        // The built-in first page uses the id "all" and a fixed title, and leaves rankingType at
        // ProductTypeInfo's default.
        defualtType.typeId = "all";
        defualtType.typeName = "全部";
        this.titleList.add(defualtType);
        this.titleList.addAll(titleList);
    }

    @Override
    public Fragment getItem(int position) {
        // titleList is always non-null after construction, so this branch always creates a
        // fragment. The "all" tab passes its default rankingType until a span is chosen.
        return titleList != null ? RankingItemFragment.newInstance(position, titleList.get(position), rankingType < 0 ? titleList.get(position).rankingType : rankingType) : null;
    }

    @Override
    public int getCount() {
        // Always at least 1, because of the built-in "all" page.
        return titleList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position).typeName;
    }
}
