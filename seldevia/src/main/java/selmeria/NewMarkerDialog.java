/*
 * A modal AWT dialog that asks for a new marker's time and name, checks both as the user types,
 * and stores the result in fields. The constructor builds the controls, sizes and places the
 * dialog against its parent, then shows it. Because the dialog is modal, that last call returns
 * only after dispose, so the caller reads getDialogResponse, getMarkerPosition and getMarkerName
 * once construction finishes. The dialog is its own layout manager and key listener: keyReleased
 * converts the time text to a sample position through the controller, and OK is enabled only for a
 * valid position and a non-empty name.
 */
package selmeria;

import java.awt.Button;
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

public final class NewMarkerDialog extends Dialog implements	LayoutManager,
																ActionListener,
																KeyListener {

	/**
	 * mDialogResponse starts at 0, so a dialog closed without a choice reads as CANCEL.
	 */
	public static final	int			CANCEL = 0,
									CONFIRM = 1;

	private				MarkerDialog		mParent;
	private				Controller			mController;

	/**
	 * Valid positions lie strictly between 0 and mNumberOfFrames; mSampleRate is passed to the
	 * controller's time conversions.
	 */
	private				int					mSampleRate,
											mNumberOfFrames;												
	private				Label				mTimeLabel, mNameLabel;
	private				TextField			mNameField, mTimeField;
	private				Button				mOKButton, mCancelButton;
	private				int					mDialogResponse;
	private				int					mMarkerPosition;											
	/**
	 * Starts empty and follows the name field only after a key is released in either field, even
	 * though the field is pre-filled.
	 */
	private				String				mMarkerName;

	
	public 					NewMarkerDialog(MarkerDialog parent,
							Controller controller,
							int sampleRate,
							int numberOfFrames,
							int markerIndex) {

		super(parent, Strings.getString(Strings.DLG_NEW_MARKER));
		
		mParent = parent;
		mController = controller;
		
		mSampleRate = sampleRate;
		mNumberOfFrames = numberOfFrames;
		
		
		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(true);
		// Creating the peer first lets getInsets return the border sizes used for the dialog size
		// below.
		addNotify();
		addKeyListener(this);
		setLayout(this);

		
		addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {

				mDialogResponse = CANCEL;
				dispose();
			}
		});

		
		mTimeLabel = new Label(Strings.getString(Strings.DISPLAY_TIME)+"(mm:ss:ms)");
		mTimeLabel.setForeground(Color.red);
		mTimeLabel.addKeyListener(this);
		add(mTimeLabel);

		mTimeField = new TextField();
		mTimeField.addKeyListener(this);
		add(mTimeField);
		
		mMarkerName = "";
		mNameLabel = new Label(Strings.getString(Strings.DLG_MARKER_NAME));
		mNameLabel.setForeground(Color.red);
		mNameLabel.addKeyListener(this);
		add(mNameLabel);

		mNameField = new TextField();
		mNameField.setText("Breakpoint "+markerIndex);
		mNameField.addKeyListener(this);
		add(mNameField);

		mOKButton = new Button(Strings.getString(Strings.DLG_OK));
		mOKButton.addActionListener(this);
		mOKButton.addKeyListener(this);
		// OK stays disabled until keyReleased validates both fields.
		mOKButton.setEnabled(false);
		add(mOKButton);

		mCancelButton = new Button(Strings.getString(Strings.DLG_CANCEL));
		mCancelButton.addActionListener(this);
		mCancelButton.addKeyListener(this);
		add(mCancelButton);


		int parentX = parent.getLocation().x;
		int parentY = parent.getLocation().y;

		int parentWidth = parent.getSize().width;

		// The content area is 395 by 160 pixels plus the insets. The dialog is centered
		// horizontally on the parent and placed two top insets below its top edge. For example, a
		// 600-wide parent at x 100 with zero side insets gives x = 100 + (600 - 395) / 2 = 202.
		int dialogWidth = 395+getInsets().left+getInsets().right;
		int dialogHeight = 160+getInsets().top+getInsets().bottom;
		int dialogX = parentX+(parentWidth-dialogWidth)/2;
		
		setSize(dialogWidth, dialogHeight);
		setLocation(dialogX, parentY+2*getInsets().top);

		// Kept last, since the modal call does not return until the dialog closes and every
		// control must already exist.
		setVisible(true);
	}
		

	/**
	 * Drops the references to the parent, controller and controls before the AWT dispose; the
	 * response, position and name fields stay readable afterwards.
	 */
	public final void		dispose() {

		mParent = null;
		mController = null;
		
		mTimeLabel = null;
		mNameLabel = null;
		mNameField = null;
		mTimeField = null;

		mOKButton = null;
		mCancelButton = null;

		super.dispose();
	}


	public final int		getDialogResponse() {

		return mDialogResponse;
	}
	

	public final int		getMarkerPosition() {

		return mMarkerPosition;
	}


	public final String		getMarkerName() {

		return mMarkerName;
	}


	/**
	 * Draws the controller's box from 15 pixels inside the top-left to 15 inside the right and 60
	 * above the bottom, then lets super.paint draw the controls over it.
	 */
	public final void		paint(Graphics g) {

		int		t, b, l, r, w, h;
	

		w = getSize().width;
		h = getSize().height;
		t = getInsets().top;
		b = getInsets().bottom;
		l = getInsets().left;
		r = getInsets().right;

		
		mController.paintBox(g, l+15, t+15, w-r-15, h-b-60, null);

		super.paint(g);
	}


	public final void		addLayoutComponent(String name, Component c) {}

	public final void		removeLayoutComponent(Component c) {}

	/**
	 * Both size hints return Controller.DIM0; the real size is set in the constructor.
	 */
	public final Dimension	preferredLayoutSize(Container parent) {

		return Controller.DIM0;
	}
	
	public final Dimension	minimumLayoutSize(Container parent) {

		return Controller.DIM0;
	}
	

	/**
	 * Places the controls at fixed offsets from the insets. Each text field is centered on its row
	 * using the larger of its preferred height and 20; e.g. pfh 24 and sp3 0 put the time field at
	 * ty+28.
	 */
	public final void		layoutContainer(Container parent) {

		int		lx, ty, w, pfh;
		int		sp3, sp5;


		w = getSize().width;
		lx = getInsets().left;
		ty = getInsets().top;

		
		pfh = Math.max(mNameField.getPreferredSize().height, 20);

		sp3 = Controller.getSpc3();
		sp5 = Controller.getSpc5();


		mTimeLabel.setBounds(lx+25, ty+33, 100, 18);
		mTimeField.setBounds(w-getInsets().right-25-200, ty+40+sp3-pfh/2, 200, 18);

		mNameLabel.setBounds(lx+25, ty+68, 100, 18);
		mNameField.setBounds(w-getInsets().right-25-200, ty+75+sp3-pfh/2, 200, 18);

		mOKButton.setBounds(lx+50, ty+115, 100, 27+sp5);
		mCancelButton.setBounds(w-getInsets().right-50-100, ty+115, 100, 27+sp5);
	}


	/**
	 * Enter in the time field rewrites the text from the last parsed position in the controller's
	 * format. Escape in any listening component, or Enter on Cancel, cancels.
	 */
	public final void		keyPressed(KeyEvent e) {

		if (e.getSource() == mTimeField && e.getKeyCode() == KeyEvent.VK_ENTER) {

			mTimeField.setText(mController.sample2Time(mMarkerPosition, mSampleRate));

		} else if (e.getKeyCode() == KeyEvent.VK_ESCAPE ||
				(e.getSource() == mCancelButton && e.getKeyCode() == KeyEvent.VK_ENTER)) {

			mDialogResponse = CANCEL;
			dispose();
		}
	}


	public final void				keyTyped(KeyEvent e) {}
	

	public final void		keyReleased(KeyEvent e) {

		if (e.getSource() == mNameField ||
			e.getSource() == mTimeField) {
	
			
			// Re-parsed on every key release in either field. For example, with 1000 frames,
			// positions 0 and 1000 keep the label red while 500 clears it.
			mMarkerPosition = mController.time2Sample(mTimeField.getText(), mSampleRate);
			if (mMarkerPosition > 0 && mMarkerPosition < mNumberOfFrames) {
				mTimeLabel.setForeground(getForeground());
			} else {
				mTimeLabel.setForeground(Color.red);
			}
			
	
			mMarkerName = mNameField.getText();
			if (mMarkerName == null) mMarkerName = "";
	
			// OK needs both a non-empty name and an in-range position; either failing keeps it
			// disabled.
			if (mMarkerName.length() > 0) {
	
				mNameLabel.setForeground(getForeground());
				
	
				if (mMarkerPosition > 0 && mMarkerPosition < mNumberOfFrames) {
					mOKButton.setEnabled(true);
				} else {
					mOKButton.setEnabled(false);
				}
	
			} else {
				
				mNameLabel.setForeground(Color.red);
				mOKButton.setEnabled(false);
			}
		}
	}
	

	/**
	 * Each button records its response and disposes the dialog, which ends the modal wait in the
	 * constructor.
	 */
	public void				actionPerformed(ActionEvent e) {

		if (e.getSource() == mOKButton) {
	
			mDialogResponse = CONFIRM;
			dispose();

		} else if (e.getSource() == mCancelButton) {

			mDialogResponse = CANCEL;
			dispose();
		}
	}
}
