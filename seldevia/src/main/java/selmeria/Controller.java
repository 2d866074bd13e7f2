/*
 * Abstract base window for an audio-processing application. It builds the main controls and keeps
 * the processing status in mStatus, which moves through NO_FILE, READY, WORKING, WAITING_RESPONSE
 * and PLAY. Button, key, slider, radio-button and check-box events are routed to abstract hooks
 * such as processActionButton, which subclasses implement. It also keeps a job list for batch
 * runs, chooses an output mixer, reads and writes java.util.prefs preferences, and tracks the
 * registration and trial state. The constructor must run its setup steps in a fixed order, because
 * later steps read fields that earlier ones fill in.
 */
package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.swing.JFileChooser;
import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The frame is its own LayoutManager and the single listener for all of its controls, so every
 * event handler below branches on which component fired. Subclasses supply the content panel, the
 * menus, the process and the settings logic through the abstract hooks.
 */
public abstract class Controller extends Frame implements LayoutManager, ActionListener, ChangeListener, ItemListener, KeyListener, IOClient, RListener, UListener
{	// constants
	/**
	 * Returned as both the preferred and the minimum layout size, so the frame never asks its
	 * layout for a size.
	 */
	public static final    Dimension DIM0 = new Dimension(0, 0);
	public static final    Color fillColor = new Color(224, 224, 224), lightFillColor = new Color(240, 240, 240), darkFillColor = new Color(172, 172, 172);
	public static final    Color growColor = new Color(96, 96, 96), hiLight = new Color(220, 220, 220), lightRed = new Color(255, 128, 128), lightBlue = new Color(128, 128, 255);
	/**
	 * Output modes used by getSound, setSound and the sound preference; readCommonPreferences
	 * clamps the stored value to the range NO_SOUND..SOUND_OUT, that is 0..3.
	 */
	public static final    int NO_SOUND = 0, NOISE = 1, SOUND_IN = 2, SOUND_OUT = 3;
	/**
	 * Values stored in mStatus. PLAY, STOP_PLAY, PAUSE and MARKER below continue the same
	 * numbering, so mStatus can hold any value from 1 to 10.
	 */
	public static final    int NO_FILE = 1, OPENING_FILE = 2, READY = 3, STARTING_PROCESS = 4, WORKING = 5, WAITING_RESPONSE = 6;
	public static final    int PLAY = 7, STOP_PLAY = 8, PAUSE = 9, MARKER = 10;
	// main objects
	protected ContentPanelBase mContentPanel;
	/**
	 * Menu bar wrapper used here only to enable items and update labels. This class never assigns
	 * it, so it must be non-null before createInterface runs, because createInterface calls
	 * setDialogsLabel on it.
	 */
	protected MenuBase    mMenus;
	protected Choice      mSettingsMenu;
	protected ProcessBase mProcess;
	protected DisplayBase mDisplay;
	protected SoundBarBase mSoundBar;
	protected IShortcuts  mIShortcuts;
	/**
	 * Job being processed: setStartMode sets it to the first entry of mJobList, and
	 * finishProcessing clears it unless a restart keeps it.
	 */
	protected Job         mCurrentJob = null;
	protected BatchDialog mBatchDialog = null;
	protected IJobHeader  mIJobHeader;
	protected PrintWriter mLog;
	/**
	 * Raw Vectors: mJobList holds Job objects (cast in getJobAt) and mUserSettings holds
	 * IUserSetting objects (cast in importSettings).
	 */
	protected Vector      mJobList = new Vector(), mUserSettings;
	// main interface
	protected Label       mMainGroupLabel;
	protected Button      mActionButton, mPlayButton, mAbortButton;
	protected AButton     mFwdButton, mBckButton;
	protected Label       mSoundGroupLabel, mNoSoundLabel, mSoundInLabel, mSoundDiffLabel, mSoundOutLabel, mLeftScaleLabel, mRightScaleLabel;
	protected RButton     mSoundInRdbtn, mSoundOutRdbtn, mSoundDiffRdbtn, mNoSoundRdbtn;
	protected UCheckBox   mLoopCkbx;
	protected Label       mLoopLabel;
	protected JSlider     mLeftScaleControl, mRightScaleControl;
	/**
	 * Set while setLeftScale or setRightScale moves a slider from code, so that stateChanged
	 * ignores the move and does not switch off auto scale.
	 */
	protected boolean     mResetScale = false;
	protected UCheckBox   mAutoScaleCkbx;
	// spacing values for interface items
	private static int sSpc1, sSpc2, sSpc3, sSpc4, sSpc5, sSpc6;
	// registration data
	protected int mRegTime = 0;
	protected String mRegTitle, mUser, mRegString;
	/**
	 * mFirstTime is -1 while no first-use time is known; calculateDaysToGo replaces it with a
	 * stored or current time.
	 */
	protected long   mUserCode, mRegCheck, mFirstTime = -1, mCtime;
	private long     mUcode, mRcode;
	private String mConfiguration;
	private boolean mRegIsValid;
	/**
	 * Three values read by initTimes and written by finaliseTimes: index 0 is the first-use time,
	 * index 1 the latest time seen, and index 2 the stored day count.
	 */
	private long[]  mTimes = new long[3];
	private String  mTimesFile, mTimesDirectory, mTempDirectory;
	// preferences
	protected Preferences mPrefs;
	protected String mSettings, mLanguage, mLogDirectory, mUpdateVersion;
	/**
	 * mScale is a zoom exponent clamped to 0..8; processHorizontalScale turns it into the factor
	 * 2^mScale.
	 */
	protected int mBufferLength, mScale, mShortcutsHPos, mShortcutsVPos, mLastLeft, mLastTop, mLastWidth, mLastHeight;
	protected int mDefaultLeft, mDefaultTop, mDefaultWidth, mDefaultHeight, mMarkerDialogHPos, mMarkerDialogVPos, mDialogCrashes;
	protected boolean mNativeDialogs, mBeepOnCompletion, mStopOnCompletion, mAppend;
	protected String  mAppendString;
	protected boolean mSameFolder, mStopAtMarkers, mLoop, mShowPlayAlert, mShowAutoScaleAlert, mShowHeadersAlert, mShowFilePathAlert;
	protected boolean mShowOverwriteAlert, mShowMonoAlert, mShowFinishAlert, mLogging;
	// misc objects
	protected long    mStartTime;
	protected String  mSelectedMixer;
	protected int     mMasterGain, mStatus;
	protected boolean mSetInitialDefaults = false;
	protected File    mDragAndDropFile = null;
	/**
	 * mPauseProcess and mAbortProcess are read by the running process through getPause and
	 * getAbort; mRestartProcess decides in finishProcessing whether the current job is reopened or
	 * removed.
	 */
	protected boolean mPauseProcess = false, mAbortProcess = false, mAtEndOfFile = false, mRestartProcess = false, mResetButtons = false;
	protected boolean mPlayEnabled = false, mPauseForDialog = false, mBatchMode = false, mAudioOpen = false;
	/**
	 * mSpaceBarConsumed is set only on macOS by pauseForDialog and setSpaceBarConsumed, so that
	 * keyPressed ignores one following space-bar press.
	 */
	private boolean   mWindowActivated = false, mSpaceBarConsumed = false;
	private int       mWidth = 0, mHeight = 0;
	private Markers   mMarkers = null;
	private MarkerDialog mMarkerDialog = null;
	// misc sound objects
	private Mixer.Info[] mMixerInfo;
	/**
	 * mMixer runs parallel to mMixerInfo. An entry is null when that mixer could not supply the
	 * test lines in setMixers. mMixerIndex indexes both arrays and stays -1 if no mixer is usable.
	 */
	private Mixer[] mMixer;
	private int mMixerIndex;
	/**
	 * mSoundOutputReset marks that processPlayButton switched from NO_SOUND to SOUND_OUT just for
	 * playback, so finishPlay can switch back. The four mode flags mirror the radio buttons, and
	 * getSound reads them in priority order.
	 */
	private boolean mSoundOutputReset = false, mNoSound, mSoundOut, mSoundIn, mSoundDiff;
	// Apple stuff
	private AppleListener mAppleListener;
	private int mType, mCreator;
	
	protected abstract String getApplicationVersion();
	protected abstract String getApplicationBuild();
	protected abstract String getDefaultAppendString();
	protected abstract String getWebsiteURL();
	protected abstract String getUpdateURL();
	
	/**
	 * Setup hooks called from the constructor in this order: initDefaults, readPreferences and
	 * then initMainArrays, which may be called a second time with a smaller buffer if the first
	 * call returns false.
	 */
	protected abstract void initDefaults();
	protected abstract boolean initMainArrays();
	protected abstract boolean initExtraArrays();
	protected abstract void readPreferences();
	protected abstract void writePreferences();
	protected abstract void populateSettingsMenu(Choice menu, boolean include);
	
	protected abstract void setProcessState(int s, int p);
	protected abstract void saveUserSetting(String s);
	protected abstract void updateUserSetting(IUserSetting u);
	protected abstract void processActionButton();
	protected abstract void processSettingsMenu();
	protected abstract IUserSetting prepareBatchSetup();
	protected abstract void restoreSettings();
	protected abstract IOStreamBase getNewIOStream();
	protected abstract ContentPanelBase getNewContentPanel();
	protected abstract JobPanelBase getNewJobPanel(BatchDialog p, Job j);
	protected abstract IUserSetting getNewUserSetting(String s);
	protected abstract IShortcuts getNewShortcuts(int h, int v);
	protected abstract void enableControls(boolean b);
	
/**
 * complementary get's and set's
 */
	public final PrintWriter getLog() { return mLog; }
	
	public final boolean getShowHeadersAlert() { return mShowHeadersAlert; }
	
	public final void setShowHeadersAlert(boolean b) { mShowHeadersAlert = b; }
	
	public final boolean getShowMonoAlert() { return mShowMonoAlert; }
	
	public final void setShowMonoAlert(boolean b) { mShowMonoAlert = b; }
	
	public final boolean appendString() { return mAppend; }
	
	public final String getAppendString() { return mAppendString; }
	
	public static final int getSpc1() { return sSpc1; }
	
	public static final int getSpc2() { return sSpc2; }
	
	public static final int getSpc3() { return sSpc3; }
	
	public static final int getSpc4() { return sSpc4; }
	
	public static final int getSpc5() { return sSpc5; }
	
	public static final int getSpc6() { return sSpc6; }
	
	public final String getLicenseURL() { return "http://www.audiotools.example/software_download"; }
	
	/**
	 * Compares the first three characters of os.name with "mac", ignoring case; isWindows does the
	 * same with "win". Much platform-specific behaviour below branches on these two tests.
	 */
	public final boolean isMacOS() { return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("mac"); }
	
	public final boolean isWindows() { return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("win"); }
	
	/**
	 * Focus goes back to the sound bar only while the window is active, so background events never
	 * steal focus from another application.
	 */
	public final void setFocus()
	{	if (mSoundBar != null && mWindowActivated) mSoundBar.requestFocus();
	}
	
	public final int getBufferLength() { return mBufferLength; }
	
	public final Mixer getMixer() { return mMixer[mMixerIndex]; }
	
	public final int getMasterGain() { return mMasterGain; }
	
	public final boolean getAudioOpen() { return mAudioOpen; }
	
	public final boolean getLogging() { return mLogging; }
	
	public final String getUser() { return mUser; }

	public final String getRegString() { return mRegString; }

	public final int getDaysToGo() { return mRegTime; }

	public final int getUserSettingsCount() { return mUserSettings.size(); }

	public final Object getUserSettingsAt(int i) { return mUserSettings.elementAt(i); }

	/**
	 * Sliders run from 0 to 90, and subtracting 90 gives a gain from -90 to 0 dB; a slider value
	 * of 84, for example, reads as -6 dB.
	 */
	public final int getLeftScale() { return mLeftScaleControl.getValue() - 90; }
	
	public final int getRightScale() { return mRightScaleControl.getValue() - 90; }
	
	public final boolean getAutoScale() { return mAutoScaleCkbx.isSelected(); }
	
	public final Choice getSettingsMenu() { return mSettingsMenu; }
	
	public final int getStatus() { return mStatus; }
	
	public final boolean getBeepOnCompletion() { return mBeepOnCompletion; }
	
	public final boolean getStopOnCompletion() { return mStopOnCompletion; }
	
	public final void setStopOnCompletion(boolean b) { mStopOnCompletion = b; }
	
	/**
	 * Beeps only when beep-on-completion is on and the job list holds a single job, that is, on
	 * the last job of a batch.
	 */
	public final boolean getFinalBeep() { return mBeepOnCompletion && getJobCount() == 1; }
	
	public final boolean getShowOverwriteAlert() { return mShowOverwriteAlert; }
	
	public final void setShowOverwriteAlert(boolean b) { mShowOverwriteAlert = b; }
	
	public final boolean getSameFolder() { return mSameFolder; }
	
