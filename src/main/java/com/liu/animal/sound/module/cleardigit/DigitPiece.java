/*
 * Holds one board piece of the clear-digit game: the digit it shows, its grid cell by row and
 * column, and the pixel point where its image starts. Every value is set once in the constructor
 * and only read through getters.
 */
package com.liu.animal.sound.module.cleardigit;

import com.liu.animal.sound.R;

/**
 * One piece of the board: its digit, its cell (row, col) and its top-left corner on the view (px).
 */
public class DigitPiece {

    /** The ten digits and their piece drawables. */
    public enum Digit {
        ZERO(R.drawable.clear_digit_0),
        ONE(R.drawable.clear_digit_1),
        TWO(R.drawable.clear_digit_2),
        THREE(R.drawable.clear_digit_3),
        FOUR(R.drawable.clear_digit_4),
        FIVE(R.drawable.clear_digit_5),
        SIX(R.drawable.clear_digit_6),
        SEVEN(R.drawable.clear_digit_7),
        EIGHT(R.drawable.clear_digit_8),
        NINE(R.drawable.clear_digit_9);

        /**
         * Drawable of the piece image for this digit. The constants run in digit order, so
         * ZERO.ordinal() is 0 and NINE.ordinal() is 9.
         */
        private final int resId;

        Digit(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }

    private Digit digit;
    private int row;
    private int col;
    private int beginX;
    private int beginY;

    /**
     * Nothing is checked here: row, col and the pixel values are stored as given, and digit may be
     * null.
     */
    public DigitPiece(Digit digit, int row, int col, int beginX, int beginY) {
        this.digit = digit;
        this.row = row;
        this.col = col;
        this.beginX = beginX;
        this.beginY = beginY;
    }

    public Digit getDigit() {
        return digit;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getBeginX() {
        return beginX;
    }

    public int getBeginY() {
        return beginY;
    }
}
