package com.evdarex.as.seller.fargment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseFragment;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.activity.ChatActivity;
import com.evdarex.as.seller.activity.SearchConversationActivity;
import com.evdarex.as.seller.adaper.ChatConversationAdapter;
import com.evdarex.as.seller.bo.UserData;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.ProfileHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天会话列表：本地会话按最后一条消息时间倒序，对方的名称和头像从服务器获取
 */
public class ChatConversationFragment extends BaseFragment {

	/** 会话列表和搜索会话界面通过它取用户信息，onCreate时赋值 */
	public static ChatConversationFragment instance;

	/** 聊天账号 -> 用户信息 */
	public Map<String, UserInfo> userMap = new HashMap<String, UserInfo>();

	private Activity context = null;
	private ListView conversationListView = null;
	private ChatConversationAdapter adapter = null;
	private List<EMConversation> conversationList = new ArrayList<EMConversation>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_chat_conversation, container, false);
		rootView.findViewById(R.id.search_conversation_layout).setOnClickListener(this);
		conversationListView = rootView.findViewById(R.id.conversation_list_view);
		adapter = new ChatConversationAdapter(context, conversationList);
		conversationListView.setAdapter(adapter);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMConversation conversation = adapter.getItem(position);
				String chatToHuanXinID = conversation.getUserName();
				// 不能和自己聊天
				if (!chatToHuanXinID.equals(ASApplication.instance.getUserName())) {
					// 进入聊天即已读
					conversation.resetUnreadMsgCount();
					adapter.notifyDataSetChanged();
					Intent intent = new Intent(context, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", chatToHuanXinID);
					bundle.putSerializable("user", userMap.get(chatToHuanXinID));
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		// 长按删除会话
		registerForContextMenu(conversationListView);
		isPrepared = true;
		loadConversationList();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天界面返回时刷新最后一条消息和未读数
		if (isLoaded) {
			loadConversationList();
		}
	}

	@Override
	public void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	public boolean isLoaded() {
		return isLoaded;
	}

	@Override
	public void onClick(View v) {
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.search_conversation_layout:
			startActivity(new Intent(context, SearchConversationActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		context.getMenuInflater().inflate(R.menu.menu_delete_message, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() != R.id.delete_conversation) {
			return super.onContextItemSelected(item);
		}
		EMConversation conversation = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		EMChatManager.getInstance().deleteConversation(conversation.getUserName());
		adapter.remove(conversation);
		return true;
	}

	/**
	 * 刷新会话列表，并获取还不知道的用户的名称
	 */
	public void loadConversationList() {
		conversationList.clear();
		conversationList.addAll(loadConversationsWithRecentChat());
		adapter.notifyDataSetChanged();
		isLoaded = true;
		loadUsers();
	}

	/**
	 * 有消息的会话，最近聊过的在前
	 */
	public List<EMConversation> loadConversationsWithRecentChat() {
		List<EMConversation> list = new ArrayList<EMConversation>();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getMsgCount() != 0) {
				list.add(conversation);
			}
		}
		Collections.sort(list, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				long lhsTime = lhs.getLastMessage().getMsgTime();
				long rhsTime = rhs.getLastMessage().getMsgTime();
				return lhsTime == rhsTime ? 0 : (lhsTime > rhsTime ? -1 : 1);
			}
		});
		return list;
	}

	/**
	 * 获取会话对方的用户信息，按请求的聊天账号（userId或sellerId）放入userMap
	 */
	private void loadUsers() {
		final List<String> userIds = new ArrayList<String>();
		for (EMConversation conversation : conversationList) {
			if (!userMap.containsKey(conversation.getUserName())) {
				userIds.add(conversation.getUserName());
			}
		}
		if (userIds.isEmpty()) {
			return;
		}
		ProfileHttpTool.getSingleton().getUsers(context, userIds, new HttpTool.OnResponseListener() {
			@Override
			public void onSuccess(BaseData data) {
				if (data == null || ((UserData) data).users == null) {
					return;
				}
				for (UserInfo user : ((UserData) data).users) {
					if (userIds.contains(user.userId)) {
						userMap.put(user.userId, user);
					} else if (userIds.contains(user.sellerId)) {
						userMap.put(user.sellerId, user);
					}
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError() {
			}
		});
	}
}
