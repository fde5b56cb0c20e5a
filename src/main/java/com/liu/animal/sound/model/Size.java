package com.liu.animal.sound.model;

public class Size {
    /**
     * The fields stay public and mutable after construction, and there are no range checks.
     */
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
