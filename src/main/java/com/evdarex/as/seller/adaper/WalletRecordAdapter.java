/*
 * Lists wallet bills, one row per bill, each with the amount, the time, a type label, an icon, a
 * status line and, for some types, a remark. The label and the status block are both chosen from
 * the same type code. Every branch sets each view it touches, so recycled rows carry nothing over.
 * Rows are inflated only when no recycled view is passed, and their child views are cached in a
 * ViewHolder stored in the tag.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.BillInfo;
import com.evdarex.as.seller.widget.RoundImageView;

import java.util.List;

/**
 * 钱包交易记录适配器
 *
 */
public class WalletRecordAdapter extends BaseAdapter{
	
	private LayoutInflater inflater = null;
	private List<BillInfo> list = null;
	
	public WalletRecordAdapter(Activity context, List<BillInfo> list){
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}
	
	/**
	 * Replaces the reference only; the list is not copied.
	 */
	public void setList(List<BillInfo> list){
		this.list = list;
	}
	
	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public BillInfo getItem(int position) {
		// A null list gives null, and a position outside the list throws from List.get.
		return list != null ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private View createViewByMessage(int position){
		return inflater.inflate(R.layout.item_my_wallet_record, null);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if(convertView == null){
			convertView = createViewByMessage(position);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		BillInfo model = getItem(position);
		viewHolder.money.setText(model.money);
		viewHolder.time.setText(model.time);
		// Type label: 0 is recharge and 5 is consumption. Type 4 shows no label, as a new row
		// would. Every other value, including 1–3, shows withdrawal.
		if (model.type==0) {
			viewHolder.typeTv.setText("充值");
		}else if(model.type==5){
			viewHolder.typeTv.setText("消费");
		}else if(model.type != 4){
			viewHolder.typeTv.setText("提现");
		}else{
			viewHolder.typeTv.setText("");
		}
		
		// Status: 1 means withdrawal pending, 2 means succeeded, and 3 means rejected. Only types
		// 3 and 5 show the remark. Type 4 or any unlisted value shows no icon, status or remark,
		// as a new row would.
		if(model.type == 0){
			// Type 0 uses a different icon from types 1, 2, 3 and 5, which all share one.
			viewHolder.typeIconView.setBackgroundResource(R.drawable.icon_mydrawmoney);
			viewHolder.state.setText("充值");
			// Hidden explicitly because a recycled row from type 3 or 5 may still show its remark.
			viewHolder.reason.setVisibility(View.GONE);
		}else if(model.type == 1){
			viewHolder.typeIconView.setBackgroundResource(R.drawable.icon_myrecharge);
			viewHolder.state.setText("提现申请中");
			viewHolder.reason.setVisibility(View.GONE);
		}else if(model.type == 2){
			viewHolder.typeIconView.setBackgroundResource(R.drawable.icon_myrecharge);
			viewHolder.state.setText("提现成功");
			viewHolder.reason.setVisibility(View.GONE);
		}else if(model.type == 3){
			viewHolder.typeIconView.setBackgroundResource(R.drawable.icon_myrecharge);
			viewHolder.state.setText("提现拒绝");
			viewHolder.reason.setVisibility(View.VISIBLE);
			// Refilled on each bind, so a row reused from another bill shows this bill's remark.
			viewHolder.reason.setText(model.remark);
		}else if(model.type==5){
			viewHolder.typeIconView.setBackgroundResource(R.drawable.icon_myrecharge);
			viewHolder.state.setText("消费情况");
			viewHolder.reason.setVisibility(View.VISIBLE);
			viewHolder.reason.setText(model.remark);
		}else{
			// A resource id of 0 clears the background, removing any icon left by a recycled row.
			viewHolder.typeIconView.setBackgroundResource(0);
			viewHolder.state.setText("");
			viewHolder.reason.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}
	
	/**
	 * Looks up the six child views once per inflated row.
	 */
	static final class ViewHolder{
		TextView typeTv;
		RoundImageView typeIconView = null; //类型图标
		TextView money; //金额
		TextView time; //时间
		TextView state; //状态
		TextView reason; //拒绝提现原因
		
		public ViewHolder(View view){
			this.typeTv = view.findViewById(R.id.type_tv);
			this.typeIconView = view.findViewById(R.id.conver_riv);
			this.money = view.findViewById(R.id.money_tv);
			this.time = view.findViewById(R.id.time_tv);
			this.state = view.findViewById(R.id.state_tv);
			this.reason = view.findViewById(R.id.reason_tv);
		}
	}
}
