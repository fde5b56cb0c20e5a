package com.liu.animal.sound.ui.anim;

/**
 * 消除数字（SoundPresenter）的视图，presenter不回调页面，只需BaseView。
 */
public interface SoundView extends BaseView {
}
