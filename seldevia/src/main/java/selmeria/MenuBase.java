/*
 * Builds the application's AWT menu bar and turns each menu choice into a call on the Controller.
 * The constructor creates the File, optional Edit and Settings, Sound, Scale and Info menus, and
 * registers this object as the listener of every item it creates. It picks some items by platform
 * through the controller's isMacOS and isWindows checks. actionPerformed matches the event source
 * against the stored items. The public setters enable items or rewrite labels, and a leading "* "
 * marks the current choice. setLanguage repeats the constructor's label work under the same
 * platform tests, so the texts can be refreshed in place.
 */
package selmeria;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 * Subclasses must supply disableEditMenu; everything else about the bar is built and updated here.
 */
public abstract class	MenuBase implements ActionListener {

	/**
	 * Target of every forwarded action and the source of platform tests, the application name and
	 * the website address.
	 */
	private					Controller		mController;

	private					MenuBar			mMenuBar;

	private					Menu			mFileMenu;
	private					MenuItem		mOpenItem, mBatchItem, mMarkersItem,
											mStartItem, mPauseItem, mAbortItem;
	/**
	 * Set to false in the constructor; once setPeriodConsumed sets it, the next Abort action
	 * clears it instead of calling processAbortButton.
	 */
	private					boolean			mPeriodConsumed;
	private					MenuItem		mQuitItem;
	/**
	 * Both stay null unless the constructor gets showEditMenu true, which is why
	 * enableSettingsMenu, setLanguage and actionPerformed test for null first.
	 */
	protected				Menu			mEditMenu = null;
	protected				Menu			mSettingsMenu = null;
	/**
	 * actionPerformed indexes this from 0 up to the Settings menu's item count minus one, so while
	 * that menu exists and is enabled the array must be at least that long.
	 */
	protected 				MenuItem[]		mSettingsItem;

	private					Menu			mScaleMenu;
	/**
	 * Nine entries where index i is labelled 2^i:1 and bound to digit key i+1, e.g. index 3 is 8:1
	 * on key 4.
	 */
	private					MenuItem[]		mScaleItem;

	private					Menu			mSoundMenu;
	private					MenuItem		mPlayItem, mNoSoundItem, mNoiseItem, mSoundInItem, mSoundOutItem;
	private					MenuItem		mLoopItem;
	private					MenuItem		mMixerSettingsItem;

	private					Menu			mHelpMenu;
	/**
	 * The dialog submenu and its two items are created only on macOS; mPreferencesItem and
	 * mAboutItem are created only on other platforms, so the unused pair stays null.
	 */
	private					Menu			mDialogMenu;
	private					MenuItem		mNativeItem, mSwingItem;
	private					MenuItem		mPreferencesItem;
	private					MenuItem		mAboutItem;
	/**
	 * mWebsiteItem exists only on macOS or Windows; the registration and shortcuts items are
	 * always created.
	 */
	private					MenuItem		mRegistrationItem, mWebsiteItem, mShortcutsItem;


