/*
 * Builds and shows a modal, fixed-size dialog over the controller window. It holds a picture, the
 * application name, version and build, credits, trial or registration details, and the Java
 * runtime's version and vendor. Children are added with absolute layout, then the dialog installs
 * itself as layout manager so that layoutContainer right-aligns the text rows from the top and
 * puts the runtime rows at the bottom left. paint draws a box and the image, and moves focus once.
 * OK, Escape or closing the window disposes the dialog, and the optional print button prints the
 * same painting through the Printable callback.
 */
package selmeria;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.ImageIcon;

/**
 * Create About Window
 */
public final class About
	extends Dialog
	implements LayoutManager, ActionListener, KeyListener, Printable
{
	/**
	 * Parent frame that supplies the names, user data and paintBox; dispose clears it.
	 */
	private Controller mController;
	/**
	 * Stays null unless a registered user is shown; layoutContainer and paint test it for null.
	 */
	private Button mPrintButton = null;
	private Label mApplicationVersion;
	private Label mApplicationCredits;
	private Label mTranslationCredits;
	private Label mUserInformation;
	/**
	 * Null in trial mode or when no user is known, so layoutContainer skips its row.
	 */
	private Label mRegInformation;
	private Label mJavaVersion;
	private Label mJavaVendor;
	private Button mOKButton;
	private Image mImage;
	/**
	 * Lets paint request focus only on the first paint after construction.
	 */
	private boolean mFocusSet;
	/**
	 * Set only after job.print returns without an exception.
	 */
	private boolean mPrinted;
	/**
	 * Create About Window
	 * @param controller the parent Frame
	 * @param suppressButton false if button is to be delayed
	 */
	public About(final Controller controller,
				 final boolean suppressButton)
	{
		// The title is the localised about text followed by the application name.
		super(controller, Strings.getString(Strings.ABOUT) +
					controller.getApplicationName());
		mController = controller;
		setBackground(Controller.fillColor);
		setResizable(false);
		// Children are added with no layout manager; the dialog installs itself as layout only
		// near the end of the constructor.
		setLayout(null);
		setModal(true);
		addKeyListener(this);
		// addNotify creates the native peer, so getInsets returns the real border sizes used below
		// for size and position.
		addNotify();
		addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent evt)
			{	dispose();
			}
		});
		ClassLoader cl = getClass().getClassLoader();
		ImageIcon icon = new ImageIcon(cl.getResource("resources/about.gif"));
		mImage = icon.getImage();
		System.gc();
		// The build number follows " (Build" with no space, e.g. "App 1.0 (Build12)".
		mApplicationVersion = new Label(
			mController.getApplicationName() +
			" " +
			mController.getApplicationVersion() +
			" (Build" +
			mController.getApplicationBuild() +
			")");
		add(mApplicationVersion);
		mApplicationCredits = new Label("\u00a9 Alex Sample 2005-2012");
		add(mApplicationCredits);
		// An empty localised string means no translation credit; layoutContainer repeats this same
		// test to decide whether the label exists.
		if (!Strings.getString(Strings.ABOUT4).equals(""))										   
		{
			mTranslationCredits = new Label(Strings.getString(Strings.ABOUT4));
			add(mTranslationCredits);
		}
		// A negative days-to-go count means registered mode, where user and registration rows
		// appear only if a user is known; otherwise a trial row shows the count between two
		// localised texts, e.g. 5.
		if (mController.getDaysToGo() < 0 )
		{	if (mController.getUser() != null)
 			{	mUserInformation = new Label(
						Strings.getString(80) +
						mController.getUser());
				add(mUserInformation);
				mRegInformation = new Label(
						mController.getRegString());
				add(mRegInformation);
			}
		}
		else
		{	mUserInformation = new Label(
					Strings.getString(81) +
					mController.getDaysToGo() +
					Strings.getString(82));
			add(mUserInformation);
			mRegInformation = null;
		}
		mJavaVersion = new Label(Strings.getString(Strings.ABOUT5) +
						System.getProperty("java.version"));
		add(mJavaVersion);
		mJavaVendor = new Label(Strings.getString(Strings.ABOUT6) +
					System.getProperty("java.vendor"));
		add(mJavaVendor);
		mOKButton = new Button(Strings.getString(Strings.DLG_OK));
		// With suppressButton true OK is usable at once; otherwise it starts disabled and is
		// handed to a started ButtonTimer.
		if (suppressButton)
			mOKButton.setEnabled(true);
		else
		{	mOKButton.setEnabled(false);
			new ButtonTimer(mOKButton).start();
		}
		mOKButton.addActionListener(this);
		mOKButton.addKeyListener(this);
		add(mOKButton);
		// Same condition as the registration rows: registered mode with a known user.
		if (mController.getDaysToGo() < 0 &&
			mController.getUser() != null)
		{	mPrintButton = new Button(Strings.getString(Strings.ABOUT7));
			mPrintButton.addActionListener(this);
			mPrintButton.addKeyListener(this);
			add(mPrintButton);
		}
		int parentX = mController.getLocation().x;
		int parentY = mController.getLocation().y;
		int parentWidth = mController.getSize().width;
		// The content area is 480 by 260 plus the insets; the dialog is centred on the parent,
		// e.g. parent x 100, width 800, dialog width 490 gives x 255, and placed two top insets
		// below the parent's top.
		int width = 480 + getInsets().left + getInsets().right;
		int height = 260 + getInsets().top + getInsets().bottom;
		int xOrig = parentX + (parentWidth - width)/2;
		mFocusSet = false;
		setSize(width, height);
		setLocation(xOrig, parentY + 2*getInsets().top);
		// Installing the layout last means layoutContainer runs with every label created and the
		// final size known.
		setLayout(this);
		// setVisible on a modal dialog blocks until it is disposed, so the constructor returns
		// only after the dialog closes.
		setVisible(true);
	}

	/**
	 * Find out if print button has been pressed
	 * @return true if printed
	 */
	public final boolean getPrinted()
	{	return mPrinted;
	}

	/**
	 * dispose the frame
	 */
	@Override
	public final void dispose()
	{	mController = null;
		mPrintButton = null;
		mOKButton = null;
		mImage = null;
		super.dispose();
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
	 * layoutContainer the container components
	 * @param cont unused
	 */
	@Override
	public final void layoutContainer(final Container cont)
	{
		// x0 is the right edge of the text column, 30 pixels in; each label is right-aligned at x0
		// minus its width, e.g. dialog width 490 and left inset 5 give x0 455. Rows step 25 pixels
		// and incr stays 0.
		int spc2 = Controller.getSpc2();
		int spc5 = Controller.getSpc5();
		int incr = 0;
		int x0 = getSize().width - getInsets().left - 30;
		int y0 = getInsets().top + 30;

		// The version label is narrowed by spc2 from its preferred width.
		int w = mApplicationVersion.getPreferredSize().width - spc2;
		mApplicationVersion.setBounds(x0 - w, y0, w, 18);
		y0 = y0 + 25 + incr;

		w = mApplicationCredits.getPreferredSize().width;
		mApplicationCredits.setBounds(x0 - w, y0, w, 18);
		// Must match the constructor's test, because mTranslationCredits exists only when this
		// string is non-empty.
		if (!Strings.getString(Strings.ABOUT4).equals(""))
		{
			y0 = y0 + 25 + incr;
			w = mTranslationCredits.getPreferredSize().width;
			mTranslationCredits.setBounds(x0 - w, y0, w, 18);
		}
		if (mUserInformation != null)
		{	y0 = y0 + 25 + incr;
			w = mUserInformation.getPreferredSize().width;
			mUserInformation.setBounds(x0 - w, y0, w, 18);
		}
		if (mRegInformation != null)
		{	y0 += 25 + incr;
			w = mRegInformation.getPreferredSize().width;
			mRegInformation.setBounds(x0 - w, y0, w, 18);
		}
	
		// Runtime rows sit at the left, 75 and 50 pixels above the bottom inset.
		x0 = getInsets().left + 30;
		y0 = getSize().height - getInsets().bottom - 75;
		w = mJavaVersion.getPreferredSize().width;
		mJavaVersion.setBounds(x0, y0, w, 18);
		y0 = y0 + 25;
		w = mJavaVendor.getPreferredSize().width;
		mJavaVendor.setBounds(x0, y0, w, 18);
	
		// Both buttons are 110 wide at 145 from the right edge; the print button is 35 pixels
		// higher than OK (52 against 17), and both grow by spc5.
		if (mPrintButton != null)
		{	mPrintButton.setBounds(getSize().width -
								getInsets().right - 145,
							getSize().height -
								getInsets().bottom - 40 - 52 - spc5,
							110, 27 + spc5);
		}
		mOKButton.setBounds(getSize().width -
									getInsets().right - 145,
								 getSize().height -
									getInsets().bottom - 40 - 17 - spc5,
								 110, 27 + spc5);
	}

	/**
	 * paint the window and components
	 * @param g Graphics
	 */
	@Override
	public final void paint(final Graphics g)
	{
		int width = getSize().width;
		int height = getSize().height;
		int top = getInsets().top;
		int bot = getInsets().bottom;
		int lef = getInsets().left;
		int rit = getInsets().right;

		// The box and image are drawn before super.paint, so the children lie on top of them.
		mController.paintBox(g, lef + 15, top + 15,
				width - rit - 15, height - bot - 15, null);

		// Passing this as observer repaints the dialog as the image finishes loading.
		g.drawImage(mImage, lef + 35, top + 35, this);

		super.paint(g);
		// Focus goes to OK if it is enabled, else to the print button; with neither, the flag is
		// still set and no focus is requested.
		if (!mFocusSet)
		{	mFocusSet = true;
			if (mOKButton.isEnabled())
				mOKButton.requestFocus();
			else if (mPrintButton != null)
				mPrintButton.requestFocus();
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
		// Escape from any listened component closes; Enter closes only from OK and prints only
		// from the print button.
		if (evt.getKeyCode() == KeyEvent.VK_ESCAPE ||
			(evt.getSource() == mOKButton &&
			 evt.getKeyCode() == KeyEvent.VK_ENTER))
		{
			dispose();
		}
		else if (evt.getSource() == mPrintButton &&
			evt.getKeyCode() == KeyEvent.VK_ENTER)
		{
			processPrintButton();
		}
	}

	/**
	 * actionPerformed method for ActionListener
	 * @param evt ActionEvent
	 */
	@Override
	public final void actionPerformed(final ActionEvent evt)
	{	if (evt.getSource() == mPrintButton)
			processPrintButton();
		// A separate test, so a print action leaves the dialog open.
		if (evt.getSource() == mOKButton)
			dispose();
	}

	/**
	 * print method for Printable
	 * @param pg Graphics
	 * @param pf PageFormat
	 * @param pageNumber page number
	 * @return success code
	 */
	@Override
	public final int print(final Graphics pg,
				 final PageFormat pf,
				 final int pageNumber)
	{
		// Only page 0 exists; the dialog is centred in the imageable area, e.g. imageable x 72,
		// width 468, dialog width 490 gives x offset 72 + (468-490)/2 = 61.
		if (pageNumber == 0)
		{	Graphics2D g2d = (Graphics2D)pg;
			g2d.translate(pf.getImageableX() +
							(pf.getImageableWidth() -
										getSize().width)/2.0,
					pf.getImageableY() +
							(pf.getImageableHeight() -
										getSize().height)/2.0);
			// Reuses the screen painting, so the box, image and children go to the printer.
			paint(g2d);
			return Printable.PAGE_EXISTS;
		}
		return Printable.NO_SUCH_PAGE;
	}

	/**
	 * Process the print button
	 */
	private void processPrintButton()
	{
		PrinterJob job = PrinterJob.getPrinterJob();
		PageFormat pf = job.defaultPage();
		// Prints with the default page only if the user confirms the print dialog; a
		// PrinterException leaves mPrinted unchanged.
		if (job.printDialog())
		{	
			job.setPrintable(this, pf);
			try
			{	job.print();
				mPrinted = true;
			}
			catch (PrinterException pex)
			{
			}
		}
		// Whatever the print outcome, OK is enabled and focused, so the dialog can close at once
		// even if OK started disabled.
		mOKButton.setEnabled(true);
		mOKButton.requestFocus();
		repaint();
	}
}
