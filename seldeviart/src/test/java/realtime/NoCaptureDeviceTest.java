package realtime;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.io.File;

import org.junit.Test;

import selmeria.Strings;

// SeldeViaRT on a machine with no capture device (the stand-in offers none while its input file is missing):
// the window starts with no format, and Start says the lines cannot be opened.

public class NoCaptureDeviceTest {

    @Test
    public void theWindowStartsWithNoFormatAndStartSaysSo () {
        Gui.newUser ();
        new File (System.getenv ("SELDEVIA_IN")).delete ();
        Gui.main ("SeldeViaRT");
        Gui.waitFor (() -> Strings.getString (Strings.REG_COMMENCE), "the string table");
        Gui.answer (Strings.getString (Strings.REG_COMMENCE) + "?", Strings.getString (Strings.DLG_YES));
        RTController rt = Gui.frame (RTController.class);
        assertEquals (0, Gui.<Choice> field (rt, "mInputMenu").getItemCount ());
        assertEquals (0, Gui.<Choice> field (rt, "mFormatMenu").getItemCount ());
        Gui.click (Gui.button (rt, Strings.getString (Strings.START)));
        Gui.answer (Strings.getString (Strings.DLG_NO_AUDIO), Strings.getString (Strings.DLG_OK));
        assertNull (Gui.field (rt, "mProcess"));
    }
}
