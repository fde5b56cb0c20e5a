/*
 * Mutable holder for four integer edges: left, top, right and bottom.
 */
package com.liu.animal.sound.model;

public class Bounds {

    public int left;
    public int top;
    public int right;
    public int bottom;
}
