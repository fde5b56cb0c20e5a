package com.liu.animal.sound.ui.anim;

/**
 * 感知数字（DigitSoundPoolPresenter）的视图，presenter不回调页面，只需BaseView。
 */
public interface DigitView extends BaseView {
}