	public final void setSameFolder(boolean b) { mSameFolder = b; }
	
	public final boolean getStopAtMarkers() { return mStopAtMarkers; }
	
	public final void setStopAtMarkers(boolean b) { mStopAtMarkers = b; }
	
	public final String getMarkersLabel() { return null; }
	
	public final boolean getPause() { return mPauseProcess; }
	
	public final boolean getAbort() { return mAbortProcess; }
	
	public final void disableAbort() { mAbortButton.setEnabled(false); }
	
	public final boolean getLoop() { return mLoop; }
	
	/**
	 * On systems other than macOS this clears the flag, so the space bar is consumed only on
	 * macOS.
	 */
	public final void setSpaceBarConsumed() { mSpaceBarConsumed = isMacOS(); }
	
	public final String getUpdateVersion() { return mUpdateVersion; }
	
	public final void setUpdateVersion(String s) { mUpdateVersion = s; }
	
	/**
	 * Off macOS the crash count is not tracked and always reads 0.
	 */
	public final int getDialogCrashes() 
	{	if (isMacOS()) return mDialogCrashes;
		return 0;
	}
	
	/**
	 * Negative counts are stored as 0, and on macOS the value is written to preferences and
	 * flushed at once; flush failures are ignored.
	 */
	public final void setDialogCrashes(int i)
	{	if (isMacOS())
		{	mDialogCrashes = Math.max(i, 0);
			mPrefs.putInt("filedialogcrashes", mDialogCrashes);
			try { mPrefs.flush(); } catch (Exception e) {}
		}
		else mDialogCrashes = 0;
	}
	
	/**
	 * Off macOS native dialogs are always reported as on, whatever the field holds.
	 */
	public final boolean getNativeDialogs()
	{	if (isMacOS()) return mNativeDialogs;
		return true;
	}
	
	/**
	 * Changing the dialog mode also resets the crash count to 0, and both values are persisted and
	 * flushed immediately. The menu label is updated to match.
	 */
	public final void setNativeDialogs(boolean b) 
	{	if (isMacOS())
		{	mNativeDialogs = b;
			mMenus.setDialogsLabel(mNativeDialogs);
			mDialogCrashes = 0;
			mPrefs.putBoolean("nativefiledialog", mNativeDialogs);
			mPrefs.putInt("filedialogcrashes", mDialogCrashes);
			try { mPrefs.flush(); } catch (Exception e) {}
		}
		else mNativeDialogs = true;
	}

	/**
	 * Both calls do nothing when no AppleListener was kept by the constructor.
	 */
	public final void getFinderData(String name) { if (mAppleListener != null) mAppleListener.getFinderData(name); }
	
	public final void setFinderData(String name) { if (mAppleListener != null) mAppleListener.setFinderData(name); }
	
/**
 * constructor
 */
	public Controller(String registrationTitle)
	{	setInterfaceMetrics();
		// The constructor relies on setInterfaceMetrics having already run, so that the static
		// spacing values exist before any layout code reads them.
		mRegTitle = registrationTitle;
		setBackground(fillColor);
		setResizable(true);
		setLayout(null);
		// addNotify creates the native peer early, so getInsets returns real border sizes when
		// readPreferences and setDefaults compute default window sizes.
		addNotify();
		addWindowListener(new WindowAdapter()
		{	public void windowClosing(WindowEvent e) { processQuit(); }
			public void windowActivated(WindowEvent e) { mWindowActivated = true; setFocus(); }
			public void windowDeactivated(WindowEvent e) { mWindowActivated = false; }
		});
		mUserSettings = new Vector();
		// initDefaults must run before readPreferences, because readCommonPreferences falls back
		// on mDefaultLeft, mDefaultTop, mDefaultWidth and mDefaultHeight.
		initDefaults();
		// getLicenseConfiguration fills in mTimesDirectory, mTempDirectory and mTimesFile, which
		// initTimes needs on the next line. calculateDaysToGo later reads the mTimes values loaded
		// by initTimes.
		getLicenseConfiguration();
		initTimes(mTimes);
		mRegIsValid = false;
		readPreferences();
		// The language must be set before createInterface, because every label is looked up
		// through Strings.
		Strings.setLanguage(mLanguage);
		// setMixers runs after readPreferences, because it looks for the mixer name stored in
		// mSelectedMixer.
		setMixers();
		// If the arrays cannot be allocated at the stored buffer length, the smallest accepted
		// length, 524288, is tried once. If that also fails, a memory alert is shown and the
		// program quits.
		if (!initMainArrays())
		{	mBufferLength = 524288;
			if (!initMainArrays())
			{	new Alert(this, Strings.getString(Strings.DLG_MEMORY_ERROR), false);
				processQuit();
			}
		}
		// A non-negative mRegTime means trial mode and opens the registration dialog before the
		// main interface is built; -1 means registered.
		if (mRegTime >= 0) processTrialMode(mRegTitle);
		mContentPanel = getNewContentPanel();
		mContentPanel.addKeyListener(this);
		add(mContentPanel);
		createInterface();
		setLayout(this);
		// The listener is kept only if it reports itself as an AppleListener; otherwise it is
		// dropped and the Finder-data calls do nothing.
		mAppleListener = new AppleListener(this);
		if (!mAppleListener.isAppleListener()) mAppleListener = null;
		// When mRegTime is 22, the value calculateDaysToGo assigns on a first run, a two-button
		// alert is shown, and the program exits if the response has bit 4 set.
		if (mRegTime == 22 && (new Alert(this, new StringBuffer().append(Strings.getString(66)).append("?").toString(), Strings.getString(121), Strings.getString(122), false).getDialogResponse() & 4) != 0) System.exit(0);
	}
	
/**
 * layout
 */
	public final void addLayoutComponent(String cmp, Component c) {}
	
	public final void removeLayoutComponent(Component c) {}
	
	public final Dimension preferredLayoutSize(Container target) { return DIM0; }
	
	public final Dimension minimumLayoutSize(Container target) { return DIM0; }
	
	/**
	 * The content panel fills the frame inside its insets; all other controls are placed by the
	 * content panel, which acts as its own layout.
	 */
	public final void layoutContainer(Container target)
	{	mContentPanel.setBounds(getInsets().left, getInsets().top, getSize().width - getInsets().left - getInsets().right, getSize().height - getInsets().top - getInsets().bottom);
	}
	
/**
 * interface creation
 */
	protected void createInterface()
	{	setDefaultTitle();
	// Groupe principal
		mMainGroupLabel = new Label(Strings.getString(Strings.MAIN_GROUP));
		// Each control is created, registered with this object as its action, change or key
		// listener, and handed to the content panel, which places it.
		mContentPanel.addMainGroupLabel(mMainGroupLabel);
		mActionButton = new Button(Strings.getString(Strings.OPEN));
		// The buttons cannot take focus, so keyboard focus stays on the sound bar. Their key
		// listeners still forward key presses to keyPressed.
		mActionButton.setFocusable(false);
		mActionButton.addActionListener(this);
		mActionButton.addKeyListener(this);
		mContentPanel.addActionButton(mActionButton);
		mPlayButton = new Button(Strings.getString(Strings.PLAY));
		// Play and Abort start disabled; setStartMode enables Abort and enablePlay enables Play.
		mPlayButton.setEnabled(false);
		mPlayButton.setFocusable(false);
		mPlayButton.addActionListener(this);
		mPlayButton.addKeyListener(this);
		mContentPanel.addPlayButton(mPlayButton);
		mAbortButton = new Button(Strings.getString(Strings.ABORT));
		mAbortButton.setEnabled(false);
		mAbortButton.setFocusable(false);
		mAbortButton.addActionListener(this);
		mAbortButton.addKeyListener(this);
		mContentPanel.addAbortButton(mAbortButton);
	// Paramètres de son
		mSoundGroupLabel = new Label(Strings.getString(Strings.SOUND_GROUP));
		mContentPanel.addSoundGroupLabel(mSoundGroupLabel);
		// Each sound radio button starts from the mode flag loaded from preferences, so exactly
		// one of them is selected at startup.
		mNoSoundRdbtn = new RButton(this, mNoSound, false);
		mNoSoundRdbtn.addKeyListener(this);
		mContentPanel.addNoSoundRdbtn(mNoSoundRdbtn);
		mNoSoundLabel = new Label(Strings.getString(Strings.NO_SOUND_BUTTON));
		mContentPanel.addNoSoundLabel(mNoSoundLabel);
		mSoundDiffRdbtn = new RButton(this, mSoundDiff, false);
		mSoundDiffRdbtn.addKeyListener(this);
		mContentPanel.addSoundDiffRdbtn(mSoundDiffRdbtn);
		mSoundDiffLabel = new Label(Strings.getString(Strings.NOISE_BUTTON));
		mContentPanel.addSoundDiffLabel(mSoundDiffLabel);
		mSoundInRdbtn = new RButton(this, mSoundIn, false);
		mSoundInRdbtn.addKeyListener(this);
		mContentPanel.addSoundInRdbtn(mSoundInRdbtn);
		mSoundInLabel = new Label(Strings.getString(Strings.SOUND_IN_BUTTON));
		mContentPanel.addSoundInLabel(mSoundInLabel);
		mSoundOutRdbtn = new RButton(this, mSoundOut, false);
		mSoundOutRdbtn.addKeyListener(this);
		mContentPanel.addSoundOutRdbtn(mSoundOutRdbtn);
		mSoundOutLabel = new Label(Strings.getString(Strings.SOUND_OUT_BUTTON));
		mContentPanel.addSoundOutLabel(mSoundOutLabel);
	// Boucle
		mLoopCkbx = new UCheckBox(this, mLoop, false);
		mLoopCkbx.addKeyListener(this);
		mContentPanel.addLoopCkbx(mLoopCkbx);
		mLoopLabel = new Label(Strings.getString(Strings.LOOP));
		mContentPanel.addLoopLabel(mLoopLabel);
	// Boutons d'avancement et recul
		mFwdButton = new AButton(this, false);
		mFwdButton.addKeyListener(this);
		mContentPanel.addFwdButton(mFwdButton);
		mBckButton = new AButton(this, true);
		mBckButton.addKeyListener(this);
		mContentPanel.addBckButton(mBckButton);
	// Normalisation
		mLeftScaleControl = new JSlider(JSlider.VERTICAL, 0, 90, 90);
		mLeftScaleControl.setBackground(fillColor);
		mLeftScaleControl.setFocusable(false);
		mLeftScaleControl.addChangeListener(this);
		mLeftScaleControl.addKeyListener(this);
		mContentPanel.addLeftScaleControl(mLeftScaleControl);
		mLeftScaleLabel = new Label("0dB");
		mContentPanel.addLeftScaleLabel(mLeftScaleLabel);
		mRightScaleControl = new JSlider(JSlider.VERTICAL, 0, 90, 90);
		mRightScaleControl.setBackground(fillColor);
		mRightScaleControl.setFocusable(false);
		mRightScaleControl.addChangeListener(this);
		mRightScaleControl.addKeyListener(this);
		mContentPanel.addRightScaleControl(mRightScaleControl);
		mRightScaleLabel = new Label("0dB");
		mContentPanel.addRightScaleLabel(mRightScaleLabel);
	// Bouton de la normalisation automatique
		mAutoScaleCkbx = new UCheckBox(this, true, false);
		mAutoScaleCkbx.addKeyListener(this);
		mContentPanel.addAutoScaleCkbx(mAutoScaleCkbx);
	// internationalisation du dialogue du fichier
		try { UIManager.put("FileChooser.cancelButtonText", Strings.getString(Strings.DLG_CANCEL)); }
		catch (Exception ex) {}
	// main window
		mContentPanel.setLayout(mContentPanel);
		setLayout(this);
		// The size and position come from preferences, already clamped to the screen by
		// readCommonPreferences.
		setSize(mLastWidth, mLastHeight);
		setLocation(mLastLeft, mLastTop);
	// logging
		if (mLogging) openLogFile("start execution");
		else mLog = null;
		// The status is set to NO_FILE before the window is shown, so the first key or drop events
		// see the no-file state.
		mStatus = NO_FILE;
		setVisible(true);
		// Applies the stored zoom. This needs mMenus and mDisplay to exist, so it cannot move
		// ahead of the content panel creation.
		processHorizontalScale(mScale);
		mMenus.setDialogsLabel(mNativeDialogs);
		new Update(this).start();
		setFocus();
	}
	