	/**
	 * soundMode and loop set the initial check marks, and showEditMenu adds the Edit and Settings
	 * menus. enableRegistration sets the Registration item's state. Menus join the bar in the
	 * order File, Edit, Settings, Sound, Scale, Info.
	 */
	public					MenuBase(Controller controller, int soundMode,
											boolean loop, boolean showEditMenu,
											boolean enableRegistration) {

		mController = controller;

		mMenuBar = new MenuBar();



		mFileMenu = new Menu(Strings.getString(Strings.FILE));

		mBatchItem = new MenuItem(Strings.getString(Strings.BATCH_SETUP), new MenuShortcut(KeyEvent.VK_B));
		mBatchItem.addActionListener(this);
		mFileMenu.add(mBatchItem);
		mBatchItem.setEnabled(true);

			mMarkersItem = new MenuItem(Strings.getString(Strings.BREAKPOINTS));
			mMarkersItem.addActionListener(this);
			mFileMenu.add(mMarkersItem);
			// Breakpoints starts disabled until enableMarkersItem turns it on.
			mMarkersItem.setEnabled(false);

		mFileMenu.addSeparator();

		mOpenItem = new MenuItem(Strings.getString(Strings.OPEN), new MenuShortcut(KeyEvent.VK_O));
		mOpenItem.addActionListener(this);
		mFileMenu.add(mOpenItem);

		// Created with an empty label because setStartLabel needs mStartItem assigned before it
		// can write the Start text.
		mStartItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_ENTER));
																		setStartLabel(true);
		// Start, Pause and Abort all begin disabled; enableOpenMenu and enableStartMenu switch
		// them later.
		mStartItem.setEnabled(false);
		mStartItem.addActionListener(this);
		mFileMenu.add(mStartItem);

		mPauseItem = new MenuItem(Strings.getString(Strings.PAUSE), new MenuShortcut(KeyEvent.VK_SPACE));
		mPauseItem.setEnabled(false);
		mPauseItem.addActionListener(this);
		mFileMenu.add(mPauseItem);

		mAbortItem = new MenuItem(Strings.getString(Strings.ABORT), new MenuShortcut(KeyEvent.VK_PERIOD));
		mAbortItem.setEnabled(false);
			mPeriodConsumed = false;
		mAbortItem.addActionListener(this);
		mFileMenu.add(mAbortItem);

		// Exit is made only off macOS, so mQuitItem stays null there and setLanguage guards it
		// with the same test.
		if (!mController.isMacOS()) {
			mQuitItem = new MenuItem(Strings.getString(Strings.EXIT));
			mQuitItem.addActionListener(this);
			mFileMenu.add(mQuitItem);
		}

		mMenuBar.add(mFileMenu);



		if (showEditMenu) {

			mEditMenu = new Menu(Strings.getString(Strings.EDIT));

			mMenuBar.add(mEditMenu);


			mSettingsMenu = new Menu(Strings.getString(Strings.SETTINGS));
			mMenuBar.add(mSettingsMenu);
		}



		mSoundMenu = new Menu(Strings.getString(Strings.SOUND));

		mPlayItem = new MenuItem(Strings.getString(Strings.PLAY)+"/"+Strings.getString(Strings.STOP)+
												" ("+Strings.getString(Strings.SHORTCUTS6)+")");
		mPlayItem.addActionListener(this);
		mPlayItem.setEnabled(false);
		mSoundMenu.add(mPlayItem);

		mSoundMenu.addSeparator();

		// The four sound-mode items start with empty labels; setSoundMenu below writes their
		// texts, and a mode matching none of its cases would leave them empty.
		mNoSoundItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_X));
		mNoSoundItem.addActionListener(this);
		mSoundMenu.add(mNoSoundItem);

		mNoiseItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_N));
		mNoiseItem.addActionListener(this);
		mSoundMenu.add(mNoiseItem);

		mSoundInItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_I));
		mSoundInItem.addActionListener(this);
		mSoundMenu.add(mSoundInItem);

		mSoundOutItem = new MenuItem("", new MenuShortcut(KeyEvent.VK_J));
		mSoundOutItem.addActionListener(this);
		mSoundMenu.add(mSoundOutItem);

		// Must come after all four sound items exist, since it relabels each of them.
		setSoundMenu(soundMode);

		mSoundMenu.addSeparator();

		mLoopItem = new MenuItem(Strings.getString(Strings.LOOP), new MenuShortcut(KeyEvent.VK_L));
		mLoopItem.addActionListener(this);
		// setLoopMenu needs mLoopItem assigned, so the label is set right after creation and
		// before the item joins the menu.
		setLoopMenu(loop);
		mSoundMenu.add(mLoopItem);

		mSoundMenu.addSeparator();

		mMixerSettingsItem = new MenuItem(Strings.getString(Strings.MIXER_SETTINGS));
		mMixerSettingsItem.addActionListener(this);
		mSoundMenu.add(mMixerSettingsItem);

		mMenuBar.add(mSoundMenu);



		mScaleMenu = new Menu(Strings.getString(Strings.SCALE));

		mScaleItem = new MenuItem[9];

		mScaleItem[0] = new MenuItem("1:1", new MenuShortcut(KeyEvent.VK_1));
		mScaleItem[1] = new MenuItem("2:1", new MenuShortcut(KeyEvent.VK_2));
		mScaleItem[2] = new MenuItem("4:1", new MenuShortcut(KeyEvent.VK_3));
		mScaleItem[3] = new MenuItem("8:1", new MenuShortcut(KeyEvent.VK_4));
		mScaleItem[4] = new MenuItem("16:1", new MenuShortcut(KeyEvent.VK_5));
		mScaleItem[5] = new MenuItem("32:1", new MenuShortcut(KeyEvent.VK_6));
		mScaleItem[6] = new MenuItem("64:1", new MenuShortcut(KeyEvent.VK_7));
		mScaleItem[7] = new MenuItem("128:1", new MenuShortcut(KeyEvent.VK_8));
		mScaleItem[8] = new MenuItem("256:1", new MenuShortcut(KeyEvent.VK_9));

		for (int i = 0; i < 9; i++) {
			mScaleItem[i].addActionListener(this);
			mScaleMenu.add(mScaleItem[i]);
		}

		mMenuBar.add(mScaleMenu);



		mHelpMenu = new Menu(Strings.getString(Strings.INFO));

		if (!mController.isMacOS()) {
			// The About text is the localized prefix followed by the controller's application
			// name.
			mAboutItem = new MenuItem(Strings.getString(Strings.ABOUT) + mController.getApplicationName());
			mAboutItem.addActionListener(this);
			mHelpMenu.add(mAboutItem);
		}

		mRegistrationItem = new MenuItem(Strings.getString(Strings.REGISTRATION), new MenuShortcut(KeyEvent.VK_R));
		mRegistrationItem.addActionListener(this);
		mRegistrationItem.setEnabled(enableRegistration);
		mHelpMenu.add(mRegistrationItem);

		if (mController.isMacOS() || mController.isWindows()) {
			mWebsiteItem = new MenuItem(Strings.getString(Strings.WEBSITE));
			mWebsiteItem.addActionListener(this);
			mWebsiteItem.setEnabled(true);
			mHelpMenu.add(mWebsiteItem);
		}

		mHelpMenu.addSeparator();


		// On macOS the Info menu gets a submenu to choose Apple or Swing file dialogs. Elsewhere
		// it gets a Preferences item instead.
		if (mController.isMacOS()) {

			mDialogMenu = new Menu(Strings.getString(Strings.FILE_DIALOGS));

			mNativeItem = new MenuItem("  Apple");
			mNativeItem.addActionListener(this);
			mDialogMenu.add(mNativeItem);
			mSwingItem = new MenuItem("  Swing");
			mSwingItem.addActionListener(this);
			mDialogMenu.add(mSwingItem);

			mHelpMenu.add(mDialogMenu);

		} else {

			mPreferencesItem = new MenuItem(Strings.getString(Strings.PREFS), new MenuShortcut(KeyEvent.VK_E));
			mPreferencesItem.addActionListener(this);
			mHelpMenu.add(mPreferencesItem);
		}



		mShortcutsItem = new MenuItem(Strings.getString(Strings.SHORTCUTS), new MenuShortcut(KeyEvent.VK_K));
		mShortcutsItem.addActionListener(this);
		mHelpMenu.add(mShortcutsItem);

		mMenuBar.add(mHelpMenu);
	}


	public final MenuBar	getMenuBar() {

		return mMenuBar;
	}


	/**
	 * Arms the one-shot flag that makes the next Abort action do nothing but clear it.
	 */
	public final void		setPeriodConsumed() {
		mPeriodConsumed = true;
	}


	/**
	 * Switches between idle and running states. true enables Batch and Open and disables Start and
	 * Abort, and false does the reverse. Pause is disabled in both cases.
	 */
	public final void		enableOpenMenu(boolean enabled) {

		mBatchItem.setEnabled(enabled);
		mOpenItem.setEnabled(enabled);
		mStartItem.setEnabled(!enabled);
		mPauseItem.setEnabled(false);
		mAbortItem.setEnabled(!enabled);
	}


	/**
	 * Disables only Batch and Open, leaving Start, Pause and Abort as they were.
	 */
	public final void		disableBatchMenu() {
		mBatchItem.setEnabled(false);
		mOpenItem.setEnabled(false);
	}


	/**
	 * Keeps Start and Pause opposite: enabling Start disables Pause and vice versa.
	 */
	public final void		enableStartMenu(boolean enabled) {

		mStartItem.setEnabled(enabled);
		mPauseItem.setEnabled(!enabled);
	}


	public final void		enableMarkersItem(boolean enabled) {

		mMarkersItem.setEnabled(enabled);
	}


	/**
	 * Does nothing when no Settings menu was built. Otherwise it sets each item's state, not the
	 * menu's own, which actionPerformed checks separately.
	 */
	public final void		enableSettingsMenu(boolean enabled) {

		if (mSettingsMenu != null) {

			int	numItems = mSettingsMenu.getItemCount();

			for (int i = 0; i < numItems; i++) {
				mSettingsMenu.getItem(i).setEnabled(enabled);
			}
		}
	}


	/**
	 * Applies one state to Play, the four sound-mode items and Loop; Mixer Settings is left alone.
	 */
	public final void		enableSoundMenu(boolean enabled) {

		mPlayItem.setEnabled(enabled);
		mNoSoundItem.setEnabled(enabled);
		mNoiseItem.setEnabled(enabled);
		mSoundInItem.setEnabled(enabled);
		mSoundOutItem.setEnabled(enabled);
		mLoopItem.setEnabled(enabled);
	}


	public final void		enableMixerSettingsItem(boolean enabled) {

		mMixerSettingsItem.setEnabled(enabled);
	}


	public final void		enablePlayMenu(boolean enabled) {

		mPlayItem.setEnabled(enabled);
	}


	public abstract void	disableEditMenu();


	/**
	 * Re-reads every label through Strings after a language change. soundMode, start and loop are
	 * needed because the check marks and the Start/Resume text are rebuilt from scratch. The
	 * platform tests mirror the constructor, so only items that exist are relabelled.
	 */
	public void				setLanguage(int soundMode, boolean start, boolean loop) {

		mFileMenu.setLabel(Strings.getString(Strings.FILE));

		mBatchItem.setLabel(Strings.getString(Strings.BATCH_SETUP));
		mMarkersItem.setLabel(Strings.getString(Strings.BREAKPOINTS));
		mOpenItem.setLabel(Strings.getString(Strings.OPEN));
																		setStartLabel(start);
		mPauseItem.setLabel(Strings.getString(Strings.PAUSE));
		mAbortItem.setLabel(Strings.getString(Strings.ABORT));

		if (!mController.isMacOS()) {
			mQuitItem.setLabel(Strings.getString(Strings.EXIT));
		}

		if (mEditMenu != null) {
			mEditMenu.setLabel(Strings.getString(Strings.EDIT));
		}

		if (mSettingsMenu != null) {
			mSettingsMenu.setLabel(Strings.getString(Strings.SETTINGS));
		}

		mSoundMenu.setLabel(Strings.getString(Strings.SOUND));

		mPlayItem.setLabel(Strings.getString(Strings.PLAY)+"/"+Strings.getString(Strings.STOP)+
						" ("+Strings.getString(Strings.SHORTCUTS6)+")");
																		setSoundMenu(soundMode);
																		setLoopMenu(loop);
		mMixerSettingsItem.setLabel(Strings.getString(Strings.MIXER_SETTINGS));

		mScaleMenu.setLabel(Strings.getString(Strings.SCALE));

		mHelpMenu.setLabel(Strings.getString(Strings.INFO));

		// mAboutItem is relabelled in the non-macOS branch because it is only created there.
		if (mController.isMacOS()) {
			mDialogMenu.setLabel(Strings.getString(Strings.FILE_DIALOGS));
		} else {
			mPreferencesItem.setLabel(Strings.getString(Strings.PREFS));
			mAboutItem.setLabel(Strings.getString(Strings.ABOUT)+mController.getApplicationName());
		}

		mRegistrationItem.setLabel(Strings.getString(Strings.REGISTRATION));
		if (mController.isMacOS() || mController.isWindows()) {
			mWebsiteItem.setLabel(Strings.getString(Strings.WEBSITE));
		}
		mShortcutsItem.setLabel(Strings.getString(Strings.SHORTCUTS));
	}


	/**
	 * The tests form no else chain; each compares the source with one stored item, so fields left
	 * null on this platform never match.
	 */
	public void				actionPerformed(ActionEvent e) {

		if (e.getSource() == mBatchItem) {

			mController.processBatchSetup(null);
		}

		if (e.getSource() == mMarkersItem) {

			mController.setMarkerDialog(true);
		}

		if (e.getSource() == mOpenItem) {

			// Open, Start and Pause all call the same processActionButton.
			mController.processActionButton();
		}

		if (e.getSource() == mStartItem) {

			mController.processActionButton();
		}

		if (e.getSource() == mPauseItem) {

			mController.processActionButton();
		}

		if (e.getSource() == mAbortItem) {

			// a period key already handled elsewhere only resets the flag
			if (mPeriodConsumed) {
				mPeriodConsumed = false;
			} else {
				mController.processAbortButton();
			}
		}

		if (e.getSource() == mQuitItem) {

			mController.processQuit();
		}

		// Settings items count only while the Settings menu itself is enabled. The chosen item's
		// label is selected in the controller's settings menu before processSettingsMenu runs.
		if (mSettingsMenu != null && mSettingsMenu.isEnabled()) {

			for (int i = 0; i < mSettingsMenu.getItemCount(); i++) {
				
				if (e.getSource() == mSettingsItem[i]) {
	
					mController.getSettingsMenu().select(mSettingsItem[i].getLabel());
					mController.processSettingsMenu();
				}
			}
		}

		// The item index is passed straight through, so choosing 16:1 sends 4.
		for (int i = 0; i < 9; i++) {

			if (e.getSource() == mScaleItem[i]) {

				mController.processHorizontalScale(i);
			}
		}

		if (e.getSource() == mPlayItem) {

			mController.processPlayButton();
		}

		if (e.getSource() == mNoSoundItem) {

			mController.setSoundButtons(Controller.NO_SOUND);
		}


		if (e.getSource() == mNoiseItem) {

			mController.setSoundButtons(Controller.NOISE);
		}

		if (e.getSource() == mSoundInItem) {

			mController.setSoundButtons(Controller.SOUND_IN);
		}

		if (e.getSource() == mSoundOutItem) {

			mController.setSoundButtons(Controller.SOUND_OUT);
		}

		if (e.getSource() == mLoopItem) {

			mController.changeLoopFromMenu();
		}

		if (e.getSource() == mMixerSettingsItem) {

			mController.processMixerSettings();
		}

		if (e.getSource() == mRegistrationItem) {

			mController.processRegistration();

		}

		if (e.getSource() == mWebsiteItem) {

			mController.goToWebsite(mController.getWebsiteURL());

		}

		if (e.getSource() == mPreferencesItem) {

			mController.processPreferences();

		}

		// The dialog setting changes only when the chosen kind differs from the current one.
		if (e.getSource() == mNativeItem && !mController.getNativeDialogs()) {

			mController.setNativeDialogs(true);

		}

		if (e.getSource() == mSwingItem && mController.getNativeDialogs()) {

			mController.setNativeDialogs(false);

		}

		if (e.getSource() == mAboutItem) {

			mController.processAbout();
		}

		if (e.getSource() == mShortcutsItem) {

			mController.processShortcuts();
		}
	}


	/**
	 * The selected mode's item gets "* " and the others two spaces, keeping the texts aligned. A
	 * mode matching no case changes no label.
	 */
	public final void		setSoundMenu(int mode) {

		switch (mode) {

			case	Controller.NO_SOUND:

				mNoSoundItem.setLabel("* "+Strings.getString(Strings.NO_SOUND));
				mNoiseItem.setLabel("  "+Strings.getString(Strings.NOISE));
				mSoundInItem.setLabel("  "+Strings.getString(Strings.SOUND_IN));
				mSoundOutItem.setLabel("  "+Strings.getString(Strings.SOUND_OUT));
				break;

			case	Controller.NOISE:

				mNoSoundItem.setLabel("  "+Strings.getString(Strings.NO_SOUND));
				mNoiseItem.setLabel("* "+Strings.getString(Strings.NOISE));
				mSoundInItem.setLabel("  "+Strings.getString(Strings.SOUND_IN));
				mSoundOutItem.setLabel("  "+Strings.getString(Strings.SOUND_OUT));
				break;

			case	Controller.SOUND_IN:

				mNoSoundItem.setLabel("  "+Strings.getString(Strings.NO_SOUND));
				mNoiseItem.setLabel("  "+Strings.getString(Strings.NOISE));
				mSoundInItem.setLabel("* "+Strings.getString(Strings.SOUND_IN));
				mSoundOutItem.setLabel("  "+Strings.getString(Strings.SOUND_OUT));
				break;

			case	Controller.SOUND_OUT:

				mNoSoundItem.setLabel("  "+Strings.getString(Strings.NO_SOUND));
				mNoiseItem.setLabel("  "+Strings.getString(Strings.NOISE));
				mSoundInItem.setLabel("  "+Strings.getString(Strings.SOUND_IN));
				mSoundOutItem.setLabel("* "+Strings.getString(Strings.SOUND_OUT));
				break;
		}
	}


	public final void		setLoopMenu(boolean loop) {

		if (loop) {
			mLoopItem.setLabel("* "+Strings.getString(Strings.LOOP));
		} else {
			mLoopItem.setLabel("  "+Strings.getString(Strings.LOOP));
		}
	}


	/**
	 * true shows Start, false shows Resume.
	 */
	public final void		setStartLabel(boolean start) {

		if (start) {
			mStartItem.setLabel(Strings.getString(Strings.START));
		} else {
			mStartItem.setLabel(Strings.getString(Strings.RESUME));
		}
	}


	/**
	 * Resets all nine labels with two leading spaces, then replaces those two characters of entry
	 * sel with "* ", e.g. sel 2 turns "  4:1" into "* 4:1". A sel outside 0..8 throws
	 * ArrayIndexOutOfBoundsException after the reset.
	 */
	public final void		setScaleMenu(int sel) {

		mScaleItem[0].setLabel("  1:1");
		mScaleItem[1].setLabel("  2:1");
		mScaleItem[2].setLabel("  4:1");
		mScaleItem[3].setLabel("  8:1");
		mScaleItem[4].setLabel("  16:1");
		mScaleItem[5].setLabel("  32:1");
		mScaleItem[6].setLabel("  64:1");
		mScaleItem[7].setLabel("  128:1");
		mScaleItem[8].setLabel("  256:1");

		String		label = mScaleItem[sel].getLabel();
		int			length = label.length();
		mScaleItem[sel].setLabel("* "+label.substring(2, length));

		label = null;
	}


	/**
	 * Acts only on macOS, where the two items exist, marking the active dialog kind with "* ".
	 */
	public final void		setDialogsLabel(boolean nativeDialogs) {

		if (mController.isMacOS()) {

			if (nativeDialogs) {
				mNativeItem.setLabel("* Apple");
				mSwingItem.setLabel("  Swing");
			} else {
				mNativeItem.setLabel("  Apple");
				mSwingItem.setLabel("* Swing");
			}
		}
	}
}
