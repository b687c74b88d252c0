/*
 * Binds a seller's orders into list rows, choosing the status text, button labels, visibility and
 * click actions from each order's orderType and, for refund orders, its refundType. Row buttons
 * open bottom popups for entering shipping details, extending the receive time, or answering a
 * refund request. Confirmed input goes to the static MyOrderActivity.instance, always with the
 * order id of the first product of the first seller. The refund popup shares pictureItemList,
 * pictureAdapter and popupWindow with the photo chooser, and the activity feeds chosen photos back
 * through refreshPictureList and getTakePhoto.
 */
package com.evdarex.as.seller.adaper;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.AlbumActivity;
import com.evdarex.as.seller.activity.ChatActivity;
import com.evdarex.as.seller.activity.ImagePagerActivity;
import com.evdarex.as.seller.activity.LookOverCommentActivity;
import com.evdarex.as.seller.activity.MyOrderActivity;
import com.evdarex.as.seller.bo.MyOrderInfo;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.PictureType;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.GoodsHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.interfaces.result.GetDrawbackDateResult;
import com.evdarex.as.seller.utils.ImageUtils;
import com.evdarex.as.seller.widget.BottomPopupWindow;
import com.evdarex.as.seller.widget.NotScrollGridView;
import com.evdarex.as.seller.widget.NotScrollListView;
import com.evdarex.as.seller.widget.SimpleScalerLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * [卖家我的订单]
 * 
 */
public class OrderSellerAdapter extends BaseAdapter {
	/**
	 * Hosting activity, used for resources, tip messages, starting activities, and as the owner of
	 * the root_layout view that every popup is anchored to.
	 */
	private MyOrderActivity context = null;
	private LayoutInflater inflater = null;
	/**
	 * Orders behind the rows, held by reference; when null the adapter reports zero rows.
	 */
	private List<MyOrderInfo> list = null;
	/**
	 * Picture slots of the refund popup's grid; showDealWith resets it to a single ICON entry, and
	 * refreshPictureList swaps in a new list object.
	 */
	private List<PictureItem> pictureItemList = new ArrayList<PictureItem>();
	private NotScrollGridView pictureGridView;
	/**
	 * Created only in showDealWith, so refreshPictureList must not run before a refund popup has
	 * been opened once.
	 */
	private UploadProductPhotoAdapter pictureAdapter = null;
	/**
	 * Photo-chooser popup, kept in a field so that the listeners of all three chooser buttons can
	 * dismiss it.
	 */
	private BottomPopupWindow popupWindow = null;
	private String capturePath;

