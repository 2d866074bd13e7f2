/*
 * Shows a modal Preferences dialog with one language choice and OK and Cancel buttons, laid out by
 * the dialog itself at fixed positions. The constructor builds everything and ends with
 * setVisible(true), which on a modal dialog blocks the caller until dispose runs. The caller
 * therefore reads getDialogResponse and getLanguageChoice after the constructor returns. OK stores
 * SAVE and the chosen language as an English language name. Cancel, or closing the window, stores
 * CANCEL and leaves the language as it was passed in.
 */
package realtime;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Locale;

import selmeria.Controller;
import selmeria.Strings;

/**	<p>This class displays the Preferences dialog for the real-time repair tool.</p>
*/
public final class PrefsDialog extends Dialog implements LayoutManager, ActionListener {

	// For return of dialog response
	public final static int CANCEL = 0;
	/**
	 * Values returned by getDialogResponse; every closing path sets one of them before dispose.
	 */
	public final static int SAVE = 1;
	
	// References to other objects
	private Controller mController;

	// GUI components
	private java.awt.Button 	mOKButton;
	private java.awt.Button 	mCancelButton;
	private java.awt.Label 		mLanguageLabel;
	private java.awt.Choice 	mLanguageMenu;
	
	// Dialog response and choices
	private int				mDialogResponse;
	/**
	 * Holds the English name of a language, as Locale gives display names in the UK locale, both
	 * on entry and on return.
	 */
	private String 			mLanguageChoice;
	
	// Other variables
	private boolean			mFocusSet;

	// Constructor
    public PrefsDialog(Controller controller, String language) {	
	
		super(controller, Strings.getString(Strings.PREFS_TITLE));
		
		mController = controller;

		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(true);
		// addNotify creates the native peer now, so getInsets returns the real border sizes used
		// in the size and layout sums below.
		addNotify();
		setLayout(this);
		// Lets the first paint move focus to Cancel exactly once.
		mFocusSet = false;
	
		// This dialog listens for window close requests. Closing
   		// the window like this is equivalent to clicking Cancel.
   		addWindowListener(new WindowAdapter () {
			public void windowClosing(WindowEvent e) {
   				mDialogResponse = CANCEL;
   				dispose();
			}
		});

		mCancelButton = new Button(Strings.getString(Strings.DLG_CANCEL));
		mCancelButton.addActionListener(this);
		add(mCancelButton);

		mOKButton = new Button(Strings.getString(Strings.DLG_OK));
		mOKButton.addActionListener(this);
		add(mOKButton);

		mLanguageChoice = language;
		mLanguageMenu = new Choice();
		mLanguageMenu.setFocusable(!mController.isMacOS());
		mLanguageMenu.addItem(Strings.getString(Strings.PREFS_LANGUAGE_L1));
		mLanguageMenu.addItem(Strings.getString(Strings.PREFS_LANGUAGE_L2));
		mLanguageMenu.addItem(Strings.getString(Strings.PREFS_LANGUAGE_L3));
		// The incoming name is matched against French and German; anything else, English or an
		// unknown name included, selects the first item.
		if (mLanguageChoice.equals(Locale.FRANCE.getDisplayLanguage(Locale.UK))) {
			mLanguageMenu.select(1);
		} else if (mLanguageChoice.equals(Locale.GERMANY.getDisplayLanguage(Locale.UK))) {
			mLanguageMenu.select(2);
		} else mLanguageMenu.select(0);
		add(mLanguageMenu);

		mLanguageLabel = new Label(Strings.getString(Strings.PREFS_LANGUAGE));
		add(mLanguageLabel);

		// Find location of parent window and its size
		int parentX = mController.getLocation().x;
		int parentY = mController.getLocation().y;
		int parentWidth = mController.getSize().width;
		
		// The dialog is centred horizontally on the parent and aligned with its top. For example,
		// insets of 8 on each side give a width of 466, and a parent at x = 100 that is 600 wide
		// places the dialog at x = 167.
		int width = 450+getInsets().left+getInsets().right;
		int height = 120+getInsets().top+getInsets().bottom;
		int windowX = parentX + (parentWidth - width)/2;
		int windowY = parentY;
		setSize(width, height);
		setLocation(windowX, windowY+getInsets().top);
		setVisible(true);
	}
	
	// Cleanup
    public final void dispose() {
		// References are dropped on close, while the response and language fields stay readable
		// for the blocked caller afterwards.
		mController = null;
		mOKButton = null;
		mCancelButton = null;
		mLanguageLabel = null;
		mLanguageMenu = null;
		super.dispose();
	}
	
	// Public methods to allow calling class to find dialog outcome
	public final int getDialogResponse() {
		return mDialogResponse;
	}
	public final String getLanguageChoice() {
		return mLanguageChoice;
	}
	
	public final void addLayoutComponent(String name, Component c) { }
	public final void removeLayoutComponent(Component c) { }

	public final Dimension preferredLayoutSize(Container target) {
		// Placement is fixed, so the sizes reported here play no part in it.
		return Controller.DIM0;
	}

	public final Dimension minimumLayoutSize(Container target) {
		return Controller.DIM0;
	}

	public final void layoutContainer(Container target) {

		int border1 = getInsets().left;
		int border2 = getInsets().top;

		// The popup is capped at 24 pixels, and its bottom edge sits at 52 - spc4 below the top
		// inset.
		int popupHeight = Math.min(mLanguageMenu.getPreferredSize().height, 24);
		int spc4 = Controller.getSpc4();
		int spc5 = Controller.getSpc5();

		mLanguageLabel.setBounds(border1+25, border2+30, 160, 18);
		mLanguageMenu.setBounds(border1+200, border2+52-popupHeight-spc4, 130, popupHeight);

		mCancelButton.setBounds(border1+55, border2+65, 110, 27+spc5);
		mOKButton.setBounds(border1+285, border2+65, 110, 27+spc5);
	}

	// Draw panel
	public final void paint(Graphics g) {
		
		int w = getSize().width;
		int border2 = getInsets().top;
		int border1 = getInsets().left;
		int border4 = getInsets().right;	
		w -= border1 + border4;

		// w has the side insets removed first, and the box spans that inner width less 15 on each
		// side.
		mController.paintBox(g, border1+15, border2+15, border1+w-15, border2+105, null);
		super.paint(g);
		
		if (!mFocusSet) {
			mFocusSet = true;
			// Focus is requested from the first paint, when the button is already showing.
			mCancelButton.requestFocus();
		}
	}

	// Process button presses
    public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == mOKButton) {
			processOKButton();
		} else if (e.getSource() == mCancelButton) {
			processCancelButton();
		}
	}
	
	// Private methods
	private void processOKButton() {
		mDialogResponse = SAVE;
		mLanguageChoice = mLanguageMenu.getSelectedItem();
		// The visible item text is replaced by the English name for its index, so the result does
		// not depend on the language the menu labels are shown in.
		if (mLanguageMenu.getSelectedIndex() == 1) mLanguageChoice = Locale.FRANCE.getDisplayLanguage(Locale.UK);
		else if (mLanguageMenu.getSelectedIndex() == 2) mLanguageChoice = Locale.GERMANY.getDisplayLanguage(Locale.UK);
		else mLanguageChoice = Locale.UK.getDisplayLanguage(Locale.UK);
		dispose();
	}

	private void processCancelButton() {
		mDialogResponse = CANCEL;
		dispose();
	}
}
