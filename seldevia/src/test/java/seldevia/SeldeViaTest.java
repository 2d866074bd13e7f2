/*
 * Exercises the SeldeVia main window as a first-time user, in test name order on one CRController
 * from SeldeViaGui.start. The tests cover layout, presets, custom settings, the dialogs reached
 * from the menus, language switching, the log file option and a refused registration. Menu items,
 * buttons and windows are found by their localised strings through the realtime Gui helpers, and
 * private fields are read by name. The private helpers choose a setting, run the Preferences
 * dialog and gather every text the window shows, so relabelling can be checked. A test that opens
 * a dialog closes it, since later tests use the same window.
 */
package seldevia;

import static org.junit.Assert.*;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.JSlider;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import realtime.Gui;
import selmeria.AButton;
import selmeria.PrefsDialog;
import selmeria.SettingsDialog;
import selmeria.Strings;
import selmeria.UCheckBox;

// SeldeVia as a new user starts it: the trial prompts, the main window, then its settings and its dialogs.

@FixMethodOrder (MethodSorters.NAME_ASCENDING)
public class SeldeViaTest {

    static CRController c;

    @BeforeClass
    public static void start () {
        c = SeldeViaGui.start ();
    }

    // Every control inside the content, none over another; every label shows its whole text, every button a label

    @Test
    public void a_startShowsTheTrialDaysAndAllControlsLaidOutAndLabelled () {
        // A new user starts with 22 trial days, shown in the title after the version.
        assertEquals ("SeldeVia 3.8.3: 22 days trial remaining", c.getTitle ());
        Container content = Gui.field (c, "mContentPanel");
        // Labels have no width until laid out, so the checks wait for every label to get one.
        Gui.waitFor (() -> Gui.all (content, Label.class).stream ().allMatch (l -> l.getWidth () > 0), "the group labels painted");
        Component[] all = content.getComponents ();
        for (Component k : all) {
            Rectangle r = k.getBounds ();
            String name = k.getClass ().getSimpleName () + " " + r;
            if (k instanceof Label) {
                // A label must fit its text; its bounds are then narrowed to the text width, so
                // the containment check uses what is shown, while the overlap check still uses the
                // full bounds.
                int text = k.getFontMetrics (k.getFont ()).stringWidth (((Label) k).getText ());
                assertTrue (name + " shows " + ((Label) k).getText (), text > 0 && text <= r.width);
                r.width = text;
            }
            // AButton instances are exempt from the label check.
            if (k instanceof Button && !(k instanceof AButton)) assertFalse (name, ((Button) k).getLabel ().isEmpty ());
            assertTrue (name + " inside " + content.getSize (), !r.isEmpty () && new Rectangle (content.getSize ()).contains (r));
            for (Component o : all)
                assertTrue (name + " over " + o.getBounds (), o == k || !o.getBounds ().intersects (k.getBounds ()));
        }
    }

    @Test
    public void b_presetsSetTheControls () {
        Choice settings = c.getSettingsMenu ();
        // Each preset sets several controls at once, and the Choice then shows its name.
        setting (CRStrings.getString (32));
        assertEquals (20, c.getSensitivity ());
        assertEquals (CRController.SIMPLE, c.getMethod ());
        assertTrue (c.getReverse ());
        assertEquals (CRStrings.getString (32), settings.getSelectedItem ());
        setting (CRStrings.getString (34));
        assertEquals (50, c.getDeCrackle ());
        assertEquals (CRController.MERGE, c.getMode ());
        assertEquals (50, c.getSensitivity ());
        assertFalse (c.getReverse ());
        assertEquals (CRStrings.getString (34), settings.getSelectedItem ());
        // c_ chooses this preset again before importing.
        setting (CRStrings.getString (30));
        assertEquals (CRController.STEREO, c.getMode ());
        assertEquals (0, c.getDeCrackle ());
    }

    // A named setting saved with Custom..., exported, deleted, imported again

