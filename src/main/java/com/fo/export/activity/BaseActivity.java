package com.fo.export.activity;

import android.support.v4.app.FragmentActivity;

/**
 * 框架中所有 Activity 的基类
 */
public abstract class BaseActivity extends FragmentActivity {
}
