/*
 * Holds the board size, the board's pixel origin and the game time, and derives one square piece
 * size from the screen when it is built. The game and the view both read this object: the game
 * places pieces from the origin and piece size, and the view scales bitmaps to that size. Nothing
 * changes after the constructor, so the piece size depends on the screen seen at construction.
 */
package com.liu.animal.sound.module.cleardigit;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Settings of the clear-digit board: how many pieces across and down, where the board starts on
 * the view (px), the game time, and the piece size worked out from the screen.
 */
public class ClearDigitConfig {

    /** Pieces in one row (columns). */
    private int xSize;
    /** Pieces in one column (rows). */
    private int ySize;
    /** Left edge of the board on the view, px. */
    private int beginX;
    /** Top edge of the board on the view, px. */
    private int beginY;
    /** Game time, ms. */
    private long gameTime;
    /**
     * Set in the constructor from the display and always equal to pieceHeight.
     */
    private int pieceWidth;
    private int pieceHeight;

    public ClearDigitConfig(int xSize, int ySize, int beginX, int beginY, long gameTime, Context context) {
        this.xSize = xSize;
        this.ySize = ySize;
        this.beginX = beginX;
        this.beginY = beginY;
        this.gameTime = gameTime;

        // Square pieces: the row fills the screen width less a margin of beginX on each side, and
        // the rows take at most two thirds of the screen height so the bar and banner still fit.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Integer division floors both sizes: on a 1080x1920 screen with beginX 20, beginY 100,
        // xSize 6 and ySize 8, byWidth is 1040/6 = 173 and byHeight is (1280-100)/8 = 147, so
        // pieces are 147 px.
        int byWidth = (metrics.widthPixels - 2 * beginX) / xSize;
        int byHeight = (metrics.heightPixels * 2 / 3 - beginY) / ySize;
        pieceWidth = Math.min(byWidth, byHeight);
        pieceHeight = pieceWidth;
    }

    public int getXSize() {
        return xSize;
    }

    public int getYSize() {
        return ySize;
    }

    public int getBeginX() {
        return beginX;
    }

    public int getBeginY() {
        return beginY;
    }

    public int getPieceWidth() {
        return pieceWidth;
    }

    public int getPieceHeight() {
        return pieceHeight;
    }
}
