package selmeria;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JCheckBox;

/**
 * Create Alert Window
 */
public final class Alert
	extends Dialog
	implements LayoutManager, ActionListener, KeyListener
{
	public static final int LEFT =				1;
	public static final int CENTRE =			2;
	public static final int RIGHT =				4;
	public static final int DONT_SHOW =			8;
	private Button mLeftButton;
	private Button mCentreButton;
	private Button mRightButton;
	private Label mMessageLabel;
	private Label mDontShowLabel;
	private JCheckBox mDontShowCkbx;
	private int mBtnWidth, mCmptWidth;
	private int mDialogResponse;
	private boolean mFocusSet;
	/**
	 * Constructor for Alert with one OK button and message
	 * @param frame Frame containing message
	 * @param message String containing message wording
	 * @param suppressButton true to show a "don't show again" checkbox
	 */
	public Alert(final Frame frame,
				 final String message,
				 final boolean suppressButton)
	{
		super(frame, "");
		createSimpleAlert(message, suppressButton, frame.getLocation().x,
			frame.getLocation().y, frame.getSize().width);
		if (frame instanceof Controller)
		{	Controller controller = (Controller)frame;
			controller.setSpaceBarConsumed();
		}
	}
	/**
	 * Constructor for Alert with one OK button and message
	 * @param dialog Dialog background containing message
	 * @param message String containing message wording
	 * @param suppressButton true to show a "don't show again" checkbox
	 */
	public Alert(final Dialog dialog,
				 final String message,
				 final boolean suppressButton)
	{
		super(dialog, "");
		createSimpleAlert(message, suppressButton, dialog.getLocation().x,
			dialog.getLocation().y, dialog.getSize().width);
	}

	/**
	 * Constructor for Alert with two button response (Yes/No)
	 * @param frame Frame containing message
	 * @param message String containing message wording
	 * @param leftButtonText String containing wording for left button
	 * @param rightButtonText String containing wording for right button
	 * @param suppressButton true to show a "don't show again" checkbox
	 */
	public Alert(final Frame frame,
				 final String message,
				 final String leftButtonText,
				 final String rightButtonText,
				 final boolean suppressButton)
	{
		super(frame, "");
		createYesNoDialog(message, leftButtonText, rightButtonText,
			suppressButton, frame.getLocation().x, frame.getLocation().y,
			frame.getSize().width);
		if (frame instanceof Controller)
		{	Controller controller = (Controller)frame;
			controller.setSpaceBarConsumed();
		}
	}
	/**
	 * Constructor for Alert with two button response (Yes/No)
	 * @param dialog Dialog containing message
	 * @param message String containing message wording
	 * @param leftButtonText String containing wording for left button
	 * @param rightButtonText String containing wording for right button
	 * @param suppressButton true to show a "don't show again" checkbox
	 */
	public Alert(final Dialog dialog,
				 final String message,
				 final String leftButtonText,
				 final String rightButtonText,
				 final boolean suppressButton)
	{
		super(dialog, "");
		createYesNoDialog(message, leftButtonText, rightButtonText,
			suppressButton, dialog.getLocation().x, dialog.getLocation().y,
			dialog.getSize().width);
	}

	/**
	 * Constructor for Alert with three button response
	 * @param frame Frame containing message
	 * @param message String containing message wording
	 * @param leftButtonText String containing wording for left button
	 * @param centreButtonText String containing wording for centre button
	 * @param rightButtonText String containing wording for right button
	 */
	public Alert(final Frame frame,
				 final String message,
				 final String leftButtonText,
				 final String centreButtonText,
				 final String rightButtonText)
	{
		super(frame, "");
		createThreeWayDialog(message, leftButtonText, centreButtonText,
			rightButtonText, frame.getLocation().x, frame.getLocation().y,
			frame.getSize().width);
		if (frame instanceof Controller)
		{	Controller controller = (Controller)frame;
			controller.setSpaceBarConsumed();
		}
	}

	/**
	 * Create Alert Dialog with three buttons
	 * @param message message wording
	 * @param leftButtonText left button wording
	 * @param centreButtonText centre button wording
	 * @param rightButtonText right button wording
	 * @param frameX x-coordinate of parent
	 * @param frameY y-coordinate of parent
	 * @param frameSizeWidth parent's width
	 */
	private void createThreeWayDialog(final String message,
					   final String leftButtonText,
					   final String centreButtonText,
					   final String rightButtonText,
					   final int frameX,
					   final int frameY,
					   final int frameSizeWidth)
	{
		int btnWidth;
		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(true);
		addKeyListener(this);
		addNotify();
		setLayout(this);
		mFocusSet = false;
		mDialogResponse = 0;
		mRightButton = new Button(rightButtonText);
		mRightButton.addActionListener(this);
		mRightButton.addKeyListener(this);
		add(mRightButton);
		mCentreButton = new Button(centreButtonText);
		mCentreButton.addActionListener(this);
		mCentreButton.addKeyListener(this);
		add(mCentreButton);
		mLeftButton = new Button(leftButtonText);
		mLeftButton.addActionListener(this);
		mLeftButton.addKeyListener(this);
		add(mLeftButton);
		mMessageLabel = new Label(message);
		add(mMessageLabel);
		mDontShowCkbx = null;
		mDontShowLabel = null;
		Graphics g = getGraphics();
		btnWidth = 100;
		if (rightButtonText != null)
			btnWidth = Math.max(btnWidth,
				g.getFontMetrics().stringWidth(rightButtonText) +
				30);
		if (centreButtonText != null)
			btnWidth = Math.max(btnWidth,
				g.getFontMetrics().stringWidth(centreButtonText) +
				30);
		btnWidth = Math.max(btnWidth,
			g.getFontMetrics().stringWidth(leftButtonText) +
			30);
		g.dispose();
		mBtnWidth = btnWidth;
		mCmptWidth = Math.max(mMessageLabel.getPreferredSize().width,
			3*btnWidth + 30);
		int w = 60 + getInsets().left +
			getInsets().right + mCmptWidth;
		int h = 90 + getInsets().top +
			getInsets().bottom;
		int x = frameX + (frameSizeWidth - w)/2;
		setSize(w, h);
		setLocation(x, frameY + 2*getInsets().top);
		setVisible(true);
	}
	/**
	 * dispose the Alert dialog
	 * Needed to make sure that resources are properly released
	 */
	@Override
	public final void dispose()
	{
		mLeftButton = null;
		mCentreButton = null;
		mRightButton = null;
		mMessageLabel = null;
		mDontShowLabel = null;
		mDontShowCkbx = null;
		super.dispose();
	}

	/**
	 * Find out which button was pressed and return
	 * an integer response accordingly
	 * @return integer response according to button pressed (+8 if the checkbox is ticked)
	 */
	public final int getDialogResponse()
	{	return mDialogResponse;
	}

	/**
	 * addLayoutComponent needed for LayoutManager
	 * @param s unused
	 * @param c unused
	 */
	@Override
	public final void addLayoutComponent(final String s, final Component c)
	{}
	/**
	 * removeLayoutComponent needed for LayoutManager
	 * @param c unused
	 */
	@Override
	public final void removeLayoutComponent(final Component c)
	{}
	/**
	 * minimumLayoutSize needed for LayoutManager
	 * @param c unused
	 * @return minimum layout size
	 */
	@Override
	public final Dimension minimumLayoutSize(final Container c)
	{	return Controller.DIM0;
	}
	/**
	 * preferredLayoutSize needed for LayoutManager
	 * @param c unused
	 * @return preferred layout size
	 */
	@Override
	public final Dimension preferredLayoutSize(final Container c)
	{	return Controller.DIM0;
	}

	/**
	 * layoutContainer the components
	 * @param c unused
	 */
	@Override
	public final void layoutContainer(final Container c)
	{
		int spc1 = Controller.getSpc1();
		int spc5 = Controller.getSpc5();
		if (mMessageLabel == null)
			return;
		int w = mMessageLabel.getPreferredSize().width;
		mMessageLabel.setBounds(
					30 + getInsets().left +
												(mCmptWidth - w)/2,
					15 +
											getInsets().top,
					w + 10,
					18);
		if (mLeftButton == null)
		{
			mRightButton.setBounds(30 + getInsets().left + mCmptWidth - mBtnWidth,
						getSize().height - getInsets().bottom - 42 - spc5,
						mBtnWidth,
						27 + spc5);
			if (mDontShowLabel != null)
			{	w = mDontShowLabel.getPreferredSize().width;
				mDontShowCkbx.setBounds(
							30 + getInsets().left - spc1,
							51 +
											getInsets().top,
							18 + spc1,
							18);
				mDontShowLabel.setBounds(
							50 + getInsets().left,
							51 +
											getInsets().top,
							w,
							18);
			}
		}
		else
		{
			mLeftButton.setBounds(30 + getInsets().left,
						getSize().height - getInsets().bottom - 42 - spc5,
						mBtnWidth,
						27 + spc5);
			if (mCentreButton != null)
				mCentreButton.setBounds(30 + getInsets().left +
						(mCmptWidth - mBtnWidth)/2,
						getSize().height - getInsets().bottom - 42 - spc5,
						mBtnWidth,
						27 + spc5);
			mRightButton.setBounds(30 + getInsets().left + mCmptWidth - mBtnWidth,
						getSize().height - getInsets().bottom - 42 - spc5,
						mBtnWidth,
						27 + spc5);
			if (mDontShowLabel != null)
			{	mDontShowCkbx.setBounds(
							30 + getInsets().left - spc1,
							40 +
											getInsets().top,
							18 + spc1,
							18);
				w = mDontShowLabel.getPreferredSize().width;
				mDontShowLabel.setBounds(
							50 + getInsets().left,
							40 +
											getInsets().top,
							w,
							18);
			}
		}
	}

	/**
	 * paint the components
	 * @param g Graphics
	 */
	@Override
	public final void paint(final Graphics g)
	{
		super.paint(g);
		if (!mFocusSet)
		{	mFocusSet = true;
			if (mDontShowCkbx != null)
				mDontShowCkbx.requestFocus();
			else
				mRightButton.requestFocus();
		}
	}

	/**
	 * actionPerformed method for ActionListener
	 * @param evt ActionEvent
	 */
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{
		if (mDontShowCkbx != null && mDontShowCkbx.isSelected())
			mDialogResponse = mDialogResponse + DONT_SHOW;
		if (evt.getSource() == mLeftButton)
		{
			processLeftButton();
		}
		else if (evt.getSource() == mCentreButton)
		{	processCentreButton();
		}
		else if (evt.getSource() == mRightButton)
		{	processRightButton();
		}
	}

	/**
	 * keyReleased method for KeyListener
	 * @param evt KeyEvent
	 */
	@Override
	public final void keyReleased(final KeyEvent evt)
	{}
	/**
	 * keyTyped method for KeyListener
	 * @param evt KeyEvent
	 */
	@Override
	public final void keyTyped(final KeyEvent evt)
	{}
	/**
	 * keyPressed method for KeyListener
	 * @param evt KeyEvent
	 */
	@Override
	public final void keyPressed(final KeyEvent evt)
	{
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
			(evt.getSource() == mRightButton &&
			 evt.getKeyCode() == KeyEvent.VK_ENTER))
		{
			processRightButton();
		}
		else if (evt.getSource() == mCentreButton &&
			evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			processCentreButton();
		}
		else if (evt.getSource() == mLeftButton &&
			evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			processLeftButton();
		}
	}

	/**
	 * Create one button alert
	 * @param message String containing message
	 * @param suppressButton true to show a "don't show again" checkbox
	 * @param frameLocationX frame's x-coordinate (screen)
	 * @param frameLocationY frame's y-coordinate (screen)
	 * @param frameSizeWidth frame's width
	 */
	private void createSimpleAlert(final String message,
								   final boolean suppressButton,
								   final int frameLocationX,
								   final int frameLocationY,
								   final int frameSizeWidth)
	{
		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(true);
		addKeyListener(this);
		addNotify();
		setLayout(this);
		mFocusSet = false;
		mDialogResponse = 0;
		mRightButton = new Button(Strings.getString(Strings.DLG_OK));
		mRightButton.addActionListener(this);
		mRightButton.addKeyListener(this);
		add(mRightButton);
		mMessageLabel = new Label(message);
		add(mMessageLabel);
		if (suppressButton)
		{	mDontShowCkbx = new JCheckBox();
			mDontShowCkbx.setBackground(Controller.fillColor);
			try	// ignore runtimes where this call fails
			{	mDontShowCkbx.setFocusable(true);
			}
			catch (java.lang.Error errorsNoted)
			{}
			mDontShowCkbx.addKeyListener(this);
			add(mDontShowCkbx);
			mDontShowLabel = new Label(
				Strings.getString(Strings.DLG_DONT_SHOW));
			add(mDontShowLabel);
		}
		else
		{	mDontShowLabel = null;
			mDontShowCkbx = null;
		}
		mBtnWidth = 100;
		mCmptWidth = mMessageLabel.getPreferredSize().width +
						30;
		if (suppressButton)
		{	int w = mDontShowLabel.getPreferredSize().width;
			mCmptWidth = Math.max(mCmptWidth,
					mBtnWidth + 50 + w);
		}
		int w = 60 + getInsets().left +
						getInsets().right + mCmptWidth;
		int h = 90 +
						getInsets().top +
						getInsets().bottom;
		int x = frameLocationX + (frameSizeWidth - w)/2;
		setSize(w,h);
		setLocation(x, frameLocationY + 2*getInsets().top);
		setVisible(true);
	}

	/**
	 * Create two button alert
	 * @param message String containing message
	 * @param leftButtonText String containing wording for left button
	 * @param rightButtonText String containing wording for right button
	 * @param suppressButton true to show a "don't show again" checkbox
	 * @param frameLocationX frame's x-coordinate (screen)
	 * @param frameLocationY frame's y-coordinate (screen)
	 * @param frameSizeWidth frame's width
	 */
	private void createYesNoDialog(final String message,
								   final String leftButtonText,
								   final String rightButtonText,
								   final boolean suppressButton,
								   final int frameLocationX,
								   final int frameLocationY,
								   final int frameSizeWidth)
	{
		int btnWidth;
		setBackground(Controller.fillColor);
		setResizable(false);
		setModal(true);
		addKeyListener(this);
		addNotify();
		setLayout(this);
		mFocusSet = false;
		mDialogResponse = 0;
		mRightButton = new Button(rightButtonText);
		mRightButton.addActionListener(this);
		mRightButton.addKeyListener(this);
		add(mRightButton);
		mLeftButton = new Button(leftButtonText);
		mLeftButton.addActionListener(this);
		mLeftButton.addKeyListener(this);
		add(mLeftButton);
		mMessageLabel = new Label(message);
		add(mMessageLabel);
		if (suppressButton)
		{	mDontShowCkbx = new JCheckBox();
			mDontShowCkbx.setBackground(Controller.fillColor);
			try	// ignore runtimes where this call fails
			{	mDontShowCkbx.setFocusable(true);
			}
			catch (java.lang.Error errorsNoted)
			{}
			mDontShowCkbx.addKeyListener(this);
			add(mDontShowCkbx);
			mDontShowLabel = new Label(
				Strings.getString(Strings.DLG_DONT_SHOW));
			add(mDontShowLabel);
		}
		else
		{	mDontShowLabel = null;
			mDontShowCkbx = null;
		}
		Graphics g = getGraphics();
		btnWidth = 100;
		if (rightButtonText != null)
			btnWidth = Math.max(btnWidth,
				g.getFontMetrics().stringWidth(rightButtonText) +
				30);
		btnWidth = Math.max(btnWidth,
			g.getFontMetrics().stringWidth(leftButtonText) +
			30);
		g.dispose();
		mBtnWidth = btnWidth;
		mCmptWidth = Math.max(mMessageLabel.getPreferredSize().width,
			2*btnWidth + 30);
		int w = 60 + getInsets().left +
			getInsets().right + mCmptWidth;
		int h = 90 + getInsets().top +
			getInsets().bottom;
		int x = frameLocationX + (frameSizeWidth - w)/2;
		if (suppressButton)
			h = h + 20;
		setSize(w, h);
		setLocation(x, frameLocationY + 2*getInsets().top);
		setVisible(true);
	}

	/**
	 * Process the Right button (sets response and disposes)
	 */
	private void processRightButton()
	{	mDialogResponse = mDialogResponse + RIGHT;
		dispose();
	}
	/**
	 * Process the Centre button (sets response and disposes)
	 */
	private void processCentreButton()
	{	mDialogResponse = mDialogResponse + CENTRE;
		dispose();
	}
	/**
	 * Process the left button
	 */
	private void processLeftButton()
	{	mDialogResponse = mDialogResponse + LEFT;
		dispose();
	}
}
