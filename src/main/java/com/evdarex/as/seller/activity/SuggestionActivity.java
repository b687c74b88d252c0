/*
 * Collects feedback text and submits it to the server. The confirm button calls saveSuggestion,
 * which trims the input. Empty input gets a prompt and sends nothing; otherwise the text goes to
 * InfoHttpTool.suggest. On success a thank-you tip is shown and the screen closes; on error the
 * screen stays open with the text still entered.
 */
package com.evdarex.as.seller.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdarex.as.seller.BaseActivity;
import com.evdarex.as.seller.R;
import com.evdarex.as.seller.interfaces.InfoHttpTool;
import com.evdarex.as.seller.interfaces.http.BaseData;
import com.evdarex.as.seller.interfaces.http.HttpTool;
import com.evdarex.as.seller.widget.TopMenuBar;

public class SuggestionActivity extends BaseActivity 
{
	private EditText suggestionEditText = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		TAG = SuggestionActivity.class.getSimpleName();
		setContentView(R.layout.activity_suggestion);
		initTitleBar();
		initContent();
	}

	@Override
	protected void initTitleBar() 
	{
		TopMenuBar topMenuBar = findViewById(R.id.top_title_bar);
		topMenuBar.setTitle("意见反馈");
		Button titleLeftButton = topMenuBar.getLeftButton();
		Drawable btmLeftDrawable = getResources().getDrawable(R.drawable.selector_icon_top_back_btn);
		btmLeftDrawable.setBounds(0, 0, btmLeftDrawable.getIntrinsicWidth(), btmLeftDrawable.getIntrinsicHeight());
		titleLeftButton.setCompoundDrawables(btmLeftDrawable, null, null, null);
		titleLeftButton.setOnClickListener(this);
		topMenuBar.hideRightButton();
	}
	
	private void initContent()
	{
		suggestionEditText = findViewById(R.id.suggestion_et);
		findViewById(R.id.sure_btn).setOnClickListener(this);
	}
	
	private void saveSuggestion()
	{
		// Trimming first means input made only of spaces counts as empty and is never sent.
		String suggestion = suggestionEditText.getText().toString().trim();
		if (TextUtils.isEmpty(suggestion))
		{
			showTipMsg("请输入反馈意见");
		}else
		{
			InfoHttpTool.getSingleton().suggest(context, suggestion, new HttpTool.OnResponseListener() 
			{
				@Override
				public void onError() 
				{
					
				}

				@Override
				public void onSuccess(BaseData data) 
				{
					showTipMsg("提交成功，谢谢你的建议");
					finish();
				}
			});
		}
	}

	@Override
	public void onClick(View v) 
	{
		// Taps within 500 ms of the last accepted one are dropped, which limits repeat submissions
		// of the same text.
		if(System.currentTimeMillis() - lastClickTime < 500){
			return;
		}
		lastClickTime = System.currentTimeMillis();
		switch (v.getId()) {
		case R.id.title_btn_left:
			back();
			break;
		case R.id.sure_btn:
			saveSuggestion();
			break;
		default:
			break;
		}
	}
	
}
