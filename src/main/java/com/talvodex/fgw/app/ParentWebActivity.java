/*
 * Base web activity whose onCreate sets the layout from getLayoutId, registers the activity with
 * ActivityHelper, then calls its four hooks in the fixed order view, data, web settings,
 * listeners; onDestroy detaches it again. Here every hook is empty and the layout id is 0.
 */
package com.talvodex.fgw.app;

import android.os.Bundle;

import unnamed.ActivityHelper;

public class ParentWebActivity extends ParentActivity {

    public int getLayoutId() {
        return 0;
    }

    public void initView() {
    }

    public void initListener() {
    }

    public void initData() {
    }

    public void initWebSettings() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        ActivityHelper.attach(this);
        //初始化
        initView();
        initData();
        initWebSettings();
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ActivityHelper.detach(this);
    }
}
