/*
 * Hosts the controls of the real-time window and positions them itself. The panel is its own
 * layout manager, so each component sits at fixed pixel coordinates, adjusted by the spacing
 * values from Controller. The owning code passes each control in through the matching add method,
 * which adds it to the panel and keeps a reference for layoutContainer. Every control must be
 * supplied before the first layout, because layoutContainer uses each reference without a null
 * check. paint redoes the layout whenever the size has changed since the previous paint, then
 * draws the three group boxes before AWT paints the children.
 */
package realtime;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;

import javax.swing.JSlider;

import selmeria.Controller;
import selmeria.RButton;

/**	<p>This class is responsible for the content panel of the real-time window.</p>
*/
public class ContentPanel extends Panel implements LayoutManager {

	// Dimension of drawable area of last paint
	private int		mWidth = 0;
	/**
	 * Both start at zero, so the first paint always sees a size change and lays out the controls.
	 */
	private int		mHeight = 0;
	
	/**
	 * Supplies the group-box painting, label placement and platform check used during layout and
	 * paint.
	 */
	private RTController mController;

	// Assigned GUI components
	private java.awt.Label 		mInputGroupLabel;
	private java.awt.Choice 	mInputMenu;
	private java.awt.Choice 	mFormatMenu;
	private java.awt.Label 		mOutputGroupLabel;
	private java.awt.Choice 	mOutputMenu;
	private JSlider	 			mMasterGainControl;
	private java.awt.Label		mMasterGainLabel;
	private java.awt.Label 		mMainGroupLabel;
	private java.awt.Button 	mStartButton;
	private JSlider		 		mDeClickControl;
	private java.awt.Label		mDeClickLabel;
	private StatusPanel			mStatusPanel;
	private LevelMeter 			mLevelMeter;
	private RButton	 			mSoundOutRdbtn;
	private java.awt.Label		mSoundOutLabel;
	private RButton	 			mSoundInRdbtn;
	private java.awt.Label		mSoundInLabel;
	private RButton	 			mSoundDiffRdbtn;
	private java.awt.Label		mSoundDiffLabel;

	// Constructor
	public ContentPanel(RTController controller) {
		super();
		mController = controller;
		setBackground(Controller.fillColor);
		setLayout(this);
	}
	
	// Add components
	public final void addInputGroupLabel(java.awt.Label component) {
		// Each add method registers the component with the panel and also keeps it in a field,
		// since layoutContainer places components by field and not by child order.
		add(component);
		mInputGroupLabel = component;
	}

	public final void addOutputGroupLabel(java.awt.Label component) {
		add(component);
		mOutputGroupLabel = component;
	}

	public final void addMainGroupLabel(java.awt.Label component) {
		add(component);
		mMainGroupLabel = component;
	}

	public final void addInputMenu(java.awt.Choice component) {
		add(component);
		mInputMenu = component;
	}

	public final void addFormatMenu(java.awt.Choice component) {
		add(component);
		mFormatMenu = component;
	}

	public final void addOutputMenu(java.awt.Choice component) {
		add(component);
		mOutputMenu = component;
	}

	public final void addMasterGainControl(JSlider component) {
		add(component);
		mMasterGainControl = component;
	}

	public final void addMasterGainLabel(java.awt.Label component) {
		add(component);
		mMasterGainLabel = component;
	}

	public final void addStartButton(java.awt.Button component) {
		add(component);
		mStartButton = component;
	}

	public final void addDeClickControl(JSlider component) {
		add(component);
		mDeClickControl = component;
	}

	public final void addDeClickLabel(java.awt.Label component) {
		add(component);
		mDeClickLabel = component;
	}

	public final void addStatusPanel(StatusPanel component) {
		add(component);
		mStatusPanel = component;
	}

	public final void addLevelMeter(LevelMeter component) {
		add(component);
		mLevelMeter = component;
	}

	public final void addSoundOutRdbtn(RButton component) {
		add(component);
		mSoundOutRdbtn = component;
	}

	public final void addSoundOutLabel(java.awt.Label component) {
		add(component);
		mSoundOutLabel = component;
	}

	public final void addSoundInRdbtn(RButton component) {
		add(component);
		mSoundInRdbtn = component;
	}

	public final void addSoundInLabel(java.awt.Label component) {
		add(component);
		mSoundInLabel = component;
	}

	public final void addSoundDiffRdbtn(RButton component) {
		add(component);
		mSoundDiffRdbtn = component;
	}

	public final void addSoundDiffLabel(java.awt.Label component) {
		add(component);
		mSoundDiffLabel = component;
	}

	/**
	 * Components are tracked through the add methods' fields instead, so AWT's name-based
	 * registration is ignored.
	 */
	public final void addLayoutComponent(String name, Component c) {
	}

	public final void removeLayoutComponent(Component c) {
	}

