/*
 * Keeps all user-interface wording in one shared array whose slots are addressed by the int keys
 * declared below, so other code asks for text by key instead of holding literals. setLanguage maps
 * a language name to one of three setters, which write English, French or German text into the
 * slots, and getString then reads a slot. Until a setter has run, every slot is null. A language
 * change overwrites the slots in place, so text a caller fetched earlier stays in the old language
 * until it is fetched again.
 */
package selmeria;

import java.util.Locale;

/**
 * This provides localised strings
 */

public final class Strings
{
   /**
    * Language codes 0 to 2, numbered separately from the string keys even though FINISHED, FILE
    * and NEW share these values. They follow the same order as the language labels
    * PREFS_LANGUAGE_L1 to L3, so adding a code to PREFS_LANGUAGE_L1 reaches the matching label:
    * 137 + GERMAN (2) = 139 = PREFS_LANGUAGE_L3.
    */
   public static final int ENGLISH = 0;
   public static final int FRENCH  = 1;
   public static final int GERMAN  = 2;
   
   /**
    * String keys start here. Each key is an index into strings, and the values run from 0 to 203
    * without gaps or repeats, so every slot of the array has exactly one key. A new key must take
    * the next free value and NUM_STRINGS must rise with it. Reusing a value would make two keys
    * read and overwrite the same slot.
    */
   public static final int FINISHED = 0;
   public static final int FILE = 1;
   public static final int NEW = 2;
   public static final int OPEN = 3;
   public static final int START = 4;
   public static final int PAUSE = 5;
   public static final int RESUME = 6;
   public static final int ABORT = 7;
   public static final int RESTART = 8;
   public static final int CONTINUE = 9;
   /**
    * EXIT and QUIT are separate slots. English gives them different words, but the French and
    * German setters give both the same word, so code showing both cannot rely on them reading
    * differently.
    */
   public static final int EXIT = 10;
   public static final int QUIT = 11;
   public static final int BREAKPOINTS = 12;
   public static final int EDIT = 13;
   public static final int WINDOWS = 14;
   public static final int SOUND = 15;
   
   /**
    * Long labels for the four sound-output choices. NO_SOUND_BUTTON to SOUND_OUT_BUTTON (47 to 50)
    * hold short forms of the same four choices, e.g. English "Off (faster)" against "Off", or
    * German "Nur Störgeräusche" against "Störg.".
    */
   public static final int NO_SOUND = 16;
   public static final int NOISE = 17;
   public static final int SOUND_IN = 18;
   public static final int SOUND_OUT = 19;
   
   public static final int ABOUT = 20;
   public static final int PREFS = 21;
   public static final int INFO = 22;
   public static final int FILE_DIALOGS = 23;
   public static final int WEBSITE = 24;
   public static final int MIXER_SETTINGS = 25;

   /**
    * MASTER_GAIN ends with a colon and a space in all three languages, so a value can be appended
    * straight after it.
    */
   public static final int PLAY_TONE = 26;
   public static final int MASTER_GAIN = 27;
   
   /**
    * Four channel-mode labels. MERGE is written with a ">" between the two modes in every
    * language.
    */
   public static final int MONO = 28;
   public static final int MERGE = 29;
   public static final int STEREO = 30;
   public static final int MONO_IO = 31;
   
   /**
    * SHORTCUTS is the menu entry, and SHORTCUTS1 and SHORTCUTS2 are the two column headings
    * ("Key", "Action"). SHORTCUTS3, 6 and 13 name keys, and the other entries in this group
    * describe actions.
    */
   public static final int SHORTCUTS = 32;
   public static final int SHORTCUTS1 = 33;
   public static final int SHORTCUTS2 = 34;
   public static final int SHORTCUTS3 = 35;
   public static final int SHORTCUTS4 = 36;
   public static final int SHORTCUTS5 = 37;
   public static final int SHORTCUTS6 = 38;
   public static final int SHORTCUTS7 = 39;
   public static final int SHORTCUTS8 = 40;
   /**
    * The name jumps from SHORTCUTS8 to SHORTCUTS12, but the value simply follows on from 40 to 41.
    * Only the values matter for indexing.
    */
   public static final int SHORTCUTS12 = 41;
   public static final int SHORTCUTS13 = 42;

   /**
    * Group heading for the main controls, followed by the PLAY and STOP labels that sit under it.
    */
   public static final int MAIN_GROUP = 43;
   public static final int PLAY = 44;
   public static final int STOP = 45;

   public static final int SOUND_GROUP = 46;
   public static final int NO_SOUND_BUTTON = 47;
   public static final int NOISE_BUTTON = 48;
   public static final int SOUND_IN_BUTTON = 49;
   public static final int SOUND_OUT_BUTTON = 50;
   public static final int LOOP = 51;
   
   public static final int CUSTOM = 52;
   
   /**
    * SCALE and VIEW_AT both end with a space because they prefix a value. German gives them
    * identical text, so the two keys cannot be told apart by their output there.
    */
   public static final int SCALE = 53;
   public static final int VIEW_AT = 54;
   public static final int SETTINGS = 55;

   /**
    * Registration text. Several keys are fragments that surround a value: REG_LABEL4 + days +
    * REG_LABEL5, REG_ENTER_CODE1 + name + REG_ENTER_CODE2, and REG_INVALID1 + name + REG_INVALID2.
    * A suffix key is kept even where a language needs no suffix, so the same concatenation serves
    * all three word orders.
    */
   public static final int REGISTRATION = 56;
   public static final int REG_LABEL1 = 57;
   public static final int REG_LABEL2 = 58;
   public static final int REG_LABEL3 = 59;
   public static final int REG_LABEL4 = 60;
   public static final int REG_LABEL5 = 61;
   public static final int REG_LABEL6 = 62;
   public static final int REG_LABEL7 = 63;
   public static final int REG_NAME = 64;
   public static final int REG_STRING = 65;
   public static final int REG_COMMENCE = 66;
   public static final int REG_CONTINUE = 67;
   public static final int REG_REGISTER = 68;
   public static final int REG_PURCHASE = 69;
   public static final int REG_PURCHASE_ERROR = 70;
   public static final int REG_ENTER_NAME = 71; 
   /**
    * REG_ENTER_CODE2 exists because German puts the verb after the name. REG_ENTER_CODE1 + NAME +
    * REG_ENTER_CODE2 gives "Geben Sie einen Lizenzcode für NAME ein", while English and French
    * leave the suffix empty.
    */
   public static final int REG_ENTER_CODE1 = 72;
   public static final int REG_ENTER_CODE2 = 73; 
   /**
    * Same pattern as the entry-code pair. In French the verdict moves behind the name, giving
    * "Code d'enregistrement de NAME non valide", so REG_INVALID2 carries text in French and is
    * empty in English and German.
    */
   public static final int REG_INVALID1 = 74;
   public static final int REG_INVALID2 = 75; 
   public static final int REG_WRONG_NAME = 76; 
   public static final int REG_CANT_CONST = 77;
   public static final int REG_CANT_FIND = 78;
   /**
    * Begins with a space so it can follow a number directly: 7 + " days trial remaining" reads "7
    * days trial remaining".
    */
   public static final int REG_REMAINING_DAYS = 79;
   
   /**
    * ABOUT2 + days + ABOUT3 forms the trial line, and ABOUT1 and ABOUT6 end with a space to prefix
    * a following value. ABOUT4 is empty in English and holds a translation credit in the other two
    * languages, so an empty string there is expected.
    */
   public static final int ABOUT1 = 80;
   public static final int ABOUT2 = 81;
   public static final int ABOUT3 = 82;
   public static final int ABOUT4 = 83;
   public static final int ABOUT5 = 84;
   public static final int ABOUT6 = 85;
   public static final int ABOUT7 = 86;
   
   /**
    * UPDATE1 + NAME + UPDATE2 reads "A new version of NAME is available" in English. UPDATE3 and
    * UPDATE4 are short one-word labels.
    */
   public static final int UPDATE1 = 87;
   public static final int UPDATE2 = 88;
   public static final int UPDATE3 = 89;
   public static final int UPDATE4 = 90;

   /**
    * MARKER_DLG_AT and MARKER_DLG_END begin with "..." so they read as continuations of
    * MARKER_DLG_TITLE, which ends with "...".
    */
   public static final int MARKER_DLG_TITLE = 91;
   public static final int MARKER_DLG_AT = 92;
   public static final int MARKER_DLG_END = 93;
   
