/*
 * Acts as a plus/minus counter that inflates its own layout with a number text and two buttons.
 * Add increments the value. Sub decrements it with a floor of 1, and is disabled and greyed once
 * the value reaches 1. setNumber writes the text directly and applies the same enable rule.
 */
package com.evdarex.as.seller.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdarex.as.seller.R;

public class SimpleScalerLayout  extends LinearLayout implements View.OnClickListener {

	private TextView showNumberTv;
	private TextView subTv;
	private TextView addTv;

	public SimpleScalerLayout(final Context context) {
		super(context);
		init(context);
	}

	public SimpleScalerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public SimpleScalerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context){
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Using this view as the root attaches the inflated children directly, so the findViewById
		// calls below find them.
		inflater.inflate(R.layout.view_simple_scaler_layout, SimpleScalerLayout.this);

		showNumberTv = findViewById(R.id.number_tv);
		subTv = findViewById(R.id.sub_tv);
		addTv = findViewById(R.id.add_tv);

		addTv.setOnClickListener(this);
		subTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()){
			case R.id.sub_tv : {
				// The shown text must parse as an integer.
				int number = Integer.valueOf(showNumberTv.getText().toString());
				// Values at or below 1 are forced to 1, e.g. 0 becomes 1.
				if(number <= 1){
					number = 1;
					showNumberTv.setText(String.valueOf(number));
				}else{
					showNumberTv.setText(String.valueOf(--number));
				}
				// A decrement from 2 to 1 disables sub so the floor cannot be passed.
				if(number == 1){
					subTv.setEnabled(false);
					subTv.setTextColor(getResources().getColor(R.color.light_font_color));
				}
				break;
			}
			case R.id.add_tv : {
				int number = Integer.valueOf(showNumberTv.getText().toString());
				showNumberTv.setText(String.valueOf(++number));
				// Going from 1 to 2 re-enables sub after it was disabled at the floor.
				if(number>1){
					subTv.setEnabled(true);
					subTv.setTextColor(getResources().getColor(R.color.red));
				}
				break;
			}
		}
	}

	/**
	 * number must be an integer string; "0" is shown as given but disables sub.
	 */
	public void setNumber(String number){
		showNumberTv.setText(number);
		if(Integer.valueOf(number)<=1){
			subTv.setEnabled(false);
			subTv.setTextColor(getResources().getColor(R.color.light_font_color));
		}else{
			subTv.setEnabled(true);
			subTv.setTextColor(getResources().getColor(R.color.red));
		}
	}

	public String getNumber(){
		return showNumberTv.getText().toString();
	}
}
