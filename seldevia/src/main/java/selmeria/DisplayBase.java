/*
 * Abstract AWT panel that draws the sound display through a double-buffered paint, while
 * subclasses supply the actual drawing in paintPanel and react to frames through
 * setDisplayState(int). It keeps the process data, the current frame and the time string. It also
 * owns a horizontal zoom slider and a drag-and-drop hint label, acts as its own layout manager for
 * the slider, and passes slider changes on to the controller. On each size change, paint
 * recomputes the geometry of two channel bands (top and bottom) and rebuilds the offscreen buffer.
 * setProcessData must run before setDisplayState or showProgress, since they use the frame rate
 * and stereo flag it sets, and setSoundBar must run before setHorizontalScale.
 */
package selmeria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//--------------------------------------------------------------------------------------------------------------------

public abstract class DisplayBase extends Panel implements LayoutManager, FocusListener, ChangeListener {

// constants:
    public static final Color  progressColor = new Color(160,160,236);
    public static final Color  lightGreen = new Color(220,255,220);
    public static final Color  darkGreen = new Color(32,160,32);
    public static final Color  lightRed = new Color(255,128,128);

// auxiliary objects:
    private Controller         mController;
    /**
     * Offscreen image and its graphics, rebuilt on each size change. The graphics stay null if
     * allocation ran out of memory, in which case paint draws directly.
     */
    private Image              mBufferImage;
    private Graphics           mBufferGraphics         = null;
    private JSlider            mScaleControl           = null;
    private Label              mHintLabel;
    /**
     * Range reused by the single-array setPeak. Setting both ends to the offset makes the range
     * empty, so data2 is never read.
     */
    private int[]              mInfo                   = new int[2];

// referenced objects:
    protected ProcessBase      mProcessBase;
    protected SoundBarBase     mSoundBar;

// display control:
    protected int              mFrameRate;
    /**
     * Copied from the process and used to decide whether showProgress reports one peak ratio or
     * two.
     */
    protected boolean          mStereo;
    /**
     * Number of frames shown, already multiplied by mHorizontalScale. getDisplayOffset centres
     * this span on mDisplayFrame.
     */
    protected int              mDisplayLength;
    protected int              mDisplayFrame;
    /**
     * Must stay nonzero, because setHorizontalScale divides by it. Starting at 1 makes the first
     * division leave the length unchanged.
     */
    protected int              mHorizontalScale        = 1;            // horizontal scale for display

// display state:
    protected boolean          mProgressMode;
    protected boolean          mStatsMode;
    protected boolean          mShowSpectrum           = false;        // display spectrum
    protected boolean          mShowBorder             = false;        // display border around entire display area

// display size:
    protected int              mTotal;
    protected int              mLeft;
    protected int              mRight;
    protected int              mWidth                  = 0;
    protected int              mHeight                 = 0;
    /**
     * Band edges and axes for the two channels, set in paint from the panel height.
     */
    protected int              mLeftTop;
    protected int              mLeftAxis;
    protected int              mLeftBottom;
    protected int              mRightTop;
    protected int              mRightAxis;
    protected int              mRightBottom;
    protected int              mAmplitude;
    protected int              mLimit;

// display information:
    protected double           mProgressFract;                         // progress display
    protected boolean          mAtMarker;
    protected boolean          mAtPause;
    protected String           mTime                   = "";           // time string
    protected String           mModeString             = "";
    /**
     * x of the mode string, or 0 when the string is empty.
     */
    protected int              mModeStringPos;

//--------------------------------------------------------------------------------------------------------------------

    public abstract void setModeString();
    public abstract void setDisplayState (int frame);
    public abstract void resetDisplay();
    public abstract boolean processKeyPressed (KeyEvent e);
    public abstract void processKeyReleased (KeyEvent e);
    public abstract void paintPanel (Graphics g);

//--------------------------------------------------------------------------------------------------------------------

