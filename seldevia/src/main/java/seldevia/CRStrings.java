/*
 * Holds one static table of 37 interface strings and fills it in English, French or German.
 * setLanguage picks the filler by comparing its argument with the English display names of the
 * French and German locales, and getString reads entries by index. setLanguage must therefore run
 * before any lookup, or every entry is still null. The three fillers write the same set of
 * indices, so switching language replaces every filled entry.
 */
package seldevia;

import java.util.Locale;

// This class holds the string tables for SeldeVia

public final class CRStrings {

    /**
     * Table size: getString accepts indices 0 to 36.
     */
    private static final int NUM_STRINGS = 37;

    // Strings

    private static String[] strings = new String[NUM_STRINGS];

    // Set the language for displayed strings ...

    public static void setLanguage(String language) {

        // Locale.FRANCE.getDisplayLanguage(Locale.UK) yields "French" and the GERMANY form yields
        // "German", so callers pass the English name of the language. A null argument throws
        // NullPointerException here.
        if (language.equals(Locale.FRANCE.getDisplayLanguage(Locale.UK))) {
            setFrenchStrings();
        } else if (language.equals(Locale.GERMANY.getDisplayLanguage(Locale.UK))) {
            setGermanStrings();
        } else {
            // Any other name, including "English" or an unknown one, falls back to the English
            // table.
            setEnglishStrings();
        }
    }

    // Get the specified string ...

    public static String getString(int which) {
        // Returns whatever the last filler stored at that index. An index the filler leaves unset
        // returns null, and an index outside 0 to 36 throws ArrayIndexOutOfBoundsException.
        return strings[which];
    }

    // Set English strings ...

    private static void setEnglishStrings() {
        // Indices mean the same in all three tables. 4, 7 and 10 are prefixes ending in a space,
        // and the two entries after each repeat that prefix with its two end labels. 20 to 23 are
        // full sentences, 24 to 27 are fragments padded with spaces, 29, 35 and 36 are messages,
        // and 30 to 34 are short names.
        strings[0] = "Fix";
        strings[1] = "Undo";
        strings[2] = "Accept";
        strings[3] = "Detection & Repair";
        strings[4] = "DeClick: ";
        strings[5] = "DeClick: off";
        strings[6] = "DeClick: max";
        strings[7] = "Auto repair: ";
        strings[8] = "Auto repair: none";
        strings[9] = "Auto repair: all";
        strings[10] = "DeCrackle: ";
        strings[11] = "DeCrackle: off";
        strings[12] = "DeCrackle: max";
        strings[16] = "Simple";
        strings[17] = "Wavelet";
        strings[18] = "Detect pitch";
        strings[19] = "Reverse";
        strings[20] = "Fix the selected samples";
        strings[21] = "Undo the last fix";
        strings[22] = "Accept: fix the selection and resume processing";
        strings[23] = "Hold down to view the merged (Stereo>Mono) signal";
        strings[24] = " - selected: ";
        strings[25] = " - repairs: ";
        strings[26] = " DeClick ";
        strings[27] = " DeCrackle ";
        strings[29] = "Detect pitch is not recommended together with DeCrackle";
        strings[30] = "Stereo LP";
        strings[31] = "Stereo Brass";
        strings[32] = "Stereo Percussion";
        strings[33] = "Mono LP";
        strings[34] = "78 rpm Shellac";
        strings[35] = "A repair is pending - move on without fixing it?";
        strings[36] = "Repair undone - view at 1:1 to see the restored samples";
    }

    // Set French strings ...

