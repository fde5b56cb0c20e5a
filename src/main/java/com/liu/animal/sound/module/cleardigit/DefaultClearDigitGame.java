/*
 * Deals a shuffled board of digit pairs laid out row by row, maps touch points to cells by
 * dividing by the piece size, and searches for a connecting path of no, one, then two turns.
 * findLink works in cell coordinates through isEmpty and isLineClear, where cells outside the
 * board count as empty, and only at the end does toLink turn the chosen cells into pixel centres.
 * The board is read straight by the view through getBoard, so any cell set to null in it
 * disappears on the next redraw.
 */
package com.liu.animal.sound.module.cleardigit;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The clear-digit game on a board of config.getYSize() rows by config.getXSize() columns. Two
 * pieces of the same digit join when a path of empty cells with at most two turns runs between
 * them; the ring of cells just outside the board counts as empty.
 */
public class DefaultClearDigitGame implements ClearDigitGame {

    private ClearDigitConfig config;
    private DigitPiece[][] board;

    public DefaultClearDigitGame(ClearDigitConfig config) {
        this.config = config;
        // Empty until start deals, so touches before then find nothing.
        board = new DigitPiece[config.getYSize()][config.getXSize()];
    }

    @Override
    public void start() {
        int rows = config.getYSize();
        int cols = config.getXSize();
        // Pairs take the digits in turn, so each digit comes up about as often as the others. With
        // an odd cell count the last cell stays empty.
        List<DigitPiece.Digit> digits = new ArrayList<>();
        DigitPiece.Digit[] all = DigitPiece.Digit.values();
        // Each pass adds two equal digits, cycling through all of them: on a 6x8 board 24 passes
        // run, and with five digits each digit gets about five pairs.
        for (int i = 0; i < rows * cols / 2; i++) {
            digits.add(all[i % all.length]);
            digits.add(all[i % all.length]);
        }
        Collections.shuffle(digits);

        board = new DigitPiece[rows][cols];
        for (int i = 0; i < digits.size(); i++) {
            // Row-major fill: with 6 columns, i = 13 goes to row 2, col 1, at pixel beginX + w and
            // beginY + 2h.
            int row = i / cols;
            int col = i % cols;
            board[row][col] = new DigitPiece(digits.get(i), row, col,
                    config.getBeginX() + col * config.getPieceWidth(),
                    config.getBeginY() + row * config.getPieceHeight());
        }
    }

    @Override
    public DigitPiece[][] getBoard() {
        return board;
    }

    @Override
    public boolean hasRemainingPieces() {
        for (DigitPiece[] row : board) {
            for (DigitPiece piece : row) {
                if (piece != null) return true;
            }
        }
        return false;
    }

    @Override
    public DigitPiece findPiece(float x, float y) {
        float relativeX = x - config.getBeginX();
        float relativeY = y - config.getBeginY();
        // Checked before the cast because (int) truncates toward zero, so a point at -0.5 would
        // otherwise land in column 0.
        if (relativeX < 0 || relativeY < 0) return null;
        int col = (int) (relativeX / config.getPieceWidth());
        int row = (int) (relativeY / config.getPieceHeight());
        // Points past the right or bottom edge give indexes beyond the array, so they return null
        // too.
        if (row >= config.getYSize() || col >= config.getXSize()) return null;
        return board[row][col];
    }

