package com.liu.animal.sound.module.cleardigit;

/**
 * One piece of the board: its digit, its cell (row, col) and its top-left corner on the view (px).
 */
public class DigitPiece {

    /** The ten digits and their piece drawables. */
    public enum Digit {
        ZERO(2131165397),
        ONE(2131165398),
        TWO(2131165399),
        THREE(2131165400),
        FOUR(2131165401),
        FIVE(2131165402),
        SIX(2131165403),
        SEVEN(2131165404),
        EIGHT(2131165405),
        NINE(2131165406);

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
