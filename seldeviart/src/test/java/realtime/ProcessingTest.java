/*
 * Drives the running controller through its format menu, start button, sliders and listening
 * buttons. A synthetic stereo tone with clicks goes in as raw little-endian PCM through the input
 * file, and the played frames are read back from the output file. The tests share one controller,
 * so each sets the declick amount and listening mode it relies on before playing.
 */
package realtime;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.event.ItemEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.Test;

import selmeria.RButton;
import selmeria.Strings;

// Live declicking through the stand-in device: its capture reads SELDEVIA_IN, its playback writes SELDEVIA_OUT.
// Output frame i is input frame i processed; after the input the device captures silence.

public class ProcessingTest {

    /**
     * Clicks lie well inside the input and more than 16 frames apart, so the checked
     * neighbourhoods in assertRepaired stay separate; the right channel's click sits one frame
     * later, at k + 1.
     */
    static final int FRAMES = 20000;
    static final int[] CLICKS = {3001, 7503, 12007, 16001};

    static RTController rt;

    @BeforeClass
    public static void start () {
        rt = Gui.startTrial ();
    }

    // A 440 Hz tone at a quarter of full scale, in 24-bit values of the given precision,
    // with gaussian noise and single-sample clicks of the given sizes, the clicks up on the left and down on the right

    static int[][] tone (float rate, double click, double noise, int bits) {
        int[][] s = new int[2][FRAMES];
        // The fixed seed gives the same noise on every call, and nextGaussian is drawn for every
        // sample even when noise is 0, so calls differing only in click size match away from the
        // clicks.
        java.util.Random random = new java.util.Random (1);
        for (int c = 0; c < 2; c++) {
            for (int i = 0; i < FRAMES; i++)
                s[c][i] = (int) Math.round (0.25 * (1 << 23) * Math.sin (2 * Math.PI * 440 * i / rate + c) + noise * (1 << 23) * random.nextGaussian ());
            // With click 0.35 the step is (int) (0.35 * 8388608) = 2936012, added on the left and
            // subtracted on the right.
            for (int k : CLICKS) s[c][k + c] += (c == 0 ? 1 : -1) * (int) (click * (1 << 23));
            // Clears the low 24 - bits bits by arithmetic shifts, so at 16 bits each value drops
            // to the multiple of 256 at or below it and survives the 16-bit round trip exactly.
            for (int i = 0; i < FRAMES; i++) s[c][i] = s[c][i] >> (24 - bits) << (24 - bits);
        }
        return s;
    }

    // Choose the format, Start, let the input run through, Stop; return what was played, in 24-bit values

    static int[][] play (String format, int[][] in, int bits) throws Exception {
        Choice menu = Gui.field (rt, "mFormatMenu");
        // Choice.select raises no item event, so one is posted to reach the controller's listener,
        // and the wait makes sure the new index is taken before the input is written.
        Gui.onEdt (() -> menu.select (format));
        Gui.post (new ItemEvent (menu, ItemEvent.ITEM_STATE_CHANGED, format, ItemEvent.SELECTED));
        Gui.waitFor (() -> format.equals (menu.getItem ((Integer) Gui.field (rt, "mFormatIndex"))), "format " + format);
        int bytes = bits / 8;
        File inFile = new File (System.getenv ("SELDEVIA_IN")), outFile = new File (System.getenv ("SELDEVIA_OUT"));
        try (OutputStream o = new FileOutputStream (inFile)) {
            byte[] b = new byte[FRAMES * 2 * bytes];
            // Frames are interleaved left then right, each sample low byte first with only its top
            // bits kept; at 16 bits the bytes are value >> 8 and value >> 16.
            for (int i = 0, p = 0; i < FRAMES; i++)
                for (int c = 0; c < 2; c++)
                    for (int k = 0; k < bytes; k++) b[p++] = (byte) (in[c][i] >> (24 - bits + 8 * k));
            o.write (b);
        }
        Button start = Gui.button (rt, Strings.getString (Strings.START));
        Gui.click (start);
        // Passing the input length by 1 MiB means every input frame has been played and silence
        // follows, so the first FRAMES output frames are complete.
        Gui.waitFor (() -> outFile.length () > inFile.length () + (1 << 20), "the output of the input");
        Gui.click (start);
        // The second click is Stop; the label returning to Start shows the stop has finished.
        Gui.waitFor (() -> Strings.getString (Strings.START).equals (start.getLabel ()), "Stop");
        int[][] out = new int[2][FRAMES];
        try (InputStream i = new FileInputStream (outFile)) {
            byte[] b = new byte[FRAMES * 2 * bytes];
            new java.io.DataInputStream (i).readFully (b);
            for (int f = 0, p = 0; f < FRAMES; f++)
                for (int c = 0; c < 2; c++, p += bytes) {
                    // The top byte is read signed so the sign extends, and lower bytes are ORed in
                    // unsigned; at 16 bits the bytes 0x34, 0xFE give -2 << 8 | 0x34 = -460, then
                    // << 8 returns it to 24-bit scale.
                    int v = b[p + bytes - 1];
                    for (int k = bytes - 2; k >= 0; k--) v = (v << 8) | (b[p + k] & 255);
                    out[c][f] = v << (24 - bits);
                }
        }
        // Deleting the output lets the next play measure its length from zero.
        outFile.delete ();
        return out;
    }

    static void set (String slider, int value) {
        JSlider s = Gui.field (rt, slider);
        Gui.onEdt (() -> s.setValue (value));
    }

    static void hear (String button) {
        RButton b = Gui.field (rt, button);
        Gui.onEdt (b::doClick);
    }

    // Clicks repaired to within 1% of full scale of the clean tone; every sample further than 8 frames from a click unchanged

