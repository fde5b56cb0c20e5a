/*
 * Callbacks a fill-in game presenter uses to load, place and reset draggable animals and their
 * target slots.
 */
package com.liu.animal.sound.ui.anim;

import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.model.PatternConfig;

import java.util.List;

/**
 * 动物填空的视图：上方是可拖动的动物，下方是放置的位置。
 */
public interface ImageListView extends BaseView {

    /**
     * 可拖动的动物图片，顺序与refreshItems的第一个列表相同
     */
    List<ImageView> getImageViews();

    /**
     * 放置位置的视图，顺序与refreshItems的第二个列表相同。
     * 元素类型由调用方决定（FillGamePresenter按View读取，实现方可返回List<ImageView>）。
     */
    <T extends View> List<T> getSelectedViews();

    /**
     * 放对后显示第offset个位置
     */
    void showPage(int offset);

    /**
     * 在第offset个位置播放item的帧动画
     */
    void addItem(int offset, PatternConfig item);

    /**
     * Loads a round from two lists: topConfigs orders the draggable animals and btmConfigs the
     * slots. The offset given to showPage and addItem indexes into that slot order.
     */
    void refreshItems(List<PatternConfig> topConfigs, List<PatternConfig> btmConfigs);

    /**
     * 新一轮前清空位置并重新显示所有动物
     */
    void clear();
}
