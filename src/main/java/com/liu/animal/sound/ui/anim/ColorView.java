package com.liu.animal.sound.ui.anim;

/**
 * 涂色（SoundPoolPresenter）的视图，presenter不回调页面，只需BaseView。
 */
public interface ColorView extends BaseView {
}
