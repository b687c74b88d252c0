package com.evdarex.thrid.services.umeng;

import android.app.Activity;

import com.evdarex.thrid.interfaces.um.ThridShareInterface;

/**
 * Stand-in for the share module: no share platform is reachable here, so sharing is reported
 * as done at once to an activity that listens for the result.
 */
public class ThridShareService {

	public ThridShareService(Activity activity) {
		if (activity instanceof ThridShareInterface) {
			((ThridShareInterface) activity).thridShareResult("分享成功");
		}
	}
}
