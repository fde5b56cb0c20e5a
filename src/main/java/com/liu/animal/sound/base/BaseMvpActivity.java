/*
 * Base activity that links a presenter to its view and gives subclasses a fixed start-up order,
 * fragment helpers, a loading dialog and toasts. onCreate injects views, creates and attaches the
 * presenter with any bundle saved under KEY_PRESENTER_BUNDLE, sets the layout, runs initView,
 * initListener and initData, then pushes itself on ActivityStack. onDestroy undoes this by hiding
 * the dialog, releasing the presenter and leaving the stack. The fragment helpers share
 * currentFragment, which switchFragment and removeCurrentFragment read.
 */
package com.liu.animal.sound.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.liu.animal.sound.presenter.BasePresenter;
import com.liu.animal.sound.ui.anim.BaseView;
import com.liu.animal.sound.util.ActivityStack;
import com.liu.animal.sound.util.ViewInjector;

/**
 * mvp基础类
 */

public abstract class BaseMvpActivity<V extends BaseView, P extends BasePresenter<V>> extends AppCompatActivity implements BaseView {

    private P presenter;

    private ProgressDialog progressDialog;

    protected Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewInjector.inject(this);
        initPresenter(savedInstanceState);
        setContentView(getLayoutId());
        initView();
        initListener();
        initData();
        ActivityStack.getInstance().push(this);
    }

    /**
     * Adds one fragment, tagged with its class name, and makes it current; a null fragment still
     * commits an empty transaction and leaves currentFragment as it was.
     */
    protected void addFragment(int contentId, Fragment fragment){
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (fragment != null){
            transaction.add(contentId, fragment, fragment.getClass().getName());
            currentFragment = fragment;
        }
        // commitAllowingStateLoss does not throw after onSaveInstanceState, but a change made then
        // is not kept in the saved state.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Every fragment is added hidden and currentFragment is not set, so the first switchFragment
     * call only shows its target.
     */
    protected void addFragments(int contentId, Fragment... fragments){
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (Fragment fragment: fragments){
            transaction.add(contentId, fragment, fragment.getClass().getName());
            transaction.hide(fragment);
        }
        transaction.commitAllowingStateLoss();
    }

    protected void switchFragment(Fragment toFragment){
        // Switching to the fragment that is already current returns before any transaction is
        // opened.
        if (currentFragment == toFragment) {
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        currentFragment = toFragment;
        transaction.show(toFragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the current fragment from the manager, while the field still refers to it.
     */
    public void removeCurrentFragment() {
        android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (currentFragment != null){
            transaction.remove(currentFragment);
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A loading dialog still showing would leak its window.
        hideLoading();
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        ActivityStack.getInstance().remove(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Presenter state goes into a nested bundle before super saves, and initPresenter reads
        // the same key when the activity is recreated.
        if (presenter != null) {
            Bundle bundle = new Bundle();
            presenter.onSaveInstanceState(bundle);
            outState.putBundle("KEY_PRESENTER_BUNDLE", bundle);
        }
        super.onSaveInstanceState(outState);
    }

    private void initPresenter(Bundle savedInstanceState) {
        // createPresenter runs only when no presenter exists yet; a null result stops onCreate
        // here, before any layout is set.
        if (presenter == null) presenter = createPresenter();
        if (presenter == null) throw new NullPointerException("presenter can not be null");
        // The cast to V holds only when the subclass itself implements V.
        presenter.attach(this, (V) this, savedInstanceState == null ? null : savedInstanceState.getBundle("KEY_PRESENTER_BUNDLE"));
    }

    protected abstract P createPresenter();

    public P getPresenter() {
        return presenter;
    }

    public void showLoading(String content, boolean cancelable) {
        // One dialog is reused for the activity's lifetime; each call updates its message and
        // cancelable flag.
        if (progressDialog == null){
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.show();
        progressDialog.setMessage(content);
        progressDialog.setCancelable(cancelable);
    }

    public void hideLoading() {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 显示Toast
     */
    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showLongToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * 获取页面的布局id
     */
    protected abstract int getLayoutId();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化监听器
     */
    protected abstract void initListener();

    /**
     * 初始化数据
     */
    protected abstract void initData();
}
