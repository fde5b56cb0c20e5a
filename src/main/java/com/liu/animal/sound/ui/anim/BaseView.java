package com.liu.animal.sound.ui.anim;

/**
 * 所有页面视图的基础接口，BaseMvpActivity实现它，BasePresenter通过getView持有它。
 * 具体页面的回调声明在各自的子接口里。
 */
public interface BaseView {
}
