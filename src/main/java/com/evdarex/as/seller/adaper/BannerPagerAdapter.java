/*
 * Feeds a ViewPager from an untyped list whose element type depends on the host activity. Inside
 * the three detail activities each element is a ProductPicsBean, and each page shows the picture,
 * up to two labels and an animated icon; tapping the picture opens ImagePagerActivity with every
 * non-empty picture address. In any other activity each element is a BannerInfo, shown as a
 * cropped ImageView whose tap sends its productId to productListener. Because getItemPosition
 * returns POSITION_NONE, calling setViewList and then notifying the adapter rebuilds every page.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.GoodsDetailsActivity;
import com.evdarex.as.seller.activity.ImagePagerActivity;
import com.evdarex.as.seller.activity.MyselfQuotationDetailActivity;
import com.evdarex.as.seller.activity.SellerQuotationDetailActivity;
import com.evdarex.as.seller.bo.BannerInfo;
import com.evdarex.as.seller.bo.OnProductListener;
import com.evdarex.as.seller.bo.ProductPicsBean;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {
	private Activity context = null;
	public List list = null;
	/**
	 * This is fixed once in the constructor from the activity's class, and it decides both the
	 * page layout and how list elements are cast.
	 */
	private boolean isDetail = false;
	public OnProductListener productListener;

	public BannerPagerAdapter(Activity context, List list) {
		if (context instanceof GoodsDetailsActivity
				|| context instanceof SellerQuotationDetailActivity
				|| context instanceof MyselfQuotationDetailActivity) {
			isDetail = true;
		} else {
			isDetail = false;
		}
		this.context = context;
		this.list = list;
	}
	
	public void setViewList(List list) {
		this.list = list;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager destroy and rebuild its pages on each data change, so
		// content replaced through setViewList is not left stale.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		if (isDetail) {
			View view = LayoutInflater.from(context).inflate(R.layout.view_banner_pic_detail, null);
			ImageView bannerPic = view.findViewById(R.id.banner_product_pic_iv);
			final View bannerTypeLayout = view.findViewById(R.id.banner_type_layout);
			final TextView colorName = view.findViewById(R.id.banner_product_color_tv);
			final TextView fontName = view.findViewById(R.id.banner_product_font_tv);
			
			final ImageView flashIcon = view.findViewById(R.id.banner_flash_icon_iv);
			// In detail mode every element must be a ProductPicsBean, or this cast throws.
			final ProductPicsBean bean = (ProductPicsBean) list.get(position);
			if (!TextUtils.isEmpty(bean.picAddress)) {
				// Picasso needs a target size before centerCrop; here that is the screen width by
				// 360 dp.
				Picasso.with(context).load(bean.picAddress)
					.resize(DisplayUtils.getScreenWidth(context), DisplayUtils.dip2px(context, 360)).centerCrop().into(bannerPic);
			}
			
			if (bean.labels != null && !bean.labels.isEmpty()) {
				bannerTypeLayout.setVisibility(View.VISIBLE);
				colorName.setText(CommonUtils.textIsEmpty(bean.labels.get(0).labelName));
				// The second label and its icon show only when a second label exists and its name
				// is not null; otherwise both are GONE.
				if (bean.labels.size() > 1 && bean.labels.get(1).labelName != null) {
					fontName.setVisibility(View.VISIBLE);
					view.findViewById(R.id.banner_product_font_icon).setVisibility(View.VISIBLE);
					fontName.setText(CommonUtils.textIsEmpty(bean.labels.get(1).labelName));
				} else {
					fontName.setVisibility(View.GONE);
					view.findViewById(R.id.banner_product_font_icon).setVisibility(View.GONE);
				}
			} else {
				bannerTypeLayout.setVisibility(View.GONE);
			}
			
			bannerPic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The list is built when the tap happens, so it reflects the list at that
					// moment and leaves out empty addresses.
					ArrayList<String> picList = new ArrayList<String>();
					for (int i = 0; i < list.size(); i++) {
						if (!TextUtils.isEmpty(((ProductPicsBean)list.get(i)).picAddress)) {
							picList.add(((ProductPicsBean)list.get(i)).picAddress);
						}
						
					}
					if (!picList.isEmpty()) {
						Intent imagePager = new Intent(context, ImagePagerActivity.class);
						// The index is clamped to the filtered list; for example, with 4 pictures
						// where one address is empty, picList has 3 entries, and a tap on page 3
						// opens index 2.
						imagePager.putExtra("image_index", position < picList.size() ? position : (picList.size() - 1));
						imagePager.putStringArrayListExtra("image_urls", picList);
						context.startActivity(imagePager);
					}
				}
			});

			CommonUtils.loadProductPic(bean.picAddress, bannerPic);
			// The icon's background must be an AnimationDrawable; it starts on each page as that
			// page is created.
			AnimationDrawable anim = (AnimationDrawable) flashIcon.getBackground();
			anim.start();
			((ViewPager) container).addView(view, 0);
			return view;
		} else {
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			final BannerInfo info = (BannerInfo) list.get(position);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A tap does nothing unless the banner has a non-empty productId and a
					// listener is set.
					if (info.productId != null && !TextUtils.isEmpty(info.productId)
							&& productListener != null) {
						productListener.onProductListener(info.productId);
					}
				}
			});
			CommonUtils.loadProductPic(info.bannerPic, view);
			((ViewPager) container).addView(view, 0);
			return view;
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so identity comparison is enough.
		return view == object;
	}
}
