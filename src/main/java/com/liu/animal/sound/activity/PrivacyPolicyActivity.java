/*
 * Displays the privacy policy from a layout and closes again when its back button is pressed. The
 * static start method is the entry point for callers; there is no other state, and the empty
 * presenter only satisfies the MVP base class.
 */
package com.liu.animal.sound.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.liu.animal.sound.R;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.mvp.view.BlankView;
import com.liu.animal.sound.presenter.BlankPresenter;
import stats.Analytics;

/**
 * 隐私政策页面。政策全文在字符串资源 privacy_page_content 中，返回即关闭本页；
 * 从首次运行的隐私对话框打开时，PatternChooseActivity 在 onActivityResult 中重新显示该对话框。
 */
public class PrivacyPolicyActivity extends BaseMvpActivity<BlankView, BlankPresenter> implements BlankView, View.OnClickListener {
    private Button backButton;

    /**
     * 打开隐私政策页面
     */
    public static void start(Context context) {
        // Launches with a plain startActivity, so this method returns no result to the caller.
        context.startActivity(new Intent(context, PrivacyPolicyActivity.class));
    }

    @Override
    protected BlankPresenter createPresenter() {
        return new BlankPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_privacy_policy;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.privacy_back);
    }

    /**
     * Left empty because the page only shows static content and has nothing to start.
     */
    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy_back:
                // Closing is the only action on this page; there is no confirmation or saved
                // state.
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }
}
