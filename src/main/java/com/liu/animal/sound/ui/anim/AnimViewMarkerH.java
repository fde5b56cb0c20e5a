package com.liu.animal.sound.ui.anim;

/**
 * 感知数字（SoundPoolPresenterAlt）的视图，presenter不回调页面，只需BaseView。
 */
public interface AnimViewMarkerH extends BaseView {
}