	protected void setLanguage(String s)
	{	if (mBatchDialog != null) mBatchDialog.setLanguage();
		try { UIManager.put("FileChooser.cancelButtonText", Strings.getString(Strings.DLG_CANCEL)); }
		catch (Exception ex) {}
		// The title is reset only when no file is open, because otherwise it shows the file
		// details from setWindowTitle.
		if (mStatus == NO_FILE) setDefaultTitle();
		mMainGroupLabel.setText(Strings.getString(Strings.MAIN_GROUP));
		// The action-button label follows the status: NO_FILE gives Open, READY gives Start,
		// WORKING gives Pause, and any other status gives Resume.
		if (mStatus == NO_FILE) mActionButton.setLabel(Strings.getString(Strings.OPEN));
		else if (mStatus == READY) mActionButton.setLabel(Strings.getString(Strings.START));
		else if (mStatus == WORKING) mActionButton.setLabel(Strings.getString(Strings.PAUSE));
		else mActionButton.setLabel(Strings.getString(Strings.RESUME));
		if (mStatus == PLAY) mPlayButton.setLabel(Strings.getString(Strings.STOP));
		else mPlayButton.setLabel(Strings.getString(Strings.PLAY));
		mAbortButton.setLabel(Strings.getString(Strings.ABORT));
		// Repopulating the Choice empties it, so the selected index is saved first and restored
		// afterwards.
		int i = mSettingsMenu.getSelectedIndex();
		populateSettingsMenu(mSettingsMenu, true);
		mSettingsMenu.select(i);
		mSoundGroupLabel.setText(Strings.getString(Strings.SOUND_GROUP));
		mNoSoundLabel.setText(Strings.getString(Strings.NO_SOUND_BUTTON));
		mSoundInLabel.setText(Strings.getString(Strings.SOUND_IN_BUTTON));
		mSoundDiffLabel.setText(Strings.getString(Strings.NOISE_BUTTON));
		mSoundOutLabel.setText(Strings.getString(Strings.SOUND_OUT_BUTTON));
		mLoopLabel.setText(Strings.getString(Strings.LOOP));
		mDisplay.setLanguage();
		mDisplay.repaint();
		if (mIShortcuts != null) mIShortcuts.setLanguage();
		if (mMarkerDialog != null) mMarkerDialog.setLanguage();
		mContentPanel.doLayout();
		mContentPanel.repaint();
	}
	
/**
 * set the window in start mode for the current sound file
 */
	protected void setStartMode()
	{	mCurrentJob = getJobAt(0);
		// Always takes the first job in the list, so the list must not be empty; Vector.elementAt
		// throws ArrayIndexOutOfBoundsException on an empty list.
		setWindowTitle(mCurrentJob.getIOStream());
		mDisplay.repaint();
		mStatus = READY;
		mActionButton.setEnabled(true);
		mActionButton.setLabel(Strings.getString(Strings.START));
		mPlayButton.setEnabled(false);
		mAbortButton.setEnabled(true);
		mMenus.enableOpenMenu(false);
		mMenus.setStartLabel(true);
		// Clears the pause, abort, end-of-file and restart flags, and turns the abort label back
		// from Restart, so each job starts from a clean state.
		mSoundBar.reset();
		mPauseProcess = false;
		mAbortProcess = false;
		mAtEndOfFile = false;
		mAbortButton.setLabel(Strings.getString(Strings.ABORT));
		mBatchDialog = null;
		mRestartProcess = false;
	}
	
/**
 * process the finish of the conversion
 */
	protected void finishProcessing(int h, int f, int p)
	{	if (!mAbortProcess) mDisplay.showStats(h, f, p);
		else mDisplay.showStats(0, 0, 0);
		// The stream receives the abort flag and the inverse of the restart flag. On a restart the
		// files are reopened on the same paths just below.
		mCurrentJob.getIOStream().closeSoundFiles(mAbortProcess, !mRestartProcess);
		mSoundBar.reset();
		mProcess = null;
		// On a restart the job stays first in the list. Because processAbortButton also sets
		// mAbortProcess, the branch below then calls setStartMode, which picks up the same job
		// again.
		if (mRestartProcess)
		{	mCurrentJob.getIOStream().openSoundFiles(mCurrentJob.getIOStream().getInputPath(), mCurrentJob.getIOStream().getOutputPath());
			enableControls(true);
		}
		else
		{	removeFromJobList(mCurrentJob);
			// Otherwise the finished job is removed from the list and disposed, and its marker
			// dialog is closed.
			mCurrentJob.dispose();
			mCurrentJob = null;
			disposeMarkerDialog();
			System.gc();
		}
		// If jobs remain, a completed run sets READY and calls processActionButton, so the batch
		// continues with the next job without user action; an aborted run puts the next job in
		// start mode instead.
		if (getJobCount() > 0)
		{	if (!mAbortProcess)
			{	mStatus = READY;
				processActionButton();
			}
			else setStartMode();
		}
		else
		{	if (mBatchMode)
			{	restoreSettings();
				mBatchMode = false;
			}
			enableControls(true);
			mActionButton.setLabel(Strings.getString(Strings.OPEN));
			mAbortButton.setLabel(Strings.getString(Strings.ABORT));
			mMenus.setStartLabel(true);
			mMenus.enableOpenMenu(true);
			mMenus.disableEditMenu();
			mPlayButton.setEnabled(false);
			// The finish alert can be turned off by its "don't show" option, which is read as the
			// Alert.DONT_SHOW bit of the response.
			if (mShowFinishAlert)
			{	if ((new Alert(this, Strings.getString(Strings.DLG_FINISHED), true).getDialogResponse() & Alert.DONT_SHOW) != 0) mShowFinishAlert = false;
			}
			// The abort or finish note is appended to the current window title.
			if (mAbortProcess) setTitle(new StringBuffer().append(getTitle()).append(" (").append(Strings.getString(Strings.DISPLAY_ABORTED)).append(")").toString());
			else setTitle(new StringBuffer().append(getTitle()).append(Strings.getString(Strings.FINISHED)).toString());
			mStatus = NO_FILE;
			mDisplay.repaint();
		}
		setFocus();
	}
	
/**
 * open the registration dialog
 */
	protected void processRegistration()
	{	String oldCode = mRegString;
		// Same pattern as processAbout, processPreferences and processMixerSettings:
		// pauseForDialog pauses a running conversion and returns true, mPauseForDialog is cleared
		// after the modal dialog, and processActionButton is called again to resume.
		boolean alert = pauseForDialog();
		Registration r = new Registration(this, mRegTitle, mRegTime < 0);
		mPauseForDialog = false;
		// mRegIsValid is set by checkRegistration, so it reflects the last code checked while the
		// dialog was open.
		if (mRegIsValid && r.getSaveRegistation())
		{	mUserCode = encode(mUser);
			mRegCheck = encode(mRegString);
			// -1 marks the program as registered; setDefaultTitle and processQuit both test the
			// sign of mRegTime.
			mRegTime = -1;
			if (!alert) setTitle(new StringBuffer().append(mRegTitle).append(Strings.getString(80)).append(mUser).toString());
			// The About dialog is shown only when the registration code differs from the one held
			// before the dialog.
			if(!oldCode.equals(mRegString)) { new About(this, false); }
		}
		if (alert) processActionButton();
	}
	
/**
 * dispatch the messages from interface items: buttons and menus
 * process of the events of the pressure on a button
 * @param e    event
 */
	public void actionPerformed(ActionEvent e)
	{	if (e.getSource() == mActionButton) processActionButton();
		else if (e.getSource() == mPlayButton) processPlayButton();
		else if (e.getSource() == mAbortButton) processAbortButton();
		// Every click returns focus to the sound bar, because the buttons themselves cannot take
		// focus.
		setFocus();
	}
	
/**
 * process of the events from the choice
 * @param e    event
 */
	public void itemStateChanged(ItemEvent e)
	{	if (e.getSource() == mSettingsMenu)
		{	processSettingsMenu();
			setFocus();
		}
	}
	
	public void keyReleased(KeyEvent e) {}
	
	public void keyTyped(KeyEvent e) {}
	
