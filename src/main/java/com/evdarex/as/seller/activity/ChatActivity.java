/*
 * Runs a one-to-one chat over the Easemob SDK. The conversation for the userId extra is fetched,
 * marked read and shown by MessageAdapter, which reloads the whole message list from it on each
 * refresh. The activity is registered as a message listener for its lifetime, so incoming messages
 * from that user refresh the list. Text, album pictures, camera photos and press-to-speak
 * recordings all become send messages that go through sendMessage, whose callback refreshes the
 * list to show the sent or failed state. Voice rows play through one shared MediaPlayer, and a
 * failed sent row can be tapped to resend.
 */
package com.evdarex.as.seller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessageListener;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.easemob.util.DateUtils;
import com.evdarex.as.seller.ASApplication;
import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.bo.PictureItem;
import com.evdarex.as.seller.bo.UserInfo;
import com.evdarex.as.seller.interfaces.BaseHttpTool;
import com.evdarex.as.seller.utils.CommonUtils;
import com.evdarex.as.seller.utils.ImageUtils;
import com.evdarex.as.seller.utils.SmileUtils;
import com.evdarex.as.seller.widget.TopMenuBar;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天界面：与一个用户（extras "userId" 环信账号，"user" 可选的UserInfo）的文字、图片、语音消息
 */
public class ChatActivity extends BaseActivity implements EMMessageListener {
	/** 相册选图 */
	private static final int REQUEST_CODE_ALBUM = 10001;
	/** 一次最多发送的图片数 */
	private static final int MAX_SELECT_PICTURE = 9;

