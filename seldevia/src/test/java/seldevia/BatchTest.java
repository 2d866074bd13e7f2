/*
 * Drives the running application through its Batch dialog and checks the files each batch writes.
 * Each test builds a fresh folder of tones with clicks at CLICKS and adds them as jobs by a
 * simulated drop or through the file chooser. sendAndStart then hands the jobs to the main window,
 * starts them and waits for the empty window. The helpers post mouse, key and drop events to the
 * real event queue and poll with Gui.waitFor instead of calling the dialog directly. All tests
 * share the one controller in c, so each ends with the window empty again for the next.
 */
package seldevia;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.awt.Label;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import realtime.Gui;
import selmeria.BatchDialog;
import selmeria.Controller;
import selmeria.Strings;

// The batch: jobs set up in the Batch dialog, each processed in turn with its own settings into its own file.
// The tests run in name order: the folder chosen in removedJobs... stays for later batches (a preference).

@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class BatchTest {

    // Sample indexes of the clicks written into every tone; assertRepaired looks for them at index
    // k + ch on channel ch.
    static final int[] CLICKS = {1000, 20000, 30000};

    // Set once in start and used by every test and helper.
    static CRController c;

    @BeforeClass
    public static void start () {
        c = SeldeViaGui.start ();
        // Each test then begins from the window with no file open.
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the empty window");
    }

    // Three files dropped on the display (two) and added with Add Files (one), the last with its own DeClick 0:
    // each output beside its input, repaired as its settings say; the main window's settings come back at the end

    @Test
    public void eachJobIsRepairedWithItsOwnSettingsIntoItsOwnFile () throws Exception {
        // A fresh folder, so outputs left by an earlier run can't satisfy the file checks.
        File dir = folder ("batch-jobs");
        // tone picks the format from the extension: two 16 bit WAV files and one 24 bit AIFF.
        File mono = tone (dir, "mono.wav", 1), st1 = tone (dir, "st1.wav", 2), st2 = tone (dir, "st2.aif", 2);
        // DeClick 70 and Auto repair 0 are the values the last assertion expects back after the
        // batch.
        setMain (70, 0);
        // Two files dropped together on the display are expected to open the Batch dialog with a
        // job each; the mono file first raises the question answered next.
        drop (Gui.field (c, "mDisplay"), mono, st1);
        Gui.answer (Strings.getString (Strings.DLG_MONO_MONO), Strings.getString (Strings.DLG_OK));        // "Mono input, mono output"
        BatchDialog d = dialog ();
        Gui.waitFor (() -> jobs (d).size () == 2, "two jobs");
        // Add Files opens a file chooser, which chooseFiles fills and approves.
        Gui.click (Gui.button (d, Strings.getString (Strings.BATCH_ADD)));
        chooseFiles (st2);
        Gui.waitFor (() -> jobs (d).size () == 3, "three jobs");
        // DeClick 0 on the third job only, so its output must equal its input, as checked below.
        Gui.onEdt (() -> Gui.<JSlider>field (jobs (d).get (2), "mSensitivityControl").setValue (0));
        sendAndStart (d);
        assertRepaired (mono, new File (dir, "mono-cr.wav"));
        assertRepaired (st1, new File (dir, "st1-cr.wav"));
        // With DeClick 0 the AIFF comes out sample for sample as it went in.
        assertArrayEquals (SeldeViaGui.read (st2), SeldeViaGui.read (new File (dir, "st2-cr.aif")));
        // Both settings joined into one string, so one message shows both values.
        assertEquals ("the main window's settings back", "70 0", c.getSensitivity () + " " + c.getAutoRepair ());
    }

    // From the menu, files dropped on the list, output to a chosen folder; jobs removed with Remove, Delete and Backspace

    @Test
    public void removedJobsLeaveTheirFilesUnprocessed () throws Exception {
        // Inputs and outputs in separate folders, so each folder's listing can be checked on its
        // own.
        File dir = folder ("batch-remove"), out = folder ("batch-out");
        File[] f = new File[5];
        for (int i = 0; i < 5; i++) f[i] = tone (dir, "s" + i + ".wav", 2);
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.BATCH_SETUP)));
        BatchDialog d = dialog ();
        // The chosen folder option is selected before Select Folder is used.
        Gui.onEdt (() -> Gui.<AbstractButton>field (d, "mChooseFolderRdbtn").doClick ());
        Gui.click (Gui.button (d, Strings.getString (Strings.BATCH_SELECT_FOLDER)));
        chooseFiles (out);
        // The dialog shows the chosen folder followed by + "-cr"; waiting for it ensures the
        // chooser's answer has arrived.
        Gui.waitFor (() -> Gui.texts (d).contains (out.getPath () + " + \"-cr\""), "the chosen folder shown");
        drop (Gui.field (d, "mFileDropPanel"), f);
        Gui.waitFor (() -> jobs (d).size () == 5, "five jobs");
        Button remove = Gui.button (d, Strings.getString (Strings.BATCH_REMOVE));
        // A plain press selects s1, and a shift press on s2 extends the selection, so both go with
        // one Remove.
        press (jobs (d).get (1), 0);
        press (jobs (d).get (2), InputEvent.SHIFT_DOWN_MASK);
        Gui.waitFor (() -> remove.isEnabled (), "Remove enabled");
        Gui.click (remove);
        Gui.waitFor (() -> names (d).equals ("s0 s3 s4"), "s1 and s2 removed");
        // After the removal the list is s0 s3 s4, so index 0 is s0.
        typeOn (jobs (d).get (0), KeyEvent.VK_DELETE);
        Gui.waitFor (() -> names (d).equals ("s3 s4"), "s0 removed");
        // Now the list is s3 s4, and index 1 is s4.
        typeOn (jobs (d).get (1), KeyEvent.VK_BACK_SPACE);
        Gui.waitFor (() -> names (d).equals ("s3"), "s4 removed");
        sendAndStart (d);
        // Only the one job left wrote a file, and it went to the chosen folder.
        assertEquals (Arrays.asList ("s3-cr.wav"), Arrays.asList (out.list ()));
        // The input folder still holds exactly the five inputs: nothing was written beside them.
        assertEquals (5, dir.list ().length);
        assertRepaired (f[3], new File (out, "s3-cr.wav"));
    }

    // Cancel discards the jobs: no output files, the main window as before (Auto repair is "all" while setting up)

    @Test
    public void cancelLeavesNoOutputAndRestoresTheSettings () throws Exception {
        File dir = folder ("batch-cancel");
        setMain (70, 0);
        drop (Gui.field (c, "mDisplay"), tone (dir, "a.wav", 2), tone (dir, "b.wav", 2));
        BatchDialog d = dialog ();
        Gui.waitFor (() -> jobs (d).size () == 2, "two jobs");
        assertEquals ("Auto repair all while setting up", -1, c.getAutoRepair ());
        // A job setting is changed, so the check below shows that Cancel also throws changes away.
        Gui.onEdt (() -> Gui.<JSlider>field (jobs (d).get (0), "mSensitivityControl").setValue (0));
        Gui.click (Gui.button (d, Strings.getString (Strings.DLG_CANCEL)));
        Gui.waitFor (() -> !d.isShowing (), "the dialog closed");
        // Sorted, since File.list gives no order.
        assertEquals (Arrays.asList ("a.wav", "b.wav"), sorted (dir.list ()));
        // No jobs left, and both main settings are back.
        assertEquals ("70 0 0", c.getSensitivity () + " " + c.getAutoRepair () + " " + c.getJobCount ());
        assertEquals (Controller.NO_FILE, c.getStatus ());
        // The Batch setup menu item is usable again after Cancel.
        assertTrue (Gui.menuItem (c, Strings.getString (Strings.BATCH_SETUP)).isEnabled ());
    }

    // Clicks on the column headings reach the dialog as clicks on its own labels do: the selection is cleared

    @Test
    public void headingClicksClearTheSelection () throws Exception {
        File dir = folder ("batch-heading");
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.BATCH_SETUP)));
        BatchDialog d = dialog ();
        drop (Gui.field (d, "mFileDropPanel"), tone (dir, "h.wav", 2));
        Gui.waitFor (() -> jobs (d).size () == 1, "the job");
        Button remove = Gui.button (d, Strings.getString (Strings.BATCH_REMOVE));
        // The labels of the first JobHeader; the assertion fixes their number at three, so each
        // heading is tried.
        List<Label> headings = Gui.all (Gui.all (d, JobHeader.class).get (0), Label.class);
        assertEquals (3, headings.size ());
        for (Label heading : headings) {
            // The job is selected again before each heading click, so every heading is tested from
            // a selected state.
            press (jobs (d).get (0), 0);
            Gui.waitFor (() -> remove.isEnabled (), "Remove enabled");
            press (heading, 0);
            Gui.waitFor (() -> !remove.isEnabled (), "Remove disabled after a click on " + heading.getText ());
        }
        Gui.click (Gui.button (d, Strings.getString (Strings.DLG_CANCEL)));
        Gui.waitFor (() -> !d.isShowing (), "the dialog closed");
    }

    // Send to SeldeVia, Start, and wait for the empty window at the end of all jobs

    static void sendAndStart (BatchDialog d) {
        // The Send button's label is built from two strings around the application name.
        Gui.click (Gui.button (d, Strings.getString (Strings.BATCH_FINISHED1) + c.getApplicationName () + Strings.getString (Strings.BATCH_FINISHED2)));
        // The dialog closes and the main window has loaded the first job.
        Gui.waitFor (() -> c.getStatus () == Controller.READY && !d.isShowing (), "the first job ready");
        Gui.click (Gui.button (c, Strings.getString (Strings.START)));
        Gui.answer (Strings.getString (Strings.DLG_FINISHED), Strings.getString (Strings.DLG_OK));        // "Finished - ..."
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the empty window");
        // The title is passed as the message, so a failure shows the title it found.
        assertTrue (c.getTitle (), c.getTitle ().endsWith (Strings.getString (Strings.FINISHED)));
        assertTrue (Gui.button (c, Strings.getString (Strings.OPEN)).isEnabled ());
    }

    // Both sliders are set in one run on the event thread.
    static void setMain (int declick, int autoRepair) {
        Gui.onEdt (() -> {
            Gui.<JSlider>field (c, "mSensitivityControl").setValue (declick);
            Gui.<JSlider>field (c, "mAutoRepairControl").setValue (autoRepair);
        });
    }

    static File folder (String name) {
        // Relative names resolve against the working directory; the old folder is deleted so each
        // run starts empty.
        File dir = new File (name).getAbsoluteFile ();
        Gui.delete (dir);
        dir.mkdirs ();
        return dir;
    }

    // 44100 frames at 44100 Hz, one second; AIFF files get 24 bit, WAV files 16 bit.
    static File tone (File dir, String name, int channels) throws Exception {
        boolean aiff = name.endsWith (".aif");
        return SeldeViaGui.write (new File (dir, name), SeldeViaGui.toneWithClicks (44100, channels, 44100, CLICKS),
            44100, aiff ? 24 : 16, aiff ? AudioFileFormat.Type.AIFF : AudioFileFormat.Type.WAVE);
    }

    // The output has the tone without its clicks, and is the input away from them

    static void assertRepaired (File in, File out) throws Exception {
        // clean is the same tone built without clicks, with as many channels as the input.
        int[][] a = SeldeViaGui.read (in), b = SeldeViaGui.read (out);
        int[][] clean = SeldeViaGui.toneWithClicks (44100, a.length, 44100);
        assertEquals (a[0].length, b[0].length);
        for (int ch = 0; ch < a.length; ch++)
            for (int i = 0; i < a[ch].length; i++) {
                // near is the distance of sample i from the nearest click on this channel, e.g. i
                // = 1202 on channel 1 gives 1202 - 1000 - 1 = 201.
                int near = Integer.MAX_VALUE;
                for (int k : CLICKS) near = Math.min (near, Math.abs (i - k - ch));
                // At a click the output may differ from the clean tone by up to 1 << 18; samples
                // more than 200 away must equal the input exactly, and samples 1 to 200 away are
                // not checked.
                if (near == 0) assertEquals (out + " at click " + i, clean[ch][i], b[ch][i], 1 << 18);
                else if (near > 200) assertEquals (out + " at " + i, a[ch][i], b[ch][i]);
            }
    }

    static BatchDialog dialog () {
        // The lambda returns null while no Batch dialog is showing, and that null keeps the wait
        // going.
        return Gui.waitFor (() -> {
            for (Window w : Window.getWindows ())
                if (w instanceof BatchDialog && w.isShowing ()) return (BatchDialog) w;
            return null;
        }, "the Batch dialog");
    }

    static List<JobPanel> jobs (BatchDialog d) {
        // The tests take the order of this list as the order of the jobs in the dialog.
        return Gui.all (d, JobPanel.class);
    }

    // Read on the event thread, which removes and disposes the panels

    static String names (BatchDialog d) {
        // Filled on the event thread and read only after onEdt has returned.
        StringBuilder sb = new StringBuilder ();
        Gui.onEdt (() -> {
            // A space goes before every name but the first; getFileName gives names here without
            // their extension.
            for (JobPanel p : jobs (d)) sb.append (sb.length () > 0 ? " " : "").append (p.getJob ().getIOStream ().getFileName ());
        });
        return sb.toString ();
    }

    static List<String> sorted (String[] names) {
        // Sorts the given array in place before wrapping it.
        Arrays.sort (names);
        return Arrays.asList (names);
    }

    static void press (Component k, int modifiers) {
        // Left button down at 5, 5 inside the component, click count 1, with any extra modifiers;
        // posted to the queue rather than dispatched directly.
        Gui.post (new MouseEvent (k, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis (),
            modifiers | InputEvent.BUTTON1_DOWN_MASK, 5, 5, 1, false, MouseEvent.BUTTON1));
    }

    // The mouse moves onto a job (which takes the focus), clicks it, and a key is typed

    static void typeOn (JobPanel p, int key) {
        // The entered event comes first, as a real mouse would send it.
        Gui.post (new MouseEvent (p, MouseEvent.MOUSE_ENTERED, System.currentTimeMillis (), 0, 5, 5, 0, false));
        press (p, 0);
        // The key goes to whatever has the focus, so the test waits until the job owns it.
        Gui.waitFor (() -> KeyboardFocusManager.getCurrentKeyboardFocusManager ().getFocusOwner () == p, "the focus on the job");
        Gui.key (key);
    }

    // Files dropped on a component, as a file manager's drag and drop hands them over

    static void drop (Component target, File... files) {
        // invokeLater runs the drop on the event thread without making the test thread wait; later
        // waits check its result.
        EventQueue.invokeLater (() -> target.getDropTarget ().drop (
            new DropTargetDropEvent (target.getDropTarget ().getDropTargetContext (), new Point (10, 10),
                                     DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
                public Transferable getTransferable () {
                    return new Transferable () {
                        // Only the Java file list flavor is offered, and its data is the given
                        // files in order.
                        public DataFlavor[] getTransferDataFlavors () { return new DataFlavor[] {DataFlavor.javaFileListFlavor}; }
                        public boolean isDataFlavorSupported (DataFlavor f) { return DataFlavor.javaFileListFlavor.equals (f); }
                        public Object getTransferData (DataFlavor f) { return Arrays.asList (files); }
                    };
                }
            }));
    }

    // Choose files (or a folder) in the Swing file chooser now showing

    static void chooseFiles (File... files) {
        // The first file chooser found in any showing window.
        JFileChooser fc = Gui.waitFor (() -> {
            for (Window w : Window.getWindows ())
                if (w.isShowing ()) for (JFileChooser f : Gui.all (w, JFileChooser.class)) return f;
            return null;
        }, "a file chooser");
        Gui.sleep (300);
        Gui.onEdt (() -> {
            // The chooser opens in the first file's folder; with multi selection all files are
            // selected, otherwise only the first.
            fc.setCurrentDirectory (files[0].getParentFile ());
            if (fc.isMultiSelectionEnabled ()) fc.setSelectedFiles (files);
            else fc.setSelectedFile (files[0]);
            // Approving acts as the chooser's confirm button.
            fc.approveSelection ();
        });
    }
}