    static void assertRepaired (int[][] in, int[][] out, float rate, int bits) {
        // The reference has neither clicks nor noise, so this check only fits inputs made without
        // noise.
        int[][] clean = tone (rate, 0, 0, bits);
        for (int c = 0; c < 2; c++)
            for (int i = 0; i < FRAMES - 40; i++) {
                boolean near = false;
                // Near frames lie within 8 frames of the channel's click and may differ from the
                // clean tone by 0.01 * 8388608 ≈ 83886; all other frames must match the input
                // exactly, and the last 40 frames go unchecked.
                for (int k : CLICKS) near |= Math.abs (i - k - c) <= 8;
                if (near) assertEquals ("channel " + c + " frame " + i, clean[c][i], out[c][i], 0.01 * (1 << 23));
                else assertEquals ("channel " + c + " frame " + i, in[c][i], out[c][i]);
            }
    }

    @Test
    public void clicksAreRepairedAt16Bit44kAnd24Bit96kWhileTheMetersMove () throws Exception {
        set ("mDeClickControl", 4);
        hear ("mSoundOutRdbtn");
        double[] most = new double[2];
        // Polls the left level and the repair fraction by field name while the 16-bit run plays,
        // keeping the largest values seen.
        Thread watch = new Thread (() -> {
            LevelMeter meter = Gui.field (rt, "mLevelMeter");
            StatusPanel repairs = Gui.field (rt, "mStatusPanel");
            while (!Thread.interrupted ()) {
                most[0] = Math.max (most[0], (Double) Gui.field (meter, "mLeftLevel"));
                most[1] = Math.max (most[1], (Double) Gui.field (repairs, "mFraction"));
            }
        });
        watch.start ();
        int[][] in = tone (44100, 0.35, 0, 16);
        assertRepaired (in, play ("16bit 44.100kHz", in, 16), 44100, 16);
        watch.interrupt ();
        assertTrue ("level meter", most[0] > 0.1);
        assertTrue ("repair rate", most[1] > 0);
        in = tone (96000, 0.35, 0, 24);
        assertRepaired (in, play ("24bit 96.000kHz", in, 24), 96000, 24);
    }

    // Process and its channels meet at barriers, round after round: a thread back before the others have woken
    // must not hold them

    @Test
    public void barrierRoundsFollowEachOther () throws Exception {
        selmeria.Barrier barrier = new selmeria.Barrier (3);
        Thread[] threads = new Thread[3];
        for (int k = 0; k < 3; k++) {
            // If a thread arriving early for the next round blocked the others, some would still
            // be waiting when the joins time out; daemon threads stop a held thread from keeping
            // the JVM alive.
            threads[k] = new Thread (() -> { for (int i = 0; i < 20000; i++) barrier.threadWaiting (false); });
            threads[k].setDaemon (true);
            threads[k].start ();
        }
        for (Thread t : threads) t.join (20000);
        for (Thread t : threads) assertFalse ("a thread held at the barrier", t.isAlive ());
    }

    @Test
    public void declickSetsHowMuchIsRepairedAndOriginalIsTheInput () throws Exception {
        int[][] in = tone (44100, 0.4, 0.02, 16), clean = tone (44100, 0, 0.02, 16);
        hear ("mSoundOutRdbtn");
        set ("mDeClickControl", 0);
        // At declick 0 nothing is changed, so output must equal input bit for bit.
        assertArrayEquals (in, play ("16bit 44.100kHz", in, 16));
        set ("mDeClickControl", 10);
        int[][] out = play ("16bit 44.100kHz", in, 16);
        // clean shares the seed and noise, differing from in only at the clicks; each repaired
        // sample must be less than half as far from clean as the click was.
        for (int c = 0; c < 2; c++)
            for (int k : CLICKS)
                assertTrue ("click at " + k, Math.abs (out[c][k + c] - clean[c][k + c]) < Math.abs (in[c][k + c] - clean[c][k + c]) / 2);
        // Listening to the input plays it unchanged even with declick at 10.
        hear ("mSoundInRdbtn");
        assertArrayEquals (in, play ("16bit 44.100kHz", in, 16));
    }

    @Test
    public void removedIsWhatTheRepairChanged () throws Exception {
        int[][] in = tone (44100, 0.35, 0, 16);
        set ("mDeClickControl", 4);
        hear ("mSoundDiffRdbtn");
        int[][] out = play ("16bit 44.100kHz", in, 16);
        int[][] clean = tone (44100, 0, 0, 16);
        // Without noise clean - in is zero away from the clicks and minus the click at them, so
        // the removed signal must be the click alone.
        for (int c = 0; c < 2; c++)
            for (int i = 0; i < FRAMES - 8; i++)
                assertEquals ("channel " + c + " frame " + i, clean[c][i] - in[c][i], out[c][i], 0.01 * (1 << 23));
    }

    @Test
    public void masterGainSetsTheOutputLevel () throws Exception {
        int[][] in = tone (44100, 0, 0, 16);
        set ("mDeClickControl", 0);
        hear ("mSoundOutRdbtn");
        set ("mMasterGainControl", 12);          // -6 dB
        assertTrue (Gui.texts (rt), Gui.texts (rt).contains (Strings.getString (Strings.MASTER_GAIN) + "-6.0 dB"));
        int[][] out = play ("16bit 44.100kHz", in, 16);
        set ("mMasterGainControl", 24);
        // -6 dB is a factor of 10^(-6/20) ≈ 0.501; every 97th left sample from 100 on must match
        // within 0.002 * 8388608 ≈ 16777.
        for (int i = 100; i < FRAMES; i += 97)
            assertEquals (in[0][i] * 0.501, out[0][i], 0.002 * (1 << 23));
    }
}
