/*
 * Tests the digit-clearing game. The first test drives the whole screen: it reads the game through
 * reflection and waits for the worker thread that loads sounds to deal the board. It then checks
 * the 9 by 8 board of pairs, the seconds timer and reset. Next it replaces the board with two
 * hand-placed pairs and taps them, to show that only equal linked digits clear and that an empty
 * board deals again. The second test calls findLink directly on a fresh game. It counts the path
 * points of links with no, one and two turns, including a route through the ring above the board,
 * and shows that a three-turn path is refused. place and tap compute cell pixels from the game's
 * config, so placed pieces and touches match what the view draws.
 */
package com.liu.animal.sound.digit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.liu.animal.sound.R;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.ClearDigitActivity;
import com.liu.animal.sound.module.cleardigit.ClearDigitConfig;
import com.liu.animal.sound.module.cleardigit.ClearDigitGame;
import com.liu.animal.sound.module.cleardigit.ClearDigitView;
import com.liu.animal.sound.module.cleardigit.DefaultClearDigitGame;
import com.liu.animal.sound.module.cleardigit.DigitPiece;
import com.liu.animal.sound.module.cleardigit.DigitPiece.Digit;
import com.liu.animal.sound.module.cleardigit.PieceLink;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Uses Robolectric so that the activity, its view and the paused main looper run off-device.
 */
@RunWith(RobolectricTestRunner.class)
public class ClearDigitTest {

    @Before
    public void setUp() {
        TestMedia.register();
    }

