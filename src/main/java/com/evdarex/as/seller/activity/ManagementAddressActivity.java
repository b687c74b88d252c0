/*
 * Lists the user's delivery addresses in one of two modes, held in isManage. In choosing mode,
 * tapping an address makes it the default through a server call and closes the screen, or just
 * closes if it already is the default. In managing mode, tapping opens AddAddressActivity to edit
 * it. The mode starts from the "isUserInfo" extra, and the right title button switches to
 * managing. setManageStatus keeps the title, the buttons and the adapter flag in step with the
 * mode. Addresses load from the server with the default moved to the front, and they reload after
 * an add or edit screen returns RESULT_OK.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.AddressAdapter;
import com.evdarex.as.seller.bo.AddressData;
import com.evdarex.as.seller.bo.AddressListInfo;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.TopMenuBar;

/**
 * 管理收货地址Activity
 */
public class ManagementAddressActivity extends BaseActivity {

    private ListView addrListView;
    private AddressAdapter addressAdapter;
    private TopMenuBar topMenuBar = null;
    /**
     * True while addresses are being edited rather than chosen; setManageStatus copies it into the
     * adapter.
     */
    private boolean isManage = false;
    /**
     * Position of the last tapped row, read later by setDefutalAddr to find the address id.
     */
    private int setAddrDefaultIndex;
    private Button addAddress;
    private Button titleRigthBtn;
    /**
     * Copy of the "isUserInfo" extra. When true, the screen opens in managing mode and stays there
     * after a returned result.
     */
    private boolean isInfo=false;
    /**
     * Request codes for startActivityForResult. onActivityResult treats both alike and checks only
     * the result code.
     */
    private final int UPDATE = 0;
    private final int ADD = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        TAG = ManagementAddressActivity.class.getSimpleName();
        setContentView(R.layout.activity_management_address);
        addAddress = findViewById(R.id.add_btn);
        addAddress.setOnClickListener(this);
       // initTitleBar must run before initContent, because it assigns topMenuBar and
       // titleRigthBtn, which setManageStatus uses.
       initTitleBar();
        initContent();
    }

    @Override
    protected void initTitleBar() {
        topMenuBar = findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("选择收货地址");
        // 设置左边按钮显示图片和监听事件
        Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable leftDrawable = getResources().getDrawable(R.drawable.icon_left_button);
        leftDrawable.setBounds(0, 0, leftDrawable.getIntrinsicWidth(), leftDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(leftDrawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        // 设置右边按钮文字和监听事件
        titleRigthBtn = topMenuBar.getRightButton();
        titleRigthBtn.setText("管理");
        titleRigthBtn.setOnClickListener(this);
    }

    private void initContent() {
        // The adapter starts with no list; laodAddressInfo fills addressAdapter.list when the
        // server answers.
        addressAdapter = new AddressAdapter(this, null);
        addrListView = findViewById(R.id.addr_gv);
        addrListView.setClickable(false);
        addrListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isManage) {
                    setAddrDefaultIndex = position;
                    Intent addressIntent = new Intent(ManagementAddressActivity.this, AddAddressActivity.class);
                    // The tapped address is passed to the editor under "AddressData".
                    addressIntent.putExtra("AddressData",addressAdapter.getItem(position));

                    startActivityForResult(addressIntent,UPDATE);
                } else {
                    setAddrDefaultIndex = position;
                    // An address that is already the default (defaultAddress == 1) needs no server
                    // call, so the screen just closes without setting a result.
                    if(addressAdapter.getItem(setAddrDefaultIndex).defaultAddress==1){

                        finish();

                    }else{
                        setDefutalAddr();
                    }


                }
            }
        });
        addrListView.setAdapter(addressAdapter);
        // With "isUserInfo" true the screen opens straight into managing mode. When the extra is
        // absent it defaults to false, and the screen opens in choosing mode.
        isInfo=getIntent().getBooleanExtra("isUserInfo",false);
        isManage=isInfo;
        setManageStatus();
        laodAddressInfo();


    }

    /**
     * 设置默认收货地址
     */
    private void setDefutalAddr(){
        // Sends the id of the row at setAddrDefaultIndex as the new default. Only on success does
        // the screen return RESULT_OK and close; on error it stays open and nothing changes
        // locally.
        InfoHttpTool.getSingleton().updateDefaultAddr(context, addressAdapter.getItem(setAddrDefaultIndex).addressId, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError() {

            }
        });
    }

    private void laodAddressInfo() {
        InfoHttpTool.getSingleton().getAddressListBean(context, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData data) {

                // A null response, a null or empty address list, or a first entry with a null
                // addressId all show the no-address tip. In those cases the adapter keeps its
                // previous list, but it is still refreshed below.
                if (data != null && ((AddressListInfo) data).address != null && !((AddressListInfo) data).address.isEmpty()) {
                    if (((AddressListInfo) data).address.get(0).addressId != null) {
                        addressAdapter.list = ((AddressListInfo) data).address;
                        sortAddrInfo();
                    } else {
                        showTipMsg("你当前还没有收货地址，请添加~");
                    }
                } else {
                    showTipMsg("你当前还没有收货地址，请添加~");
                }
                addressAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
            }
        });

    }

    @Override
    public void onClick(View v) {
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.title_btn_left:
                this.back();
                break;
            case R.id.add_btn:
                Intent addressIntent = new Intent(this, AddAddressActivity.class);
                addressIntent.putExtra("isAdd",true);
                startActivityForResult(addressIntent,ADD);
                break;
            case R.id.title_btn_right:
                isManage = true;
                setManageStatus();
                break;
            default:
                break;
        }
        // Every click is still passed to BaseActivity's handler after the local switch.
        super.onClick(v);
    }

    /**
     * 将默认地址排列到第一位
     */
    private void sortAddrInfo(){
        // Each entry with defaultAddress == 1 is removed and put at index 0. For example, with [A,
        // B(default), C], at i = 1 B moves to the front giving [B, A, C], and the loop goes on
        // from i = 2.
        for(int i=0;i<addressAdapter.list.size();i++){
            if(addressAdapter.list.get(i).defaultAddress==1){
                AddressData addressData=addressAdapter.list.get(i);
                addressAdapter.list.remove(i);
                addressAdapter.list.add(0,addressData);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload, so a cancelled add or edit leaves the list and the
        // mode as they are.
        if (resultCode == RESULT_OK) {
            // A screen opened for choosing goes back to choosing mode after an add or edit, while
            // an "isUserInfo" screen keeps managing mode.
            if(!isInfo){
                isManage = false;
                setManageStatus();

            }
            laodAddressInfo();
        }
    }

   private void setManageStatus() {
       if (isManage) {
           topMenuBar.setTitle("管理收货地址");
           // Managing mode hides the 管理 button and shows the add button, and choosing mode does
           // the reverse. INVISIBLE keeps each button's space in the layout.
           titleRigthBtn.setVisibility(View.INVISIBLE);
           addAddress.setVisibility(View.VISIBLE);
       } else {
           topMenuBar.setTitle("选择收货地址");
           titleRigthBtn.setVisibility(View.VISIBLE);
           addAddress.setVisibility(View.INVISIBLE);
       }
       // The adapter gets its own copy of the mode and is asked to redraw its rows.
       addressAdapter.isManage = isManage;
       addressAdapter.notifyDataSetChanged();
   }

}
