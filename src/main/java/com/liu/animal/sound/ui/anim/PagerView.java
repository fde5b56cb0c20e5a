/*
 * Callbacks DigitPresenter uses to run a round of dragging digits onto slots.
 */
package com.liu.animal.sound.ui.anim;

import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.model.Bounds;

import java.util.List;

/**
 * 移动数字（DigitPresenter）的视图：可拖动的数字和放置的位置。
 */
public interface PagerView extends BaseView {

    /**
     * 可拖动的数字，顺序与refreshItems的第一个列表相同
     */
    List<ImageView> getImageViews();

    /**
     * 放置的位置，顺序与refreshItems的第二个列表相同
     */
    List<? extends View> getSelectedViews();

    /**
     * 放对后显示第offset个位置
     */
    void showPage(int offset);

    /**
     * 在第offset个位置显示数字item
     */
    void addItem(int offset, Bounds item);

    /**
     * 新一轮前清空位置并重新显示所有数字
     */
    void clear();

    /**
     * Loads a round: allDigits orders the draggable digits and selectedDigits the slots. Offsets
     * given to showPage and addItem count in the selectedDigits order.
     */
    void refreshItems(List<Bounds> allDigits, List<Bounds> selectedDigits);
}
