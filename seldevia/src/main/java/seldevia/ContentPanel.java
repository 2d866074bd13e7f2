/*
 * Lays out and paints a panel with a display area above four framed group boxes: a main box at the
 * left, a detection box with three sliders and two rows of labelled buttons, a sound box at the
 * right, and an untitled settings box holding a menu with Fix and Accept buttons. Each add method
 * puts a component into the container and keeps a reference to it. layoutContainer positions
 * everything by hand from the panel size and picks one of three arrangements, depending on how
 * wide the detection box must be. It stores the box edges in fields that paint reads to draw the
 * frames, so paint relies on an earlier layout.
 */
package seldevia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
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
	/**
	 * Box edges from the last layoutContainer run, read by paint; all are 0 until the first
	 * layout.
	 */
	private int		mMainRight = 0;
	private int		mSoundLeft = 0;
	private int		mSoundTop = 0;
	private int		mMainTop = 0;
	private int		mDetectionLeft = 0;
	private int		mDetectionRight = 0;
	private int		mSettingsTop = 0;
	private int		mSettingsLeft = 0;
	private int		mSettingsRight = 0;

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
	/**
	 * Radio buttons in row order, filled by addMethodRdbtn; layoutContainer reads all four slots,
	 * so each must be added before the first layout.
	 */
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

	/**
	 * The index must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException after the
	 * component has already been added to the container.
	 */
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

	/**
	 * The size hints are fixed at 1x1, so layoutContainer has to fit the components to whatever
	 * size the panel has.
	 */
	public final Dimension preferredLayoutSize(Container target) {
		return new Dimension(1, 1);
	}

	public final Dimension minimumLayoutSize(Container target) {
		return new Dimension(1, 1);
	}

	/**
	 * Every assigned component field is dereferenced here, so all add methods must have run first.
	 */
	public final void layoutContainer(Container target) {

		int w = getSize().width;
		int h = getSize().height;
		int spc1 = Controller.getSpc1();
		int spc2 = Controller.getSpc2();
		int spc6 = Controller.getSpc6();

		// Detection group width: neighbouring slider labels apart, its rows of items, its title
		int s1 = labelWidth(mSensitivityLabel, 4);
		int s2 = labelWidth(mDeCrackleLabel, 10);
		int s3 = labelWidth(mAutoRepairLabel, 7);
		// Three columns of width bw must each hold half of the widest pair of neighbouring labels,
		// rounded up; 20 is the inset that bw subtracts below. Example: s1=40, s2=60, s3=50 gives
		// max(100,110)=110, (110+1)/2=55, 3*55+20=185.
		int need = 3*((Math.max(s1+s2, s2+s3)+1)/2) + 20;
		// The 15 is the 10-pixel left inset where the rows start plus a 5-pixel right margin.
		need = Math.max(need, itemsWidth(new java.awt.Label[] {mDetectPitchLabel, mReverseLabel, mModeLabel}) + 15);
		need = Math.max(need, itemsWidth(new java.awt.Label[] {mSimpleLabel, mWaveletLabel, mX2Label, mX3Label}) + 15);
		need = Math.max(need, mDetectionGroupLabel.getPreferredSize().width - spc2 + 20);

		// Display above, group boxes below
		int displayHeight = Math.max(h - 213, 20);
		// Boxes are 116 high, so mTop+116 = h-213+89+116 = h-8, the bottom edge paint uses for the
		// settings box; this holds only while h is at least 233.
		mTop = displayHeight + 89;

		// Sound group at the right
		layoutSoundGroup(w, mTop+10, spc1, spc2);
		// The sound box starts 10 pixels left of whichever of its two labels lies further left.
		mSoundLeft = Math.min(mSoundDiffLabel.getLocation().x, mNoSoundLabel.getLocation().x) - 10;

		// Main group at the left
		mMainRight = 15 + Math.max(110, mMainGroupLabel.getPreferredSize().width - spc2 + 20);

		// Too narrow for one row: detection up beside main, settings beside sound below; narrower
		// still: detection alone above main and sound; only while the display keeps its 62 of 500x300
		boolean oneRow = mSoundLeft - mMainRight - 20 >= need;
		// oneRow tests the gap between the main and sound boxes, less 10 on each side; besideMain
		// tests the space from the main box to a right margin of 15.
		boolean besideMain = w - mMainRight - 25 >= need;
		// Stacking costs display height: 70 when detection sits beside main, 134 when it gets a
		// row of its own. If either would leave less than 62, both flags are forced true. Example:
		// h=400 leaves 187, so 117 beside main or 53 alone, and 53 forces one row.
		if (oneRow || h - 213 - (besideMain ? 70 : 134) < 62) {
			oneRow = true;
			besideMain = true;
		}
		boolean sideBySide = besideMain && !oneRow;
		mSoundTop = mTop;
		// Shrinks the display, moves the boxes up and lays the sound group out again 134 lower,
		// which is the 116-pixel detection box plus an 18-pixel gap.
		if (!oneRow) {
			displayHeight = h - 213 - (besideMain ? 70 : 134);
			mTop = displayHeight + 89;
			mSoundTop = mTop + 134;
			layoutSoundGroup(w, mSoundTop+10, spc1, spc2);
		}
		mMainTop = besideMain ? mTop : mSoundTop;
		mDetectionLeft = besideMain ? mMainRight + 10 : 15;
		mDetectionRight = oneRow ? mSoundLeft - 10 : w - 15;
		// The settings box is 56 high in every arrangement while h is at least 233. Side by side
		// it spans mSoundTop-4 = h-64 to h-8; otherwise it spans mSoundTop+60 to h-8, under the
		// sound box.
		mSettingsTop = sideBySide ? mSoundTop - 4 : mSoundTop + 60;
		mSettingsLeft = sideBySide ? 15 : mSoundLeft;
		mSettingsRight = sideBySide ? mSoundLeft - 10 : w - 15;
		// Centres the 90-pixel buttons in the main box; spc6 widens each button on every side.
		int x = (15+mMainRight)/2 - 45;
		mActionButton.setBounds(x-spc6, mMainTop+14-spc6, 90+2*spc6, 24+2*spc6);
		mPlayButton.setBounds(x-spc6, mMainTop+48-spc6, 90+2*spc6, 24+2*spc6);
		mAbortButton.setBounds(x-spc6, mMainTop+82-spc6, 90+2*spc6, 24+2*spc6);

		// Settings menu, Fix and Accept below the sound group
		int h2 = Math.min(mSettingsMenu.getPreferredSize().height, 24);
		// The width keeps 10 pixels inside each edge and never goes negative. Fix and Accept each
		// take half of it less 5, leaving a 10-pixel gap: with w2=200, Fix spans +10 to +105 and
		// Accept spans +115 to +210.
		int w2 = Math.max(mSettingsRight-mSettingsLeft-20, 0);
		mSettingsMenu.setBounds(mSettingsLeft+10-spc6, mSettingsTop+5, w2+2*spc6, h2);
		mFixButton.setBounds(mSettingsLeft+10-spc6, mSettingsTop+29-spc6, w2/2-5+2*spc6, 22+2*spc6);
		mAcceptButton.setBounds(mSettingsLeft+15+w2/2-spc6, mSettingsTop+29-spc6, w2/2-5+2*spc6, 22+2*spc6);

		// Detection group between them: sliders, then check boxes, then methods
		x = mDetectionLeft+10;
		// x already includes the left inset, so the three columns fill the inner width less a
		// 10-pixel right inset; the minimum of 12 keeps each slider width bw-10 positive.
		int bw = Math.max((mDetectionRight-10-x)/3, 12);
		mSensitivityControl.setBounds(x+5, mTop+10, bw-10, 22);
		mDeCrackleControl.setBounds(x+bw+5, mTop+10, bw-10, 22);
		mAutoRepairControl.setBounds(x+2*bw+5, mTop+10, bw-10, 22);

		// Each call returns the x where the next item in the row starts.
		x = layoutItem(mDetectPitchLabel, mDetectPitchCkbx, x, mTop+58);
		x = layoutItem(mReverseLabel, mReverseCkbx, x, mTop+58);
		layoutItem(mModeLabel, mModeCkbx, x, mTop+58);

		x = layoutItem(mSimpleLabel, mMethodRdbtn[0], mDetectionLeft+10, mTop+86);
		x = layoutItem(mWaveletLabel, mMethodRdbtn[1], x, mTop+86);
		x = layoutItem(mX2Label, mMethodRdbtn[2], x, mTop+86);
		layoutItem(mX3Label, mMethodRdbtn[3], x, mTop+86);

		finalizeLayout(w, displayHeight, spc1);

		// These run last, once each slider has its final bounds, since each label is positioned
		// against its slider.
		mController.positionLabel(mSensitivityLabel, mSensitivityControl);
		mController.positionLabel(mDeCrackleLabel, mDeCrackleControl);
		mController.positionLabel(mAutoRepairLabel, mAutoRepairControl);
	}

	// Place a label with its button to the right, return the next position
	private int layoutItem(java.awt.Label label, Component button, int x, int y) {
		int spc1 = Controller.getSpc1();
		int length = label.getPreferredSize().width - Controller.getSpc2();
		label.setBounds(x, y, length, 18);
		// The button overlaps the end of the label by spc1 and ends at x+length+18; returning
		// x+length+34 leaves 16 pixels before the next label.
		button.setBounds(x+length-spc1, y, 18+spc1, 18);
		return x+length+34;
	}

	// Width of a row of labels with their buttons as layoutItem places them
	private int itemsWidth(java.awt.Label[] labels) {
		// Starting at -16 removes the gap after the last button, so the sum is the right edge of
		// the last button measured from the first label. Example: lengths 50 and 70 give
		// -16+84+104=172 = 50+34+70+18.
		int width = -16;
		for (int i = 0; i < labels.length; i++) {
			width += labels[i].getPreferredSize().width - Controller.getSpc2() + 34;
		}
		return width;
	}

	// Widest text of a slider label: a value, off or max (strings first, first+1, first+2)
	private int labelWidth(java.awt.Label label, int first) {
		FontMetrics fm = label.getFontMetrics(label.getFont());
		// Takes the widest of three texts: string first with two digits appended, string first+1
		// and string first+2.
		int width = Math.max(fm.stringWidth(CRStrings.getString(first) + "99"), fm.stringWidth(CRStrings.getString(first+1)));
		width = Math.max(width, fm.stringWidth(CRStrings.getString(first+2)));
		// Adds the label's padding, found as its preferred width minus its current text width, so
		// the result can be compared with preferred sizes.
		return width + label.getPreferredSize().width - fm.stringWidth(label.getText());
	}

	// Perform actual drawing of panel contents
	public final void paint(Graphics g) {
		super.paint(g);
		int w = getSize().width;
		int h = getSize().height;
		// Uses the edges from the last layout; the settings box has no title and extends down to
		// h-8.
		mController.paintBox(g, 15, mMainTop, mMainRight, mMainTop+116, mMainGroupLabel);
		mController.paintBox(g, mDetectionLeft, mTop, mDetectionRight, mTop+116, mDetectionGroupLabel);
		mController.paintBox(g, mSoundLeft, mSoundTop, w-15, mSoundTop+52, mSoundGroupLabel);
		mController.paintBox(g, mSettingsLeft, mSettingsTop, mSettingsRight, h-8, null);
	}
}
