package com.liu.animal.sound.ui.anim;

/**
 * 音乐数字（BackgroundMusicPresenter）的视图，presenter不回调页面，只需BaseView。
 */
public interface BackgroundMusicView extends BaseView {
}
