/*
 * Callbacks GraphFillPresenter uses to drive a drag-and-drop round of shape cards and target
 * groups.
 */
package com.liu.animal.sound.ui.anim;

import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.model.Size;

import java.util.List;

/**
 * 图形填充（GraphFillPresenter）的视图：可拖动的卡片和放置的分组。
 */
public interface GalleryView extends BaseView {

    /**
     * 可拖动的卡片，顺序与refreshItems的第一个列表相同
     */
    List<ImageView> getImageViews();

    /**
     * 放置的分组，顺序与refreshItems的第二个列表相同
     */
    List<? extends View> getSelectedViews();

    /**
     * 放对后显示第offset个分组
     */
    void showPage(int offset);

    /**
     * 新一轮前清空分组并重新显示所有卡片
     */
    void clear();

    /**
     * Loads a round: cards supplies the draggable cards and answerCards the target groups. These
     * list orders fix the indexes used by getImageViews, getSelectedViews and showPage.
     */
    void refreshItems(List<Size> cards, List<Size> answerCards);
}
