package com.evdarex.thrid.interfaces.um;

/**
 * Stand-in for the share module's callback: the share result of an activity that implements it.
 */
public interface ThridShareInterface {
	void thridShareResult(String resultMsg);
}
