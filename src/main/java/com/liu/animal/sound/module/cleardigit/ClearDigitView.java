/*
 * Paints the game's board each redraw from gameService.getBoard(), placing each piece's bitmap at
 * its stored pixel origin. The caller wires a game in with setGameService, marks the selection
 * with setSelectedPiece and hands over a cleared pair's path with setLinkInfo. onDraw consumes
 * that path, so it appears on only one frame. Bitmaps are decoded and scaled once in
 * setGameService, so drawing does no decoding.
 */
package com.liu.animal.sound.module.cleardigit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import java.util.List;

/**
 * Draws the clear-digit board, a frame round the selected piece and the path of the last cleared
 * pair.
 */
public class ClearDigitView extends View {

    /**
     * Must be set before the first draw, since onDraw and resetLinks call it without a null check.
     */
    private ClearDigitGame gameService;
    private DigitPiece selectedPiece;
    /**
     * Cell-centre points from the game; onDraw sets this back to null after drawing it.
     */
    private PieceLink linkInfo;
    /** Piece bitmaps scaled to the piece size, keyed by drawable id. */
    private SparseArray<Bitmap> bitmaps = new SparseArray<>();
    private Paint linkPaint;
    private Paint selectPaint;

    public ClearDigitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linkPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linkPaint.setColor(Color.RED);
        linkPaint.setStrokeWidth(8);
        linkPaint.setStrokeCap(Paint.Cap.ROUND);

        selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectPaint.setColor(Color.YELLOW);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(6);
    }

    public void setGameService(ClearDigitGame gameService) {
        this.gameService = gameService;
        ClearDigitConfig config = gameService.getConfig();
        // One scaled bitmap per digit, so every piece of a digit shares one bitmap and the map
        // holds exactly Digit.values().length entries.
        for (DigitPiece.Digit digit : DigitPiece.Digit.values()) {
            Bitmap source = BitmapFactory.decodeResource(getResources(), digit.getResId());
            bitmaps.put(digit.getResId(), Bitmap.createScaledBitmap(source,
                    config.getPieceWidth(), config.getPieceHeight(), true));
        }
    }

    public void setSelectedPiece(DigitPiece selectedPiece) {
        this.selectedPiece = selectedPiece;
    }

    /** The path to draw on the next redraw; it is drawn once. */
    public void setLinkInfo(PieceLink linkInfo) {
        this.linkInfo = linkInfo;
    }

    /** Drops the path and selection and deals a new board. */
    public void resetLinks() {
        linkInfo = null;
        selectedPiece = null;
        gameService.start();
        // postInvalidate lets this reset run from any thread, unlike invalidate.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ClearDigitConfig config = gameService.getConfig();
        for (DigitPiece[] row : gameService.getBoard()) {
            for (DigitPiece piece : row) {
                if (piece == null) continue;
                // The lookup relies on setGameService having filled the map for every digit's
                // resource id.
                canvas.drawBitmap(bitmaps.get(piece.getDigit().getResId()),
                        piece.getBeginX(), piece.getBeginY(), null);
            }
        }

        if (selectedPiece != null) {
            // The frame covers exactly the piece's cell, using the same size the bitmaps were
            // scaled to.
            canvas.drawRect(selectedPiece.getBeginX(), selectedPiece.getBeginY(),
                    selectedPiece.getBeginX() + config.getPieceWidth(),
                    selectedPiece.getBeginY() + config.getPieceHeight(), selectPaint);
        }

        if (linkInfo != null) {
            // Points on the ring outside the board may lie past the view's edge; they are pulled
            // in so the line stays visible.
            List<Point> points = linkInfo.getLinkPoints();
            // Consecutive points make the segments: a two-turn path has four points and so three
            // lines.
            for (int i = 0; i < points.size() - 1; i++) {
                Point from = points.get(i);
                Point to = points.get(i + 1);
                canvas.drawLine(clampX(from.x), clampY(from.y), clampX(to.x), clampY(to.y), linkPaint);
            }
            // The path shows until the next redraw, which touch up brings.
            linkInfo = null;
        }
    }

    private float clampX(int x) {
        float half = linkPaint.getStrokeWidth() / 2;
        // With stroke width 8 the margin is 4: on a 1080 px wide view, x = -50 draws at 4 and x =
        // 1100 at 1076, so the whole stroke stays inside the view.
        return Math.max(half, Math.min(x, getWidth() - half));
    }

    private float clampY(int y) {
        float half = linkPaint.getStrokeWidth() / 2;
        return Math.max(half, Math.min(y, getHeight() - half));
    }
}