	/**
	 * Placement is fixed and does not depend on these sizes, so the panel asks for only 1 by 1.
	 */
	public final Dimension preferredLayoutSize(Container target) {
		return new Dimension(1, 1);
	}

	public final Dimension minimumLayoutSize(Container target) {
		return new Dimension(1, 1);
	}

	public final void layoutContainer(Container target) {

		int w = getSize().width;
		int spc1 = Controller.getSpc1();
		int spc2 = Controller.getSpc2();
		int spc4 = Controller.getSpc4();
		int spc6 = Controller.getSpc6();	

		// Adjust height of popup menus and controls
		int h = Math.min(mInputMenu.getPreferredSize().height, 24);
	
		// h caps the menu height at 24, and each popup's bottom edge sits at 56 minus spc4,
		// widened by spc6 on both sides; a preferred height of 20 with spc4 = 2 gives y = 34.
		mInputMenu.setBounds(26-spc6, 56-h-spc4, 156+2*spc6, h);
		mFormatMenu.setBounds(194-spc6, 56-h-spc4, 156+2*spc6, h);
		mLevelMeter.setBounds(15, 71, 346, 55);
		mOutputMenu.setBounds(388-spc6, 56-h-spc4, 156+2*spc6, h);
		mMasterGainControl.setBounds(390, 70, 150, 20);
		// Called only after the gain slider has its bounds.
		mController.setMasterGainLabel();
		
		// The three radio rows sit 26 pixels apart from y = 125, each button 44 + spc1 from the
		// right edge with its label just to its left; with w = 570, spc1 = spc2 = 0 and a label 60
		// wide, the button goes at x = 526 and the label at x = 466, width 60.
		int x = w-44-spc1;
		int y = 125;
		mSoundOutRdbtn.setBounds(x, y, 18+spc1, 18);
		x -= mSoundOutLabel.getPreferredSize().width - spc2;
		mSoundOutLabel.setBounds(x+spc1, y, mSoundOutLabel.getPreferredSize().width - spc2, 18);
		y += 26;
		// x is reset for each row because the previous row moved it left by its label width.
		x = w-44-spc1;
		mSoundInRdbtn.setBounds(x, y, 18+spc1, 18);
		x -= mSoundInLabel.getPreferredSize().width - spc2;
		mSoundInLabel.setBounds(x+spc1, y, mSoundInLabel.getPreferredSize().width - spc2, 18);
		y += 26;
		x = w-44-spc1;
		mSoundDiffRdbtn.setBounds(x, y, 18+spc1, 18);
		x -= mSoundDiffLabel.getPreferredSize().width - spc2;
		mSoundDiffLabel.setBounds(x+spc1, y, mSoundDiffLabel.getPreferredSize().width - spc2, 18);
		
		// The main group's controls share one baseline, y = 160 - spc4, and the start button is
		// enlarged by spc6 on every side.
		y = 160-spc4;
		mDeClickControl.setBounds(35, y-4, 160, 22);
		// Runs after the de-click slider's setBounds, so it works from the slider's new position.
		mController.positionLabel(mDeClickLabel, mDeClickControl);
		mStartButton.setBounds(225-spc6, y-spc6, 100+2*spc6, 27+2*spc6);
		// Unlike the other controls, the status panel is offset by the insets, the same offset
		// paint uses for the boxes.
		mStatusPanel.setBounds(350+getInsets().left, 140+getInsets().top, 11, 66);
	}

	// Perform actual drawing of panel contents
	public final void paint(Graphics g) {
		// Layout is redone only when the size changed since the last paint; the stored size also
		// bounds the clear and the top lines.
		if (mWidth != getSize().width || mHeight != getSize().height) {
			mWidth = getSize().width;
			mHeight = getSize().height;
			g.clearRect(0, 0, mWidth, mHeight);
			doLayout();
		}
		// Three group boxes: input at the top left, main below it, and output down the right. Each
		// gets corner coordinates shifted by the insets, together with its group label.
		mController.paintBox(g, 15+getInsets().left, 15+getInsets().top, 360+getInsets().left, 125+getInsets().top, mInputGroupLabel);
		mController.paintBox(g, 375+getInsets().left, 15+getInsets().top, 555+getInsets().left, 205+getInsets().top, mOutputGroupLabel);
		mController.paintBox(g, 15+getInsets().left, 140+getInsets().top, 360+getInsets().left, 205+getInsets().top, mMainGroupLabel);
		// Under Windows OS, draw two lines along the top of the frame
		if (mController.isWindows()) {
			g.setColor(Controller.darkFillColor);
			g.drawLine(0, 0, mWidth, 0);
			g.setColor(Controller.lightFillColor);
			g.drawLine(0, 1, mWidth, 1);
		}
		// Children are painted last, over the boxes.
		super.paint(g);
	}
}