	/**
	 * Keyboard shortcuts: the space bar plays, pauses or hints; the period key aborts; Enter runs
	 * the action button except while WORKING; O opens only when no file is loaded; arrow keys
	 * scroll. Arrow keys coming from a slider are left to the slider.
	 */
	public void keyPressed(KeyEvent e)
	{	int c = e.getKeyCode();
		// The space-bar checks run in order: play toggle when playing is enabled, then one press
		// swallowed on macOS after a dialog, then pause while working, then a hint alert while
		// waiting for the user.
		if (c == KeyEvent.VK_SPACE)
		{	if(mPlayEnabled)
			{	mSpaceBarConsumed = false;
				if (mPlayButton.isEnabled()) processPlayButton();
			}
			else if (mSpaceBarConsumed) mSpaceBarConsumed = false;
			else if (mStatus == WORKING) processActionButton();
			else if (mStatus == WAITING_RESPONSE)
			{	if (mShowPlayAlert)
				{	if ((new Alert(this, Strings.getString(Strings.DLG_SELECT_SAMPLES), true).getDialogResponse() & Alert.DONT_SHOW) != 0) mShowPlayAlert = false;
				}
			}
		}
		else if (c == KeyEvent.VK_PERIOD && mAbortButton.isEnabled())
		{	mMenus.setPeriodConsumed();
			processAbortButton();
		}
		else if (c == KeyEvent.VK_ENTER && mStatus != WORKING && mActionButton.isEnabled()) processActionButton();
		else if (c == KeyEvent.VK_O && mStatus == NO_FILE) processActionButton();
		else if (!(e.getSource() instanceof JSlider) && (c == KeyEvent.VK_UP || c == KeyEvent.VK_DOWN || c == KeyEvent.VK_RIGHT || c == KeyEvent.VK_LEFT))
		{	if (! mDisplay.processKeyPressed(e)) mSoundBar.processKeyPressed(e);
		}
	}
	
/**
 * sound button are clicked
 */
	public void radioButtonClicked(RButton b)
	{	if (! mResetButtons)
		{	mResetButtons = true;
			// mResetButtons blocks re-entry while setSoundButtons changes the radio buttons.
			// Clicking No Sound during playback reselects the current mode, so sound cannot be
			// silenced while playing.
			if (b == mNoSoundRdbtn)
			{	if (mStatus == PLAY) setSoundButtons(getSound());
				else setSoundButtons(NO_SOUND);
			}
			if (b == mSoundDiffRdbtn) setSoundButtons(NOISE);
			if (b == mSoundInRdbtn) setSoundButtons(SOUND_IN);
			if (b == mSoundOutRdbtn) setSoundButtons(SOUND_OUT);
			mResetButtons = false;
		}
		// Focus is sent back only when the radio button cannot hold focus itself.
		if (!b.isFocusable()) setFocus();
	}
	
/**
 * changing a checkBox is clicked
 */
	public void checkBoxChanged(UCheckBox c)
	{	if (c == mAutoScaleCkbx && mAutoScaleCkbx.isSelected()) mDisplay.repaint();
		// The loop check box and the loop menu item are kept in step with mLoop;
		// changeLoopFromMenu does the same from the menu side.
		if (c == mLoopCkbx)
		{	mLoop = mLoopCkbx.isSelected();
			mMenus.setLoopMenu(mLoop);
			setFocus();
		}
	}
	
/**
 * the position of a JSlider changed
 */
	public void stateChanged(ChangeEvent e)
	{	if (e.getSource() == mLeftScaleControl && ! mResetScale)
		{	if (mAutoScaleCkbx.isSelected())
			{	mAutoScaleCkbx.setSelected(false);
				// A manual move turns auto scale off and shows the explanatory alert until the
				// user chooses not to see it again. When auto scale is already off and the status
				// is WAITING_RESPONSE, the display is repainted to show the new scale.
				if (mShowAutoScaleAlert)
				{	if ((new Alert(this, Strings.getString(Strings.DLG_AUTO_SCALE), true).getDialogResponse() & Alert.DONT_SHOW) != 0) mShowAutoScaleAlert = false;
				}
			}
			else if (mStatus == WAITING_RESPONSE) mDisplay.repaint();
			// The label shows the slider value minus 90, so a value of 72 reads "-18dB".
			mLeftScaleLabel.setText(new StringBuffer().append(mLeftScaleControl.getValue() - 90).append("dB").toString());
		}
		// Same handling for the right channel as for the left.
		if (e.getSource() == mRightScaleControl && ! mResetScale)
		{	if (mAutoScaleCkbx.isSelected())
			{	mAutoScaleCkbx.setSelected(false);
				if (mShowAutoScaleAlert)
				{	if ((new Alert(this, Strings.getString(Strings.DLG_AUTO_SCALE), true).getDialogResponse() & Alert.DONT_SHOW) != 0) mShowAutoScaleAlert = false;
				}
			}
			else if (mStatus == WAITING_RESPONSE) mDisplay.repaint();
			mRightScaleLabel.setText(new StringBuffer().append(mRightScaleControl.getValue() - 90).append("dB").toString());
		}
	}
	
/**
 * erase the defaults parameters
 */
	protected void setDefaults(boolean alerts, boolean layout, boolean settings)
	{	if (alerts)
		{	mShowOverwriteAlert = true;
			// The three flags are independent, so processPreferences can reset alerts, window
			// layout and settings separately.
			mShowMonoAlert = true;
			mShowFinishAlert = true;
			mShowPlayAlert = true;
			mShowAutoScaleAlert = true;
			mShowHeadersAlert = true;
			mShowFilePathAlert = true;
		}
		if (layout)
		{	mLastLeft = mDefaultLeft;
			mLastTop = mDefaultTop;
			// The stored defaults describe the content area, so the frame insets are added to
			// them, exactly as in readCommonPreferences.
			mLastWidth = mDefaultWidth + getInsets().left + getInsets().right;
			mLastHeight = mDefaultHeight + getInsets().top + getInsets().bottom;
			mShortcutsHPos = mDefaultLeft;
			mShortcutsVPos = mDefaultTop;
			mMarkerDialogHPos = mDefaultLeft;
			mMarkerDialogVPos = mDefaultTop;
		}
		if (settings)
		{	mNoSound = false;
			mSoundDiff = false;
			mSoundIn = false;
			// Resetting the settings makes Sound Out the only selected mode.
			mSoundOut = true;
			mLoop = false;
			mScale = 0;
			mBeepOnCompletion = false;
			mStopOnCompletion = false;
			mSameFolder = true;
			mStopAtMarkers = false;
			mAppend = true;
			mAppendString = getDefaultAppendString();
			// An open log file is closed when the settings are reset.
			if (mLogging) closeLogFile("logging stopped");
			mUpdateVersion = getApplicationVersion();
			// On macOS this also clears the dialog crash count and writes both values to
			// preferences at once.
			setNativeDialogs(true);
		}
	}
	
/**
 * test, if the current sound can be scrolled
 */
	protected boolean okToScroll() { return true; }
	
/**
 * enable the playback of the sound file
 * @param b    state
 */
	protected void enablePlay(boolean b)
	{	mPlayEnabled = b;
		// Updates the flag, the Play button and the play menu together, so keyPressed and the menu
		// agree on whether play is possible.
		mPlayButton.setEnabled(mPlayEnabled);
		mMenus.enablePlayMenu(mPlayEnabled);
		if (mPlayEnabled) setFocus();
	}
	
/**
 * process of the event on the play button process
 */
	protected void processPlayButton()
	{	if (mStatus == WAITING_RESPONSE)
		{	if (mPlayEnabled)
			{	mActionButton.setEnabled(false);
				// During playback the action button and the mixer settings are disabled;
				// finishPlay enables both again.
				mMenus.enableMixerSettingsItem(false);
				mPlayButton.setLabel(Strings.getString(Strings.STOP));
				mStatus = PLAY;
				// Playing with No Sound selected switches to Sound Out for this playback only, and
				// mSoundOutputReset lets finishPlay switch back.
				if (getSound() == NO_SOUND)
				{	setSoundButtons(SOUND_OUT);
					mSoundOutputReset = true;
				}
				// Playback runs on a separate SoundTracker thread. A second press while PLAY only
				// sets STOP_PLAY; this method does not stop the tracker directly.
				new SoundTracker(this, mProcess, mSoundBar, mCurrentJob.getIOStream().getSampleRate()).start();
			}
		}
		else if (mStatus == PLAY) mStatus = STOP_PLAY;
	}
	
/**
 * set the state after the end of a playing process
 */
	protected void finishPlay()
	{	if (mStatus != WORKING) mStatus = WAITING_RESPONSE;
		// The status goes back to WAITING_RESPONSE unless processing resumed meanwhile and set
		// WORKING.
		mActionButton.setEnabled(true);
		mMenus.enableMixerSettingsItem(true);
		mPlayButton.setLabel(Strings.getString(Strings.PLAY));
		// No Sound is restored only if playback had forced Sound Out and the user did not change
		// the mode since, because setSoundButtons clears the flag.
		if (mSoundOutputReset) setSoundButtons(NO_SOUND);
		repaint();
	}
	
/**
 * Get the number of batch jobs
 */
	public final int getJobCount() { return mJobList.size(); }
	
/**
 * Get a specified job from the batch job list
 * @param i    item index
 */
	public final Job getJobAt(int i) { return (Job)mJobList.elementAt(i); }
	
/**
 * Add an job to the batch list
 * @param j    job
 */
	public final void addToJobList(Job j) { mJobList.addElement(j); }
	
/**
 * Remove an job from the batch list
 * @param j    job
 */
	public final void removeFromJobList(Job j)
	{	mJobList.removeElement(j);
		j = null;
	}
	
/**
 * toggle the Loop parameter from the menu, alerts and keyboard
 */
	public final void changeLoopFromMenu()
	{	mLoop = !mLoop;
		// Keeps the check box and the menu in step with mLoop, as checkBoxChanged does from the
		// check-box side.
		mLoopCkbx.setSelected(mLoop);
		mMenus.setLoopMenu(mLoop);
	}
	
/**
 * create the settings menu
 */
	public final void createSettingsMenu()
	{	mSettingsMenu = new Choice();
		// On macOS the menu cannot take focus, while on other systems it can.
		if (isMacOS()) mSettingsMenu.setFocusable(false);
		else mSettingsMenu.setFocusable(true);
		populateSettingsMenu(mSettingsMenu, true);
		mSettingsMenu.addItemListener(this);
		// The selection is made by the setting name stored in preferences, not by index.
		mSettingsMenu.select(mSettings);
		mContentPanel.addSettingsMenu(mSettingsMenu);
	}

/**
 * remove a user setting
 */
	public final void removeUserSetting(IUserSetting u)
	{	String s = u.getName();
		// Any preferences child node with exactly this setting's name is removed. Errors are
		// ignored, and the setting is still taken out of the list and disposed.
		try
		{	String[] k = mPrefs.childrenNames();
			for (int i=0; i<k.length; i++)
			{	if (s.equals(k[i])) mPrefs.node(s).removeNode();
			}
		}
		catch (Exception e) {}
		mUserSettings.removeElement(u);
		u.dispose();
		u = null;
	}

/**
 * process the file dragged event
 */
	public final void processFileDragged(boolean enter)
	{	if (mStatus == NO_FILE) mDisplay.setBorder(enter);
		else mDisplay.setBorder(false);
	}
	
/**
 * process the file dropped event
 * @param f    files added to the list
 */
	public final void processFileDropped(File[] f)
	{	if (mStatus == NO_FILE && f.length > 0)
		{	if (f.length == 1)
			{	mDragAndDropFile = f[0];
				// A single dropped file is stored in mDragAndDropFile for processActionButton to
				// open; several files start a batch setup instead. Drops are ignored unless no
				// file is open.
				processActionButton();
			}
			else processBatchSetup(f);
		}
	}
	
/**
 * process the set up of a batch process from the menu
 * @param f    files to be added to the list
 */
	public final void processBatchSetup(File[] f)
	{	mMenus.disableBatchMenu();
		// Batch mode disables the batch and settings menus and the action button until
		// finalizeBatchSetup or cancelBatchSetup runs.
		mMenus.enableSettingsMenu(false);
		mBatchMode = true;
		IUserSetting u = prepareBatchSetup();
		mActionButton.setEnabled(false);
		// The BatchDialog receives the settings returned by prepareBatchSetup; cancelBatchSetup
		// later calls restoreSettings.
		mBatchDialog = new BatchDialog(this, mIJobHeader, u, f);
	}
	
/**
 * cancel the batch setup. clean the job list
 */
	public final void cancelBatchSetup()
	{	mMenus.enableOpenMenu(true);
		// Re-enables the menus and the action button that processBatchSetup disabled.
		mMenus.enableSettingsMenu(true);
		mActionButton.setEnabled(true);
		// Always takes index 0 until the list is empty, closing each job's files with both flags
		// set to true and disposing the job before removing it.
		while (getJobCount() > 0) { Job j = getJobAt(0); j.getIOStream().closeSoundFiles(true, true); j.dispose(); removeFromJobList(j); }
		restoreSettings();
		mBatchMode = false;
		mBatchDialog = null;
	}
	
/**
 * finalize the batch setup. process the job list
 */
	public final void finalizeBatchSetup()
	{	mMenus.enableSettingsMenu(true);
		mDisplay.resetDisplay();
		mBatchDialog = null;
	}

/**
 * set the output folder for the batch process
 */
	public final boolean setBatchDirectory()
	{	boolean changed = false;
		// The chooser opens in the parent folder of the current batch output directory.
		String s = IOStreamBase.getOutDirectoryBatch();
		File f;
		String g;
		char c = System.getProperty("file.separator").charAt(0);
		// The search decrements before it tests, so the last character is never checked. For
		// "/a/b/out" it stops at index 4 and opens "/a/b"; a trailing separator is skipped, so
		// "/a/b/" gives "/a".
		int j = Math.max(s.length() - 1, 0);
		continueLoop: while (j > 0)
		{	j--;
			if (s.charAt(j) == c) break continueLoop;
		}
		JFileChooser fc = new JFileChooser(s.substring(0, j));
		fc.setDialogTitle(Strings.getString(Strings.BATCH_SELECT_FOLDER));
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (fc.showDialog(this, Strings.getString(Strings.BATCH_SELECT)) == JFileChooser.APPROVE_OPTION)
		{	g = fc.getSelectedFile().toString();
			// If the chosen folder does not exist, its parent is used when the parent exists;
			// otherwise an alert shows the chosen path and nothing changes.
			if (! fc.getSelectedFile().exists())
			{	j = Math.max(g.length() - 1, 0);
				newLoop: while (j > 0)
				{	j--;
					if (g.charAt(j) == c) break newLoop;
				}
				f = new File(g.substring(0, j));
				if (f.exists())
				{	changed = true;
					IOStreamBase.setOutDirectoryBatch(g.substring(0, j));
				}
				else new Alert(this, new StringBuffer().append(Strings.getString(Strings.BATCH_SELECT_ERR1)).append(fc.getSelectedFile().toString()).append(Strings.getString(Strings.BATCH_SELECT_ERR2)).toString(), false);
			}
			else
			{	changed = true;
				IOStreamBase.setOutDirectoryBatch(g);
			}
		}
		f = null;
		return changed;
	}
	
/**
 * process the About menu
 */
	public final void processAbout()
	{	boolean alert = pauseForDialog();
		// The About dialog is modal, so processing resumes only after it closes.
		new About(this, true);
		mPauseForDialog = false;
		if (alert) processActionButton();
	}
	
/**
 * process the Preferences menu
 */
	public final void processPreferences()
	{	toFront();
		// The window geometry is captured before the dialog, so a window-layout reset can
		// overwrite it and the setLocation and setSize calls below apply the result.
		mLastLeft = getLocation().x;
		mLastTop = getLocation().y;
		mLastWidth = getSize().width;
		mLastHeight = getSize().height;
		boolean alert = pauseForDialog();
		int i;
		PrefsDialog d = new PrefsDialog(this, mLanguage);
		mPauseForDialog = false;
		if ((d.getDialogResponse() & PrefsDialog.SAVE) != 0)
		{	if (mBufferLength != d.getBufferLength())
			{	i = mBufferLength;
				mBufferLength = d.getBufferLength();
				// A new buffer length reallocates the arrays. On failure the old length is
				// restored and allocation is tried again, and if that also fails the program
				// quits.
				if (!initMainArrays())
				{	new Alert(this, Strings.getString(Strings.DLG_MEMORY_ERROR), false);
					mBufferLength = i;
					if (!initMainArrays())
					{	new Alert(this, new StringBuffer().append(Strings.getString(Strings.DLG_MEMORY_ERROR)).append(Strings.getString(Strings.DLG_PLEASE_QUIT)).toString(), false);
						processQuit();
					}
				}
			}
			// Each option is read from its bit in the dialog response and pushed to the marker or
			// batch dialog when one is open.
			mBeepOnCompletion = (d.getDialogResponse() & PrefsDialog.BEEP) != 0;
			mStopOnCompletion = (d.getDialogResponse() & PrefsDialog.STOP) != 0;
			if (mMarkerDialog != null) mMarkerDialog.setStopOnCompletion(mStopOnCompletion);
			mAppend = (d.getDialogResponse() & PrefsDialog.APPEND) != 0;
			mAppendString = d.getAppendString();
			if (mBatchDialog != null) mBatchDialog.setChooseFolderLabel();
			mSameFolder = (d.getDialogResponse() & PrefsDialog.SAME_FOLDER) != 0;
			IOStreamBase.setOutDirectoryBatch(d.getDirectoryString());
			mStopAtMarkers = (d.getDialogResponse() & PrefsDialog.MARKERS) != 0;
			if (mMarkerDialog != null) mMarkerDialog.setStopAtMarkers(mStopAtMarkers);
			boolean alerts = (d.getDialogResponse() & PrefsDialog.RESET_ALERTS) != 0;
			boolean layout = (d.getDialogResponse() & PrefsDialog.RESET_WINDOW) != 0;
			// setDefaults runs after the individual options are read, so a full reset overrides
			// them.
			setDefaults(alerts, layout, (d.getDialogResponse() & PrefsDialog.RESET_DEFAULTS) != 0);
			// The language changes only when the chosen language differs from mLanguage.
			if (! mLanguage.equals(d.getLanguageChoice())) setLanguage(d.getLanguageChoice());
			if ((d.getDialogResponse() & PrefsDialog.LOGGING) != 0 && !mLogging) openLogFile("logging commenced");
			if ((d.getDialogResponse() & PrefsDialog.LOGGING) == 0 && mLogging) closeLogFile("logging stopped");
			// Refreshes the radio buttons and the loop controls, because setDefaults may have
			// changed the underlying flags.
			setSoundButtons(getSound());
			mLoopCkbx.setSelected(mLoop);
			mMenus.setLoopMenu(mLoop);
			setLocation(mLastLeft, mLastTop);
			setSize(mLastWidth, mLastHeight);
			doLayout();
			repaint();
			if (layout) mDisplay.doLayout();
		}
		if (alert) processActionButton();
	}

/**
 * process the Mixer Settings menu
 */
	public final void processMixerSettings()
	{	toFront();
		boolean alert = pauseForDialog();
		SoundDialog d = new SoundDialog(this, mMixerInfo, mMixer, mSelectedMixer, mMasterGain);
		mPauseForDialog = false;
		// Picks the first usable mixer whose name matches the choice; if none matches, mMixerIndex
		// keeps its old value.
		if ((d.getDialogResponse() & SoundDialog.CONFIRM) != 0)
		{	for (int i=0; i<mMixerInfo.length; i++)
			{	if (mMixer[i] != null && mMixerInfo[i].toString().equals(d.getSelectedMixer()))
				{	mMixerIndex = i;
					break;
				}
			}
			// The running process is told about the change before the fields are updated, because
			// these comparisons use the old values.
			if (mProcess != null && ! mSelectedMixer.equals(d.getSelectedMixer())) mProcess.setMixer();
			if (mProcess != null && mMasterGain != d.getMasterGain()) mProcess.setMasterGain(d.getMasterGain());
			mSelectedMixer = d.getSelectedMixer();
			mMasterGain = d.getMasterGain();
		}
		if (alert) processActionButton();
	}
	
/**
 * process the horizontal scale change
 */
	public final void processHorizontalScale(int scale)
	{	mScale = scale;
		int i = 0;
		int j = 1;
		// j becomes 2 raised to mScale: scale 3 gives 8, and the largest stored scale, 8, gives
		// 256.
		while (i < mScale)	{ i++; j *= 2; }
		mMenus.setScaleMenu(mScale);
		mDisplay.setHorizontalScale(mScale, j);
	}
	
/**
 * show the Keyboard shortcuts dialog
 */
	public final void processShortcuts()
	{	if (mIShortcuts == null)
		{	mIShortcuts = getNewShortcuts(mShortcutsHPos, mShortcutsVPos);
		}
		// The dialog is created on first use at the remembered position and reused afterwards.
		mIShortcuts.toFront();
	}
	
/**
 * remember the position of the Keyboard shortcuts dialog for the current session
 */
	public final void setShortcutsPos(int hPos, int vPos)
	{	mShortcutsHPos = hPos;
		// Dropping the reference makes the next processShortcuts create a fresh dialog at this
		// position.
		mShortcutsVPos = vPos;
		mIShortcuts = null;
	}
	
/**
 * open the markers dialog
 */
	public final void setMarkerDialog(Markers markers, int sampleRate, int numFrames)
	{	mMarkers = markers;
		mMarkerDialog = new MarkerDialog(this, mMarkers, sampleRate, numFrames, mMarkerDialogHPos, mMarkerDialogVPos);
		// With stop-on-completion on, one marker is left out of the count. For example, a single
		// marker then counts as 0, and the dialog is shown only if stop-at-markers is on.
		int i = mMarkers.getNumberOfMarkers();
		if (mStopOnCompletion) i--;
		setMarkerDialog(mStopAtMarkers || i > 0);
		mMenus.enableMarkersItem(true);
	}
	
/**
 * set the marker dialog visible or not
 */
	public final void setMarkerDialog(boolean b)
	{	mMarkerDialog.setVisible(b);
		if (b) mMarkerDialog.toFront();
	}
	
/**
 * close and dispose the marker dialog
 */
	public final void disposeMarkerDialog()
	{	if (mMarkerDialog != null)
		{	mMenus.enableMarkersItem(false);
			// The position is kept, so the next marker dialog opens where this one was.
			mMarkerDialogHPos = mMarkerDialog.getLocation().x;
			mMarkerDialogVPos = mMarkerDialog.getLocation().y;
			mMarkerDialog.dispose();
			mMarkerDialog = null;
			mMarkers = null;
		}
	}
	
/**
 * process of the events from the scroll buttons: pushed only once
 */
	public final void buttonPressed(AButton b)
	{	if (b == mFwdButton) mSoundBar.processScrollButton(1);
		if (b == mBckButton) mSoundBar.processScrollButton(-1);
		setFocus();
	}
	
/**
 * pause the conversion for opening a dialog if the process is working
 */
	public final boolean pauseForDialog()
	{	mSpaceBarConsumed = isMacOS();
		if (mStatus == WORKING)
		{	mPauseForDialog = true;
			processActionButton();
			return true;
		}
		return false;
	}
	
/**
 * set the enabled or disabled state, when audio is open
 * @param b    state
 */
	public final void setAudioState(boolean b)
	{	mAudioOpen = b;
		// With audio closed every sound control is disabled, the mode is forced to NO_SOUND and
		// the loop box is unchecked. mLoop itself is kept, so reopening audio restores the check
		// box.
		mNoSoundRdbtn.setEnabled(mAudioOpen);
		mSoundInRdbtn.setEnabled(mAudioOpen);
		mSoundDiffRdbtn.setEnabled(mAudioOpen);
		mSoundOutRdbtn.setEnabled(mAudioOpen);
		if (b) mLoopCkbx.setSelected(mLoop);
		else
		{	setSoundButtons(NO_SOUND);
			mLoopCkbx.setSelected(false);
		}
		mLoopCkbx.setEnabled(mAudioOpen);
		mMenus.enableSoundMenu(mAudioOpen);
	}
		
/**
 * get the output mode (sound not, in or out)
 */
	public final int getSound()
	{	if (mNoSound) return NO_SOUND;
		if (mSoundDiff) return NOISE;
		if (mSoundIn) return SOUND_IN;
		return SOUND_OUT;
	}
	
/**
 * set the output mode (sound in, out or no sound)
 * @param s    state
 */
	public final void setSound(int s)
	{	mNoSound = false;
		mSoundDiff = false;
		mSoundOut = false;
		mSoundIn = false;
		if (s == NO_SOUND) mNoSound = true;
		if (s == NOISE) mSoundDiff = true;
		if (s == SOUND_IN) mSoundIn = true;
		if (s == SOUND_OUT) mSoundOut = true;
	}
	
/**
 * set the radio buttons to the desired state
 * @param s    state
 */
	public final void setSoundButtons(int s)
	{	mResetButtons = true;
		setSound(s);
		mNoSoundRdbtn.setSelected(mNoSound);
		mSoundDiffRdbtn.setSelected(mSoundDiff);
		mSoundInRdbtn.setSelected(mSoundIn);
		mSoundOutRdbtn.setSelected(mSoundOut);
		mMenus.setSoundMenu(s);
		mSoundOutputReset = false;
		mResetButtons = false;
	}
	
/**
 * set the left normalisation scale position
 * @param gain    scale in dB
 */
	public final void setLeftScale(int gain)
	{	mResetScale = true;
		// The gain is expected to lie in -90..0 dB; -12 dB, for example, sets the slider to 78.
		// mResetScale keeps stateChanged from switching auto scale off.
		mLeftScaleControl.setValue(gain + 90);
		mLeftScaleLabel.setText(new StringBuffer().append(gain).append("dB").toString());
		mResetScale = false;
	}

/**
 * set the right normalisation scale position
 * @param gain    scale in dB
 */
	public final void setRightScale(int gain)
	{	mResetScale = true;
		mRightScaleControl.setValue(gain + 90);
		mRightScaleLabel.setText(new StringBuffer().append(gain).append("dB").toString());
		mResetScale = false;
	}

/**
 * process the Abort button
 */
	public final void processAbortButton()
	{	if (mAtEndOfFile)
		{	toFront();
			if (mStatus == PLAY) finishPlay();
			mPauseProcess = false;
			mAbortProcess = true;
			mAbortButton.setEnabled(false);
			mSoundBar.refresh(true, true);
			mRestartProcess = true;
			if (mProcess != null) mProcess.unLock();
			else finishProcessing(0, 0, 0);
		}
		else
		{	toFront();
			if (mStatus == PLAY) finishPlay();
			pauseForDialog();
			// A three-way choice: the left button aborts, the centre button aborts and then
			// restarts the same job, and the remaining choice resumes processing through
			// processActionButton.
			Alert a = new Alert(this, Strings.getString(Strings.DLG_ABORT_WARNING), Strings.getString(Strings.ABORT), Strings.getString(Strings.RESTART), Strings.getString(Strings.CONTINUE));
			mPauseForDialog = false;
			mPauseProcess = false;
			if((a.getDialogResponse() & Alert.LEFT) != 0 || (a.getDialogResponse() & Alert.CENTRE) != 0)
			{	mAbortProcess = true;
				mAbortButton.setEnabled(false);
				mSoundBar.refresh(true, true);
				mRestartProcess = (a.getDialogResponse() & Alert.CENTRE) != 0;
				if (mProcess != null) mProcess.unLock();
				else finishProcessing(0, 0, 0);
			}
			else processActionButton();
		}
	}
	
/**
 * indicate that the process is at end of file
 */
	public final void setEndOfFile()
	{	mAtEndOfFile = true;
		// The end-of-file state turns the abort button into Restart; setStartMode turns the label
		// back.
		mAbortButton.setLabel(Strings.getString(Strings.RESTART));
	}
	
/**
 * process the Quit menu. stop any conversion, do cleaning and exit the program
 */
	public final void processQuit()
	{	if (mStatus != NO_FILE)
		{	toFront();
			boolean alert = pauseForDialog();
			Alert a = new Alert(this, Strings.getString(Strings.DLG_QUIT_WARNING), Strings.getString(Strings.DLG_YES), Strings.getString(Strings.DLG_NO), false);
			mPauseForDialog = false;
			if ((a.getDialogResponse() & Alert.RIGHT) != 0) 
			{	if (alert) processActionButton();
				return;
			}
		}
	// last session tracking
		saveShortCutPosition();
		if (mMarkerDialog != null)
		{	mMarkerDialogHPos = mMarkerDialog.getLocation().x;
			mMarkerDialogVPos = mMarkerDialog.getLocation().y;
		}
	// file closing
		if (mBatchMode && getJobCount() > 0)
		{	restoreSettings();
		}
		// Every job's files are closed with the abort flag set, and the job is disposed and
		// removed before preferences are written.
		while (getJobCount() > 0) { getJobAt(0).getIOStream().closeSoundFiles(true, true); getJobAt(0).dispose(); removeFromJobList(getJobAt(0)) ; }
	// write preferences
		writePreferences();
		// The times file is updated only in trial mode.
		if (mRegTime >= 0) finaliseTimes(mTimes, mFirstTime, new Date().getTime(), mRegTime);
	// close the log file
		if (mLog != null) closeLogFile("finish execution");
	// exit
		System.exit(0);
	}
	
/**
 * check, if the registration is valid and return the result
 * @param u    user name
 * @param r    registration code
 * @param a    use an alert to show failure or not
 */
	public final boolean checkRegistration(String u, String r, boolean a)
	{	mRegIsValid = false;
		// An empty user name fails at once, and the alert is shown only when a is true.
		if (u.length() == 0)
		{	if (a) new Alert(this, Strings.getString(71), false);
			return false;
		}
		DecodeRegCode dec;
		long i = encode(u);
		String s;
		try
		{	if (r.length() > 0)
			{	if (mConfiguration != null)
				{	dec = new DecodeRegCode(false, mConfiguration);
					s = "";
					// Spaces are removed from the code before decoding, and the space-free code is
					// what gets stored in mRegString.
					for (int j=0; j<r.length(); j++)
					{	if (! r.substring(j, j + 1).equals(" ")) s = new StringBuffer().append(s).append(r.substring(j, j + 1)).toString();
					}
					// A code is accepted only when the decoder reports it valid and its user seed
					// matches one derived from the user name by compareSeeds; each failure shows
					// its own alert when a is true.
					dec.decode(s);
					if (! dec.isRegCodeValid())
					{	if (a) new Alert(this, new StringBuffer().append(Strings.getString(74)).append(getApplicationName()).append(Strings.getString(75)).toString(), false);
					}
					else if (! compareSeeds(u, dec.getUserSeed()))
					{	if (a) new Alert(this, Strings.getString(76), false);
					}
					else
					{	mRegIsValid = true;
						mUser = u;
						mRegString = s;
					}
				}
				else i += 1;
			}
			else
			{	if (a) new Alert(this, new StringBuffer().append(Strings.getString(72)).append(getApplicationName()).append(Strings.getString(73)).toString(), false);
			}
		}
		catch (NumberFormatException e) {}
		// The method returns the mRegIsValid field, so the result also stays visible to
		// processRegistration and processTrialMode.
		return mRegIsValid;
	}
	
