/*
 * Shows up to six typed characters, one per TextView, using an EditText only as an input source.
 * Each text change appends the new characters to a buffer capped at six and then clears the
 * EditText. Releasing the delete key removes the last buffered character. Both paths redraw the
 * six cells and, if a listener is set, report the buffer parsed as an int, or 0 when it is empty.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evdarex.as.seller.R;

public class NumberEditText extends FrameLayout {
	private LayoutInflater inflater = null;
	private EditText numberInputView = null;
	/**
	 * Holds the entered characters, from 0 to 6 of them, and is the only source for getText.
	 */
	private StringBuilder sb = new StringBuilder();
	/**
	 * The six cells in display order; setNum indexes them from 0 to 5.
	 */
	private TextView[] numberTextViews = null;

	private OnNumberChangeListener onNumberChangeListener = null;

	/**
	 * custom callback numbers produce changes
	 */
	public interface OnNumberChangeListener {
		void onChange(int number);
	}

	public void setOnNumberChangeListener(OnNumberChangeListener onNumberChangeListener) {
		this.onNumberChangeListener = onNumberChangeListener;
	}

	public NumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = LayoutInflater.from(context);
		init();
	}

	private void init() {
		View view = inflater.inflate(R.layout.whcd_base_view_number_input, null);

		TextView oneNumberTextView = view.findViewById(R.id.whcd_ye_number_input_text_one);
		TextView twoNumberTextView = view.findViewById(R.id.whcd_ye_number_input_text_two);
		TextView threeNumberTextView = view.findViewById(R.id.whcd_ye_number_input_text_three);
		TextView fourNumberTextView = view.findViewById(R.id.whcd_ye_number_input_text_four);
		TextView fiveNumberTextView = view.findViewById(R.id.whcd_ye_number_input_text_five);
		TextView sixNumberTextView = view.findViewById(R.id.whcd_ye_number_input_text_six);

		numberTextViews = new TextView[] {
				oneNumberTextView,twoNumberTextView,
				threeNumberTextView,fourNumberTextView,
				fiveNumberTextView,sixNumberTextView
		};

		numberInputView = view.findViewById(R.id.whcd_ye_number_input);
		numberInputView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the Editable below fires this watcher again with empty text, and this
				// check stops that second call from reporting.
				if(s.toString().length()!=0){
					if(sb.length()<6){
						// Only the remaining room is appended: with 4 buffered and "789" typed,
						// "78" is kept and "9" is dropped.
						sb.append(s, 0, Math.min(s.length(), 6 - sb.length()));
						setNum();
					}
					// Clearing after each change means the next change holds only newly typed
					// text.
					s.delete(0,s.length());

					if(onNumberChangeListener!=null){
						int number = 0;
						if( !getText().equals("") ){
							// Leading zeros are lost in the reported number: "0042" reports 42.
							number = Integer.valueOf(getText());
						}
						onNumberChangeListener.onChange(number);
					}
				}
			}
		});

		numberInputView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean handled = false;
				// Acting only on ACTION_UP makes one press delete one character.
				if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_UP) {
					delNum();
					handled = true;
					if(onNumberChangeListener!=null){
						int number = 0;
						if( !getText().equals("") ){
							number = Integer.valueOf(getText());
						}
						onNumberChangeListener.onChange(number);
					}
				}
				return handled;
			}
		});

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(view, params);
	}

	/**
	 * Does nothing when the buffer is empty; the cap in afterTextChanged keeps the length at 6 or
	 * below.
	 */
	private void delNum(){
		int len= sb.length();
		if(len!=0){
			if(len>0 && len<=6){
				sb.delete(len-1, len);
			}
			setNum();
		}
	}

	private void setNum(){
		int j = 0;
		int len= sb.length();
		// Cells past the buffer length are blanked: "12" shows "1", "2" and four empty cells. j
		// always equals i when it is used.
		for(int i=0;i<6;i++){
			if(i>=len){
				numberTextViews[i].setText("");
			}else{
				numberTextViews[i].setText(String.valueOf(sb.charAt(j)));
				j++;
			}
		}
	}

	public String getText(){
		return sb.toString();
	}
}
