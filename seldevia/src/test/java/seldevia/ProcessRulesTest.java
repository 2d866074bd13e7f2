/*
 * Drives the shared controller `c` of ProcessTest through whole jobs, using that class's helpers
 * for opening, running, finishing and checking. The start hook below assigns that same static
 * field. Each test builds a tone with clicks at chosen frames, writes it as a file, runs it, and
 * compares the output with the clean tone and with the end statistics on the display. A test
 * restores any control it changes (Auto repair, the merge box) so later jobs see the defaults
 * again.
 */
package seldevia;

import static org.junit.Assert.*;
import static seldevia.ProcessTest.*;

import java.awt.Button;
import java.awt.Component;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;

import org.junit.BeforeClass;
import org.junit.Test;

import realtime.Gui;
import selmeria.Controller;
import selmeria.Strings;

// The rules SeldeVia's processing rests on: a repair the channels export is applied when Auto repair allows its width
// and otherwise queued for a stop; a stereo file is merged into one channel or a mono file processed as one; above
// 48 kHz two raw frames are split into bands, processed at half rate and rebuilt.

public class ProcessRulesTest {

    /**
     * Assigns ProcessTest's static controller, so every imported helper acts on this window.
     * Waiting for NO_FILE lets the first drop find the empty window.
     */
    @BeforeClass
    public static void start () {
        c = SeldeViaGui.start ();
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the empty window");
    }

    /**
     * With Auto repair at 0, each click becomes a queued stop. Resuming without Fix must leave the
     * file untouched. The widest span seen at those stops, used as the Auto repair value, must
     * then let the same file run to its end with no stop.
     */
    @Test
    public void aRepairIsAppliedUpToTheAutoRepairWidthAndWiderOnesQueuedForAStop () throws Exception {
        int[][] s = tone (44100, 2, RATE);
        click (s, 0, 10000, 30000);
        click (s, 1, 20000);
        File in = SeldeViaGui.write (file ("auto16.wav"), s, RATE, 16, WAVE);
        Component display = Gui.field (c, "mDisplay");
        slider ("mAutoRepairControl", 0);
        File out = open (in);
        Gui.click (action ());
        int stops = 0, widest = 0;
        while (true) {
            Gui.waitFor (() -> c.getStatus () == Controller.WAITING_RESPONSE || showing (Strings.getString (Strings.DLG_FINISHED)), "a stop or the end");
            if (c.getStatus () != Controller.WAITING_RESPONSE) break;
            stopped ();
            Process p = c.getProcess ();
            assertTrue ("the queued repair is shown", p.repairPending ());
            assertTrue (Gui.<Button> field (c, "mFixButton").isEnabled ());
            int[] left = Gui.field (display, "mLinfo"), right = Gui.field (display, "mRinfo");
            // The left and right info hold a proposed span as start and end frames. A span of
            // [9990, 10010] would count as width 20, and the largest width over all stops is kept.
            widest = Math.max (widest, Math.max (left[1] - left[0], right[1] - right[0]));
            stops++;
            // The frame count is taken before Resume and the loop waits for it to change, or for a
            // new Process. Otherwise the next iteration could see the same stop still in
            // WAITING_RESPONSE and count it twice.
            int frame = p.getFrameCount ();
            Gui.click (action ());
            Gui.waitFor (() -> p.getFrameCount () != frame || c.getProcess () != p, "resumed");
        }
        finish ();
        assertEquals ("a stop at each click", 3, stops);
        // Comparing raw bytes checks the header as well as the samples.
        assertArrayEquals ("resumed without Fix: nothing applied", Files.readAllBytes (in.toPath ()), Files.readAllBytes (out.toPath ()));
        // `run` answers no stop, so this job reaches the finished alert only if every repair is
        // applied automatically at this width.
        slider ("mAutoRepairControl", widest);
        out = run (in);
        assertRepaired (tone (44100, 2, RATE), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
        // Back to 100, the value ProcessTest's jobs run with.
        slider ("mAutoRepairControl", 100);
    }

    // The stereo split (each channel repaired alone) is checked by ProcessTest's first job

    @Test
    public void stereoToMonoRepairsBothSidesAsOneAndAMonoFileIsOneChannel () throws Exception {
        // The right channel is the left one scaled by 0.7, so the two sides differ but share one
        // shape. The clean copies are taken before the clicks are added.
        int[][] s = tone (44100, 1, RATE);
        s = new int[][] {s[0], s[0].clone ()};
        for (int i = 0; i < s[1].length; i++) s[1][i] = (int) (0.7 * s[1][i]);
        int[][] clean = {s[0].clone (), s[1].clone ()};
        click (s, 0, 12000);
        click (s, 1, 30001);
        File in = SeldeViaGui.write (file ("merge16.wav"), s, RATE, 16, WAVE);
        AbstractButton merge = Gui.field (c, "mModeCkbx");
        // The merge box is clicked on the EDT before the job and clicked again after it, so the
        // following files are not merged.
        Gui.onEdt (merge::doClick);
        assertEquals (CRController.MERGE, c.getMode ());
        int[][] x = SeldeViaGui.read (in), y = SeldeViaGui.read (run (in));
        Gui.onEdt (merge::doClick);
        // With `shared` set to true, the frames near a click in either channel must match the
        // clean tone in both channels.
        assertRepaired (clean, x, y, true);
        assertTrue ("right side repaired at the left click", changed (x[1], y[1], 12000));
        assertTrue ("left side repaired at the right click", changed (x[0], y[0], 30001));
        // Each side counts 2 repairs although it holds one click, since both clicks are repaired
        // on both sides.
        assertStats (44100, 2, 2);

        // A one-channel file triggers the mono alert, which `open` answers. Its stats show one
        // repair on the left and none on the right.
        s = tone (44100, 1, RATE);
        click (s, 0, 25000);
        in = SeldeViaGui.write (file ("mono16.wav"), s, RATE, 16, WAVE);
        File out = open (in);
        assertEquals (CRController.MONO_IO, c.getMode ());
        Gui.click (action ());
        finish ();
        assertWhole (in, out);
        assertRepaired (tone (44100, 1, RATE), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
        assertStats (44100, 1, 0);
    }

    /**
     * Scans [at-NEAR, at+NEAR), so at 12000 it looks at frames 11900 to 12099. `at` must lie at
     * least NEAR frames inside both ends of the arrays.
     */
    static boolean changed (int[] in, int[] out, int at) {
        for (int i = at - NEAR; i < at + NEAR; i++) if (in[i] != out[i]) return true;
        return false;
    }

    // 96 kHz: processed as 48 kHz low and high bands; clicks on even and odd raw frames, and an odd last frame

    @Test
    public void aboveFortyEightKilohertzTheBandsAreRepairedAndRebuiltToTheRawFrames () throws Exception {
        // 96001 frames gives an odd last raw frame. The clicks fall on both even frames (20000,
        // 70000) and odd frames (50001, 35001). The stats count all 96001 raw frames.
        int[][] s = tone (96001, 2, 96000);
        click (s, 0, 20000, 50001);
        click (s, 1, 35001, 70000);
        File in = SeldeViaGui.write (file ("r96.wav"), s, 96000, 24, WAVE);
        File out = run (in);
        assertWhole (in, out);
        assertRepaired (tone (96001, 2, 96000), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
        assertStats (96001, 2, 2);
    }
}