   /**
    * Batch-window text. Three pairs wrap a value: BATCH_FINISHED1/2, BATCH_SELECT_ERR1/2 and
    * BATCH_MAX1/2. English leaves BATCH_FINISHED2 and BATCH_SELECT_ERR2 empty, while German uses
    * them for trailing words.
    */
   public static final int BATCH_SETUP      = 94;
   public static final int BATCH_HEADING    = 95;
   public static final int BATCH_NAMES      = 96;
   public static final int BATCH_SETTINGS   = 97;
   public static final int BATCH_ADD        = 98;
   public static final int BATCH_REMOVE     = 99;
   /**
    * German fills BATCH_FINISHED2 with " senden", so BATCH_FINISHED1 + NAME + BATCH_FINISHED2
    * reads "An NAME senden", against English "Send to NAME".
    */
   public static final int BATCH_FINISHED1  = 100;
   public static final int BATCH_FINISHED2  = 101;
   public static final int BATCH_DISCARD    = 102;
   public static final int BATCH_OPTIONS    = 103;
   /**
    * Ends with an opening quotation mark and a hyphen, the same ending as PREFS_APPEND1. Whatever
    * is appended next therefore reads as a hyphenated word inside an open quote.
    */
   public static final int BATCH_SAME_FOLDER = 104;
   public static final int BATCH_SELECT = 105;
   public static final int BATCH_SELECT_FILES = 106;
   public static final int BATCH_SELECT_FOLDER = 107;
   public static final int BATCH_SELECT_ERR1 = 108;
   public static final int BATCH_SELECT_ERR2 = 109;
   public static final int BATCH_SELECTED_FOLDER = 110;
   public static final int BATCH_DRAG_DROP = 111;
   /**
    * With a limit of 10, BATCH_MAX1 + limit + BATCH_MAX2 gives "Batch Setup - maximum 10 files" in
    * English and "Batch-Einstellungen - Maximum 10 Dateien" in German.
    */
   public static final int BATCH_MAX1 = 112;
   public static final int BATCH_MAX2 = 113;
      
   /**
    * Status-line fragments. DISPLAY_TIME and DISPLAY_TOTAL end with a space to prefix a value.
    * DISPLAY_MARK, DISPLAY_PAUSE, DISPLAY_LEFT and DISPLAY_RIGHT begin with a space so they can
    * follow other text, and DISPLAY_MARK ends with an opening quotation mark ahead of the appended
    * text.
    */
   public static final int DISPLAY_TIME = 114;
   public static final int DISPLAY_MARK = 115;
   public static final int DISPLAY_PAUSE = 116;
   public static final int DISPLAY_LEFT = 117;
   public static final int DISPLAY_RIGHT = 118;
   public static final int DISPLAY_TOTAL = 119;
   public static final int DISPLAY_ABORTED = 120;
      
   /**
    * Generic dialog button labels. German uses the same word for DLG_CANCEL as for ABORT.
    */
   public static final int DLG_YES = 121;
   public static final int DLG_NO = 122;
   public static final int DLG_OK = 123;
   public static final int DLG_CANCEL = 124;
   public static final int DLG_CLOSE = 125;
   public static final int DLG_DELETE = 126;
   public static final int DLG_SAVE = 127;
   
   /**
    * Preferences window text, keys 128 to 145. It includes the three language-choice labels and
    * the headings PREFS_GENERAL_BOX, PREFS_FILES_BOX and PREFS_DEFAULTS_BOX.
    */
   public static final int PREFS_TITLE = 128;
   public static final int PREFS_BUFFER_LENGTH = 129;
   public static final int PREFS_SECONDS = 130;
   public static final int PREFS_BEEP = 131;
   public static final int PREFS_OUTPUT_OPTIONS = 132;
   /**
    * PREFS_APPEND1 + suffix + PREFS_APPEND2 wraps a suffix in quotes after a hyphen. With "fixed",
    * English reads Append "-fixed" to file names, and German reads Dateinamen mit "-fixed"
    * ergänzen.
    */
   public static final int PREFS_APPEND1 = 133;
   public static final int PREFS_APPEND2 = 134;
   public static final int PREFS_LOGGING = 135;
   public static final int PREFS_LANGUAGE = 136;
   /**
    * Unlike every other key, these three hold names computed by Locale.getDisplayLanguage each
    * time a setter runs, not literals. Their exact wording therefore comes from the Java runtime's
    * locale data.
    */
   public static final int PREFS_LANGUAGE_L1 = 137;
   public static final int PREFS_LANGUAGE_L2 = 138;
   public static final int PREFS_LANGUAGE_L3 = 139;
   public static final int PREFS_SETTINGS_WINDOW = 140;
   public static final int PREFS_SETTINGS_DEFAULTS = 141;
   public static final int PREFS_OTHER_DEFAULTS = 142;
   public static final int PREFS_GENERAL_BOX = 143;
   public static final int PREFS_FILES_BOX = 144;
   public static final int PREFS_DEFAULTS_BOX = 145;

   /**
    * General dialog messages. DLG_DELETE_CUSTOM1/2 and DLG_OVERWRITE_FILE1/2 (values 175 and 176)
    * surround a name with quotation marks, and DLG_DELETE_SETTINGS ends with an opening quotation
    * mark.
    */
   public static final int DLG_DONT_SHOW = 146;
   public static final int DLG_FINISHED = 147;
   public static final int DLG_ABORT_WARNING = 148;
   public static final int DLG_QUIT_WARNING = 149;
   public static final int DLG_NO_AUDIO = 150;
   public static final int DLG_SELECT_SAMPLES = 151;
   public static final int DLG_AUTO_SCALE = 152;
   public static final int DLG_OUTPUT_FILE = 153;
   public static final int DLG_SETTINGS_TITLE = 154;
   public static final int DLG_DELETE_CUSTOM = 155;
   /**
    * DLG_DELETE_CUSTOM1 + NAME + DLG_DELETE_CUSTOM2 gives Delete custom settings "NAME"? in
    * English. In German it gives Eigene Einstellungen "NAME" löschen?, where the verb lands in the
    * suffix.
    */
   public static final int DLG_DELETE_CUSTOM1 = 156;
   public static final int DLG_DELETE_CUSTOM2 = 157;
   public static final int DLG_SAVE_CURRENT = 158;
   public static final int DLG_DELETE_SETTINGS = 159;
   public static final int DLG_ENTER_NAME = 160;
   public static final int DLG_OVERWRITE = 161;
   public static final int DLG_LOG_NAME = 162;
   public static final int DLG_LOG_ERROR = 163;
   public static final int DLG_NEW_MARKER = 164;
   public static final int DLG_MARKER_NAME = 165;
   
   public static final int DLG_FILE_DIALOGS = 166;
   public static final int DLG_CHOOSE_INPUT = 167;
   public static final int DLG_NEW_NAME = 168;
   public static final int DLG_MONO_MONO = 169;
   /**
    * Error prefixes ending in a colon and a space, so further detail can follow on the same line.
    */
   public static final int DLG_READ_EXCEPTION = 170;
   public static final int DLG_WRITE_EXCEPTION = 171;
   public static final int DLG_INPUT_OPEN_EXCEPTION = 172;
   public static final int DLG_OUTPUT_OPEN_EXCEPTION = 173;
   public static final int DLG_CANT_OVERWRITE = 174;
   /**
    * The file name goes between these two halves, and the second half starts with the closing
    * quotation mark. For example, German gives Vorhandene Datei "a.wav" überschreiben?
    */
   public static final int DLG_OVERWRITE_FILE1 = 175;
   public static final int DLG_OVERWRITE_FILE2 = 176;
   public static final int DLG_INPUT_CLOSE_EXCEPTION = 177;
   public static final int DLG_OUTPUT_CLOSE_EXCEPTION = 178;
   public static final int DLG_INCONSISTENT_LENGTH = 179;
   public static final int DLG_BAD_AIFF = 180;
   public static final int DLG_BAD_WAVE = 181;
   /**
    * DLG_TOO_LONG and DLG_MSG1 begin with a space, so they continue a sentence started by other
    * text rather than standing alone.
    */
   public static final int DLG_TOO_LONG = 182;
   public static final int DLG_MSG1 = 183;
   public static final int DLG_MSG2 = 184;

