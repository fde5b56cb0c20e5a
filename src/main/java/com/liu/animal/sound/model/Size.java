/*
 * Pairs two int values, item and category, which the constructor sets together.
 */
package com.liu.animal.sound.model;

public class Size {
    public int item;
    public int category;

    public Size(int item, int category) {
        this.item = item;
        this.category = category;
    }
}
