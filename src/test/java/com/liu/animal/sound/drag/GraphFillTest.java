/*
 * Plays the graph-fill screen by dragging its three cards onto three slots. slotOf matches a card
 * to the slot whose drawable came from the same resource, so each test sets slots first. The main
 * test checks that a drop too far away and a drop on the wrong slot both send the card home. It
 * then plays three rounds of three matches, refilled after 2 s, and expects the tenth match to
 * make back show the quit dialog. Another test checks the drop limit in dp on an xhdpi screen, and
 * the last leaves while sounds load through HeldPool.
 */
package com.liu.animal.sound.drag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.liu.animal.sound.HeldPool;
import com.liu.animal.sound.R;
import com.liu.animal.sound.ScreenSteps;
import com.liu.animal.sound.TestMedia;
import com.liu.animal.sound.activity.GraphFillActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Collections;

/** Gated screen: started directly. */
@RunWith(RobolectricTestRunner.class)
public class GraphFillTest {
    /**
     * Set by each test before slotOf is called; slotOf would fail on null otherwise.
     */
    private ImageView[] slots;

    @Before
    public void setUp() {
        TestMedia.register();
    }

    @Test
    public void cardsGoOntoTheirGroupRoundAfterRoundAndTenShowTheDialogOnBack() throws Exception {
        GraphFillActivity activity = Robolectric.buildActivity(GraphFillActivity.class).setup().get();
        ImageView[] cards = {activity.findViewById(R.id.graph_card_1),
                activity.findViewById(R.id.graph_card_2), activity.findViewById(R.id.graph_card_3)};
        slots = new ImageView[]{activity.findViewById(R.id.graph_slot_1),
                activity.findViewById(R.id.graph_slot_2), activity.findViewById(R.id.graph_slot_3)};
        ScreenSteps.awaitLoaded();

        // 75 px off its slot (the limit is 70), then onto another card's slot: back home, nothing matched
        ImageView card = cards[0];
        float homeX = card.getX(), homeY = card.getY();
        // A dy of -75 puts the card 75 px above its own slot, which is beyond the 70 px limit.
        Drag.near(card, slots[slotOf(card)], 0, -75);
        // (slot + 1) % 3 picks a different slot; for example, slot 2 gives slot 0.
        Drag.near(card, slots[(slotOf(card) + 1) % 3], 0, 0);
        assertEquals(homeX, card.getX(), 0f);
        assertEquals(homeY, card.getY(), 0f);
        assertEquals(View.VISIBLE, card.getVisibility());
        // Every slot still carries a colour filter, so neither drop matched.
        for (ImageView slot : slots) assertNotNull(slot.getColorFilter());

        for (int round = 0; round < 3; round++) {
            for (ImageView c : cards) {
                int slot = slotOf(c);
                // An offset of 30 px on each axis stays inside the 70 px limit.
                Drag.near(c, slots[slot], -30, 30);
                assertEquals(View.GONE, c.getVisibility());
                // A matched slot loses its colour filter.
                assertNull(slots[slot].getColorFilter());
            }
            // Advances the looper 2000 ms so the next round's cards are laid out.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
            for (ImageView c : cards) assertEquals(View.VISIBLE, c.getVisibility());
            // A filter on slot 0 again shows that the slots were reset for the new round.
            assertNotNull(slots[0].getColorFilter());
        }
        // After nine matches the presenter does not handle back, so back would simply leave.
        assertFalse("nine matched: back leaves", activity.getPresenter().handleBackPress());

        // The tenth match, which must make the next back press show the dialog.
        Drag.near(cards[2], slots[slotOf(cards[2])], 0, 0);
        activity.onBackPressed();
        ScreenSteps.quitDialogNamesTenAndLeaves(activity);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void onADenseScreenTheDropLimitStaysSeventyDp() throws Exception {
        GraphFillActivity activity = Robolectric.buildActivity(GraphFillActivity.class).setup().get();
        ImageView card = activity.findViewById(R.id.graph_card_1);
        slots = new ImageView[]{activity.findViewById(R.id.graph_slot_1),
                activity.findViewById(R.id.graph_slot_2), activity.findViewById(R.id.graph_slot_3)};
        ScreenSteps.awaitLoaded();
        // xhdpi has 2 px per dp, so the 70 dp limit is 140 px. An offset of 150 px is beyond it,
        // while 130 px (65 dp) is inside.
        Drag.near(card, slots[slotOf(card)], 0, -150); // 75 dp off
        assertEquals(View.VISIBLE, card.getVisibility());
        Drag.near(card, slots[slotOf(card)], 0, -130); // 65 dp off
        assertEquals(View.GONE, card.getVisibility());
    }

    @Test
    @Config(shadows = HeldPool.class)
    public void leavingWhileSoundsLoadCrashesNoLoader() throws Exception {
        assertEquals(Collections.emptyList(),
                HeldPool.leaveWhileLoading(() -> Robolectric.buildActivity(GraphFillActivity.class).setup(), 0));
    }

    /** The slot that shows the card's picture. */
    private int slotOf(ImageView card) {
        // The resource id the card's drawable was created from, compared against each slot's.
        int image = shadowOf(card.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < slots.length; i++) {
            if (shadowOf(slots[i].getDrawable()).getCreatedFromResId() == image) return i;
        }
        // Fails the test if no slot shows the card's picture.
        throw new AssertionError("no slot shows the card");
    }
}
