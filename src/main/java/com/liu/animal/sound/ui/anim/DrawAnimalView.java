package com.liu.animal.sound.ui.anim;

/**
 * 画动物（DrawAnimalPresenter）的视图
 */
public interface DrawAnimalView extends BaseView {

    /**
     * 换一个要画的动物，参数是AnimalData.drawAnimalImages中的资源id。
     */
    void setAnimalImage(int resId);
}
