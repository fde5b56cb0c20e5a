/*
 * Public-field record pairing frame ids and grouped id lists with an Animation, a label, and
 * background and song ids.
 */
package com.liu.animal.sound.model;

import android.view.animation.Animation;

import java.util.List;

/**
 * 帧动画配置
 */

public class FrameConfig {

    public List<Integer> frameIds;
    public List<List<Integer>> groups;
    public Animation animation;
    public String label;
    public int backgroundId;
    public int songId;
}
