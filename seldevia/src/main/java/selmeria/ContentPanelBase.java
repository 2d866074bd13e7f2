/*
 * Abstract AWT panel with no layout manager that holds the main window's controls and places each
 * one by absolute coordinates. A subclass passes each control in through the final add methods,
 * which attach it to the panel and keep a reference for the protected helpers layoutSoundGroup and
 * finalizeLayout. Both helpers work from a right edge and sizes given by the caller, and neither
 * checks for null, so every control they touch must be added before they run. paint redoes the
 * layout only when the panel's size has changed. The display panel also becomes a file drop target
 * whose drag and drop events go straight to the controller.
 */
package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.io.File;

import javax.swing.JSlider;

//--------------------------------------------------------------------------------------------------------------------

public abstract class ContentPanelBase extends Panel implements LayoutManager {

// Controller object:
    protected Controller        mController; // reference to Controller object

// Display size:
    protected int               mWidth          = 0;
    /**
     * Width and height as of the last paint. Both start at 0, so the first paint at any real size
     * counts as a size change and triggers layout.
     */
    protected int               mHeight         = 0;

// Main controls:
    protected Label             mMainGroupLabel;
    protected Label             mSoundGroupLabel;
    protected Choice            mSettingsMenu;
    protected Button            mActionButton;
    protected Button            mPlayButton;
    protected Button            mAbortButton;
    protected AButton           mFwdButton;
    protected AButton           mBckButton;

// Input mode controls:
    protected RButton           mNoSoundRdbtn;
    protected Label             mNoSoundLabel;
    protected RButton           mSoundDiffRdbtn;
    protected Label             mSoundDiffLabel;
    protected RButton           mSoundInRdbtn;
    protected Label             mSoundInLabel;
    protected RButton           mSoundOutRdbtn;
    protected Label             mSoundOutLabel;
    protected UCheckBox         mLoopCkbx;
    protected Label             mLoopLabel;

// Objects:
    protected SoundBarBase      mSoundBar;
    protected DisplayBase       mDisplay;

// Scale controls:
    protected JSlider           mLeftScaleControl;
    protected JSlider           mRightScaleControl;
    protected Label             mLeftScaleLabel;
    protected Label             mRightScaleLabel;
    protected boolean           mResetScale = false;
    /**
     * Placed by finalizeLayout in the gap between the two scale sliders.
     */
    protected UCheckBox         mAutoScaleCkbx;

//--------------------------------------------------------------------------------------------------------------------

