/*
 * End-to-end GUI tests that share one static controller `c`, set up once and reused by
 * ProcessRulesTest. Every job follows the same path: `open` drops a synthetic file on the window
 * and answers its alerts, a press of the action button starts it, and `finish` answers the
 * finished alert and waits for the empty window. The results are checked with `assertWhole`,
 * `assertRepaired` and `assertStats`. The tests run in name order because the controls persist
 * between them, and z_ comes last.
 */
package seldevia;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import realtime.Gui;
import selmeria.Controller;
import selmeria.MarkerDialog;
import selmeria.NewMarkerDialog;
import selmeria.Strings;

// SeldeVia declicks an opened file into its output file: Start, the settings, Pause and Resume, Abort's three answers,
// the rates and formats, the sound sent while processing, and the stops at markers and at the end of the file.

@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class ProcessTest {

    // FULL = 2^23 = 8388608 is full scale for the 24-bit-scaled samples, and a click adds or
    // subtracts FULL/2. NEAR is the number of frames on either side of a click that a repair may
    // change.
    static final int RATE = 44100, FULL = 1 << 23, NEAR = 100;
    static final AudioFileFormat.Type WAVE = AudioFileFormat.Type.WAVE, AIFF = AudioFileFormat.Type.AIFF;

    // Assigned by the start hook of whichever test class runs. Every helper reads it.
    static CRController c;

    @BeforeClass
    public static void start () {
        c = SeldeViaGui.start ();
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the empty window");
    }

    // 66150 frames at 44100 Hz is 1.5 s, which shows as 0:01:500 in the title. The stats expect 2
    // repairs per side, one for each click.
    @Test
    public void a_startRepairsEveryClickIntoAWholeOutputFileAndReturnsToTheEmptyWindow () throws Exception {
        int[][] s = tone (66150, 2, RATE);
        click (s, 0, 15000, 40000);
        click (s, 1, 27000, 52000);
        File in = SeldeViaGui.write (file ("job16.wav"), s, RATE, 16, WAVE);
        // At 100, no stop is needed, which `run` relies on.
        slider ("mAutoRepairControl", 100);
        File out = run (in);
        assertWhole (in, out);
        assertRepaired (tone (66150, 2, RATE), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
        assertStats (66150, 2, 2);
        assertEquals ("job16 (0:01:500/44.100kHz/16bit)" + Strings.getString (Strings.FINISHED), c.getTitle ());
        assertEquals (Strings.getString (Strings.OPEN), action ().getLabel ());
        assertFalse (Gui.<Button> field (c, "mAbortButton").isEnabled ());
    }

    @Test
    public void b_deClickZeroLeavesTheFileAsItIsAndEachMethodRepairsItsOwnWay () throws Exception {
        int[][] s = tone (44100, 2, RATE);
        click (s, 0, 12000);
        click (s, 1, 30000);
        File in = SeldeViaGui.write (file ("set16.wav"), s, RATE, 16, WAVE);
        // At DeClick 0 nothing is detected, so the output bytes must equal the input bytes and the
        // stats show no repairs.
        slider ("mSensitivityControl", 0);
        File out = run (in);
        assertArrayEquals ("DeClick 0", Files.readAllBytes (in.toPath ()), Files.readAllBytes (out.toPath ()));
        assertStats (44100, 0, 0);
        slider ("mSensitivityControl", 50);
        method (CRController.SIMPLE);
        int[][] simple = SeldeViaGui.read (run (in));
        method (CRController.WAVELET_X3);
        int[][] x3 = SeldeViaGui.read (run (in));
        // Restores the default method for the tests that follow.
        method (CRController.WAVELET);
        assertRepaired (tone (44100, 2, RATE), SeldeViaGui.read (in), simple, false);
        assertRepaired (tone (44100, 2, RATE), SeldeViaGui.read (in), x3, false);
        assertFalse ("Simple and Wavelet x3 repair alike", Arrays.deepEquals (simple, x3));
    }

    // Pause, Resume and Abort are pressed while the job runs: its file is long enough (20 s mono, a second or two of
    // work) for the presses to come well before its end

    static final int LONG = 20 * RATE;

    // 20 s at 44100 Hz is 882000 mono frames, with three even-frame clicks well inside it.
    static File longFile (String name) throws Exception {
        int[][] s = tone (LONG, 1, RATE);
        click (s, 0, 200000, 500000, 800000);
        return SeldeViaGui.write (file (name), s, RATE, 16, WAVE);
    }

    @Test
    public void c_pauseAndResumeByTheSpaceBarAndByTheButton () throws Exception {
        File in = longFile ("pause16.wav");
        File out = open (in);
        Button action = action ();
        Component display = Gui.field (c, "mDisplay");
        Gui.click (action);
        Gui.waitFor (() -> c.getStatus () == Controller.WORKING, "working");
        Process p = c.getProcess ();
        // The space bar is sent as a KEY_PRESSED on the display on the EDT. It must pause the job
        // just as the button does.
        Gui.onEdt (() -> display.dispatchEvent (
            new KeyEvent (display, KeyEvent.KEY_PRESSED, System.currentTimeMillis (), 0, KeyEvent.VK_SPACE, ' ')));
        paused (p, display);
        Gui.click (action);
        // Waiting for the Pause label again ensures the job is running before the next press
        // pauses it.
        Gui.waitFor (() -> action.getLabel ().equals (Strings.getString (Strings.PAUSE)), "Pause again");
        Gui.click (action);
        paused (p, display);
        Gui.click (action);
        finish ();
        assertRepaired (tone (LONG, 1, RATE), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
        // the end statistics of the mono file stay mono, however often the display is painted
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage (display.getWidth (), display.getHeight (),
            java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Painting on the EDT into an off-screen image runs the display's paint code after the job
        // without showing anything.
        Gui.onEdt (() -> display.paint (image.getGraphics ()));
        assertFalse (Gui.<Boolean> field (display, "mStereo"));
    }

    // Paused: the button offers Resume, the display says paused, and no frame is processed

    private static void paused (Process p, Component display) {
        stopped ();
        assertTrue (Gui.<Boolean> field (display, "mAtPause"));
        int frame = p.getFrameCount ();
        // 300 ms gives the processing thread time to advance the frame count if it were still
        // running.
        Gui.sleep (300);
        assertEquals ("frames processed while paused", frame, p.getFrameCount ());
    }

    @Test
    public void d_abortDeletesTheOutputStartAgainReopensTheFileContinueGoesOn () throws Exception {
        File in = longFile ("abort16.wav");
        File out = open (in);
        startAndPause ();
        abort (Strings.ABORT);
        Gui.answer (Strings.getString (Strings.DLG_FINISHED), Strings.getString (Strings.DLG_OK));
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the empty window");
        // 882000 frames at 44100 Hz is 20 s, shown as 0:20:000.
        assertEquals ("abort16 (0:20:000/44.100kHz/16bit) (" + Strings.getString (Strings.DISPLAY_ABORTED) + ")", c.getTitle ());
        assertFalse ("output deleted", out.exists ());

        open (in);
        startAndPause ();
        abort (Strings.RESTART);
        Gui.waitFor (() -> c.getStatus () == Controller.READY, "the file opened again");
        assertEquals ("abort16 (0:20:000/44.100kHz/16bit)", c.getTitle ());
        assertEquals (Strings.getString (Strings.START), action ().getLabel ());
        Gui.click (action ());
        finish ();
        assertRepaired (tone (LONG, 1, RATE), SeldeViaGui.read (in), SeldeViaGui.read (out), false);

        open (in);
        startAndPause ();
        abort (Strings.CONTINUE);
        finish ();
        assertRepaired (tone (LONG, 1, RATE), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
        // The stats are those of the last job: 3 clicks, all on the left.
        assertStats (LONG, 3, 0);
    }

    // Once the status is WORKING, the same button acts as Pause.
    private static void startAndPause () {
        Gui.click (action ());
        Gui.waitFor (() -> c.getStatus () == Controller.WORKING, "working");
        Gui.click (action ());
        stopped ();
    }

    // Stopped, the button offering Resume

    static void stopped () {
        // Both the status and the label are required, so the next press of the action button acts
        // as Resume.
        Gui.waitFor (() -> c.getStatus () == Controller.WAITING_RESPONSE && action ().getLabel ().equals (Strings.getString (Strings.RESUME)), "stopped");
    }

    private static void abort (int answer) {
        Gui.click (Gui.<Button> field (c, "mAbortButton"));
        // The dialog is found by its warning text and answered by the button whose label is the
        // given string.
        Gui.answer (Strings.getString (Strings.DLG_ABORT_WARNING), Strings.getString (answer));
    }

    @Test
    public void e_ratesSampleSizesAndFileTypes () throws Exception {
        // 48 kHz 24-bit AIFF
        int[][] s = tone (48000, 2, 48000);
        click (s, 0, 13001);
        click (s, 1, 31000);
        File in = SeldeViaGui.write (file ("r48.aif"), s, 48000, 24, AIFF);
        File out = run (in);
        assertWhole (in, out);
        assertRepaired (tone (48000, 2, 48000), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
        // Opening and closing by file paths must succeed on the files just processed.
        IOStream paths = new IOStream (c);                              // opened by its paths, as Start again does
        assertTrue (paths.openSoundFiles (in.getPath (), out.getPath ()));
        paths.closeSoundFiles (true, true);

        // 192 kHz, which IOStream hands over at half its rate
        s = tone (192000, 2, 192000);
        click (s, 0, 50001, 120000);
        click (s, 1, 80000, 150001);
        in = SeldeViaGui.write (file ("r192.wav"), s, 192000, 16, WAVE);
        out = run (in);
        assertWhole (in, out);
        assertRepaired (tone (192000, 2, 192000), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
        assertStats (192000, 2, 2);                                     // the file's frames, not the halved ones

        // 32-bit float WAV
        s = tone (44100, 2, RATE);
        click (s, 0, 17000);
        click (s, 1, 29000);
        in = writeFloat (file ("f32.wav"), s, RATE);
        out = run (in);
        assertWhole (in, out);
        assertRepaired (tone (44100, 2, RATE), readFloat (in), readFloat (out), false);
    }

    @Test
    public void f_theSoundLineGetsTheRepairedTheOriginalOrTheRemovedSignal () throws Exception {
        // 24576 = 3 × 8192.
        int[][] s = tone (24576, 2, RATE);   // whole sound buffers of 8192 frames
        click (s, 0, 8000);
        click (s, 1, 14000);
        File in = SeldeViaGui.write (file ("snd16.wav"), s, RATE, 16, WAVE);
        // The file the sound device writes, named by the environment. It is read back after each
        // job.
        File line = new File (System.getenv ("SELDEVIA_OUT"));
        int[][] original = SeldeViaGui.read (in);
        // The sound radio buttons are enabled only after a job has opened the line, so one plain
        // job runs first if needed.
        if (!c.getAudioOpen ()) run (in);
        for (int mode : new int[] {Controller.SOUND_OUT, Controller.SOUND_IN, Controller.NOISE}) {
            File out = open (in);
            sound (mode);
            Gui.click (action ());
            finish ();
            int[][] repaired = SeldeViaGui.read (out), sent = line (line);
            assertEquals (24576, sent[0].length);
            for (int ch = 0; ch < 2; ch++)
                for (int i = 0; i < 24576; i++) {
                    // Shifting by 8 brings 24-bit-scaled samples to 16 bits; FULL/2 = 4194304
                    // becomes 16384. The removed signal is repaired minus original, and a
                    // tolerance of 1 allows for rounding.
                    int expected = (mode == Controller.SOUND_OUT ? repaired[ch][i] : mode == Controller.SOUND_IN ? original[ch][i]
                        : repaired[ch][i] - original[ch][i]) >> 8;
                    assertEquals ("mode " + mode + " channel " + ch + " frame " + i, expected, sent[ch][i], 1);
                }
        }
    }

    // The sound mode chosen with its radio button, enabled once a job has opened the sound line

    private static void sound (int mode) {
        String[] buttons = {"mNoSoundRdbtn", "mSoundDiffRdbtn", "mSoundInRdbtn", "mSoundOutRdbtn"};
        Gui.onEdt (Gui.<AbstractButton> field (c, buttons[mode])::doClick);
        assertEquals (mode, c.getSound ());
    }

    // What the stand-in sound device got: 16-bit stereo frames, little-endian as the device takes them

    private static int[][] line (File f) throws Exception {
        // Each stereo frame takes 4 bytes, a left short followed by a right short.
        ByteBuffer b = ByteBuffer.wrap (Files.readAllBytes (f.toPath ())).order (ByteOrder.LITTLE_ENDIAN);
        int[][] s = new int[2][b.remaining () / 4];
        for (int i = 0; i < s[0].length; i++) {
            s[0][i] = b.getShort ();
            s[1][i] = b.getShort ();
        }
        return s;
    }

    // Last, as the stop options it turns on stay on

    @Test
    public void z_stopsAtTheFilesMarkerAtOneAddedInTheBreakpointsDialogAndAtTheEndOfTheFile () throws Exception {
        int[][] s = tone (44100, 2, RATE);
        click (s, 0, 9000);
        click (s, 1, 35000);
        // The file's own marker sits at frame 11025. The added one at 0:00:500 is frame 22050, and
        // the end stop falls on the last frame, 44099.
        File in = SeldeViaGui.mark (SeldeViaGui.write (file ("mark16.aif"), s, RATE, 16, AIFF), 11025, "SideB");
        File out = open (in);
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.BREAKPOINTS)));
        MarkerDialog breakpoints = Gui.frame (MarkerDialog.class);
        Gui.onEdt (Gui.<AbstractButton> field (breakpoints, "mMarkersCkbx")::doClick);
        Gui.onEdt (Gui.<AbstractButton> field (breakpoints, "mStopCkbx")::doClick);
        Gui.click (Gui.<Button> field (breakpoints, "mAddButton"));
        NewMarkerDialog add = (NewMarkerDialog) Gui.window (Strings.getString (Strings.DLG_MARKER_NAME));
        SeldeViaGui.type (Gui.field (add, "mTimeField"), "0:00:500");
        Gui.click (Gui.button (add, Strings.getString (Strings.DLG_OK)));
        Gui.waitFor (() -> !add.isShowing (), "the marker added");
        Component display = Gui.field (c, "mDisplay");
        Gui.click (action ());
        stop (display, 11025);
        Gui.click (action ());
        stop (display, 22050);
        // At a marker stop the second button offers Abort, and at the end stop it offers Restart.
        assertEquals (Strings.getString (Strings.ABORT), Gui.<Button> field (c, "mAbortButton").getLabel ());
        Gui.click (action ());
        stop (display, 44099);
        assertEquals (Strings.getString (Strings.RESTART), Gui.<Button> field (c, "mAbortButton").getLabel ());
        Gui.click (action ());
        finish ();
        assertRepaired (tone (44100, 2, RATE), SeldeViaGui.read (in), SeldeViaGui.read (out), false);
    }

    // The display reports the stop frame in the first element of its left info.
    private static void stop (Component display, int frame) {
        Gui.waitFor (() -> Gui.<Boolean> field (display, "mAtMarker") && Gui.<int[]> field (display, "mLinfo")[0] == frame,
            "a stop at the marker at " + frame);
        stopped ();
    }

    // Working with files and controls as a user does ...

    static File file (String name) {
        // Absolute, so `getParentFile` in `open` is never null.
        return new File (name).getAbsoluteFile ();
    }

    static Button action () {
        return Gui.field (c, "mActionButton");
    }

    static void slider (String name, int value) {
        // Set on the EDT, where Swing components are meant to be changed.
        Gui.onEdt (() -> Gui.<JSlider> field (c, name).setValue (value));
    }

    static void method (int m) {
        Gui.onEdt (Gui.<AbstractButton[]> field (c, "mMethodRdbtn")[m]::doClick);
        assertEquals (m, c.getMethod ());
    }

    // Open by a drop on the display, answering the mono and output file alerts; the output of an earlier run goes first

    static File open (File in) throws Exception {
        // Every dot in the name is replaced, so "job16.wav" gives "job16-cr.wav". The expected
        // output is deleted first, so existence and byte checks see only this job's file.
        String name = in.getName ();
        File out = new File (in.getParentFile (), name.replace (".", "-cr."));
        out.delete ();
        // Posted with invokeLater because the drop raises modal alerts. The test thread answers
        // them.
        EventQueue.invokeLater (() -> c.processFileDropped (new File[] {in}));
        // Only one-channel files trigger the mono alert.
        if (AudioSystem.getAudioFileFormat (in).getFormat ().getChannels () == 1)
            Gui.answer (Strings.getString (Strings.DLG_MONO_MONO), Strings.getString (Strings.DLG_OK));
        Gui.answer (Strings.getString (Strings.DLG_OUTPUT_FILE), Strings.getString (Strings.DLG_OK));
        Gui.waitFor (() -> c.getStatus () == Controller.READY, "the file opened");
        return out;
    }

    // The job's end: the finished alert, then the empty window

    static void finish () {
        Gui.answer (Strings.getString (Strings.DLG_FINISHED), Strings.getString (Strings.DLG_OK));
        // The finished title suffix tells this end apart from the empty window after an abort.
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE && c.getTitle ().endsWith (Strings.getString (Strings.FINISHED)), "the finished job");
    }

    static File run (File in) throws Exception {
        File out = open (in);
        Gui.click (action ());
        finish ();
        return out;
    }

    static boolean showing (String text) {
        // Matches any showing window whose texts contain the string, whatever its type.
        for (Window w : Window.getWindows ())
            if (w.isShowing () && Gui.texts (w).contains (text)) return true;
        return false;
    }

    // The tone of SeldeViaGui without clicks, and clicks of half full scale put into one channel

    static int[][] tone (int frames, int channels, float rate) {
        return SeldeViaGui.toneWithClicks (frames, channels, rate);
    }

    static void click (int[][] s, int channel, int... frames) {
        // Even frames get +FULL/2 and odd frames get −FULL/2, so clicks at 12000 and 30001 point
        // in opposite directions.
        for (int k : frames) s[channel][k] += (k % 2 == 0 ? 1 : -1) * (FULL / 2);
    }

    // The output has the input's header, format and length

    static void assertWhole (File in, File out) throws Exception {
        AudioFileFormat fin = AudioSystem.getAudioFileFormat (in), fout = AudioSystem.getAudioFileFormat (out);
        assertEquals (fin.getType (), fout.getType ());
        assertTrue (fout.getFormat ().toString (), fin.getFormat ().matches (fout.getFormat ()));
        assertEquals (fin.getFrameLength (), fout.getFrameLength ());
        byte[] a = Files.readAllBytes (in.toPath ()), b = Files.readAllBytes (out.toPath ());
        assertEquals (a.length, b.length);
        // The header is whatever precedes the frame data. For 44100 frames of 16-bit stereo the
        // data takes 176400 bytes, and the rest of the file is compared as the header.
        int header = a.length - fin.getFrameLength () * fin.getFormat ().getFrameSize ();
        assertArrayEquals ("header", Arrays.copyOf (a, header), Arrays.copyOf (b, header));
    }

    // Every click repaired to the clean tone with the samples around it; every sample further than NEAR frames
    // from a click (of its own channel, or of either when repairs are shared) unchanged

    static void assertRepaired (int[][] clean, int[][] in, int[][] out, boolean shared) {
        assertEquals (in.length, out.length);
        // A sample counts as a click when it differs from the clean tone by more than FULL/8 =
        // 1048576. Frames within NEAR of it are marked, in every channel when `shared` is true.
        boolean[][] near = new boolean[in.length][in[0].length];
        for (int ch = 0; ch < in.length; ch++)
            for (int i = 0; i < in[ch].length; i++)
                if (Math.abs (in[ch][i] - clean[ch][i]) > FULL / 8)
                    for (int n = Math.max (i - NEAR, 0); n < Math.min (i + NEAR, in[ch].length); n++)
                        for (int k = 0; k < in.length; k++) if (k == ch || shared) near[k][n] = true;
        for (int ch = 0; ch < in.length; ch++) {
            assertEquals (in[ch].length, out[ch].length);
            for (int i = 0; i < in[ch].length; i++) {
                // Near a click the output must come within FULL/50 = 167772 of the clean tone.
                // Everywhere else it must equal the input exactly.
                if (near[ch][i]) assertEquals ("channel " + ch + " frame " + i + " repaired", clean[ch][i], out[ch][i], FULL / 50);
                else if (in[ch][i] != out[ch][i]) fail ("channel " + ch + " frame " + i + " changed away from the clicks");
            }
        }
    }

    // The end statistics: samples and repairs per channel

    static void assertStats (int total, int left, int right) {
        Component display = Gui.field (c, "mDisplay");
        // Compared as a string, so a failure shows all three counts at once.
        assertEquals ("[" + total + ", " + left + ", " + right + "]", Arrays.toString (new int[] {
            Gui.<Integer> field (display, "mTotal"), Gui.<Integer> field (display, "mLeft"), Gui.<Integer> field (display, "mRight")}));
    }

    // 32-bit float WAV of 24-bit-scaled samples, and back

    static File writeFloat (File f, int[][] s, float rate) throws Exception {
        // Samples are interleaved frame by frame as little-endian floats, with FULL mapped to 1.0.
        ByteBuffer b = ByteBuffer.allocate (s.length * s[0].length * 4).order (ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < s[0].length; i++)
            for (int[] channel : s) b.putFloat ((float) channel[i] / FULL);
        AudioFormat fmt = new AudioFormat (AudioFormat.Encoding.PCM_FLOAT, rate, 32, s.length, 4 * s.length, rate, false);
        AudioSystem.write (new AudioInputStream (new ByteArrayInputStream (b.array ()), fmt, s[0].length), WAVE, f);
        return f;
    }

    static int[][] readFloat (File f) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream (f);
        assertEquals (AudioFormat.Encoding.PCM_FLOAT, in.getFormat ().getEncoding ());
        // Sized from the frame length, so the whole data is read at once.
        byte[] data = new byte[(int) in.getFrameLength () * in.getFormat ().getFrameSize ()];
        new java.io.DataInputStream (in).readFully (data);
        in.close ();
        ByteBuffer b = ByteBuffer.wrap (data).order (ByteOrder.LITTLE_ENDIAN);
        int channels = in.getFormat ().getChannels ();
        int[][] s = new int[channels][data.length / 4 / channels];
        for (int i = 0; i < s[0].length; i++)
            for (int ch = 0; ch < channels; ch++) s[ch][i] = Math.round (b.getFloat () * FULL);
        return s;
    }
}
