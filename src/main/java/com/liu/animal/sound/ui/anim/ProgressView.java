package com.liu.animal.sound.ui.anim;

/**
 * 画动物（RandomSoundPresenter）的视图
 */
public interface ProgressView extends BaseView {

    /**
     * 换一个要画的动物，参数是AnimalData.randomSounds中的资源id。
     */
    void setAnimalImage(int resId);
}
