package realtime;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

// Drives the AWT windows of a running program as a user's clicks would: events go through the event queue.

public final class Gui {

    public static final long WAIT = 60000;

    // A new user: empty home, preferences and temporary folders (set by the build for each test JVM).

    public static void newUser () {
        for (String key : new String[] {"user.home", "java.util.prefs.userRoot", "java.io.tmpdir"}) {
            File dir = new File (System.getProperty (key));
            delete (dir);
            dir.mkdirs ();
        }
        try {
            new File (System.getenv ("SELDEVIA_IN")).createNewFile ();   // the stand-in device opens it
        } catch (java.io.IOException e) { throw new RuntimeException (e); }
    }

    // Start SeldeViaRT as a new user and answer "Commence Trial?" with Yes

    public static RTController startTrial () {
        return startTrial ("SeldeViaRT", RTController.class);
    }

    public static <T extends Frame> T startTrial (String program, Class<T> type) {
        newUser ();
        main (program);
        waitFor (() -> selmeria.Strings.getString (selmeria.Strings.REG_COMMENCE), "the string table");
        answer (selmeria.Strings.getString (selmeria.Strings.REG_COMMENCE) + "?", selmeria.Strings.getString (selmeria.Strings.DLG_YES));
        return frame (type);
    }

    // Run a program's main, as its start command does, in a thread of its own

    public static void main (String program) {
        new Thread (() -> {
            try {
                Class.forName (program).getMethod ("main", String[].class).invoke (null, (Object) new String[0]);
            } catch (Exception e) { throw new RuntimeException (e); }
        }).start ();
    }

    // Run a class's main in a JVM of its own, with this one's folders and class path, for a program that ends it;
    // returns the last line it printed that starts with "shown: ", less that prefix

    public static String inNewJvm (Class<?> main, String arg) throws Exception {
        List<String> cmd = new ArrayList<String> ();
        cmd.add (new File (System.getProperty ("java.home"), "bin/java").getPath ());
        for (String key : new String[] {"user.home", "java.util.prefs.userRoot", "java.io.tmpdir"})
            cmd.add ("-D" + key + "=" + System.getProperty (key));
        cmd.add ("-cp");
        cmd.add (System.getProperty ("java.class.path"));
        cmd.add (main.getName ());
        cmd.add (arg);
        java.lang.Process p = new ProcessBuilder (cmd).redirectErrorStream (true).start ();
        java.io.BufferedReader out = new java.io.BufferedReader (new java.io.InputStreamReader (p.getInputStream ()));
        String shown = null;
        for (String line; (line = out.readLine ()) != null; )
            if (line.startsWith ("shown: ")) shown = line.substring (7);
        if (!p.waitFor (60, java.util.concurrent.TimeUnit.SECONDS) || p.exitValue () != 0)
            throw new AssertionError (main.getName () + " did not end well");
        return shown;
    }

    public static void delete (File f) {
        File[] children = f.listFiles ();
        if (children != null) for (File c : children) delete (c);
        f.delete ();
    }

    public static void post (java.awt.AWTEvent e) {
        Toolkit.getDefaultToolkit ().getSystemEventQueue ().postEvent (e);
    }

    public static void click (Button b) {
        post (new ActionEvent (b, ActionEvent.ACTION_PERFORMED, b.getLabel ()));
    }

    public static void click (MenuItem m) {
        post (new ActionEvent (m, ActionEvent.ACTION_PERFORMED, m.getActionCommand ()));
    }

    // A key typed on the keyboard, into whatever has the focus

    public static void key (int code) {
        try {
            java.awt.Robot robot = new java.awt.Robot ();
            robot.delay (500);
            robot.keyPress (code);
            robot.keyRelease (code);
        } catch (java.awt.AWTException e) { throw new RuntimeException (e); }
    }

    public static void onEdt (Runnable r) {
        try { EventQueue.invokeAndWait (r); } catch (Exception e) { throw new RuntimeException (e); }
    }

