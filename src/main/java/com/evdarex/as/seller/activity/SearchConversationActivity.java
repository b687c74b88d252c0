/*
 * Filters the user's recent chat conversations by a typed keyword and opens a chat from the
 * filtered results. In onCreate the conversation list is taken from
 * ChatConversationFragment.instance, so that fragment must already exist. The result list starts
 * empty and fills only when a search is confirmed from the keyboard. Matching lower-cases the
 * query and each conversation's display name, taken from the fragment's userMap or else the chat
 * user name. Tapping a result opens ChatActivity unless the conversation is with the logged-in
 * user.
 */
package com.evdarex.as.seller.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.adaper.ChatConversationAdapter;
import com.evdarex.as.seller.fargment.ChatConversationFragment;
import com.evdarex.as.seller.widget.SearchBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索聊天会话
 */
public class SearchConversationActivity extends BaseActivity {

	/**
	 * Set in onCreate and cleared in onDestroy, so it is non-null only while this activity is
	 * alive.
	 */
	public static SearchConversationActivity instance = null;

	private InputMethodManager imm = null;

	/** 搜索框 */
	private SearchBar searchBar = null;

	/** 会话列表 */
	private List<EMConversation> conversationList = null;

	/** 会话适配器 */
	private ChatConversationAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = SearchConversationActivity.class.getSimpleName();
		setContentView(R.layout.activity_search_conversation);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		instance = this;
		// 加载本地会话
		conversationList = ChatConversationFragment.instance
				.loadConversationsWithRecentChat();

		// initContent creates the adapter that startSearch writes to; it is ready before any
		// keyboard action can reach startSearch.
		initTitleBar();
		initContent();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		searchBar = findViewById(R.id.search_input);
		searchBar.requestFocus();
		searchBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// && binds tighter than ||: the IME search action, or a non-null Enter key event.
				if (actionId == EditorInfo.IME_ACTION_SEARCH
						|| event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {

					String keyWords = searchBar.getText().toString().trim();
					if (!TextUtils.isEmpty(keyWords)) {
						if (imm != null) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
						startSearch(keyWords);
						return true;
					} else {
						// Whitespace-only input is cleared and the result list is left as it was.
						searchBar.setText("");
					}
				}
				return false;
			}
		});

		findViewById(R.id.title_btn_right).setOnClickListener(this);
	}

	private void initContent() {
		ListView conversationListView = findViewById(R.id.conversation_list_view);
		conversationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EMConversation item = adapter.getItem(position);
				String chatToHuanXinID = item.getUserName();
				
				// A conversation whose user name equals the logged-in user's name is not opened.
				if (!chatToHuanXinID.equals(ASApplication.instance.getUserName())) {
					Intent intent = new Intent(context, ChatActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("userId", chatToHuanXinID);
					// If userMap has no entry for this id, the bundle holds null under "user".
					bundle.putSerializable("user", ChatConversationFragment.instance.userMap.get(chatToHuanXinID));
					intent.putExtras(bundle);
					startActivityForResult(intent, 20);
				}
			}
		});
		adapter = new ChatConversationAdapter(this, new ArrayList<EMConversation>());
		conversationListView.setAdapter(adapter);
	}
	
	@SuppressLint("DefaultLocale")
	protected void startSearch(String keyWords) {
		List<EMConversation> searchResult = new ArrayList<EMConversation>();

		// Example: "  Li " becomes "li", which matches a conversation whose display name is
		// "Alice", since "alice" contains "li".
		String query = keyWords.toString().trim().toLowerCase();
		for (int i = 0; i < conversationList.size(); i++) {
			String chatTargetName = conversationList.get(i).getUserName();
			// The display name from userMap replaces the chat user name only when a mapped user
			// exists.
			if (ChatConversationFragment.instance.userMap.get(chatTargetName) != null) {
				chatTargetName = ChatConversationFragment.instance.userMap.get(chatTargetName).name_;
			}
			if (chatTargetName.toLowerCase().contains(query)) {
				searchResult.add(conversationList.get(i));
			}
		}

		// The adapter's list is replaced on each search, so a query with no match shows an empty
		// list.
		adapter.setConversationList(searchResult);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_btn_right:
			back();
			break;
		default:
			break;
		}
	}
}
