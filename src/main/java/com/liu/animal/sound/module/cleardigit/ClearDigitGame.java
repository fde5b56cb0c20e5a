/*
 * Is the contract between the touch-handling view and a board implementation: start deals,
 * findPiece maps touches to pieces, and findLink decides whether a chosen pair can be cleared.
 */
package com.liu.animal.sound.module.cleardigit;

/**
 * The clear-digit game: deals the board, finds the piece under a touch point and the path that
 * joins two equal pieces.
 */
public interface ClearDigitGame {

    /** Deals a new board of shuffled digit pairs. */
    void start();

    /** The board the game reads, indexed [row][col]; a null cell is empty. */
    DigitPiece[][] getBoard();

    /** Whether any piece is left on the board. */
    boolean hasRemainingPieces();

    /** The piece under the point (px on the view), or null. */
    DigitPiece findPiece(float x, float y);

    /** The path joining two pieces of the same digit with at most two turns, or null. */
    PieceLink findLink(DigitPiece one, DigitPiece two);

    /**
     * The same settings object that placed the pieces, which the view uses for bitmap scaling and
     * the selection frame.
     */
    ClearDigitConfig getConfig();
}
