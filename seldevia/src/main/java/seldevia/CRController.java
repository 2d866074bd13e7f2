/*
 * Drives a click and crackle repair tool on top of the selmeria Controller base. It holds the live
 * detection settings (sensitivity, decrackle, auto-repair, pitch detection, reverse, method and
 * mode), builds the controls that edit them, and saves them and any named user settings in
 * Preferences. processActionButton is a state machine: it opens a file into a Job, then starts a
 * Process thread over the sample buffers that initMainArrays allocated. It later resumes that
 * thread after setProcessState has stopped it for a repair. Every control change is copied into
 * the current Job's UserSetting and re-matched against the presets by settingsNamed.
 */
package seldevia;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.prefs.Preferences;

import javax.swing.JSlider;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;

import selmeria.Alert;
import selmeria.BatchDialog;
import selmeria.ContentPanelBase;
import selmeria.Controller;
import selmeria.IOStreamBase;
import selmeria.IShortcuts;
import selmeria.IUserSetting;
import selmeria.Job;
import selmeria.JobPanelBase;
import selmeria.RButton;
import selmeria.SettingsDialog;
import selmeria.Strings;
import selmeria.UCheckBox;

public class CRController extends Controller {

	// Application Information
	public static final int BUILD = 45;
	/**
	 * BUILD above is also the preferences format number: writePreferences stores it, and
	 * readPreferences accepts stored versions from BUILD - 10 up to BUILD.
	 */
	public static final String SUB_BUILD = "45d";
	public static final String VERSION = "3.8.3";
	/**
	 * Passed to the base constructor as the window title prefix.
	 */
	public static final String TITLE = "SeldeVia " + VERSION + ": ";
	
	// Settings
	public static final int MANUAL_REPAIR = 101;
	/**
	 * Indices of the five preset items that populateSettingsMenu always adds first. USER_DEFINED,
	 * 5, is the first index after them, and settingsNamed selects it when no preset or user
	 * setting matches.
	 */
	public static final int STEREO_LP = 0;
	public static final int STEREO_BRASS = 1;
	public static final int STEREO_PERCUSSION = 2;
	public static final int MONO_LP = 3;
	public static final int SHELLAC = 4;
	public static final int USER_DEFINED = 5;
	
	// Methods
	public static final int SIMPLE = 0;
	/**
	 * Method values double as indices into mMethodRdbtn. The start-processing log reports
	 * WAVELET_X2 as wavelet level 1 and WAVELET_X3 as level 2, computed as method - 1.
	 */
	public static final int WAVELET = 1;
	public static final int WAVELET_X2 = 2;
	public static final int WAVELET_X3 = 3;
	
	/**
	 * The mode checkbox maps checked to MERGE and unchecked to STEREO. MONO_IO is set only in
	 * code, when the opened file is not stereo, and it disables the checkbox.
	 */
	public static final int STEREO = 0;
	public static final int MERGE = 1;
	public static final int MONO_IO = 2;
		
	// Defaults
	private UserSetting mDefaultLP;
	private UserSetting mDefaultBrass;
	private UserSetting mDefaultPercussion;
	private UserSetting mDefaultMono;
	private UserSetting mDefault78;
	
	// Audio 
	private int[] mLsamples;
	private int[] mRsamples;
	private int[] mBalance;

	/**
	 * mFlags holds one byte per sample. The fixed and flag arrays have a fixed size of 2052 and do
	 * not depend on the buffer length.
	 */
	private int[] mLoriginal;
	private int[] mRoriginal;
	private byte[] mFlags;
	private int[] mLfixed;
	private int[] mRfixed;
	private int[] mLflags,mRflags;
	
	/**
	 * Allocated on demand by initExtraArrays, and null until then. They are passed to Process even
	 * when still null.
	 */
	private int[] mLhiSamples = null;
	private int[] mRhiSamples = null;	
	private int[] mLhiOriginal = null;
	private int[] mRhiOriginal = null;
	private int[] mLhiFixed = null;
	private int[] mRhiFixed = null;
	
	/**
	 * Twice mBufferLength each, allocated lazily by getLIOArray.
	 */
	private int[] mLIOArray = null;
	private int[] mRIOArray = null;
	
	// Settings
	private boolean mSettingsNamed = true;
	
	/**
	 * True after a fix was applied and can be reverted. The Fix button then shows the undo label,
	 * string 1, and the Z key triggers the undo.
	 */
	private boolean mCanUndo;
	
	private int mSensitivityLatent; 		// preserved to restore latent settings after batch job.
	private int mDeCrackleLatent;		
	private int mAutoRepairLatent;
	private boolean mDetectPitchLatent;
	private boolean mReverseLatent;
	private int mMethodLatent;
	private int mModeLatent;
		
	/**
	 * Live values. Slider and checkbox handlers keep them in step with the controls, and through
	 * stateChanged the slider setValue calls in this class update them too.
	 */
	private int mSensitivity;
	private int mDeCrackle;
	private int mAutoRepair;
	private boolean mDetectPitch;
	private boolean mReverse;
	private int mMethod;
	private int mMode;
	
	// Alerts
	private boolean mShowUndoAlert;
	/**
	 * Each "don't show again" flag is persisted and reset to true by setDefaults when alerts are
	 * reset.
	 */
	private boolean mShowDecrackleAlert;
	private boolean mShowCanScrollAlert;

	// UI Components
	private Label mDetectionGroupLabel;
	private Button mAcceptButton;
	private Button mFixButton;
	private JSlider mSensitivityControl;
	private Label mSensitivityLabel;
	private JSlider mDeCrackleControl;
	private Label mDeCrackleLabel;
	private JSlider mAutoRepairControl;
	private Label mAutoRepairLabel;
	private UCheckBox mDetectPitchCkbx;
	private Label mDetectPitchLabel;
	private UCheckBox mReverseCkbx;
	private Label mReverseLabel;
	private RButton[] mMethodRdbtn;
	private Label mSimpleLabel;
	private Label mWaveletLabel;	
	private Label mX2Label;
	private Label mX3Label;
	private UCheckBox mModeCkbx;
	private Label mModeLabel;

	/**
	 * Constructor.
	 */
	public CRController() {
		super(TITLE);
	}
	
	//*********************************************************
	// Accessors
	//*********************************************************

	public final UserSetting getDefaultLP() {
		return mDefaultLP;
	}

	public final UserSetting getDefaultBrass() {
		return mDefaultBrass;
	}
	
	public final UserSetting getDefaultPercussion() {
		return mDefaultPercussion;
	}
	
	public final UserSetting getDefaultMono() {
		return mDefaultMono;
	}
		
	public final UserSetting getDefault78() {
		return mDefault78;
	}
	
	/**
	 * Casts the base class's process field. It is only valid once processActionButton has created
	 * a Process, which okToScroll and the fix handlers rely on.
	 */
	public final Process getProcess() {
		return (Process)mProcess;
	}
	public final Menus getMenus() {
		return (Menus)mMenus;
	}
	
	public final int getSensitivity() {
		return mSensitivity;
	}
	
	public final int getDeCrackle() {
		return mDeCrackle;
	}
	
	/**
	 * The slider maximum of 100 is reported as -1, the same value stateChanged and the accept path
	 * pass to processFix. For example, a stored 100 gives -1, while 40 stays 40.
	 */
	public final int getAutoRepair() {
		if(mAutoRepair == 100) {
			return -1;
		} else {
			return mAutoRepair;
		}
	}

