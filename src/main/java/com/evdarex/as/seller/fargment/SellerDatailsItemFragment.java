/*
 * Shows one text of a SellerInfo in a single TextView. Status 0 picks productIntroduce, status 1
 * picks purInstructions, and an empty value shows the placeholder "暂无". The host sets the public
 * datas field and calls refresh to redraw. While datas is null, or status has another value, the
 * text is left unchanged.
 */
package com.evdarex.as.seller.fargment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.SellerDatailsActivity;
import com.evdarex.as.seller.bo.SellerInfo;

public class SellerDatailsItemFragment extends Fragment {
	private static final String TAG = SearchFragment.class.getSimpleName();
	private SellerDatailsActivity context = null;
	private int status = 0;
	private TextView cotent;

	/**
	 * Set from outside and read on each redraw; it may be null until then.
	 */
	public SellerInfo datas;
	private final String FLAG = "flag";

	public static SellerDatailsItemFragment newInstance(int status) {
		SellerDatailsItemFragment newFragment = new SellerDatailsItemFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("status", status);
		newFragment.setArguments(bundle);
		return newFragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cast requires the host to be SellerDatailsActivity; any other host throws
		// ClassCastException.
		context = (SellerDatailsActivity) getActivity();
		status = getArguments().getInt("status");
		View view = inflater.inflate(R.layout.item_seller_gridview, container,
				false);
		cotent = view.findViewById(R.id.seller_count_tv);

		showContent();
		return view;
	}

	/**
	 * Once datas is set, this must run only after onCreateView, since showContent writes to
	 * cotent.
	 */
	public void refresh() {

		showContent();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
			// showContent already ran in onCreateView. This repeats it with whatever datas holds
			// now.
			refresh();
	}

	private void showContent() {
		if(datas!=null ){
			if(status == 0) {
				cotent.setText(TextUtils.isEmpty(datas.productIntroduce)?"暂无":datas.productIntroduce);
			} else if(status==1) {
				cotent.setText(TextUtils.isEmpty(datas.purInstructions)?"暂无":datas.purInstructions);
				
			}
		}
	}

}
