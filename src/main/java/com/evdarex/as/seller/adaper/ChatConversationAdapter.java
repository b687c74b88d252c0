/*
 * Binds a list of Easemob chat conversations to list rows, one per conversation. Each row shows
 * the peer's name and avatar, an unread badge on the avatar, a digest of the last message with
 * emoticons rendered, its time, and a marker when the last outgoing message failed. Names and
 * avatars come from the user map held by ChatConversationFragment.instance; without an entry the
 * row falls back to the conversation's user name and a default portrait. Rows are recycled through
 * a ViewHolder stored as the view's tag, so the bound fields are set again on each getView call.
 * The list is held by reference: setConversationList swaps it without a refresh, while remove
 * refreshes at once.
 */
package com.evdarex.as.seller.adaper;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Status;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.jauker.widget.BadgeView;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.fargment.ChatConversationFragment;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.SmileUtils;

import java.util.Date;
import java.util.List;

public class ChatConversationAdapter extends BaseAdapter {

	private Activity context = null;
	private LayoutInflater inflater = null;
	private List<EMConversation> list = null;

	public ChatConversationAdapter(Activity context, List<EMConversation> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	/**
	 * Replaces the backing list but does not call notifyDataSetChanged, so the caller must do that
	 * for the change to show.
	 */
	public void setConversationList(List<EMConversation> list) {
		this.list = list;
	}

	/**
	 * Removes from the list object the adapter holds, which is the same object the caller passed
	 * in, then redraws.
	 */
	public void remove(EMConversation conversation) {
		this.list.remove(conversation);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getItem is not
		// reached with a null list.
		return list != null ? list.size() : 0;
	}

	@Override
	public EMConversation getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id follows the slot rather than the conversation when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_chat_conversation,
					parent, false);
			holder.nameView = convertView.findViewById(R.id.name);
			holder.messageView = convertView.findViewById(R.id.message);
			holder.timeView = convertView.findViewById(R.id.time);
			holder.portraitView = convertView.findViewById(R.id.avatar);
			holder.stateView = convertView.findViewById(R.id.msg_state);
			// 设置未读标示
			holder.badgeView = new BadgeView(context);
			// The badge is made once per inflated row and attached to the avatar, so recycled rows
			// keep it and only its content changes below.
			holder.badgeView.setTargetView(holder.portraitView);
			holder.badgeView.setBadgeCount(0);
			holder.badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EMConversation conversation = getItem(position);
		// Looks up the conversation's user name in the fragment's shared userMap, so
		// ChatConversationFragment.instance must already be set when rows are drawn.
		UserInfo info = ChatConversationFragment.instance.userMap
				.get(conversation.getUserName());
		// 更新用户名和用户头像
		if (info != null) {
			holder.nameView.setText(info.name_);
			CommonUtils.loadPortraitImage(info.iconUrl, holder.portraitView);
		} else {
			holder.nameView.setText(conversation.getUserName());
			holder.portraitView.setImageResource(R.drawable.default_portrait);
		}
		// 设置未读标识数
		if (conversation.getUnreadMsgCount() < 100) {
			holder.badgeView.setBadgeCount(conversation.getUnreadMsgCount());
		} else {
			holder.badgeView.setText("...");
		}

		// With no messages there is no last message to read, so the digest, time and failure
		// marker are not touched on this pass.
		if (conversation.getMsgCount() != 0) {
			// 把最后一条消息的内容作为item的message内容
			EMMessage message = conversation.getLastMessage();
			holder.messageView.setText(SmileUtils.getSmiledText(context,
					getMessageDigest(message, context)),
					BufferType.SPANNABLE);
			holder.timeView.setText(DateUtils.getTimestampString(new Date(
					message.getMsgTime())));
			// The failure marker shows only when the last message was sent from this side and its
			// status is FAIL; received messages and other states hide it.
			if (message.direct == Direct.SEND && message.status == Status.FAIL) {
				holder.stateView.setVisibility(View.VISIBLE);
			} else {
				holder.stateView.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	private static class ViewHolder {
		/** 用户名 */
		TextView nameView;
		/** 最后一条消息 */
		TextView messageView;
		/** 最后一条消息时间 */
		TextView timeView;
		/** 头像 */
		ImageView portraitView;
		/** 用户消息未读标识 */
		BadgeView badgeView;
		/** 消息状态标识 */
		View stateView;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		String digest;
		// Text yields its body, an image yields "[图片]" followed by its file name, and voice yields
		// a fixed "[语音]"; any other type yields an empty string. The casts rely on the body class
		// matching the message type.
		switch (message.getType()) {
		case TXT:
			TextMessageBody txtBody = (TextMessageBody) message.getBody();
			digest = txtBody.getMessage();
			break;
		case IMAGE:
			ImageMessageBody imageBody = (ImageMessageBody) message.getBody();
			digest = "[图片]" + imageBody.getFileName();
			break;
		case VOICE:
			digest = "[语音]";
			break;
		default:
			digest = "";
		}
		return digest;
	}
}