   /**
    * Labels for a file-format report. DLG_BYTES_MISSING begins with a space to follow a count (12
    * + " bytes missing"). DLG_OR has spaces on both sides to join two values, and DLG_ALLOWED is
    * padded with trailing spaces.
    */
   public static final int DLG_HEADER = 185;
   public static final int DLG_FORMAT = 186;
   public static final int DLG_FILE_LENGTH = 187;
   public static final int DLG_BYTES_MISSING = 188;
   public static final int DLG_ENCODING = 189;
   public static final int DLG_CHANNELS = 190;
   public static final int DLG_SIZE = 191;
   public static final int DLG_RATE = 192;
   public static final int DLG_ALLOWED = 193;
   public static final int DLG_OR = 194;
   public static final int DLG_MAXIMUM = 195;
   /**
    * DLG_PLEASE_QUIT starts with " - ", so it reads as an addition appended to a preceding
    * message.
    */
   public static final int DLG_MEMORY_ERROR = 196;
   public static final int DLG_PLEASE_QUIT = 197;

   /**
    * Settings import and export text: two menu labels ending in "...", two prompts and two error
    * messages, in that order.
    */
   public static final int DLG_IMPORT = 198;
   public static final int DLG_EXPORT = 199;
   public static final int DLG_IMPORT_PROMPT = 200;
   public static final int DLG_EXPORT_PROMPT = 201;
   public static final int DLG_IMPORT_ERROR = 202;
   public static final int DLG_EXPORT_ERROR = 203;

   /**
    * One more than the highest key, DLG_EXPORT_ERROR (203), and used to size strings. If a key
    * numbered 204 or above is added without raising this value, the setter that assigns it throws
    * ArrayIndexOutOfBoundsException, and so does getString for that key.
    */
   public static final int NUM_STRINGS = 204;

   /**
    * Created at class load with all 204 slots null, so a setter must run before getString returns
    * text. The field is public and not final, so other code can also replace the array or write
    * slots directly, bypassing the setters.
    */
   public static String[] strings = 
                              new String[NUM_STRINGS];

   /**
    * Picks the setter from a language name written in UK English, as produced by
    * Locale.getDisplayLanguage(Locale.UK). "French" calls setFrenchStrings and "German" calls
    * setGermanStrings, while "English", an empty string or "Français" all fall through to English.
    */
   public static void setLanguage(String language)
      {
      // The comparison is exact and case-sensitive, so "french" selects English. language must not
      // be null: equals is called on it, so null throws NullPointerException before any setter
      // runs, and strings is left as it was.
      if (language.equals(Locale.FRANCE.getDisplayLanguage(Locale.UK)))
         setFrenchStrings();
      else
         if (language.equals(Locale.GERMANY.getDisplayLanguage(Locale.UK)))
            setGermanStrings();
         else
            setEnglishStrings();
      }
            
   /**
    * Returns the text the most recent setter wrote for a key. It returns null if no setter has run
    * yet, and throws ArrayIndexOutOfBoundsException for an index below 0 or at least NUM_STRINGS.
    * No other check is made.
    */
   public static String getString(int index)
      {
      return strings[index]; 
      }   
      
