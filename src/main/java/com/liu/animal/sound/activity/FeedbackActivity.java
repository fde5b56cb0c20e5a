/*
 * Lets the user type feedback and hands it to a mail app as a new message with a set subject; the
 * activity itself sends nothing over the network. The presenter is never used here, and all the
 * work happens in onClick and sendFeedback.
 */
package com.liu.animal.sound.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.liu.animal.sound.R;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.mvp.view.BlankView;
import com.liu.animal.sound.presenter.BlankPresenter;
import stats.Analytics;

/**
 * 意见反馈页面。输入的内容交给邮件应用发送到 feedback_page_email；没有邮件应用时只提示。
 */
public class FeedbackActivity extends BaseMvpActivity<BlankView, BlankPresenter> implements BlankView, View.OnClickListener {
    private Button backButton, sendButton;
    private EditText feedbackInput;

    /**
     * 打开意见反馈页面
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, FeedbackActivity.class));
    }

    @Override
    protected BlankPresenter createPresenter() {
        return new BlankPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_feedback;
    }

    @Override
    protected void initView() {
        backButton = findViewById(R.id.feedback_back);
        sendButton = findViewById(R.id.feedback_send);
        feedbackInput = findViewById(R.id.feedback_input);
    }

    /**
     * Nothing to set up here; the click listeners are attached in initData.
     */
    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        // Depends on initView having found both buttons first.
        backButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two buttons are ignored, since there is no default branch.
        switch (v.getId()) {
            case R.id.feedback_back:
                finish();
                break;
            case R.id.feedback_send:
                sendFeedback();
                break;
        }
    }

    //交给邮件应用发送反馈
    private void sendFeedback() {
        // ACTION_SENDTO with a mailto: URI matches only mail apps, not every share target.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedback_page_email)));
        // The subject and body travel as extras, and the mail app decides how to use them.
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_page_subject));
        // Sent as typed, even when empty; no length or blank check is made.
        intent.putExtra(Intent.EXTRA_TEXT, feedbackInput.getText().toString());
        try {
            // Opens the mail app and returns; nothing here learns whether the mail was actually
            // sent.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught; the page stays open and keeps the typed
            // text.
            showToast(getString(R.string.feedback_page_no_mail_app));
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