    public ContentPanelBase (Controller controller) {
        // The controller must be non-null, because paint asks it which platform is running on
        // every call.
        mController = controller;
        setBackground(Controller.fillColor);
        // With a null layout, AWT never moves the children, so their positions come only from the
        // setBounds calls in the layout helpers.
        setLayout(null);
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addDisplay (DisplayBase display) {
        // The panel is added before the drop target is attached, and the field is set so that
        // finalizeLayout can size the display later.
        add(display); mDisplay = display;

    // enable drag and drop for display panel:
        new FileDrop(mDisplay, new FileDrop.Listener() {
            // The listener only forwards the event; the controller decides what a drag or a drop
            // does.
            public void filesDragged (boolean enter) {
                mController.processFileDragged(enter);
            }           
            public void filesDropped (File[] files) {
                mController.processFileDropped(files);
            }       
        });
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addMainGroupLabel (Label label) {
        // Each add method both adds the component to this panel and remembers it. If one is called
        // twice with different components, both stay in the panel, but only the later one is laid
        // out.
        add(label); mMainGroupLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addSoundGroupLabel (Label label) {
        add(label); mSoundGroupLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addSettingsMenu (Choice settingsMenu) {
        add(settingsMenu); mSettingsMenu = settingsMenu;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addActionButton (Button button) {
        add(button); mActionButton = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addPlayButton (Button button) {
        add(button); mPlayButton = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addAbortButton (Button button) {
        add(button); mAbortButton = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addFwdButton (AButton button) {
        add(button); mFwdButton = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addBckButton (AButton button) {
        add(button); mBckButton = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addNoSoundRdbtn (RButton button) {
        add(button); mNoSoundRdbtn = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addNoSoundLabel (Label label) {
        add(label); mNoSoundLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addSoundDiffRdbtn (RButton button) {
        add(button); mSoundDiffRdbtn = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addSoundDiffLabel (Label label) {
        add(label); mSoundDiffLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addSoundInRdbtn (RButton button) {
        add(button); mSoundInRdbtn = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addSoundInLabel (Label label) {
        add(label); mSoundInLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addSoundOutRdbtn (RButton button) {
        add(button); mSoundOutRdbtn = button;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addSoundOutLabel (Label label) {
        add(label); mSoundOutLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addLoopCkbx (UCheckBox checkbox) {
        add(checkbox); mLoopCkbx = checkbox;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addLoopLabel (Label label) {
        add(label); mLoopLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addLeftScaleControl (JSlider slider) {
        add(slider); mLeftScaleControl = slider;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addLeftScaleLabel (Label label) {
        add(label); mLeftScaleLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addRightScaleControl (JSlider slider) {
        add(slider); mRightScaleControl = slider;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addRightScaleLabel (Label label) {
        add(label); mRightScaleLabel = label;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addAutoScaleCkbx (UCheckBox checkbox) {
        add(checkbox); mAutoScaleCkbx = checkbox;
    }

//--------------------------------------------------------------------------------------------------------------------

    protected final void layoutSoundGroup (int rightPos, int yPos, int diff, int margin) {

    // mSoundDiffRdbtn, mSoundDiffLabel, mNoSoundRdbtn, mNoSoundLabel, mSoundInRdbtn, mSoundInLabel, mSoundOutRdbtn, mSoundOutLabel, mLoopCkbx, mLoopLabel:
        int width = mSoundDiffLabel.getPreferredSize().width;
        // The no-sound and diff pairs share the left column, so that column counts with the wider
        // of its two labels.
        if (mNoSoundLabel.getPreferredSize().width > width) width = mNoSoundLabel.getPreferredSize().width;
        // Extra gap between columns: 72 plus margin, minus the average width of the three column
        // labels. For example, labels of 90, 60 and 60 pixels with a margin of 4 give 76 - 70 = 6.
        int deltaXPos = 72 + margin - (width
            + mSoundInLabel.getPreferredSize().width + mSoundOutLabel.getPreferredSize().width) / 3;

        // x of the rightmost column's button. A larger diff widens every button (18 + diff) and
        // shifts the column left by the same amount.
        int xPos = rightPos - 20 - 19 - diff;

        mSoundOutRdbtn.setBounds(xPos, yPos, 18 + diff, 18);
        // The label is margin pixels narrower than its preferred width and ends at xPos + diff.
        // For example, width 60, margin 4, diff 2 and xPos 500 give x 446 and width 56, ending at
        // 502.
        mSoundOutLabel.setBounds(xPos - (mSoundOutLabel.getPreferredSize().width - margin - diff), yPos, mSoundOutLabel.getPreferredSize().width - margin, 18);
        // The loop checkbox sits in the same column, one row (20 px) below the sound-out button.
        mLoopCkbx.setBounds(xPos, yPos + 20, 18 + diff, 18);
        mLoopLabel.setBounds(xPos - (mLoopLabel.getPreferredSize().width - margin - diff), yPos + 20, mLoopLabel.getPreferredSize().width - margin, 18);

        // Moves left past the sound-out label and the gap to the middle column. For example, label
        // 60, margin 4 and delta 6 move xPos left by 62.
        xPos -= mSoundOutLabel.getPreferredSize().width - margin + deltaXPos;

        mSoundInRdbtn.setBounds(xPos, yPos, 18 + diff, 18);
        mSoundInLabel.setBounds(xPos - (mSoundInLabel.getPreferredSize().width - margin - diff), yPos, mSoundInLabel.getPreferredSize().width - margin, 18);

        // The same step again reaches the left column, measured from the sound-in label.
        xPos -= mSoundInLabel.getPreferredSize().width - margin + deltaXPos;

        mSoundDiffRdbtn.setBounds(xPos, yPos, 18 + diff, 18);
        mSoundDiffLabel.setBounds(xPos - (mSoundDiffLabel.getPreferredSize().width - margin - diff), yPos, mSoundDiffLabel.getPreferredSize().width - margin, 18);
        // The no-sound pair goes in the second row of the left column, under the diff pair.
        mNoSoundRdbtn.setBounds(xPos, yPos + 20, 18 + diff, 18);
        mNoSoundLabel.setBounds(xPos - (mNoSoundLabel.getPreferredSize().width - margin - diff), yPos + 20, mNoSoundLabel.getPreferredSize().width - margin, 18);
    }

//--------------------------------------------------------------------------------------------------------------------

    protected final void finalizeLayout (int rightPos, int displayHeight, int diff) {

    // mAutoScaleCkbx, mFwdButton, mBckButton, mLeftScaleControl, mRightScaleControl, mLeftScaleLabel, mRightScaleLabel, mSoundBar, mDisplay:
        mFwdButton.setBounds(rightPos - 31 - 4, 2 + 12, 20, 20);
        mBckButton.setBounds(rightPos - 31 - 4, 2 + 36, 20, 20);
        // The checkbox's y (displayHeight / 2 + 60) is exactly where the left slider ends, so it
        // sits between the two sliders.
        mAutoScaleCkbx.setBounds(rightPos - 10 - 24 - diff, displayHeight / 2 + 60, 18 + diff, 18);
        // The two sliders split the display height. With displayHeight 400, the left slider runs
        // from 82 to 260, the checkbox from 260 to 278, and the right slider from 279 to 457,
        // where the right label starts.
        mLeftScaleControl.setBounds(rightPos - 31 - 3, 82, 22, displayHeight / 2 - 22);
        mLeftScaleLabel.setBounds(rightPos - 10 - 24 - 10 - diff, 64, 50, 18);
        mRightScaleControl.setBounds(rightPos - 31 - 3, displayHeight / 2 + 79, 22, displayHeight / 2 - 22);
        mRightScaleLabel.setBounds(rightPos - 10 - 24 - 10 - diff, displayHeight + 57, 50, 18);
        // The sound bar and the display share x = 15 and width rightPos - 65, so both end 50 px
        // left of rightPos and leave room for the control strip. The sound bar covers y 10–63 and
        // the display starts at 69.
        mSoundBar.setBounds(15, 10, rightPos - 65, 43 + 10);
        // Each is laid out and repainted right after its bounds change, so its contents follow the
        // new size.
        mSoundBar.doLayout(); mSoundBar.repaint();
        mDisplay.setBounds(15, 0 + 69, rightPos - 65, displayHeight);
        mDisplay.doLayout(); mDisplay.repaint();
    }

//--------------------------------------------------------------------------------------------------------------------

    public void paint (Graphics g) {

    // de-flicker: adjust window layout and clear background only if display size changes:
        if ((mWidth != getSize().width) || (mHeight != getSize().height)) {
            mWidth = getSize().width;
            mHeight = getSize().height;
            // The whole area is cleared at the new size, so drawing left over from the old size
            // disappears.
            g.clearRect(0,0,mWidth,mHeight);
            doLayout();
        }

    // Mac OS:
        if (mController.isMacOS()) {

        // tweak window appearance: draw grow box:
            mController.paintGrowBox(g, mWidth, mHeight);

    // otherwise: draw lines at top of content window:
        } else {
            // A dark line at y 0 and a light line at y 1 form a two-pixel edge along the top of
            // the content.
            g.setColor(Controller.darkFillColor); g.drawLine(0, 0, mWidth, 0);
            g.setColor(Controller.lightFillColor); g.drawLine(0, 1, mWidth, 1);
        }

    // paint window content: 
        super.paint(g);
    }

//--------------------------------------------------------------------------------------------------------------------

}
