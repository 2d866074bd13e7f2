/*
 * Starts the application once as a new user and checks, in name order, the first window, the About
 * dialog, saving a log through the save dialog, and switching the language. The tests share one
 * controller, and running d_ last keeps the language change away from the earlier tests' string
 * lookups.
 */
package realtime;

import static org.junit.Assert.*;

import java.awt.Choice;
import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import selmeria.Strings;

// SeldeViaRT as a new user starts it: the trial prompt, then the window and its menus.

@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class SeldeViaRTTest {

    static RTController rt;

    @BeforeClass
    public static void start () {
        rt = Gui.startTrial ();
    }

    @Test
    public void a_startShowsTrialDaysAndDeviceMenus () {
        assertTrue (rt.getTitle (), rt.getTitle ().matches ("SeldeViaRT 1\\.2: 22 .*"));
        assertEquals (22, rt.getDaysToGo ());
        Choice input = Gui.field (rt, "mInputMenu");
        Choice format = Gui.field (rt, "mFormatMenu");
        assertTrue (input.getItemCount () > 0);
        assertTrue (format.getItemCount () > 0);
        // The format menu is filled by probing output lines; afterwards no mixer may still hold an
        // open source line.
        for (javax.sound.sampled.Mixer m : Gui.<javax.sound.sampled.Mixer[]> field (rt, "mOutputMixer"))
            assertEquals ("output lines left open by the format scan", 0, m.getSourceLines ().length);
        // The field must be null after startup, so no listener is kept when its registration
        // fails.
        assertNull ("a listener of the Apple stubs, whose registration fails, kept", Gui.field (rt, "mAppleListener"));
    }

    @Test
    public void b_aboutOpensWithTrialDays () {
        Gui.click (Gui.menuItem (rt, Strings.getString (Strings.ABOUT)));
        // The About window is found by its title, the about text followed by the 22 trial days.
        Window about = Gui.window (Strings.getString (Strings.ABOUT2) + 22);
        assertTrue (about instanceof Dialog);
        Gui.onEdt (about::dispose);
    }

    @Test
    public void c_logFileIsSavedThroughTheSaveDialog () throws Exception {
        Gui.click (Gui.menuItem (rt, Strings.getString (Strings.PREFS_LOGGING)));
        FileDialog fd = Gui.fileDialog ();
        String name = fd.getFile ();
        assertTrue (name, name.startsWith ("SeldeViaRT-log-"));
        Gui.key (java.awt.event.KeyEvent.VK_ENTER);     // save under the name offered, in the folder offered
        // waitFor polls until the supplier returns non-null and hands back that value; a null
        // directory makes the check look in the working directory.
        File log = Gui.waitFor (() -> {
            File f = new File (fd.getDirectory () == null ? "." : fd.getDirectory (), name);
            return f.length () > 0 ? f : null;
        }, "the log file");
        String text = new String (Files.readAllBytes (log.toPath ()), "UTF-8");
        // The log is deleted before the checks so a failing assertion does not leave it behind.
        log.delete ();
        assertTrue (text, text.startsWith ("SeldeViaRT 1.2 build 3a"));
        assertTrue (text, text.contains ("Java Version: "));
    }

    @Test
    public void d_frenchRelabelsTheWindow () {
        Gui.click (Gui.menuItem (rt, Strings.getString (Strings.PREFS)));
        Window prefs = Gui.window (Strings.getString (Strings.PREFS_LANGUAGE));
        // The language menu is the first Choice in the preferences window.
        Choice language = Gui.all (prefs, Choice.class).get (0);
        Gui.onEdt (() -> language.select ("French"));
        Gui.click (Gui.button (prefs, Strings.getString (Strings.DLG_OK)));
        // Returning null rather than false keeps waitFor polling until the French label appears.
        Gui.waitFor (() -> Gui.texts (rt).contains ("Contr\u00f4les principaux") ? true : null, "French labels");
        assertEquals ("Fichier", rt.getMenuBar ().getMenu (0).getLabel ());
    }
}