    @Test
    public void touchesClearEqualLinkedPairsAndAnEmptyBoardDealsAgain() throws Exception {
        ClearDigitActivity activity = Robolectric.buildActivity(ClearDigitActivity.class).setup().get();
        ClearDigitView view = activity.findViewById(R.id.clear_digit_view);
        TextView time = activity.findViewById(R.id.tv_time);
        // The game sits in a private field, so it is read through reflection.
        Field field = ClearDigitActivity.class.getDeclaredField("mClearDigitGame");
        field.setAccessible(true);
        ClearDigitGame game = (ClearDigitGame) field.get(activity);
        // Sounds load on a worker thread; the board is dealt when it reports back.
        for (long end = System.currentTimeMillis() + 5000; !game.hasRemainingPieces() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }

        // A full 8 x 9 board of pairs, and the timer counts seconds.
        DigitPiece[][] board = game.getBoard();
        assertEquals(9, board.length);
        Map<Digit, Integer> counts = new HashMap<>();
        for (DigitPiece[] row : board) {
            assertEquals(8, row.length);
            for (DigitPiece piece : row) counts.merge(piece.getDigit(), 1, Integer::sum);
        }
        // Every digit appears an even number of times, so the whole board can be cleared in pairs.
        for (int count : counts.values()) assertEquals(0, count % 2);
        assertEquals("0", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three simulated seconds advance the timer text from 0 to 3.
        assertEquals("3", time.getText().toString());

        // Reset deals a new board and starts the timer again.
        activity.findViewById(R.id.tv_reset).performClick();
        // Reset must install a new board array, not refill the old one.
        assertNotSame(board, game.getBoard());
        assertEquals("0", time.getText().toString());

        // Leave two pairs: ONE _ TWO _ ONE in row 0 and TWO at (5, 5).
        board = game.getBoard();
        // Emptying every cell leaves only the four pieces placed next.
        for (DigitPiece[] row : board) Arrays.fill(row, null);
        DigitPiece oneLeft = place(game, Digit.ONE, 0, 0);
        DigitPiece twoMiddle = place(game, Digit.TWO, 0, 1);
        DigitPiece oneRight = place(game, Digit.ONE, 0, 2);
        DigitPiece twoLow = place(game, Digit.TWO, 5, 5);

        // Two different digits clear none.
        tap(view, oneLeft);
        tap(view, twoMiddle);
        // A mismatched pair leaves both pieces in place.
        assertNotNull(board[0][0]);
        assertNotNull(board[0][1]);

        // The two ONEs join round TWO through the ring above the board.
        tap(view, oneLeft);
        tap(view, oneRight);
        // The ONEs at (0,0) and (0,2) clear even though the TWO sits between them, so the link
        // went around it.
        assertNull(board[0][0]);
        assertNull(board[0][2]);
        assertNotNull(board[0][1]);

        // The last pair empties the board: a new one is dealt and the timer restarts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two seconds after the reset, the timer reads 2, so the restart below is visible.
        assertEquals("2", time.getText().toString());
        tap(view, twoMiddle);
        tap(view, twoLow);
        // Clearing the last pair deals a new board array that holds pieces again.
        assertNotSame(board, game.getBoard());
        assertTrue(game.hasRemainingPieces());
        assertEquals("0", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", time.getText().toString());
    }

    @Test
    public void findLinkAllowsAtMostTwoTurnsBetweenEqualDigits() {
        // The first two arguments give the 8 by 9 board that place() fills below.
        ClearDigitConfig config = new ClearDigitConfig(8, 9, 2, 10, 100000L, RuntimeEnvironment.getApplication());
        DefaultClearDigitGame game = new DefaultClearDigitGame(config);

        // No turn: neighbours in a row.
        assertEquals(2, game.findLink(place(game, Digit.ONE, 0, 0), place(game, Digit.ONE, 0, 1)).getLinkPoints().size());
        // Different digits never join.
        assertNull(game.findLink(game.getBoard()[0][1], place(game, Digit.TWO, 0, 2)));
        // One turn.
        assertEquals(3, game.findLink(place(game, Digit.THREE, 2, 2), place(game, Digit.THREE, 4, 4)).getLinkPoints().size());
        // Two turns inside the board, when both corners are taken.
        place(game, Digit.NINE, 2, 4);
        place(game, Digit.NINE, 4, 2);
        assertEquals(4, game.findLink(game.getBoard()[2][2], game.getBoard()[4][4]).getLinkPoints().size());

        // Two turns through the ring above the board: row 0 and row 1 are blocked between them.
        game = new DefaultClearDigitGame(config);
        // The NINE at (0,1) blocks row 0, and the NINEs at (1,0) and (1,3) block the way down,
        // leaving only the route above.
        place(game, Digit.NINE, 0, 1);
        place(game, Digit.NINE, 1, 0);
        place(game, Digit.NINE, 1, 3);
        PieceLink ring = game.findLink(place(game, Digit.FIVE, 0, 0), place(game, Digit.FIVE, 0, 3));
        assertEquals(4, ring.getLinkPoints().size());
        // Both middle points lie above beginY, that is, outside the board in the ring above it.
        assertTrue(ring.getLinkPoints().get(1).y < config.getBeginY());
        assertTrue(ring.getLinkPoints().get(2).y < config.getBeginY());

        // Three turns are refused: a full board with only the path
        // (2,2) -> (2,3) -> (4,3) -> (4,5) -> (6,5) empty.
        game = new DefaultClearDigitGame(config);
        for (int row = 0; row < 9; row++) {
            for (int col = 0; col < 8; col++) place(game, Digit.NINE, row, col);
        }
        for (int[] cell : new int[][]{{2, 3}, {3, 3}, {4, 3}, {4, 4}, {4, 5}, {5, 5}}) {
            game.getBoard()[cell[0]][cell[1]] = null;
        }
        // The only empty path needs three turns, so findLink returns null.
        assertNull(game.findLink(place(game, Digit.SIX, 2, 2), place(game, Digit.SIX, 6, 5)));
    }

    private static DigitPiece place(ClearDigitGame game, Digit digit, int row, int col) {
        ClearDigitConfig config = game.getConfig();
        DigitPiece piece = new DigitPiece(digit, row, col,
                config.getBeginX() + col * config.getPieceWidth(), config.getBeginY() + row * config.getPieceHeight());
        // This overwrites any piece already in the cell.
        game.getBoard()[row][col] = piece;
        return piece;
    }

    private static void tap(ClearDigitView view, DigitPiece piece) {
        // One pixel inside the piece's top-left corner, so the touch falls in that cell.
        float x = piece.getBeginX() + 1;
        float y = piece.getBeginY() + 1;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the view posted, such as clearing or dealing, before the test checks the
        // board.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
