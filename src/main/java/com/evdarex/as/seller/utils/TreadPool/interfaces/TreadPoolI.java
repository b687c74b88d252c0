/*
 * Declares a marker interface that adds nothing to Runnable.
 */
package com.evdarex.as.seller.utils.TreadPool.interfaces;

public interface TreadPoolI extends Runnable {
}
