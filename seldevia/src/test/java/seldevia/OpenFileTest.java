/*
 * Drives the main window of the running application through opening sound files and checks the
 * state and title it reaches. Files are written as tones with clicks, opened through the Open
 * button and file dialogs or by a drop on the display, and then left with abort. abort waits for
 * the empty window, and the tests that open a file end with it; the rate test waits for the empty
 * window too. The b test clicks the merge box twice, so the shared mode setting is as it was for
 * the tests after it.
 */
package seldevia;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import realtime.Gui;
import selmeria.Controller;
import selmeria.Marker;
import selmeria.MarkerDialog;
import selmeria.Markers;
import selmeria.NewMarkerDialog;
import selmeria.Strings;
import selmeria.UCheckBox;

// SeldeVia opens sound files: through its file dialogs, by a drop on the display; it refuses what it can't process,
// shows the markers of a file, and Abort before Start returns to the empty window.

@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class OpenFileTest {

    // Shared by every test; set once in start.
    static CRController c;

    @BeforeClass
    public static void start () {
        c = SeldeViaGui.start ();
    }

    @Test
    public void a_openThroughTheFileDialogReachesTheReadyStateForEachFormat () throws Exception {
        File in = wav ("st16", 2);
        File out = open (in);
        // The offered output sits beside the input, with -cr added to the name.
        assertEquals (new File (in.getParentFile (), "st16-cr.wav").getCanonicalPath (), out.getCanonicalPath ());
        // The title shows the name, then the length as m:ss:mmm, the rate and the bit depth.
        ready ("st16 (0:01:000/44.100kHz/16bit)");
        abort ();
        // 24000 frames at 48000 Hz last half a second, hence 0:00:500 in the title below.
        open (SeldeViaGui.write (new File ("st24.aif").getAbsoluteFile (),
            SeldeViaGui.toneWithClicks (24000, 2, 48000, 1000), 48000, 24, AudioFileFormat.Type.AIFF));
        ready ("st24 (0:00:500/48.000kHz/24bit)");
        abort ();
        open (wav ("mo16", 1));
        // A mono file first asks how to process it; OK takes the mono in and mono out choice.
        Gui.answer (Strings.getString (Strings.DLG_MONO_MONO), Strings.getString (Strings.DLG_OK));
        ready ("mo16 (0:01:000/44.100kHz/16bit)");
        abort ();
    }

    @Test
    public void b_aMonoFileIsProcessedMonoAndTheNextStereoFileInTheModeChosenBefore () throws Exception {
        // The merge check box; a click on the event thread turns MERGE mode on.
        UCheckBox merge = Gui.field (c, "mModeCkbx");
        Gui.onEdt (merge::doClick);
        assertEquals (CRController.MERGE, c.getMode ());
        open (wav ("mo16", 1));
        Gui.answer (Strings.getString (Strings.DLG_MONO_MONO), Strings.getString (Strings.DLG_OK));
        // The trailing space limits the match to this name without checking the rest of the title.
        ready ("mo16 ");
        // A mono file forces MONO_IO and disables the merge box.
        assertEquals (CRController.MONO_IO, c.getMode ());
        assertFalse (merge.isEnabled ());
        abort ();
        open (wav ("st16", 2));
        ready ("st16 ");
        // The next stereo file gets back the mode chosen before the mono file.
        assertEquals (CRController.MERGE, c.getMode ());
        assertTrue (merge.isEnabled () && merge.isSelected ());
        abort ();
        // A second click clears the box again for the tests after this one.
        Gui.onEdt (merge::doClick);
    }

    @Test
    public void c_aFileOverTheMaximumRateIsRefusedWithItsMessage () throws Exception {
        // Kept to show that the refusal leaves the title unchanged.
        String title = c.getTitle ();
        Gui.click (Gui.button (c, Strings.getString (Strings.OPEN)));
        // 3840 frames at 384000 Hz, a rate the message below reports as over IOStream.MAX_RATE.
        SeldeViaGui.choose (SeldeViaGui.write (new File ("st384.wav").getAbsoluteFile (),
            SeldeViaGui.toneWithClicks (3840, 2, 384000, 1000), 384000, 16, AudioFileFormat.Type.WAVE));
        // All texts of the message window, joined with line breaks.
        String refusal = Gui.texts (Gui.window (c.getApplicationName () + Strings.getString (Strings.DLG_MSG1)));
        assertTrue (refusal, refusal.contains ("\n384000\n" + Strings.getString (Strings.DLG_ALLOWED)
            + Strings.getString (Strings.DLG_MAXIMUM) + IOStream.MAX_RATE + "\n"));
        Gui.answer (Strings.getString (Strings.DLG_MSG1), Strings.getString (Strings.DLG_OK));
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the empty window");
        assertEquals (title, c.getTitle ());
    }

    // A file manager hands a file over as text/uri-list; the display's drop target passes it to FileDrop

    @Test
    public void d_droppingAFileOnTheDisplayOpensIt () throws Exception {
        File in = wav ("drop16", 2);
        // File managers hand files over as a text URI list, given here as a String.
        DataFlavor uriList = new DataFlavor ("text/uri-list;class=java.lang.String");
        Transferable uris = new Transferable () {
            public DataFlavor[] getTransferDataFlavors () { return new DataFlavor[] {uriList}; }
            public boolean isDataFlavorSupported (DataFlavor f) { return uriList.equals (f); }
            public Object getTransferData (DataFlavor f) throws UnsupportedFlavorException {
                if (!isDataFlavorSupported (f)) throw new UnsupportedFlavorException (f);
                // A comment line starting with # and CRLF line ends, as the URI list format
                // allows.
                return "# from a file manager\r\n" + in.toURI () + "\r\n";
            }
        };
        Component display = Gui.field (c, "mDisplay");
        DropTarget target = display.getDropTarget ();
        // The centre of the display.
        Point p = new Point (display.getWidth () / 2, display.getHeight () / 2);
        // onEdt waits until the drag has entered, so the border flag can be read right after; the
        // event answers flavor questions from the transferable.
        Gui.onEdt (() -> target.dragEnter (new DropTargetDragEvent (target.getDropTargetContext (), p,
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public boolean isDataFlavorSupported (DataFlavor f) { return uris.isDataFlavorSupported (f); }
        }));
        assertTrue ("border while dragged over", Gui.<Boolean> field (display, "mShowBorder"));
        // invokeLater leaves the test thread free to answer the output file dialog the drop brings
        // up.
        EventQueue.invokeLater (() -> target.drop (new DropTargetDropEvent (target.getDropTargetContext (), p,
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable () { return uris; }
        }));
        Gui.answer (Strings.getString (Strings.DLG_OUTPUT_FILE), Strings.getString (Strings.DLG_OK));
        ready ("drop16 (0:01:000/44.100kHz/16bit)");
        assertFalse ("border after the drop", Gui.<Boolean> field (display, "mShowBorder"));
        // The output file exists as soon as the job is ready.
        assertTrue (new File (in.getParentFile (), "drop16-cr.wav").isFile ());
        abort ();
    }

    @Test
    public void e_abortBeforeStartReturnsToTheEmptyWindow () throws Exception {
        File out = open (wav ("st16", 2));
        ready ("st16 ");
        assertTrue (out.isFile ());
        abort ();
        // After an abort the title gets the aborted note after the file's details.
        assertEquals ("st16 (0:01:000/44.100kHz/16bit) (" + Strings.getString (Strings.DISPLAY_ABORTED) + ")", c.getTitle ());
        // Aborting before Start deletes the output file.
        assertFalse ("output deleted", out.exists ());
        // The action button is labelled Open again, and Abort is disabled.
        assertEquals (Strings.getString (Strings.OPEN), Gui.<Button> field (c, "mActionButton").getLabel ());
        assertFalse (Gui.<Button> field (c, "mAbortButton").isEnabled ());
    }

    @Test
    public void f_aFileWithMarkersOpensTheBreakpointsDialogWhereMarkersAreAddedAndRemoved () throws Exception {
        // A one second stereo AIFF at 44100 Hz.
        File in = SeldeViaGui.write (new File ("mk16.aif").getAbsoluteFile (),
            SeldeViaGui.toneWithClicks (44100, 2, 44100, 1000), 44100, 16, AudioFileFormat.Type.AIFF);
        // A marker at frame 22050, half a second at 44100 Hz, shown as 0:00:500.
        open (SeldeViaGui.mark (in, 22050, "SideB"));
        ready ("mk16 ");
        // The breakpoints dialog opens by itself for a file with markers.
        MarkerDialog breakpoints = Gui.frame (MarkerDialog.class);
        assertEquals ("[0:00:500 SideB]", markers (breakpoints));
        Gui.click (Gui.<Button> field (breakpoints, "mAddButton"));
        NewMarkerDialog add = (NewMarkerDialog) Gui.window (Strings.getString (Strings.DLG_MARKER_NAME));
        // A new marker at a quarter second; it gets the name Breakpoint 1 and comes before SideB.
        SeldeViaGui.type (Gui.field (add, "mTimeField"), "0:00:250");
        Gui.click (Gui.button (add, Strings.getString (Strings.DLG_OK)));
        Gui.waitFor (() -> markers (breakpoints).equals ("[0:00:250 Breakpoint 1, 0:00:500 SideB]"), "the added marker");
        // Index 0 is the added marker, since the list is in time order.
        Marker added = Gui.<Markers> field (breakpoints, "mMarkers").getMarkerAt (0);
        // A press on the marker selects it for Remove.
        Gui.post (new MouseEvent (added, MouseEvent.MOUSE_PRESSED,
            System.currentTimeMillis (), 0, 5, 5, 1, false));
        Gui.click (Gui.<Button> field (breakpoints, "mRemoveButton"));
        Gui.waitFor (() -> markers (breakpoints).equals ("[0:00:500 SideB]"), "the marker removed");
        abort ();
        // Aborting also disposes the breakpoints dialog.
        assertFalse (breakpoints.isDisplayable ());
    }

    private static String markers (MarkerDialog d) {
        List<String> list = new ArrayList<String> ();
        Markers markers = Gui.field (d, "mMarkers");
        // Each marker as time and name; List.toString joins them as [a, b].
        for (int i = 0; i < markers.getNumberOfMarkers (); i++)
            list.add (markers.getMarkerAt (i).getMarkerTime () + " " + markers.getMarkerAt (i).getMarkerName ());
        return list.toString ();
    }

    // One second of tone with a click, 16 bit at 44.1 kHz

    private static File wav (String name, int channels) throws Exception {
        // Written to the working directory and given as an absolute path.
        return SeldeViaGui.write (new File (name + ".wav").getAbsoluteFile (),
            SeldeViaGui.toneWithClicks (44100, channels, 44100, 1000), 44100, 16, AudioFileFormat.Type.WAVE);
    }

    // Open as the Open button does: the file in the input dialog, the output file offered accepted

    private static File open (File in) throws Exception {
        Gui.click (Gui.button (c, Strings.getString (Strings.OPEN)));
        SeldeViaGui.choose (in);
        // Returns the output file offered in the dialog and accepted.
        return SeldeViaGui.accept ();
    }

    private static void ready (String title) {
        // Ready alone isn't enough: the title must start with the expected text too.
        Gui.waitFor (() -> c.getStatus () == Controller.READY && c.getTitle ().startsWith (title), "ready with " + title);
    }

    // Abort before Start: the warning's Abort, then the alert that the job is over

    private static void abort () {
        Gui.click (Gui.button (c, Strings.getString (Strings.ABORT)));
        Gui.answer (Strings.getString (Strings.DLG_ABORT_WARNING), Strings.getString (Strings.ABORT));
        Gui.answer (Strings.getString (Strings.DLG_FINISHED), Strings.getString (Strings.DLG_OK));
        // The job is over once the window is empty again.
        Gui.waitFor (() -> c.getStatus () == Controller.NO_FILE, "the empty window");
    }
}
