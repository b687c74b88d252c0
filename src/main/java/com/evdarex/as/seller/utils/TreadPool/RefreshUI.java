/*
 * Constructing it queues a Runnable on the given activity's UI thread, and that Runnable's body is
 * empty.
 */
package com.evdarex.as.seller.utils.TreadPool;

import android.app.Activity;

/*
    用于刷新UI
 */
public class RefreshUI {
    public RefreshUI(Activity activity){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }
}