   /**
    * Writes the English text into each slot it names, in place. Nothing clears strings first, so a
    * language switch depends on this setter assigning each slot; a slot it skipped would keep the
    * previous language's text, or stay null if no setter had run before.
    */
   public static void setEnglishStrings()
      {
      // Begins with a space so it can be appended directly to other text, giving e.g. "NAME
      // (finished)".
      strings[FINISHED] = " (finished)";
      strings[FILE] = "File";
      strings[NEW] = "New Window";
      strings[OPEN] = "Open";
      strings[START] = "Start";
      strings[PAUSE] = "Pause";
      strings[RESUME] = "Resume";
      strings[ABORT] = "Abort";
      strings[RESTART] = "Start again";
      strings[CONTINUE] = "Continue";
      strings[QUIT] = "Quit";
      strings[EXIT] = "Exit";
      strings[BREAKPOINTS] = "Breakpoints...";
      strings[EDIT] = "Edit";
      strings[WINDOWS] = "Windows";
      strings[SOUND] = "Sound";
      strings[NO_SOUND] = "Off (faster)";
      strings[NOISE] = "Removed Noise";
      strings[SOUND_IN] = "In (original)";
      strings[SOUND_OUT] = "Out (repaired)";
      // Ends with a space so a name can follow, giving "About NAME".
      strings[ABOUT] = "About ";
      strings[PREFS] = "Preferences";
      strings[INFO] = "Info";
      strings[FILE_DIALOGS] = "File Dialogs";
      strings[WEBSITE] = "Website";
      strings[MIXER_SETTINGS] = "Mixer Settings...";
      strings[PLAY_TONE] = "Play Test Tone";
      strings[MASTER_GAIN] = "Master Gain: ";
      strings[MONO] = "Mono";
      strings[MERGE] = "Stereo>Mono";
      strings[STEREO] = "Stereo";
      strings[MONO_IO] = "Mono file";
      strings[SHORTCUTS] = "Keyboard Shortcuts...";
      strings[SHORTCUTS1] = "Key";
      strings[SHORTCUTS2] = "Action";
      strings[SHORTCUTS3] = "Enter/Return";
      strings[SHORTCUTS4] = "Open new file and prepare to start processing";
      strings[SHORTCUTS5] = "Start or Resume processing of currently open file";
      strings[SHORTCUTS6] = "Spacebar";
      strings[SHORTCUTS7] = "Pause processing while running automatically";
      strings[SHORTCUTS8] = "Play or Stop playing selected samples while paused";
      strings[SHORTCUTS12] = "Abort processing and delete output file";
      strings[SHORTCUTS13] = "Alt/Option";
      strings[MAIN_GROUP] = "Main controls";
      strings[PLAY] = "Play";
      strings[STOP] = "Stop";
      strings[SOUND_GROUP] = "Sound Output";
      strings[NO_SOUND_BUTTON] = "Off";
      strings[NOISE_BUTTON] = "Noise";
      strings[SOUND_IN_BUTTON] = "In";
      strings[SOUND_OUT_BUTTON] = "Out";
      strings[LOOP] = "Loop";
      strings[CUSTOM] = "Custom...";
      strings[SCALE] = "View ";
      strings[VIEW_AT] = "View at ";
      strings[SETTINGS] = "Settings";
      
      strings[REGISTRATION] = "Registration...";
      strings[REG_LABEL1] = "Please enter the name (minimum six characters) and license code.";
      strings[REG_LABEL2] = "A license code may be obtained from http://www.kagi.com/seldevia.";
      strings[REG_LABEL3] = "Otherwise commence 21 day fully functional trial period.";
      // REG_LABEL4 + 7 + REG_LABEL5 gives "Otherwise continue 21 day trial - 7 days to go."
      // REG_LABEL4 ends with a space and REG_LABEL5 starts with one, so the number is spaced on
      // both sides.
      strings[REG_LABEL4] = "Otherwise continue 21 day trial - ";
      strings[REG_LABEL5] = " days to go.";
      strings[REG_LABEL6] = "Sorry, the 21 day trial period has elapsed.";
      strings[REG_LABEL7] = "Visit http://www.kagi.com/seldevia to obtain a license code";
      strings[REG_NAME] = "Registered Name:";
      strings[REG_STRING] = "Registration Code:";
      strings[REG_COMMENCE] = "Commence Trial";
      strings[REG_CONTINUE] = "Continue Trial";
      strings[REG_REGISTER] = "Register";
      strings[REG_PURCHASE] = "Purchase"; 
      strings[REG_PURCHASE_ERROR] = "Error - Please visit http://www.kagi.com/seldevia";
      strings[REG_ENTER_NAME] = "Enter the registered name";
      strings[REG_ENTER_CODE1] = "Enter a registration code for ";
      // Empty rather than unset. Java string concatenation turns null into the text "null", so
      // REG_ENTER_CODE1 + NAME + REG_ENTER_CODE2 would end in "null" if this slot were never
      // assigned.
      strings[REG_ENTER_CODE2] = "";
      strings[REG_INVALID1] = "Not a valid registration code for ";
      strings[REG_INVALID2] = "";
      strings[REG_WRONG_NAME] = "Not the registered user for this registration code";
      strings[REG_CANT_CONST] = "Unable to reconstruct license configuration";
      strings[REG_CANT_FIND] = "Unable to find license configuration file";
      strings[REG_REMAINING_DAYS] = " days trial remaining";
            
      strings[ABOUT1] = "Registered to ";
      strings[ABOUT2] = "Trial mode: ";
      strings[ABOUT3] = " days remaining";
      // Empty in English, while the other setters put a translation credit here, so an empty
      // result for this key is normal.
      strings[ABOUT4] = "";
      strings[ABOUT5] = "Java version ";
      strings[ABOUT6] = "by ";
      strings[ABOUT7] = "Print";
            
      strings[UPDATE1] = "A new version of ";
      strings[UPDATE2] = " is available";
      strings[UPDATE3] = "Ignore";
      strings[UPDATE4] = "Later";

      strings[MARKER_DLG_TITLE] = "Stop...";
      strings[MARKER_DLG_AT] = "...at Markers";
      strings[MARKER_DLG_END] = "...at end of file";
            
      strings[BATCH_SETUP] = "Batch Setup...";
      strings[BATCH_HEADING] = "Files & Settings";
      strings[BATCH_NAMES] = "File";
      strings[BATCH_SETTINGS] = " Settings ";
      strings[BATCH_ADD] = "Add Files";
      strings[BATCH_REMOVE] = "Remove File";
      strings[BATCH_FINISHED1] = "Send to ";
      strings[BATCH_FINISHED2] = "";
      strings[BATCH_DISCARD] = "Discard this batch?";
      strings[BATCH_OPTIONS] = "Output options:";
      strings[BATCH_SAME_FOLDER] = "Save in same folder + \"-";
            
      strings[BATCH_SELECT] = "Select";
      strings[BATCH_SELECT_FILES] = "Select files to process";
      strings[BATCH_SELECT_FOLDER] = "Select folder";
      strings[BATCH_SELECT_ERR1] = "Cannot find the folder ";
      strings[BATCH_SELECT_ERR2] = "";
      strings[BATCH_SELECTED_FOLDER] = "Save in selected folder";
      strings[BATCH_DRAG_DROP] = "Drag and drop files here";
      
      strings[BATCH_MAX1] = "Batch Setup - maximum ";
      strings[BATCH_MAX2] = " files";
      
      strings[DISPLAY_TIME] = "Time: ";
      // Ends with an opening quotation mark, so the text appended after it appears inside the
      // quote.
      strings[DISPLAY_MARK] = " - at marker \"";
      strings[DISPLAY_PAUSE] = " - paused";
      strings[DISPLAY_LEFT] = " (left) ";
      strings[DISPLAY_RIGHT] = " (right) ";
      strings[DISPLAY_TOTAL] = "Total samples: ";
      strings[DISPLAY_ABORTED] = "Aborted";
      
      strings[PREFS_TITLE] = "Preferences & Default behaviours";
      strings[PREFS_BUFFER_LENGTH] = "Sound buffer length";
      strings[PREFS_SECONDS] = "sec";
      strings[PREFS_BEEP] = "Beep...";
      strings[PREFS_OUTPUT_OPTIONS] = "Automatic output options:";
      strings[PREFS_APPEND1] = "Append \"-";
      // Begins with the closing quotation mark that matches the one PREFS_APPEND1 opens, so the
      // suffix placed between them ends up quoted.
      strings[PREFS_APPEND2] = "\" to file names";
      strings[PREFS_LOGGING] = "Produce log file";
      strings[PREFS_LANGUAGE] = "Choose language";
      // These are the strings setLanguage compares against. While English is loaded, a caller can
      // pass PREFS_LANGUAGE_L2 or PREFS_LANGUAGE_L3 back to setLanguage to switch to French or
      // German.
      strings[PREFS_LANGUAGE_L1] = Locale.UK.getDisplayLanguage(Locale.UK);
      strings[PREFS_LANGUAGE_L2] = Locale.FRANCE.getDisplayLanguage(Locale.UK);
      strings[PREFS_LANGUAGE_L3] = Locale.GERMANY.getDisplayLanguage(Locale.UK);
      strings[PREFS_SETTINGS_WINDOW] = "Reset default window location and size";
      strings[PREFS_SETTINGS_DEFAULTS] = "Reset default behaviour for all dialogs";
      strings[PREFS_OTHER_DEFAULTS] = "Reset other defaults";
      strings[PREFS_GENERAL_BOX] = "General";
      strings[PREFS_FILES_BOX] = "Files and Processing";
      strings[PREFS_DEFAULTS_BOX] = "Reset default behaviours";
      
      strings[DLG_YES] = "Yes";
      strings[DLG_NO] = "No";
      strings[DLG_OK] = "OK";
      strings[DLG_CANCEL] = "Cancel";
      strings[DLG_CLOSE] = "Close";
      strings[DLG_DELETE] = "Delete";
      strings[DLG_SAVE] = "Save";
            
      strings[DLG_DONT_SHOW] = "Don't show again";
      strings[DLG_FINISHED] = "Finished - click \"Open\" or press \"O\" for next job";
      strings[DLG_ABORT_WARNING] = "Abandon job and delete the output file?";
      strings[DLG_QUIT_WARNING] = "Quit and delete the output file?";
      strings[DLG_NO_AUDIO] = "Audio disabled - can't open output line";
      strings[DLG_SELECT_SAMPLES] = "First select samples to play in the upper display";
      strings[DLG_AUTO_SCALE] = "Use the check-box to restore automatic scaling";
      strings[DLG_OUTPUT_FILE] = "Output file: ";
      strings[DLG_SETTINGS_TITLE] = "Custom settings";
      strings[DLG_DELETE_CUSTOM] = "Delete custom settings";
      strings[DLG_DELETE_CUSTOM1] = "Delete custom settings \"";
      strings[DLG_DELETE_CUSTOM2] = "\"?";
      strings[DLG_SAVE_CURRENT] = "Save current settings as";
      strings[DLG_DELETE_SETTINGS] = "Delete the settings \"";
      strings[DLG_ENTER_NAME] = "Enter a name (no longer than 32 characters)";
      strings[DLG_OVERWRITE] = "Overwrite existing settings of same name?";
      strings[DLG_LOG_NAME] = "Choose log file name & location";
      strings[DLG_LOG_ERROR] = "Unable to create log file - logging turned off";
      strings[DLG_NEW_MARKER] = "New Marker";
      strings[DLG_MARKER_NAME] = "Name: ";
      
      strings[DLG_FILE_DIALOGS] = "Choose file dialog type";
      strings[DLG_CHOOSE_INPUT] = "Choose sound file to process";
      strings[DLG_NEW_NAME] = "Name new sound file";
      strings[DLG_MONO_MONO] = "Mono input, mono output";
      
      strings[DLG_READ_EXCEPTION] = "Read exception: ";
      strings[DLG_WRITE_EXCEPTION] = "Write exception: ";
      strings[DLG_INPUT_OPEN_EXCEPTION] = "Exception opening input file: ";
      strings[DLG_OUTPUT_OPEN_EXCEPTION] = "Exception opening output file: ";
      strings[DLG_CANT_OVERWRITE] = "Cannot overwrite input file";
      strings[DLG_OVERWRITE_FILE1] = "Overwrite existing file \"";
      strings[DLG_OVERWRITE_FILE2] = "\"?";
      strings[DLG_INPUT_CLOSE_EXCEPTION] =  "Exception closing Input File: ";
      strings[DLG_OUTPUT_CLOSE_EXCEPTION] =  "Exception closing Output File: ";
      strings[DLG_INCONSISTENT_LENGTH] = "Warning - inconsistent file length header (see manual)";
      strings[DLG_BAD_AIFF] = "Could not open AIFF file";
      strings[DLG_BAD_WAVE] = "Could not open WAVE file";
      strings[DLG_TOO_LONG] = " can't process this file - too long";
      strings[DLG_MSG1] = " can't process this file - problems displayed in red";
      strings[DLG_MSG2] = "See the manual for further information about file handling"; 
      
      strings[DLG_HEADER] =  "File header";
      strings[DLG_FORMAT]  = "File format";
      strings[DLG_FILE_LENGTH]  = "File length";
      strings[DLG_BYTES_MISSING]  = " bytes missing";
      strings[DLG_ENCODING] = "Encoding";
      strings[DLG_CHANNELS] = "Channels";
      strings[DLG_SIZE] = "Sample size";
      strings[DLG_RATE] = "Sample rate";
      strings[DLG_ALLOWED] = "Allowed:   ";
      strings[DLG_OR] = " or ";
      strings[DLG_MAXIMUM] = "maximum ";
      strings[DLG_MEMORY_ERROR] = "Out of memory for new work space";
      strings[DLG_PLEASE_QUIT] = " - please quit";
      
      strings[DLG_IMPORT] = "Import...";
      strings[DLG_EXPORT] = "Export...";
      strings[DLG_IMPORT_PROMPT] = "Choose settings file";
      strings[DLG_EXPORT_PROMPT] = "Name for settings file";
      strings[DLG_IMPORT_ERROR] = "Unable to read settings file";
      strings[DLG_EXPORT_ERROR] = "Unable to create file";
      }

