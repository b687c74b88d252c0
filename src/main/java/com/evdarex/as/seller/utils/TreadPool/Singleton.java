/*
 * Lazily creates one fixed-size thread pool and returns that same ExecutorService on every later
 * call.
 */
package com.evdarex.as.seller.utils.TreadPool;

import com.evdarex.as.seller.utils.Constant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/* 
 * 线程池类
 */
public final class Singleton {
	
	private static ExecutorService fixedThreadPool = null;

	private Singleton() {
	}

	/**
	 * Being synchronized, concurrent first calls cannot each create a separate pool.
	 */
	public static synchronized ExecutorService getExecutorService() {
			if(fixedThreadPool==null){
				fixedThreadPool = Executors.newFixedThreadPool(Constant.TREADPOOLNUMBER);
			}
		return fixedThreadPool;
	}

	
}
