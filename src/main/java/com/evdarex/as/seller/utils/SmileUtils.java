/*
 * Maps 35 bracketed emoticon codes to drawable resources and turns every occurrence of those codes
 * in a text into an inline image span. The map is filled once when the class loads and is only
 * read afterwards.
 */
package com.evdarex.as.seller.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ImageSpan;

import com.evdarex.as.seller.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 表情：聊天文字中的表情代码换成表情图片（ee_1 ~ ee_35）
 */
public class SmileUtils {
	/** 表情代码 -> 图片 */
	private static final Map<String, Integer> emoticons = new LinkedHashMap<String, Integer>();

	static {
		// codes and icons are paired by index, so both arrays must keep the same length and order;
		// a new emoticon goes into both at the same position.
		String[] codes = {"[):]", "[:D]", "[;)]", "[:-o]", "[:p]", "[(H)]", "[:@]", "[:s]", "[:$]", "[:(]",
				"[:'(]", "[:|]", "[(a)]", "[8o|]", "[8-|]", "[+o(]", "[<o)]", "[|-)]", "[*-)]", "[:-#]",
				"[:-*]", "[^o)]", "[8-)]", "[(|)]", "[(u)]", "[(S)]", "[(*)]", "[(#)]", "[(R)]", "[({)]",
				"[(})]", "[(k)]", "[(F)]", "[(W)]", "[(D)]"};
		int[] icons = {R.drawable.ee_1, R.drawable.ee_2, R.drawable.ee_3, R.drawable.ee_4, R.drawable.ee_5,
				R.drawable.ee_6, R.drawable.ee_7, R.drawable.ee_8, R.drawable.ee_9, R.drawable.ee_10,
				R.drawable.ee_11, R.drawable.ee_12, R.drawable.ee_13, R.drawable.ee_14, R.drawable.ee_15,
				R.drawable.ee_16, R.drawable.ee_17, R.drawable.ee_18, R.drawable.ee_19, R.drawable.ee_20,
				R.drawable.ee_21, R.drawable.ee_22, R.drawable.ee_23, R.drawable.ee_24, R.drawable.ee_25,
				R.drawable.ee_26, R.drawable.ee_27, R.drawable.ee_28, R.drawable.ee_29, R.drawable.ee_30,
				R.drawable.ee_31, R.drawable.ee_32, R.drawable.ee_33, R.drawable.ee_34, R.drawable.ee_35};
		// The LinkedHashMap keeps this insertion order, which is the order getSmiledText scans the
		// codes in.
		for (int i = 0; i < codes.length; i++) {
			emoticons.put(codes[i], icons[i]);
		}
	}

	/**
	 * 文字中的表情代码显示为表情图片
	 */
	public static Spannable getSmiledText(Context context, CharSequence text) {
		// A null text becomes an empty Spannable, so the result is never null.
		Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
		String content = spannable.toString();
		for (Map.Entry<String, Integer> entry : emoticons.entrySet()) {
			String code = entry.getKey();
			// Matches are searched in the plain string, and each next search starts after the
			// previous match, so "[:p][:p]" with code length 4 gets spans at 0 and 4.
			int start = content.indexOf(code);
			while (start >= 0) {
				// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the image
				// span.
				spannable.setSpan(new ImageSpan(context, entry.getValue()), start, start + code.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				start = content.indexOf(code, start + code.length());
			}
		}
		return spannable;
	}
}