   /**
    * Writes French text into the same keys, in place, just as setEnglishStrings does. Within the
    * fragment pairs, French word order decides which half carries text, as REG_INVALID2 shows.
    */
   public static void setFrenchStrings()
      {
      strings[FINISHED] = " (Terminé)";
      strings[FILE]  = "Fichier";
      strings[NEW]  = "Nouvelle Fenêtre";
      strings[OPEN]  = "Ouvrir";
      strings[START]  = "Démarrer";
      strings[PAUSE]  = "Pause";
      strings[RESUME]  = "Reprendre";
      strings[ABORT]  = "Abandonner";
      strings[RESTART]  = "Redémarrer";
      strings[CONTINUE]  = "Continuer";
      strings[QUIT]  = "Quitter";
      // QUIT and EXIT get the same French word, so the two keys read alike in French.
      strings[EXIT]  = "Quitter";
      strings[BREAKPOINTS]  = "Points d'Arrêt...";
      strings[EDIT]  = "Édition";
      strings[WINDOWS]  = "Fenêtre";
      strings[SOUND]  = "Audio";
      strings[NO_SOUND]  = "Aucun (désactivé - plus rapide)";
      strings[NOISE]  = "Bruit supprimé";
      strings[SOUND_IN]  = "Entrée (original)";
      strings[SOUND_OUT]  = "Sortie (réparé)";
      strings[ABOUT]  = "À propos de ";
      strings[PREFS]  = "Préférences";
      strings[INFO]  = "Info";
      strings[FILE_DIALOGS]  = "Dialogues de fichier";
      strings[WEBSITE] = "Site Web";
      strings[MIXER_SETTINGS] = "Réglages de mixage...";
      strings[PLAY_TONE] = "Test sonore";
      strings[MASTER_GAIN] = "Gain général : ";
      strings[MONO] = "Mono";
      strings[MERGE] = "Stéréo>Mono";
      strings[STEREO] = "Stéréo";
      strings[MONO_IO] = "Mono fichier";
      strings[SHORTCUTS] = "Raccourcis clavier...";
      strings[SHORTCUTS1] = "Touche";
      strings[SHORTCUTS2] = "Action";
      strings[SHORTCUTS3] = "Touche d'entrée";
      strings[SHORTCUTS4] = "Ouvrir un nouveau fichier et préparer le traitement";
      strings[SHORTCUTS5] = "Démarrer ou reprendre le traitement du fichier ouvert";
      strings[SHORTCUTS6] = "Barre d'espace";
      strings[SHORTCUTS7] = "Pause le traitement en mode automatique";
      strings[SHORTCUTS8] = "En pause, lancer/arrêter la lecture des échantillons sélectionnés";
      strings[SHORTCUTS12] = "Abandonner le traitement et effacer le fichier de sortie";
      strings[SHORTCUTS13] = "Alt/Option";
      strings[MAIN_GROUP] = "Contrôles principaux"; 
      strings[PLAY] = "Lecture"; 
      strings[STOP] = "Arrêt"; 
      strings[SOUND_GROUP] = "Sortie audio";
      strings[NO_SOUND_BUTTON] =  "Aucun"; 
      strings[NOISE_BUTTON] =  "Bruit"; 
      strings[SOUND_IN_BUTTON] =  "Entrée"; 
      strings[SOUND_OUT_BUTTON] = "Sortie";
      strings[LOOP] = "Boucle";
      strings[CUSTOM] = "Personnaliser...";
      strings[SCALE] = "Affichage ";
      strings[VIEW_AT] = "Affichage à ";
      strings[SETTINGS] = "Réglages";

      strings[REGISTRATION] = "Enregistrement...";
      strings[REG_LABEL1] = "Veuillez entrer un nom (six caractères minimum) et code d'enregistrement.";
      strings[REG_LABEL2] = "Un code d'enregistrement est disponible sur http://www.kagi.com/seldevia.";
      strings[REG_LABEL3] = "Autrement démarrer la période d'essai de 21 jours.";
      strings[REG_LABEL4] = "Autrement continuer la Démo de 21 jours - ";
      strings[REG_LABEL5] = " jours restants.";
      strings[REG_LABEL6] = "Désolé, la période de Démo de 21 jours est terminée.";
      strings[REG_LABEL7] = "Visitez http://www.kagi.com/seldevia pour obtenir un code d'enregistrement";
      strings[REG_NAME]   = "Nom d'enregistrement :";
      strings[REG_STRING] = "Code d'enregistrement :";
      strings[REG_COMMENCE] = "Démarrer la Démo";
      strings[REG_CONTINUE] = "Poursuivre la Démo";
      strings[REG_REGISTER] = "Enregistrer";
      strings[REG_PURCHASE] = "Acheter"; 
      strings[REG_PURCHASE_ERROR] = "Erreur - Visitez http://www.kagi.com/seldevia";
      strings[REG_ENTER_NAME] = "Entrez le nom d'enregistrement";
      strings[REG_ENTER_CODE1] = "Entrez le code d'enregistrement de ";
      strings[REG_ENTER_CODE2] = "";
      strings[REG_INVALID1] = "Code d'enregistrement de ";
      // Non-empty here, unlike in English and German. REG_INVALID1 + NAME + REG_INVALID2 reads
      // "Code d'enregistrement de NAME non valide".
      strings[REG_INVALID2] = " non valide";
      strings[REG_WRONG_NAME] = "Pas d'utilisateur enregistré avec ce code d'enregistrement";
      strings[REG_CANT_CONST] = "Impossible de reconstruire le fichier de configuration de licence";
      strings[REG_CANT_FIND] = "Impossible de trouver un fichier de configuration de licence";
      strings[REG_REMAINING_DAYS] = " jours restant (Démo)";
            
      strings[ABOUT1] = "Enregistré pour ";
      strings[ABOUT2] = "Période de démo : ";
      strings[ABOUT3] = " jours restants";
      // Translation credit line, which is empty in English.
      strings[ABOUT4] = "Traduction française : Claude Exemple";
      strings[ABOUT5] = "Java version ";
      strings[ABOUT6] = "par ";
      strings[ABOUT7] = "Imprimez";
            
      strings[UPDATE1] = "Une nouvelle version de ";
      strings[UPDATE2] = " est disponible";
      strings[UPDATE3] = "Ignorez";
      strings[UPDATE4] = "Plus tard";

      strings[MARKER_DLG_TITLE] = "Arrêter...";
      strings[MARKER_DLG_AT] = "...aux marqueurs";
      strings[MARKER_DLG_END] = "...à la fin de la tâche";

      strings[BATCH_SETUP] = "Traitement par lot...";
      strings[BATCH_HEADING] = "Fichiers & réglages";
      strings[BATCH_NAMES] = "Fichier";
      strings[BATCH_SETTINGS] = " Réglages ";
      strings[BATCH_ADD] = "Ajouter les fichiers";
      strings[BATCH_REMOVE] = "Retirer le fichier";
      strings[BATCH_FINISHED1] = "Transmettre à ";
      strings[BATCH_FINISHED2] = "";
      strings[BATCH_DISCARD] = "Effacer cette file d'attente ?";
      strings[BATCH_OPTIONS] = "Options de sortie : "; 
      // Keeps the same opening quotation mark and hyphen as the English BATCH_SAME_FOLDER, so the
      // appended text is formatted the same way in both languages.
      strings[BATCH_SAME_FOLDER] = "Même dossier + \"-";
      strings[BATCH_SELECT] = "Choisir"; 
      strings[BATCH_SELECT_FILES]= "Sélectionner les fichiers à traiter";
      strings[BATCH_SELECT_FOLDER] = "Sélectionner dossier";
      strings[BATCH_SELECT_ERR1] = "Ne peut pas trouver le dossier ";
      strings[BATCH_SELECT_ERR2] = "";
      strings[BATCH_SELECTED_FOLDER] = "Sauvegarder dans un dossier sélectionné";
      strings[BATCH_DRAG_DROP] = "Glisser et déposer des fichiers ici";
      strings[BATCH_MAX1] = "Traitement par lot - maximum ";
      strings[BATCH_MAX2] = " fichiers";
      
      strings[DISPLAY_TIME] = "Temps : ";
      strings[DISPLAY_MARK] = " - au marqueur \"";
      strings[DISPLAY_PAUSE] = " - en pause";
      strings[DISPLAY_LEFT] = " (gauche) ";
      strings[DISPLAY_RIGHT] = " (droite) ";
      strings[DISPLAY_TOTAL] = "Total des échantillons : ";
      strings[DISPLAY_ABORTED] = "Abandonné";
      
      strings[PREFS_TITLE] = "Préférences & réglages par défaut";
      strings[PREFS_BUFFER_LENGTH] = "Taille de la mémoire tampon";
      strings[PREFS_SECONDS] = "sec";
      strings[PREFS_BEEP] = "Alerte sonore...";
      strings[PREFS_OUTPUT_OPTIONS] = "Options de sortie automatique : ";
      strings[PREFS_APPEND1] = "Rajouter \"-";
      strings[PREFS_APPEND2] = "\" aux noms de fichiers";
      strings[PREFS_LOGGING] = "Créer un historique";
      strings[PREFS_LANGUAGE] = "Choisissez une langue";
      // Locale.FRANCE is used as the display locale here, so these labels come out in French and
      // no longer equal the UK-English names setLanguage matches. They serve as display text, and
      // selecting a language through setLanguage still needs the UK-English form.
      strings[PREFS_LANGUAGE_L1] = Locale.UK.getDisplayLanguage(Locale.FRANCE);
      strings[PREFS_LANGUAGE_L2] = Locale.FRANCE.getDisplayLanguage(Locale.FRANCE);
      strings[PREFS_LANGUAGE_L3] = Locale.GERMANY.getDisplayLanguage(Locale.FRANCE);
      strings[PREFS_SETTINGS_WINDOW] = "Réinitialiser la position et la taille de fenêtre par défaut";
      strings[PREFS_SETTINGS_DEFAULTS] = "Réinitialiser les réglages par défaut de toutes les fenêtres";
      strings[PREFS_OTHER_DEFAULTS] = "Réinitialiser les autres réglages par défaut";
      strings[PREFS_GENERAL_BOX] = "Général";
      strings[PREFS_FILES_BOX] = "Fichiers et traitement";
      strings[PREFS_DEFAULTS_BOX] = "Réinitialiser les valeurs par défaut";

      strings[DLG_YES]  = "Oui";
      strings[DLG_NO]  = "Non";
      strings[DLG_OK]  = "OK";
      strings[DLG_CANCEL]  = "Annuler";
      strings[DLG_CLOSE]  = "Fermer";
      strings[DLG_DELETE] = "Effacer";
      strings[DLG_SAVE] =  "Sauvegarder";
      strings[DLG_DONT_SHOW] = "Ne plus afficher";
      strings[DLG_FINISHED] = "Terminé - cliquez sur \"Ouvrir\" pour la tâche suivante";
      strings[DLG_ABORT_WARNING] = "Abandonner la tâche et effacer le fichier obtenu?";
      strings[DLG_QUIT_WARNING] = "Quitter et effacer le fichier obtenu?";
      strings[DLG_NO_AUDIO] = "Audio désactivé - impossible d'ouvrir la ligne de sortie";
      strings[DLG_SELECT_SAMPLES] = "Choisissez d'abord les échantillons à lire dans la affichage supérieure";
      strings[DLG_AUTO_SCALE] = "Utilisez la case à cocher pour restaurer l'échelle automatique";
      strings[DLG_OUTPUT_FILE] = "Fichier de sortie : ";
      strings[DLG_SETTINGS_TITLE] = "Réglages personnels";
      strings[DLG_DELETE_CUSTOM] = "Effacer les réglages personnels";
      strings[DLG_DELETE_CUSTOM1] = "Effacer les réglages personnels \"";
      strings[DLG_DELETE_CUSTOM2] = "\"?";
      strings[DLG_SAVE_CURRENT] = "Sauvegarder les réglages sous";
      strings[DLG_DELETE_SETTINGS] = "Effacer les réglages \"";
      strings[DLG_ENTER_NAME] = "Entrez un nom (de moins de 32 caractères)";
      strings[DLG_OVERWRITE] = "Écraser les réglages existants du même nom ?";
      strings[DLG_LOG_NAME] = "Choisir le fichier d'historique et son emplacement";
      strings[DLG_LOG_ERROR] = "Impossible de créer l'historique - historique désactivé";
      strings[DLG_NEW_MARKER] = "Nouveau Marqueur";
      strings[DLG_MARKER_NAME] = "Nom :";
      strings[DLG_FILE_DIALOGS] = "Sélectionnez dialogues de fichier";
      strings[DLG_CHOOSE_INPUT] = "Sélectionnez le fichier son à traiter";
      strings[DLG_NEW_NAME] = "Nom du nouveau fichier son";
      strings[DLG_MONO_MONO] = "Entrée Mono, Sortie Mono";
      strings[DLG_READ_EXCEPTION] = "Erreur en lecture : ";
      strings[DLG_WRITE_EXCEPTION] = "Erreur en écriture : ";
      strings[DLG_INPUT_OPEN_EXCEPTION] = "Erreur en ouvrant le fichier source : ";
      strings[DLG_OUTPUT_OPEN_EXCEPTION] = "Erreur en ouvrant le fichier de sortie : ";
      strings[DLG_CANT_OVERWRITE] = "Impossible d'écraser le fichier source";
      strings[DLG_OVERWRITE_FILE1] = "Remplacer le même fichier \"";
      strings[DLG_OVERWRITE_FILE2] = "\"?";
      strings[DLG_INPUT_CLOSE_EXCEPTION] =  "Erreur en fermant le fichier source : ";
      strings[DLG_OUTPUT_CLOSE_EXCEPTION] =  "Erreur en  fermant le fichier de sortie : ";
      strings[DLG_INCONSISTENT_LENGTH] = "Attention - entête du fichier inconsistant (voir le manuel)";
      strings[DLG_BAD_AIFF] = "Impossible d'ouvrir le fichier AIFF";
      strings[DLG_BAD_WAVE] = "Impossible d'ouvrir le fichier WAVE";
      strings[DLG_TOO_LONG] = " ne peut traiter ce fichier - trop long";
      strings[DLG_MSG1] = " ne peut traiter ce fichier - les problèmes sont indiqués en rouge";
      strings[DLG_MSG2] = "Consultez le manuel pour plus d'explications sur les formats gérés par SeldeVia";
      strings[DLG_HEADER] =  "Entête du fichier";
      strings[DLG_FORMAT]  = "Format du fichier";
      strings[DLG_FILE_LENGTH]  = "Taille du fichier";
      strings[DLG_BYTES_MISSING]  = " octets perdus";
      strings[DLG_ENCODING] = "Encodage";
      strings[DLG_CHANNELS] = "Canaux";
      strings[DLG_SIZE] = "Taille d'échantillonnage";
      strings[DLG_RATE] = "Fréquence d'échantillonnage";
      strings[DLG_ALLOWED] = "Autorisé :  ";
      strings[DLG_OR] = " ou ";
      strings[DLG_MAXIMUM] = "maximum ";
      strings[DLG_MEMORY_ERROR] = "Mémoire insuffisante pour un nouvel espace de travail";
      strings[DLG_PLEASE_QUIT] = " - Veuillez arrêter le programme";
            
      strings[DLG_IMPORT] = "Importez...";
      strings[DLG_EXPORT] = "Exportez...";
      strings[DLG_IMPORT_PROMPT] = "Sélectionnez le fichier de réglages";
      strings[DLG_EXPORT_PROMPT] = "Nom du nouveau fichier de réglages";
      strings[DLG_IMPORT_ERROR] = "Impossible de lire le fichier";
      strings[DLG_EXPORT_ERROR] = "Impossible de créer le fichier";
      }