	/**
	 * Easemob account of the other side. It keys the conversation, is the receipt of every sent
	 * message and filters incoming ones.
	 */
	private String toChatUsername;
	/**
	 * May be null; used only for the title and the other side's avatar.
	 */
	private UserInfo user;
	private EMConversation conversation;
	private ListView listView;
	private MessageAdapter adapter;
	private EditText editTextContent;
	private View buttonSetModeVoice;
	private View buttonSetModeKeyboard;
	private View buttonPressToSpeak;
	private View buttonMore;
	private View buttonSend;
	private View moreLayout;
	private View recordingContainer;
	private TextView recordingHint;
	private InputMethodManager manager;
	/** 拍照保存的路径 */
	private String capturePath;
	/** 录音 */
	private MediaRecorder recorder;
	/**
	 * File of the current recording; set in startRecording, then either deleted or sent in
	 * stopRecording.
	 */
	private File voiceFile;
	/**
	 * Set only after the recorder has started; the whole-second length of the voice message is
	 * measured from it.
	 */
	private long recordStartTime;
	/** 语音播放 */
	private MediaPlayer player;
	/**
	 * playingVoiceView and playingMessage are both null when nothing plays; stopPlayVoice uses
	 * them to restore the idle icon.
	 */
	private ImageView playingVoiceView;
	private EMMessage playingMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = ChatActivity.class.getSimpleName();
		setContentView(R.layout.activity_chat);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		toChatUsername = getIntent().getStringExtra("userId");
		user = (UserInfo) getIntent().getSerializableExtra("user");
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// 进入聊天即把会话置为已读
		conversation.resetUnreadMsgCount();
		initTitleBar();
		initContent();
		// Registered after the adapter exists, because a received message calls refreshSelectLast;
		// onDestroy removes it.
		EMChatManager.getInstance().addMessageListener(this);
	}

	@Override
	protected void onDestroy() {
		EMChatManager.getInstance().removeMessageListener(this);
		// Releases the player, and the recorder if a recording was interrupted, so neither
		// outlives the screen.
		stopPlayVoice();
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		super.onDestroy();
	}

	@Override
	protected void initTitleBar() {
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		// 标题：用户姓名，其次名称，否则环信账号
		String title = toChatUsername;
		// name_ takes priority over name. An empty string counts as missing, so the account id is
		// the last fallback.
		if (user != null && !TextUtils.isEmpty(user.name_)) {
			title = user.name_;
		} else if (user != null && !TextUtils.isEmpty(user.name)) {
			title = user.name;
		}
		topMenuBar.setTitle(title);
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable drawableLeft = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		drawableLeft.setBounds(0, 0, drawableLeft.getIntrinsicWidth(), drawableLeft.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(drawableLeft, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}

	private void initContent() {
		listView = findViewById(R.id.message_list_id);
		editTextContent = findViewById(R.id.send_message_et);
		buttonSetModeVoice = findViewById(R.id.btn_set_mode_voice);
		buttonSetModeKeyboard = findViewById(R.id.btn_set_mode_keyboard);
		buttonPressToSpeak = findViewById(R.id.tv_press_to_speak);
		buttonMore = findViewById(R.id.btn_more);
		buttonSend = findViewById(R.id.btn_send);
		moreLayout = findViewById(R.id.more_layout);
		recordingContainer = findViewById(R.id.recording_container);
		recordingHint = findViewById(R.id.recording_hint);

		buttonSetModeVoice.setOnClickListener(this);
		buttonSetModeKeyboard.setOnClickListener(this);
		buttonMore.setOnClickListener(this);
		buttonSend.setOnClickListener(this);
		editTextContent.setOnClickListener(this);
		findViewById(R.id.btn_picture).setOnClickListener(this);
		findViewById(R.id.btn_camera).setOnClickListener(this);
		// Recording is driven by raw touch events, so press, slide and release can each be
		// handled.
		buttonPressToSpeak.setOnTouchListener(new PressToSpeakListener());
		// 有文字时显示发送按钮，否则显示更多按钮
		editTextContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Whitespace-only text counts as empty, matching sendText, which refuses to send
				// it.
				boolean hasText = s.toString().trim().length() > 0;
				buttonSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
				buttonMore.setVisibility(hasText ? View.GONE : View.VISIBLE);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		// Shows the existing history and scrolls to its last message.
		refreshSelectLast();
	}

	@Override
	public void onClick(View v) {
		// Input-field taps and send skip the 500 ms guard. sendText clears the field, so a quick
		// second tap on send reads an empty field and sends nothing.
		switch (v.getId()) {
		case R.id.send_message_et:
			// 点输入框收起更多面板
			moreLayout.setVisibility(View.GONE);
			return;
		case R.id.btn_send:
			sendText(editTextContent.getText().toString());
			return;
		default:
			break;
		}
		// 防止快速重复点击
		if (System.currentTimeMillis() - lastClickTime < 500) {
			return;
		}
		lastClickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.btn_more:
			hideKeyboard();
			// The keyboard is hidden before toggling the panel, so opening the panel never leaves
			// both on screen.
			moreLayout.setVisibility(moreLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_set_mode_voice:
			// 语音模式：按住说话
			hideKeyboard();
			moreLayout.setVisibility(View.GONE);
			buttonSetModeVoice.setVisibility(View.GONE);
			buttonSetModeKeyboard.setVisibility(View.VISIBLE);
			// Voice mode hides the text field and send button whatever text remains; switching
			// back to the keyboard restores send or more from that text.
			editTextContent.setVisibility(View.GONE);
			buttonSend.setVisibility(View.GONE);
			buttonMore.setVisibility(View.VISIBLE);
			buttonPressToSpeak.setVisibility(View.VISIBLE);
			break;
		case R.id.btn_set_mode_keyboard:
			buttonSetModeKeyboard.setVisibility(View.GONE);
			buttonSetModeVoice.setVisibility(View.VISIBLE);
			buttonPressToSpeak.setVisibility(View.GONE);
			editTextContent.setVisibility(View.VISIBLE);
			editTextContent.requestFocus();
			boolean hasText = editTextContent.getText().toString().trim().length() > 0;
			buttonSend.setVisibility(hasText ? View.VISIBLE : View.GONE);
			buttonMore.setVisibility(hasText ? View.GONE : View.VISIBLE);
			break;
		case R.id.btn_picture:
			Intent intent = new Intent(context, AlbumActivity.class);
			intent.putExtra("type", 1);
			intent.putExtra("maxSelectNumber", MAX_SELECT_PICTURE);
			startActivityForResult(intent, REQUEST_CODE_ALBUM);
			break;
		case R.id.btn_camera:
			// Keeps the returned path so onActivityResult can send the photo file after the camera
			// returns.
			capturePath = ImageUtils.takePhoto(this);
			break;
		default:
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result leaves the more panel as it was; only a successful result closes it.
		if (resultCode != RESULT_OK) {
			return;
		}
		moreLayout.setVisibility(View.GONE);
		if (requestCode == REQUEST_CODE_ALBUM && data != null) {
			ArrayList<PictureItem> selectImageList = (ArrayList<PictureItem>) data.getSerializableExtra("selectImageList");
			if (selectImageList != null) {
				// Each selected picture becomes its own message, sent in selection order.
				for (PictureItem item : selectImageList) {
					sendPicture(item.getImagePath());
				}
			}
		} else if (requestCode == ImageUtils.TAKE_PHOTO && capturePath != null) {
			sendPicture(capturePath);
		}
	}

	/** 收到新消息：是当前聊天对象的就显示并置为已读 */
	@Override
	public void onMessageReceived(final EMMessage message) {
		// Messages from other users are ignored here and keep their unread state.
		if (!toChatUsername.equals(message.getFrom())) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Reset again so a message that arrives while this screen is open does not leave
				// the conversation unread.
				conversation.resetUnreadMsgCount();
				refreshSelectLast();
			}
		});
	}

	/** 发送文字，空白内容不发送 */
	private void sendText(String content) {
		if (content.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		message.setReceipt(toChatUsername);
		// Cleared before sending, so the text watcher switches the send button back to more.
		editTextContent.setText("");
		sendMessage(message);
	}

	private void sendPicture(String filePath) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
		message.addBody(new ImageMessageBody(new File(filePath)));
		message.setReceipt(toChatUsername);
		sendMessage(message);
	}

	private void sendVoice(File file, int length) {
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.VOICE);
		message.addBody(new VoiceMessageBody(file, length));
		message.setReceipt(toChatUsername);
		sendMessage(message);
	}

	/** 发送（或重发）消息，结果返回后刷新列表 */
	private void sendMessage(EMMessage message) {
		// Success and failure both reload the list from the conversation. Each message's status
		// then decides whether its row shows progress, nothing or the resend mark.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUiThread();
			}

			@Override
			public void onError(int code, String error) {
				refreshOnUiThread();
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Refreshes at once, so the new message appears in its in-progress state before the SDK
		// callback arrives.
		refreshSelectLast();
	}

	/**
	 * SDK callbacks reach the adapter only through here, because Android views must be updated on
	 * the main thread.
	 */
	private void refreshOnUiThread() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refresh();
			}
		});
	}

	/** 刷新并滚到最后一条 */
	private void refreshSelectLast() {
		adapter.refresh();
		if (adapter.getCount() > 0) {
			// Selecting the last row scrolls to the newest message; skipped on an empty list,
			// where count - 1 would be -1.
			listView.setSelection(adapter.getCount() - 1);
		}
	}

	private void hideKeyboard() {
		if (manager != null && getCurrentFocus() != null) {
			// A focused view is needed for its window token; with no focus, nothing happens.
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 按住说话：按下开始录音，上滑取消，松开发送
	 */
	private class PressToSpeakListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Returning true for the down event keeps this view receiving the move and up
				// events of the gesture.
				v.setPressed(true);
				startRecording();
				return true;
			case MotionEvent.ACTION_MOVE:
				// Y is relative to the button, so a negative value means the finger is above its
				// top edge.
				if (event.getY() < 0) {
					recordingHint.setText("松开手指，取消发送");
					recordingHint.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setText("手指上滑，取消发送");
					recordingHint.setBackgroundColor(android.graphics.Color.TRANSPARENT);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				v.setPressed(false);
				// A system cancel or a release above the button discards the recording; otherwise
				// it is sent.
				stopRecording(event.getAction() == MotionEvent.ACTION_CANCEL || event.getY() < 0);
				return true;
			default:
				return false;
			}
		}
	}

	private void startRecording() {
		// Names the file account + current milliseconds + .amr inside the app's image directory;
		// the stored path already ends in a slash.
		voiceFile = new File(ASApplication.instance.getStringAppParam("projectPath") + toChatUsername
				+ System.currentTimeMillis() + ".amr");
		try {
			recorder = new MediaRecorder();
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(voiceFile.getAbsolutePath());
			recorder.prepare();
			// On any setup failure the recorder is released and set to null, so the later
			// stopRecording only hides the overlay.
			recorder.start();
		} catch (Exception e) {
			if (recorder != null) {
				recorder.release();
				recorder = null;
			}
			showTipMsg("录音失败，请重试！");
			return;
		}
		recordStartTime = System.currentTimeMillis();
		recordingHint.setText("手指上滑，取消发送");
		recordingHint.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		// The overlay appears only once recording has actually started.
		recordingContainer.setVisibility(View.VISIBLE);
	}

	private void stopRecording(boolean cancel) {
		recordingContainer.setVisibility(View.GONE);
		if (recorder == null) {
			return;
		}
		try {
			recorder.stop();
		} catch (RuntimeException ignored) {
			// 录音太短时stop会失败
		}
		// Runs whether or not stop succeeded, so the recorder is always released.
		recorder.release();
		recorder = null;
		// Length is whole seconds rounded down: 1.9 s gives 1 and is sent, while 0.8 s gives 0 and
		// is rejected as too short.
		int length = (int) ((System.currentTimeMillis() - recordStartTime) / 1000);
		if (cancel) {
			// Cancelled and too-short recordings leave no file behind.
			voiceFile.delete();
		} else if (length < 1) {
			voiceFile.delete();
			showTipMsg("录音时间太短");
		} else {
			sendVoice(voiceFile, length);
		}
	}

	/** 播放或停止一条语音 */
	private void playVoice(EMMessage message, ImageView voiceView) {
		// Must be read before stopPlayVoice clears playingMessage. Tapping the playing row
		// therefore only stops it, while tapping another row switches to that one.
		boolean same = message == playingMessage;
		stopPlayVoice();
		if (same) {
			return;
		}
		try {
			player = new MediaPlayer();
			// Plays the voice from its local file; any failure during setup is cleaned up by
			// stopPlayVoice and reported to the user.
			player.setDataSource(((VoiceMessageBody) message.getBody()).getLocalUrl());
			player.prepare();
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopPlayVoice();
				}
			});
			player.start();
		} catch (Exception e) {
			stopPlayVoice();
			showTipMsg("语音播放失败");
			return;
		}
		// The fields and the animated icon are set only after start succeeds; stopPlayVoice puts
		// the static frame back.
		playingMessage = message;
		playingVoiceView = voiceView;
		voiceView.setImageResource(message.direct == EMMessage.Direct.SEND ? R.anim.voice_to_icon : R.anim.voice_from_icon);
		((AnimationDrawable) voiceView.getDrawable()).start();
	}

	private void stopPlayVoice() {
		if (player != null) {
			player.release();
			player = null;
		}
		if (playingVoiceView != null) {
			// playingMessage is non-null here, because playVoice sets it together with
			// playingVoiceView.
			playingVoiceView.setImageResource(playingMessage.direct == EMMessage.Direct.SEND
					? R.drawable.chatto_voice_playing_f3 : R.drawable.chatfrom_voice_playing_f3);
		}
		playingVoiceView = null;
		playingMessage = null;
	}

	/**
	 * 消息列表：发出的和收到的文字、图片、语音各一种行
	 */
	private class MessageAdapter extends BaseAdapter {
		private final LayoutInflater inflater = LayoutInflater.from(ChatActivity.this);
		/**
		 * The index is the view type: even for received, odd for sent, in pairs of text, picture
		 * and voice.
		 */
		private final int[] layouts = {R.layout.item_received_message, R.layout.item_sent_message,
				R.layout.item_received_picture, R.layout.item_sent_picture,
				R.layout.item_received_voice, R.layout.item_sent_voice};
		private List<EMMessage> messages = new ArrayList<EMMessage>();

		void refresh() {
			// Replaces the whole list from the conversation on every refresh; there are no
			// incremental updates.
			messages = conversation.getAllMessages();
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return layouts.length;
		}

		@Override
		public int getItemViewType(int position) {
			EMMessage message = getItem(position);
			// For example, a sent voice message is 4 + 1 = 5, item_sent_voice. Any type other than
			// image or voice falls into the text rows.
			int row = message.getType() == EMMessage.Type.IMAGE ? 2 : message.getType() == EMMessage.Type.VOICE ? 4 : 0;
			return row + (message.direct == EMMessage.Direct.SEND ? 1 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled view always fits this row, because getViewTypeCount and
				// getItemViewType tell the list which views can be reused.
				convertView = inflater.inflate(layouts[getItemViewType(position)], parent, false);
			}
			final EMMessage message = getItem(position);
			// 与上一条相隔较久才显示时间
			TextView timestamp = convertView.findViewById(R.id.timestamp);
			// The first message always shows its time; later ones do so only when DateUtils finds
			// them not close to the previous message's time.
			if (position == 0 || !DateUtils.isCloseEnough(message.getMsgTime(), getItem(position - 1).getMsgTime())) {
				timestamp.setText(DateUtils.getTimestampString(new Date(message.getMsgTime())));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
			// 头像：对方的来自"user"，自己的来自登录信息
			ImageView head = convertView.findViewById(R.id.iv_userhead);
			String iconUrl = null;
			if (message.direct == EMMessage.Direct.RECEIVE) {
				iconUrl = user == null ? null : user.iconUrl;
			} else if (BaseHttpTool.getSingleton().getLoginInfo(context) != null) {
				iconUrl = BaseHttpTool.getSingleton().getLoginInfo(context).iconUrl;
			}
			if (TextUtils.isEmpty(iconUrl)) {
				head.setImageResource(R.drawable.default_portrait);
			} else {
				CommonUtils.loadPortraitImage(iconUrl, head);
			}

			switch (message.getType()) {
			case IMAGE:
				final String path = ((ImageMessageBody) message.getBody()).getLocalUrl();
				ImageView picture = convertView.findViewById(R.id.iv_sendPicture);
				ImageLoader.getInstance().displayImage("file://" + path, picture);
				// 点图片看大图
				picture.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ArrayList<String> urls = new ArrayList<String>();
						urls.add("file://" + path);
						Intent intent = new Intent(context, ImagePagerActivity.class);
						intent.putStringArrayListExtra("image_urls", urls);
						startActivity(intent);
					}
				});
				break;
			case VOICE:
				VoiceMessageBody voiceBody = (VoiceMessageBody) message.getBody();
				((TextView) convertView.findViewById(R.id.tv_length)).setText(voiceBody.getLength() + "\"");
				final ImageView voiceView = convertView.findViewById(R.id.iv_voice);
				// The row that is playing keeps its animation, while every other recycled voice
				// row is reset to the static icon.
				if (message != playingMessage) {
					voiceView.setImageResource(message.direct == EMMessage.Direct.SEND
							? R.drawable.chatto_voice_playing_f3 : R.drawable.chatfrom_voice_playing_f3);
				}
				voiceView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playVoice(message, voiceView);
					}
				});
				break;
			default:
				TextView content = convertView.findViewById(R.id.tv_chatcontent);
				content.setText(SmileUtils.getSmiledText(context, ((TextMessageBody) message.getBody()).getMessage()),
						TextView.BufferType.SPANNABLE);
				break;
			}

			if (message.direct == EMMessage.Direct.SEND) {
				// 发送中显示进度，失败显示重发
				convertView.findViewById(R.id.pb_sending).setVisibility(
						message.status == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
				View status = convertView.findViewById(R.id.msg_status);
				status.setVisibility(message.status == EMMessage.Status.FAIL ? View.VISIBLE : View.GONE);
				// The listener is set on every sent row, but the status view is visible, and so
				// tappable, only for failed messages; tapping resends the same message.
				status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendMessage(message);
					}
				});
			}
			return convertView;
		}
	}
}
