package seldevia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JSlider;

import selmeria.ContentPanelBase;
import selmeria.Controller;
import selmeria.RButton;
import selmeria.SoundBarBase;
import selmeria.UCheckBox;

/**	<p>This class is responsible for the content panel of the SeldeVia window.</p>
*/
public class ContentPanel extends ContentPanelBase {

	// Group boxes of last layout
	private int		mTop = 0;
	private int		mMainRight = 0;
	private int		mSoundLeft = 0;

	// Assigned GUI components
	private java.awt.Label 		mDetectionGroupLabel;
	private java.awt.Button 	mAcceptButton;
	private java.awt.Button 	mFixButton;
	private JSlider	 			mSensitivityControl;
	private java.awt.Label		mSensitivityLabel;
	private JSlider	 			mDeCrackleControl;
	private java.awt.Label		mDeCrackleLabel;
	private JSlider	 			mAutoRepairControl;
	private java.awt.Label		mAutoRepairLabel;
	private UCheckBox	 		mDetectPitchCkbx;
	private java.awt.Label		mDetectPitchLabel;
	private UCheckBox	 		mReverseCkbx;
	private java.awt.Label		mReverseLabel;
	private RButton[]	 		mMethodRdbtn = new RButton[4];
	private java.awt.Label		mSimpleLabel;
	private java.awt.Label		mWaveletLabel;
	private java.awt.Label		mX2Label;
	private java.awt.Label		mX3Label;
	private UCheckBox	 		mModeCkbx;
	private java.awt.Label		mModeLabel;

	// Constructor
	public ContentPanel(CRController controller) {
		super(controller);
	}

	// Add components
	public final void addSoundBar(SoundBarBase component) {
		add(component);
		mSoundBar = component;
	}

	public final void addDetectionGroupLabel(java.awt.Label component) {
		add(component);
		mDetectionGroupLabel = component;
	}

	public final void addAcceptButton(java.awt.Button component) {
		add(component);
		mAcceptButton = component;
	}

	public final void addFixButton(java.awt.Button component) {
		add(component);
		mFixButton = component;
	}

	public final void addSensitivityControl(JSlider component) {
		add(component);
		mSensitivityControl = component;
	}

	public final void addSensitivityLabel(java.awt.Label component) {
		add(component);
		mSensitivityLabel = component;
	}

	public final void addDeCrackleControl(JSlider component) {
		add(component);
		mDeCrackleControl = component;
	}

	public final void addDeCrackleLabel(java.awt.Label component) {
		add(component);
		mDeCrackleLabel = component;
	}

	public final void addAutoRepairControl(JSlider component) {
		add(component);
		mAutoRepairControl = component;
	}

	public final void addAutoRepairLabel(java.awt.Label component) {
		add(component);
		mAutoRepairLabel = component;
	}

	public final void addDetectPitchCkbx(UCheckBox component) {
		add(component);
		mDetectPitchCkbx = component;
	}

	public final void addDetectPitchLabel(java.awt.Label component) {
		add(component);
		mDetectPitchLabel = component;
	}

	public final void addReverseCkbx(UCheckBox component) {
		add(component);
		mReverseCkbx = component;
	}

	public final void addReverseLabel(java.awt.Label component) {
		add(component);
		mReverseLabel = component;
	}

	public final void addMethodRdbtn(RButton component, int i) {
		add(component);
		mMethodRdbtn[i] = component;
	}

	public final void addSimpleLabel(java.awt.Label component) {
		add(component);
		mSimpleLabel = component;
	}

	public final void addWaveletLabel(java.awt.Label component) {
		add(component);
		mWaveletLabel = component;
	}

	public final void addX2Label(java.awt.Label component) {
		add(component);
		mX2Label = component;
	}

	public final void addX3Label(java.awt.Label component) {
		add(component);
		mX3Label = component;
	}

	public final void addModeCkbx(UCheckBox component) {
		add(component);
		mModeCkbx = component;
	}

	public final void addModeLabel(java.awt.Label component) {
		add(component);
		mModeLabel = component;
	}

	public final void addLayoutComponent(String name, Component c) {
	}

	public final void removeLayoutComponent(Component c) {
	}

	public final Dimension preferredLayoutSize(Container target) {
		return new Dimension(1, 1);
	}