    @Test
    public void c_customSettingsAreSavedExportedDeletedAndImported () throws Exception {
        // Sensitivity 33 marks the saved setting and is checked after the import.
        Gui.onEdt (() -> Gui.<JSlider> field (c, "mSensitivityControl").setValue (33));
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.CUSTOM)));
        SettingsDialog custom = (SettingsDialog) Gui.window (Strings.getString (Strings.DLG_SAVE_CURRENT));
        // type sets the text and then sends the key release the dialog's listeners act on.
        SeldeViaGui.type (Gui.field (custom, "mNameField"), "Mine");
        Gui.click (Gui.button (custom, Strings.getString (Strings.DLG_SAVE)));
        Gui.waitFor (() -> "Mine".equals (c.getSettingsMenu ().getSelectedItem ()), "the saved setting chosen");
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.DLG_EXPORT)));
        // choose puts mine.settings in the folder the file dialog shows; the export is done once
        // that file has content.
        File exported = SeldeViaGui.choose (new File ("mine.settings"));
        Gui.waitFor (() -> exported.length () > 0, "the exported settings");

        Gui.click (Gui.menuItem (c, Strings.getString (Strings.CUSTOM)));
        custom = (SettingsDialog) Gui.window (Strings.getString (Strings.DLG_DELETE_CUSTOM));
        Gui.click (Gui.button (custom, Strings.getString (Strings.DLG_DELETE)));
        // The confirmation's text is the prefix string followed by the setting's name.
        Gui.answer (Strings.getString (Strings.DLG_DELETE_CUSTOM1) + "Mine", Strings.getString (Strings.DLG_YES));
        Gui.waitFor (() -> c.getUserSettingsCount () == 0, "the setting deleted");
        Gui.click (Gui.button (custom, Strings.getString (Strings.DLG_CLOSE)));
        Gui.waitFor (() -> !items (c.getSettingsMenu ()).contains ("Mine"), "the setting gone from the menu");

        // Another preset first, so choosing Mine after the import must bring sensitivity back to
        // 33.
        setting (CRStrings.getString (30));
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.DLG_IMPORT)));
        SeldeViaGui.choose (exported);
        Gui.onEdt (() -> {});   // the import done
        assertTrue (items (c.getSettingsMenu ()).contains ("Mine"));
        setting ("Mine");
        assertEquals (33, c.getSensitivity ());
    }

    @Test
    public void d_keyboardShortcutsMixerSettingsAndAboutOpen () {
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.SHORTCUTS)));
        Window shortcuts = Gui.window (CRStrings.getString (22));
        assertTrue (shortcuts instanceof Shortcuts);
        Gui.click (Gui.button (shortcuts, Strings.getString (Strings.DLG_OK)));
        Gui.waitFor (() -> !shortcuts.isShowing (), "the shortcuts closed");

        Gui.click (Gui.menuItem (c, Strings.getString (Strings.MIXER_SETTINGS)));
        Window mixer = Gui.window (Strings.getString (Strings.PLAY_TONE));
        // The mixer dialog's first Choice must list at least one item.
        assertTrue (Gui.all (mixer, Choice.class).get (0).getItemCount () > 0);
        Gui.click (Gui.button (mixer, Strings.getString (Strings.DLG_CANCEL)));

        Gui.click (Gui.menuItem (c, Strings.getString (Strings.ABOUT)));
        // The About title carries the trial days, 22, between two strings.
        Window about = Gui.window (Strings.getString (Strings.ABOUT2) + 22 + Strings.getString (Strings.ABOUT3));
        assertTrue (Gui.texts (about).contains ("SeldeVia 3.8.3 (Build45d)"));
        Gui.click (Gui.button (about, Strings.getString (Strings.DLG_OK)));
        Gui.waitFor (() -> !about.isShowing (), "About closed");
    }

    // French, then German: no English text left in the window, its menus or the shortcuts window; English again after

    @Test
    public void e_frenchAndGermanRelabelEverything () {
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.SHORTCUTS)));
        Window shortcuts = Gui.window (CRStrings.getString (22));
        // Taken in English before switching, to compare after switching back.
        List<String> english = texts (shortcuts);
        // Copies of the English tables, the cloned Strings.strings and CRStrings 0 to 36, read
        // before the language changes them.
        String[] en = Strings.strings.clone (), enCR = new String[37];
        for (int i = 0; i < enCR.length; i++) enCR[i] = CRStrings.getString (i);
        String[] languages = {"English", "French", "German"};
        // French, German, then English, whose index in the language menu matches languages.
        for (int l : new int[] {1, 2, 0}) {
            String language = languages[l];
            preferences (p -> Gui.onEdt (() -> Gui.<Choice> field (p, "mLanguageMenu").select (l)));
            Gui.waitFor (() -> language.equals (Gui.field (c, "mLanguage")), language);
            Gui.onEdt (() -> {});   // the relabelling done
            for (String t : texts (shortcuts)) {
                // left flags only English text that the current language words otherwise, so words
                // the languages share pass.
                for (int i = 0; i < en.length; i++) assertFalse (language + ": " + t, left (en[i], Strings.getString (i), t));
                for (int i = 0; i < enCR.length; i++) assertFalse (language + ": " + t, left (enCR[i], CRStrings.getString (i), t));
            }
        }
        // After English again, every text must be as at the start, in the same order.
        assertEquals (english, texts (shortcuts));
        Gui.onEdt (shortcuts::dispose);
    }

    @Test
    public void f_theLogFileOptionWritesTheLog () throws Exception {
        // Ticking logging brings up a file dialog offering the log file, which accept takes.
        preferences (p -> Gui.onEdt (Gui.<UCheckBox> field (p, "mLoggingCkbx")::doClick));
        File log = SeldeViaGui.accept ();
        assertTrue (log.getName (), log.getName ().startsWith ("SeldeVia-log-"));
        Gui.waitFor (() -> c.getLogging (), "logging on");
        preferences (p -> Gui.onEdt (Gui.<UCheckBox> field (p, "mLoggingCkbx")::doClick));
        Gui.waitFor (() -> !c.getLogging (), "logging off");
        String text = new String (Files.readAllBytes (log.toPath ()), "UTF-8");
        // The log starts with version and build, and records when logging commenced and stopped.
        assertTrue (text, text.startsWith ("SeldeVia 3.8.3 build 45d : "));
        assertTrue (text, text.contains ("\nlogging commenced: "));
        assertTrue (text, text.contains ("\nlogging stopped: time "));
        // Reset other defaults turns logging off: the open log is closed with its last lines
        preferences (p -> Gui.onEdt (Gui.<UCheckBox> field (p, "mLoggingCkbx")::doClick));
        File second = SeldeViaGui.accept ();
        Gui.waitFor (() -> c.getLogging (), "logging on again");
        // Logging unticked and Reset other defaults ticked in one OK; the open log must still get
        // its stop line.
        preferences (p -> Gui.onEdt (() -> {
            Gui.<UCheckBox> field (p, "mLoggingCkbx").doClick ();
            Gui.<UCheckBox> field (p, "mResetOtherCkbx").doClick ();
        }));
        Gui.waitFor (() -> !c.getLogging (), "logging off by the reset");
        text = new String (Files.readAllBytes (second.toPath ()), "UTF-8");
        assertTrue (text, text.contains ("\nlogging stopped: time "));
    }

    @Test
    public void g_registrationRefusesAMadeUpCodeWithItsMessage () {
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.REGISTRATION)));
        Window registration = Gui.window (Strings.getString (Strings.REG_STRING));
        // A made-up name and code, typed straight into the first two text fields.
        Gui.onEdt (() -> {
            Gui.all (registration, TextField.class).get (0).setText ("Test User");
            Gui.all (registration, TextField.class).get (1).setText ("ABCD-1234");
        });
        Gui.click (Gui.button (registration, Strings.getString (Strings.REG_REGISTER)));
        // The refusal message ends with the product name.
        Gui.answer (Strings.getString (Strings.REG_INVALID1) + "SeldeVia", Strings.getString (Strings.DLG_OK));
        Gui.click (Gui.button (registration, Strings.getString (Strings.DLG_CANCEL)));
        Gui.waitFor (() -> !registration.isShowing (), "the registration dialog closed");
        // A refused code leaves the trial unchanged.
        assertEquals (22, c.getDaysToGo ());
        assertEquals ("SeldeVia 3.8.3: 22 days trial remaining", c.getTitle ());
    }

    // Choose a setting from the Settings menu; back once the window has taken it

    private static void setting (String name) {
        Gui.click (Gui.menuItem (c, name));
        Gui.onEdt (() -> {});
    }

    // Open Preferences, set something there, OK

    private static void preferences (java.util.function.Consumer<PrefsDialog> set) {
        Gui.click (Gui.menuItem (c, Strings.getString (Strings.PREFS)));
        PrefsDialog prefs = (PrefsDialog) Gui.window (Strings.getString (Strings.PREFS_LOGGING));
        // set runs while the dialog is open; OK then confirms it.
        set.accept (prefs);
        Gui.click (Gui.button (prefs, Strings.getString (Strings.DLG_OK)));
    }

    // An English text that the language in force has otherwise, left in a shown text (as whole words)

    private static boolean left (String english, String now, String shown) {
        // Null or blank English text, or text equal to the current one, never counts; otherwise
        // the trimmed English must appear with no letter right before or after it, so OK inside
        // BOOK does not match.
        return english != null && english.trim ().length () > 0 && !english.equals (now)
            && Pattern.compile ("(?<!\\p{L})" + Pattern.quote (english.trim ()) + "(?!\\p{L})").matcher (shown).find ();
    }

    // What the window shows as text: its title, labels, buttons, the settings menu, the menu bar; and another window's

    private static List<String> texts (Window other) {
        List<String> t = new ArrayList<String> ();
        // Always gathered in the same order, so two calls can be compared with equals.
        t.add (c.getTitle ());
        for (Container w : new Container[] {c, other}) {
            for (Label l : Gui.all (w, Label.class)) t.add (l.getText ());
            for (Button b : Gui.all (w, Button.class)) t.add (b.getLabel ());
        }
        t.addAll (items (c.getSettingsMenu ()));
        MenuBar bar = c.getMenuBar ();
        for (int i = 0; i < bar.getMenuCount (); i++) menu (bar.getMenu (i), t);
        return t;
    }

    private static void menu (MenuItem m, List<String> t) {
        // Each label goes in before the items of its submenu.
        t.add (m.getLabel ());
        if (m instanceof Menu) for (int i = 0; i < ((Menu) m).getItemCount (); i++) menu (((Menu) m).getItem (i), t);
    }

    private static List<String> items (Choice choice) {
        List<String> t = new ArrayList<String> ();
        for (int i = 0; i < choice.getItemCount (); i++) t.add (choice.getItem (i));
        return t;
    }
}