	public OrderSellerAdapter(MyOrderActivity context, List<MyOrderInfo> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.context = context;
	}

	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the rows to change.
	 */
	public void setList(List<MyOrderInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public MyOrderInfo getItem(int position) {
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids do not follow an order when the list changes.
		return position;
	}

	/**
	 * Every row uses the same layout, so position is not used.
	 */
	private View createViewByMessage(int position) {
		return inflater.inflate(R.layout.item_order_seller, null);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A new row caches its child views in a ViewHolder tag; a recycled row reuses it, so each
		// branch below must set the buttons itself or they keep the previous order's state.
		if (convertView == null) {
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final MyOrderInfo model = getItem(position);
		// For totalNum 3 and totalPrice 59.9 this shows "共3件商品   共计:" and "¥59.9元".
		viewHolder.goodsTotal.setText("共" + model.totalNum + "件商品   共计:");
		viewHolder.goodsTotalPrice.setText("¥" + model.totalPrice + "元");
		// A refunded row turns the status green, so every row starts from the layout's red.
		viewHolder.orderType.setTextColor(context.getResources().getColor(R.color.red));
		// An unpaid order gives the seller nothing to do, so both buttons and the divider are
		// hidden.
		if (model.orderType == 0) { // 待付款
			viewHolder.orderTime.setText("下单时间：" + model.createTime);
			viewHolder.orderType.setText("待付款");
			viewHolder.cancelBtn.setVisibility(View.GONE);
			viewHolder.nextStepBtn.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.takeDayTv.setVisibility(View.GONE);
		} else if (model.orderType == 1) { // 待发货
			viewHolder.orderTime.setText("付款时间：" + model.payTime);
			viewHolder.orderType.setText("待发货");
			viewHolder.nextStepBtn.setText("发货");
			viewHolder.cancelBtn.setVisibility(View.GONE);
			viewHolder.nextStepBtn.setVisibility(View.VISIBLE);
			viewHolder.nextStepBtn.setEnabled(true);
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.takeDayTv.setVisibility(View.GONE);
			// The order is looked up again at click time, so the click acts on whatever order
			// holds this position once a new list is set.
			viewHolder.nextStepBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deliverGoods(getItem(position));
				}
			});
		} else if (model.orderType == 2) { // 待收货
			// For takeDay 10 the text reads "默认收货时间10天"; isSetTake 0 means the extension is still
			// available, and any other value shows it as used and disables the button.
			viewHolder.takeDayTv.setVisibility(View.VISIBLE);
			viewHolder.takeDayTv.setText("默认收货时间"+model.takeDay+"天");
			viewHolder.cancelBtn.setVisibility(View.VISIBLE);
			viewHolder.nextStepBtn.setVisibility(View.GONE);
			if(model.isSetTake==0){
				viewHolder.cancelBtn.setText("延长收货时间");
				viewHolder.cancelBtn.setEnabled(true);
			}else{
				viewHolder.cancelBtn.setText("已延长收货时间");
				viewHolder.cancelBtn.setEnabled(false);
			}
			viewHolder.orderTime.setText("付款时间：" + model.payTime);
			viewHolder.orderType.setText("待收货");
			viewHolder.nextStepBtn.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
			// Unlike the other listeners this one captures the bound model directly.
			viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showTakeDayTime(model);
				}
			});
		} else if (model.orderType == 3) {
			// A completed order's button is enabled only when a comment exists, and its label says
			// whether there is one to view.
			viewHolder.cancelBtn.setVisibility(View.GONE);
			viewHolder.nextStepBtn.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.takeDayTv.setVisibility(View.GONE);
			viewHolder.orderTime.setText("付款时间：" + model.payTime);
			viewHolder.orderType.setText("已完成");
			viewHolder.nextStepBtn.setEnabled(model.comment == null ? false : true);
			viewHolder.nextStepBtn.setText(model.comment == null ? "尚无评价" : "查看评价");
			viewHolder.nextStepBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The comment is passed as a Serializable under the key "CommentInfo".
					Bundle bundle = new Bundle();
					bundle.putSerializable("CommentInfo",
							getItem(position).comment);
					context.startActivity(new Intent(context,
							LookOverCommentActivity.class).putExtras(bundle));
				}
			});
		}else if(model.orderType == 4){
			// For a refund order, refund() sets the status text and which buttons show, based on
			// refundType.
			viewHolder.orderTime.setText("付款时间：" + model.payTime);
			viewHolder.takeDayTv.setVisibility(View.GONE);
			viewHolder.cancelBtn.setText("联系客户");
			viewHolder.cancelBtn.setEnabled(true);
			viewHolder.nextStepBtn.setEnabled(true);
			refund(viewHolder, model.refundType);
			viewHolder.nextStepBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The refund details are fetched from the server before the handling popup
					// opens.
					getIsRefund(getItem(position).sellers.get(0).products.get(0).orderId);
				}
			});
			viewHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Chat is opened with the first seller's name, icon and sellerId.
					UserInfo userInfo = new UserInfo();
					userInfo.name = getItem(position).sellers.get(0).name;
					userInfo.iconUrl = getItem(position).sellers.get(0).iconUrl;
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", userInfo);
					Intent intent = new Intent(context, ChatActivity.class);
					intent.putExtras(bundle);
					intent.putExtra("userId", getItem(position).sellers.get(0).sellerId);
					context.startActivity(intent);
				}
			});
		}
		// A new product adapter is built on every bind and shows only the first seller's products.
		OrderSellerProductAdapter adapter = new OrderSellerProductAdapter(
				context, model.sellers.get(0).products, model);
		viewHolder.productList.setAdapter(adapter);
		return convertView;
	}
	
	/**
	 * refundType 0 and 1 look the same: pending, with the contact and handle buttons shown. 2
	 * shows refunded in green with no buttons. 3 shows rejected with no buttons. Any other value
	 * changes nothing, so the row keeps what it showed before.
	 */
	private void refund(ViewHolder viewHolder,int type){
		if(type==0){
			viewHolder.orderType.setText("申请中");
			viewHolder.cancelBtn.setVisibility(View.VISIBLE);
			viewHolder.nextStepBtn.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.nextStepBtn.setText("处理退款");
		}else if(type == 1){
			viewHolder.orderType.setText("申请中");
			viewHolder.cancelBtn.setVisibility(View.VISIBLE);
			viewHolder.nextStepBtn.setVisibility(View.VISIBLE);
			viewHolder.line.setVisibility(View.VISIBLE);
			viewHolder.nextStepBtn.setText("处理退款");
		}else if(type == 2){
			viewHolder.orderType.setText("已退款");
			viewHolder.orderType.setTextColor(context.getResources().getColor(R.color.green));
			viewHolder.nextStepBtn.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.cancelBtn.setVisibility(View.GONE);
		}else if(type == 3){
			viewHolder.orderType.setText("已拒绝");
			viewHolder.nextStepBtn.setVisibility(View.GONE);
			viewHolder.line.setVisibility(View.GONE);
			viewHolder.cancelBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a bottom popup asking for the courier company and tracking number of this order.
	 */
	private void deliverGoods(final MyOrderInfo model) {
		View popView = inflater.inflate(R.layout.view_deliver_goods, null);
		View contentView = popView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView
				.getLayoutParams();
		params.gravity = Gravity.BOTTOM;
		contentView.setTag(Integer.valueOf(1));
		contentView.setLayoutParams(params);
		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final EditText deliveryTypeEdt = popView.findViewById(R.id.deliveryType_edt);
		final EditText deliveryNumEdt = popView.findViewById(R.id.deliveryNum_edt);
		popView.findViewById(R.id.ok_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String deliveryType = deliveryTypeEdt.getText().toString().trim();
						String deliveryNum = deliveryNumEdt.getText().toString().trim();
						// The company is checked before the number; on a missing field a tip is
						// shown and the popup stays open.
						if (TextUtils.isEmpty(deliveryType)) {
							context.showTipMsg("请输入快递公司");
						} else if (TextUtils.isEmpty(deliveryNum)) {
							context.showTipMsg("请输入快递单号");
						} else {
							// Both trimmed values are sent with the first product's order id, and
							// the popup closes only after this call.
							MyOrderActivity.instance.deliverGoods(model.sellers
									.get(0).products.get(0).orderId,
									deliveryType, deliveryNum);
							dialog.dismiss();
						}
					}
				});
		// All popups in this adapter are shown at the bottom centre of the activity's root_layout.
		dialog.showAtLocation(
				(View) context.findViewById(R.id.root_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Shows a bottom popup where the seller picks how many days to extend the receive time.
	 */
	private void showTakeDayTime(final MyOrderInfo order){
		View popView = inflater.inflate(R.layout.view_take_day, null);
		View contentView = popView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView
				.getLayoutParams();
		params.gravity = Gravity.BOTTOM;
		contentView.setTag(Integer.valueOf(1));
		contentView.setLayoutParams(params);

		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
		dialog.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		final SimpleScalerLayout days = popView.findViewById(R.id.date_scaler_layout);
		popView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// More than 7 days is refused with a tip and the popup stays open; for example, 8
				// is refused and 7 is sent.
				if(Integer.valueOf(days.getNumber())>7){
					context.showTipMsg("延长天数不能大于7天");
				}else{
					MyOrderActivity.instance.getTakeDay(order.sellers.get(0).products.get(0).orderId,days.getNumber());
					dialog.dismiss();
				}
			}
		});
		dialog.showAtLocation((View) context.findViewById(R.id.root_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Shows the buyer's refund request (remark, type, optional picture) and collects the seller's
	 * reply; ok_btn sends flag 1 and cancel_btn sends flag 0 to sureRefund.
	 */
	private void showDealWith(String remark, final String refundPic, int refundType, 
			final String orderId){
		View popView = inflater.inflate(R.layout.view_is_refund_goods, null);
		View contentView = popView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.getLayoutParams();
		params.gravity = Gravity.BOTTOM;
		contentView.setTag(Integer.valueOf(1));
		contentView.setLayoutParams(params);

		final BottomPopupWindow dialog = new BottomPopupWindow(context, popView);
		TextView remarkTv = popView.findViewById(R.id.remark_tv);
		TextView refundTypeTv = popView.findViewById(R.id.refund_type_tv);
		remarkTv.setText(remark);
		ImageView refundPicIv = popView.findViewById(R.id.refundpic_im);
		// refundType 0 is labelled as refund with return of goods; every other value as refund
		// only.
		if(refundType == 0){
			refundTypeTv.setText("退款退货");
		}else{
			refundTypeTv.setText("退款不退货");
		}
		// With no picture URL the image view is hidden, so its click listener cannot fire.
		if(refundPic!=null && !refundPic.equals("")){
			ImageLoader.getInstance().displayImage(refundPic, refundPicIv);
		}else{
			refundPicIv.setVisibility(View.GONE);
		}
		refundPicIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,ImagePagerActivity.class);
				ArrayList<String> urls = new ArrayList<String>();
				urls.add(refundPic);
				intent.putExtra("image_urls", urls);
				context.startActivity(intent);
			}
		});
		pictureGridView = popView.findViewById(R.id.pic_grid_view);
		pictureGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				PictureItem pictureItem = (PictureItem) pictureGridView
						.getItemAtPosition(position);
				// The ICON entry acts as the add-photo tile and opens the chooser; any other entry
				// opens the tapped local file in the image pager.
				if (pictureItem.imageType == PictureType.ICON.getIndex()) {
					showChoosePhotoPopupwindow();
				} else {
					Intent intent = new Intent(context,
							ImagePagerActivity.class);
					ArrayList<String> urls = new ArrayList<String>();
					urls.add("file://" + pictureItem.imagePath);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", position);
					context.startActivity(intent);
				}
			}
		});
		// Each new popup starts from a single add-photo tile, dropping photos chosen in an earlier
		// popup.
		pictureItemList.clear();
		pictureItemList.add(new PictureItem(PictureType.ICON.getIndex()));
		pictureAdapter = new UploadProductPhotoAdapter(context, pictureItemList);
		// The activity is the adapter's listener, which is how picture changes reach it and come
		// back through refreshPictureList.
		pictureAdapter.setListener(context);
		pictureGridView.setAdapter(pictureAdapter);
		final EditText commentEdt = popView.findViewById(R.id.comment_edt);
		popView.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first entry's path is sent without checks; this button requires neither a
				// reason nor a picture.
				String pic=null;
				if (pictureItemList != null) {
					pic=pictureItemList.get(0).imagePath;
				}
				String comment = commentEdt.getText().toString().trim();
				MyOrderActivity.instance.sureRefund(orderId, 1, comment,pic);
				dialog.dismiss();
			}
		});
		popView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String comment = commentEdt.getText().toString().trim();
				String pic=null;
				// This button requires a path in the first entry and a non-empty reason, each
				// checked in that order with its own tip.
				if(pictureItemList.get(0)!=null){
					pic=pictureItemList.get(0).imagePath;
				}
				if(pic==null){
					context.showTipMsg("请添加凭证");
				}else if(TextUtils.isEmpty(comment)){
					context.showTipMsg("请说明理由");
				}else if(!context.isFinishing() && dialog.isShowing()){
					MyOrderActivity.instance.sureRefund(orderId, 0, comment,pic);
					dialog.dismiss();
				}
			}
		});
		dialog.showAtLocation(
				(View) context.findViewById(R.id.root_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * Asks GoodsHttpTool for the refund details of orderId and, on success, casts the result to
	 * DrawBack and opens the handling popup.
	 */
	public void getIsRefund(final String orderId){
		GoodsHttpTool.getSingleton().drawBackDate(context, orderId, true, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData result) {
				GetDrawbackDateResult.DrawBack	drawBack =(GetDrawbackDateResult.DrawBack) result;
				if(drawBack!=null){
					showDealWith(drawBack.remark, drawBack.refundPic, drawBack.refundType,orderId);
				}
			}
			// Errors are ignored, so a failed request leaves the tap with no visible effect.
			@Override
			public void onError() {
				
			}
		});
	}
	

	/**
	 * Offers camera or album for the refund proof; both choices dismiss the chooser first.
	 */
	private void showChoosePhotoPopupwindow() {
		View popView = inflater
				.inflate(R.layout.view_choose_photo, null, false);
		View contentView = popView.findViewById(R.id.pop_conent);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView
				.getLayoutParams();
		params.gravity = Gravity.BOTTOM;
		contentView.setTag(Integer.valueOf(1));
		contentView.setLayoutParams(params);
		popView.findViewById(R.id.take_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// capturePath is kept so that getTakePhoto can hand the photo path back to
						// the activity after the camera returns.
						popupWindow.dismiss();
						capturePath = ImageUtils.takePhoto(context);
					}
				});
		popView.findViewById(R.id.album).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
						Intent getAlbum = new Intent(context,
								AlbumActivity.class);
						// The album is opened for a single picture, with request code 10001 so
						// that the activity can recognise the result.
						getAlbum.putExtra("type", 1);
						getAlbum.putExtra("maxSelectNumber", 1);
						context.startActivityForResult(getAlbum,
								10001);
					}
				});
		popView.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						popupWindow.dismiss();
					}
				});
		popupWindow = new BottomPopupWindow(context, popView);
		popupWindow.showAtLocation((View) context.findViewById(R.id.root_layout),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Replaces the shared list and pushes it into the grid adapter created by showDealWith, so the
	 * ok and cancel buttons read the new entries.
	 */
	public void refreshPictureList(List<PictureItem> pictureItemList) {
		this.pictureItemList = pictureItemList;
		pictureAdapter.setList(pictureItemList);
		pictureAdapter.notifyDataSetChanged();
	}

	/**
	 * Wraps the last camera path in a new PictureItem; before any photo is taken the path is null.
	 */
	public PictureItem getTakePhoto() {
		PictureItem pic=new PictureItem();
		pic.imagePath=capturePath;
		return pic;
	}

	/**
	 * Caches the child views of one item_order_seller row so that rebinding avoids repeated
	 * lookups.
	 */
	static final class ViewHolder {
		TextView orderType;// 已完成，代发货,待收货
		ImageView coverView;
		TextView goodsTotalPrice;// 合计
		TextView goodsTotal;// 共 多少件商品
		TextView orderTime;// 下单/付款时间
		TextView nextStepBtn;// 下一步操作：待发货-发货/已完成-查看评价/退款-处理退款
		TextView takeDayTv,cancelBtn;//默认收货时间
		View line;
		NotScrollListView productList;

		public ViewHolder(View view) {
			orderType = view.findViewById(R.id.goodsType_tv);
			goodsTotalPrice = view.findViewById(R.id.totleprice_tv);
			goodsTotal = view.findViewById(R.id.total_tv);
			orderTime = view.findViewById(R.id.time_tv);
			nextStepBtn = view.findViewById(R.id.type_btn);
			line = view.findViewById(R.id.line7);
			takeDayTv = view.findViewById(R.id.takeDayTv);
			cancelBtn = view.findViewById(R.id.cancel_order_btn);
			productList = view.findViewById(R.id.orders_id_nsl);
		}
	}

}
