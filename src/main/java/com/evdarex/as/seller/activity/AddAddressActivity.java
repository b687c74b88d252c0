/*
 * Lets the user create a new delivery address or edit, save or delete an existing one, chosen by
 * the "isAdd" extra. initTitleBar reads the intent into isAdd and addressData, and initContent
 * then uses them to fill the form. Tapping the region button loads province, city and county data,
 * from a shared-preferences JSON cache or else from the server, into a wheel picker in a bottom
 * popup. Confirming the picker fills the province, city and county fields, which
 * checkAddAddressInfo validates before addAddr sends the form. In edit mode an unchanged form
 * closes with RESULT_CANCELED instead of sending.
 */
package com.evdarex.as.seller.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.AddressData;
import com.evdarex.as.seller.bo.AddressMetaBean;
import com.evdarex.as.seller.bo.ProvinceInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.LogUtils;
import com.evdarex.as.seller.widget.AddressWheel;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.List;

public class AddAddressActivity extends BaseActivity {

  /**
   * Holds the edit-only controls; hidden when adding.
   */
  private LinearLayout changeAddrLayout = null;
  private TopMenuBar topMenuBar = null;
  private Button saveBtn;
  private Button addressBtn;
  private EditText nameEt, phoneEt, detailAddrEt, postCodeEd;
  private TextView deleteTv;
  private CheckBox chooseDefaultBox;
  /**
   * Set only in edit mode, from the "AddressData" intent extra; it supplies the initial form
   * values and the baseline for change detection.
   */
  private AddressData addressData;
  /**
   * Recreated on every showAddressPopMenu call; the OK handler reads the selection from it.
   */
  private AddressWheel addressWheel = null;
  private LayoutInflater inflater = null;
  private BottomPopupWindow addrBaseInfoPop = null;
  private BottomPopupWindow deleteHintPop;
  /**
   * Defaults to false, so an intent without the extra opens in edit mode and must then carry an
   * AddressData.
   */
  private boolean isAdd;
  /**
   * province, city and county are set only by a full stored address or by confirming the picker;
   * name, phone and detail are captured from the fields at save time.
   */
  private String province, city, county, name, phone, detail;
  /**
   * Stays null in add mode and is copied from addressData only when an edited form has changes.
   */
  private String addressId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    TAG = AddAddressActivity.class.getSimpleName();
    setContentView(R.layout.activity_add_address);
    // Must be set before showAddressPopMenu, which inflates the picker layout with it.
    this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // Runs before initContent because it sets isAdd and addressData, which initContent reads.
    initTitleBar();
    initContent();
  }

  @Override
  protected void initTitleBar() {
    topMenuBar = findViewById(R.id.top_title_bar);
    isAdd = getIntent().getBooleanExtra("isAdd", false);
    if (isAdd)
      topMenuBar.setTitle("新增收货地址");
    else {
      addressData = (AddressData) getIntent().getSerializableExtra("AddressData");
      if (addressData == null) {
        showTipMsg("数据有误~");
        // finish() does not stop onCreate, so initContent still runs; its null check on
        // addressData leaves the form empty.
        finish();
      } else
        topMenuBar.setTitle("编辑收货地址");
    }
    Button titleLeftButton = topMenuBar.getLeftButton();
    Drawable drawable = getResources().getDrawable(R.drawable.icon_left_button);
    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
        drawable.getIntrinsicHeight());
    titleLeftButton.setCompoundDrawables(drawable, null, null, null);
    titleLeftButton.setOnClickListener(this);
  }

  private void initContent() {

    saveBtn = findViewById(R.id.save_btn);
    nameEt = findViewById(R.id.name_et);
    phoneEt = findViewById(R.id.phone_et);
    addressBtn = findViewById(R.id.provinces_btn);
    detailAddrEt = findViewById(R.id.addr_et);
    postCodeEd = findViewById(R.id.zipcode_et);
    deleteTv = findViewById(R.id.delete_addrs_tv);
    chooseDefaultBox = findViewById(R.id.choose_default_addr_box);
    changeAddrLayout = findViewById(R.id.change_addr_layout);

    addressBtn.setOnClickListener(this);
    saveBtn.setOnClickListener(this);
    deleteTv.setOnClickListener(this);

    if (isAdd)
      changeAddrLayout.setVisibility(View.GONE);
    else if (addressData != null) {
      changeAddrLayout.setVisibility(View.VISIBLE);
      // The contact name falls back to name_ when name is empty.
      if (!TextUtils.isEmpty(addressData.name)) {
        nameEt.setText(addressData.name);
        nameEt.setSelection(addressData.name.length());
      } else if (!TextUtils.isEmpty(addressData.name_)) {
        nameEt.setText(addressData.name_);
        nameEt.setSelection(addressData.name_.length());
      }
      if (!TextUtils.isEmpty(addressData.phone)) {
        phoneEt.setText(addressData.phone);
        phoneEt.setSelection(addressData.phone.length());
      }
      // The region is taken only when all three parts are present; otherwise province, city and
      // county stay null and saving asks the user to pick a region first.
      if (!TextUtils.isEmpty(addressData.province)
          && !TextUtils.isEmpty(addressData.city)
          && !TextUtils.isEmpty(addressData.county)) {
        province = addressData.province;
        city = addressData.city;
        county = addressData.county;
        addressBtn.setText(province + city + county);
      }
      if (!TextUtils.isEmpty(addressData.detail)) {
        detailAddrEt.setText(addressData.detail);
        detailAddrEt.setSelection(addressData.detail.length());
      }
      if (!TextUtils.isEmpty(addressData.postcode)) {
        postCodeEd.setText(addressData.postcode);
        postCodeEd.setSelection(addressData.postcode.length());
      }
      // Only the value 1 counts as the default address; any other value leaves the box unchecked.
      chooseDefaultBox.setChecked(addressData.defaultAddress == 1);
    }

  }

  private View.OnClickListener addressPopMenuClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      if (v.getId() == R.id.ok_btn) {
        LogUtils.debug(
            TAG,
            "选中城市："
                + addressWheel.getSelectCity().city);
        // A city with no counties is rejected: a tip names the city and the popup stays open so
        // another choice can be made.
        if (addressWheel.getSelectCity().countys != null &&
            addressWheel.getSelectCity().countys.size() != 0) {
          if (isValidContext(context) && addrBaseInfoPop.isShowing()) {
            addrBaseInfoPop.dismiss();
          }
          province = addressWheel.getProvince();
          city = addressWheel.getCity();
          county = addressWheel.getCountys();
          // Only updates the button label; the three fields were already assigned above.
          bindcountys(province + city + county);
        } else {
          showTipMsg(addressWheel.getSelectCity().city + "没有区");
        }
      } else if (v.getId() == R.id.cancel_btn) {
        if (isValidContext(context) && addrBaseInfoPop.isShowing()) {
          addrBaseInfoPop.dismiss();
        }
      }
    }
  };

  private void showAddressPopMenu(List<ProvinceInfo> metaAddresses) {
    View popView = inflater.inflate(R.layout.view_address_picker, null, false);
    View contentView = popView.findViewById(R.id.pop_conent);
    // Every call builds a new picker and popup from the given list, replacing the previous
    // addressWheel and addrBaseInfoPop.
    contentView.setTag(1);
    popView.findViewById(R.id.ok_btn).setOnClickListener(
        addressPopMenuClickListener);
    popView.findViewById(R.id.cancel_btn).setOnClickListener(
        addressPopMenuClickListener);
    addressWheel = new AddressWheel(context, popView, metaAddresses);
    addressWheel.initAddressPicker();
    addrBaseInfoPop = new BottomPopupWindow(context, popView);
    // The popup is anchored to the title bar's window and placed at the bottom centre of the
    // screen.
    addrBaseInfoPop.showAtLocation(topMenuBar, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

  }

  @Override
  public void onClick(View v) {
    // filter quick double click
    if (System.currentTimeMillis() - lastClickTime < 500)
      return;
    // lastClickTime is inherited state; for example a click at 1000 ms and another at 1300 ms
    // differ by 300, so the second is ignored.
    lastClickTime = System.currentTimeMillis();
    switch (v.getId()) {
      case R.id.title_btn_left:
        back();
        break;
      case R.id.provinces_btn:
        checkAddressMeta();
        break;
      case R.id.delete_addrs_tv:
        showDeleteHintPop(v);
        break;
      case R.id.save_btn:
        checkAddAddressInfo();
        break;
    }
  }

  private void showDeleteHintPop(View v) {
    // Acts as a toggle: a visible confirmation is dismissed, otherwise a fresh one is built whose
    // confirm action calls delAddr.
    if (deleteHintPop != null && deleteHintPop.isShowing())
      deleteHintPop.dismiss();
    else {
      deleteHintPop = CommonUtils.showPopMenu(context, "确定要删除该收货地址吗？", new View.OnClickListener() {
        public void onClick(View v) {
          delAddr();
        }
      });
      deleteHintPop.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
  }

  private void delAddr() {
    // Uses the id of the address passed in for editing; on success RESULT_OK tells the caller to
    // refresh before this screen closes.
    InfoHttpTool.getSingleton().deleteAddr(context, addressData.addressId,
        new HttpTool.OnResponseListener() {
          @Override
          public void onSuccess(BaseData data) {
            showTipMsg("已删除");
            setResult(RESULT_OK);
            finish();
          }

          @Override
          public void onError() {
          }
        }
    );
  }

  private void checkAddressMeta() {
    // Once the JSON is cached it is reused on every later tap; this method never refetches it.
    String addressMetaInfo = getSharedPreferences(CommonUtils.ADDRESS_DETAIL, MODE_PRIVATE).getString(
        CommonUtils.ADDRESS_MEAT_INFO, null);
    if (addressMetaInfo == null)
      getAddrInfo();
    else {
      AddressMetaBean metaBean = new Gson().fromJson(addressMetaInfo, AddressMetaBean.class);
      showAddressPopMenu(metaBean.meta);
    }
  }

  private void getAddrInfo() {
    BaseHttpTool.getSingleton().getAddressMetaBean(context, true, new HttpTool.OnResponseListener() {
      @Override
      public void onSuccess(BaseData data) {
        // The response is cached and shown only when it carries a meta list, so an empty reply
        // leaves the cache unset and the next tap asks the server again.
        if (data != null && ((AddressMetaBean) data).meta != null) {
          getSharedPreferences(CommonUtils.ADDRESS_DETAIL, MODE_PRIVATE).
              edit().putString(CommonUtils.ADDRESS_MEAT_INFO, new Gson().toJson(data)).commit();
          showAddressPopMenu(((AddressMetaBean) data).meta);
        }
      }

      @Override
      public void onError() {
      }
    });
  }

  private void bindcountys(String address) {
    addressBtn.setText(address);
  }

  public void checkAddAddressInfo() {
    name = nameEt.getText().toString();
    phone = phoneEt.getText().toString();
    detail = detailAddrEt.getText().toString();

    // Checks run in order: name, phone, region, detail; the first failure shows its tip and
    // nothing is sent. The postcode is optional.
    if (TextUtils.isEmpty(name))
      showTipMsg("请输入联系人");
    else if (TextUtils.isEmpty(phone))
      showTipMsg("请输入手机号");
    else if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city) || TextUtils.isEmpty(county))
      showTipMsg("请选择地址");
    else if (TextUtils.isEmpty(detail))
      showTipMsg("请输入详细地址");
    else {
      if (!isAdd) {
        String oldName;
        // Mirrors initContent, so the baseline name is the same one that was shown in the field.
        if (TextUtils.isEmpty(addressData.name))
          oldName = addressData.name_;
        else
          oldName = addressData.name;

        // nothing changed: close without saving (a stored field may be missing, so compared
        // null-safe)
        if (TextUtils.equals(oldName, name)
            && TextUtils.equals(addressData.phone, phone)
            && TextUtils.equals(addressData.province, province)
            && TextUtils.equals(addressData.city, city)
            && TextUtils.equals(addressData.county, county)
            && TextUtils.equals(addressData.detail, detail)
            && addressData.defaultAddress == (chooseDefaultBox.isChecked() ? 1 : 0)
            && ((!TextUtils.isEmpty(addressData.postcode)
            && addressData.postcode.equals(postCodeEd.getText().toString())) ||
            (TextUtils.isEmpty(addressData.postcode) && TextUtils.isEmpty(postCodeEd.getText().toString())))) {
          // RESULT_CANCELED lets the caller tell that nothing was saved.
          setResult(RESULT_CANCELED);
          finish();
          return;
        }
        addressId = addressData.addressId;
      }

      addAddr();
    }
  }

  private void addAddr() {
    // The default flag is sent as the string "1" or "0", and the postcode is read from its field
    // at send time; addressId is null when adding.
    InfoHttpTool.getSingleton().addOrUpdateAddr(context, addressId, name, phone, province, city, county, detail, chooseDefaultBox.isChecked() ? "1" : "0",
                                                postCodeEd.getText().toString(),
        new HttpTool.OnResponseListener() {
          @Override
          public void onSuccess(BaseData data) {
            showTipMsg("操作成功");
            // RESULT_OK tells the caller the address list changed.
            setResult(RESULT_OK);
            finish();
          }

          @Override
          public void onError() {
          }
        }
    );
  }

}
