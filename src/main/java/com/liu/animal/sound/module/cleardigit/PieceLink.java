/*
 * Wraps the ordered pixel points of one link path between two pieces.
 */
package com.liu.animal.sound.module.cleardigit;

import android.graphics.Point;

import java.util.List;

/**
 * The path joining two cleared pieces: the centres (px) of its start cell, turning cells and end
 * cell, in order. Cells of the ring just outside the board may be among them.
 */
public class PieceLink {

    private List<Point> linkPoints;

    public PieceLink(List<Point> linkPoints) {
        // The list is kept as passed, not copied, so later changes by the caller show through
        // getLinkPoints.
        this.linkPoints = linkPoints;
    }

    public List<Point> getLinkPoints() {
        return linkPoints;
    }
}