    private static void setFrenchStrings() {
        // Accented letters are written as Unicode escapes, which the compiler turns into the same
        // characters whatever the encoding of the source file. The French entries keep a space
        // before each colon.
        strings[0] = "R\u00e9parer";
        strings[1] = "Annuler";
        strings[2] = "Accepter";
        strings[3] = "D\u00e9tection et r\u00e9paration";
        strings[4] = "DeClick : ";
        strings[5] = "DeClick : arr\u00eat";
        strings[6] = "DeClick : max";
        strings[7] = "R\u00e9par. auto : ";
        strings[8] = "R\u00e9par. auto : non";
        strings[9] = "R\u00e9par. auto : tout";
        strings[10] = "DeCrackle : ";
        strings[11] = "DeCrackle : arr\u00eat";
        strings[12] = "DeCrackle : max";
        strings[16] = "Simple";
        strings[17] = "Ondelettes";
        strings[18] = "D\u00e9tecter la hauteur";
        strings[19] = "Inverser";
        strings[20] = "R\u00e9parer les \u00e9chantillons s\u00e9lectionn\u00e9s";
        strings[21] = "Annuler la derni\u00e8re r\u00e9paration";
        strings[22] = "Accepter : r\u00e9parer la s\u00e9lection et reprendre le traitement";
        strings[23] = "Maintenir enfonc\u00e9e pour voir le signal fusionn\u00e9 (St\u00e9r\u00e9o>Mono)";
        strings[24] = " - s\u00e9lection : ";
        strings[25] = " - r\u00e9parations : ";
        strings[26] = " DeClick ";
        strings[27] = " DeCrackle ";
        strings[29] = "La d\u00e9tection de hauteur est d\u00e9conseill\u00e9e avec DeCrackle";
        strings[30] = "LP st\u00e9r\u00e9o";
        strings[31] = "Cuivres st\u00e9r\u00e9o";
        strings[32] = "Percussions st\u00e9r\u00e9o";
        strings[33] = "LP mono";
        strings[34] = "78 tours (gomme-laque)";
        strings[35] = "Une r\u00e9paration est en attente - continuer sans la faire ?";
        strings[36] = "R\u00e9paration annul\u00e9e - affichez \u00e0 1:1 pour voir les \u00e9chantillons restaur\u00e9s";
    }

    // Set German strings ...

    private static void setGermanStrings() {
        // Same index layout as the English table. Entry 17 keeps the English word, while 4 to 12
        // and 26 to 27 use German terms in place of the English tool names.
        strings[0] = "Reparieren";
        strings[1] = "R\u00fcckg\u00e4ngig";
        strings[2] = "Akzeptieren";
        strings[3] = "Erkennung und Reparatur";
        strings[4] = "Entknacken: ";
        strings[5] = "Entknacken: aus";
        strings[6] = "Entknacken: max";
        strings[7] = "Auto-Rep.: ";
        strings[8] = "Auto-Rep.: keine";
        strings[9] = "Auto-Rep.: alle";
        strings[10] = "Entknistern: ";
        strings[11] = "Entknistern: aus";
        strings[12] = "Entknistern: max";
        strings[16] = "Einfach";
        strings[17] = "Wavelet";
        strings[18] = "Tonh\u00f6he erkennen";
        strings[19] = "R\u00fcckw\u00e4rts";
        strings[20] = "Ausgew\u00e4hlte Samples reparieren";
        strings[21] = "Letzte Reparatur r\u00fcckg\u00e4ngig machen";
        strings[22] = "Akzeptieren: Auswahl reparieren und Verarbeitung fortsetzen";
        strings[23] = "Gedr\u00fcckt halten, um das gemischte Signal (Stereo>Mono) zu sehen";
        strings[24] = " - Auswahl: ";
        strings[25] = " - Reparaturen: ";
        strings[26] = " Entknacken ";
        strings[27] = " Entknistern ";
        strings[29] = "Tonh\u00f6he erkennen ist zusammen mit Entknistern nicht empfohlen";
        strings[30] = "Stereo-LP";
        strings[31] = "Stereo-Blechbl\u00e4ser";
        strings[32] = "Stereo-Schlagzeug";
        strings[33] = "Mono-LP";
        strings[34] = "Schellack 78 U/min";
        strings[35] = "Eine Reparatur steht noch aus - ohne sie fortfahren?";
        strings[36] = "Reparatur r\u00fcckg\u00e4ngig gemacht - Darstellung 1:1 zeigt die wiederhergestellten Samples";
    }

}