	public final Dimension minimumLayoutSize(Container target) {
		return new Dimension(1, 1);
	}

	public final void layoutContainer(Container target) {

		int w = getSize().width;
		int h = getSize().height;
		int spc1 = Controller.getSpc1();
		int spc2 = Controller.getSpc2();
		int spc6 = Controller.getSpc6();

		// Display above, group boxes below
		int menuHeight = Math.max(h - 213, 20);
		mTop = menuHeight + 89;

		// Sound group at the right
		layoutSoundGroup(w, mTop+10, spc1, spc2);
		mSoundLeft = Math.min(mSoundDiffLabel.getLocation().x, mNoSoundLabel.getLocation().x) - 10;

		// Main group at the left
		mMainRight = 15 + Math.max(110, mMainGroupLabel.getPreferredSize().width - spc2 + 20);
		int x = (15+mMainRight)/2 - 45;
		mActionButton.setBounds(x-spc6, mTop+14-spc6, 90+2*spc6, 24+2*spc6);
		mPlayButton.setBounds(x-spc6, mTop+48-spc6, 90+2*spc6, 24+2*spc6);
		mAbortButton.setBounds(x-spc6, mTop+82-spc6, 90+2*spc6, 24+2*spc6);

		// Settings menu, Fix and Accept below the sound group
		int h2 = Math.min(mSettingsMenu.getPreferredSize().height, 24);
		int w2 = Math.max(w-mSoundLeft-35, 0);
		mSettingsMenu.setBounds(mSoundLeft+10-spc6, mTop+65, w2+2*spc6, h2);
		mFixButton.setBounds(mSoundLeft+10-spc6, mTop+89-spc6, w2/2-5+2*spc6, 22+2*spc6);
		mAcceptButton.setBounds(mSoundLeft+15+w2/2-spc6, mTop+89-spc6, w2/2-5+2*spc6, 22+2*spc6);

		// Detection group between them: sliders, then check boxes, then methods
		x = mMainRight+20;
		int bw = Math.max((mSoundLeft-20-x)/3, 12);
		mSensitivityControl.setBounds(x+5, mTop+10, bw-10, 22);
		mDeCrackleControl.setBounds(x+bw+5, mTop+10, bw-10, 22);
		mAutoRepairControl.setBounds(x+2*bw+5, mTop+10, bw-10, 22);

		x = layoutItem(mDetectPitchLabel, mDetectPitchCkbx, x, mTop+58);
		x = layoutItem(mReverseLabel, mReverseCkbx, x, mTop+58);
		layoutItem(mModeLabel, mModeCkbx, x, mTop+58);

		x = layoutItem(mSimpleLabel, mMethodRdbtn[0], mMainRight+20, mTop+86);
		x = layoutItem(mWaveletLabel, mMethodRdbtn[1], x, mTop+86);
		x = layoutItem(mX2Label, mMethodRdbtn[2], x, mTop+86);
		layoutItem(mX3Label, mMethodRdbtn[3], x, mTop+86);

		finalizeLayout(w, menuHeight, spc1);

		mController.positionLabel(mSensitivityLabel, mSensitivityControl);
		mController.positionLabel(mDeCrackleLabel, mDeCrackleControl);
		mController.positionLabel(mAutoRepairLabel, mAutoRepairControl);
	}

	// Place a label with its button to the right, return the next position
	private int layoutItem(java.awt.Label label, Component button, int x, int y) {
		int spc1 = Controller.getSpc1();
		int length = label.getPreferredSize().width - Controller.getSpc2();
		label.setBounds(x, y, length, 18);
		button.setBounds(x+length-spc1, y, 18+spc1, 18);
		return x+length+34;
	}

	// Perform actual drawing of panel contents
	public final void paint(Graphics g) {
		super.paint(g);
		int w = getSize().width;
		int h = getSize().height;
		mController.paintBox(g, 15, mTop, mMainRight, h-8, mMainGroupLabel);
		mController.paintBox(g, mMainRight+10, mTop, mSoundLeft-10, h-8, mDetectionGroupLabel);
		mController.paintBox(g, mSoundLeft, mTop, w-15, mTop+52, mSoundGroupLabel);
		mController.paintBox(g, mSoundLeft, mTop+60, w-15, h-8, null);
	}
}
