/*
 * Shows one order's details to the seller and lets the seller act on it according to the order
 * state. The launching Intent supplies a SellerInfo and a MyOrderInfo, and initContent uses them
 * to fill in the receiver, totals, remark, payment and delivery fields, then picks the visible
 * buttons from orderType (and from refundType for refunds). Taps go through onClick: the cancel
 * button extends the receiving time or opens a chat, and the submit button opens the shipping
 * popup, the comment screen, or a server request for refund data that leads to showDealWith. The
 * refund popup's picture grid shares pictureItemList and pictureAdapter with onActivityResult and
 * onDelete, so showDealWith must run before any picture is picked or deleted.
 */
package com.evdarex.as.seller.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.OrderSellerProductAdapter;
import com.evdarex.as.seller.adaper.UploadProductPhotoAdapter;
import com.evdarex.as.seller.bo.MyOrderInfo;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.PictureType;
import com.evdarex.as.seller.bo.ProductInfo;
import com.evdarex.as.seller.bo.SellerInfo;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.GoodsHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.interfaces.result.GetDrawbackDateResult;
import com.evdarex.as.seller.utils.ImageUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.CustomProgressDialog;
import com.evdarex.as.seller.widget.NotScrollGridView;
import com.evdarex.as.seller.widget.NotScrollListView;
import com.evdarex.as.seller.widget.RoundImageView;
import com.evdarex.as.seller.widget.SimpleScalerLayout;
import com.evdarex.as.seller.widget.TopMenuBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户订单详情
 */
