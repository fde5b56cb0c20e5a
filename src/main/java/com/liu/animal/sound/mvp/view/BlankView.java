package com.liu.animal.sound.mvp.view;

import com.liu.animal.sound.ui.anim.BaseView;

/**
 * 古诗页的视图，BlankPresenter不回调页面，只需BaseView。
 */
public interface BlankView extends BaseView {
}
