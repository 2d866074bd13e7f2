package seldevia;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JSlider;

import realtime.Gui;
import selmeria.Controller;
import selmeria.Strings;

// Brings SeldeVia to its manual repair stops for the review tests: a file of a tone with wide clicks, Auto repair low,
// opened by a drop on the display and started; events for the display and the sound bar, alerts with "don't show again".

public final class ReviewGui {

    public static final int FRAMES = 84000;

    // Start as a new user, set Auto repair to 5 (and Stereo>Mono), drop a tone with clicks at the given frames, press Start

    public static CRController start (String name, boolean merge, int... clicks) throws Exception {
        CRController c = SeldeViaGui.start ();
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the empty window");
        File in = SeldeViaGui.write (new File (name + ".wav").getAbsoluteFile (),
            SeldeViaGui.toneWithClicks (FRAMES, 2, 44100, clicks), 44100, 16, AudioFileFormat.Type.WAVE);
        new File (name + "-cr.wav").delete ();
        Gui.onEdt (() -> {
            Gui.<JSlider>field (c, "mAutoRepairControl").setValue (5);
            if (merge) Gui.<AbstractButton>field (c, "mModeCkbx").doClick ();
        });
        EventQueue.invokeLater (() -> c.processFileDropped (new File[] {in}));
        Gui.answer (Strings.getString (Strings.DLG_OUTPUT_FILE), Strings.getString (Strings.DLG_OK));
        Gui.waitFor (() -> c.getStatus () == Controller.READY, "the opened file");
        Gui.click (Gui.<Button>field (c, "mActionButton"));
        return c;
    }

    // Go on to the stop whose proposed repair holds the frame (Resume at the ones before it)

    public static Process at (CRController c, int frame) {
        Button action = Gui.field (c, "mActionButton");
        for (int n = 0; n < 10; n++) {
            Process p = Gui.waitFor (() -> c.getStatus () == Controller.WAITING_RESPONSE && action.getLabel ().equals (Strings.getString (Strings.RESUME))
                ? c.getProcess () : null, "a stop");
            int[] li = Gui.field (p, "mLinfo"), ri = Gui.field (p, "mRinfo");
            if (p.repairPending () && (li[0] <= frame && frame < li[1] || ri[0] <= frame && frame < ri[1])) return p;
            int f = p.getFrameCount ();
            Gui.click (action);
            Gui.waitFor (() -> c.getProcess () != p || p.getFrameCount () != f, "processing on");
        }
        throw new AssertionError ("no stop at " + frame);
    }

    // Wait until processing has moved on from the stop

    public static void resumed (CRController c, Process p, int frame) {
        Gui.waitFor (() -> c.getProcess () != p || p.getFrameCount () != frame, "processing on");
    }

    public static void mouse (Component t, int id, int x, int y, int modifiers) {
        EventQueue.invokeLater (() -> t.dispatchEvent (new MouseEvent (t, id, System.currentTimeMillis (), modifiers, x, y, 1,
            (modifiers & MouseEvent.BUTTON3_MASK) != 0)));
    }

    // Press, drag and release the first button

    public static void drag (Component t, int x1, int x2, int y) {
        mouse (t, MouseEvent.MOUSE_PRESSED, x1, y, MouseEvent.BUTTON1_MASK);
        mouse (t, MouseEvent.MOUSE_DRAGGED, x2, y, MouseEvent.BUTTON1_MASK);
        mouse (t, MouseEvent.MOUSE_RELEASED, x2, y, MouseEvent.BUTTON1_MASK);
        flush ();
    }

    public static void key (Component t, int code, int modifiers) {
        EventQueue.invokeLater (() -> t.dispatchEvent (new KeyEvent (t, KeyEvent.KEY_PRESSED, System.currentTimeMillis (), modifiers,
            code, KeyEvent.CHAR_UNDEFINED)));
        flush ();
    }

    // Let the event queue handle what was posted before

    public static void flush () {
        Gui.onEdt (() -> { });
    }

    public static boolean showing (String text) {
        for (Window w : Window.getWindows ())
            if (w.isShowing () && Gui.texts (w).contains (text)) return true;
        return false;
    }

    // Answer the alert showing text with the button, ticking its "don't show again" box first

    public static void answerDontShow (String text, String answer) {
        Window w = Gui.window (text);
        Gui.onEdt (() -> Gui.all (w, JCheckBox.class).get (0).setSelected (true));
        Gui.click (Gui.button (w, answer));
        Gui.waitFor (() -> !w.isShowing (), "the alert to close");
    }

    // The value of a frame in a ring buffer of SeldeVia

    public static int slot (int[] buffer, int frame) {
        return buffer[frame & (buffer.length - 1)];
    }
}
