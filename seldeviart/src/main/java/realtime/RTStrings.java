/*
 * Holds the on-screen labels for the real time controls in one shared static array indexed by the
 * constants below. setLanguage picks French, German or English labels, and getString reads them
 * back. Every entry stays null until one of the three setters has run, so a language must be set
 * before any label is read.
 */
package realtime;

import java.util.Locale;

// This class holds the string tables for real time

public final class RTStrings {

    public static final int ENGLISH = 0,
                     FRENCH = 1,
                     GERMAN = 2;

    /**
     * Slot indices into strings; NUM_STRINGS is one past the last slot and sizes the array.
     */
    public static final int MAIN_GROUP = 0;
    public static final int SOUND_IN_GROUP = 1;
    public static final int SOUND_OUT_GROUP = 2;
    public static final int SOUND_IN_BUTTON = 3;
    public static final int SOUND_OUT_BUTTON = 4;
    public static final int NOISE_BUTTON = 5;
    public static final int DECLICK = 6;
    public static final int NUM_STRINGS = 7;

    // Strings

    public static String[] strings = new String[NUM_STRINGS];

    // Set the language for displayed strings ...

    public static void setLanguage(String language) {

        // The argument is matched against the English names of the languages, such as "French" or
        // "German". Any other value, including a name in another language, falls back to English.
        // A null argument throws NullPointerException here.
        if (language.equals(Locale.FRANCE.getDisplayLanguage(Locale.UK))) {
            setFrenchStrings();
        } else if (language.equals(Locale.GERMANY.getDisplayLanguage(Locale.UK))) {
            setGermanStrings();
        } else {
            setEnglishStrings();
        }
    }

    // Get the specified string ...

    public static String getString(int which) {
        // An index outside 0 to NUM_STRINGS - 1 throws ArrayIndexOutOfBoundsException, and a slot
        // whose language was never set returns null.
        return strings[which];
    }

    // Set English strings ...

    public static void setEnglishStrings() {
        // Each setter writes all seven slots, so switching language fully replaces the previous
        // one.
        strings[MAIN_GROUP] = "Main controls";
        strings[SOUND_IN_GROUP] = "Sound Input";
        strings[SOUND_OUT_GROUP] = "Sound Output";
        strings[SOUND_IN_BUTTON] = "Original";
        strings[SOUND_OUT_BUTTON] = "Repaired";
        strings[NOISE_BUTTON] = "Removed";
        strings[DECLICK] = "<<    DeClick    >>";
    }

    // Set French strings ...

    public static void setFrenchStrings() {
        strings[SOUND_IN_GROUP] = "Entr\u00e9e audio";
        strings[SOUND_OUT_GROUP] = "Sortie audio";
        strings[SOUND_IN_BUTTON] = "Initial";
        strings[SOUND_OUT_BUTTON] = "R\u00e9par\u00e9";
        strings[NOISE_BUTTON] = "Retir\u00e9";
        strings[MAIN_GROUP] = "Contr\u00f4les principaux";
        strings[DECLICK] = "<<    DeClick    >>";
    }

    // Set German strings ...

    public static void setGermanStrings() {
        strings[SOUND_IN_GROUP] = "Tonquelle";
        strings[SOUND_OUT_GROUP] = "Tonausgabe";
        strings[SOUND_IN_BUTTON] = "Urspr\u00fcnglich";
        strings[SOUND_OUT_BUTTON] = "Repariert";
        strings[NOISE_BUTTON] = "Gel\u00f6scht";
        strings[MAIN_GROUP] = "Steuerung";
        strings[DECLICK] = "<<  Entknacken  >>";
    }

}
