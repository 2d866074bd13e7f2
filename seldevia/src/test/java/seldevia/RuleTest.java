/*
 * Checks the rules a stopped Process follows for repairs by calling its methods directly. start
 * opens a run with clicks at 12000 and 60000 and takes the stop at 12000. select sets the
 * selection arrays and builds the repair on the event thread. All tests share that Process, and
 * the last one replaces it with the stop at its own frame, so each test resets the selections
 * through select.
 */
package seldevia;

import static org.junit.Assert.*;
import static seldevia.ReviewGui.*;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import realtime.Gui;

// The rules the review rests on, at a manual repair stop of a running SeldeVia: which selections build a repair,
// what undo restores, and when a repair waits for a stop rather than being applied.

public class RuleTest {

    static CRController c;
    static Process p;

    @BeforeClass
    public static void start () throws Exception {
        c = ReviewGui.start ("rules", false, 12000, 60000);
        p = at (c, 12000);
    }

    // Select frames a..b in a channel (0 left, 1 right) as Display does, the other channel empty, and build the repair

    static boolean select (int channel, int a, int b) {
        // The other channel is emptied and rebuilt first, so only the chosen channel can leave a
        // repair pending.
        int[][] info = {Gui.field (p, "mLinfo"), Gui.field (p, "mRinfo")};
        boolean[] built = new boolean[1];
        Gui.onEdt (() -> {
            info[1 - channel][1] = info[1 - channel][0];
            p.constructRepair (1 - channel);
            info[channel][0] = a;
            info[channel][1] = b;
            built[0] = p.constructRepair (channel);
        });
        // constructRepair's result must match whether a repair is now pending.
        assertEquals (built[0], p.repairPending ());
        return built[0];
    }

    @Test
    public void aRepairIsBuiltOnlyForASelectionOf1To2048FramesInTheEditableWindow () {
        int first = Gui.field (p, "mEditFirst"), last = Gui.field (p, "mEditLast"), a = first + 100;
        assertTrue (last - first > 4096);
        // A 0-frame selection and one of 2049 frames fail while 2048 succeeds; selections across
        // either edge of the editable window fail, and one ending exactly at mEditLast succeeds.
        assertFalse (select (0, a, a));
        assertFalse (select (0, a, a + 2049));
        assertTrue (select (0, a, a + 2048));
        assertFalse (select (1, first - 10, first + 10));
        assertFalse (select (1, last - 10, last + 10));
        assertTrue (select (1, last - 12, last));
    }

    @Test
    public void undoRestoresTheRepairUnderAPositionAndOffersItAgainAndFindsNoneElsewhere () {
        int a = Gui.<Integer>field (p, "mEditFirst") + 700;
        int[] ls = Gui.field (p, "mLsamples"), lo = Gui.field (p, "mLoriginal"), li = Gui.field (p, "mLinfo");
        byte[] flags = Gui.field (p, "mFlags");
        assertTrue (select (0, a, a + 10));
        // Applies the left repair; its ten values are kept for comparison.
        p.fixSamples (true, false);
        int[] fixed = new int[10];
        for (int i = 0; i < 10; i++) fixed[i] = slot (ls, a + i);
        assertNotEquals (slot (lo, a + 5), slot (ls, a + 5));
        // The left selection is emptied, so undo must find the repair from the position alone.
        li[1] = li[0];

        // Undo inside the repair restores all ten frames and clears bit 1, then selects and offers
        // the same repair again with the same fixed values.
        assertTrue (p.undoSamples (a + 5, 0));
        for (int i = a; i < a + 10; i++) assertEquals (slot (lo, i), slot (ls, i));
        assertEquals (0, flags[(a + 5) & (flags.length - 1)] & 1);
        assertArrayEquals (new int[] {a, a + 10}, li);
        assertTrue (p.repairPending ());
        assertArrayEquals (fixed, Arrays.copyOf (Gui.<int[]>field (p, "mLfixed"), 10));

        // A second undo there, and positions outside any repair, find nothing and change nothing.
        assertFalse (p.undoSamples (a + 5, 0));
        assertFalse (p.undoSamples (0, a + 5));
        assertFalse (p.undoSamples (0, 0));
        for (int i = a; i < a + 10; i++) assertEquals (slot (lo, i), slot (ls, i));
    }

    @Test
    public void aRepairWithinAutoRepairIsAppliedAWiderOneWaitsUnappliedForAStopAndFixSamplesAppliesIt () {
        int a = Gui.<Integer>field (p, "mEditFirst") + 300, w = a + 400;
        int[] ls = Gui.field (p, "mLsamples"), lo = Gui.field (p, "mLoriginal");
        int[] rs = Gui.field (p, "mRsamples"), ro = Gui.field (p, "mRoriginal");
        byte[] flags = Gui.field (p, "mFlags");
        // An empty left selection, so nothing is pending before the exports.
        select (0, a, a);
        int[] narrow = new int[4], wide = new int[12], nf = new int[12];
        Arrays.fill (nf, 1);
        for (int i = 0; i < 4; i++) narrow[i] = slot (lo, a + i) + 1000;
        for (int i = 0; i < 12; i++) wide[i] = slot (ro, w + i) - 1000;

        // A 4-frame repair is applied at once; a 12-frame one is neither applied nor pending.
        p.exportRepair (0, a, a + 4, narrow, nf);
        assertEquals (narrow[2], slot (ls, a + 2));
        assertEquals (1, flags[(a + 2) & (flags.length - 1)] & 3);
        assertFalse (p.repairPending ());

        p.exportRepair (1, w, w + 12, wide, nf);
        assertEquals (slot (ro, w + 2), slot (rs, w + 2));
        assertEquals (0, flags[(w + 2) & (flags.length - 1)] & 2);
        assertFalse (p.repairPending ());

        // The stop at w takes up the held repair as the right selection with its values still
        // unapplied, and fixSamples (false, true) then applies it.
        p = at (c, w);
        assertArrayEquals (new int[] {w, w + 12}, Gui.<int[]>field (p, "mRinfo"));
        assertEquals (slot (ro, w + 2), slot (rs, w + 2));
        assertArrayEquals (wide, Arrays.copyOf (Gui.<int[]>field (p, "mRfixed"), 12));
        p.fixSamples (false, true);
        assertFalse (p.repairPending ());
        assertEquals (wide[2], slot (rs, w + 2));
        assertEquals (2, flags[(w + 2) & (flags.length - 1)] & 2);
    }
}
