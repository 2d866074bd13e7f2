package seldevia;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import realtime.Gui;
import selmeria.Strings;

// Quit writes the preferences; the next start reads them back and counts the trial on.
// Quit ends the JVM, so each start runs in a JVM of its own, driven by main below.

public class QuitTest {

    @Test
    public void quitWritesThePreferencesTheNextStartReads () throws Exception {
        Gui.newUser ();
        assertEquals ("SeldeVia 3.8.3: 22 days trial remaining, DeClick 20", Gui.inNewJvm (QuitTest.class, "true"));
        String prefs = new String (Files.readAllBytes (new File (System.getProperty ("java.util.prefs.userRoot"),
            ".java/.userPrefs/seldevia/prefs.xml").toPath ()), "UTF-8");
        assertTrue (prefs, prefs.contains ("<entry key=\"sensitivity\" value=\"20\"/>"));
        assertTrue (prefs, prefs.contains ("<entry key=\"settings\" value=\"Stereo Percussion\"/>"));
        assertEquals (24, new File (System.getProperty ("user.home"), ".seldevia").length ());
        assertEquals ("SeldeVia 3.8.3: 21 days trial remaining, DeClick 20", Gui.inNewJvm (QuitTest.class, "false"));
    }

    // The user's side: a first start answers the trial prompts and chooses Stereo Percussion,
    // a later one continues the trial; each shows its title and DeClick, then File > Exit

    public static void main (String[] args) {
        boolean first = Boolean.parseBoolean (args[0]);
        if (!first) {
            Gui.main ("SeldeVia");
            Gui.waitFor (() -> Strings.getString (Strings.REG_CONTINUE), "the string table");
            Gui.click (Gui.button (Gui.window (Strings.getString (Strings.REG_LABEL1)), Strings.getString (Strings.REG_CONTINUE)));
        }
        CRController c = first ? SeldeViaGui.start () : Gui.frame (CRController.class);
        if (first) {
            Gui.click (Gui.menuItem (c, CRStrings.getString (32)));
            Gui.waitFor (() -> c.getSensitivity () == 20, "Stereo Percussion");
        }
        System.out.println ("shown: " + c.getTitle () + ", DeClick " + c.getSensitivity ());
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.EXIT)));
    }
}
