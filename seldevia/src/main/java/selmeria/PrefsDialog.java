package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

/** Programme preferences dialog.
 */
public final class PrefsDialog extends Dialog implements UListener, RListener,
                                            LayoutManager, ActionListener, KeyListener
{
public static final int CANCEL = 0;          // Return values for getDialogResponse() method.
public static final int SAVE = 1;            // No output mode by default, add 1 for STANDARD;
public static final int LOGGING = 2;         //                            add 2 for detailed LOGGING;
public static final int APPEND = 4;          //                            add 4 for filename APPEND;
public static final int SAME_FOLDER = 8;     //                            add 8 for output to SAME_FOLDER
                                             //                                    as input file;
public static final int MARKERS = 16;        //                            add 16 if to STOP at marker;
public static final int BEEP = 32;           //                            add 32 for BEEP when done;
public static final int STOP = 64;           //                            add 64 for STOP mode when done;
public static final int RESET_ALERTS = 128;  //                            add 128 to RESET warnings on;
public static final int RESET_WINDOW = 256;  //                            add 256 to reset default WINDOW;
public static final int RESET_DEFAULTS = 512;//                            add 512 to reset OTHER defaults.

/** A reference to the programme controller.
 */
private Controller mController;

/** The Dialog response button.
 */
private Button mOKButton;

/** The Dialog response button.
 */
private Button mCancelButton;

// Controls for the Dialog ......................................................................................
private Label mGeneralGroupLabel;

private Label mLanguageLabel;
private Choice mLanguageMenu;

private Label mLoggingLabel;
private UCheckBox mLoggingCkbx;

private Label mBufferLengthLabel;
private Label mLength1Label, mLength2Label, mLength3Label;
private RButton mLength1Rdbtn, mLength2Rdbtn, mLength3Rdbtn;

private Label mFilesGroupLabel;

private Label mAppendLabel1;
private Label mAppendLabel2;
private TextField mAppendStringField;
private UCheckBox mAppendCkbx;

private Label mOutputOptionsLabel;
private Button mDirectoryButton;
private Label mChooseFolderLabel;
private RButton mSameFolderRdbtn;
private Label mSameFolderLabel;
private RButton mChooseFolderRdbtn;

private Label mMarkersLabel;
private UCheckBox mMarkersCkbx;
private Label mBeepLabel;
private UCheckBox mBeepCkbx;
private Label mStopLabel;
private UCheckBox mStopCkbx;

private Label mDefaultsGroupLabel;

private Label mResetWindowLabel;
private UCheckBox mResetWindowCkbx;
private Label mResetDefaultsLabel;
private UCheckBox mResetDefaultsCkbx;
private Label mResetOtherLabel;
private UCheckBox mResetOtherCkbx;


// Data for the Dialog ...........................................................................................
/** The current response button.
 */
private int mDialogResponse;

/** The Append String to be used for saving Reports. 
 */
private String mAppendString;

/** The default directory string to be used for saving Batch output files if
 *  the option  of doing this  instead of saving  in same folder  as source files
 *  is chosen. 
 */
private String mDirectoryString;

/** Language menu choice.
 */
private String mLanguageChoice;

/** Initial buffer length to allocate to I/O streams.
 */
private int mBufferLength;

// Misc ..........................................................................................................
/** Flag showing whether focus set yet.
*/
private boolean mFocusSet = false;


/** Constructor.
 */
public PrefsDialog(Controller cont, String initLang)
{	
 	super(cont, Strings.getString(Strings.PREFS_TITLE));
 	
 	// Set up the Dialog ........................................................................................
	mController = cont;
	setBackground(Controller.fillColor);
	setResizable(false);
	setModal(true);
	
	addNotify();
	addKeyListener(this);
 	setLayout(null);
 	
 	// Add listener for closing the Dialog
	addWindowListener(new WindowAdapter()
	{
		public void windowClosing(WindowEvent e)
		{	mDialogResponse = PrefsDialog.CANCEL;
			dispose();
		}
	});
	
	// Create the Cancel button
	mCancelButton = new Button(Strings.getString(Strings.DLG_CANCEL));
 	mCancelButton.addActionListener(this);
 	mCancelButton.addKeyListener(this);
 	add(mCancelButton);

	// Create the OK button
	mOKButton = new Button(Strings.getString(Strings.DLG_OK));
 	mOKButton.addActionListener(this);
 	mOKButton.addKeyListener(this);
 	add(mOKButton);
 	
 	// Add the general group label
 	mGeneralGroupLabel = new Label(Strings.getString(Strings.PREFS_GENERAL_BOX));
 	add(mGeneralGroupLabel);
 	
 	// Add the initial language label .......................................................................
 	// Save any initial language string specified
 	mLanguageChoice = initLang;
 	
 	// Add "Language" menu 
 	mLanguageMenu = new Choice();
 	mLanguageMenu.setFocusable(!cont.isMacOS());
 	mLanguageMenu.addItem(Strings.getString(Strings.PREFS_LANGUAGE_L1));
 	mLanguageMenu.addItem(Strings.getString(Strings.PREFS_LANGUAGE_L2));
 	mLanguageMenu.addItem(Strings.getString(Strings.PREFS_LANGUAGE_L3));
 	
 	// Correctly set up a Language menu choice if present
 	if (initLang.equals(java.util.Locale.FRANCE.getDisplayLanguage(java.util.Locale.UK)))
			mLanguageMenu.select(1);
 	else if (initLang.equals(java.util.Locale.GERMANY.getDisplayLanguage(java.util.Locale.UK)))
			mLanguageMenu.select(2);
			
	else mLanguageMenu.select(0);
 	    	
 	mLanguageMenu.addKeyListener(this);
 	add(mLanguageMenu);
 	        	           	
 	// Add a "Language" label
 	mLanguageLabel = new Label(Strings.getString(Strings.PREFS_LANGUAGE));
 	add(mLanguageLabel);
	// .....................................................................................................
 	
 	// Add the logging control
 	mLoggingCkbx = new UCheckBox(this, cont.getLogging(), true);
 	mLoggingCkbx.addKeyListener(this);
 	add(mLoggingCkbx);
 	
 	mLoggingLabel = new Label(Strings.getString(Strings.PREFS_LOGGING));	
 	add(mLoggingLabel);
 		
 	// Add the buffer size controls ............................................................................
 	mBufferLength = mController.getBufferLength();
 	
 	mBufferLengthLabel = new Label(Strings.getString(Strings.PREFS_BUFFER_LENGTH));
 	add(mBufferLengthLabel);

 	mLength1Rdbtn = new RButton(this, mBufferLength==512*1024, true);
 	add(mLength1Rdbtn);
 	mLength1Label = new Label("12 " + Strings.getString(Strings.PREFS_SECONDS));
 	add(mLength1Label);
 	
 	mLength2Rdbtn = new RButton(this, mBufferLength==1024*1024, true);
 	add(mLength2Rdbtn);
 	mLength2Label = new Label("24 " + Strings.getString(Strings.PREFS_SECONDS));
 	add(mLength2Label);

 	mLength3Rdbtn = new RButton(this, mBufferLength==2048*1024, true);
 	add(mLength3Rdbtn);
 	mLength3Label = new Label("48 " + Strings.getString(Strings.PREFS_SECONDS));
 	add(mLength3Label);

	if (mController.getStatus()!=Controller.NO_FILE)
	{	mBufferLengthLabel.setForeground(Color.gray);
		mLength1Rdbtn.setEnabled(false);
 		mLength1Label.setForeground(Color.gray);
		mLength2Rdbtn.setEnabled(false);
 		mLength2Label.setForeground(Color.gray);
		mLength3Rdbtn.setEnabled(false);
 		mLength3Label.setForeground(Color.gray);
 	}
 	// .........................................................................................................
 	
 	// Add the output files group label
 	mFilesGroupLabel = new Label(Strings.getString(Strings.PREFS_FILES_BOX));
 	add(mFilesGroupLabel);
 	
 	// Add the append string controls ...........................................................................
 	mAppendCkbx = new UCheckBox(this, cont.appendString(), true);
 	if (cont.getSameFolder())
 		mAppendCkbx.setEnabled(false);
 	mAppendCkbx.addKeyListener(this);
 	add(mAppendCkbx);
 	mAppendLabel1 = new Label(Strings.getString(Strings.PREFS_APPEND1));
 	add(mAppendLabel1);
 	mAppendStringField = new TextField();
 	mAppendString = cont.getAppendString();
 	mAppendStringField.setText(mAppendString);
 	mAppendStringField.addKeyListener(this);
 	add(mAppendStringField);	
 	mAppendLabel2 = new Label(Strings.getString(Strings.PREFS_APPEND2));
 	add(mAppendLabel2);
 	// .........................................................................................................
 	
 	// Add the Target folder controls ...........................................................................
 	mOutputOptionsLabel = new Label(Strings.getString(Strings.PREFS_OUTPUT_OPTIONS));
 	add(mOutputOptionsLabel);
 	mSameFolderRdbtn = new RButton(this, cont.getSameFolder(), true);
 	add(mSameFolderRdbtn);
 	mSameFolderLabel = new Label();
 	add(mSameFolderLabel);
 	mChooseFolderRdbtn = new RButton(this, !cont.getSameFolder(), true);
 	add(mChooseFolderRdbtn);
 	mDirectoryString = IOStreamBase.getOutDirectoryBatch();
 	mChooseFolderLabel = new Label();
 	add(mChooseFolderLabel);
 	mDirectoryButton = new Button(Strings.getString(Strings.BATCH_SELECT_FOLDER));
 	mDirectoryButton.addActionListener(this);
 	mDirectoryButton.setEnabled(!cont.getSameFolder());
 	add(mDirectoryButton);
 	// .........................................................................................................
 	
 	// Add the marker control ...................................................................................
 	mMarkersCkbx = new UCheckBox(this, cont.getStopAtMarkers(), true);
 	mMarkersCkbx.addKeyListener(this);
 	add(mMarkersCkbx);
 	mMarkersLabel = new Label(Strings.getString(Strings.MARKER_DLG_TITLE) + Strings.getString(Strings.MARKER_DLG_AT));
 	add(mMarkersLabel);
 	// .........................................................................................................
 	
 	// Add the completion controls ..............................................................................
 	mBeepCkbx = new UCheckBox(this, cont.getBeepOnCompletion(), true);
 	mBeepCkbx.addKeyListener(this);
 	add(mBeepCkbx);
 	mBeepLabel = new Label(Strings.getString(Strings.PREFS_BEEP));
 	add(mBeepLabel);
 	
 	mStopCkbx = new UCheckBox(this, cont.getStopOnCompletion(), true);
 	mStopCkbx.addKeyListener(this);
 	add(mStopCkbx);
 	mStopLabel = new Label(Strings.getString(Strings.MARKER_DLG_TITLE) + Strings.getString(Strings.MARKER_DLG_END));
 	add(mStopLabel);
 	// .........................................................................................................
 	
 	// Add the defaults group label
 	mDefaultsGroupLabel = new Label(Strings.getString(Strings.PREFS_DEFAULTS_BOX));
 	add(mDefaultsGroupLabel);
 
	// Add the window controls ..................................................................................
 	mResetWindowCkbx = new UCheckBox(this, false, true);
 	mResetWindowCkbx.addKeyListener(this);
 	add(mResetWindowCkbx);
 	mResetWindowLabel = new Label(Strings.getString(Strings.PREFS_SETTINGS_WINDOW));
 	add(mResetWindowLabel);
 	
 	mResetDefaultsCkbx = new UCheckBox(this, false, true);
 	mResetDefaultsCkbx.addKeyListener(this);
 	add(mResetDefaultsCkbx);
 	mResetDefaultsLabel = new Label(Strings.getString(Strings.PREFS_SETTINGS_DEFAULTS));
 	add(mResetDefaultsLabel);
 	
 	mResetOtherCkbx = new UCheckBox(this, false, true);
 	mResetOtherCkbx.addKeyListener(this);
 	add(mResetOtherCkbx);
 	mResetOtherLabel = new Label(Strings.getString(Strings.PREFS_OTHER_DEFAULTS));
 	add(mResetOtherLabel);
 	// .........................................................................................................
 	
 	// Set the position of the Dialog in screen/parent Window
	int parentX = cont.getLocation().x;
 	int parentY = cont.getLocation().y;
	int parentWidth = cont.getSize().width;
 	int dialogWidth = 550 + getInsets().left + getInsets().right;
 	int dialogHeight = 440 + getInsets().top + getInsets().bottom;
 	int dialogX = parentX + (parentWidth - dialogWidth)/2;
	int dialogY = parentY + getInsets().top;
	
	// Layout the components correctly
 	setLayout(this);
 	setFolderLabels();
	
	// Show Dialog in the correct position
 	setSize(dialogWidth, dialogHeight);
 	setLocation(dialogX, dialogY);
 	setVisible(true);
 	
 	mFocusSet = false;
 	
 	repaint(); 
}

/** Dispose of the Dialog.
 */
public final void dispose()
{	// Remove remaining objects
	mController = null;
	mOKButton = null;
	mCancelButton = null;	
	mLanguageLabel = null;
	mLanguageMenu = null;
	mLoggingLabel = null;
 	mLoggingCkbx = null;
 	mBufferLengthLabel = null;
 	mLength1Label = null;
 	mLength1Rdbtn = null;
 	mLength2Label = null;
 	mLength2Rdbtn = null;
 	mLength3Label = null;
 	mLength3Rdbtn = null;
 	mAppendLabel1 = null;
 	mAppendLabel2 = null;
 	mAppendStringField = null;
 	mAppendCkbx = null;
 	mOutputOptionsLabel = null;
 	mDirectoryButton = null;
 	mChooseFolderLabel = null;
 	mSameFolderRdbtn = null;
 	mSameFolderLabel = null;
 	mChooseFolderRdbtn = null;
 	mMarkersLabel = null;
 	mMarkersCkbx = null;
 	mBeepLabel = null;
 	mBeepCkbx = null;
 	mStopLabel = null;
 	mStopCkbx = null;
 	mResetWindowLabel = null;
 	mResetWindowCkbx = null;
 	mResetDefaultsLabel = null;
 	mResetDefaultsCkbx = null;
 	mResetOtherLabel = null;
 	mResetOtherCkbx = null;
 	
 	super.dispose();
}

/** Get the Dialog return value for buffer length.
 */
public final int getBufferLength()
{	return mBufferLength;
}

/** Get the Dialog return value showing which button was pressed and
 *  the values of various preference checkboxes.
 */
public final int getDialogResponse()
{	return mDialogResponse;
}

/** Get the Append String to be used for appending to Report filenames.
 */
public final String getAppendString()
{	return mAppendString;
}

/** Get the directory string to be used for saving Batch output files in
 *  a specified directory.
 */
public final String getDirectoryString()
{	return mDirectoryString;
}

/** Get the Dialog return value for language menu choice.
 */
public final String getLanguageChoice()
{	return mLanguageChoice;
}

/** Unused LayoutManager hook.
 */
public final void addLayoutComponent(String name, Component cmp)
{
}

/** Unused LayoutManager hook.
 */
public final void removeLayoutComponent(Component cmp)
{
}

/** Get the Dialog's preferred size.
 */
public final Dimension preferredLayoutSize(Container parent)
{	return Controller.DIM0;
}

/** Get the Dialog's minimum size.
 */
public final Dimension minimumLayoutSize(Container parent)
{	return Controller.DIM0;
}

/** Layout the components in the Dialog.
 *  @param parent  The Dialog that is to be laid out.
 */
public final void layoutContainer(Container parent)
{	int w = getSize().width;
 	int h = getSize().height;
 	int top = getInsets().top;
 	int bottom = getInsets().bottom;
 	int left = getInsets().left;
 	int right = getInsets().right;
 			
 	int h1 = Math.min(mLanguageMenu.getPreferredSize().height, 24);
	int h2 = Math.max(mAppendStringField.getPreferredSize().height, 20);
	
	int spc1 = Controller.getSpc1();
	int spc2 = Controller.getSpc2();
	int spc3 = Controller.getSpc3();
	int spc4 = Controller.getSpc4();
	int spc5 = Controller.getSpc5();
	
	// Initialise y coordinate
	int y = top + 33;
 	int x = left + 25;
 	int sav;

 	// Locate the "Language" components    	
  	mLanguageLabel.setBounds(x, y, 160, 18);
  	y += 20;
   	mLanguageMenu.setBounds(x + 175, y - h1 - spc4, 130, h1);
   	
 	// Locate the buffer size components  	
 	y += 7;
 	x += sav = mBufferLengthLabel.getPreferredSize().width - spc2;
 	mBufferLengthLabel.setBounds(x - sav, y, sav, 18);
 	x += 10;
 	mLength1Rdbtn.setBounds(x, y, 18 + spc1, 18);
 	x += 25;
 	x += sav = mLength1Label.getPreferredSize().width - spc2;
 	mLength1Label.setBounds(x - sav, y, sav, 18);
 	x += 5;
 	mLength2Rdbtn.setBounds(x, y, 18 + spc1, 18);
 	x += 25;
 	x += sav = mLength2Label.getPreferredSize().width - spc2;
 	mLength2Label.setBounds(x - sav, y, sav, 18);
 	x += 5;
 	mLength3Rdbtn.setBounds(x, y, 18 + spc1, 18);
 	x += 25;
 	x += sav = mLength3Label.getPreferredSize().width - spc2;
 	mLength3Label.setBounds(x - sav, y, sav, 18);
 	
 	// Locate the logging checkboxes	
 	y += 25;
 	x = left + 25;
 	mLoggingCkbx.setBounds(x - spc1, y, 18 + spc1, 18);
 	mLoggingLabel.setBounds(x + 20, y, 380, 18);
 	
 	// Locate the append string field components  	
 	y += 60;
 	x = left + 25;
 	mAppendCkbx.setBounds(x - spc1, y, 18 + spc1, 18);
 	mAppendLabel1.setBounds(x += 20, y, sav = (mAppendLabel1.getPreferredSize().width - spc2), 18);
 	x += sav;
 	mAppendStringField.setBounds(x, y + spc3 + 7 - h2/2, 30, h2);
 	x += 30;
 	x += sav = mAppendLabel2.getPreferredSize().width;
 	mAppendLabel2.setBounds(x - sav, y, sav, 18);
 	
 	// Locate the output folder components 	
 	y += 25;
 	mDirectoryButton.setBounds(w - 200 - right, y-spc5, 170, spc5 + 27);
 	x = left + 25;
 	mOutputOptionsLabel.setBounds(x, y, sav = mOutputOptionsLabel.getPreferredSize().width, 18);
 	y += 20;
 	x += 10;
 	mSameFolderRdbtn.setBounds(x - spc1, y, 18 + spc1, 18);
 	mSameFolderLabel.setBounds(x + 20, y, sav = mSameFolderLabel.getPreferredSize().width, 18);
 	y += 20;
 	mChooseFolderRdbtn.setBounds(x-spc1, y, 18 + spc1, 18);
	mChooseFolderLabel.setBounds(x + 20, y, Math.min(mChooseFolderLabel.getPreferredSize().width, w-65), 18);
 	
 	// Locate the marker check boxes  	
 	y += 25;
 	x = left + 25;
 	mMarkersCkbx.setBounds(x - spc1, y, 18 + spc1, 18);
 	mMarkersLabel.setBounds(x + 20, y, 380, 18);
 	
 	// Locate the completion boxes  	
 	y += 20;
 	mBeepCkbx.setBounds(x - spc1, y, 18 + spc1, 18);
 	mBeepLabel.setBounds(x + 20, y, sav = mBeepLabel.getPreferredSize().width, 18);
 	x += sav + 20;
 	mStopCkbx.setBounds(x - spc1, y, 18 + spc1, 18);
 	mStopLabel.setBounds(x + 20, y, sav = mStopLabel.getPreferredSize().width, 18);
 	
 	// Locate the default control components  	
 	y += 60;
 	x = left + 25;

	mResetWindowCkbx.setBounds(x - spc1, y, 18 + spc1, 18);
	mResetWindowLabel.setBounds(x + 20, y, 380, 18);
	
	y += 20;
 	mResetDefaultsCkbx.setBounds(x - spc1, y, 18 + spc1, 18);
 	mResetDefaultsLabel.setBounds(x + 20, y, 380, 18);
 	
 	y += 20;
 	mResetOtherCkbx.setBounds(x - spc1, y, 18 + spc1, 18);
 	mResetOtherLabel.setBounds(x + 20, y, 380, 18);
 	
 	y += 40 - spc5;
 	mCancelButton.setBounds(x + 75, y, 115, spc5 + 27);
 	mOKButton.setBounds(x + 310, y, 115, spc5 + 27);	
}

/** Draw the Dialog.
 */
public final void paint(Graphics g) 
{	int w = getSize().width;
 	int h = getSize().height;
 	int top = getInsets().top;
 	int bottom = getInsets().bottom;
 	int left = getInsets().left;
 	int right = getInsets().right;
 			
	// Paint the group boxes
	int mainW = w - (left + right);	 		
 	mController.paintBox(g, 15 + left, 20 + top, left + mainW - 15, 110 + top, mGeneralGroupLabel);
 	mController.paintBox(g, 15 + left, 20 + 110 + top, left + mainW - 15, 280 + top, mFilesGroupLabel);	
 	mController.paintBox(g, 15 + left, 20 + 280 + top, left + mainW - 15, 380 + top, mDefaultsGroupLabel);	
	
	super.paint(g);
	
	// Set focus if it hasn't been set yet (followed by a recalculation)
	if (!mFocusSet)
	{	mFocusSet = true;
		mCancelButton.requestFocus();
		doLayout();
	} 		
}

/** Handle a keypress.
 *  @param e  The keypress event.
 */
public final void keyPressed(KeyEvent e)
{  	if (e.getKeyCode()==KeyEvent.VK_ESCAPE ||
 		(e.getSource()==mCancelButton 
 		 && e.getKeyCode()==KeyEvent.VK_ENTER))
 		processCancelButton();
 	else if (e.getSource()==mOKButton && e.getKeyCode()==KeyEvent.VK_ENTER) 		
 		processOKButton();
}

/** Handle a keyTyped event (unused).
 *  @param e  The keyTyped event.
 */
public final void keyTyped(KeyEvent e)
{
}

/** Handle a key release in the append text box.
 *  @param e  The key event.
 */
public final void keyReleased(KeyEvent e)
{	if (e.getSource()==mAppendStringField)
 	{	// Get the new string if there is one and set the string label
    	if (mResetOtherCkbx.isSelected())
    	{	mAppendString = mController.getDefaultAppendString();
    		mAppendStringField.setText(mAppendString);
    	}
    	else if (mAppendStringField.getText().length()==0)
    		mAppendStringField.setText(mAppendString);
    	else
    		mAppendString = mAppendStringField.getText(); 
 	
		setFolderLabels();
	}
}

/** Perform some action in response to a Dialog button.
 *  @param e  The event to be handled.
 */
public final void actionPerformed(ActionEvent e)
{ 	if (e.getSource()==mOKButton)
 		processOKButton();
 		
 	else if (e.getSource()==mCancelButton)
 		processCancelButton();
 	
 	else if (e.getSource()==mDirectoryButton)
 		//pick a directory & set label
 	{	if (mController.setBatchDirectory())
		{	mDirectoryString = IOStreamBase.getOutDirectoryBatch();
			setFolderLabels();
		}
		else
		{	mSameFolderRdbtn.setSelected(true);
			mChooseFolderRdbtn.setSelected(false);
		}
	}
}

/** Deal with a click in a checkbox belonging to this Dialog.
 *  @param u  The checkbox that has been clicked.
 */
public final void checkBoxChanged(UCheckBox u)
{	if (u==mResetOtherCkbx && mResetOtherCkbx.isSelected())
    {	mAppendString = mController.getDefaultAppendString();
    	mAppendStringField.setText(mAppendString);
    	mSameFolderRdbtn.setSelected(true);
		mChooseFolderRdbtn.setSelected(false);
		setFolderLabels();
    }
    if (u==mAppendCkbx)
    	setFolderLabels();
}

/** Deal with a click in a radiobutton belonging to this Dialog.
 *  @param r  The radiobutton that has been clicked.
 */	
public final void radioButtonClicked(RButton r)
{	if (r==mSameFolderRdbtn)
  	{	if (mSameFolderRdbtn.isSelected())
  		{	mChooseFolderRdbtn.setSelected(false);
  			mAppendCkbx.setSelected(true);
  			mAppendCkbx.setEnabled(false);
  			mDirectoryButton.setEnabled(false);
  		}
  		
  		else if (!mChooseFolderRdbtn.isSelected())
  			mSameFolderRdbtn.setSelected(true);			
  	}
  	if (r==mChooseFolderRdbtn)
  	{	if (mChooseFolderRdbtn.isSelected())
  		{	mSameFolderRdbtn.setSelected(false);
  			mAppendCkbx.setEnabled(true);
  			mDirectoryButton.setEnabled(true);
  		}
  		
  		else if (!mSameFolderRdbtn.isSelected())
  			mChooseFolderRdbtn.setSelected(true);
  	}     
  	
  	if (r==mLength1Rdbtn)
  	{	if (mLength1Rdbtn.isSelected())
  		{	mLength2Rdbtn.setSelected(false);
  			mLength3Rdbtn.setSelected(false);
  		}
  		
  		else if ((!mLength2Rdbtn.isSelected()) && (!mLength3Rdbtn.isSelected()))
  			mLength1Rdbtn.setSelected(true);			
  	}
  	if (r==mLength2Rdbtn)
  	{	if (mLength2Rdbtn.isSelected())
  		{	mLength1Rdbtn.setSelected(false);
  			mLength3Rdbtn.setSelected(false);
  		}
  		
  		else if ((!mLength1Rdbtn.isSelected()) && (!mLength3Rdbtn.isSelected()))
  			mLength2Rdbtn.setSelected(true);
  	}     
  	if (r==mLength3Rdbtn)
  	{	if (mLength3Rdbtn.isSelected())
  		{	mLength1Rdbtn.setSelected(false);
  			mLength2Rdbtn.setSelected(false);
  		}
  		
  		else if ((!mLength1Rdbtn.isSelected()) && (!mLength2Rdbtn.isSelected()))
  			mLength3Rdbtn.setSelected(true);			
  	}
}

/** Set the labels for output choices: Save to input folder or in Batch folder.
 */
private void setFolderLabels()
{	mSameFolderLabel.setText(Strings.getString(Strings.BATCH_SAME_FOLDER) + mAppendString + "\"");
		
	String folderString = mDirectoryString;
	int len = folderString.length();
	if (len > 58)
		folderString = "... " + folderString.substring(len - 55, len);
		
	if (mAppendCkbx.isSelected())
		folderString = folderString + " + \"-" + mAppendString + "\"";
				
	mChooseFolderLabel.setText(folderString);
		
	doLayout();
}

/** Process the OK button.
 */
private void processOKButton()
{	mDialogResponse = PrefsDialog.SAVE;
	
	if (mLength3Rdbtn.isSelected())
		mBufferLength = 2048*1024;
	else if (mLength2Rdbtn.isSelected())
		mBufferLength = 1024*1024;
	else
		mBufferLength = 512*1024;
 	
 	if (mAppendCkbx.isSelected())
 		mDialogResponse += PrefsDialog.APPEND;
 	mAppendString = mAppendStringField.getText();
 		
 	if (mSameFolderRdbtn.isSelected())
 		mDialogResponse += PrefsDialog.SAME_FOLDER;		
 	if (mMarkersCkbx.isSelected())
 		mDialogResponse += PrefsDialog.MARKERS;
 	if (mBeepCkbx.isSelected())
 		mDialogResponse += PrefsDialog.BEEP;
 	if (mStopCkbx.isSelected())
 		mDialogResponse += PrefsDialog.STOP;
	if (mLoggingCkbx.isSelected())
 		mDialogResponse += PrefsDialog.LOGGING;
 		
 	if (mResetDefaultsCkbx.isSelected())
 		mDialogResponse += PrefsDialog.RESET_ALERTS;
 	if (mResetWindowCkbx.isSelected())
 		mDialogResponse += PrefsDialog.RESET_WINDOW;
 	if (mResetOtherCkbx.isSelected())
 		mDialogResponse += PrefsDialog.RESET_DEFAULTS;
 		
 	mLanguageChoice = mLanguageMenu.getSelectedItem();
 	if (mLanguageMenu.getSelectedIndex()==1)
 		mLanguageChoice = java.util.Locale.FRANCE.getDisplayLanguage(java.util.Locale.UK); 	
 	else if (mLanguageMenu.getSelectedIndex()==2)
 		mLanguageChoice = java.util.Locale.GERMANY.getDisplayLanguage(java.util.Locale.UK);
 	else 
 		mLanguageChoice = java.util.Locale.UK.getDisplayLanguage(java.util.Locale.UK);
	
 	dispose();
}

/** Process the Cancel button.
 */
private void processCancelButton()
{	mDialogResponse = PrefsDialog.CANCEL;	
 	dispose();
}
}