	public final String currentTime() 
	{	Calendar c = Calendar.getInstance();
		// Minutes and seconds are padded by adding 100 and dropping the first digit: 7 becomes
		// "107" and then "07". Hours are not padded, giving for example "9:05:03".
		return new StringBuffer().append(c.get(Calendar.HOUR_OF_DAY)).append(":").append(Integer.toString(100 + c.get(Calendar.MINUTE)).substring(1, 3)).append(":").append(Integer.toString(100 + c.get(Calendar.SECOND)).substring(1, 3)).toString();
	}
	
	public final void setWindowTitle(IOStreamBase x)
	{	String s2 = Integer.toString(5000 + (x.getRawSampleRate() % 1000));
		setTitle(new StringBuffer().append(x.getFileName()).append(" (").append(sample2Time(x.getNumberOfFrames(), x.getSampleRate())).append("/").append(x.getRawSampleRate() / 1000).append(".").append(s2.substring(1, 4)).append("kHz/").append(x.getSampleSize()).append("bit)").toString());
		s2 = null;
	}
	
	// formats a sample position as minutes:seconds:milliseconds
	public final String sample2Time(int length, int rate)
	{	int m, s, j, i = (int)((Math.max(length, 0) * 1000.0) / rate + 0.5);
		m = i / 60000;
		j = i % 60000;
		s = j / 1000;
		j %= 1000;
		return new StringBuffer().append(Integer.toString(m)).append(":").append(Integer.toString(500 + s).substring(1, 3)).append(":").append(Integer.toString(5000 + j).substring(1, 4)).toString();
	}
	
