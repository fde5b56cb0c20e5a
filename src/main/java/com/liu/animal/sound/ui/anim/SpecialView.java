package com.liu.animal.sound.ui.anim;

import android.view.animation.Animation;

import com.liu.animal.sound.model.PatternConfig;

import java.util.List;

/**
 * 辨别动物的视图
 */
public interface SpecialView extends BaseView {

    /**
     * 本轮的三个动物，顺序对应答案1、2、3
     */
    void setItems(List<PatternConfig> patterns);

    /**
     * 显示对错图片（drawable资源id）并播放动画
     */
    void showAnswerMark(int resId, Animation animation);

    /**
     * 分数文字
     */
    void setScoreText(String text);
}
