/*
 * Groups the views that make up one animal on screen, together with an integer state starting at
 * 0.
 */
package com.liu.animal.sound.model;

import android.widget.FrameLayout;
import android.widget.ImageView;

public class AnimalViews {

    public FrameLayout container;
    public ImageView animalView;
    public ImageView hitEffect;
    public ImageView celebrateEffect;
    public ImageView smashEffect;

    public int state = 0;
}
