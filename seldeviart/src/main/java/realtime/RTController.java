/*
 * Runs a window that captures audio from a chosen input mixer, hands it to a Process thread
 * together with an output line, a level meter and a status panel, and lets the user set gain,
 * declick level and which signal is heard. setMixers must run first, because it creates the three
 * menus and fills the mixer arrays that readPreferences clamps against and createInterface lays
 * out. setFormats then probes which stereo 16- or 24-bit big-endian formats at 32 to 96 kHz both
 * selected mixers accept. The Start button toggles between opening the lines and starting a
 * Process, and stopping it and closing the lines. The shared index fields, mAudioLinesOpen and
 * mProcess tie these steps together.
 */
package realtime;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import selmeria.Alert;
import selmeria.Controller;
import selmeria.RButton;
import selmeria.RListener;
import selmeria.Strings;

public class RTController

   extends Controller

   implements LayoutManager, ActionListener, ItemListener,
              ChangeListener, RListener {

  public static final boolean DEBUG = false;

  public static final int BUILD = 2;

  public static final String SUB_BUILD = "3a";

  public static final String VERSION = "1.2";

  public static final String TITLE = "SeldeViaRT " + VERSION + ": ";

  // -------------------------------------------------------------------------

  private int mLastLeft,             // window position
      mLastTop;

  /**
   * mInputMixerIndex and mOutputMixerIndex index both the mixer arrays and their menus.
   * mFormatIndex is -1 when no usable format was found. mMasterGain becomes dB as 0.5 * (value -
   * 24), so each step is half a decibel and 24 gives 0 dB.
   */
  private int mInputMixerIndex,      // indices for currently
      mFormatIndex,            // selected values in menus
      mOutputMixerIndex,
      mDeClick,                // level of restorative processing
                               // 0 = minimum, 10 = maximum
      mMasterGain;             // 0 = -12 dB ... 36 = +6 dB

  // -------------------------------------------------------------------------
  // GUI components:

  private Menus mMenus;                // menus

  private ContentPanel mContentPanel;  // container of main controls

  private Label mInputGroupLabel,      // left group of menus
      mOutputGroupLabel,
      mMainGroupLabel;          // right group of controls

  private JSlider mMasterGainControl;

  private Label mMasterGainLabel;

  private Choice mInputMenu,           // select input device
      mFormatMenu,            // select input/output format
      mOutputMenu;            // select output device

  private Button mStartButton;         // button to start processing

  private JSlider mDeClickControl;

  private Label mDeClickLabel;

  private StatusPanel mStatusPanel;    // informative display panel

  private LevelMeter mLevelMeter;

  /**
   * These three buttons act as one radio group, kept consistent by setSoundButtons, which selects
   * exactly the one matching mSound.
   */
  private RButton mSoundOutRdbtn,
      mSoundInRdbtn,
      mSoundDiffRdbtn;

  private Label mSoundOutLabel,
      mSoundInLabel,
      mSoundDiffLabel;

  // -------------------------------------------------------------------------
  // variables to save details of currently found audio devices:

  private Mixer.Info[] mMixerInfo;

  /**
   * Parallel to mInputMixerName and to the items of the input menu, so a menu index selects the
   * matching mixer directly.
   */
  private Mixer[] mInputMixer;

  private String[] mInputMixerName;

  /**
   * Parallel to mOutputMixerName and the output menu items, in the same order as the mixer list
   * from AudioSystem.
   */
  private Mixer[] mOutputMixer;

  private String[] mOutputMixerName;

  /**
   * Formats accepted by both selected mixers, sorted ascending by sample rate plus bit depth and
   * parallel to mFormatDescriptions and the format menu items.
   */
  private AudioFormat[] mFormats;

  private String[] mFormatDescriptions;

  // -------------------------------------------------------------------------
  // variables associated with the capture system:

  private boolean mAudioLinesOpen = false;

  /**
   * Opened by openAudioLines and released by closeAudioLines, or by setFormats when the mixer
   * selection changes while mAudioLinesOpen is set.
   */
  private TargetDataLine mInputLine;

  private int mInputLineBufferSize;         // input line buffer size

  /**
   * Opened with a 131072-byte buffer, the same size setFormats used when testing each candidate
   * format.
   */
  private SourceDataLine mOutputLine;

  private int mOutputLineBufferSize;        // output line buffer size

  /**
   * Non-null only between a successful start and the next stop, so processStartButton, setLanguage
   * and processQuit all branch on it.
   */
  private Process mProcess;

  private int mWidth = 0,
      mHeight = 0;

  /**
   * Holds one of Process.SOUND_OUT, SOUND_IN or NOISE; readPreferences clamps any stored value to
   * 0..2.
   */
  private int mSound;

  /**
   * Set while setSoundButtons changes the selection, so that any radioButtonClicked call arriving
   * in the meantime is ignored instead of re-entering setSoundButtons.
   */
  private boolean mResetButtons = false;

  // =========================================================================
  // Application information methods

  public final String getApplicationName() {

    return "SeldeViaRT";

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  protected final String getApplicationVersion() {

    return VERSION;

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  protected final String getApplicationBuild() {

    return SUB_BUILD;

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  protected final String getWebsiteURL() {

    return "http://www.downloads.example/software_download/denoiself.html";

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  protected final String getUpdateURL() {

    return "http://www.updates.example/downloads/rtv.txt";

  }

  // =========================================================================
  // Information public methods ...

  public RTController () {

    super (TITLE);

  }

  // -------------------------------------------------------------------------

  public final int getDeClick () {

    return mDeClick;

  }

  // -------------------------------------------------------------------------

  public final int getSound () {

    return mSound;             //  0 = input, 1 = output, 2 = differential

  }

  // =========================================================================
  // Methods implementing LayoutManager interface:

  public final void addLayoutComponent (String name, Component comp) {
  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  public final void removeLayoutComponent (Component comp) {
  }

  // -------------------------------------------------------------------------

  protected void createInterface () {

    // The menus created by setMixers must already exist here, because they are handed to the
    // content panel before any other control is built.
    mMenus = new Menus (this);

    mContentPanel = new ContentPanel (this);

    // add device and format menus to container:

    mContentPanel.addInputMenu (mInputMenu);
    mContentPanel.addFormatMenu (mFormatMenu);
    mContentPanel.addOutputMenu (mOutputMenu);

    mInputGroupLabel = new Label (RTStrings.getString (RTStrings.SOUND_IN_GROUP));

    mContentPanel.addInputGroupLabel (mInputGroupLabel);

    mOutputGroupLabel = new Label (RTStrings.getString (RTStrings.SOUND_OUT_GROUP));

    mContentPanel.addOutputGroupLabel (mOutputGroupLabel);

    mMainGroupLabel = new Label (RTStrings.getString (RTStrings.MAIN_GROUP));

    mContentPanel.addMainGroupLabel (mMainGroupLabel);

    // A Choice rejects an index it does not have, so selection is skipped when no mixer of that
    // kind was found.
    if (mInputMenu.getItemCount () > 0) mInputMenu.select (mInputMixerIndex);

    if (mOutputMenu.getItemCount () > 0) mOutputMenu.select (mOutputMixerIndex);

    // Builds the format menu for the current mixer pair and keeps the stored format index, clamped
    // to the menu size; a stored -1 picks the last entry, which is the highest-ranked format.
    setFormats (mFormatIndex);

    // ---- master gain control ----

    mMasterGainControl = new JSlider (SwingConstants.HORIZONTAL, 0, 36,
                                      mMasterGain);

    // The slider spans 0 to 36, matching the range readPreferences clamps mMasterGain to.
    mMasterGainControl.setBackground (fillColor);

    mMasterGainControl.addChangeListener (this);

    mContentPanel.addMasterGainControl (mMasterGainControl);

    // The label starts empty and gets its text and position from setMasterGainLabel, which runs on
    // slider changes and language changes.
    mMasterGainLabel = new Label ();

    mContentPanel.addMasterGainLabel (mMasterGainLabel);

    // output, input etc labels

    mSoundOutRdbtn = new RButton (this, mSound == Process.SOUND_OUT, false);

    // Each button starts selected only if mSound matches its constant, so exactly one begins
    // selected for any value 0 to 2.
    mContentPanel.addSoundOutRdbtn (mSoundOutRdbtn);

    mSoundOutLabel = new Label (RTStrings.getString (RTStrings.SOUND_OUT_BUTTON));

    mContentPanel.addSoundOutLabel (mSoundOutLabel);

    mSoundInRdbtn = new RButton (this, mSound == Process.SOUND_IN, false);

    mContentPanel.addSoundInRdbtn (mSoundInRdbtn);

    mSoundInLabel = new Label (RTStrings.getString (RTStrings.SOUND_IN_BUTTON));

    mContentPanel.addSoundInLabel (mSoundInLabel);

    mSoundDiffRdbtn = new RButton (this, mSound == Process.NOISE, false);

    mContentPanel.addSoundDiffRdbtn (mSoundDiffRdbtn);

    mSoundDiffLabel = new Label (RTStrings.getString (RTStrings.NOISE_BUTTON));

    mContentPanel.addSoundDiffLabel (mSoundDiffLabel);

    mDeClickControl = new JSlider (SwingConstants.HORIZONTAL, 0, 10,
                                   mDeClick);

    // The slider spans 0 to 10, the same range readPreferences clamps mDeClick to.
    mDeClickControl.setBackground (fillColor);

    mDeClickControl.addChangeListener (this);

    mContentPanel.addDeClickControl (mDeClickControl);

    mDeClickLabel = new Label (RTStrings.getString (RTStrings.DECLICK));

    mContentPanel.addDeClickLabel (mDeClickLabel);

    mStatusPanel = new StatusPanel ();

    mContentPanel.addStatusPanel (mStatusPanel);

    mLevelMeter = new LevelMeter ();

    mContentPanel.addLevelMeter (mLevelMeter);

    mStartButton = new Button (Strings.getString (Strings.START));

    mStartButton.addActionListener (this);

    mStartButton.setEnabled (true);

    mContentPanel.addStartButton (mStartButton);

    add (mContentPanel);

    setResizable (false);

    // The window is its own layout manager, so layoutContainer stretches the content panel over
    // the whole area inside the insets.
    setLayout (this);

    // Fixed content area of 570 by 220 pixels plus the frame insets; resizing is disabled just
    // above, so this size stays.
    setSize (570 + getInsets ().left + getInsets ().right,
             220 + getInsets ().top + getInsets ().bottom);

    setLocation (mLastLeft, mLastTop);

    setVisible (true);

    mStartButton.requestFocus ();

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  public final Dimension preferredLayoutSize (Container target) {

    // No preferred size is computed; the window size is set explicitly in createInterface instead.
    return DIM0;

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  public final Dimension minimumLayoutSize (Container target) {

    return DIM0;

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  public final void layoutContainer (Container target) {

    // Fills the frame's interior: the width and height are the frame size less the left/right and
    // top/bottom insets.
    mContentPanel.setBounds (getInsets ().left, getInsets ().top,
                             getSize ().width - getInsets ().left -
                             getInsets ().right,
                             getSize ().height - getInsets ().top -
                             getInsets ().bottom);

  }

  // =========================================================================
  // Methods implementing RListener interface:

  public final void radioButtonClicked (RButton button) {

    // Clicks caused by setSoundButtons itself are ignored here.
    if (mResetButtons) return;

    if (button == mSoundOutRdbtn) setSoundButtons (Process.SOUND_OUT);

    if (button == mSoundInRdbtn) setSoundButtons (Process.SOUND_IN);

    if (button == mSoundDiffRdbtn) setSoundButtons (Process.NOISE);

  }

  // =========================================================================
  // UI event handling

  // Handle input and output menu selections:

  public void itemStateChanged (ItemEvent e) {

    // A new input mixer may accept different formats, so the format list is rebuilt; passing -1
    // selects the last, highest-ranked format.
    if (e.getSource () == mInputMenu) {

      if (mInputMixerIndex != mInputMenu.getSelectedIndex ()) {

        mInputMixerIndex = mInputMenu.getSelectedIndex ();

        setFormats (-1);

      }

    }

    // The format menu only records its index; the lines are opened with that format when Start is
    // pressed.
    if (e.getSource () == mFormatMenu) {

      if (mFormatIndex != mFormatMenu.getSelectedIndex ())
        mFormatIndex = mFormatMenu.getSelectedIndex ();

    }

    // A new output mixer also changes which formats both sides accept, so the format list is
    // rebuilt the same way.
    if (e.getSource () == mOutputMenu) {

      if (mOutputMixerIndex != mOutputMenu.getSelectedIndex ()) {

        mOutputMixerIndex = mOutputMenu.getSelectedIndex ();

        setFormats (-1);

      }

    }

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  public void actionPerformed (ActionEvent e) {

    if (e.getSource () == mStartButton) processStartButton ();

  }

  // -------------------------------------------------------------------------

  public final void processStartButton () {

    // Idle state: try to open the lines and start processing. Otherwise the click stops the
    // running process.
    if (mProcess == null) {

      // With no usable format (index -1) no line is opened, and mAudioLinesOpen stays false, so
      // the alert below is shown.
      if (mFormatIndex >= 0) openAudioLines ();

      if (mAudioLinesOpen) {

        mStartButton.setLabel (Strings.getString (Strings.STOP));

        // All three menus are disabled while running, so neither the mixers nor the format can
        // change under the open lines.
        mInputMenu.setEnabled (false);

        mFormatMenu.setEnabled (false);

        mOutputMenu.setEnabled (false);

        // The process receives the already started lines and the selected format, together with
        // the level meter and status panel it reports to.
        mProcess = new Process (this, mInputLine, mOutputLine,
                                mFormats[mFormatIndex], mLevelMeter, mStatusPanel);

        mProcess.start ();

      } else new Alert (this, Strings.getString (Strings.DLG_NO_AUDIO), false);

    } else {

      // processQuit passes true here instead and does not call finishQuit itself, whereas this
      // stop path keeps the application running.
      mProcess.stopProcessing (false);

      mProcess = null;

      // The lines are closed only after the process has been told to stop, and the menus are
      // enabled again afterwards.
      closeAudioLines ();

      mStartButton.setLabel (Strings.getString (Strings.START));

      mInputMenu.setEnabled (true);

      mFormatMenu.setEnabled (true);

      mOutputMenu.setEnabled (true);

    }

  }

  // =========================================================================
  // ChangeListener interface method - for master gain and declick sliders:

  public final void stateChanged (ChangeEvent e) {

    // Gain changes take effect immediately when an output line exists and offers a MASTER_GAIN
    // control; for example a slider value of 30 gives 0.5 * (30 - 24) = 3 dB.
    if (e.getSource () == mMasterGainControl) {

      mMasterGain = mMasterGainControl.getValue ();

      setMasterGainLabel ();

      if (mOutputLine != null) {

        if (mOutputLine.isControlSupported (FloatControl.Type.MASTER_GAIN)) {

          ( (FloatControl) mOutputLine.getControl (
              FloatControl.Type.MASTER_GAIN)).setValue (0.5f *
              (mMasterGain - 24));

        }

      }

    }

    if (e.getSource () == mDeClickControl) {

      // The declick level is only stored; it is exposed through getDeClick.
      mDeClick = mDeClickControl.getValue ();

    }

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  public final void setMasterGainLabel () {

    // For example a slider value of 13 gives 0.5 * (13 - 24) = -5.5, shown as that number followed
    // by " dB".
    mMasterGainLabel.setText (Strings.getString (Strings.MASTER_GAIN) +
                              (0.5f * (mMasterGain - 24)) + " dB");

    // Re-centred under the slider each time, because the text width changes with the value and the
    // language.
    positionLabel (mMasterGainLabel, mMasterGainControl);

  }

  // =========================================================================
  // Set menu of audio mixers found, and variables for selected mixers

  public final void setMixers () {

    // Each menu reports selections to itemStateChanged through this object.
    mInputMenu = new Choice ();

    mInputMenu.setBackground (fillColor);

    mInputMenu.addItemListener (this);

    add (mInputMenu);

    mFormatMenu = new Choice ();

    mFormatMenu.setBackground (fillColor);

    mFormatMenu.addItemListener (this);

    add (mFormatMenu);

    mOutputMenu = new Choice ();

    mOutputMenu.setBackground (fillColor);

    mOutputMenu.addItemListener (this);

    add (mOutputMenu);

    int i, inputCount, outputCount;

    // Run through list of all available mixers in:

    mMixerInfo = AudioSystem.getMixerInfo ();

    // temporary variables used for setting up menu

    Mixer[] mixers = new Mixer[mMixerInfo.length];

    boolean[] isInput = new boolean[mMixerInfo.length];

    boolean[] isOutput = new boolean[mMixerInfo.length];

    DataLine.Info info1 = new DataLine.Info (SourceDataLine.class,
                                             new AudioFormat (44100, 16, 2, true, true));

    AudioFormat lfmt1 = new AudioFormat (44100, 16, 2, true, true);

    DataLine.Info info2 = new DataLine.Info (TargetDataLine.class, lfmt1);

    SourceDataLine l1;

    TargetDataLine l2;

    inputCount = 0;

    outputCount = 0;

    for (i = 0; i < mMixerInfo.length; i++) {

      mixers[i] = AudioSystem.getMixer (mMixerInfo[i]);

      isInput[i] = false;

      isOutput[i] = false;

      // check if mixer supports SourceDataLine, if so it is an output mixer

      try {

        // getLine throws when the mixer cannot supply such a line, and any exception simply leaves
        // the flag false. The line is obtained but never opened.
        l1 = (SourceDataLine) mixers[i].getLine (info1);

        isOutput[i] = true;

        outputCount++;
      } catch (Exception e) {
      }

      // check if mixer supports TargetDataLine, if so it is an input mixer

      try {

        l2 = (TargetDataLine) mixers[i].getLine (info2);

        isInput[i] = true;

        inputCount++;
      } catch (Exception e) {
      }

    }

    // Exact-size arrays from the counts of the first pass; the second pass fills them in
    // AudioSystem order so array and menu positions match.
    mInputMixer = new Mixer[inputCount];

    mInputMixerName = new String[inputCount];

    mOutputMixer = new Mixer[outputCount];

    mOutputMixerName = new String[outputCount];

    int ii = 0,
        jj = 0;

    for (i = 0; i < mMixerInfo.length; i++) {

      if (isOutput[i]) {

        mOutputMixer[jj] = mixers[i];

        mOutputMixerName[jj++] = mMixerInfo[i].getName ();

        mOutputMenu.addItem (mMixerInfo[i].getName ());

        writeLogEntry ("Add mixer " + i + " (output) " + mMixerInfo[i].getName ());

      }

      if (isInput[i]) {

        mInputMixer[ii] = mixers[i];

        mInputMixerName[ii++] = mMixerInfo[i].getName ();

        mInputMenu.addItem (mMixerInfo[i].getName ());

        writeLogEntry ("Add mixer " + i + " (input) " + mMixerInfo[i].getName ());

      }

    }

  }

  // -------------------------------------------------------------------------

  private void setFormats (int newFormatIndex) {

    int i, k;

    // Open lines would no longer match a rebuilt format list, so they are stopped, flushed and
    // closed first.
    if (mAudioLinesOpen) {

      mAudioLinesOpen = false;

      mInputLine.stop ();

      mInputLine.flush ();

      mInputLine.close ();

      mOutputLine.stop ();

      mOutputLine.flush ();

      mOutputLine.close ();

    }

    mFormatMenu.removeAll ();

    DataLine.Info info1 = new DataLine.Info (SourceDataLine.class,
                                             new AudioFormat (44100, 16, 2, true, true));

    SourceDataLine l1;

    DataLine.Info info2 = null;

    AudioFormat[] infoFormats = null;

    // The output mixer's own formats are read only for the log. When no output mixer exists, the
    // failing array access is caught and the log notes the absence instead.
    try {

      l1 = (SourceDataLine) mOutputMixer[mOutputMixerIndex].getLine (info1);

      info2 = (DataLine.Info) l1.getLineInfo ();

      infoFormats = info2.getFormats ();

    } catch (Exception ex) {

      l1 = null;

    }

    writeLogEntry ("----");

    if (infoFormats != null) {

      writeLogEntry ("Selected output mixer " + mOutputMixerName[mOutputMixerIndex] +
                     " supports following " + infoFormats.length + " formats:");

      for (i = 0; i < infoFormats.length; i++) {

        writeLogEntry ("  - " + infoFormats[i]);

      }

    }  
    else { writeLogEntry ("Selected output mixer has no specified formats"); }

    // initial input format:

    AudioFormat lfmt = new AudioFormat (44100, 16, 2, true, true);

    DataLine.Info info = new DataLine.Info (TargetDataLine.class, lfmt);

    TargetDataLine l11;

    int qualityCount = 0;

    // Asking for a line with a fixed format returns a line whose info lists every format the input
    // mixer supports. If this fails, for example because there is no input mixer, l11 stays null
    // and no formats are offered.
    try {

      l11 = (TargetDataLine) mInputMixer[mInputMixerIndex].getLine (info);

      info = (DataLine.Info) l11.getLineInfo ();

      infoFormats = info.getFormats ();

      writeLogEntry ("----");

      writeLogEntry ("Selected input mixer " + mInputMixerName[mInputMixerIndex] +
                     " supports following " + infoFormats.length + " formats:");

      for (k = 0; k < infoFormats.length; k++) {

        writeLogEntry ("  - " + infoFormats[k]);

      }

    } catch (Exception ex) {

      l11 = null;

    }

    if (l11 != null) {

      // a negative rate on the first format means the device leaves the rate unspecified
      boolean fixedFormat = !(infoFormats.length > 0 &&
                              infoFormats[0].getSampleRate() < 0.0f);

      // The list is expanded to six candidate rates per unspecified entry, because an unspecified
      // rate is negative and would fail the 32 to 96 kHz test below.
      if (!fixedFormat) infoFormats = setSampleRates (infoFormats);

      writeLogEntry ("----");

      writeLogEntry ("attempting to open output lines for given input formats");

      writeLogEntry ("----");

      boolean[] quality = new boolean[infoFormats.length];

      qualityCount = 0;

      DataLine.Info info3;

      SourceDataLine l;

      for (k = 0; k < infoFormats.length; k++) {

        quality[k] = false;

        // Null entries are the padding slots left by setSampleRates for fixed-rate formats.
        if (infoFormats[k] != null) {

          if ( (infoFormats[k].getSampleSizeInBits() == 16) ||
              (infoFormats[k].getSampleSizeInBits() == 24))

            if ( (infoFormats[k].getSampleRate() >= 32000.0f) &&
                (infoFormats[k].getSampleRate() <= 96000.0f))

              if (infoFormats[k].getChannels() == 2) {

                // The frame size must equal bits/4 bytes, that is two channels of bits/8 bytes
                // each: 16-bit needs 4 bytes per frame and 24-bit needs 6.
                if (infoFormats[k].isBigEndian() &&
                    (infoFormats[k].getFrameSize() == infoFormats[k].getSampleSizeInBits() / 4)) {

                  // Only entries already accepted are compared, so the first candidate with a
                  // given integer rate and bit depth that opens successfully wins, and later
                  // duplicates are skipped.
                  boolean isUnique = true;

                  for (i = 0; i < k; i++) {

                    if (quality[i]) {

                      if ( (int) infoFormats[i].getSampleRate() == (int)
                          infoFormats[k].getSampleRate()) {

                        if (infoFormats[i].getSampleSizeInBits() ==
                            infoFormats[k].getSampleSizeInBits()) {

                          isUnique = false;

                          break;

                        }

                      }

                    }

                  }

                  if (isUnique) {

                    // A candidate also has to open on the selected output mixer with the
                    // 131072-byte buffer used later. The test line is closed at once, and only a
                    // successful open marks the format as usable.
                    info3 = new DataLine.Info (SourceDataLine.class,
                                               infoFormats[k]);

                    writeLogEntry ("try to establish output with format " +
                                   infoFormats[k]);

                    try {

                      l = (SourceDataLine) mOutputMixer[mOutputMixerIndex].getLine (
                          info3);

                      writeLogEntry ("output line created");

                    } catch (Exception ex) {

                      l = null;

                      writeLogEntry ("output line exception " + ex);

                    }

                    if (l != null) {

                      try {

                        l.open (infoFormats[k], 131072);

                        quality[k] = true;

                        qualityCount++;

                        writeLogEntry ("output line opened");

                        writeLogEntry ("added processing with format " + infoFormats[k]);

                        l.close ();

                      } catch (Exception e) {

                        writeLogEntry ("line open exception " + e);

                      }

                    }

                  }

                }

              }

        }

      }

      // Second pass: copy the accepted formats in their original order and build a label for each.
      mFormats = new AudioFormat[qualityCount];

      mFormatDescriptions = new String[qualityCount];

      qualityCount = 0;

      String s;

      for (i = 0; i < infoFormats.length; i++) {

        if (quality[i]) {

          // The rate is split into kHz and a zero-padded three-digit fraction by adding 5000 and
          // dropping the first digit. For example 44100 gives 44 and 5100, so the label reads
          // "16bit 44.100kHz". A rate of 48000 gives 5000, so the label reads "48.000kHz".
          k = (int) infoFormats[i].getFrameRate();

          s = Integer.toString (5000 + (k % 1000));

          mFormatDescriptions[qualityCount] =
              "" + infoFormats[i].getSampleSizeInBits() + "bit " + (k / 1000) + "." +
              s.substring (1, 4) + "kHz";

          mFormats[qualityCount++] = infoFormats[i];

        }

      }

      // Selection sort by sample rate plus bit depth, for example 44116 for 44.1 kHz/16-bit, 44124
      // for 44.1 kHz/24-bit and 48016 for 48 kHz/16-bit. Each position is added to the menu once
      // it is final.
      for (i = 0; i < (qualityCount - 1); i++) {

        int ind = i;

        int minSortKey = (int) (mFormats[i].getSampleRate()) +
            mFormats[i].getSampleSizeInBits();

        int sortKey;

        for (k = (i + 1); k < qualityCount; k++) {

          sortKey = (int) (mFormats[k].getSampleRate()) +
              mFormats[k].getSampleSizeInBits();

          if (sortKey < minSortKey) {

            ind = k;

            minSortKey = (int) (mFormats[k].getSampleRate()) +
                mFormats[k].getSampleSizeInBits();

          }

        }

        if (ind > i) {

          AudioFormat tmpFmt = mFormats[ind];

          String desc = mFormatDescriptions[ind];

          mFormats[ind] = mFormats[i];

          mFormatDescriptions[ind] = mFormatDescriptions[i];

          mFormats[i] = tmpFmt;

          mFormatDescriptions[i] = desc;

        }

        mFormatMenu.addItem (mFormatDescriptions[i]);

      }

      // The sort loop stops one short of the end, so the last, largest entry is added here. This
      // also covers the case of exactly one format, where the loop never runs.
      if (qualityCount > 0) mFormatMenu.addItem (mFormatDescriptions[qualityCount - 1]);

    }

    // With an empty list both branches give -1: qualityCount - 1 = -1, or min(index, 0 - 1) = -1.
    // Otherwise -1 picks the highest entry and a stored index is clamped to the menu.
    if (newFormatIndex < 0)

      mFormatIndex = qualityCount - 1;

    else

      mFormatIndex = Math.min (newFormatIndex, mFormatMenu.getItemCount () - 1);

    if (mFormatIndex >= 0) mFormatMenu.select (mFormatIndex);

  }

  // -------------------------------------------------------------------------

  private AudioFormat[] setSampleRates (AudioFormat[] infoFormats) {

    writeLogEntry ("----");

    writeLogEntry ("Set sample rates for input devices with unspecified rates");

    // Six slots per input entry, so three entries give an array of 18. Position 6*s onward belongs
    // to entry s.
    AudioFormat[] formats = new AudioFormat[6 * infoFormats.length];

    for (int s = 0; s < infoFormats.length; s++) {

      // An unspecified rate is replaced by six concrete rates from 32000 to 96000 Hz, each with
      // its frame rate equal to its sample rate and every other property copied.
      if (infoFormats[s].getSampleRate () < 0.0f) {

        writeLogEntry ("  - " + s + infoFormats[s]);

        formats[6 * s] = new AudioFormat (infoFormats[s].getEncoding (), 32000.0f,
                                          infoFormats[s].getSampleSizeInBits (), infoFormats[s].getChannels (),
                                          infoFormats[s].getFrameSize (), 32000.0f
                                          , infoFormats[s].isBigEndian ());

        formats[6 * s + 1] = new AudioFormat (infoFormats[s].getEncoding (), 44100.0f,
                                              infoFormats[s].getSampleSizeInBits (), infoFormats[s].getChannels (),
                                              infoFormats[s].getFrameSize (), 44100.0f
                                              , infoFormats[s].isBigEndian ());

        formats[6 * s + 2] = new AudioFormat (infoFormats[s].getEncoding (), 48000.0f,
                                              infoFormats[s].getSampleSizeInBits (), infoFormats[s].getChannels (),
                                              infoFormats[s].getFrameSize (), 48000.0f
                                              , infoFormats[s].isBigEndian ());

        formats[6 * s + 3] = new AudioFormat (infoFormats[s].getEncoding (), 64000.0f,
                                              infoFormats[s].getSampleSizeInBits (), infoFormats[s].getChannels (),
                                              infoFormats[s].getFrameSize (), 64000.0f
                                              , infoFormats[s].isBigEndian ());

        formats[6 * s + 4] = new AudioFormat (infoFormats[s].getEncoding (), 88200.0f,
                                              infoFormats[s].getSampleSizeInBits (), infoFormats[s].getChannels (),
                                              infoFormats[s].getFrameSize (), 88200.0f
                                              , infoFormats[s].isBigEndian ());

        formats[6 * s + 5] = new AudioFormat (infoFormats[s].getEncoding (), 96000.0f,
                                              infoFormats[s].getSampleSizeInBits (), infoFormats[s].getChannels (),
                                              infoFormats[s].getFrameSize (), 96000.0f
                                              , infoFormats[s].isBigEndian ());

      } else {

        // A fixed-rate entry keeps only the first of its six slots; the remaining five stay null
        // and are skipped by the filter in setFormats.
        writeLogEntry ("  - " + s + " fixed rate " + infoFormats[s].getSampleRate ());

        formats[6 * s] = infoFormats[s];

        formats[6 * s + 1] = null;

        formats[6 * s + 2] = null;

        formats[6 * s + 3] = null;

        formats[6 * s + 4] = null;

        formats[6 * s + 5] = null;

      }

    }

    return formats;

  }

  // -------------------------------------------------------------------------

  private void openAudioLines () {

    // Cleared first so that every early failure below leaves the lines reported as not open.
    mAudioLinesOpen = false;

    // Input and output both use the selected format, so the process can pass frames through
    // unchanged.
    DataLine.Info info = new DataLine.Info (TargetDataLine.class,
                                            mFormats[mFormatIndex]);
    // try to get an input line

    try {

      mInputLine = (TargetDataLine) mInputMixer[mInputMixerIndex].getLine (
          info);

    } catch (Exception e) {

      mInputLine = null;

    }

    // try to open input line for selected format

    if (mInputLine != null) {

      try {

        // The input line is opened with its default buffer size, which is then read back.
        mInputLine.open (mFormats[mFormatIndex]);

        mInputLineBufferSize = mInputLine.getBufferSize();

      } catch (Exception e) {

        mInputLine = null;

      }

    }

    // if we have an input line, try to get an output line

    if (mInputLine != null) {

      info = new DataLine.Info (SourceDataLine.class,
                                mFormats[mFormatIndex]);

      try {

        mOutputLine = (SourceDataLine) mOutputMixer[mOutputMixerIndex].getLine (
            info);

      } catch (Exception e) {

        mOutputLine = null;

      }

      if (mOutputLine != null) {

        try {

          mOutputLine.open (mFormats[mFormatIndex], 131072);

          // The current slider gain is applied at open time, because stateChanged only sets it
          // when a line already exists.
          if (mOutputLine.isControlSupported (FloatControl.Type.MASTER_GAIN))

            ( (FloatControl) mOutputLine.getControl (
                FloatControl.Type.MASTER_GAIN)).setValue (0.5f *
                (mMasterGain - 24));

          mOutputLineBufferSize = mOutputLine.getBufferSize();

          // Set only after both lines have been obtained and opened; any exception in between
          // leaves it false.
          mAudioLinesOpen = true;

        } catch (Exception ex) {}

      }

      // Both lines are started here; a failure in either clears the flag so the cleanup below
      // runs.
      if (mAudioLinesOpen) {

        try {

          mInputLine.start ();

        } catch (Exception e) {

          mAudioLinesOpen = false;

        }

        try {

          mOutputLine.start ();

        } catch (Exception e) {

          mAudioLinesOpen = false;

        }

      }

      // In this branch the input line is always open; the output line may be null if it could not
      // be obtained.
      if (!mAudioLinesOpen) {  // release what was opened

        mInputLine.close ();

        if (mOutputLine != null) mOutputLine.close ();

      }

    }

  }

  // -------------------------------------------------------------------------

  private void closeAudioLines () {

    // Requires both lines to be non-null, which holds only after a successful openAudioLines. Each
    // line is stopped, then flushed to discard pending data, then closed.
    mAudioLinesOpen = false;

    mInputLine.stop ();

    mInputLine.flush ();

    mInputLine.close ();

    mOutputLine.stop ();

    mOutputLine.flush ();

    mOutputLine.close ();

  }

  // =========================================================================
  // Recover stored values from user preferences

  protected final void readPreferences () {

    // The settings live in the user preference node for this class's package.
    mPrefs = Preferences.userNodeForPackage (RTController.class);

    if (isWindows ())

      try {

        javax.swing.UIManager.setLookAndFeel (
            "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");

      } catch (Exception e) {}

    checkLicenceInfo ("seldevia.SeldeVia");

    mPrefs.getInt ("build", BUILD);

    mUpdateVersion = mPrefs.get ("updateversion", getApplicationVersion ());

    mLastLeft = mPrefs.getInt ("lastleft", 50);

    mLastTop = mPrefs.getInt ("lasttop", 80);

    // The default language is the system locale's language name written in English, for example
    // "French".
    String dfltLang = Locale.getDefault().getDisplayLanguage (Locale.UK);

    mLanguage = mPrefs.get ("language", dfltLang);

    // Clamping uses the mixer arrays, so setMixers must already have run.
    mInputMixerIndex = mPrefs.getInt ("inputmixer", 0);

    mInputMixerIndex = limitValue (mInputMixerIndex, 0, mInputMixer.length - 1);

    mOutputMixerIndex = mPrefs.getInt ("outputmixer", 0);

    mOutputMixerIndex = limitValue (mOutputMixerIndex, 0,
                                    mOutputMixer.length - 1);

    // The default of -1 makes the setFormats call in createInterface pick the highest-ranked
    // format.
    mFormatIndex = mPrefs.getInt ("format", -1);

    mDeClick = mPrefs.getInt ("declick", 4);

    mDeClick = limitValue (mDeClick, 0, 10);

    // The default 12 * 2 = 24 corresponds to 0 dB.
    mMasterGain = mPrefs.getInt ("mastergain", 12 * 2);

    mMasterGain = limitValue (mMasterGain, 0, 36);

    mSound = mPrefs.getInt ("sound", Process.SOUND_OUT);

    mSound = limitValue (mSound, 0, 2);

    RTStrings.setLanguage (mLanguage);

  }

  // =========================================================================
  // Store current values to user preferences

  protected final void writePreferences () {

    mPrefs.putInt ("build", BUILD);

    mPrefs.put ("updateversion", mUpdateVersion);

    // The current window position is stored so that readPreferences can restore it on the next
    // start.
    mPrefs.putInt ("lastleft", getLocation ().x);

    mPrefs.putInt ("lasttop", getLocation ().y);

    mPrefs.put ("language", mLanguage);

    mPrefs.putInt ("inputmixer", mInputMixerIndex);

    mPrefs.putInt ("outputmixer", mOutputMixerIndex);

    mPrefs.putInt ("format", mFormatIndex);

    mPrefs.putInt ("sound", getSound ());

    mPrefs.putInt ("declick", mDeClick);

    mPrefs.putInt ("mastergain", mMasterGain);

  }

  // =========================================================================
  // quit

  public void processQuit () {

    // While processing runs, the process is stopped with true and this method does not quit on its
    // own; when idle it quits directly.
    if (mProcess != null)  // stop real-time process

      mProcess.stopProcessing (true);
    else finishQuit ();

  }

  // . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . . .

  public void finishQuit () {

    // Preferences are written before System.exit, since nothing runs after that call.
    writePreferences ();

    if (mRegTime >= 0) finaliseTimes ();

    System.exit (0);

  }

  // =========================================================================
  // Private methods to implement operation

  // process test button:

  private void processTestButton () {

    int n, v;

    // The tone lasts 2 * sRate + 1 frames, about two seconds at any rate.
    int sRate = (int) mFormats[mFormatIndex].getSampleRate();

    byte[] buf = new byte[8192];

    int nout;

    try {

      mOutputLine.start ();

    } catch (Exception e) {}

    nout = 0;

    for (n = 0; n <= (2 * sRate); n++) {

      // The phase advances by 2764 / sRate radians per frame, about 440 cycles per second, at full
      // 16-bit amplitude.
      v = (int) (32767.0 * Math.sin (n * 2764.0 / sRate));

      // Each frame is four bytes: the same 16-bit value, high byte first, for both channels. The
      // 8192-byte buffer therefore holds 2048 frames.
      buf[nout++] = (byte) (v >> 8);

      buf[nout++] = (byte) (v);

      buf[nout++] = (byte) (v >> 8);

      buf[nout++] = (byte) (v);

      // The buffer is written when it is full or after the final frame, so the last partial buffer
      // is not lost.
      if ( (nout == buf.length) || (n == (2 * sRate))) {

        mOutputLine.write (buf, 0, nout);

        nout = 0;

      }

    }

    // drain waits until the queued tone has played before stop halts the line.
    mOutputLine.drain ();

    mOutputLine.stop ();

  }

  // -------------------------------------------------------------------------

  public final void positionLabel (Label label, JSlider bar) {

    try {

      int w = label.getPreferredSize().width;

      int lx = bar.getLocation().x;

      int ly = bar.getLocation().y;

      // Centres the label horizontally on the slider, 23 pixels below the slider's top edge, with
      // a fixed height of 18. Any exception is ignored.
      label.setBounds (lx + (bar.getSize().width - w) / 2, ly + 23, w, 18);

    } catch (Exception e) {}

  }

  // -------------------------------------------------------------------------

  public final void setSoundButtons (int val) {

    // The flag brackets the three setSelected calls, so a click on one button is never handled
    // again while the others are being updated.
    mResetButtons = true;

    mSound = val;

    mSoundOutRdbtn.setSelected (mSound == Process.SOUND_OUT);

    mSoundInRdbtn.setSelected (mSound == Process.SOUND_IN);

    mSoundDiffRdbtn.setSelected (mSound == Process.NOISE);

    mResetButtons = false;

  }

  // =========================================================================
  // Perform application specific processing for Preferences menu selection

  public final void processPreferences () {

    PrefsDialog prefsDialog = new PrefsDialog (this, mLanguage);

    // The language changes only when the dialog's response has the SAVE bit set and a different
    // language was chosen.
    if ( (prefsDialog.getDialogResponse () & PrefsDialog.SAVE) !=
        0) {

      if ( ! (mLanguage.equals (prefsDialog.getLanguageChoice ())))

        setLanguage (prefsDialog.getLanguageChoice ());

    }

  }

  // =========================================================================
  // Application specific version of language setting - text labels etc...

  public void setLanguage (String language) {

    try {

      // change language on file chooser cancel button

      javax.swing.UIManager.put ("FileChooser.cancelButtonText", Strings.getString (

          124));

    } catch (Exception e) {}

    // Both string tables are switched before any label is refreshed, so every text below comes
    // from the new language.
    mLanguage = language;

    RTStrings.setLanguage (language);

    Strings.setLanguage (language);

    mInputGroupLabel.setText (RTStrings.getString (RTStrings.SOUND_IN_GROUP));

    mOutputGroupLabel.setText (RTStrings.getString (RTStrings.SOUND_OUT_GROUP));

    mMainGroupLabel.setText (RTStrings.getString (RTStrings.MAIN_GROUP));

    mSoundOutLabel.setText (RTStrings.getString (RTStrings.SOUND_OUT_BUTTON));

    mSoundInLabel.setText (RTStrings.getString (RTStrings.SOUND_IN_BUTTON));

    mSoundDiffLabel.setText (RTStrings.getString (RTStrings.NOISE_BUTTON));

    mDeClickLabel.setText (RTStrings.getString (RTStrings.DECLICK));

    // The button text follows the current state: Stop while a process exists, Start otherwise.
    if (mProcess == null)

      mStartButton.setLabel (Strings.getString (Strings.START));
    else mStartButton.setLabel (Strings.getString (Strings.STOP));

    // Rebuilds the gain text in the new language and re-centres it under its slider.
    setMasterGainLabel ();

    mMenus.setLanguage ();

    // Label widths change with the language, so the content panel is laid out again and repainted.
    mContentPanel.doLayout ();

    mContentPanel.repaint ();

  }

  // =========================================================================

}