	public final boolean getDetectPitch() {
		return mDetectPitch;
	}
	
	public final boolean getReverse() {
		return mReverse;
	}
	
	public final int getMethod() {
		return mMethod;
	}
	
	public final int getMode() {
		return mMode;
	}

	public final boolean getShowUndoAlert() {
		return mShowUndoAlert;
	}

	public final void setShowUndoAlert(boolean showAlert) {
		mShowUndoAlert = showAlert;
	}
	
	public final boolean getShowDecrackleAlert() {
		return mShowDecrackleAlert;
	}

	public final void setShowDecrackleAlert(boolean showAlert) {
		mShowDecrackleAlert = showAlert;
	}

	//*********************************************************
	// Construct
	//*********************************************************
	
	public final String getApplicationName() {
		return "SeldeVia";
	}

	protected final String getApplicationVersion() {
		return VERSION;
	}
	
	protected final String getApplicationBuild() {
		return SUB_BUILD;
	}
	
	protected final String getDefaultAppendString() {
		return "cr";
	}
	
	protected final String getWebsiteURL() {
		return "http://www.kagi.com/seldevia/software_download/seldevia.html";
	}
	
	protected final String getUpdateURL() {
		return "http://www.updates.example/downloads/crv.txt";
	}
	
	/**
	 * Sets the default window geometry and the five presets. updateSetting takes sensitivity,
	 * decrackle, auto-repair, pitch detection, reverse, method and mode, in that order. The
	 * shellac preset is therefore sensitivity 50, decrackle 50, auto-repair at its maximum,
	 * wavelet and merge.
	 */
	protected final void initDefaults() {
		mDefaultLeft = 60;
		mDefaultTop = 30;
		mDefaultWidth = 800;
		mDefaultHeight = 455;

		// Default Settings
		mDefaultLP = new UserSetting("STEREO_LP");
		mDefaultLP.updateSetting(50, 0, 100, false, false, WAVELET, STEREO);
		mDefaultBrass = new UserSetting("STEREO_BRASS");
		mDefaultBrass.updateSetting(50, 0, 100, true, false, WAVELET, STEREO);
		mDefaultPercussion = new UserSetting("STEREO_PERCUSSION");
		mDefaultPercussion.updateSetting(20, 0, 100, false, true, SIMPLE, STEREO);
		mDefaultMono = new UserSetting("MONO_LP");
		mDefaultMono.updateSetting(50, 0, 100, false, false, WAVELET, MERGE);
		mDefault78 = new UserSetting("SHELLAC");
		mDefault78.updateSetting(50, 50, 100, false, false, WAVELET, MERGE);
	}

	/**
	 * Drops every buffer reference, including the extra and IO arrays, and asks for garbage
	 * collection before allocating. This lets old buffers be reclaimed before new ones of possibly
	 * different length are created. An Error, such as running out of memory, nulls everything
	 * again and returns false. Success returns true with only the main group allocated.
	 */
	protected final boolean initMainArrays() {
		boolean memoryAvailable = false;
		mLsamples = null;
		mRsamples = null;
		mLoriginal = null;
		mRoriginal = null;
		mBalance = null;
		mFlags = null;
		mLfixed = null;
		mRfixed = null;
		mLflags = null;
		mRflags = null;
		mLhiSamples = null;
		mRhiSamples = null;
		mLhiOriginal = null;
		mRhiOriginal = null;
		mLhiFixed = null;
		mRhiFixed = null;
		mLIOArray = null;
		mRIOArray = null;

		// free memory
		System.gc();
		try {
			mLsamples = new int[mBufferLength];
			mRsamples = new int[mBufferLength];
			mLoriginal = new int[mBufferLength];
			mRoriginal = new int[mBufferLength];
			mBalance = new int[mBufferLength];
			mFlags = new byte[mBufferLength];
			mLfixed = new int[2052];
			mRfixed = new int[2052];
			mLflags = new int[2052];
			mRflags = new int[2052];	
			memoryAvailable = true;	
		} catch (Error e)	{
			mLsamples = null;
			mRsamples = null;
			mLoriginal = null;
			mRoriginal = null;
			mBalance = null;
			mFlags = null;
			mLfixed = null;
			mRfixed = null;
			mLflags = null;
			mRflags = null;
			mLhiSamples = null;
			mRhiSamples = null;
			mLhiOriginal = null;
			mRhiOriginal = null;
			mLhiFixed = null;
			mRhiFixed = null;
			mLIOArray = null;
			mRIOArray = null;
			System.gc();
		}
		return memoryAvailable;
	}
	
	/**
	 * mLhiSamples marks the whole group. If it is non-null the call returns true without
	 * reallocating, so repeated calls are cheap. Because initMainArrays nulls the group, the next
	 * call after a buffer change builds it fresh at the new length.
	 */
	public final boolean initExtraArrays() {
		boolean memoryAvailable = false;
		if(mLhiSamples != null) {
			memoryAvailable = true;
		} else {
			try {
				mLhiSamples = new int[mBufferLength];
				mRhiSamples = new int[mBufferLength];
				mLhiOriginal = new int[mBufferLength];
				mRhiOriginal = new int[mBufferLength];
				mLhiFixed = new int[2048];
				mRhiFixed = new int[2048];
				memoryAvailable = true;	
			} catch (Error e) {
				mLhiSamples = null;
				mRhiSamples = null;
				mLhiOriginal = null;
				mRhiOriginal = null;
				mLhiFixed = null;
				mRhiFixed = null;
				System.gc();
			}
		}
		return memoryAvailable;
	}
	
	/**
	 * On the first call this allocates both IO arrays. If memory runs out it shows an alert and
	 * returns null.
	 */
	public final int[] getLIOArray() {
		if(mLIOArray == null) {
			initIOArrays();
		}
		return mLIOArray;
	}
	
	/**
	 * Never allocates. It returns whatever getLIOArray's allocation left, so getLIOArray must be
	 * called first.
	 */
	public final int[] getRIOArray() {
		return mRIOArray;
	}
	
	private final void initIOArrays() {
		try {
			mLIOArray = new int[2 * mBufferLength];
			mRIOArray = new int[2 * mBufferLength];
		} catch (Error e) {
			mLIOArray = null;
			mRIOArray = null;
			System.gc();
			new Alert(this, Strings.getString(Strings.DLG_MEMORY_ERROR), /*warning*/ false);					
		}
	}
	