	// parses minutes:seconds:milliseconds into a sample position, -1 if not a number
	public final int time2Sample(String s, int rate)
	{	int p1, p2, len, minutes, seconds, millis;
		// Parses from the right: the text after the last colon is milliseconds, the field before
		// it seconds, and anything before that minutes. "1:02:500" at 44100 Hz gives 62500 ms,
		// which is 2756250 frames; a bare "250" counts as 250 ms, and "2:500" as 2 s 500 ms.
		long v = -1;
		p1 = -1;
		p2 = -1;
		len = s.length();
		minutes = 0;
		seconds = 0;
		millis = 0;
		String str0 = null;
		String str1 = null;
		String str2 = null;
		int j = len;
		continueLoop: while (j > 0)
		{	if (s.substring(j - 1, j).equals(":"))
			{	p1 = j - 1;
				break continueLoop;
			}
			j--;
		}
		j = p1;
		newLoop: while (j > 0)
		{	if (s.substring(j - 1, j).equals(":"))
			{	p2 = j - 1;
				break newLoop;
			}
			j--;
		}
		boolean ok = true;
		// A missing field counts as 0. Any field that is not a number makes the result -1.
		if (p1 + 1 < len)
		{	str0 = s.substring(p1 + 1, len);
			try { millis = Integer.parseInt(str0); }
			catch (NumberFormatException e) { ok = false; }
		}
		else millis = 0;
		if (ok && p2 + 1 < p1)
		{	str1 = s.substring(p2 + 1, p1);
			try { seconds = Integer.parseInt(str1); }
			catch (NumberFormatException e) { ok = false; }
		}
		else seconds = 0;
		if (ok && p2 > 0)
		{	str2 = s.substring(0, p2);
			try { minutes = Integer.parseInt(str2); }
			catch (NumberFormatException e) { ok = false; }
		}
		else minutes = 0;
		// 0.001 * rate converts milliseconds to frames, and adding 0.5 before the cast rounds to
		// the nearest frame.
		if (ok) v = (int)((0.001 * rate * (millis + 1000 * (seconds + 60 * minutes))) + 0.5);
		return (int) v;
	}
	
	public final void paintBox(Graphics g, int left, int top, int right, int bottom, Label label)
	{	g.setColor(Color.darkGray);
		g.drawRect(left, top, right - left, bottom - top);
		if (label == null) return;
		int length = label.getPreferredSize().width - sSpc2;
		g.clearRect(left + 6, top - 10, length + 2, 20);
		label.setBounds(left + 7, top - 10, length, 18);
		label.repaint();
	}
	
	public final void paintGrowBox(Graphics g, int right, int bottom)
	{	g.setColor(growColor);
		g.drawLine(right - 4, bottom - 18, right - 18, bottom - 4);
		g.drawLine(right - 4, bottom - 14, right - 14, bottom - 4);
		g.drawLine(right - 4, bottom - 10, right - 10, bottom - 4);
		g.drawLine(right - 4, bottom - 6, right - 6, bottom - 4);
		g.setColor(Color.white);
		g.drawLine(right - 4, bottom - 17, right - 17, bottom - 4);
		g.drawLine(right - 4, bottom - 13, right - 13, bottom - 4);
		g.drawLine(right - 4, bottom - 9, right - 9, bottom - 4);
		g.drawLine(right - 4, bottom - 5, right - 5, bottom - 4);
	}
	
	public final void positionLabel(Label l, JSlider s)
	{	try
		{	int length = l.getPreferredSize().width;
			int left = s.getLocation().x;
			int top = s.getLocation().y;
			int width = s.getSize().width;
			// Centres the label horizontally on the slider and places it 23 pixels below the
			// slider's top edge; errors while reading geometry are ignored.
			l.setBounds(left + (width - length) / 2, top + 23, length, 18);
		}
		catch (Exception e) {}
	}
	
/**
 * go to the product or upgrade website
 * @param u    url
 */
	public final void goToWebsite(String u)
	{	Runtime r = Runtime.getRuntime();
		// Only macOS and Windows launch a browser command. On other systems nothing happens and no
		// alert is shown; the alert appears only when the command itself fails.
		try
		{	if (isMacOS()) r.exec(new StringBuffer().append("open ").append(u).toString());
			if (isWindows()) r.exec(new StringBuffer().append("rundll32 url.dll,FileProtocolHandler ").append(u).toString());
		}
		catch(Exception e) { new Alert(this, Strings.getString(70), false); }
	}
	
/**
 * read the common parts of the preferences
 * Warning: call checkLicenceInfo() only once by application
 * @param minBuild, maxBuild    minimum and maximum build when the preferences file is the defaults
 * @param licenseString         should be null to prevent the duplicate execution of checkLicenceInfo()
 */
	public final int readCommonPreferences(int minBuild, int maxBuild, String licenseString)
	{	if (licenseString != null) checkLicenceInfo(licenseString);
		// A missing build value defaults to maxBuild and is then clamped to minBuild..maxBuild.
		// Passing a null licenseString skips the licence check, which must run only once.
		int build = limitValue(mPrefs.getInt("build", maxBuild), minBuild, maxBuild);
		mUpdateVersion = mPrefs.get("updateversion", getApplicationVersion());
		// Empty stored paths are skipped, so IOStreamBase keeps its own defaults.
		String s = mPrefs.get("lastin", "");
		if (! s.equals("")) IOStreamBase.setLastInDirectory(s);
		s = mPrefs.get("lastfile", "");
		if (! s.equals("")) IOStreamBase.setLastInFile(s);
		s = mPrefs.get("lastout", "");
		if (! s.equals("")) IOStreamBase.setLastOutDirectory(s);
		s = mPrefs.get("lastoutbatch", "");
		if (! s.equals("")) IOStreamBase.setOutDirectoryBatch(s);
		mLastLeft = mPrefs.getInt("lastleft", mDefaultLeft);
		mLastTop = mPrefs.getInt("lasttop", mDefaultTop);
		mLastWidth = mPrefs.getInt("lastwidth", mDefaultWidth + getInsets().left + getInsets().right);
		mLastHeight = mPrefs.getInt("lastheight", mDefaultHeight + getInsets().top + getInsets().bottom);
		mBufferLength = mPrefs.getInt("bufferlength", 524288);
		// Only 524288, 1048576 and 2097152 are accepted as buffer lengths; any other stored value
		// falls back to 524288.
		if (mBufferLength != 524288 && mBufferLength != 1048576 && mBufferLength != 2097152) mBufferLength = 524288;
		setSound(limitValue(mPrefs.getInt("sound", NO_SOUND), NO_SOUND, SOUND_OUT));
		mSelectedMixer = mPrefs.get("mixer", "");
		// The master gain defaults to 20 and is clamped to 8..32.
		mMasterGain = limitValue(mPrefs.getInt("mastergain", 20), 8, 32);
		mLoop = mPrefs.getBoolean("loop", false);
		mBeepOnCompletion = mPrefs.getBoolean("beep", false);
		mStopOnCompletion = mPrefs.getBoolean("pause", false);
		mSameFolder = mPrefs.getBoolean("samefolder", true);
		mStopAtMarkers = mPrefs.getBoolean("markers", false);
		// These keys are removed from the node, and their values are not read.
		mPrefs.remove("samefolderbatch");
		mAppend = mPrefs.getBoolean("append", true);
		mAppendString = mPrefs.get("appendstring", getDefaultAppendString());
		mLogging = mPrefs.getBoolean("logging", false);
		mLogDirectory = mPrefs.get("logdirectory", "");
		// The default language is the display name of the default locale's language, written in
		// English.
		String localeName = Locale.getDefault().getDisplayLanguage(Locale.UK);
		mLanguage = mPrefs.get("language", localeName);
		mScale = limitValue(mPrefs.getInt("scale", 0), 0, 8);
		mShowOverwriteAlert = mPrefs.getBoolean("overwritealert", true);
		mShowMonoAlert = mPrefs.getBoolean("monoalert", true);
		mShowFinishAlert = mPrefs.getBoolean("finishalert", true);
		mShowPlayAlert = mPrefs.getBoolean("playalert", true);
		mShowAutoScaleAlert = mPrefs.getBoolean("autoscalealert", true);
		mShowHeadersAlert = mPrefs.getBoolean("headersalert", true);
		mShowFilePathAlert = mPrefs.getBoolean("filepathalert", true);
		mShortcutsHPos = mPrefs.getInt("shortcutleft", mDefaultLeft);
		mShortcutsVPos = mPrefs.getInt("shortcuttop", mDefaultTop);
		mMarkerDialogHPos = mPrefs.getInt("markerdialogleft", mDefaultLeft);
		mMarkerDialogVPos = mPrefs.getInt("markerdialogtop", mDefaultTop);
		mPrefs.remove("dialogcrashes");
		mPrefs.remove("nativedialog");
		// On macOS the crash count and the dialog mode come from preferences; elsewhere they are
		// fixed at 0 and true.
		if (isMacOS())
		{	mDialogCrashes = mPrefs.getInt("filedialogcrashes", 0);
			mNativeDialogs = mPrefs.getBoolean("nativefiledialog", true);
		}
		else
		{	mDialogCrashes = 0;
			mNativeDialogs = true;
		}
	// window size and position check
		int maxHeight = getToolkit().getScreenSize().height, maxWidth = getToolkit().getScreenSize().width;
		// The window is clamped to at least 500 by 300 and at most the screen size. The left edge
		// stays between -width+40 and screenWidth-40, so at least 40 pixels remain visible; on a
		// 1440-wide screen a stored width of 2000 becomes 1440 and the left edge is held within
		// -1400..1400.
		mLastWidth = limitValue(mLastWidth, 500, maxWidth);
		mLastHeight = limitValue(mLastHeight, 300, maxHeight);
		mLastLeft = limitValue(mLastLeft, -mLastWidth + 40, maxWidth - 40);
		mLastTop = limitValue(mLastTop, -mLastHeight + 40, maxHeight - 40);
		// The dialog positions are clamped to 0..screen-40, so the dialogs open on screen.
		mShortcutsHPos = limitValue(mShortcutsHPos, 0, maxWidth - 40);
		mShortcutsVPos = limitValue(mShortcutsVPos, 0, maxHeight - 40);
		mMarkerDialogHPos = limitValue(mMarkerDialogHPos, 0, maxWidth - 40);
		mMarkerDialogVPos = limitValue(mMarkerDialogVPos, 0, maxHeight - 40);
		return build;
	}

/**
 * write the common parts of the preferences
 * @param build    build of the current version
 * @param owner    write true if the license info must be saved in the preferences file, false if it already is
 */
	public final void writeCommonPreferences(int build, boolean owner)
	{	if (owner)
		{	mPrefs.put("owner", mUser);
			mPrefs.putLong("ownercode", mUserCode);
			mPrefs.put("regcode", mRegString);
			mPrefs.putLong("regchck", mRegCheck);
			mPrefs.putLong("ftime", mFirstTime);
			mPrefs.putLong("ctime", encode(Long.toString(mFirstTime)));
		}
		mPrefs.putInt("build", build);
		mPrefs.put("updateversion", mUpdateVersion);
		mPrefs.put("lastin", IOStreamBase.getLastInDirectory());
		mPrefs.put("lastfile", IOStreamBase.getLastInFile());
		mPrefs.put("lastout", IOStreamBase.getLastOutDirectory());
		mPrefs.put("lastoutbatch", IOStreamBase.getOutDirectoryBatch());
		// Saves the live window geometry, not the mLast fields, so the window reopens as it was
		// left.
		mPrefs.putInt("lastleft", getLocation().x);
		mPrefs.putInt("lasttop", getLocation().y);
		mPrefs.putInt("lastwidth", getSize().width);
		mPrefs.putInt("lastheight", getSize().height);
		mPrefs.putInt("bufferlength", mBufferLength);
		mPrefs.putInt("sound", getSound());
		mPrefs.put("mixer", mSelectedMixer);
		mPrefs.putInt("mastergain", mMasterGain);
		mPrefs.putBoolean("loop", mLoop);
		mPrefs.putBoolean("beep", mBeepOnCompletion);
		mPrefs.putBoolean("pause", mStopOnCompletion);
		mPrefs.putBoolean("samefolder", mSameFolder);
		mPrefs.putBoolean("markers", mStopAtMarkers);
		mPrefs.putBoolean("append", mAppend);
		mPrefs.put("appendstring", mAppendString);
		mPrefs.putBoolean("logging", mLogging);
		mPrefs.put("logdirectory", mLogDirectory);
		mPrefs.put("language", mLanguage);
		mPrefs.putInt("scale", mScale);
		mPrefs.putBoolean("overwritealert", mShowOverwriteAlert);
		mPrefs.putBoolean("monoalert", mShowMonoAlert);
		mPrefs.putBoolean("finishalert", mShowFinishAlert);
		mPrefs.putBoolean("playalert", mShowPlayAlert);
		mPrefs.putBoolean("autoscalealert", mShowAutoScaleAlert);
		mPrefs.putBoolean("headersalert", mShowHeadersAlert);
		mPrefs.putBoolean("filepathalert", mShowFilePathAlert);
		mPrefs.putInt("shortcutleft", mShortcutsHPos);
		mPrefs.putInt("shortcuttop", mShortcutsVPos);
		mPrefs.putInt("markerdialogleft", mMarkerDialogHPos);
		mPrefs.putInt("markerdialogtop", mMarkerDialogVPos);
		if (isMacOS())
		{	mPrefs.putInt("filedialogcrashes", mDialogCrashes);
			mPrefs.putBoolean("nativefiledialog", mNativeDialogs);
		}
		// A failed flush is ignored, so preferences may not reach storage.
		try { mPrefs.flush(); } catch (Exception e1) {}
	}
	
/**
 * import a set of user settings
 */
	public final void importSettings()
	{	File f = null;
		IUserSetting oldSetting = null, newSetting = null;
		String s;
		int i, j, type, size, command = 0;
		boolean addIt = false, test = true, imported = false;
		try
		{	FileDialog d = new FileDialog(this, Strings.getString(Strings.DLG_IMPORT_PROMPT), FileDialog.LOAD);
			if (mLogDirectory != null) d.setDirectory(mLogDirectory);
			d.setVisible(true);
			if (d.getFile() != null) f = new File(d.getDirectory(), d.getFile());
			d.dispose();
			if (f != null)
			{	DataInputStream in = new DataInputStream(new FileInputStream(f));
				try
				{	s = in.readUTF();
					type = in.readInt();
					size = in.readInt();
					if (s.equals(new StringBuffer().append(getApplicationName()).append("Settings").toString()) && size > 0)
					{	for (i=0; i<size; i++)
						{	s = in.readUTF();
							newSetting = getNewUserSetting(s);
							newSetting.readSetting(in, type);
							addIt = true;
							// A setting whose name already exists is not added twice; the name
							// check is exact and case-sensitive.
							for (j=0; j<getUserSettingsCount(); j++)
							{	oldSetting = (IUserSetting)getUserSettingsAt(j);
								if (oldSetting.getName().equals(s)) { addIt = false; break; }
							}
							if (addIt) mUserSettings.addElement(newSetting);
							else
							{	if (test)
								{	Alert a = new Alert(this, Strings.getString(Strings.DLG_OVERWRITE), Strings.getString(Strings.DLG_YES), Strings.getString(Strings.DLG_NO), false);
									// The overwrite question is asked only once per import, and
									// that answer applies to every later duplicate.
									test = false;
									if ((a.getDialogResponse() & Alert.LEFT) != 0) command = 1;
								}
								if (command == 1) oldSetting.updateSetting(newSetting);
								newSetting.dispose();
								newSetting = null;
							}
						}
						// imported is set only after every setting has been read. A wrong header,
						// a zero count or any exception before this point leads to the
						// import-error alert.
						imported = true;
						f = null;
						newSetting = null;
						populateSettingsMenu(mSettingsMenu, true);
					}
				}
				catch (IOException ioe) {}
				in.close();
			}
		}
		catch (Exception e) {}
		if (!imported) new Alert(this, Strings.getString(Strings.DLG_IMPORT_ERROR), false);
	}

/**
 * export a set of user settings
 */
	public final void exportSettings(int version)
	{	File f = null;
		int i;
		boolean export = false;
		try
		{	FileDialog d = new FileDialog(this, Strings.getString(Strings.DLG_EXPORT_PROMPT), FileDialog.SAVE);
			if (mLogDirectory != null) d.setDirectory(mLogDirectory);
			d.setVisible(true);
			if (d.getFile() != null) f = new File(d.getDirectory(), d.getFile());
			d.dispose();
			if (f != null)
			{	DataOutputStream out = new DataOutputStream(new FileOutputStream(f));
				try
				{	out.writeUTF(new StringBuffer().append(getApplicationName()).append("Settings").toString());
					out.writeInt(version);
					out.writeInt(getUserSettingsCount());
					for (i=0; i<getUserSettingsCount(); i++) ((IUserSetting)mUserSettings.elementAt(i)).writeSetting(out);
					export = true;
					out.close();
				}
				catch (IOException ioe) { out.close(); }
			}
		}
		catch (Exception e) {}
		// Cancelling the dialog also leaves export false, so the export-error alert is shown in
		// that case too.
		if (!export) new Alert(this, Strings.getString(Strings.DLG_EXPORT_ERROR), false);
	}

/**
 * shorten a string to display it in a dialog
 */
	public final String shortenString(String s)
	{	int len = s.length();
		// Strings over 73 characters become "... " followed by the last 70 characters, 74
		// characters in total.
		if (len > 73) return new StringBuffer().append("... ").append(s.substring(len - 70, len)).toString();
		return s;
	}
	
