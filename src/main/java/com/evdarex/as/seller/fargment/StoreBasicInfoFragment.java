/*
 * Edits a store's description, purchase instructions and delivery text, and shows its overseas
 * address read-only. onCreateView reads the StoreBasicInfo passed to newInstance from the
 * arguments, and its fields fill the views. The save button writes the trimmed text back into that
 * object and sends it with updateStoreInfo while a progress dialog is shown.
 */
package com.evdarex.as.seller.fargment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.StoreManageActivity;
import com.evdarex.as.seller.bo.StoreBasicInfo;
import com.evdarex.as.seller.interfaces.StoreHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.CustomProgressDialog;

/**
 * 店铺基本信息页面
 */
public class StoreBasicInfoFragment extends BaseFragment {

    /**
     * The host must be a StoreManageActivity, because onCreateView casts getActivity() to it; a
     * different host throws ClassCastException.
     */
    private StoreManageActivity context = null;
    private EditText storeDescEt;
    private EditText storePurchEt;
    private EditText storeExpressEt;
    private TextView overseasAddressTv;
    private StoreBasicInfo storeInfo = null;

    public static StoreBasicInfoFragment newInstance(StoreBasicInfo data) {
        StoreBasicInfoFragment fragment = new StoreBasicInfoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("storeInfo", data);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = (StoreManageActivity) getActivity();
        storeInfo = (StoreBasicInfo) getArguments().getSerializable("storeInfo");
        View view = inflater.inflate(R.layout.fragment_store_basic_info, container, false);
        storeDescEt = view.findViewById(R.id.store_desc_et);
        // Null fields show as empty text, so saving an untouched null field sends an empty string
        // rather than null.
        storeDescEt.setText(storeInfo.storeIntroduce != null ? storeInfo.storeIntroduce : "");
        storePurchEt = view.findViewById(R.id.store_purch_et);
        storePurchEt.setText(storeInfo.purInstructions != null ? storeInfo.purInstructions : "");
        storeExpressEt = view.findViewById(R.id.store_express_et);
        storeExpressEt.setText(storeInfo.deliveryType != null ? storeInfo.deliveryType : "");
        overseasAddressTv = view.findViewById(R.id.store_overseas_address_tv);
        overseasAddressTv.setText(storeInfo.overseasAddress != null ? storeInfo.overseasAddress : "");
        view.findViewById(R.id.save_btn).setOnClickListener(this);
        return view;
    }

    /**
     * The fields are changed in storeInfo before the request, so after a failed save the object
     * still holds the edited values. The overseas address is not read back from its view and is
     * sent as it was loaded.
     */
    private void saveStoreBasicInfo() {
        storeInfo.storeIntroduce = storeDescEt.getText().toString().trim();
        storeInfo.purInstructions = storePurchEt.getText().toString().trim();
        storeInfo.deliveryType = storeExpressEt.getText().toString().trim();
        final CustomProgressDialog dialog = CustomProgressDialog.show(context, "加载中...", false, null);
        StoreHttpTool.getSingleton().updateStoreInfo(context, dialog, storeInfo, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {
                // Both callbacks dismiss the dialog only if it is still showing, so a dialog that
                // is already closed is left alone.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showTipMsg("修改成功");
            }

            @Override
            public void onError() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A second tap within 500 ms is ignored, which keeps one press from sending two updates.
        if(System.currentTimeMillis() - lastClickTime < 500) return;
        else lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.save_btn:
                saveStoreBasicInfo();
                break;
        }
    }
}
