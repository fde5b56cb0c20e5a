/*
 * View contract with a single callback that refreshes the page from the settings.
 */
package com.liu.animal.sound.ui.anim;

/**
 * 首页与游戏菜单的视图，PatternChoosePresenter.refreshView通过reset让页面按设置刷新。
 */
public interface ResetView extends BaseView {

    void reset();
}