	private void initTimes(long[] t)
	{	File f;
		boolean ok;
		DataInputStream in;
		// Defaults used when no times file can be read; 22 is the same value calculateDaysToGo
		// assigns on a first run.
		t[0] = -1;
		t[1] = -1;
		t[2] = 22;
		ok = false;
		try
		{	f = new File(mTempDirectory, mTimesFile);
			in = new DataInputStream(new FileInputStream(f));
			try
			{	t[0] = in.readLong();
				t[1] = in.readLong();
				t[2] = in.readLong();
				ok = true;
			}
			catch (Exception e) { }
			in.close();
		}
		catch (Exception e) { }
		// The copy in the temp directory is tried first, and the copy in the times directory is
		// read only if that fails. A read that fails partway can leave some slots loaded and
		// others at their defaults.
		if (!ok)
		{	try
			{	f = new File(mTimesDirectory, mTimesFile);
				in = new DataInputStream(new FileInputStream(f));
				try
				{	t[0] = in.readLong();
					t[1] = in.readLong();
					t[2] = in.readLong();
				}
				catch (Exception e) { }
				in.close();
			}
			catch (Exception e) { }
		}
	}
	
	private void finaliseTimes(long[] t, long ftime, long ctime, int rTime)
	{	File f;
		boolean ok;
		DataOutputStream out;
		// The first-use time is kept once set, and the latest time seen only moves forward because
		// of Math.max.
		if (t[0] == -1) t[0] = ftime;
		t[1] = Math.max(ctime, t[1]);
		t[2] = rTime;
		ok = false;
		try
		{	f = new File(mTimesDirectory, mTimesFile);
			out = new DataOutputStream(new FileOutputStream(f));
			try
			{	out.writeLong(t[0]);
				out.writeLong(t[1]);
				out.writeLong(t[2]);
				out.flush();
				out.close();
				ok = true;
			}
			catch (Exception e) { }
		}
		catch (Exception e) { }
		// The times directory is written first, and the temp directory is used only if that write
		// fails.
		if (!ok)
		{	try
			{	f = new File(mTempDirectory, mTimesFile);
				out = new DataOutputStream(new FileOutputStream(f));
				try
				{	out.writeLong(t[0]);
					out.writeLong(t[1]);
					out.writeLong(t[2]);
					out.flush();
					out.close();
					ok = true;
				}
				catch (Exception e) { }
			}
			catch (Exception e) { }
		}
	}

/**
 * read the registration configuration data string
 */
	private void getLicenseConfiguration()
	{	String s;
		// Reads 61 longs, a UTF string and a check number from the bundled resource. Each long is
		// unpacked into seven 9-bit indices, giving 427 positions in total.
		long[] num = new long[61];
		int[] pos = new int[427];
		long checkNumber = -1;
		s = "";
		try
		{	URL url = getClass().getClassLoader().getResource("resources/license");
			DataInputStream in = new DataInputStream(url.openStream());
			try
			{	for (int i=0; i<61; i++) num[i] = in.readLong();
				String cd = in.readUTF();
				checkNumber = in.readLong();
				long k;
				for (int i=0; i<61; i++)
				{	k = num[i];
					// pos[6 - l + 7 * i] fills each group of seven from its end, so the lowest 9
					// bits of a long become the seventh index of its group.
					for (int l=0; l<7; l++)
					{	pos[6 - l + 7 * i] = (int)(k & 0x1FF);
						k >>>= 9;
					}
				}
				// Picks one character of cd per index to build a 427-character string, then
				// compares encode of that string with the stored check number.
				for (int i=0; i<427; i++) s = new StringBuffer().append(s).append(cd.substring(pos[i], pos[i] + 1)).toString();
				if (checkNumber != encode(s))
				{	new Alert(this, Strings.getString(77), false);
					s = null;
				}
			}
			catch (IOException ioe) {}
			try { in.close(); }
			catch (Exception e) {}
		}
		catch (Exception e)
		{	new Alert(this, Strings.getString(78), false);
			s = null;
		}
		// Fixed slices of the rebuilt string give the configuration passed to DecodeRegCode and,
		// per platform, the directory and file name for the times file.
		mConfiguration = s.substring(0, 378);
		if (isMacOS())
		{	mTimesDirectory = s.substring(397, 417);
			mTempDirectory = new StringBuffer().append(System.getProperty("user.home")).append(mTimesDirectory).toString();
		}
		else if (isWindows())
		{	mTimesDirectory = s.substring(378, 389);
			mTempDirectory = System.getProperty("java.io.tmpdir");
		}
		else
		{	mTimesDirectory = System.getProperty("user.home");
			mTempDirectory = System.getProperty("java.io.tmpdir");
		}
		if (isWindows()) mTimesFile = s.substring(389, 397);
		else mTimesFile = s.substring(417, 426);
	}
	
	private void calculateDaysToGo(long uc, long rc, long ct)
	{	long t;
		Calendar c;
		// A first-use time found in the times file is adopted when preferences have none, and the
		// check value t is recomputed from it; otherwise the stored value is used.
		if (mTimes[0] > -1 && mFirstTime == -1)
		{	mFirstTime = mTimes[0];
			t = encode(Long.toString(mFirstTime));
		}
		else t = ct;
		// When both stored codes match, only the registration code is checked again: a valid code
		// gives -1, anything else gives 0.
		if (uc == mUserCode && rc == mRegCheck)
		{	if (mRegString.length() > 0)
			{	(new DecodeRegCode(false, mConfiguration)).decode(mRegString);
				if (checkRegistration(mUser, mRegString, false)) mRegTime = -1;
				else mRegTime = 0;
			}
			else mRegTime = 0;
		}
		else
		{	if (mFirstTime < 0)
			{	mFirstTime = (new Date()).getTime();
				mRegTime = 22;
				mSetInitialDefaults = true;
			}
			else
			{	c = Calendar.getInstance();
				long now = c.getTimeInMillis();
				// j is the number of whole days since first use. For example, first use 5 days ago
				// with an earlier last-seen time gives 21 - 5 = 16.
				long j = (now - mFirstTime) / 86400000L;
				long i;
				// When the last-seen time is not earlier than now, the stored count minus one is
				// used instead of the day arithmetic.
				if (mTimes[1] < now) i = 21 - j;
				else i = mTimes[2] - 1;
				// A mismatch between the stored check value and the one computed from mFirstTime
				// sets the count to 0.
				if (encode(Long.toString(mFirstTime)) != t) i = 0;
				// The result is clamped to 0..mTimes[2], so it never rises above the stored count.
				mRegTime = (int)Math.max(Math.min(i, mTimes[2]), 0);
			}
		}
	}
	
