package realtime;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import selmeria.Strings;

// Quit writes the preferences and the trial dates file; the next start counts from them.
// Quit ends the JVM, so each start runs in a JVM of its own, driven by main below.

public class QuitTest {

    @Test
    public void quitWritesPreferencesAndTrialDatesAndTheNextStartCountsOn () throws Exception {
        Gui.newUser ();
        assertEquals ("SeldeViaRT 1.2: 22 days trial remaining", startAndQuit (true));
        File dates = new File (System.getProperty ("user.home"), ".seldevia");
        assertEquals (24, dates.length ());
        assertTrue (new File (System.getProperty ("java.util.prefs.userRoot"), ".java/.userPrefs/realtime/prefs.xml").isFile ());
        assertEquals ("SeldeViaRT 1.2: 21 days trial remaining", startAndQuit (false));
    }

    private static String startAndQuit (boolean firstRun) throws Exception {
        List<String> cmd = new ArrayList<String> ();
        cmd.add (new File (System.getProperty ("java.home"), "bin/java").getPath ());
        for (String key : new String[] {"user.home", "java.util.prefs.userRoot", "java.io.tmpdir"})
            cmd.add ("-D" + key + "=" + System.getProperty (key));
        cmd.add ("-cp");
        cmd.add (System.getProperty ("java.class.path"));
        cmd.add (QuitTest.class.getName ());
        cmd.add (String.valueOf (firstRun));
        java.lang.Process p = new ProcessBuilder (cmd).redirectErrorStream (true).start ();
        BufferedReader out = new BufferedReader (new InputStreamReader (p.getInputStream ()));
        String title = null;
        for (String line; (line = out.readLine ()) != null; )
            if (line.startsWith ("title: ")) title = line.substring (7);
        assertTrue (p.waitFor (60, TimeUnit.SECONDS));
        assertEquals (0, p.exitValue ());
        return title;
    }

    // The user's side: start, answer the trial prompt on a first run, read the title, File > Quit

    public static void main (String[] args) {
        Gui.main ("SeldeViaRT");
        if (Boolean.parseBoolean (args[0])) {
            Gui.waitFor (() -> Strings.getString (66), "the string table");
            Gui.answer (Strings.getString (66) + "?", Strings.getString (121));
        }
        RTController rt = Gui.frame (RTController.class);
        System.out.println ("title: " + rt.getTitle ());
        Gui.click (Gui.menuItem (rt, Strings.getString (10)));
    }
}