	/**
	 * Loads all saved state. The Windows look and feel is tried only on Windows, and any failure
	 * is ignored, leaving the default.
	 */
	protected final void readPreferences() {
		mPrefs = Preferences.userNodeForPackage(CRController.class);
	  	if(isWindows()) {
	  		try {
	  	    	UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	  	    }
	  	    catch (Exception e) { }
	  	}

	  	// Class.toString() yields "class " followed by the qualified name, so substring(6) passes
	  	// the plain qualified class name. The returned stored version is later given to each user
	  	// setting's readSetting.
	  	int version = readCommonPreferences(CRController.BUILD - 10, CRController.BUILD, CRController.class.toString().substring(6));
        	
	  	// Deprecated preferences
	  	mPrefs.remove("appendcr");
	  	mPrefs.remove("lastdecrackle");
	  	mPrefs.remove("dethump");
	  	mPrefs.remove("32bitalert");
	  	mPrefs.remove("abandonhiddenalert");
	  	mPrefs.remove("regprintcount");
	  	
		// get general options
 	    mSensitivity = limitValue(mPrefs.getInt("sensitivity", mDefaultLP.getSensitivity()), 0, 100);
 	    mAutoRepair = limitValue(mPrefs.getInt("autorepair", mDefaultLP.getAutoRepair()), 0, 100);
 	    mDeCrackle = limitValue(mPrefs.getInt("decrackle", mDefaultLP.getDeCrackle()), 0, 100);
	    mDetectPitch = mPrefs.getBoolean("detectpitch", mDefaultLP.getDetectPitch());
	    mReverse = mPrefs.getBoolean("reverse", mDefaultLP.getReverse());
 	    mMethod = limitValue(mPrefs.getInt("method", mDefaultLP.getMethod()), 0, 3);
		mMode = limitValue(mPrefs.getInt("mode", mDefaultLP.getMode()), 0, 1);
	    mSettings = mPrefs.get("settings", mDefaultLP.getName());		
  		mShowUndoAlert = mPrefs.getBoolean("undoalert", true);
  		mShowDecrackleAlert = mPrefs.getBoolean("decracklealert", true);
  		mShowCanScrollAlert = mPrefs.getBoolean("canscrollalert", true);
  		
  		// get user defined settings    	
  		try {
  			// Each child node of this package node is one user setting, named after the node. An
  			// exception stops the loop silently, keeping the settings read so far.
  			String[] settingsName = mPrefs.childrenNames();
  			if(settingsName.length > 0) {
  				for(int i = 0; i < settingsName.length; i++) {
  					Preferences newPrefs = mPrefs.node(settingsName[i]);
  					UserSetting newSetting = new UserSetting(settingsName[i]);
  					newSetting.readSetting(newPrefs, version);
  					mUserSettings.addElement(newSetting);
  				}
  			}
  		} catch (Exception e) { }
  	    // Runs last because mLanguage is filled in by readCommonPreferences above.
  	    CRStrings.setLanguage(mLanguage);
	}

	/**
	 * Writes the live values under the same keys readPreferences reads. Each user setting goes to
	 * a child node whose absolute path is this node's path plus the setting name.
	 */
	protected final void writePreferences() {
		mPrefs.putInt("sensitivity", mSensitivity);
		mPrefs.putInt("autorepair", mAutoRepair);
		mPrefs.putInt("decrackle", mDeCrackle);
		mPrefs.putBoolean("detectpitch", mDetectPitch);
		mPrefs.putBoolean("reverse", mReverse);
		mPrefs.putInt("method", mMethod);
		mPrefs.putInt("mode", mMode);
		mPrefs.put("settings", mSettings);
		mPrefs.putBoolean("undoalert", mShowUndoAlert);
		mPrefs.putBoolean("decracklealert", mShowDecrackleAlert);
		mPrefs.putBoolean("canscrollalert", mShowCanScrollAlert);
	
		// save User Defined Settings
   		if(mUserSettings.size() > 0) {
    		try {
	   			Preferences newPrefs = null;
	   			String saveString = mPrefs.absolutePath() + "/"; 
	        	for (int i = 0; i < mUserSettings.size(); i++) {
	        		UserSetting thisSetting = (UserSetting)mUserSettings.elementAt(i);
	        		newPrefs = mPrefs.node(saveString + thisSetting.getName());
	        		thisSetting.writeSetting(newPrefs);
	    		}
	        	newPrefs = null;
	    	} catch (Exception e) { new Alert(this, Strings.getString(Strings.DLG_WRITE_EXCEPTION) + e.getMessage(), /*warning*/ false); }
    	}
   		
		// save common preferences with the preferences version number
		writeCommonPreferences(CRController.BUILD, true);
	}
	
	/**
	 * Lays out the Choice as five presets, then, if any exist, a separator and the user setting
	 * names. With options, it appends a separator, import, export, another separator and the
	 * custom entry. processSettingsMenu finds those last five by counting back from the end:
	 * count-5 separator, -4 import, -3 export, -2 separator, -1 custom.
	 */
	protected final void populateSettingsMenu(Choice settingsMenu, boolean options) {
		settingsMenu.removeAll();
		settingsMenu.addItem(CRStrings.getString(30));
		settingsMenu.addItem(CRStrings.getString(31));
		settingsMenu.addItem(CRStrings.getString(32));
		settingsMenu.addItem(CRStrings.getString(33));
		settingsMenu.addItem(CRStrings.getString(34));
		
		int userSettingsCount = getUserSettingsCount();
		if(userSettingsCount > 0) {
			settingsMenu.addItem("---");
			for (int i = 0; i < getUserSettingsCount(); i++) {
				settingsMenu.addItem(((UserSetting)getUserSettingsAt(i)).getName());
			}
		}
		if(options) {
			settingsMenu.addItem("---");
			settingsMenu.addItem(Strings.getString(Strings.DLG_IMPORT));
			settingsMenu.addItem(Strings.getString(Strings.DLG_EXPORT));
			settingsMenu.addItem("---");
			settingsMenu.addItem(Strings.getString(Strings.CUSTOM));
			getMenus().populateSettingsMenu(settingsMenu);
		}
	}
	
	/**
	 * Logs the outcome before the base class handles completion. Elapsed milliseconds plus 500,
	 * divided by 1000, rounds to the nearest second: 2499 ms logs 2 and 2500 ms logs 3. The rate
	 * is samples per repair, rounded. For example, 441000 samples with 100 left repairs logs
	 * "1/4410".
	 */
	protected final void finishProcessing(int totalSamples, int lRepairs, int rRepairs) {
		if(mLog != null) {
			if(mAbortProcess) {
				mLog.println("aborted: " + mCurrentJob.getIOStream().getFileName());
			} else {
				String text =  "finished: " + mCurrentJob.getIOStream().getFileName() +
							   " time " + currentTime() + " elapsed time " + ((new Date().getTime() - mStartTime + 500) / 1000) +
							   " sec samples: " + totalSamples + " repairs: " + lRepairs;
				// Mono files have one channel, so only the left count is reported.
				if(mMode != MONO_IO) {
						text = text + "L (1/" + (int)(totalSamples * 1.0 / lRepairs + 0.5) + "), " +
				  					 rRepairs + "R (1/" + (int)(totalSamples * 1.0 / rRepairs + 0.5) + ")";
				} else {
					text = text + " (1/" + (int)(totalSamples * 1.0 / lRepairs + 0.5) + ")";
				}
				mLog.println(text);
			}
		}
		super.finishProcessing(totalSamples, lRepairs, rRepairs);
	}
	//*********************************************************
	// Methods
	//*********************************************************				