   /**
    * Writes German text into the same keys, in place. German sentences often end with a verb, so
    * more second halves of fragment pairs carry text than in English, e.g. REG_ENTER_CODE2,
    * BATCH_FINISHED2 and BATCH_SELECT_ERR2.
    */
   public static void setGermanStrings()
      {
      strings[FINISHED] = " (Fertig)";
      strings[FILE]  = "Ablage";
      strings[NEW]  = "Neue Fenster";
      strings[OPEN]  = "Öffnen";
      strings[START]  = "Start";
      strings[PAUSE]  = "Pause";
      strings[RESUME]  = "Weiter";
      strings[ABORT]  = "Abbrechen";
      strings[RESTART]  = "Neubeginn";
      strings[CONTINUE]  = "Fortsetzen";
      strings[QUIT]  = "Beenden";
      // QUIT and EXIT share one German word, as in French.
      strings[EXIT]  = "Beenden";
      strings[BREAKPOINTS]  = "Haltepunkte...";
      strings[EDIT]  = "Bearbeiten";
      strings[WINDOWS]  = "Fenster";
      strings[SOUND]  = "Ton";
      strings[NO_SOUND]  = "Ohne (schneller)";
      strings[NOISE]  = "Nur Störgeräusche";
      strings[SOUND_IN]  = "Eingang (Original)";
      strings[SOUND_OUT]  = "Ausgang (Repariert)";
      strings[ABOUT]  = "Über ";
      strings[PREFS]  = "Einstellungen";
      strings[INFO]  = "Info";
      strings[FILE_DIALOGS]  = "Datei-Dialoge";
      strings[WEBSITE] = "Website";
      strings[MIXER_SETTINGS] = "Mixer-Einstellungen...";
      strings[PLAY_TONE] = "Prüfton";
      strings[MASTER_GAIN] = "Verstärkung: ";
      strings[MONO] = "Mono";
      strings[MERGE] = "Stereo>Mono";
      strings[STEREO] = "Stereo";
      strings[MONO_IO] = "Mono Datei";
      strings[SHORTCUTS] = "Tastenabkürzungen...";
      strings[SHORTCUTS1] = "Taste";
      strings[SHORTCUTS2] = "Handlung";
      strings[SHORTCUTS3] = "Eingabetaste";
      strings[SHORTCUTS4] = "Neue Datei öffnen und Verarbeitung vorbereiten";
      strings[SHORTCUTS5] = "Verarbeitung der gegenwärtig offenen Datei starten oder wiederaufnehmen";
      strings[SHORTCUTS6] = "Leertaste";
      strings[SHORTCUTS7] = "Verarbeitung bei automatischem Betrieb anhalten";
      strings[SHORTCUTS8] = "Abspielen der ausgewähltes Samples beim Anhalten ausführen oder stoppen";
      strings[SHORTCUTS12] = "Verarbeitung abbrechen und Ausgangsdatei löschen";
      strings[SHORTCUTS13] = "Alt/Option";
      strings[MAIN_GROUP] = "Steuerung"; 
      strings[PLAY] = "Abspielen"; 
      strings[STOP] = "Stoppen";

      strings[SOUND_GROUP] = "Tonausgabe";
      strings[NO_SOUND_BUTTON] =  "Ohne";
      // These short forms, ending in a period, abbreviate the longer SOUND-group words, keeping
      // the button labels short like the English ones.
      strings[NOISE_BUTTON] =  "Störg.";
      strings[SOUND_IN_BUTTON] =  "Eing."; 
      strings[SOUND_OUT_BUTTON] = "Ausg.";
      strings[LOOP] = "Repet.";
      strings[CUSTOM] = "Eigene...";
      strings[SCALE] = "Darstellung ";
      // Identical to SCALE in German, so the two keys produce the same prefix here.
      strings[VIEW_AT] = "Darstellung ";
      strings[SETTINGS] = "Einstellungen";

      strings[REGISTRATION] = "Registrierung...";
      strings[REG_LABEL1] = "Bitte geben Sie den Namen (mindestens sechs Zeichen) und den Lizenzcode ein.";
      strings[REG_LABEL2] = "Einen Lizenzcode erhalten Sie unter http://www.kagi.com/seldevia.";
      strings[REG_LABEL3] = "Oder testen Sie das Programm die nächsten 21 Tage.";
      strings[REG_LABEL4] = "Oder setzen Sie den Testbetrieb fort - ";
      strings[REG_LABEL5] = " Tage stehen noch zur Verfügung.";
      strings[REG_LABEL6] = "Der 21-Tage-Testbetrieb ist leider beendet.";
      strings[REG_LABEL7] = "Besuchen Sie http://www.kagi.com/seldevia um eine Lizenz zu erwerben";
      strings[REG_NAME]   = "Registrierter Name:";
      strings[REG_STRING] = "Lizenzcode:";
      strings[REG_COMMENCE] = "Testbetrieb beginnen";
      strings[REG_CONTINUE] = "Testbetrieb fortsetzen";
      strings[REG_REGISTER] = "Registrieren";
      strings[REG_PURCHASE] = "Kaufen";
      strings[REG_PURCHASE_ERROR] = "Fehler - Besuchen Sie http://www.kagi.com/seldevia";
      strings[REG_ENTER_NAME] = "Geben Sie den registrierten Namen ein";
      strings[REG_ENTER_CODE1] = "Geben Sie einen Lizenzcode für ";
      // " ein" completes the sentence after the inserted name: "Geben Sie einen Lizenzcode für
      // NAME ein".
      strings[REG_ENTER_CODE2] = " ein";
      strings[REG_INVALID1] = "Kein gültiger Lizenzcode für ";
      strings[REG_INVALID2] = "";
      strings[REG_WRONG_NAME] = "Der registrierte Name passt nicht zu diesem Lizenzcode";
      strings[REG_CANT_CONST] = "Die Lizenzkonfiguration kann nicht wiederhergestellt werden";
      strings[REG_CANT_FIND] = "Die Lizenzkonfigurations-Datei konnte nicht gefunden werden";
      strings[REG_REMAINING_DAYS] = " Tage Testbetrieb stehen noch zur Verfügung";
            
      strings[ABOUT1] = "Registriert auf ";
      strings[ABOUT2] = "Testbetrieb: ";
      strings[ABOUT3] = " Tage stehen noch";
      strings[ABOUT4] = "Deutsche Übersetzung: Hans Muster";
      strings[ABOUT5] = "Java Version ";
      strings[ABOUT6] = "von ";
      strings[ABOUT7] = "Drucken";
            
      strings[UPDATE1] = "Eine neue Version von ";
      strings[UPDATE2] = " ist verfügbar";
      strings[UPDATE3] = "Ignorieren";
      strings[UPDATE4] = "Später";

      strings[MARKER_DLG_TITLE] = "Anhalten...";
      strings[MARKER_DLG_AT] = "...bei Markierungen";
      strings[MARKER_DLG_END] = "...nach Beenden der Verarbeitung";

      strings[BATCH_SETUP] = "Batch-Einstellungen...";
      strings[BATCH_HEADING] = "Dateien & Einstellungen";
      strings[BATCH_NAMES] = "Datei";
      strings[BATCH_SETTINGS] = " Einstellungen ";
      strings[BATCH_ADD] = "Dateien hinzufügen";
      strings[BATCH_REMOVE] = "Datei entfernen";
      strings[BATCH_FINISHED1] = "An ";
      // Carries the verb that English and French leave out of this half, giving "An NAME senden".
      strings[BATCH_FINISHED2] = " senden";
      strings[BATCH_DISCARD] = "Batch-Vorbereitung abbrechen?";
      strings[BATCH_OPTIONS] = "Ausgabe-Optionen:";    
      strings[BATCH_SAME_FOLDER] = "Im gleichen Ordner sichern + \"-";

      strings[BATCH_SELECT] = "Auswählen"; 
      strings[BATCH_SELECT_FILES]= "Zu verarbeitende Dateien wählen";
      strings[BATCH_SELECT_FOLDER] = "Ordner wählen";
      // BATCH_SELECT_ERR1 + FOLDER + BATCH_SELECT_ERR2 reads "kann den Ordner FOLDER nicht
      // finden". English leaves the second half empty.
      strings[BATCH_SELECT_ERR1] = "kann den Ordner ";
      strings[BATCH_SELECT_ERR2] = " nicht finden";
      strings[BATCH_SELECTED_FOLDER] = "Im ausgewählten Ordner sichern";
      strings[BATCH_DRAG_DROP] = "Dateien hierher ziehen und loslassen";

      strings[BATCH_MAX1] = "Batch-Einstellungen - Maximum ";
      strings[BATCH_MAX2] = " Dateien";
      
      strings[DISPLAY_TIME] = "Zeit: ";
      strings[DISPLAY_MARK] = " - bei der Markierung \"";
      strings[DISPLAY_PAUSE] = " - angehalten";
      strings[DISPLAY_LEFT] = " (links) ";
      strings[DISPLAY_RIGHT] = " (rechts) ";
      strings[DISPLAY_TOTAL] = "Anzahl Samples total: ";
      strings[DISPLAY_ABORTED] = "Abgebrochen";

      strings[PREFS_TITLE] = "Einstellungen";
      strings[PREFS_BUFFER_LENGTH] = "Zwischenspeicher";
      strings[PREFS_SECONDS] = "sek";
      strings[PREFS_BEEP] = "Tonsignal...";
      strings[PREFS_OUTPUT_OPTIONS] = "Automatische Ausgabe-Optionen:";
      strings[PREFS_APPEND1] = "Dateinamen mit \"-";
      // With PREFS_APPEND1 this gives Dateinamen mit "-fixed" ergänzen for the suffix "fixed". The
      // closing quotation mark comes first in this half, as in English.
      strings[PREFS_APPEND2] = "\" ergänzen";
      strings[PREFS_LOGGING] = "Logdatei";
      strings[PREFS_LANGUAGE] = "Sprache wählen";
      // Same approach as the French setter: the names are produced in German through
      // Locale.GERMANY, so they differ from the UK-English forms setLanguage recognises.
      strings[PREFS_LANGUAGE_L1] = Locale.UK.getDisplayLanguage(Locale.GERMANY);
      strings[PREFS_LANGUAGE_L2] = Locale.FRANCE.getDisplayLanguage(Locale.GERMANY);
      strings[PREFS_LANGUAGE_L3] = Locale.GERMANY.getDisplayLanguage(Locale.GERMANY);
      strings[PREFS_SETTINGS_WINDOW] = "Grundeinstellungen des Fensters wiederherstellen";
      strings[PREFS_SETTINGS_DEFAULTS] = "Grundeinstellungen der Dialoge wiederherstellen";
      strings[PREFS_OTHER_DEFAULTS] = "Andere Grundeinstellungen wiederherstellen";
      strings[PREFS_GENERAL_BOX] = "Allgemein";
      strings[PREFS_FILES_BOX] = "Dateien und Verarbeitung";
      strings[PREFS_DEFAULTS_BOX] = "Grundeinstellungen";

      strings[DLG_YES]  = "Ja";
      strings[DLG_NO]  = "Nein";
      strings[DLG_OK]  = "OK";
      strings[DLG_CANCEL]  = "Abbrechen";
      strings[DLG_CLOSE]  = "Schließen";
      strings[DLG_DELETE] = "Löschen";
      strings[DLG_SAVE] = "Sichern";
      strings[DLG_DONT_SHOW] = "Nicht mehr zeigen";
      strings[DLG_FINISHED] = "Fertig - Klicken Sie \"Öffnen\" für eine weitere Verarbeitung";
      strings[DLG_ABORT_WARNING] = "Verarbeitung abbrechen und Ausgabe-Datei löschen?";
      strings[DLG_QUIT_WARNING] = "Sofort beenden und Ausgabe-Datei löschen?";
      strings[DLG_NO_AUDIO] = "Tonausgabe aus - Audioausgabelinie kann nicht geöffnet werden";
      strings[DLG_SELECT_SAMPLES] = "Selektieren Sie zuerst in der obersten Darstellung die abzuspielenden Samples.";
      strings[DLG_AUTO_SCALE] = "Verwenden Sie die Checkbox, um die automatische Skalierung wieder einzuschalten";
      strings[DLG_OUTPUT_FILE] = "Ausgangsdatei: ";
      strings[DLG_SETTINGS_TITLE] = "Eigene Einstellungen";
      strings[DLG_DELETE_CUSTOM] = "Eigene Einstellungen löschen";
      strings[DLG_DELETE_CUSTOM1] = "Eigene Einstellungen \"";
      // German puts the verb into the suffix: DLG_DELETE_CUSTOM1 + NAME + DLG_DELETE_CUSTOM2 reads
      // Eigene Einstellungen "NAME" löschen?
      strings[DLG_DELETE_CUSTOM2] = "\" löschen?";
      strings[DLG_SAVE_CURRENT] = "Aktuelle Einstellungen sichern unter";
      strings[DLG_DELETE_SETTINGS] = "Einstellung löschen \"";
      strings[DLG_ENTER_NAME] = "Name der Einstellung (max. 32 Zeichen)";
      strings[DLG_OVERWRITE] = "Bestehende Einstellung mit diesem gleichen Namen überschreiben?";
      strings[DLG_LOG_NAME]  = "Wählen Sie Name und Ort des Logfiles"; 
      strings[DLG_LOG_ERROR] = "Logfile kann nicht erzeugt werden - Logging ist ausgeschaltet";
      strings[DLG_NEW_MARKER] = "Nene Markierung";
      strings[DLG_MARKER_NAME] = "Name:";
      strings[DLG_FILE_DIALOGS] = "Art der Datei-Dialoge wählen";
      strings[DLG_CHOOSE_INPUT] = "Wählen Sie die zu verarbeitende Tondatei";
      strings[DLG_NEW_NAME] = "Name der neuen Tondatei";
      strings[DLG_MONO_MONO] = "Mono-Eingabe, Mono-Ausgabe";
      strings[DLG_READ_EXCEPTION] = "Lesefehler: ";
      strings[DLG_WRITE_EXCEPTION] = "Schreibfehler: ";
      strings[DLG_INPUT_OPEN_EXCEPTION] = "Fehler beim Öffnen der Eingabe-Datei: ";
      strings[DLG_OUTPUT_OPEN_EXCEPTION] = "Fehler beim Öffnen der Ausgabe-Datei: ";
      strings[DLG_CANT_OVERWRITE] = "Die Eingabe-Datei kann nicht überschrieben werden";
      strings[DLG_OVERWRITE_FILE1] = "Vorhandene Datei \"";
      // DLG_OVERWRITE_FILE1 + "a.wav" + DLG_OVERWRITE_FILE2 reads Vorhandene Datei "a.wav"
      // überschreiben? The verb follows the closing quotation mark.
      strings[DLG_OVERWRITE_FILE2] = "\" überschreiben?";
      strings[DLG_INPUT_CLOSE_EXCEPTION] =  "Fehler beim Schließen der Eingabe-Datei: ";
      strings[DLG_OUTPUT_CLOSE_EXCEPTION] =  "Fehler beim Schließen der Ausgabe-Datei: ";
      strings[DLG_INCONSISTENT_LENGTH] = "Achtung - Inkonsistente Längenangabe im Header (Siehe Bedienungsanleitung)";
      strings[DLG_BAD_AIFF] = "Konnte AIFF-Datei nicht öffnen";
      strings[DLG_BAD_WAVE] = "Konnte WAVE-Datei nicht öffnen";
      strings[DLG_TOO_LONG] = " kann diese Datei nicht verarbeiten - zu lang";
      strings[DLG_MSG1] = " kann diese Datei nicht verarbeiten - Probleme sind rot dargestellt";
      strings[DLG_MSG2] = "Beachten Sie auch die Bedienungsanleitung für Informationen zur Verarbeitung von Dateien";
      strings[DLG_HEADER] = "Datei-Header";
      strings[DLG_FORMAT]  = "Dateiformat";
      strings[DLG_FILE_LENGTH]  = "Dateilänge";
      strings[DLG_BYTES_MISSING]  = " Bytes fehlen";
      strings[DLG_ENCODING] = "Kodierung";
      strings[DLG_CHANNELS] = "Kanäle";
      strings[DLG_SIZE] = "Bits pro Sample";
      strings[DLG_RATE] = "Samples pro Sekunde";
      strings[DLG_ALLOWED] = "Erlaubt:   ";
      strings[DLG_OR] = " oder ";
      strings[DLG_MAXIMUM] = "Maximum ";
      strings[DLG_MEMORY_ERROR] = "Zu wenig Speicher für neuen Arbeitsbereich";
      strings[DLG_PLEASE_QUIT] = " - bitte beenden";
      strings[DLG_IMPORT] = "Importieren...";
      strings[DLG_EXPORT] = "Exportieren...";
      strings[DLG_IMPORT_PROMPT] = "Wählen Sie die Einstellungsdatei";
      strings[DLG_EXPORT_PROMPT] = "Name der neuen Einstellungsdatei";
      strings[DLG_IMPORT_ERROR] = "Unmöglich, Datei zu lesen";
      strings[DLG_EXPORT_ERROR] = "Datei kann nicht erzeugt werden";
      }
   }
