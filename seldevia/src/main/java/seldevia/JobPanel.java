/*
 * Builds one row of the batch dialog for a single job: two 0 to 100 sliders with value labels, two
 * checkboxes, four mutually exclusive method buttons, a mode checkbox and the inherited settings
 * menu, all placed at fixed pixel positions by the panel itself. Each control edit is copied into
 * a field and into the job's UserSetting, and then settingsNamed reconciles the menu with the
 * seven current values, with its result kept in mSettingsNamed. Choosing a menu entry works the
 * other way, loading a stored UserSetting into the fields and controls. The flags
 * mSettingsAdjusting and mResetButtons mark updates made in code, so the callbacks those updates
 * trigger either skip reconciliation or return early.
 */
package seldevia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import selmeria.Alert;
import selmeria.BatchDialog;
import selmeria.Controller;
import selmeria.Job;
import selmeria.JobPanelBase;
import selmeria.RButton;
import selmeria.RListener;
import selmeria.UCheckBox;
import selmeria.UListener;

public final class JobPanel extends JobPanelBase implements
	RListener, UListener, LayoutManager, ChangeListener
{
	private CRController mSeldeVia;
	private JSlider mSensitivityControl;
	private Label mSensitivityLabel;
	private int mSensitivity;
	private JSlider mDeCrackleControl;
	private Label mDeCrackleLabel;
	private int mDeCrackle;
	private int mAutoRepair;
	private boolean mDetectPitch;
	private boolean mReverse;
	private int mMethod;
	private int mMode;
	private UCheckBox mDetectPitchCkbx;
	private UCheckBox mReverseCkbx;
	private RButton[] mMethodRdbtn;
	private UCheckBox mModeCkbx;
	/**
	 * True while processSettingsMenu pushes preset values into the sliders, so stateChanged does
	 * not reconcile the menu against half-applied values.
	 */
	private boolean mSettingsAdjusting;
	/**
	 * True while button selection is changed in code, so radioButtonClicked ignores the clicks
	 * this produces.
	 */
	private boolean mResetButtons;


	public JobPanel( Controller c, BatchDialog d, Job j )
	{
		super( c, d, j );
		mSettingsAdjusting = false;
		mResetButtons = false;
		mSeldeVia = (CRController) c;
		// The job gets its own UserSetting, while the starting values are read from the dialog's
		// setting instead.
		mJob.addIUserSetting( new UserSetting("") );
		UserSetting us = (UserSetting) mBatchDialog.getIUserSetting();

		// Sensitivity slider control
		mSensitivity = us.getSensitivity();
		mSensitivityControl = new JSlider( JSlider.HORIZONTAL, 0, 100, mSensitivity );
		mSensitivityControl.setBackground( Controller.fillColor );
		mSensitivityControl.setFocusable( true );
		mSensitivityControl.addChangeListener( this );
		add( mSensitivityControl );
		mSensitivityLabel = new Label( Integer.toString( mSensitivity ) );
		add( mSensitivityLabel );

		// De-crackle slider control
		mDeCrackle = us.getDeCrackle();
		mDeCrackleControl = new JSlider( JSlider.HORIZONTAL, 0, 100, mDeCrackle );
		mDeCrackleControl.setBackground( Controller.fillColor );
		mDeCrackleControl.setFocusable( true );
		mDeCrackleControl.addChangeListener( this );
		add( mDeCrackleControl );
		mDeCrackleLabel = new Label( Integer.toString( mDeCrackle ) );
		add( mDeCrackleLabel );

		// Detect pitch checkbox
		mDetectPitch = us.getDetectPitch();
		mDetectPitchCkbx = new UCheckBox( this, mDetectPitch, true );
		add( mDetectPitchCkbx );

		// Reverse direction checkbox
		mReverse = us.getReverse();
		mReverseCkbx = new UCheckBox( this, mReverse, true );
		add( mReverseCkbx );

		// Automatic repair level
		mAutoRepair = 100;

		// Method radio buttons
		mMethod = us.getMethod();
		// There are four method buttons and mMethod indexes this array, so method values must lie
		// in 0 to 3.
		mMethodRdbtn = new RButton[ 4 ];
		for ( int i=0; i < 4; ++i )
		{
			mMethodRdbtn[i] = new RButton( this, i == mMethod, true );
			add( mMethodRdbtn[i] );
		}

		// Mode checkbox; mono files get mode 2 and a disabled checkbox
		boolean isStereo = j.getIOStream().getStereoFile();
		// Mono files are fixed to MONO_IO whatever the dialog setting says, and stereo files fall
		// back to STEREO for any stored mode other than MERGE.
		if ( !isStereo ) mMode = CRController.MONO_IO;
		else mMode = (us.getMode() == CRController.MERGE) ? CRController.MERGE : CRController.STEREO;
		mModeCkbx = new UCheckBox( this, mMode == CRController.MERGE, true );
		if ( !isStereo ) mModeCkbx.setEnabled( false );
		add( mModeCkbx );

		// Settings menu
		if ( mSettingsMenu.getItemCount() == 5 )
			mSettingsMenu.addItem( "---" );
		// The separator added just above sits at index 5, which processSettingsMenu handles
		// separately; settingsNamed then matches the menu to the starting values.
		mSettingsNamed = mSeldeVia.settingsNamed(
				mSettingsMenu, mSensitivity, mDeCrackle,
				mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );

		// Store the initial settings in the job
		((UserSetting) mJob.getIUserSetting()).updateSetting(
			mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch,
			mReverse, mMethod, mMode );

		setLayout( this );
	}


	public void dispose()
	{
		mSeldeVia = null;

		mSensitivityControl = null;
		mSensitivityLabel = null;
		mDeCrackleControl = null;
		mDeCrackleLabel = null;
		mDetectPitchCkbx = null;
		mReverseCkbx = null;

		for ( int i=0; i < 4; ++i )
		{
			mMethodRdbtn[i].dispose();
			mMethodRdbtn[i] = null;
		}
		mMethodRdbtn = null;
		mModeCkbx = null;
		// The handlers read these fields, so none of them may run once the panel is disposed.
		mSettings = null;

		super.dispose();
	}


	// LayoutManager
	public void addLayoutComponent( String name, Component comp ) {}
	public void removeLayoutComponent( Component comp ) {}

	public Dimension preferredLayoutSize( Container target ) { return Controller.DIM0; }
	public Dimension minimumLayoutSize( Container target ) { return Controller.DIM0; }

	/**
	 * Positions are fixed pixels, and getSpc1 widens the small boxes to the left so their right
	 * edges stay put: the pitch box always spans 481 - spc1 to 499, and method button 2 starts at
	 * 525 - spc1 + 36.
	 */
	public void layoutContainer( Container target )
	{
		int height = getSize().height;
		int width = getSize().width;
		int spc1 = Controller.getSpc1();
		int spc4 = Controller.getSpc4();
		mFileNameLabel.setBounds( 10, 4, 180, 18 );
		// The sliders are 22 pixels tall and are raised by getSpc4 pixels.
		mSensitivityControl.setBounds( 195, 3 - spc4, 110, 22 );
		mSensitivityLabel.setBounds( 305, 4, 32, 18 );
		mDeCrackleControl.setBounds( 340, 3 - spc4, 110, 22 );
		mDeCrackleLabel.setBounds( 450, 4, 32, 18 );
		mDetectPitchCkbx.setBounds( 481 - spc1, 4, 18 + spc1, 18 );
		mReverseCkbx.setBounds( 501 - spc1, 4, 18 + spc1, 18 );
		for ( int i=0; i < 4; ++i ) mMethodRdbtn[i].setBounds( 525 - spc1 + 18*i, 4, 18 + spc1, 18 );
		mModeCkbx.setBounds( 603 - spc1, 4, 18 + spc1, 18 );
		mSettingsMenu.setBounds( 629, 0, 110, 24 );
	}


	/**
	 * Each child takes the panel's current background before painting, so a background change on
	 * the panel shows across the whole row.
	 */
	public void paint( Graphics g )
	{
		mFileNameLabel.setBackground( getBackground() );
		mSensitivityControl.setBackground( getBackground() );
		mSensitivityLabel.setBackground( getBackground() );
		mDeCrackleControl.setBackground( getBackground() );
		mDeCrackleLabel.setBackground( getBackground() );
		mDetectPitchCkbx.setBackground( getBackground() );
		mReverseCkbx.setBackground( getBackground() );
		for ( int i=0; i < 4; ++i ) mMethodRdbtn[i].setBackground( getBackground() );
		mModeCkbx.setBackground( getBackground() );
		mSettingsMenu.setBackground( getBackground() );

		super.paint( g );
	}

	// ChangeListener actions

	public void stateChanged( ChangeEvent e )
	{
		// A slider event stores the new value only when it differs from the field, so a setValue
		// call made after the field is already updated, as in processSettingsMenu, changes nothing
		// else.
		if ( e.getSource() == mSensitivityControl )
		{
			if ( mSensitivity != mSensitivityControl.getValue() )
			{
				mSensitivity = mSensitivityControl.getValue();
				mSensitivityLabel.setText( Integer.toString(mSensitivity) );
				((UserSetting) mJob.getIUserSetting()).setSensitivity( mSensitivity );
			}

			// Menu reconciliation waits until the drag ends and is skipped while a menu choice is
			// being applied.
			if ( ! mSensitivityControl.getValueIsAdjusting() && ! mSettingsAdjusting )
				mSettingsNamed = mSeldeVia.settingsNamed(
					mSettingsMenu, mSensitivity, mDeCrackle,
					mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );
		}

		if ( e.getSource() == mDeCrackleControl )
		{
			if ( mDeCrackle != mDeCrackleControl.getValue() )
			{
				mDeCrackle = mDeCrackleControl.getValue();
				mDeCrackleLabel.setText( Integer.toString(mDeCrackle) );
				((UserSetting) mJob.getIUserSetting()).setDeCrackle( mDeCrackle );
			}

			if ( ! mDeCrackleControl.getValueIsAdjusting() && ! mSettingsAdjusting )
			{
				// Warns when de-crackle is above 0 while pitch detection is on; a response
				// carrying the DONT_SHOW bit turns this warning off in the controller.
				if ( mDetectPitch && mDeCrackle > 0 && mSeldeVia.getShowDecrackleAlert() )
				{
					Alert alert = new Alert( mSeldeVia, CRStrings.getString(29), true );
					if ( (alert.getDialogResponse() & Alert.DONT_SHOW) != 0 )
						mSeldeVia.setShowDecrackleAlert ( false );
				}
				mSettingsNamed = mSeldeVia.settingsNamed(
					mSettingsMenu, mSensitivity, mDeCrackle,
					mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );
			}
		}

		// This runs for every slider event, including the intermediate values sent during a drag.
		mBatchDialog.disableRemoveJobPanel();
	}


	// RButton actions
	public void radioButtonClicked( RButton rb )
	{
		// Ignore clicks caused by programmatic selection
		if ( mResetButtons ) return;

		// setMethodButtons is called only for the button that matches rb, so an unknown source
		// leaves mMethod as it was.
		mResetButtons = true;
		for ( int i=0; i < 4; ++i )
			if ( rb == mMethodRdbtn[i] ) setMethodButtons( i );

		((UserSetting) mJob.getIUserSetting()).setMethod( mMethod );
		mSettingsNamed = mSeldeVia.settingsNamed(
			mSettingsMenu, mSensitivity, mDeCrackle,
			mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );
		mBatchDialog.disableRemoveJobPanel();
		mResetButtons = false;
	}


	// UCheckBox actions
	public void checkBoxChanged( UCheckBox ckb )
	{
		if ( ckb == mDetectPitchCkbx )
		{
			mDetectPitch = mDetectPitchCkbx.isSelected();

			((UserSetting) mJob.getIUserSetting()).setDetectPitch( mDetectPitch );
			mSettingsNamed = mSeldeVia.settingsNamed(
				mSettingsMenu, mSensitivity, mDeCrackle,
				mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );

			// This is the same warning as in stateChanged, raised here when pitch detection is
			// switched on while de-crackle is above 0.
			if ( mDetectPitch && mDeCrackle > 0 && mSeldeVia.getShowDecrackleAlert() )
			{
				Alert alert = new Alert( mSeldeVia, CRStrings.getString(29), true );
				if ( (alert.getDialogResponse() & Alert.DONT_SHOW) != 0 )
					mSeldeVia.setShowDecrackleAlert ( false );
			}
		}

		if ( ckb == mReverseCkbx )
		{
			mReverse = mReverseCkbx.isSelected();

			((UserSetting) mJob.getIUserSetting()).setReverse( mReverse );
			mSettingsNamed = mSeldeVia.settingsNamed(
				mSettingsMenu, mSensitivity, mDeCrackle,
				mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );
		}

		if ( ckb == mModeCkbx )
		{
			// The checkbox is disabled for mono files, so this yields only MERGE or STEREO.
			mMode = (mModeCkbx.isSelected()) ? CRController.MERGE : CRController.STEREO;

			((UserSetting) mJob.getIUserSetting()).setMode( mMode );
			mSettingsNamed = mSeldeVia.settingsNamed(
				mSettingsMenu, mSensitivity, mDeCrackle,
				mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );
		}

		mBatchDialog.disableRemoveJobPanel();
	}


	// Settings menu actions
	public void processSettingsMenu()
	{
		UserSetting us = null;
		mSettingsAdjusting = true;

		// Separator selected: restore the current named setting
		if ( mSettingsMenu.getSelectedIndex() == 5 )
		{
			// Choosing the separator at index 5 reselects the remembered entry when the values
			// still match a named setting; either way, no setting is loaded.
			if ( mSettingsNamed ) mSettingsMenu.select( mSettings );
		}

		else
		{
			// Indices equal to the CRController preset constants load a built-in setting, and
			// mSettings remembers the chosen label so it can be reselected later.
			if ( mSettingsMenu.getSelectedIndex() == CRController.STEREO_LP )
			{
				mSettings = mSettingsMenu.getSelectedItem();
				us = mSeldeVia.getDefaultLP();
			}
			else if ( mSettingsMenu.getSelectedIndex() == CRController.STEREO_BRASS )
			{
				mSettings = mSettingsMenu.getSelectedItem();
				us = mSeldeVia.getDefaultBrass();
			}

			else if ( mSettingsMenu.getSelectedIndex() == CRController.STEREO_PERCUSSION )
			{
				mSettings = mSettingsMenu.getSelectedItem();
				us = mSeldeVia.getDefaultPercussion();
			}

			else if ( mSettingsMenu.getSelectedIndex() == CRController.MONO_LP )
			{
				mSettings = mSettingsMenu.getSelectedItem();
				us = mSeldeVia.getDefaultMono();
			}

			else if ( mSettingsMenu.getSelectedIndex() == CRController.SHELLAC )
			{
				mSettings = mSettingsMenu.getSelectedItem();
				us = mSeldeVia.getDefault78();
			}

			// Named user setting
			else
			{
				mSettings = mSettingsMenu.getSelectedItem();
				String settingsName = mSettingsMenu.getSelectedItem();
				// Any other entry is looked up by name among the controller's user settings: if
				// several share the name the last one wins, and if none matches, us stays null and
				// nothing is applied.
				for ( int i=0; i < mSeldeVia.getUserSettingsCount(); ++i )
				{
					UserSetting named = (UserSetting) mSeldeVia.getUserSettingsAt( i );
					if ( named.getName().equals(settingsName) ) us = named;
				}
			}

			// User chose settings
			if ( us != null )
			{
				// Each field is set before its control, so the ChangeEvent from setValue finds the
				// value unchanged and does not write to the job a second time.
				mSensitivity = us.getSensitivity();
				mSensitivityControl.setValue( mSensitivity );
				mSensitivityLabel.setText( Integer.toString(mSensitivity) );

				mDeCrackle = us.getDeCrackle();
				mDeCrackleControl.setValue( mDeCrackle );
				mDeCrackleLabel.setText( Integer.toString(mDeCrackle) );

				mAutoRepair = us.getAutoRepair();
				mDetectPitch = us.getDetectPitch();
				mDetectPitchCkbx.setSelected( mDetectPitch );
				// setMethodButtons also stores the method in the job's setting and reconciles the
				// menu.
				setMethodButtons( us.getMethod() );
				mReverse = us.getReverse();
				mReverseCkbx.setSelected( mReverse );

				// Mode only applies to stereo files
				if ( mJob.getIOStream().getStereoFile() )
				{
					// For mono files mMode stays MONO_IO whatever the preset holds.
					mMode = us.getMode();
					mModeCkbx.setSelected( mMode == CRController.MERGE );
				}

				((UserSetting) mJob.getIUserSetting()).updateSetting(
					mSensitivity, mDeCrackle, mAutoRepair, mDetectPitch,
					mReverse, mMethod, mMode );
			}
		}

		// The flag is cleared before the final reconciliation, which runs for every menu choice,
		// the separator included.
		mSettingsAdjusting = false;
		mSettingsNamed = mSeldeVia.settingsNamed(
			mSettingsMenu, mSensitivity, mDeCrackle,
			mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );
		mBatchDialog.disableRemoveJobPanel();
	}


	/**
	 * Moves the selection from the button at mMethod to the one at m; both must lie in 0 to 3, and
	 * when m equals mMethod the button ends up selected.
	 */
	private void setMethodButtons( int m )
	{

		// RButton operation (only one at a time per row)
		mResetButtons = true;
		// mResetButtons is raised first, so any clicks these setSelected calls report are ignored
		// by radioButtonClicked.
		mMethodRdbtn[ mMethod ].setSelected( false );
		mMethodRdbtn[ m ].setSelected( true );
		mMethod = m;

		((UserSetting) mJob.getIUserSetting()).setMethod( mMethod );
		mSettingsNamed = mSeldeVia.settingsNamed(
			mSettingsMenu, mSensitivity, mDeCrackle,
			mAutoRepair, mDetectPitch, mReverse, mMethod, mMode );
		mResetButtons = false;
	}
}
