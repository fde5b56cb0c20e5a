package com.liu.animal.sound.ui.anim;

/**
 * 画动物（RandomSoundPresenter）的视图
 */
public interface ProgressView extends BaseView {

    /**
     * 换一个要画的动物，参数是AnimalData.randomSounds中的资源id。
     * 参数用Integer：Activity自带final的setProgress(int)，页面无法覆盖它。
     */
    void setProgress(Integer resId);
}
