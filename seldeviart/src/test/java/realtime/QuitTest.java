package realtime;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

import selmeria.Strings;

// Quit writes the preferences and the trial dates file; the next start counts from them.
// Quit ends the JVM, so each start runs in a JVM of its own, driven by main below.

public class QuitTest {

    @Test
    public void quitWritesPreferencesAndTrialDatesAndTheNextStartCountsOn () throws Exception {
        Gui.newUser ();
        assertEquals ("SeldeViaRT 1.2: 22 days trial remaining", Gui.inNewJvm (QuitTest.class, "true"));
        File dates = new File (System.getProperty ("user.home"), ".seldevia");
        assertEquals (24, dates.length ());
        assertTrue (new File (System.getProperty ("java.util.prefs.userRoot"), ".java/.userPrefs/realtime/prefs.xml").isFile ());
        assertEquals ("SeldeViaRT 1.2: 21 days trial remaining", Gui.inNewJvm (QuitTest.class, "false"));
    }

    // The user's side: start, answer the trial prompt on a first run, read the title, File > Quit

    public static void main (String[] args) {
        Gui.main ("SeldeViaRT");
        if (Boolean.parseBoolean (args[0])) {
            Gui.waitFor (() -> Strings.getString (Strings.REG_COMMENCE), "the string table");
            Gui.answer (Strings.getString (Strings.REG_COMMENCE) + "?", Strings.getString (Strings.DLG_YES));
        }
        RTController rt = Gui.frame (RTController.class);
        System.out.println ("shown: " + rt.getTitle ());
        Gui.click (Gui.menuItem (rt, Strings.getString (Strings.EXIT)));
    }
}