    @Override
    public PieceLink findLink(DigitPiece one, DigitPiece two) {
        // Also rejects passing the same piece twice; pieces of different digits never join.
        if (one == two || one.getDigit() != two.getDigit()) return null;
        int r1 = one.getRow();
        int c1 = one.getCol();
        int r2 = two.getRow();
        int c2 = two.getCol();
        if (r1 == r2 && c1 == c2) return null;

        // No turn: same row or column with nothing between.
        if ((r1 == r2 || c1 == c2) && isLineClear(r1, c1, r2, c2)) {
            return toLink(new int[][]{{r1, c1}, {r2, c2}});
        }

        // One turn: the corner shares a row with one piece and a column with the other.
        if (isEmpty(r1, c2) && isLineClear(r1, c1, r1, c2) && isLineClear(r1, c2, r2, c2)) {
            return toLink(new int[][]{{r1, c1}, {r1, c2}, {r2, c2}});
        }
        if (isEmpty(r2, c1) && isLineClear(r1, c1, r2, c1) && isLineClear(r2, c1, r2, c2)) {
            return toLink(new int[][]{{r1, c1}, {r2, c1}, {r2, c2}});
        }

        // Two turns: a middle segment along some row or column, the ring outside the board
        // included. The shortest such path is taken.
        int[][] best = null;
        int bestLength = Integer.MAX_VALUE;
        // Rows -1 and ySize are the ring outside the board; a row through either piece fails
        // isEmpty at that piece, so it is left to the one-turn checks.
        for (int row = -1; row <= config.getYSize(); row++) {
            if (isEmpty(row, c1) && isEmpty(row, c2) && isLineClear(r1, c1, row, c1)
                    && isLineClear(row, c1, row, c2) && isLineClear(row, c2, r2, c2)) {
                // Counts cells walked: pieces at (2,1) and (4,3) routed over row -1 give 3 + 2 + 5
                // = 10.
                int length = Math.abs(row - r1) + Math.abs(c2 - c1) + Math.abs(r2 - row);
                // Strict less-than keeps the first path among equal lengths, and rows are scanned
                // before columns.
                if (length < bestLength) {
                    bestLength = length;
                    best = new int[][]{{r1, c1}, {row, c1}, {row, c2}, {r2, c2}};
                }
            }
        }
        for (int col = -1; col <= config.getXSize(); col++) {
            if (isEmpty(r1, col) && isEmpty(r2, col) && isLineClear(r1, c1, r1, col)
                    && isLineClear(r1, col, r2, col) && isLineClear(r2, col, r2, c2)) {
                int length = Math.abs(col - c1) + Math.abs(r2 - r1) + Math.abs(c2 - col);
                if (length < bestLength) {
                    bestLength = length;
                    best = new int[][]{{r1, c1}, {r1, col}, {r2, col}, {r2, c2}};
                }
            }
        }
        return best == null ? null : toLink(best);
    }

    @Override
    public ClearDigitConfig getConfig() {
        return config;
    }

    /** A cell is empty when it holds no piece or lies outside the board. */
    private boolean isEmpty(int row, int col) {
        // Out-of-range cells, including the ring at -1 and at the size, count as empty, so paths
        // may run round the board.
        if (row < 0 || row >= config.getYSize() || col < 0 || col >= config.getXSize()) return true;
        return board[row][col] == null;
    }

    /** Whether every cell strictly between two cells of one row or one column is empty. */
    private boolean isLineClear(int r1, int c1, int r2, int c2) {
        if (r1 == r2) {
            // Adjacent cells leave the loop empty and count as clear.
            for (int col = Math.min(c1, c2) + 1; col < Math.max(c1, c2); col++) {
                if (!isEmpty(r1, col)) return false;
            }
            return true;
        }
        if (c1 == c2) {
            for (int row = Math.min(r1, r2) + 1; row < Math.max(r1, r2); row++) {
                if (!isEmpty(row, c1)) return false;
            }
            return true;
        }
        // Cells on neither a shared row nor a shared column never count as a straight line.
        return false;
    }

    /** Turns cells (row, col) into their centres on the view. */
    private PieceLink toLink(int[][] cells) {
        List<Point> points = new ArrayList<>();
        for (int[] cell : cells) {
            // Ring cells map outside the board: column -1 gives beginX - w/2, which may be
            // negative, so the view clamps it.
            points.add(new Point(
                    config.getBeginX() + cell[1] * config.getPieceWidth() + config.getPieceWidth() / 2,
                    config.getBeginY() + cell[0] * config.getPieceHeight() + config.getPieceHeight() / 2));
        }
        return new PieceLink(points);
    }
}
