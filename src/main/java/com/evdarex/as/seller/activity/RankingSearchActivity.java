/*
 * Shows a two-level category browser: a list of product types on the left and a grid of the
 * selected type's subcategories. On start it fetches the types, marks the first one selected and
 * fills the grid with its details. Tapping a type moves the selection and swaps the grid contents.
 * Tapping a grid item either opens the search screen for that item or, when the intent's classNo
 * equals Constant.CUSTOM_MESSAGE_CODE, returns the item to the caller as the result.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.RankingSearchDetailAdapter;
import com.evdarex.as.seller.adaper.RankingSearchTitleAdapter;
import com.evdarex.as.seller.bo.RankingSearchBean;
import com.evdarex.as.seller.bo.RankingSearchContentInfo;
import com.evdarex.as.seller.bo.RankingSearchInfo;
import com.evdarex.as.seller.interfaces.ProductHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.Constant;

/**
 * 搜索界面
 * 
 */
public class RankingSearchActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListView productTypeListView = null;
	private GridView detailGrid = null;
	private RankingSearchTitleAdapter productTypeAdapter = null;
	private RankingSearchDetailAdapter detailAdapter = null;
	private TextView search;
	private TextView titleTv;
	/**
	 * CUSTOM_MESSAGE_CODE switches to picking mode: a tapped category is returned to the caller instead of
	 * opening a search.
	 */
	private int classNo = 0;
	public static final int PICK_CATEGORY_REQUEST_CODE = 21111;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = RankingSearchActivity.class.getSimpleName();
		setContentView(R.layout.activity_ranking_search);
		if (getIntent() != null && getIntent().hasExtra("classNo")) {
			classNo = getIntent().getIntExtra("classNo", 0);
		}
		initView();
		loadProductTypes();
	}

	/**
	 * 联网获取搜索字段数据
	 */
	private void loadProductTypes() {

		// On success the first type is marked selected and its details fill the grid. With a null
		// or empty type list nothing changes, but both adapters are still refreshed.
		ProductHttpTool.getSingleton().getProductType(context, 1, new HttpTool.OnResponseListener() {

			@Override
			public void onSuccess(BaseData data) {
				if (data != null && ((RankingSearchBean) data).productTypes != null && !((RankingSearchBean) data).productTypes.isEmpty()) {
					productTypeAdapter.list = ((RankingSearchBean) data).productTypes;
					((RankingSearchBean) data).productTypes.get(0).select = true;
					if (((RankingSearchBean) data).productTypes.get(0).detailedInfos != null && !((RankingSearchBean) data).productTypes.get(0).detailedInfos.isEmpty()) {
						detailAdapter.setList(((RankingSearchBean) data).productTypes.get(0).detailedInfos);
					}
				}

				productTypeAdapter.notifyDataSetChanged();
				detailAdapter.notifyDataSetChanged();
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Left empty because initView wires the back button directly.
	 */
	@Override
	protected void initTitleBar() {
	}

	/**
	 * 初始化
	 */
	private void initView() {
		search = findViewById(R.id.search_tv);
		titleTv = findViewById(R.id.title_tv);
		// In picking mode the search entry is hidden and never gets a listener, so search_tv
		// clicks can only arrive outside this mode.
		if (classNo == Constant.CUSTOM_MESSAGE_CODE) {
			search.setVisibility(View.GONE);
			titleTv.setVisibility(View.VISIBLE);
		} else {
			search.setOnClickListener(this);
		}
		productTypeListView = findViewById(R.id.product_type_list_id);
		detailGrid = findViewById(R.id.sub_product_type_grid_id);
		productTypeAdapter = new RankingSearchTitleAdapter(this, null);
		detailAdapter = new RankingSearchDetailAdapter(this, null, detailGrid);
		findViewById(R.id.title_btn_left).setOnClickListener(this);
		productTypeListView.setOnItemClickListener(this);
		detailGrid.setOnItemClickListener(this);
		productTypeListView.setAdapter(productTypeAdapter);
		detailGrid.setAdapter(detailAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.product_type_list_id:
			RankingSearchInfo productType = productTypeAdapter.getItem(position);
			// Selection is matched by typeId, so exactly the tapped type ends with select true,
			// along with any other entry sharing its typeId.
			for (RankingSearchInfo item : productTypeAdapter.list) {
				if (item.typeId.equals(productType.typeId)) {
					item.select = true;
				} else {
					item.select = false;
				}
			}

			if (productType.detailedInfos != null && productType.detailedInfos.size() > 0) {
				detailAdapter.setList(productType.detailedInfos);
			} else {
				// A type without details clears the grid's current list instead of leaving the
				// previous type's items on screen.
				detailAdapter.list.clear();
			}

			productTypeAdapter.notifyDataSetChanged();
			detailAdapter.notifyDataSetChanged();
			break;
		case R.id.sub_product_type_grid_id:
			toSearchActivityInfo(detailAdapter.getItem(position));
			break;
		default:
			break;
		}
	}

	/**
	 * 点击某条详情
	 * 进入到搜索结果界面
	 * @param contentInfo
	 */
	private void toSearchActivityInfo(RankingSearchContentInfo contentInfo) {
		// In picking mode the item goes back under the "className" key with RESULT_OK and this
		// screen closes. A null item does nothing in either mode.
		if (contentInfo != null && classNo == Constant.CUSTOM_MESSAGE_CODE) {
			Intent backIntent = new Intent(this, CustomMessageActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("className", contentInfo);
			backIntent.putExtras(bundle);
			setResult(RESULT_OK, backIntent);
			finish();
		} else if (contentInfo != null) { //搜索结果界面
			Intent toSearch = new Intent(this, SearchActivity.class);
			toSearch.putExtra("RankingSearchContentInfo", contentInfo);
			startActivity(toSearch);
		}
	}

	@Override
	public void onClick(View v) {
		// The base handler runs on every click, before the 500 ms debounce applied to the cases
		// below.
		super.onClick(v);
		if (System.currentTimeMillis() - lastClickTime >= 500) {
			lastClickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.title_btn_left:
				finish();
				break;
			case R.id.search_tv:
				startActivity(new Intent(this, SearchActivity.class));
				break;
			default:
				break;
			}
		}
	}
}