public class MyOrderDetailActivity extends BaseActivity implements UploadProductPhotoAdapter.DeleteSelectPictureListener{
    /**
     * Static reference to the most recently created instance, set in onCreate; the GoodsHttpTool
     * calls and ImageUtils.takePhoto receive it as their context.
     */
    public static MyOrderDetailActivity instance = null;
    private TextView orderTypeTv; // 订单状态
    /**
     * Read from the "sellerInfo" extra; supplies the avatar URL, name, id for chat, the product
     * list and the server-computed totals.
     */
    private SellerInfo sellerInfo;
    /**
     * Read from the "MyOrderInfo" extra; orderType, payType and refundType drive the UI, and
     * sellers.get(0).products.get(0) supplies the orderId and remark, so both lists must be
     * non-empty.
     */
    private MyOrderInfo myOrderInfo;
    private LinearLayout rootLayout;
    private LayoutInflater inflater = null;
    private TextView consignee; // 收件人
    private TextView consigneePhone; // 收件人电话
    private TextView consigneeAddr; // 收件人地址
    private RoundImageView headIv;  // 用户头像
    private TextView nameTv;    // 用户昵称
    private TextView focusTv;   // 关注用户Tv
    private TextView goodsDetailTv;  // 商品详情Tv
    private NotScrollListView orderNSL;  // 全部商品物品列表
    private TextView totalNum; // 共XX个产品
    private TextView totalPrice; // 总金额
    private TextView orderNumberTv; // 订单编号
    private TextView createTimeTv;  // 创建时间
    private TextView payTimeTv; // 支付时间
    private TextView payTypeTv; // 支付方式
    private TextView fastTypeTv; // 快递公司
    private TextView fastNumberTv; // 快递单号
    private LinearLayout fastTypeLayout;
    private LinearLayout fastNumberLayout;
    private LinearLayout createTimeLayout;
    private LinearLayout payTimeLayout;
    private LinearLayout payTypeLayout;
    private LinearLayout rightLayout;
    private Button cancelBtn;
    private Button submitBtn;
    private TextView takeDayTv;
    private LinearLayout buttonLayout;
    /**
     * Progress dialog shown while album picks are processed; SureRefund also passes this field to
     * the refund request.
     */
    private CustomProgressDialog dialog = null;
    private NotScrollGridView pictureGridView = null;  // 图片Gridview
    /**
     * Backing list of pictureAdapter, shared by showDealWith, onActivityResult and onDelete; it
     * holds either the ICON placeholder or one picture, and index 0 is what the refund buttons
     * read.
     */
    private List<PictureItem> pictureItemList = new ArrayList<PictureItem>(); // 图片列表
    private UploadProductPhotoAdapter pictureAdapter = null;  // 图像列表Adapter
    /**
     * Kept as a field so the chooser's button listeners can dismiss the popup they belong to.
     */
    private BottomPopupWindow popupWindow = null;
    private String image;
    /**
     * Proof picture path, read from index 0 of pictureItemList when a refund button is tapped and
     * then sent with SureRefund.
     */
    private String pic = null;
    private int currentChooseIndex = 0;
    /**
     * Sum of every product's preaMount, built once in initContent starting from 0.
     */
    private double productsTotalPrice = 0; // 总价
    /**
     * Path returned by ImageUtils.takePhoto, read back when the TAKE_PHOTO result arrives.
     */
    private String capturePath;  // 拍照图片位置
    private boolean isUploadSuccess = true; // 是否上传成功

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_order_detail);
        // TAG is inherited from BaseActivity and becomes "MyOrderDetailActivity".
        TAG = MyOrderDetailActivity.class.getSimpleName();
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        rootLayout = findViewById(R.id.root_layout);
        instance = this;

        // 设置参数
        if (getIntent() != null && getIntent().hasExtra("sellerInfo")) {// 跳转订单详情页，获取订单详细信息
            // The extra keys are case-sensitive, and this one differs in case from the
            // "MyOrderInfo" key below.
            sellerInfo = (SellerInfo) getIntent().getSerializableExtra("sellerInfo");
        } else {
            showTipMsg("数据错误");
            finish();
        }

        if (getIntent() != null && getIntent().hasExtra("MyOrderInfo")) {// 跳转订单详情页，获取订单详细信息
            myOrderInfo = (MyOrderInfo) getIntent().getSerializableExtra("MyOrderInfo");
        } else {
            showTipMsg("数据错误");
            finish();
        }

        // Both calls look up views, so they depend on setContentView having run above.
        initTitleBar();
        initContent();
    }

    @Override
    protected void onDestroy() {
        // Only the base class cleanup runs; no listeners or requests are released here.
        super.onDestroy();

    }

    // 初始化收货人 用户商品信息Layout
    private void initContent() {
        // Receiver fields; with a null address they keep whatever text the layout defines.
        consignee = findViewById(R.id.addr_name_tv);
        consigneePhone = findViewById(R.id.phone_tv);
        consigneeAddr = findViewById(R.id.addr_tv);
        rightLayout = findViewById(R.id.right_layout);
        if (myOrderInfo.address != null) { // 获取收件人地址等
            consignee.setText("收货人：" + myOrderInfo.address.name);
            consigneePhone.setText(myOrderInfo.address.phone);
            consigneeAddr.setText("收货地址：" + myOrderInfo.address.address);
        }

        // INVISIBLE hides the right-hand block but keeps its space in the row, unlike GONE.
        rightLayout.setVisibility(View.INVISIBLE);
        headIv = findViewById(R.id.head_riv);
        nameTv = findViewById(R.id.name_tv);
        focusTv = findViewById(R.id.focus_tv);
        goodsDetailTv = findViewById(R.id.goods_detail_tv);
        totalNum = findViewById(R.id.goods_num_tv);
        totalPrice = findViewById(R.id.goods_price_tv);
        // 设置卖家信息
        ImageLoader.getInstance().displayImage(sellerInfo.iconUrl, headIv);
        nameTv.setText(sellerInfo.name);
        goodsDetailTv.setVisibility(View.VISIBLE);
        focusTv.setVisibility(View.GONE);// 隐藏关注
        nameTv.setVisibility(View.GONE); // 隐藏头像名称
        headIv.setVisibility(View.GONE);

        // Every product's preaMount must be a numeric string, or parseDouble throws. For example,
        // "12.50" and "3.00" add up to 15.5. The sum is kept in productsTotalPrice only. The
        // labels below show the server's totalNum and totalPrice instead.
        for (ProductInfo product : sellerInfo.products) {
            productsTotalPrice = productsTotalPrice + Double.parseDouble(product.preaMount);
        }
        // For example, a totalNum of 3 and a totalPrice of "15.5" show as "共3件商品   合计:" and
        // "¥15.5元".
        totalNum.setText("共" + sellerInfo.totalNum + "件商品   合计:");
        totalPrice.setText("¥" + sellerInfo.totalPrice + "元");

        // 留言信息
        final EditText remark = findViewById(R.id.leave_msg_et);
        // The remark box is display only; the buyer's note cannot be edited here.
        remark.setEnabled(false);
        // The note comes from the first product of the first seller; a null or empty note hides
        // both the note layout and its label.
        if (myOrderInfo.sellers.get(0).products.get(0).remark != null && !myOrderInfo.sellers.get(0).products.get(0).remark.equals("")) { // 判断备注信息
            remark.setText(myOrderInfo.sellers.get(0).products.get(0).remark);
        } else { // 商品无备注时 隐藏
            LinearLayout leaveMsgLayout = findViewById(R.id.Leave_msg_layout);
            TextView leaveMsgTv = findViewById(R.id.Leave_msg_tv);
            leaveMsgLayout.setVisibility(View.GONE);
            leaveMsgTv.setVisibility(View.GONE);
        }

        // 订单相关信息
        orderTypeTv = findViewById(R.id.order_type_tv);
        orderNumberTv = findViewById(R.id.order_number_tv);
        orderNumberTv.setText(myOrderInfo.orderNo); // 订单编号
        createTimeTv = findViewById(R.id.create_time_tv);
        fastTypeTv = findViewById(R.id.fast_type_tv);
        fastNumberTv = findViewById(R.id.fast_number_tv);
        payTimeTv = findViewById(R.id.get_time_tv);
        payTypeTv = findViewById(R.id.get_type_tv);
        // 相关layout
        createTimeLayout = findViewById(R.id.create_time_layout);
        fastTypeLayout = findViewById(R.id.fast_type_layou);
        fastNumberLayout = findViewById(R.id.fast_number_layout);
        payTimeLayout = findViewById(R.id.get_time_layout);
        payTypeLayout = findViewById(R.id.get_type_layout);

        cancelBtn = findViewById(R.id.cancel_order_btn);
        cancelBtn.setOnClickListener(this);
        submitBtn = findViewById(R.id.submit_btn);
        submitBtn.setOnClickListener(this);
        takeDayTv = findViewById(R.id.takeDayTv);
        buttonLayout = findViewById(R.id.button_layout);
        // 订单状态 0待付款 1待发货 2已发货（待收货） 3已完成 4申请退款
        if (myOrderInfo.orderType == 0) {// 订单状态待付款
            orderTypeTv.setText("待付款");
            cancelBtn.setVisibility(View.GONE);
            createTimeLayout.setVisibility(View.VISIBLE);
            createTimeTv.setText(myOrderInfo.createTime);
            buttonLayout.setVisibility(View.GONE);
        } else if (myOrderInfo.orderType == 1) { // 待发货
            // GetSubmit maps orderType 1 to the shipping popup; the cancel button's visibility is
            // not changed in this branch.
            orderTypeTv.setText("待发货");
            submitBtn.setVisibility(View.VISIBLE);
            submitBtn.setText("发货");
            payTimeLayout.setVisibility(View.VISIBLE);
            payTypeLayout.setVisibility(View.VISIBLE);
            payTimeTv.setText(myOrderInfo.payTime);
            // A payType other than 0, 1 or 2 leaves payTypeTv with its layout text.
            if (myOrderInfo.payType == 0) { // 余额支付
                payTypeTv.setText("余额支付");
            } else if (myOrderInfo.payType == 1) { // 支付宝支付
                payTypeTv.setText("支付宝支付");
            } else if (myOrderInfo.payType == 2) {
                payTypeTv.setText("微信支付");
            }
        } else if (myOrderInfo.orderType == 2) { // 待收货
            // For example, a takeDay of 10 shows "默认收货时间10天". An isSetTake of 0 leaves the extend
            // button usable; any other value shows the extended label and disables it, matching
            // what getTakeDay sets after a successful extension.
            takeDayTv.setVisibility(View.VISIBLE);
            takeDayTv.setText("默认收货时间" + myOrderInfo.takeDay + "天");
            orderTypeTv.setText("待收货");
            buttonLayout.setVisibility(View.VISIBLE);
            cancelBtn.setVisibility(View.VISIBLE);
            submitBtn.setVisibility(View.GONE);
            if (myOrderInfo.isSetTake == 0) {
                cancelBtn.setText("延长收货时间");
            } else {
                cancelBtn.setText("已延长收货时间");
                cancelBtn.setEnabled(false);
            }
            // Shipped, completed and refund states all show courier and payment rows from the same
            // MyOrderInfo fields.
            fastTypeLayout.setVisibility(View.VISIBLE);
            fastNumberLayout.setVisibility(View.VISIBLE);
            payTimeLayout.setVisibility(View.VISIBLE);
            payTypeLayout.setVisibility(View.VISIBLE);
            fastTypeTv.setText(myOrderInfo.deliveryType);
            fastNumberTv.setText(myOrderInfo.deliveryNum);
            payTimeTv.setText(myOrderInfo.payTime);
            if (myOrderInfo.payType == 0) { // 余额支付
                payTypeTv.setText("余额支付");
            } else if (myOrderInfo.payType == 1) { // 支付宝支付
                payTypeTv.setText("支付宝支付");
            } else if (myOrderInfo.payType == 2) {
                payTypeTv.setText("微信支付");
            }
        } else if (myOrderInfo.orderType == 3) { // 已完成
            orderTypeTv.setText("已完成");
            cancelBtn.setVisibility(View.GONE);
            // A null comment disables the button, so GetSubmit only opens LookOverCommentActivity
            // when there is a comment to show.
            submitBtn.setEnabled(myOrderInfo.comment != null ? true : false);// 是否可以查看评价
            submitBtn.setText(myOrderInfo.comment != null ? "查看评价" : "尚未评价");

            fastTypeLayout.setVisibility(View.VISIBLE);
            fastNumberLayout.setVisibility(View.VISIBLE);
            payTimeLayout.setVisibility(View.VISIBLE);
            payTypeLayout.setVisibility(View.VISIBLE);
            fastTypeTv.setText(myOrderInfo.deliveryType);
            fastNumberTv.setText(myOrderInfo.deliveryNum);
            payTimeTv.setText(myOrderInfo.payTime);
            if (myOrderInfo.payType == 0) { // 余额支付
                payTypeTv.setText("余额支付");
            } else if (myOrderInfo.payType == 1) { // 支付宝支付
                payTypeTv.setText("支付宝支付");
            } else if (myOrderInfo.payType == 2) {
                payTypeTv.setText("微信支付");
            }
        } else if (myOrderInfo.orderType == 4) { // 申请退款
            // refundType 0 and 1 produce the same pending UI with "process refund" and "contact
            // customer" buttons; 2 shows refunded in green and 3 shows rejected, and both hide the
            // button row.
            if (myOrderInfo.refundType == 0) {
                orderTypeTv.setText("申请中");
                submitBtn.setText("处理退款");
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText("联系客户");
            } else if (myOrderInfo.refundType == 1) {
                orderTypeTv.setText("申请中");
                submitBtn.setText("处理退款");
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText("联系客户");
            } else if (myOrderInfo.refundType == 2) {
                orderTypeTv.setText("已退款");
                orderTypeTv.setTextColor(context.getResources().getColor(R.color.green));
                buttonLayout.setVisibility(View.GONE);
            } else if (myOrderInfo.refundType == 3) {
                orderTypeTv.setText("已拒绝");
                buttonLayout.setVisibility(View.GONE);
            }

            fastTypeLayout.setVisibility(View.VISIBLE);
            fastNumberLayout.setVisibility(View.VISIBLE);
            payTimeLayout.setVisibility(View.VISIBLE);
            payTypeLayout.setVisibility(View.VISIBLE);
            fastTypeTv.setText(myOrderInfo.deliveryType);
            fastNumberTv.setText(myOrderInfo.deliveryNum);
            payTimeTv.setText(myOrderInfo.payTime);
            if (myOrderInfo.payType == 0) { // 余额支付
                payTypeTv.setText("余额支付");
            } else if (myOrderInfo.payType == 1) { // 支付宝支付
                payTypeTv.setText("支付宝支付");
            } else if (myOrderInfo.payType == 2) {
                payTypeTv.setText("微信支付");
            }

        }
        //订单物品信息列表
        orderNSL = findViewById(R.id.orders_id_nsl);
        // Each row is built from the seller's products, with the whole order passed along for
        // context.
        orderNSL.setAdapter(new OrderSellerProductAdapter(this, sellerInfo.products, myOrderInfo));

        findViewById(R.id.management_addr_layout).setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick or photo leaves the picture list
        // unchanged.
        if (resultCode == RESULT_OK) { // 判断返回参数值
            // 10001 is the request code used when opening AlbumActivity in showChoosePhotoPopupwindow.
            if (requestCode == 10001) { // 相册返回
                // The dialog is stored in the field so the UI-thread block below can dismiss it.
                dialog = CustomProgressDialog.show(context, "加载中...", true, null);
                // Copying and compressing files happens off the UI thread. The change of the
                // adapter's list, the adapter refresh and the dismissal of the progress dialog are
                // posted back with runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // AlbumActivity must return the picked items under "selectImageList",
                        // because the loop dereferences the list directly.
                        final ArrayList<PictureItem> selectImageList = (ArrayList<PictureItem>) data
                                .getSerializableExtra("selectImageList");
                        for (PictureItem item : selectImageList) {
                            //重新拷贝到自己的工程目录下
                            String picturePath = item.getImagePath();
                            String newPicturePath = picturePath;
                            // Paths already containing "/america/" are kept as they are; any other
                            // path is copied to projectPath plus the current millis plus ".jpg",
                            // so millis 1234 gives projectPath followed by "1234.jpg".
                            if (picturePath.indexOf("/america/") < 0) {
                                newPicturePath = ASApplication.instance.getStringAppParam("projectPath") + System.currentTimeMillis() + ".jpg";
                                ImageUtils.copyFile(picturePath, newPicturePath);
                            }
                            //生成规定大小的图片
                            ImageUtils.compressSize(newPicturePath);
                            // The item is pointed at the copied and compressed file, so the grid
                            // and the refund request use that file rather than the album's.
                            item.setImagePath(newPicturePath);
                        }
                        // The picker is capped at one image (maxSelectNumber in showChoosePhotoPopupwindow). The new
                        // image goes in front, and the trailing element is removed, which is the
                        // ICON placeholder added in showDealWith. For example, [ICON] plus one
                        // picked item becomes [picked, ICON] and then [picked]. This keeps the
                        // chosen proof at index 0, where the confirm and reject buttons read it.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                pictureItemList.addAll(0, selectImageList);
                                if (pictureItemList.size() > 1) {
                                    pictureItemList.remove(pictureItemList.size() - 1);
                                }
                                pictureAdapter.notifyDataSetChanged();
                                // isValidContext is checked before dismissing because the activity
                                // may have finished while the background thread ran.
                                if (isValidContext(context) && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });

                    }
                }).start();
            } else if (requestCode == ImageUtils.TAKE_PHOTO) { // 调用相机起返回
                // A camera result replaces the list outright, dropping the ICON placeholder, so
                // index 0 is the new photo; unlike the album path, this runs on the UI thread
                // without copying or compressing.
                pictureItemList.clear();
                PictureItem photoItem = new PictureItem();
                photoItem.imagePath = capturePath;
                pictureItemList.add(photoItem);
                pictureAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {


        // lastClickTime is inherited and updated only for accepted taps. For example, taps at 1000
        // ms and 1300 ms: the second is ignored, while one at 1600 ms is handled.
        if (System.currentTimeMillis() - lastClickTime < 500) {// 加入500毫秒的忽略时间，防止重复点击发生
            return;
        }
        lastClickTime = System.currentTimeMillis();
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.cancel_order_btn:
                // The cancel button's meaning depends on the state: 2 opens the extension picker
                // and 4 opens a chat; other states do nothing here.
                if (myOrderInfo.orderType == 2) {
                    showTakeDayTime();
                }
                if (myOrderInfo.orderType == 4) {// 联系客户
                    // The chat screen receives the seller's name and icon as "user" and the
                    // sellerId as "userId".
                    UserInfo userInfo = new UserInfo();
                    userInfo.name = sellerInfo.name;
                    userInfo.iconUrl = sellerInfo.iconUrl;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("user", userInfo);
                    Intent intent = new Intent(context, ChatActivity.class);
                    intent.putExtras(bundle);
                    intent.putExtra("userId", sellerInfo.sellerId);
                    context.startActivity(intent);
                }
                break;
            case R.id.submit_btn:
                GetSubmit();
                break;
        }
    }


    @Override
    protected void initTitleBar() {
        TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
        topMenuBar.setTitle("订单详情");
        Button titleLeftButton = topMenuBar.getLeftButton();
        Drawable backDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
        // setCompoundDrawables draws with the drawable's own bounds, so without setBounds the back
        // icon would have zero size.
        backDrawable.setBounds(0, 0, backDrawable.getIntrinsicWidth(), backDrawable.getIntrinsicHeight());
        titleLeftButton.setCompoundDrawables(backDrawable, null, null, null);
        titleLeftButton.setOnClickListener(this);
        topMenuBar.hideRightButton();
    }

    // 提交
    private void GetSubmit() {
        // Dispatches on orderType: 1 ships, 3 views the comment and 4 fetches refund data. For 0
        // and 2 it does nothing, and initContent hides the submit button in those states.
        if (myOrderInfo.orderType == 1) {// 发货
            deliverGoods(myOrderInfo);
        } else if (myOrderInfo.orderType == 3) { // 查看评论
            Bundle bundle = new Bundle();
            bundle.putSerializable("CommentInfo", myOrderInfo.comment);
            Intent intent = new Intent(context, LookOverCommentActivity.class);
            startActivity(intent.putExtras(bundle));
        } else if (myOrderInfo.orderType == 4) { // 处理退款
            // The refund popup is not shown directly; getIsRefund first loads the refund request,
            // and showDealWith runs only when that succeeds.
            getIsRefund(myOrderInfo.sellers.get(0).products.get(0).orderId);
        }
    }

    // 延长收货时间
    private void showTakeDayTime() {
        // The layout is inflated against rootLayout without attaching, so it gets LinearLayout
        // params whose gravity can be set to BOTTOM below.
        View popView = inflater.inflate(R.layout.view_take_day, rootLayout, false);
        View contentView = popView.findViewById(R.id.pop_conent);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        param.gravity = Gravity.BOTTOM;
        contentView.setTag(1);
        contentView.setLayoutParams(param);
        final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
        dialog.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final SimpleScalerLayout days = popView.findViewById(R.id.date_scaler_layout);
        popView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // getNumber must return digits, or Integer.valueOf throws NumberFormatException.
                // Extensions longer than 7 days are refused, and the popup stays open for another
                // choice.
                if (Integer.valueOf(days.getNumber()) > 7) {
                    showTipMsg("延长天数不能大于7天");
                } else {
                    // For example, "5" is sent and closes the popup, while "8" is refused above;
                    // the day count is sent as the picker's string.
                    getTakeDay(days.getNumber());
                    dialog.dismiss();
                }
            }
        });
        dialog.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }


    // 发货
    private void deliverGoods(final MyOrderInfo model) {
        // Same bottom popup pattern as showTakeDayTime, with two text fields for courier company
        // and tracking number.
        View popView = inflater.inflate(R.layout.view_deliver_goods, rootLayout, false);
        View contentView = popView.findViewById(R.id.pop_conent);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        param.gravity = Gravity.BOTTOM;
        contentView.setTag(1);
        contentView.setLayoutParams(param);
        final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
        dialog.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
        dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final EditText deliveryTypeEt = popView.findViewById(R.id.deliveryType_edt);
        final EditText deliveryNumEt = popView.findViewById(R.id.deliveryNum_edt);
        popView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String deliveryType = deliveryTypeEt.getText().toString().trim();
                String deliveryNum = deliveryNumEt.getText().toString().trim();
                // Both fields are trimmed first, so whitespace-only input counts as empty and
                // shows the matching prompt.
                if (TextUtils.isEmpty(deliveryType)) {
                    showTipMsg("请输入快递公司");
                } else if (TextUtils.isEmpty(deliveryNum)) {
                    showTipMsg("请输入快递单号");
                } else {
                    // The three-argument overload sends the request; the popup is then closed and
                    // the activity finished without waiting for the reply, so the success tip
                    // comes from the asynchronous callback.
                    deliverGoods(model.sellers.get(0).products.get(0).orderId, deliveryType, deliveryNum);
                    dialog.dismiss();
                    finish();
                }
            }
        });
        dialog.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    public void getTakeDay(String day) {
        // Uses the first product's orderId. On success, the button is switched to the same
        // disabled "extended" state that initContent shows when isSetTake is not 0.
        GoodsHttpTool.getSingleton().getTakeDay(instance, myOrderInfo.sellers.get(0).products.get(0).orderId, day, true, new HttpTool.OnResponseListener() {

            @Override
            public void onSuccess(BaseData result) {
                showTipMsg("操作成功");
                cancelBtn.setText("已延长收货时间");
                cancelBtn.setEnabled(false);
                takeDayTv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError() {

            }

        });
    }

    /**
     * Builds the refund-handling popup from the server's refund data. It shows the buyer's reason
     * and picture, gives the seller a one-picture grid for proof, and has confirm and reject
     * buttons that both call SureRefund.
     */
    private void showDealWith(String remark, final String refundPic, int refundType) {
        View popView = inflater.inflate(R.layout.view_is_refund_goods, rootLayout, false);
        View contentView = popView.findViewById(R.id.pop_conent);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        param.gravity = Gravity.BOTTOM;
        contentView.setTag(1);
        contentView.setLayoutParams(param);
        final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
        TextView remarkTv = popView.findViewById(R.id.remark_tv);
        TextView refundTypeTv = popView.findViewById(R.id.refund_type_tv);
        remarkTv.setText(remark);
        ImageView refundPicIv = popView.findViewById(R.id.refundpic_im);
        // This refundType comes from the refund data, not from myOrderInfo: 0 is labelled return
        // and refund, and any other value refund without return.
        if (refundType == 0) {
            refundTypeTv.setText("退款退货");
        } else {
            refundTypeTv.setText("退款不退货");
        }
        // With no picture URL, the image view is hidden, so its click listener below cannot be
        // reached.
        if (refundPic != null) {
            ImageLoader.getInstance().displayImage(refundPic, refundPicIv);
        } else {
            refundPicIv.setVisibility(View.GONE);
        }

        // Opens the buyer's picture full screen as a one-element "image_urls" list.
        refundPicIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImagePagerActivity.class);
                ArrayList<String> urls = new ArrayList<String>();
                urls.add(refundPic);
                intent.putExtra("image_urls", urls);
                context.startActivity(intent);

            }
        });

        // 图片相关信息
        pictureGridView = popView.findViewById(R.id.pic_grid_view);
        pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PictureItem item = (PictureItem) pictureGridView.getItemAtPosition(position);
                if (item.imageType == PictureType.ICON.getIndex()) {
                    showChoosePhotoPopupwindow();
                } else {
                    Intent intent = new Intent(context, ImagePagerActivity.class);
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.add("file://" + item.getImagePath());
                    intent.putExtra("image_urls", urls);
                    intent.putExtra("image_index", position);
                    context.startActivity(intent);
                }
            }
        });

        // The list is reset on each popup so an earlier pick does not carry over; the adapter is
        // rebuilt on this list, and the activity registers itself to receive onDelete.
        pictureItemList.clear();
        pictureItemList.add(new PictureItem(PictureType.ICON.getIndex())); // 增加一个icon图标
        pictureAdapter = new UploadProductPhotoAdapter(this, pictureItemList);
        pictureAdapter.setListener(this);
        pictureGridView.setAdapter(pictureAdapter);

        final EditText commentEdt = popView.findViewById(R.id.comment_edt);

        // Captured once so both buttons send the same order id.
        final String orderId = myOrderInfo.sellers.get(0).products.get(0).orderId;

        popView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // On confirm the proof picture is optional; pic simply takes index 0's path, which
                // is the placeholder's path when nothing was picked.
                if (pictureItemList != null) {
                    pic = pictureItemList.get(0).imagePath;

                }
                String comment = commentEdt.getText().toString().trim();
                // The local popup named dialog shadows the progress-dialog field here. Confirm
                // sends refund value 1, and reject below sends 0.
                if (!isFinishing() && dialog != null && dialog.isShowing()) {
                    SureRefund(orderId, 1, comment, pic);
                    dialog.dismiss();
                    // The activity finishes at once; SureRefund's success callback also calls
                    // finish.
                    finish();
                }
            }
        });
        // 点击拒绝
        popView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String comment = commentEdt.getText().toString().trim();
                // Reject requires both a proof picture and a reason; the picture is checked first,
                // so with neither present the proof prompt is shown.
                if (pictureItemList.get(0) != null) {
                    pic = pictureItemList.get(0).imagePath;

                }
                if (pic == null) {
                    showTipMsg("请添加凭证");
                } else if (TextUtils.isEmpty(comment)) {
                    showTipMsg("请说明理由");
                } else if (!isFinishing() && dialog.isShowing()) {
                    SureRefund(orderId, 0, comment, pic);
                    dialog.dismiss();
                    finish();
                }
            }
        });
        dialog.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 显示dialog
    }

    // 发货接口
    public void deliverGoods(String orderId, String deliveryType, String deliverGoodsNumber) {

        // On failure onError does nothing here, so any failure message comes only from
        // GoodsHttpTool itself.
        GoodsHttpTool.getSingleton().deliverGoodsOrder(instance, orderId, deliveryType, deliverGoodsNumber, true, new HttpTool.OnResponseListener() {

            @Override
            public void onSuccess(BaseData result) {
                showTipMsg("发货成功");

            }

            @Override
            public void onError() {

            }

        });
    }

    // 处理退款请求接口
    public void SureRefund(String orderId, int refund, String remark, String refundPic) {
        // Passes the progress-dialog field, which is the dialog assigned in onActivityResult and
        // not the popup of showDealWith.
        GoodsHttpTool.getSingleton().refund(context, dialog, orderId, refund, remark,
                refundPic, new HttpTool.OnResponseListener() {

                    @Override
                    public void onSuccess(BaseData result) {
                        finish();
                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * 删除选中图片
     */
    @Override
    public void onDelete(PictureItem item) {
        // The item argument is not needed: the list holds at most one picture, so deleting always
        // restores the single ICON placeholder.
        pictureItemList.clear();
        pictureItemList.add(new PictureItem(PictureType.ICON.getIndex())); // 增加一个icon图标
        pictureAdapter.notifyDataSetChanged();
    }


    public void getIsRefund(String orderId) {
        // The result is cast to GetDrawbackDateResult.DrawBack, and its remark, picture and type
        // feed showDealWith.
        GoodsHttpTool.getSingleton().drawBackDate(instance, orderId, true, new HttpTool.OnResponseListener() {
            @Override
            public void onSuccess(BaseData result) {
                GetDrawbackDateResult.DrawBack drawBack = (GetDrawbackDateResult.DrawBack) result;
                showDealWith(drawBack.remark, drawBack.refundPic, drawBack.refundType);
            }

            @Override
            public void onError() {

            }

        });
    }

    /**
     * * 选择照片弹出底部选择框
     */
    private void showChoosePhotoPopupwindow() {
        // Three-button bottom chooser (camera, album, cancel); each button dismisses the chooser
        // first.
        View popView = inflater.inflate(R.layout.view_choose_photo, rootLayout, false);
        View contentView = popView.findViewById(R.id.pop_conent);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) contentView.getLayoutParams();
        param.gravity = Gravity.BOTTOM;
        contentView.setTag(1);
        contentView.setLayoutParams(param);
        popView.findViewById(R.id.take_photo).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 打开摄像头，拍照
                // popupWindow is assigned below, before the chooser is shown, so it is always set
                // by the time any of these buttons is tapped.
                popupWindow.dismiss();
                // The returned path is kept so the TAKE_PHOTO result can add it to the list.
                capturePath = ImageUtils.takePhoto(instance);

            }
        });

        popView.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {// 打开相册
                popupWindow.dismiss();
                Intent intent = new Intent(context, AlbumActivity.class);
                intent.putExtra("type", 1);
                // A limit of one picture is what lets onActivityResult keep index 0 as the proof
                // and drop the trailing placeholder.
                intent.putExtra("maxSelectNumber", (1)); // 最大选择图片数
                // This request code must match the 10001 check in onActivityResult.
                startActivityForResult(intent, 10001);
            }
        });

        popView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });

        // Each call creates a new chooser and replaces the field, so the listeners above always
        // dismiss the popup that is currently shown.
        popupWindow = new BottomPopupWindow(context, popView);
        popupWindow.showAtLocation((View) findViewById(R.id.root_layout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 显示popupWindow
    }


}