    public DisplayBase (Controller controller) {
        mController = controller;
        setBackground(Color.white);

    // mScaleControl: scale to zoom in / zoom out of display:
        mScaleControl = new JSlider(0, 0, 8, 0);
        mScaleControl.setBackground(Controller.fillColor);
        // Kept hidden and disabled until paint decides that the detail view is showing.
        mScaleControl.setVisible(false); mScaleControl.setEnabled(false);
        // The slider cannot take keyboard focus, so key events keep reaching the display.
        // focusGained still returns focus if it ever arrives.
        mScaleControl.setFocusable(false);
        mScaleControl.addFocusListener(this);
        mScaleControl.addChangeListener(this);
        add(mScaleControl);

    // mHintLabel: hint text
        mHintLabel = new Label(Strings.getString(Strings.BATCH_DRAG_DROP));
        mHintLabel.setForeground(Color.gray);
        add(mHintLabel);

        // Installs this panel as its own layout manager, so layoutContainer places the slider
        // whenever the panel is laid out.
        setLayout(this);
    }

//--------------------------------------------------------------------------------------------------------------------

    public final int getDisplayOffset() {
        // Frame at the left edge, with the current frame in the middle. For example, frame 1000
        // and length 400 give 800. Near the start the result is negative.
        return (mDisplayFrame - (mDisplayLength / 2));
    }

//--------------------------------------------------------------------------------------------------------------------

