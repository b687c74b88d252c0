package com.evdarex.as.seller;

/**
 * 界面基类
 */
public abstract class BaseActivity extends AbstractActivity {
}