	private long encode(String s)
	{	long l4, l5 = 0, i = s.length(), j = Math.max(64 / i, 1), l3;
		// The modulus grows with the shift width. For "ab", j = 32 and l3 = 63, so 'a' (97) adds
		// 34 and the result is (34 << 32) + 35.
		if (j < 3) l3 = 0x7;
		else if (j == 3) l3 = 0xF;
		else if (j == 4) l3 = 0x1F;
		else l3 = 0x3F;
		for (int l=0; l<i; l++)
		{	l4 = s.charAt(l);
			l5 = Math.abs((l5 << (int)j) + l4 % l3);
		}
		return l5;
	}
	
/**
 * process of the registration in trial mode
 * @param rTitle    registration title
 */
	private void processTrialMode(String rTitle)
	{	setSize(580, 255);
		setLocation(60, 30);
		Registration r = new Registration(this, rTitle, mRegTime);
		if (mRegIsValid)
		{	mUserCode = encode(mUser);
			mRegCheck = encode(mRegString);
			mRegTime = -1;
			writePreferences();
		}
		else if (mRegTime == 0)  System.exit(0);
	}
	
/**
 * set the default title for the window
 */
	private void setDefaultTitle()
	{	if (mRegTime < 0)
		{	if (mUser == null) setTitle(mRegTitle);
			else setTitle(new StringBuffer().append(mRegTitle).append(Strings.getString(80)).append(mUser).toString());
		}
		else setTitle(new StringBuffer().append(mRegTitle).append(mRegTime).append(Strings.getString(79)).toString());
	}
	
/**
 * open the logging file
 */
	private void openLogFile(String time)
	{	String s;
		FileDialog d;
		Calendar c;
		// The default file name is the application name, "-log-" and the current time in seconds.
		s = new StringBuffer().append(getApplicationName()).append("-log-").append((new Date()).getTime() / 1000L).toString();
		try
		{	d = new FileDialog(this, Strings.getString(Strings.DLG_LOG_NAME), FileDialog.SAVE);
			d.setLocation(getLocation().x + 100, getLocation().y + 60);
			d.setFile(s);
			if (! mLogDirectory.equals("")) d.setDirectory(mLogDirectory);
			d.setVisible(true);
			// mLogDirectory is remembered, so later import, export and log dialogs open there.
			if (d.getFile() != null)
			{	mLogDirectory = d.getDirectory();
				mLog = new PrintWriter(new FileOutputStream(new File(mLogDirectory, d.getFile())));
			}
			d.dispose();
			mLogging = true;
			c = Calendar.getInstance();
			// Calendar months start at 0, so 1 is added to print the date as day/month/year.
			mLog.println(new StringBuffer().append(getApplicationName()).append(" ").append(getApplicationVersion()).append(" build ").append(getApplicationBuild()).append(" : ").append(c.get(Calendar.DATE)).append("/").append(c.get(Calendar.MONTH) + 1).append("/").append(c.get(Calendar.YEAR)).toString());
			String str = new StringBuffer().append(Strings.getString(Strings.ABOUT5)).append(System.getProperty("java.version")).append(" ").append(Strings.getString(Strings.ABOUT6)).append(System.getProperty("java.vendor")).toString();
			if (isWindows()) str = new StringBuffer().append(str).append(" on Windows OS").toString();
			mLog.println(str);
			mLog.println(new StringBuffer().append(time).append(": ").append(currentTime()).toString());
		}
		catch (Exception e)
		{	mLogging = false;
			mLog = null;
			new Alert(this, Strings.getString(Strings.DLG_LOG_ERROR), false);
		}
	}

/**
 * close the logging file
 */
	private void closeLogFile(String time)
	{	try
		{	mLog.println("----");
			mLog.println(new StringBuffer().append(time).append(": time ").append(currentTime()).toString());
			mLog.flush();
			mLog.close();
		}
		catch (Exception e) {}
		mLogging = false;
		mLog = null;
	}
	
	private void setInterfaceMetrics()
	{	if (isMacOS())
		{	String version = System.getProperty("java.version");	// "1.6.0_65" up to Java 8, "9", "17.0.2" from Java 9
			// Reads the major Java version: "1.6.0_65" gives 6, and "17.0.2" gives 17 by splitting
			// on the first non-digit. On macOS, versions above 4 and above 6 widen sSpc1 and
			// sSpc6.
			int release = Integer.parseInt(version.startsWith("1.") ? version.substring(2, 3) : version.split("[^0-9]")[0]);
			sSpc1 = 1;
			if (release > 4) sSpc1 = 4;
			sSpc2 = 0;
			sSpc3 = 0;
			sSpc4 = 0;
			sSpc5 = 3;
			sSpc6 = 0;
			if (release > 6) sSpc6 = 3;
		}
		else if (isWindows())
		{	sSpc1 = 0;
			sSpc2 = 8;
			sSpc3 = 1;
			sSpc4 = 2;
			sSpc5 = 0;
			sSpc6 = 0;
		}
		else
		{	sSpc1 = 0;
			sSpc2 = 4;
			sSpc3 = 1;
			sSpc4 = 2;
			sSpc5 = 0;
			sSpc6 = 0;
		}
	}
	
	private void setMixers()
	{	mMixerInfo = AudioSystem.getMixerInfo();
		mMixer = new Mixer[mMixerInfo.length];
		mMixerIndex = -1;
		AudioFormat af;
		for (int i=0; i<mMixerInfo.length; i++)
		{	mMixer[i] = AudioSystem.getMixer(mMixerInfo[i]);
			try
			{	af = new AudioFormat(48000.0F, 16, 2, true, true);
				DataLine.Info dataLineInfo = new DataLine.Info(SourceDataLine.class, af);
				SourceDataLine sourceDataLine = (SourceDataLine)mMixer[i].getLine(dataLineInfo);
				af = new AudioFormat(44100.0F, 16, 2, true, true);
				dataLineInfo = new DataLine.Info(SourceDataLine.class, af);
				sourceDataLine = (SourceDataLine)mMixer[i].getLine(dataLineInfo);
				if (mMixerInfo[i].toString().equals(mSelectedMixer)) mMixerIndex = i;
			}
			catch (Exception e) { mMixer[i] = null; }
		}
		// When the stored mixer is not found, the first usable mixer whose name starts with a
		// platform-specific four-character prefix is chosen, ignoring case, and the platform's
		// gain is applied.
		if (mMixerIndex < 0)
		{	String s;
			if (isMacOS())
			{	s = "M3DM";
				mMasterGain = 14;
			}
			else if (isWindows())
			{	s = "Prim";
				mMasterGain = 20;
			}
			else
			{	s = "defa";
				mMasterGain = 20;
			}
			for (int i=0; i<mMixerInfo.length; i++)
			{	if (mMixer[i] != null)
				{	if (mMixerInfo[i].toString().substring(0, 4).equalsIgnoreCase(s))
					{	mMixerIndex = i;
						mSelectedMixer = mMixerInfo[i].toString();
						break;
					}
				}
			}
		}
		// Next fallback: the first usable mixer whose name starts with "Java", with gain 30.
		if (mMixerIndex < 0)
		{	for (int i=0; i<mMixerInfo.length; i++)
			{	if (mMixer[i] != null)
				{	if (mMixerInfo[i].toString().substring(0, 4).equalsIgnoreCase("Java"))
					{	mMixerIndex = i;
						mSelectedMixer = mMixerInfo[i].toString();
						mMasterGain = 30;
						break;
					}
				}
			}
		}
		// Last fallback: the first usable mixer, with gain 20. If none is usable, mMixerIndex
		// stays -1.
		if (mMixerIndex < 0)
		{	for (int i=0; i<mMixerInfo.length; i++)
			{	if (mMixer[i] != null)
				{	mMixerIndex = i;
					mSelectedMixer = mMixerInfo[i].toString();
					mMasterGain = 20;
					break;
				}
			}
		}
	}
	
/**
 * remember the position of the Keyboard shortcuts dialog for the current session
 */
	private void saveShortCutPosition()
	{	if (mIShortcuts != null)
		{	mShortcutsHPos = mIShortcuts.getLocation().x;
			mShortcutsVPos = mIShortcuts.getLocation().y;
		}
	}
	
/**
 * check the licence information
 */
	private void checkLicenceInfo(String licence)
	{	Preferences p = null;
		// Registration values are read from the preferences node of the named class. If that class
		// cannot be loaded, empty strings and -1 are used instead.
		try { p = Preferences.userNodeForPackage(Class.forName(licence)); }
		catch (Exception e) {}
		if (p != null)
		{	mUser = p.get("owner", "");
			mUserCode = p.getLong("ownercode", -1);
			mRegString = p.get("regcode", "");
			mRegCheck = p.getLong("regchck", -1);
			mFirstTime = p.getLong("ftime", -1);
			mCtime = p.getLong("ctime", -1);
		}
		else
		{	mUser = "";
			mUserCode = -1;
			mRegString = "";
			mRegCheck = -1;
			mFirstTime = -1;
			mCtime = -1;
		}
		if (mUser != null)
		{	if (mUser.length() > 0) mUcode = encode(mUser); else mUcode = 0;
			if (mRegString.length() > 0) mRcode = encode(mRegString); else mRcode = 0;
		}
		calculateDaysToGo(mUcode, mRcode, mCtime);
	}
	
/**
 * compare the user seed
 */
	private boolean compareSeeds(String user, String seed)
	{	boolean valid = true;
		String s = "";
		// An exact match with the plain seed is accepted at once.
		s = generateSeed(user, 10, false);
		if (s.equals(seed)) return true;
		s = generateSeed(user, 10, true);
		// Otherwise the alternative seed is compared up to its first difference, which is allowed
		// only where that seed holds '*'. For example, "AB**12..." against "ABXY12..." first
		// differs at index 2, where '*' is found, so the seed is valid.
		for (int i=0; i<10; i++)
		{	if (! seed.substring(i, i+1).equals(s.substring(i, i+1)))
			{	if (! s.substring(i, i+1).equals("*")) valid = false;
				break;
			}
		}
		return valid;
	}
	
/**
 * generate a seed
 */
	private String generateSeed(String user, int seedlen, boolean alt)
	{	int i, j=0, k=0;
		String s1 = user, s2 = "", s3 = "";
		// An empty user name gives an empty seed.
		if (s1.length() == 0) return s2;
		for (i=0; i<user.length(); i++)
		{	s3 = s1.substring(i, i+1).toUpperCase();
			// Letters are upper-cased and only A-Z and 0-9 are kept, up to seedlen characters;
			// spaces are skipped.
			if (s3.equals("A") || s3.equals("B") || s3.equals("C") || s3.equals("D") || s3.equals("E")
				|| s3.equals("F") || s3.equals("G") || s3.equals("H") || s3.equals("I") || s3.equals("J")
				|| s3.equals("K") || s3.equals("L") || s3.equals("M") || s3.equals("N") || s3.equals("O")
				|| s3.equals("P") || s3.equals("Q") || s3.equals("R") || s3.equals("S") || s3.equals("T")
				|| s3.equals("U") || s3.equals("V") || s3.equals("W") || s3.equals("X") || s3.equals("Y")
				|| s3.equals("Z") || s3.equals("0") || s3.equals("1") || s3.equals("2") || s3.equals("3")
				|| s3.equals("4") || s3.equals("5") || s3.equals("6") || s3.equals("7") || s3.equals("8")
				|| s3.equals("9"))
			{	s2 = new StringBuffer().append(s2).append(s3).toString();
				j++;
				if (j == seedlen) break;
			}
			else if (! s3.equals(" "))
			{	if (alt)
				{	for (k=0; k<2; k++)
					{	s2 = new StringBuffer().append(s2).append("*").toString();
						// In the alternative form each other character becomes two '*', still
						// limited to seedlen in total.
						j++;
						if (j == seedlen) break;
					}
				}
			}
		}
		// A short seed is padded by repeating its own start: "AB-12" with length 10 gives
		// "AB12AB12AB" in the plain form and "AB**12AB**" in the alternative form.
		if (j < seedlen)
		{	for (i=j; i<seedlen; i++) s2 = new StringBuffer().append(s2).append(s2.substring((i - j), (i - j) + 1)).toString();
		}
		return s2;
	}
	
	/**
	 * Clamps i to min..max, so limitValue(2000, 500, 1440) returns 1440; when min exceeds max, min
	 * wins.
	 */
	public static int limitValue(int i, int min, int max) { return Math.max(Math.min(i, max), min); }
}
