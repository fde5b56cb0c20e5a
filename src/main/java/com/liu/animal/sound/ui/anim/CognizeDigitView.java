package com.liu.animal.sound.ui.anim;

/**
 * 认识数字（ClickSoundPresenter）的视图，presenter不回调页面，只需BaseView。
 */
public interface CognizeDigitView extends BaseView {
}
