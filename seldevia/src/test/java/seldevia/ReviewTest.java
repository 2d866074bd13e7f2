/*
 * Drives one review session through ReviewGui and checks it at each stop. start opens the session
 * with the six clicks and reads the display, the Fix and Accept buttons and the menus by field
 * name. Each test, run in name order, takes the stop at its click through at and works on the
 * Process it returns. The shared handles and the repaired table carry state from test to test: a
 * test that leaves a repair applied or accepted records it there, so the last test can count
 * repairs per channel and compare the output file frame by frame. The helpers at the bottom wait
 * for the sound bar's timer thread and the player's threads, and rebuild the bytes a play should
 * write.
 */
package seldevia;

import static org.junit.Assert.*;
import static seldevia.ReviewGui.*;

import java.awt.Button;
import java.awt.MenuItem;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import realtime.Gui;
import selmeria.Controller;
import selmeria.SoundBarTimer;
import selmeria.SoundTracker;
import selmeria.Strings;

// The review, in one start: Auto repair 5 stops at each of six wide clicks, each test takes the next stop,
// and the last one checks the output file and the statistics against what the others left.

@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class ReviewTest {

    // Clicks 12000 frames apart; f_ looks at output frames within 40 of each, the left click at
    // the frame itself and the right one a frame later, so they must stay more than 80 apart.
    static final int[] CLICKS = {12000, 24000, 36000, 48000, 60000, 72000};
    // The stop tests accept a repaired sample within CLICK / 8 of the sample minus CLICK; the
    // output check uses CLICK / 16.
    static final int CLICK = 1 << 23;   // a click inside SeldeVia (25-bit samples)

    static CRController c;
    static Display d;
    static Button fix, accept;
    static Menus menus;
    // Rows follow CLICKS; row 3 is never set, so f_ expects both channels around 48000 unchanged.
    static boolean[][] repaired = new boolean[CLICKS.length][2];   // what the review left at each click, left and right

    @BeforeClass
    public static void start () throws Exception {
        // The handles are read once and shared by every test, so each test must leave the window
        // in a state the next can start from.
        c = ReviewGui.start ("review", false, CLICKS);
        d = Gui.field (c, "mDisplay");
        fix = Gui.field (c, "mFixButton");
        accept = Gui.field (c, "mAcceptButton");
        menus = Gui.field (c, "mMenus");
    }

    @Test
    public void a_stopAtAPendingRepairShowsItAndEnablesAcceptAndFix () {
        // The first stop: the left selection is wider than 5 frames, so the repair waits, and the
        // right selection covers 12001, where the right-channel click sits.
        Process p = at (c, 12000);
        int[] li = Gui.field (p, "mLinfo"), ri = Gui.field (p, "mRinfo"), lfixed = Gui.field (p, "mLfixed");
        int[] ls = Gui.field (p, "mLsamples"), lo = Gui.field (p, "mLoriginal");
        assertTrue (li[1] - li[0] > 5);
        assertTrue (ri[0] <= 12001 && 12001 < ri[1]);
        // The whole left selection must lie within the shown frames, offset to offset + length.
        assertTrue (d.getDisplayOffset () <= li[0] && li[1] <= d.getDisplayOffset () + d.getDisplayLength ());
        // Nothing is applied yet, so the working sample still equals the original.
        assertEquals (slot (lo, 12000), slot (ls, 12000));
        // mLfixed is indexed from the selection start, so frame 12000 is entry 12000 - li[0]; the
        // proposal must take away about one CLICK.
        assertTrue (Math.abs (lfixed[12000 - li[0]] - (slot (ls, 12000) - CLICK)) < CLICK / 8);
        assertTrue (accept.isEnabled () && fix.isEnabled ());
        // String 0 is the label while a repair is pending and unapplied; the loop in b_ shows
        // string 1 once it is applied.
        assertEquals (CRStrings.getString (0), fix.getLabel ());
        assertTrue (Gui.<MenuItem>field (menus, "mFixItem").isEnabled ());
    }

    @Test
    public void b_fixUndoAcceptAndTheAutoRepairSlider () {
        Process p = at (c, 12000);
        int[] li = Gui.field (p, "mLinfo"), ls = Gui.field (p, "mLsamples"), lo = Gui.field (p, "mLoriginal");
        int[] rs = Gui.field (p, "mRsamples"), ro = Gui.field (p, "mRoriginal");
        byte[] flags = Gui.field (p, "mFlags");
        // Saved before any step, so every applied state is compared with the same proposal.
        int proposed = Gui.<int[]>field (p, "mLfixed")[12000 - li[0]];
        // Six steps that alternate: the Fix button, Z, F, the Fix button again (now undoing), the
        // Fix menu item, the Undo menu item; even indices apply.
        Runnable[] steps = {() -> Gui.click (fix), () -> key (d, KeyEvent.VK_Z, 0), () -> key (d, KeyEvent.VK_F, 0),
            () -> Gui.click (fix), () -> Gui.click (Gui.<MenuItem>field (menus, "mFixItem")),
            () -> Gui.click (Gui.<MenuItem>field (menus, "mUndoItem"))};
        for (int i = 0; i < steps.length; i++) {
            boolean applied = i % 2 == 0;
            steps[i].run ();
            // Waiting for the label means the step has been handled before its samples and flags
            // are checked.
            Gui.waitFor (() -> fix.getLabel ().equals (CRStrings.getString (applied ? 1 : 0)), "Fix / Undo step " + i);
            assertEquals (applied ? proposed : slot (lo, 12000), slot (ls, 12000));
            assertEquals (applied, slot (rs, 12001) != slot (ro, 12001));
            // flags is read by masking the frame with length - 1; bit 1 marks a left repair and
            // bit 2 a right one, so 3 means both channels.
            assertEquals (applied ? 3 : 0, flags[12000 & (flags.length - 1)] & 3);
            // The last step, index 5, undoes, so the repair is pending again when Accept is
            // clicked.
            assertEquals (!applied, p.repairPending ());
        }
        // Read before Accept so the wait that follows has a frame count to compare with.
        int frame = p.getFrameCount ();
        Gui.click (accept);
        resumed (c, p, frame);
        // Accept still leaves the proposed sample in place in both channels, which is why row 0
        // records two repairs.
        assertEquals (proposed, slot (ls, 12000));
        assertNotEquals (slot (ro, 12001), slot (rs, 12001));
        repaired[0] = new boolean[] {true, true};

        // Auto repair moved while stopped: too narrow still, then wide enough
        p = at (c, 24000);
        int[] ri = Gui.field (p, "mRinfo");
        // li is the array read at the first stop and ri the one at this stop; width is the larger
        // of their widths.
        int width = Math.max (li[1] - li[0], ri[1] - ri[0]);
        JSlider auto = Gui.field (c, "mAutoRepairControl");
        // One frame below the width keeps the repair pending and unapplied; at the width it is
        // applied at once, with flags 3.
        Gui.onEdt (() -> auto.setValue (width - 1));
        assertTrue (p.repairPending ());
        assertEquals (slot (lo, 24000), slot (ls, 24000));
        Gui.onEdt (() -> auto.setValue (width));
        assertFalse (p.repairPending ());
        assertEquals (CRStrings.getString (1), fix.getLabel ());
        assertEquals (3, flags[24000 & (flags.length - 1)] & 3);
        // Back to 5, so the later clicks stop as the first ones did.
        Gui.onEdt (() -> auto.setValue (5));
        repaired[1] = new boolean[] {true, true};
    }

    @Test
    public void c_selectionsByMouseAndKeysAndShiftClickUndo () {
        Process p = at (c, 36000);
        int[] li = Gui.field (p, "mLinfo"), ri = Gui.field (p, "mRinfo");
        int[] ls = Gui.field (p, "mLsamples"), lo = Gui.field (p, "mLoriginal");
        int[] rs = Gui.field (p, "mRsamples"), ro = Gui.field (p, "mRoriginal");
        byte[] flags = Gui.field (p, "mFlags");
        // At 1:1 the x of a frame is frame - offset; y 50 lies in the left channel's half and
        // height - 50 in the right's, and bottom is 3 pixels above the lower edge.
        int off = d.getDisplayOffset (), left = 50, right = d.getHeight () - 50, bottom = d.getHeight () - 3;
        MenuItem[] zoom = Gui.field (menus, "mScaleItem");

        // A drag across 35990..36010 in the left half becomes the left selection.
        drag (d, 35990 - off, 36010 - off, left);
        assertArrayEquals (new int[] {35990, 36010}, li);
        // A right-button press in the right half sets the right selection, and a Ctrl left press
        // extends the left one; after flush they read 35994..36015 and 35990..36020.
        mouse (d, MouseEvent.MOUSE_PRESSED, 36015 - off, right, InputEvent.BUTTON3_MASK);
        mouse (d, MouseEvent.MOUSE_PRESSED, 36020 - off, left, InputEvent.BUTTON1_MASK | InputEvent.CTRL_MASK);
        flush ();
        assertArrayEquals (new int[] {35994, 36015}, ri);
        assertArrayEquals (new int[] {35990, 36020}, li);
        // Right, Shift+Left, Down, Left move selection edges, leaving the left at 35990..36011 and
        // the right at 35993..36015.
        key (d, KeyEvent.VK_RIGHT, 0);
        key (d, KeyEvent.VK_LEFT, InputEvent.SHIFT_MASK);
        key (d, KeyEvent.VK_DOWN, 0);
        key (d, KeyEvent.VK_LEFT, 0);
        assertArrayEquals (new int[] {35990, 36011}, li);
        assertArrayEquals (new int[] {35993, 36015}, ri);
        assertTrue (p.repairPending () && fix.isEnabled ());

        // Fix applies both selections; each click frame must drop by about one CLICK.
        Gui.click (fix);
        Gui.waitFor (() -> !p.repairPending (), "the selections fixed");
        assertTrue (Math.abs (slot (ls, 36000) - (slot (lo, 36000) - CLICK)) < CLICK / 8);
        assertTrue (Math.abs (slot (rs, 36001) - (slot (ro, 36001) - CLICK)) < CLICK / 8);
        // 35991 lies only in the left selection and 36012 only in the right, so their flags are 1
        // and 2.
        assertEquals (1, flags[35991 & (flags.length - 1)] & 3);
        assertEquals (2, flags[36012 & (flags.length - 1)] & 3);

        // shift-click at the top edge of the left channel undoes its repair; at the bottom edge where none is, nothing changes
        mouse (d, MouseEvent.MOUSE_PRESSED, 36000 - off, 3, InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        flush ();
        // The whole left repair is restored, not only the clicked frame.
        for (int i = 35990; i < 36011; i++) assertEquals (slot (lo, i), slot (ls, i));
        assertEquals (0, flags[36000 & (flags.length - 1)] & 1);
        // The undone repair is offered again, with the Fix label back to string 0.
        assertTrue (p.repairPending () && fix.isEnabled ());
        assertEquals (CRStrings.getString (0), fix.getLabel ());
        int r = slot (rs, 36001);
        // 36300 lies outside every repair, so this shift-click must leave the right samples and
        // selection alone.
        mouse (d, MouseEvent.MOUSE_PRESSED, 36300 - off, bottom, InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
        flush ();
        assertEquals (r, slot (rs, 36001));
        assertArrayEquals (new int[] {35993, 36015}, ri);
        assertTrue (p.repairPending ());

        // zoomed in, an undo shows the note until "don't show again"
        Gui.click (zoom[1]);
        // At 2:1 two frames fill each pixel, so the x of a frame becomes (frame - offset) / 2.
        Gui.waitFor (() -> d.getDisplayLength () == 2 * d.getWidth (), "2:1");
        int off2 = d.getDisplayOffset ();
        // Twice: the first undo brings up the note and answers don't show again; the second must
        // not show it.
        for (int n = 0; n < 2; n++) {
            Gui.click (fix);
            Gui.waitFor (() -> !p.repairPending (), "fixed");
            mouse (d, MouseEvent.MOUSE_PRESSED, (36000 - off2) / 2, 3, InputEvent.BUTTON1_MASK | InputEvent.SHIFT_MASK);
            if (n == 0) answerDontShow (CRStrings.getString (36), Strings.getString (Strings.DLG_OK));
            flush ();
            assertFalse (showing (CRStrings.getString (36)));
            assertEquals (slot (lo, 36000), slot (ls, 36000));
        }

        // empty and over-long selections enable nothing
        mouse (d, MouseEvent.MOUSE_PRESSED, (36100 - off2) / 2, left, InputEvent.BUTTON1_MASK);
        mouse (d, MouseEvent.MOUSE_PRESSED, (36100 - off2) / 2, right, InputEvent.BUTTON1_MASK);
        flush ();
        assertFalse (p.repairPending () || fix.isEnabled () || accept.isEnabled ());
        Gui.click (zoom[2]);
        Gui.waitFor (() -> d.getDisplayLength () == 4 * d.getWidth (), "4:1");
        // At 4:1 a 10-pixel drag covers about 40 frames and enables Fix; a drag over almost the
        // whole width is expected to end as an empty selection.
        drag (d, 300, 310, left);
        assertTrue (fix.isEnabled ());
        drag (d, 10, d.getWidth () - 10, left);
        assertEquals (li[0], li[1]);
        assertFalse (p.repairPending () || fix.isEnabled ());
        // Back to 1:1, so later tests can again use frame - offset as x.
        Gui.click (zoom[0]);
        Gui.waitFor (() -> d.getDisplayLength () == d.getWidth (), "1:1");
        // Only the right repair is still applied at this click; the left one was undone.
        repaired[2] = new boolean[] {false, true};
    }

    @Test
    public void d_scrollingWithAPendingRepairAsksFirst () throws Exception {
        Process p = at (c, 48000);
        SoundBar bar = Gui.field (c, "mSoundBar");
        // A click 30 pixels from the sound bar's right end would scroll, so with a repair pending
        // it asks first.
        int frame = d.getDisplayFrame (), x = bar.getWidth () - 30;
        click (bar, x);
        Gui.answer (CRStrings.getString (35), Strings.getString (Strings.DLG_NO));
        // timers waits for the sound bar's double-click thread to end, so the click has been
        // handled before the frame is checked.
        timers ();
        assertEquals (frame, d.getDisplayFrame ());
        assertTrue (p.repairPending ());
        click (bar, x);
        // Yes with don't show again scrolls now, and the next click 20 pixels to the left scrolls
        // back without asking.
        answerDontShow (CRStrings.getString (35), Strings.getString (Strings.DLG_YES));
        Gui.waitFor (() -> d.getDisplayFrame () != frame, "the display to scroll");
        int frame1 = d.getDisplayFrame ();
        click (bar, x - 20);
        timers ();
        assertFalse (showing (CRStrings.getString (35)));
        assertTrue (d.getDisplayFrame () < frame1);
        int frame2 = d.getDisplayFrame ();
        // The forward button moves the display on by a quarter of its length.
        Gui.click (Gui.<Button>field (c, "mFwdButton"));
        Gui.waitFor (() -> d.getDisplayFrame () == frame2 + d.getDisplayLength () / 4, "the scroll button");
    }

    @Test
    public void e_playWritesTheReviewedSamplesToTheDevice () throws Exception {
        Process p = at (c, 60000);
        Gui.click (fix);
        Gui.waitFor (() -> !p.repairPending (), "fixed");
        // Recorded here, since f_ counts this repair in both channels.
        repaired[4] = new boolean[] {true, true};
        SoundBar bar = Gui.field (c, "mSoundBar");
        Button play = Gui.field (c, "mPlayButton");
        // The sound bar's right edge stands for the current frame count, so frame 60000 lies
        // (count - 60000) / samples-per-pixel pixels to its left.
        int x = bar.getWidth () - 1 - (int) ((p.getFrameCount () - 60000) / bar.getSamplesPerPixel ());
        // A selection from 3 pixels before frame 60000 to 3 after it, made by press, drag and
        // release.
        press (bar, x - 3);
        mouse (bar, MouseEvent.MOUSE_DRAGGED, x + 3, 10, InputEvent.BUTTON1_MASK);
        mouse (bar, MouseEvent.MOUSE_RELEASED, x + 3, 10, InputEvent.BUTTON1_MASK);
        flush ();
        timers ();
        Gui.waitFor (() -> play.isEnabled (), "Play enabled by a selection in the sound bar");
        // Sound bar samples map to frames by adding the frame count and subtracting the buffer
        // length; limit is held at most at count - 1.
        int next = p.getFrameCount (), start = next + bar.getFirstSample () - c.getBufferLength ();
        int limit = Math.min (next + bar.getLastSample () - c.getBufferLength (), next - 1);
        // Both clicks, 60000 on the left and 60001 on the right, must lie inside the played range.
        assertTrue (start < 60000 && 60001 < limit);

        // Off plays the output and stays off; In (space bar) plays the input; Removed (Sound menu) the difference;
        // Out with Loop plays on, the sound bar following, until Stop. The stand-in writes its file in blocks,
        // so the looped play also pushes out the plays before it.
        File out = new File (System.getenv ("SELDEVIA_OUT"));
        // Each play adds range bytes, 4 per frame, as expected builds them.
        long before = out.length (), range = 4L * (limit - start);
        assertEquals (Controller.NO_SOUND, c.getSound ());
        played (() -> Gui.click (play));
        assertEquals (Controller.NO_SOUND, c.getSound ());
        Gui.onEdt (() -> Gui.<AbstractButton>field (c, "mSoundInRdbtn").doClick ());
        played (() -> key (d, KeyEvent.VK_SPACE, 0));
        Gui.click (Gui.<MenuItem>field (menus, "mNoiseItem"));
        played (() -> Gui.click (Gui.<MenuItem>field (menus, "mPlayItem")));
        Gui.click (Gui.<MenuItem>field (menus, "mSoundOutItem"));
        Gui.onEdt (() -> Gui.<AbstractButton>field (c, "mLoopCkbx").doClick ());
        Gui.click (play);
        Gui.waitFor (() -> c.getStatus () == Controller.PLAY && bar.getDisplayPosition () >= start && bar.getDisplayPosition () < limit,
            "the sound bar at the played position");
        // Five ranges past before: three single plays and at least two passes of the loop.
        Gui.waitFor (() -> out.length () >= before + 5 * range, "looped playing");
        // Stop ends the loop; played waits for the player's threads.
        played (() -> Gui.click (play));
        byte[] all = Files.readAllBytes (out.toPath ());
        int[] modes = {Controller.SOUND_OUT, Controller.SOUND_IN, Controller.NOISE, Controller.SOUND_OUT, Controller.SOUND_OUT};
        // Block k of range bytes after before must match the bytes for mode k.
        for (int k = 0; k < modes.length; k++)
            assertArrayEquals ("play " + k, expected (p, start, limit, modes[k]),
                Arrays.copyOfRange (all, (int) (before + k * range), (int) (before + (k + 1) * range)));
        // Loop unticked and Off chosen again, so the last test starts with the first play
        // settings.
        Gui.onEdt (() -> Gui.<AbstractButton>field (c, "mLoopCkbx").doClick ());
        Gui.click (Gui.<MenuItem>field (menus, "mNoSoundItem"));
    }

    @Test
    public void f_theAppliedRepairsEndUpInTheOutputFileAndTheStatistics () throws Exception {
        at (c, 72000);
        // A at the last stop, after which the finish message is answered and processing runs to
        // the end.
        key (d, KeyEvent.VK_A, 0);
        repaired[5] = new boolean[] {true, true};
        Gui.answer (Strings.getString (Strings.DLG_FINISHED), Strings.getString (Strings.DLG_OK));
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the end of processing");
        int left = 0, right = 0;
        // Rows 0, 1, 4 and 5 are true in both channels and row 2 only on the right, so left is 4
        // and right is 5.
        for (boolean[] r : repaired) { left += r[0] ? 1 : 0; right += r[1] ? 1 : 0; }
        // The display's totals must show the frames and these repair counts.
        assertEquals (Arrays.asList (ReviewGui.FRAMES, left, right),
            Arrays.asList (Gui.field (d, "mTotal"), Gui.field (d, "mLeft"), Gui.field (d, "mRight")));
        int[][] in = SeldeViaGui.read (new File ("review.wav")), out = SeldeViaGui.read (new File ("review-cr.wav"));
        for (int ch = 0; ch < 2; ch++) {
            assertEquals (in[ch].length, out[ch].length);
            for (int i = 0; i < in[ch].length; i++) {
                int k = 0;
                while (k < CLICKS.length - 1 && i > CLICKS[k] + 40) k++;
                // Frames not near a repaired click must be unchanged; at the click frame of the
                // channel (CLICKS[k] + ch) the click, CLICK / 2 in the file's scale, must be gone
                // within CLICK / 16; other frames near it are not checked.
                if (!repaired[k][ch] || Math.abs (i - CLICKS[k]) > 40) assertEquals ("channel " + ch + " frame " + i, in[ch][i], out[ch][i]);
                else if (i == CLICKS[k] + ch) assertTrue ("frame " + i, Math.abs (out[ch][i] - (in[ch][i] - CLICK / 2)) < CLICK / 16);
            }
        }
    }

    // A click on the sound bar. A press starts a thread that tells a double click; a user's release comes after it waits.

    static void click (SoundBar bar, int x) {
        press (bar, x);
        mouse (bar, MouseEvent.MOUSE_RELEASED, x, 10, InputEvent.BUTTON1_MASK);
        flush ();
    }

    static void press (SoundBar bar, int x) {
        mouse (bar, MouseEvent.MOUSE_PRESSED, x, 10, InputEvent.BUTTON1_MASK);
        flush ();
        // Waits until the timer thread is gone or asleep, so the release comes only after the
        // press has been taken.
        Gui.waitFor (() -> timer () == null || timer ().getState () == Thread.State.TIMED_WAITING, "the sound bar's timer");
    }

    static Thread timer () {
        // Scans every live thread for a SoundBarTimer; null when none runs.
        for (Thread t : Thread.getAllStackTraces ().keySet ()) if (t instanceof SoundBarTimer) return t;
        return null;
    }

    static void timers () throws Exception {
        Thread t = timer ();
        // With no timer thread this returns at once.
        if (t != null) t.join ();
    }

    // Play (or Stop) and wait for the end of the thread that plays

    static void played (Runnable play) throws Exception {
        play.run ();
        flush ();
        // Joins every SoundTracker thread, so the play has ended before the status is read.
        for (Thread t : Thread.getAllStackTraces ().keySet ()) if (t instanceof SoundTracker) t.join ();
        // When a play ends, the controller is back waiting for a response.
        assertEquals (Controller.WAITING_RESPONSE, c.getStatus ());
    }

    // The bytes the stand-in writes for frames start..limit in a sound mode (out, in or removed)

    static byte[] expected (Process p, int start, int limit, int mode) {
        int[][] s = {Gui.field (p, "mLsamples"), Gui.field (p, "mRsamples")}, o = {Gui.field (p, "mLoriginal"), Gui.field (p, "mRoriginal")};
        // Four bytes per frame: two channels of 16-bit samples.
        byte[] b = new byte[4 * (limit - start)];
        for (int i = start, n = 0; i < limit; i++)
            for (int ch = 0; ch < 2; ch++) {
                // Out uses the working samples, In the originals, any other mode their difference.
                int v = mode == Controller.SOUND_OUT ? slot (s[ch], i) : mode == Controller.SOUND_IN ? slot (o[ch], i) : slot (s[ch], i) - slot (o[ch], i);
                // Divided by 512, truncated and clamped to 16 bits: 2^22 gives 8192, and 2^24
                // gives 32768, clamped to 32767.
                v = Math.max (Math.min ((int) (v / 512.0), 32767), -32768);
                // Low byte first, then the high byte.
                b[n++] = (byte) v;
                b[n++] = (byte) (v >> 8);
            }
        return b;
    }
}