	protected final void saveUserSetting(String newName) {
		UserSetting newSetting = new UserSetting(newName);
		newSetting.updateSetting(mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		mUserSettings.addElement(newSetting);
		mSettings = newName;
	}
	
	/**
	 * Overwrites the given setting with the live values and makes its name current.
	 */
	protected final void updateUserSetting(IUserSetting setting) {
		UserSetting thisSetting = (UserSetting)setting;
		thisSetting.updateSetting(mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		mSettings = thisSetting.getName();
	}
	
	/**
	 * Advances the session according to mStatus. NO_FILE opens a file into a job. READY starts a
	 * Process using job 0's settings. WORKING requests a pause. WAITING_RESPONSE or PLAY resumes.
	 * Other states do nothing.
	 */
	protected final void processActionButton() {
		if(mStatus == NO_FILE) {
			mStatus = OPENING_FILE;
			mDisplay.repaint();
			
			// start processing
			if(mLog != null) {
				mLog.println("----");
			}
			IOStream IO = new IOStream(this);
			boolean success = false;
			// A dropped file is opened directly, with an optional alert showing where output will
			// go. Otherwise the file is chosen interactively.
			if(mDragAndDropFile == null) {
				success = IO.openSoundFiles();
			} else {
				success = IO.openSoundFiles(mDragAndDropFile, mSameFolder, false);
				if(success && mShowFilePathAlert) {
					int result = new Alert(this, Strings.getString(Strings.DLG_OUTPUT_FILE) + shortenString(IO.getOutputPath()), /*warning*/ true).getDialogResponse();
					if((result & Alert.DONT_SHOW) != 0) {
						mShowFilePathAlert = false;
					}	
				}
 			}
			if(success) {
				// Undoes the forced mono mode a previous mono file left behind, before the check
				// below saves the user's mode again. Reversing the two steps would store MONO_IO
				// as the mode to come back to.
				if(mMode == MONO_IO) {
					setModeCheckBox(mModeLatent);
				}
				if(!IO.getStereoFile()) {
					mModeLatent = mMode;
					setModeCheckBox(MONO_IO);
				}
				mCurrentJob = new Job(IO);
				// Each job keeps its own copy of the settings. Later control changes are written
				// into this copy through mCurrentJob.
				UserSetting setting = new UserSetting("");		
				setting.updateSetting(mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
				mCurrentJob.addIUserSetting(setting);				
				addToJobList(mCurrentJob);
				setStartMode();
				mBatchMode = false;
				setWindowTitle(IO);
				mDisplay.resetDisplay();
			} else {
				IO = null;
				mStatus = NO_FILE;
			}
			mDragAndDropFile = null;
			toFront();
			mDisplay.requestFocus();
		} else if(mStatus == READY) {
			mStatus = STARTING_PROCESS;
			// Loads the job's settings back into the controls. The setValue calls fire
			// stateChanged, which refreshes the matching fields and labels.
			mCurrentJob = getJobAt(0);
			UserSetting setting = (UserSetting)mCurrentJob.getIUserSetting();
			setMethodButtons(setting.getMethod());
			mSensitivityControl.setValue(setting.getSensitivity());
			mDeCrackleControl.setValue(setting.getDeCrackle());
			mDetectPitch = setting.getDetectPitch();
			mDetectPitchCkbx.setSelected(mDetectPitch);
			mReverse = setting.getReverse();
			mReverseCkbx.setSelected(mReverse);
			setModeCheckBox(setting.getMode());
			mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
			if(mLog != null) {
				// log settings
				String algo, level, mode;
				if(mLog != null) {
					mLog.println("----");
				}
				if(setting.getDetectPitch()) {
					algo = "pitch ON";
				} else {
					algo = "pitch OFF";
				}
				if(setting.getMethod() == SIMPLE) {
					level = "Simple";
				} else if(setting.getMethod() == WAVELET) {
					level = "Wavelet";
				} else {
					// WAVELET_X2 (2) logs as level 1 and WAVELET_X3 (3) as level 2.
					level = "Wavelet @ level " + (setting.getMethod() - 1);
				}
				if(setting.getMode() == MONO_IO) {
					mode = "Mono file";
				} else if(setting.getMode() == MERGE) {
					mode = "Merge";
				} else {
					mode = "Stereo";
				}
				mStartTime = new Date().getTime();
				mLog.println("start processing: " + mCurrentJob.getIOStream().getFileName() + " time " + currentTime() + " settings " + mSettings + " declick " + setting.getSensitivity() + " decrackle " + setting.getDeCrackle() + " " + algo + " " + level + " " + mode);
			}
			setWindowTitle(mCurrentJob.getIOStream());
			// Settings controls stay disabled while the thread runs. setProcessState re-enables
			// only the repair and resume controls when it stops.
			enableControls(false);
			mMenus.setStartLabel(false);
			mMenus.enableStartMenu(false);
			mDisplay.resetDisplay();
			mAbortButton.setEnabled(true);
			// The thread receives the shared buffers themselves. The extra high arrays are null
			// unless initExtraArrays succeeded earlier.
			mProcess = new Process(this, mCurrentJob.getIOStream(), mDisplay, mSoundBar, mLsamples, mRsamples, mLoriginal, mRoriginal, mBalance, mFlags, mLfixed, mRfixed, mLflags, mRflags, mLhiSamples, mRhiSamples, mLhiOriginal, mRhiOriginal, mLhiFixed, mRhiFixed);
			mProcess.start();
		} else if(mStatus == WORKING) {
			// Only raises the pause flag; nothing here stops the thread directly.
			mPauseProcess = true;
			setFocus();
		} else if(mStatus == WAITING_RESPONSE || mStatus == PLAY) {
			// Stops any playback before resuming. Fix controls and the edit menu are switched off,
			// and display auto-scaling is turned back on.
			if(mPlayButton.isEnabled() && mStatus == PLAY) {
				processPlayButton();
			}
			mMenus.enableStartMenu(false);
			enableFix(false);
			mPauseProcess = false;
			mAcceptButton.setEnabled(false);
			getMenus().disableEditMenu();
			mPlayButton.setEnabled(false);
			mAutoScaleCkbx.setSelected(true);

			// Releases the waiting process so it continues past the current repair.
			if(mProcess != null) {
				mProcess.unLock();
			}
		}
	}
	
	/**
	 * Reacts to a Choice selection using the layout from populateSettingsMenu. Separators at index
	 * 5, count-5 and count-2 cannot be chosen: the previous named setting is reselected, or
	 * USER_DEFINED when the values are unnamed. The lower two separators are only reset to
	 * USER_DEFINED in that unnamed case.
	 */
	protected final void processSettingsMenu() {
		UserSetting defaultSetting = null;
		int menuSize = mSettingsMenu.getItemCount();
		int selected = mSettingsMenu.getSelectedIndex();
		if(selected == 5 || selected == menuSize - 5 || selected == menuSize - 2) {
			if(mSettingsNamed) {
				mSettingsMenu.select(mSettings);
			} else if(selected == menuSize - 5 || selected == menuSize - 2) {
				mSettingsMenu.select(USER_DEFINED);
			}
		} else if(mSettingsMenu.getSelectedIndex() == STEREO_LP) {
			defaultSetting = getDefaultLP();
		} else if(mSettingsMenu.getSelectedIndex() == STEREO_BRASS) {
			defaultSetting = getDefaultBrass();
		} else if(mSettingsMenu.getSelectedIndex() == STEREO_PERCUSSION) {
			defaultSetting = getDefaultPercussion();
		} else if(mSettingsMenu.getSelectedIndex() == MONO_LP) {
			defaultSetting = getDefaultMono();
		} else if(mSettingsMenu.getSelectedIndex() == SHELLAC) {
			defaultSetting = getDefault78();
		} else if(mSettingsMenu.getSelectedIndex() == mSettingsMenu.getItemCount() - 4) {
			// pauseForDialog reports whether processing should resume after the dialog, and
			// processActionButton then resumes it.
			toFront();
			boolean acceptSettingsCmd = pauseForDialog();
			importSettings();
			if(acceptSettingsCmd) {
				processActionButton();
			}
		} else if(mSettingsMenu.getSelectedIndex() == mSettingsMenu.getItemCount() - 3) {
			// Export happens only when there is at least one user setting to write.
			if(getUserSettingsCount() > 0) {
				toFront();
				boolean acceptSettingsCmd = pauseForDialog();
				exportSettings(CRController.BUILD);
				if(acceptSettingsCmd) {
					processActionButton();
				}
			}
		} else if(mSettingsMenu.getSelectedIndex() == mSettingsMenu.getItemCount() - 1) {
			toFront();
			boolean acceptSettingsCmd = pauseForDialog();
			// The dialog may rename or delete settings, so the menu is rebuilt. The old name is
			// reselected only if it still exists; otherwise mSettings takes whatever item the
			// rebuilt menu has selected.
			new SettingsDialog(this, mSettings, CRController.USER_DEFINED);
			mPauseForDialog = false;
			populateSettingsMenu(mSettingsMenu, /*options*/ true);
			for (int i = 0; i < mSettingsMenu.getItemCount(); i++) {
				if(mSettings.equals(mSettingsMenu.getItem(i))) {
					mSettingsMenu.select(mSettings);
					break;
				}
			}
			mSettings = mSettingsMenu.getSelectedItem();
			if(acceptSettingsCmd) {
				processActionButton();
			}
		} else {
			// Any other item is a user setting chosen by name. The loop does not stop at a match,
			// so with duplicate names the last one wins.
			mSettings = mSettingsMenu.getSelectedItem();
			for (int i = 0; i < getUserSettingsCount(); i++) {
				UserSetting setting = (UserSetting)getUserSettingsAt(i);
				if(setting.getName().equals(mSettings)) {
					defaultSetting = setting;
				}
			}
		}
		// setValue on each slider fires stateChanged, which copies the value into the field and
		// the current job.
		if(defaultSetting != null) {
			mSettings = defaultSetting.getName();
			setMethodButtons(defaultSetting.getMethod());
			mSensitivityControl.setValue(defaultSetting.getSensitivity());
			mAutoRepairControl.setValue(defaultSetting.getAutoRepair());

			// order chosen so the decrackle alert only shows when the new setting has both pitch detection and decrackle on
			if(mDetectPitch) {
				mDetectPitch = defaultSetting.getDetectPitch();
				mDetectPitchCkbx.setSelected(mDetectPitch);					
				mDeCrackleControl.setValue(defaultSetting.getDeCrackle());					
			} else {
				mDeCrackleControl.setValue(defaultSetting.getDeCrackle());					
				mDetectPitch = defaultSetting.getDetectPitch();
				mDetectPitchCkbx.setSelected(mDetectPitch);
			}
			mReverse = defaultSetting.getReverse();
			mReverseCkbx.setSelected(mReverse);
			
			// A disabled mode checkbox means a mono file is open, and its forced mode must not be
			// replaced by the setting's mode.
			if(mModeCkbx.isEnabled()) {
				setModeCheckBox(defaultSetting.getMode());
			}
		}
		// This may change the selection: values that match a preset select that preset even if a
		// user setting with the same values was chosen.
		mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
	}
									  
	/**
	 * Saves the live values so restoreSettings can bring them back after the batch. It then moves
	 * auto-repair to its maximum. Because the slider's change event runs synchronously, the
	 * returned snapshot already holds auto-repair 100, which getAutoRepair reports as -1.
	 */
	protected final IUserSetting prepareBatchSetup() {
		mIJobHeader = new JobHeader();
		// save current latent settings
		mSensitivityLatent = mSensitivity;
		mDeCrackleLatent = mDeCrackle;
		mDetectPitchLatent = mDetectPitch;
		mReverseLatent = mReverse;
		mMethodLatent = mMethod;
		mModeLatent = mMode;
		mAutoRepairLatent = mAutoRepair;
		mAutoRepairControl.setValue(100);
		
		UserSetting setting = new UserSetting("");
		setting.updateSetting(mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);			
		return setting;
	}
	
	/**
	 * Reverses prepareBatchSetup through the controls, so the change handlers update the fields
	 * and the current job as they go.
	 */
	protected final void restoreSettings() {
		mSensitivityControl.setValue(mSensitivityLatent);
		setMethodButtons(mMethodLatent);
		mDeCrackleControl.setValue(mDeCrackleLatent);
		mDetectPitch = mDetectPitchLatent;
		mDetectPitchCkbx.setSelected(mDetectPitchLatent);
		mReverse = mReverseLatent;
		mReverseCkbx.setSelected(mReverseLatent);
		setModeCheckBox(mModeLatent);
		mAutoRepairControl.setValue(mAutoRepairLatent);
	}
	
	/**
	 * Factories the base class calls to build this application's own IO stream, panels, settings
	 * and shortcuts.
	 */
	protected final IOStreamBase getNewIOStream() {
		return new IOStream(this);
	}
	
	protected final ContentPanelBase getNewContentPanel() {
		return new ContentPanel(this);
	}
	
	protected final JobPanelBase getNewJobPanel(BatchDialog dlog, Job job) {
		return new JobPanel(this, dlog, job);
	}
	
	protected final IUserSetting getNewUserSetting(String name) {
		return new UserSetting(name);
	}
	
	protected final IShortcuts getNewShortcuts(int hPos, int vPos) {
		return new Shortcuts(this, hPos, vPos);
	}
	
	/**
	 * Builds the menus and controls and registers this controller for their events. Each slider is
	 * created before its label, because the label setters read the slider maximum.
	 * setMethodButtons runs only after all four radio buttons exist, since it indexes them.
	 */
	protected final void createInterface() {
		mMenus = new Menus(this, getSound(), mLoop);
		setMenuBar(mMenus.getMenuBar());
		
		ContentPanel panel = (ContentPanel)mContentPanel;
		mDisplay = new Display(this);
		mDisplay.addKeyListener(this);
		panel.addDisplay(mDisplay);
		
		mSoundBar = new SoundBar(this, mDisplay);
		mSoundBar.addKeyListener(this);
		panel.addSoundBar(mSoundBar);
		
		mDisplay.setSoundBar(mSoundBar);

		mDetectionGroupLabel = new Label(CRStrings.getString(3));
		panel.addDetectionGroupLabel(mDetectionGroupLabel);
		
		mAcceptButton = new Button(CRStrings.getString(2));
		mAcceptButton.setEnabled(false);
		mAcceptButton.setFocusable(false);
		mAcceptButton.addActionListener(this);
		mAcceptButton.addKeyListener(this);
		panel.addAcceptButton(mAcceptButton);
		
		mFixButton = new Button(CRStrings.getString(0));
		mFixButton.setEnabled(false);
		mFixButton.setFocusable(false);
		mFixButton.addActionListener(this);
		mFixButton.addKeyListener(this);
		panel.addFixButton(mFixButton);

		getMenus().disableEditMenu();
		
		createSettingsMenu();
		
		mSensitivityControl = new JSlider(JSlider.HORIZONTAL, 0, 100, mSensitivity);
		mSensitivityControl.setBackground(fillColor);
		mSensitivityControl.setFocusable(true);
		mSensitivityControl.addChangeListener(this);
		mSensitivityControl.addKeyListener(this);
		panel.addSensitivityControl(mSensitivityControl);
			
		mSensitivityLabel = new Label();
		setSensitivityLabel();
		panel.addSensitivityLabel(mSensitivityLabel);
						
		mDeCrackleControl = new JSlider(JSlider.HORIZONTAL, 0, 100, mDeCrackle);
		mDeCrackleControl.setBackground(fillColor);
		mDeCrackleControl.setFocusable(true);
		mDeCrackleControl.addChangeListener(this);
		mDeCrackleControl.addKeyListener(this);
		panel.addDeCrackleControl(mDeCrackleControl);

		mDeCrackleLabel = new Label();
		setDeCrackleLabel();
		panel.addDeCrackleLabel(mDeCrackleLabel);
		
		mAutoRepairControl = new JSlider(JSlider.HORIZONTAL, 0, 100, mAutoRepair);
		mAutoRepairControl.setBackground(fillColor);
		mAutoRepairControl.setFocusable(true);
		mAutoRepairControl.addChangeListener(this);
		mAutoRepairControl.addKeyListener(this);
		panel.addAutoRepairControl(mAutoRepairControl);
								
		mAutoRepairLabel = new Label();
		setAutoRepairLabel();
		panel.addAutoRepairLabel(mAutoRepairLabel);
			
		mDetectPitchCkbx = new UCheckBox(this, mDetectPitch, true);
		mDetectPitchCkbx.addKeyListener(this);
		panel.addDetectPitchCkbx(mDetectPitchCkbx);
		
		mDetectPitchLabel = new Label(CRStrings.getString(18));
		panel.addDetectPitchLabel(mDetectPitchLabel);
		
		mReverseCkbx = new UCheckBox(this, mReverse, true);
		mReverseCkbx.addKeyListener(this);
		panel.addReverseCkbx(mReverseCkbx);
		
		mReverseLabel = new Label(CRStrings.getString(19));
		panel.addReverseLabel(mReverseLabel);
		
		mMethodRdbtn = new RButton[4];
		for (int i = 0; i < 4; i++) {
			mMethodRdbtn[i] = new RButton(this, i == mMethod, true);
			mMethodRdbtn[i].addKeyListener(this);
			panel.addMethodRdbtn(mMethodRdbtn[i], i);
		}
		
		mSimpleLabel = new Label(CRStrings.getString(16));
		panel.addSimpleLabel(mSimpleLabel);
		
		mWaveletLabel = new Label(CRStrings.getString(17));
		panel.addWaveletLabel(mWaveletLabel);
		
		mX2Label = new Label("..x2");
		panel.addX2Label(mX2Label);
		
		mX3Label = new Label("..x3");
		panel.addX3Label(mX3Label);
				
		setMethodButtons(mMethod);
		
		// The box starts checked only for MERGE. A mono file disables it later through
		// setModeCheckBox.
		mModeCkbx = new UCheckBox(this, mMode == MERGE, true);
		mModeCkbx.addKeyListener(this);
		panel.addModeCkbx(mModeCkbx);
		
		mModeLabel = new Label(Strings.getString(Strings.MERGE));
		panel.addModeLabel(mModeLabel);
	
		if(mSetInitialDefaults) {
			setDefaults(/*set alerts*/false, /*keep perferences*/true, /*keep settings*/false);
		}
		super.createInterface();
	}

	/**
	 * Reapplies every translated text. The Fix button label depends on mCanUndo, so an available
	 * undo keeps its undo label.
	 */
	protected final void setLanguage(String language) {
		mLanguage = language;
		Strings.setLanguage(mLanguage);
		CRStrings.setLanguage(mLanguage);
		getMenus().setLanguage(getSound(), mStatus < WORKING, mLoop);
		
		mDetectionGroupLabel.setText(CRStrings.getString(3));
		mAcceptButton.setLabel(CRStrings.getString(2));
		if(mCanUndo) {
			mFixButton.setLabel(CRStrings.getString(1));
		} else {
			mFixButton.setLabel(CRStrings.getString(0));
		}
		mDetectPitchLabel.setText(CRStrings.getString(18));
		mReverseLabel.setText(CRStrings.getString(19));
		mSimpleLabel.setText(CRStrings.getString(16));
		mWaveletLabel.setText(CRStrings.getString(17));
		mModeLabel.setText(Strings.getString(Strings.MERGE));
		
		setSensitivityLabel();
		setAutoRepairLabel();
		setDeCrackleLabel();
		
		super.setLanguage(mLanguage);
	}
	
	/**
	 * Besides the base start state, this clears any pending fix or undo and disables Accept.
	 */
	protected final void setStartMode() {
		super.setStartMode();
		enableFix(false);
		getMenus().disableEditMenu();
		mAcceptButton.setEnabled(false);
	}
	
	public final void actionPerformed(ActionEvent e) {
		if(e.getSource() == mAcceptButton) {
			processAcceptButton();
		} else if(e.getSource() == mFixButton) {
			processFixButton();
		}
		super.actionPerformed(e);	
	}
	
	/**
	 * Only the Alt key is forwarded to the display, matching keyPressed.
	 */
	public final void keyReleased(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_ALT) {
			mDisplay.processKeyReleased(e);
		}
	}
	
	/**
	 * Shortcuts act only while the matching button is enabled. F applies a fix when no undo is
	 * available, and Z undoes one when it is.
	 */
	public final void keyPressed(KeyEvent e) {
		super.keyPressed(e);
		int keyCode = e.getKeyCode();
		if(keyCode == KeyEvent.VK_ALT) {
			mDisplay.processKeyPressed(e);
		} else if(keyCode == KeyEvent.VK_A && mAcceptButton.isEnabled()) {
			processAcceptButton();
		} else if(keyCode == KeyEvent.VK_F && mFixButton.isEnabled() && !mCanUndo) {
			processFixButton();
		} else if(keyCode == KeyEvent.VK_Z && mFixButton.isEnabled() && mCanUndo) {
			processFixButton();
		}
	}
	
	/**
	 * While mResetButtons is set, clicks from programmatic selection are ignored, and the base
	 * handler is skipped too. Otherwise the clicked button's index becomes the method.
	 */
	public final void radioButtonClicked(RButton radioButton) {
		if(mResetButtons) {
			return;
		} else {
			for (int i = 3; i >= 0; i--) {
				if(radioButton == mMethodRdbtn[i]) {
					setMethodButtons(i);
				}
			}
		}
		super.radioButtonClicked(radioButton);
	}

	/**
	 * The decrackle alert appears when pitch detection is turned on while decrackle is above zero,
	 * outside batch mode. Choosing "don't show" sets the flag so the alert stays off.
	 */
	public final void checkBoxChanged(UCheckBox checkBox) {
		if(checkBox == mDetectPitchCkbx) {
			mDetectPitch = mDetectPitchCkbx.isSelected();
			if(mDetectPitch && mDeCrackle > 0 && !mBatchMode) {
				if(mShowDecrackleAlert) {
					int result = new Alert(this, CRStrings.getString(29), /*warning*/ true).getDialogResponse();
					if((result & Alert.DONT_SHOW) != 0) {
						mShowDecrackleAlert = false;
					}	
		   	    }
            }
			
			mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
			
			if(mCurrentJob != null) {
				((UserSetting)mCurrentJob.getIUserSetting()).setDetectPitch(mDetectPitch);
			}
		}
		if(checkBox == mReverseCkbx) {
			mReverse = mReverseCkbx.isSelected();
			
			mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
			
			if(mCurrentJob != null) {
				((UserSetting)mCurrentJob.getIUserSetting()).setReverse(mReverse);
			}
		}
		// Ignored while setModeCheckBox is changing the box itself, so its forced mode, such as
		// MONO_IO, is not replaced by STEREO or MERGE.
		if(checkBox == mModeCkbx && !mResetButtons) {
			if(mModeCkbx.isSelected()) {
				mMode = MERGE;
			} else {
				mMode = STEREO;
			}
			mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
			if(mCurrentJob != null) {
				((UserSetting)mCurrentJob.getIUserSetting()).setMode(mMode);
			}
		}
		super.checkBoxChanged(checkBox);
	}
	
	/**
	 * Labels follow every slider movement. Settings are re-matched and copied to the job only once
	 * the user releases the slider, when getValueIsAdjusting is false.
	 */
	public final void stateChanged(ChangeEvent e) {
		if(e.getSource() == mSensitivityControl) {
			int oldValue = mSensitivity; 
			mSensitivity = mSensitivityControl.getValue();
			if(oldValue != mSensitivity) {
				setSensitivityLabel();
			}
			if(!mSensitivityControl.getValueIsAdjusting()) {
				mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
				if(mCurrentJob != null) {
					((UserSetting)mCurrentJob.getIUserSetting()).setSensitivity(mSensitivity);
				}
			}
		}
		if(e.getSource() == mDeCrackleControl) {
			int oldValue = mDeCrackle; 
			mDeCrackle = mDeCrackleControl.getValue();
			if(oldValue != mDeCrackle) {
				setDeCrackleLabel();
			}
			if(!mDeCrackleControl.getValueIsAdjusting()) {
				// Mirrors the check in checkBoxChanged, so the alert fires from whichever control
				// completes the pitch-on, decrackle-above-zero combination.
				if(mDetectPitch && mDeCrackle > 0 && !mBatchMode) {
					if(mShowDecrackleAlert) {
						int result = new Alert(this, CRStrings.getString(29), /*warning*/ true).getDialogResponse();
						if((result & Alert.DONT_SHOW) != 0) {
							mShowDecrackleAlert = false;
						}	
			   	    }
                }
				mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
				if(mCurrentJob != null) {
					((UserSetting)mCurrentJob.getIUserSetting()).setDeCrackle(mDeCrackle);
				}
			}
		}
		if(e.getSource() == mAutoRepairControl) {
			int oldValue = mAutoRepair; 
			mAutoRepair = mAutoRepairControl.getValue();
			if(oldValue != mAutoRepair) {
				setAutoRepairLabel();
			}
			// While a repair is waiting, moving auto-repair re-runs the fix at once. The maximum
			// maps to -1: releasing at 100 calls processFix(-1), and releasing at 30 calls
			// processFix(30). A successful fix makes undo available.
			if(mStatus == WAITING_RESPONSE && !mAutoRepairControl.getValueIsAdjusting()) {
				int autoRepair = mAutoRepair;
				if(autoRepair == mAutoRepairControl.getMaximum()) {
					autoRepair = -1;
				}
				if(((Display)mDisplay).processFix(autoRepair)) {
					mCanUndo = true;
					mFixButton.setLabel(CRStrings.getString(1));
					getMenus().enableFixMenu(false);				
				}
			}
			if(!mAutoRepairControl.getValueIsAdjusting()) {
				mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
				if(mCurrentJob != null) {
					((UserSetting)mCurrentJob.getIUserSetting()).setAutoRepair(mAutoRepair);
				}
			}
		}
		super.stateChanged(e);
	}
	
	// Dialogs or Alerts
	
	protected final void setDefaults(boolean setAlerts, boolean keepPreferences, boolean keepSettings) {
		if(setAlerts) {
			mShowUndoAlert = true;
			mShowDecrackleAlert = true;
			mShowCanScrollAlert = true;
		}
		super.setDefaults(setAlerts, keepPreferences, keepSettings);
	}

	/**
	 * Asks before scrolling only while a repair waits unapplied. Answering with the right-hand
	 * choice, No, cancels the scroll, and "don't show" suppresses the question afterwards.
	 */
	protected final boolean okToScroll() {
		boolean proceed = true;
		if(mShowCanScrollAlert) {
			if(mStatus == WAITING_RESPONSE) {
				if(getProcess().repairPending()) {
					Alert alert = new Alert(this, CRStrings.getString(35), Strings.getString(Strings.DLG_YES), Strings.getString(Strings.DLG_NO), /*showOption*/ true);
					int result = alert.getDialogResponse();
			        if((result & Alert.DONT_SHOW) != 0) {
			        	mShowCanScrollAlert = false;
			        }
			        if((result & Alert.RIGHT) != 0) {
			        	proceed = false;
			        }
				}
			}
		}
		return proceed;
	}

	// Sound
	
	protected final void setProcessState( int type, int channel) {
		if(type == WORKING) {
			if(mStatus != WORKING) {
				mStatus = WORKING;
				mActionButton.setLabel(Strings.getString(Strings.PAUSE));
			}
		} else if(!mAbortProcess) {
			mStatus = WAITING_RESPONSE;
			((Display)mDisplay).setManualRepair(type);
			mSoundBar.refresh(/*repaint*/ true, /*repaint*/ true);
			// While a dialog pause is in progress the resume controls stay disabled. Only
			// MANUAL_REPAIR enables Accept and Fix.
			if(!mPauseForDialog) {
				if(type == MANUAL_REPAIR) {
					mAcceptButton.setEnabled(true);
					mFixButton.setEnabled(true);
					getMenus().enableFixMenu(true);
				}
				mActionButton.setLabel(Strings.getString(Strings.RESUME));
				mMenus.enableStartMenu(true);
				setFocus();
			}
		}
	}
	
	// Other
	
	public final boolean settingsNamed(Choice menu, int Sensitivity, int DeCrackle, int AutoRepair, boolean DetectPitch, boolean Reverse, int Method, int Mode) {
		boolean settingsNamed = false;
			
		if(mDefaultLP.sameAs(Sensitivity, DeCrackle, AutoRepair, DetectPitch, Reverse, Method, Mode)) {
			menu.select(STEREO_LP);
			mSettings = menu.getSelectedItem();
			settingsNamed = true;
		} else if(mDefaultBrass.sameAs(Sensitivity, DeCrackle, AutoRepair, DetectPitch, Reverse, Method, Mode)) {
			menu.select(STEREO_BRASS);
			mSettings = menu.getSelectedItem();
			settingsNamed = true;
		} else if(mDefaultPercussion.sameAs(Sensitivity, DeCrackle, AutoRepair, DetectPitch, Reverse, Method, Mode)) {
			menu.select(STEREO_PERCUSSION);
			mSettings = menu.getSelectedItem();
			settingsNamed = true;
		} else if(mDefaultMono.sameAs(Sensitivity, DeCrackle, AutoRepair, DetectPitch, Reverse, Method, Mode)) {
			menu.select(MONO_LP);
			mSettings = menu.getSelectedItem();
			settingsNamed = true;
		} else if(mDefault78.sameAs(Sensitivity, DeCrackle, AutoRepair, DetectPitch, Reverse, Method, Mode)) {
			menu.select(SHELLAC);
			mSettings = menu.getSelectedItem();
			settingsNamed = true;
		} else if(mUserSettings.size() > 0) {
			UserSetting setting;
			for(int i = 0; i < mUserSettings.size(); i++) {
				setting = (UserSetting)mUserSettings.elementAt(i);
				if(setting.sameAs(Sensitivity, DeCrackle, AutoRepair, DetectPitch, Reverse, Method, Mode)) {
					menu.select(setting.getName());
					mSettings = setting.getName();
					settingsNamed = true;
					break;
				}
			}
		}
		if(!settingsNamed) {
			menu.select(USER_DEFINED);
			mSettings = menu.getSelectedItem();
		}
		return settingsNamed;
	}
	
	/**
	 * Applies the full fix (-1) if a repair is pending, then resumes the same way as the action
	 * button.
	 */
	public final void processAcceptButton() {
		if(mStatus == WAITING_RESPONSE && getProcess().repairPending()) {
			((Display)mDisplay).processFix(-1);
		}
		processActionButton();	
	}
		
	/**
	 * Toggles between fixing and undoing. A pending repair is fixed, which enables undo. Otherwise
	 * an available undo is reverted, and the Fix label and fix menu come back.
	 */
	public final void processFixButton() {
		if(mStatus == WAITING_RESPONSE || mStatus == PLAY) {
			if(getProcess().repairPending()) {
				if(((Display)mDisplay).processFix(-1)) {
					mCanUndo = true;
					mFixButton.setLabel(CRStrings.getString(1));
					getMenus().enableFixMenu(false);
				}
			} else if(mCanUndo) {
				((Display)mDisplay).processUndo();
				mCanUndo = false;
				mFixButton.setLabel(CRStrings.getString(0));
				getMenus().enableFixMenu(true);
			}
		}
	}
	
	/**
	 * Always clears the undo state and restores the Fix label, whatever the value.
	 */
	public final void enableFix(boolean value) {
		mFixButton.setLabel(CRStrings.getString(0));
		mFixButton.setEnabled(value);
		getMenus().enableFixMenu(value);
		mAcceptButton.setEnabled(value);
		mCanUndo = false;
	}

	/**
	 * Acts only when an undo was available; otherwise the controls are left unchanged.
	 */
	public final void discardRepair() {
		if(mCanUndo) {
			mFixButton.setLabel(CRStrings.getString(0));
			mFixButton.setEnabled(false);
			mAcceptButton.setEnabled(false);
			getMenus().disableEditMenu();
			mCanUndo = false;
		}
	}
	
	/**
	 * The maximum and zero show fixed texts, string 6 and string 5. Any value between them shows
	 * the prefix plus the number, for example string 4 followed by "35".
	 */
	public final void setSensitivityLabel() {
		if(mSensitivity == mSensitivityControl.getMaximum()) {
			mSensitivityLabel.setText(CRStrings.getString(6));
		} else if(mSensitivity == 0) {
			mSensitivityLabel.setText(CRStrings.getString(5));
		} else {
			String value = Integer.toString(mSensitivity);
			mSensitivityLabel.setText(CRStrings.getString(4) + value);
		}
		positionLabel(mSensitivityLabel, mSensitivityControl);
	}
	
	public final void setDeCrackleLabel() {
		if(mDeCrackle == mDeCrackleControl.getMaximum()) {
			mDeCrackleLabel.setText(CRStrings.getString(12));
		} else if(mDeCrackle == 0) {
			mDeCrackleLabel.setText(CRStrings.getString(11));
		} else {
			String value = Integer.toString(mDeCrackle);
			mDeCrackleLabel.setText(CRStrings.getString(10) + value);
		}
		positionLabel(mDeCrackleLabel, mDeCrackleControl);
	}
		
	public final void setAutoRepairLabel() {
		if(mAutoRepair == mAutoRepairControl.getMaximum()) {
			mAutoRepairLabel.setText(CRStrings.getString(9));
		} else if(mAutoRepair == 0) {
			mAutoRepairLabel.setText(CRStrings.getString(8));
		} else {
			String value = Integer.toString(mAutoRepair);
			mAutoRepairLabel.setText(CRStrings.getString(7) + value);
		}
		positionLabel(mAutoRepairLabel, mAutoRepairControl);
	}
	
	/**
	 * Sliders are not switched here; only the menu, checkboxes and radio buttons are, with their
	 * labels grayed to match. A mono job keeps the mode checkbox disabled even when everything
	 * else is enabled.
	 */
	protected void enableControls(boolean value) {
		mSettingsMenu.setEnabled(value);
		mMenus.enableSettingsMenu(value);
		mDetectPitchCkbx.setEnabled(value);
		mReverseCkbx.setEnabled(value);
		for (int i = 0; i < 4; i++) {
			mMethodRdbtn[i].setEnabled(value);	
		}
		mModeCkbx.setEnabled(value);
		if(value == true) {
			mDetectPitchLabel.setForeground(Color.black);
			mReverseLabel.setForeground(Color.black);
			mSimpleLabel.setForeground(Color.black);
			mWaveletLabel.setForeground(Color.black);
			mX2Label.setForeground(Color.black);
			mX3Label.setForeground(Color.black);
			mModeLabel.setForeground(Color.black);
		} else {
			mDetectPitchLabel.setForeground(Color.gray);
			mReverseLabel.setForeground(Color.gray);
			mSimpleLabel.setForeground(Color.gray);
			mWaveletLabel.setForeground(Color.gray);
			mX2Label.setForeground(Color.gray);
			mX3Label.setForeground(Color.gray);
			mModeLabel.setForeground(Color.gray);
		}
		if(mCurrentJob != null ) {
			UserSetting setting = (UserSetting)mCurrentJob.getIUserSetting();
			if(setting.getMode() == MONO_IO) {
				mModeCkbx.setEnabled(false);
				mModeLabel.setForeground(Color.gray);
			}
		}
	}

	//*********************************************************
	// Private Methods
	//*********************************************************
	
	private void setMethodButtons(int newMethod) {
		// Holding mResetButtons stops radioButtonClicked from reacting to the selections below.
		// The old button is cleared using mMethod before it is updated, so both the old and new
		// method must be 0 to 3.
		mResetButtons = true;
		mMethodRdbtn[mMethod].setSelected(false);
		mMethodRdbtn[newMethod].setSelected(true);
		mMethod = newMethod;
		if(mCurrentJob != null) {
			((UserSetting)mCurrentJob.getIUserSetting()).setMethod(mMethod);
		}
		mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		mResetButtons = false;
	}

	private void setModeCheckBox(int newMode) {
		// Holding mResetButtons makes checkBoxChanged ignore the setSelected below. The box shows
		// only MERGE as checked, and MONO_IO also disables it with a gray label.
		mResetButtons = true;
		mMode = newMode;
		mModeCkbx.setSelected(mMode == MERGE);
		if(mMode == MONO_IO) {
			mModeCkbx.setEnabled(false);
			mModeLabel.setForeground(Color.gray);
		} else {
			mModeCkbx.setEnabled(true);
			mModeLabel.setForeground(Color.black);
		}
		if(mCurrentJob != null) {
			((UserSetting)mCurrentJob.getIUserSetting()).setMode(mMode);
		}
		
		mSettingsNamed = settingsNamed(mSettingsMenu, mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch, mReverse, mMethod, mMode);
		mResetButtons = false;
	}
}
