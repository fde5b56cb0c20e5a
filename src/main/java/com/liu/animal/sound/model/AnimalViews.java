package com.liu.animal.sound.model;

import android.widget.FrameLayout;
import android.widget.ImageView;

public class AnimalViews {

    public FrameLayout container;
    public ImageView topLeftImage;
    public ImageView topRightImage;
    public ImageView bottomLeftImage;
    public ImageView bottomRightImage;

    /**
     * state starts at 0, and every view field starts null.
     */
    public int state = 0;
}