    public final int getDisplayLength() {
        return mDisplayLength;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final int getDisplayFrame() {
        return mDisplayFrame;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final boolean getShowSpectrum() {
        return mShowSpectrum;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void setSoundBar (SoundBarBase soundBar) {
        mSoundBar = soundBar;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void setProcessData (ProcessBase processBase, int frameRate) {
        // processBase must be non-null, since it is asked for its stereo flag right away. Marker
        // and pause flags are cleared for the new process.
        mProcessBase = processBase; mFrameRate = frameRate;
        mStereo = mProcessBase.getStereoProcess();
        mAtMarker = mAtPause = false;
        setModeString();
        // Runs after setModeString, so the position is measured from the new string.
        setModeStringPos();
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void setDisplayState (int status, int frame) {
        // Any status other than marker or pause clears both flags.
        mAtMarker = (status == Controller.MARKER);
        mAtPause = (status == Controller.PAUSE);
        mDisplayFrame = frame;
        // Uses the frame rate stored by setProcessData.
        mTime = mController.sample2Time(frame, mFrameRate);
        mProgressMode = false;
        // Lets the subclass update its own state for the frame before the repaint.
        setDisplayState(frame);
        repaint();
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void setBorder (boolean show) {
        mShowBorder = show; repaint();
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void addLayoutComponent (String name, Component comp) {     // required by LayoutManager
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void removeLayoutComponent (Component comp) {     // required by LayoutManager
    }

//--------------------------------------------------------------------------------------------------------------------

    public final Dimension preferredLayoutSize (Container target) { // required by LayoutManager
        // Returns a fixed 1×1 size. The parent sizes this panel with setBounds instead (see
        // finalizeLayout in ContentPanelBase).
        return new Dimension(1,1);
    }

//--------------------------------------------------------------------------------------------------------------------

    public final Dimension minimumLayoutSize (Container target) {  // required by LayoutManager
        return new Dimension(1,1);
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void layoutContainer (Container parent) {
        if (mScaleControl != null) {
            // 21 px tall on Windows, 22 px elsewhere.
            int height = 22; if (mController.isWindows()) height = 21;
            // 80 px wide, 1 px in from the right edge, with its top 10 px above the vertical
            // centre.
            mScaleControl.setBounds(getSize().width - 80 - 1, getSize().height / 2 - 10, 80, height);
        }
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void stateChanged (ChangeEvent event) {
        // Events fired while the knob is being dragged are skipped, so only the settled value
        // reaches the controller.
        if ((event.getSource() == mScaleControl) && !mScaleControl.getValueIsAdjusting()) {
            mController.processHorizontalScale(mScaleControl.getValue());
            mController.setFocus(); // restore focus for display
        }
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void focusLost (FocusEvent event) { // required by FocusListener
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void focusGained (FocusEvent event) {
        if (event.getSource() == mScaleControl) mController.setFocus(); // restore focus for display
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void setHorizontalScale (int scale, int horizontalScale) {
        // scale is the slider position and horizontalScale the factor it stands for.
        mScaleControl.setValue(scale);
        // Removes the old factor, then applies the new one. For example, length 800, old factor 2
        // and new factor 4 give 400, then 1600. A length that is not a multiple of the old factor
        // loses the remainder.
        mDisplayLength /= mHorizontalScale; mHorizontalScale = horizontalScale; mDisplayLength *= mHorizontalScale;
        // The sound bar position is moved only in the normal detail view, not while progress or
        // stats are shown.
        if (!mProgressMode && !mStatsMode) mSoundBar.showPosition(mDisplayFrame, false);
        repaint();
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void releaseProcess() {
        // With no process, paint hides the zoom slider.
        mProcessBase = null;
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void setLanguage() {
        // The mode string position is recomputed because its measure includes translated text.
        mHintLabel.setText(Strings.getString(Strings.BATCH_DRAG_DROP));
        setModeStringPos();
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void showStats (int total, int left, int right) {
        mProgressMode = false;
        // Stats mode clears the mode string and the process, which also hides the zoom slider.
        mStatsMode = true; mModeString = ""; mModeStringPos = 0;
        mTotal = total; mLeft = left; mRight = right;
        mProcessBase = null;
        repaint();
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void update (Graphics g) {

    // Mac OS: clear window only outside progress display; otherwise paint without clearing:
        if (mProgressMode || !mController.isMacOS()) paint(g); else super.update(g);
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void paint (Graphics g) {
        // Geometry and the offscreen buffer are rebuilt only when the size changes.
        if ((mWidth != getSize().width) || (mHeight != getSize().height)) {
            mWidth = getSize().width;
            mHeight = getSize().height;

            // The whole area is filled once at the new size, removing leftovers from the old size.
            g.setColor(getBackground());
            g.fillRect(0, 0, mWidth, mHeight);

            // Each channel band is twice this amplitude. With height 423, the amplitude is 100:
            // the left band spans 0–200 with its axis at 100, and the right band spans 222–422
            // with its axis at 322.
            mAmplitude = (mHeight - 23) / 4;

            mLeftTop = 0;
            mLeftAxis = mAmplitude;
            mLeftBottom = 2 * mAmplitude;

            mRightTop = mHeight - 2 * mAmplitude - 1;
            mRightAxis = mHeight - mAmplitude - 1;
            mRightBottom = mHeight - 1;

            // With height 423 this is (423 - 22) / 6 = 66, using integer division.
            mLimit = (mHeight - 22) / 6;

            // Depends on mWidth, so it must follow the width update above.
            setModeStringPos();

        // (re)create Offscreen-Buffer for double buffering
            try {
                // The old graphics context is released before the buffer is replaced.
                if (mBufferGraphics != null) mBufferGraphics.dispose();
                mBufferImage = createImage(mWidth, mHeight);
                mBufferGraphics = mBufferImage.getGraphics();
            }
            catch (OutOfMemoryError e) { mBufferGraphics = null; }
        }

    // write to buffer (if available), then copy to screen:
        if (mBufferGraphics != null) {
            // The subclass draws into the buffer, and one drawImage then shows the finished frame,
            // avoiding visible partial drawing.
            paintPanel(mBufferGraphics);
            g.drawImage(mBufferImage, 0, 0, this);
        } else paintPanel(g);

    // show or hide scale control:
        if (mProgressMode || mStatsMode || mShowSpectrum || (mProcessBase == null)) {
            // The slider is hidden during progress, stats or spectrum, and when no process is
            // loaded.
            mScaleControl.setVisible(false); mScaleControl.setEnabled(false);
        } else { // display scale control if detail view is displayed
            mScaleControl.setVisible(true); mScaleControl.setEnabled(true);
            // The slider is painted after the buffer is copied, so it appears on top of the
            // display drawing.
            super.paint(g); // explicitly paint scale control
        }

    // show border around display area:
        if (mShowBorder) {
            // Two nested rectangles, 1 and 2 px in from the edge, form a 2 px border.
            g.setColor(FileDrop.defaultBorderColor);
            g.drawRect(1, 1, mWidth - 3, mHeight - 3);
            g.drawRect(2, 2, mWidth - 5, mHeight - 5);
        }

    // show or hide hint message:
        int width = mHintLabel.getPreferredSize().width;
        // With no file loaded, the hint is centred horizontally at 7/24 of the height. Otherwise
        // it is moved to y = -100, out of view, rather than hidden.
        if (mController.getStatus() == Controller.NO_FILE) {
            mHintLabel.setBounds((getSize().width - width) / 2, 7 * getSize().height / 24, width, 18);
        } else {
            mHintLabel.setBounds((getSize().width - width) / 2, -100, width, 18);
        }
    }

//--------------------------------------------------------------------------------------------------------------------

    public final void showProgress (int frame, int length, int total, int peakLeft, int peakRight) {
        mProgressMode = true;
        // frame is stored in the double before dividing, so the division is in floating point. A
        // total of 0 gives infinity or NaN.
        mProgressFract = frame;
        mProgressFract /= total;
        if (frame < length) {
            mTime = mController.sample2Time(frame, mFrameRate);
            // The frame is capped at the controller's buffer length before the peak ratios are
            // formed.
            frame = Math.min(frame, mController.getBufferLength());
            if (!mStereo) {
                // Appends frame / peak rounded to the nearest integer. For example, frame 1000 and
                // peak 10 give " - (1/100)". A zero peak appends nothing.
                if (peakLeft != 0) mTime += " - (1/" + (int) (1.0 *frame / peakLeft + .5) + ")";
            } else {    
                // In stereo, a zero peak on one side shows as "-". When both peaks are zero,
                // nothing is appended.
                if ((peakLeft != 0) && (peakRight != 0)) mTime += " - (1/" + (int) (1.0 * frame / peakLeft + .5) + ", 1/" + (int) (1.0 * frame / peakRight + .5) + ")";
                else if ((peakLeft != 0) && (peakRight == 0)) mTime += " - (1/" + (int) (1.0 * frame / peakLeft + .5) + ", - )";
                else if ((peakLeft == 0) && (peakRight != 0)) mTime += " - ( - , 1/" + (int) (1.0 * frame / peakRight + .5) + ")";
            }
        } else {
            // At or past the end, the time shown is that of length.
            mTime = mController.sample2Time(length, mFrameRate);
        }
        repaint();
    }

//--------------------------------------------------------------------------------------------------------------------

    public final double setPeak (int[] data, int offset, int length) {
        // The empty range makes the five-argument setPeak read only data.
        mInfo[0] = offset; mInfo[1] = offset;
        return setPeak(data, null, mInfo, offset, length);
    }

//--------------------------------------------------------------------------------------------------------------------

    public final double setPeak (int[] data, int[] data2, int info[], int offset, int length) {
        // Starts at 1.0 and only grows. It is not raised further once it reaches 2^24
        // (16,777,216).
        double value = 1.0;
        // Used as a ring-buffer index mask, which wraps correctly only when data.length is a power
        // of two.
        int mask = data.length - 1;
        for (int n = 0; n < length; n++) {
            // Positions inside [info[0], info[1]) are read from data2, relative to info[0]. All
            // others come from the ring buffer data.
            if ((n + offset >= info[0]) && (n + offset < info[1])) {
                while ((Math.abs(data2[n + offset - info[0]]) > value) && (value < (1 << 24))) value = Math.abs(data2[n + offset - info[0]]);
            } else {
                // Acts as an if statement, since after one assignment the condition is false.
                while ((Math.abs(data[(n + offset) & mask]) > value) && (value < (1 << 24)))
                    value = Math.abs(data[(n + offset) & mask]);
            }
            // The scan stops once the peak passes 17,500,000, because further samples can no
            // longer change the result.
            if (value > 1.75E07) break;
        }
        // The result has a floor of 512 (1 << 9). For example, silent data returns 512.
        return Math.max(value, 1 << 9);
    }

//--------------------------------------------------------------------------------------------------------------------

    // horizontal position of the mode string, 0 if there is none:
    private void setModeStringPos() {
        // An empty mode string gives position 0.
        if (!mModeString.equals("")) {
            Graphics g = getGraphics();
            // The mode string ends up 100 px plus the width of the VIEW_AT text with "1:1" left of
            // the right edge. getGraphics returns null when the panel is not displayable.
            mModeStringPos = mWidth - g.getFontMetrics().stringWidth(mModeString)
                - g.getFontMetrics().stringWidth(Strings.getString(Strings.VIEW_AT) + "1:1") - 100;
            g.dispose();
        } else {
            mModeStringPos = 0;
        }
    }

//--------------------------------------------------------------------------------------------------------------------

}
