/*
 * Public-field settings record: title, score, level, duration, grid rows and columns, image ids
 * and sound id.
 */
package com.liu.animal.sound.model;

import java.util.List;

/**
 * 玩法配置
 */

public class PatternConfig {

    public String title;
    public int score;
    public int level;

    public int duration;

    public int rows;
    public int columns;

    public List<Integer> imageIds;

    public int soundId;

}