    public static void sleep (long ms) {
        try { Thread.sleep (ms); } catch (InterruptedException e) { throw new RuntimeException (e); }
    }

    public static <T> T waitFor (java.util.function.Supplier<T> s, String what) {
        long end = System.currentTimeMillis () + WAIT;
        while (System.currentTimeMillis () < end) {
            T t = s.get ();
            if (t != null && !Boolean.FALSE.equals (t)) return t;
            sleep (50);
        }
        StringBuilder shown = new StringBuilder ();
        for (Window w : Window.getWindows ())
            if (w.isShowing ()) shown.append ("\n[").append (w.getClass ().getName ()).append ("] ").append (texts (w));
        throw new AssertionError ("timed out waiting for " + what + "; showing:" + shown);
    }

    public static <T extends Component> List<T> all (Container c, Class<T> type) {
        List<T> found = new ArrayList<T> ();
        for (Component k : c.getComponents ()) {
            if (type.isInstance (k)) found.add (type.cast (k));
            if (k instanceof Container) found.addAll (all ((Container) k, type));
        }
        return found;
    }

    public static String texts (Container c) {
        StringBuilder sb = new StringBuilder ();
        for (Label l : all (c, Label.class)) sb.append (l.getText ()).append ('\n');
        for (Button b : all (c, Button.class)) sb.append (b.getLabel ()).append ('\n');
        return sb.toString ();
    }

    // The showing window holding a label with this text, once its modal loop has had time to start:
    // a click that closes a dialog before then can leave the program waiting on it for ever

    public static Window window (String text) {
        Window found = waitFor (() -> {
            for (Window w : Window.getWindows ())
                if (w.isShowing () && texts (w).contains (text)) return w;
            return null;
        }, "a window showing \"" + text + "\"");
        sleep (200);
        return found;
    }

    public static <T extends Frame> T frame (Class<T> type) {
        return waitFor (() -> {
            for (Frame f : Frame.getFrames ())
                if (type.isInstance (f) && f.isShowing ()) return type.cast (f);
            return null;
        }, "a showing " + type.getSimpleName ());
    }

    // The file dialog now showing

    public static java.awt.FileDialog fileDialog () {
        return waitFor (() -> {
            for (Window w : Window.getWindows ())
                if (w instanceof java.awt.FileDialog && w.isShowing ()) return (java.awt.FileDialog) w;
            return null;
        }, "a file dialog");
    }

    public static Button button (Container c, String label) {
        for (Button b : all (c, Button.class)) if (label.equals (b.getLabel ())) return b;
        throw new AssertionError ("no button " + label + " in " + texts (c));
    }

    // Answer the alert showing text with the button labelled answer

    public static void answer (String text, String answer) {
        click (button (window (text), answer));
    }

    public static MenuItem menuItem (Frame f, String label) {
        MenuBar bar = f.getMenuBar ();
        for (int i = 0; i < bar.getMenuCount (); i++) {
            MenuItem m = find (bar.getMenu (i), label);
            if (m != null) return m;
        }
        throw new AssertionError ("no menu item " + label);
    }

    private static MenuItem find (Menu menu, String label) {
        for (int i = 0; i < menu.getItemCount (); i++) {
            MenuItem m = menu.getItem (i);
            if (m.getLabel ().startsWith (label)) return m;
            if (m instanceof Menu && (m = find ((Menu) m, label)) != null) return m;
        }
        return null;
    }

    public static <T> T field (Object o, String name) {
        for (Class<?> c = o.getClass (); c != null; c = c.getSuperclass ())
            try {
                java.lang.reflect.Field f = c.getDeclaredField (name);
                f.setAccessible (true);
                @SuppressWarnings ("unchecked") T t = (T) f.get (o);
                return t;
            } catch (NoSuchFieldException e) {
            } catch (IllegalAccessException e) { throw new RuntimeException (e); }
        throw new AssertionError ("no field " + name);
    }
}
