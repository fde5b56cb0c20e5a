package com.liu.animal.sound.ui.anim;

/**
 * 趣味数字（InterestDigitPresenter）的视图，presenter不回调页面，只需BaseView。
 */
public interface InterestDigitView extends BaseView {
}
