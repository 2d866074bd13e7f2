/*
 * Draws a two-track waveform view from sample ring buffers shared through setProcessData, and lets
 * the user pick a frame range per channel to repair, using the mouse or the arrow keys. Selections
 * live in the two-element arrays mLinfo and mRinfo as start and end frames. Presses, drags and
 * arrow keys all change them through adjustSelection and selectionChanged, which ask the Process
 * to build a repair preview and enable the fix action. mActiveState records which edge the keys
 * and drags move, or ON and OFF when no edge is focused. processFix applies the repair and
 * remembers each fixed start so processUndo can revert it, and paintPanel redraws everything from
 * the shared arrays.
 */
package seldevia;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import selmeria.Alert;
import selmeria.DisplayBase;
import selmeria.Strings;

/**
 * Registers itself as its own mouse and motion listener, so all pointer handling stays in this
 * class; key events come in through the public processKeyPressed and processKeyReleased.
 */
public final class Display extends DisplayBase
			implements MouseListener, MouseMotionListener {

  // display states
  public static final int OFF = 0;
  /**
   * ON means clicks are accepted but no selection edge has focus; OFF, set by the constructor and
   * resetDisplay, makes mousePressed ignore clicks.
   */
  public static final int ON = 1;
  /**
   * LEFT and RIGHT are transient: mousePressed sets them from the click's height, then
   * adjustSelection replaces them with one of the edge states below.
   */
  public static final int LEFT = 2;
  public static final int RIGHT = 3;
  public static final int BOTH = 4;
  /**
   * The four edge states name which end of which channel's range the arrows and drags move: FIRST
   * is the start frame (info[0]), NEXT the end frame (info[1]).
   */
  public static final int FIRST_LEFT = 5;
  public static final int NEXT_LEFT = 6;
  public static final int FIRST_RIGHT = 7;
  public static final int NEXT_RIGHT = 8;

  private CRController mSeldeVia;	// controller reference

  // stored sound samples from left track
  private int[] mLsamples;

  // field pointers for right track and processed data
  private int[] mRsamples;
  /**
   * Per-frame click bits, read through the same ring mask as the samples; paintPanel shows what
   * each bit means.
   */
  private byte[] mFlags;
  /**
   * Balance per frame, scaled by 4096 * 1024, so 4194304 reads as 1.0; the left weight is bal and
   * the right weight is 2 - bal.
   */
  private int[] mBalance;
  /**
   * Repair preview samples indexed from 0 at the selection start, so mLfixed[n] stands for frame
   * mLinfo[0] + n.
   */
  private int[] mLfixed;
  private int[] mRfixed;
  /**
   * Ranges cover frames info[0] to info[1] - 1, so start == end means an empty selection.
   */
  private int[] mLinfo;
  private int[] mRinfo;
  /**
   * Preview flags parallel to mLfixed and mRfixed: bits 1|2 mark click samples and 64 marks a
   * warning level.
   */
  private int[] mLflags;
  private int[] mRflags;

  // merge mode boolean
  private boolean mMerge;
  /**
   * mMerge says whether merging applies at all (stereo in MERGE mode); mShowMerge is the Alt-held
   * overlay and is only set from mMerge.
   */
  private boolean mShowMerge;

  // field variables for undo
  private int mFirstFixedLeft;
  /**
   * Start frames of the last fixed left and right ranges, passed to undoSamples by processUndo;
   * they are 0 after construction, a pause or setManualRepair.
   */
  private int mFirstFixedRight;

  // maximum selection sample number in frame
  private int mMaxSelection;

  // state variables
  private int mActiveState;
  /**
   * While true, the next edit of that channel collapses the range onto the moved edge;
   * adjustSelection sets each flag to the negation of selectionChanged's result.
   */
  private boolean mFirstClickL;
  private boolean mFirstClickR;

  // click anchor variables (hold frame numbers)
  private int mFirstLeftAnchor;
  /**
   * Each anchor holds the opposite edge's frame as of the last press or drag step, so mouseDragged
   * can tell when the pointer crosses it.
   */
  private int mNextLeftAnchor;
  private int mFirstRightAnchor;
  private int mNextRightAnchor;

  /**
   * Starts OFF with both first-click flags true, so the first selection edit of each channel
   * collapses the range onto the moved edge.
   */
  public Display(CRController seldeVia) {
    super(seldeVia);
    mSeldeVia = seldeVia;
    mActiveState = OFF;
    mFirstClickL = true;
    mFirstClickR = true;
    mProgressFract = 0.0;
    mStatsMode = false;
    mShowMerge = false;
    // Adding itself as listener routes the panel's own mouse events into mousePressed and
    // mouseDragged.
    addMouseListener(this);
    addMouseMotionListener(this);
  }

  // public methods

  public final void setModeString() {
    // Merge is only considered in stereo; mono shows the mono label, and plain stereo clears the
    // label.
    mMerge = mStereo && (mSeldeVia.getMode() == CRController.MERGE);
    if (mMerge)
      mModeString = Strings.getString(Strings.MERGE);
    else if (!mStereo)
      mModeString = Strings.getString(Strings.MONO_IO);
    else
      mModeString = ""; }

  public final void setDisplayState(int offset) {
    // set range values based on state
    if (mAtPause) {
      mLinfo[0] = offset;
      mLinfo[1] = offset;
      mRinfo[0] = offset;
      mRinfo[1] = offset;
      mFirstFixedLeft = 0;
      mFirstFixedRight = 0;
      mFirstClickL = true;
      mFirstClickR = true; }
    // Focus goes to the left start if the left range is non-empty, else to the right start, else
    // to ON with no edge focused.
    if (mLinfo[1] > mLinfo[0])
      mActiveState = FIRST_LEFT;
    else if (mRinfo[1] > mRinfo[0])
      mActiveState = FIRST_RIGHT;
    else
      mActiveState = ON; }

  /**
   * Returns to idle OFF, centred on the last frame of the loaded data, or on frame 0 when nothing
   * is loaded.
   */
  public final void resetDisplay() {
    mProgressMode = false;
    mProgressFract = 0.0;
    if (mProcessBase == null)
      mDisplayFrame = 0;
    else
      mDisplayFrame = mProcessBase.getFrameCount();
    mStatsMode = false;
    mModeString = "";
    mModeStringPos = 0;
    mActiveState = OFF;
    mFirstClickL = true;
    mFirstClickR = true; }

  /**
   * Returns false only when a left or right arrow has no edge to move, so the caller can use that
   * key elsewhere; every other key, handled or not, yields true.
   */
  public final boolean processKeyPressed(KeyEvent e) {
    // Shift makes each arrow step ten frames instead of one.
    int multi = ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0) ? 10 : 1;
    // Alt shows the merge preview only while it is held, and only in merge mode;
    // processKeyReleased turns it off again.
    if (e.getKeyCode() == KeyEvent.VK_ALT) {
      mShowMerge = mMerge;
      repaint();
      return true; }
    // An arrow moves the focused edge only if some range is non-empty or that channel's first
    // click is pending; adjust is true, so emptying the range drops the state to ON.
    if (e.getKeyCode() == KeyEvent.VK_LEFT) {
      if (((mActiveState == FIRST_LEFT)
           || (mActiveState == NEXT_LEFT))
          && ((mLinfo[1] > mLinfo[0]) || (mRinfo[1] > mRinfo[0])
              || mFirstClickL))
        adjustSelection(mActiveState, true, -multi);
      else if (((mActiveState == FIRST_RIGHT)
                || (mActiveState == NEXT_RIGHT))
               && ((mLinfo[1] > mLinfo[0]) || (mRinfo[1] > mRinfo[0])
                   || mFirstClickR))
        adjustSelection(mActiveState, true, -multi);
      else
        return false; }
    if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
      if (((mActiveState == FIRST_LEFT)
           || (mActiveState == NEXT_LEFT))
          && ((mLinfo[1] > mLinfo[0]) || (mRinfo[1] > mRinfo[0])
              || mFirstClickL))
        adjustSelection(mActiveState, true, multi);
      else if (((mActiveState == FIRST_RIGHT)
                || (mActiveState == NEXT_RIGHT))
               && ((mLinfo[1] > mLinfo[0]) || (mRinfo[1] > mRinfo[0])
                   || mFirstClickR))
        adjustSelection(mActiveState, true, multi);
      else
        return false; }
    // Down cycles focus forward through the edges that exist: with both ranges non-empty in stereo
    // it goes FIRST_LEFT, NEXT_LEFT, FIRST_RIGHT, NEXT_RIGHT and round again. An empty range skips
    // its end edge, and right ranges count only in stereo.
    if (e.getKeyCode() == KeyEvent.VK_DOWN) {
      if ((mActiveState == FIRST_LEFT) || (mActiveState == NEXT_LEFT)
          || (mActiveState == FIRST_RIGHT)
          || (mActiveState == NEXT_RIGHT)) {
        boolean left = mLinfo[1] > mLinfo[0];
        boolean right = mRinfo[1] > mRinfo[0] && mStereo;
        if (mActiveState == FIRST_LEFT) {
          if (left)
            mActiveState = NEXT_LEFT;
          else if (mStereo)
            mActiveState = FIRST_RIGHT; }
        else if (mActiveState == NEXT_LEFT) {
          if (right)
            mActiveState = FIRST_RIGHT;
          else
            mActiveState = FIRST_LEFT; }
        else if (mActiveState == FIRST_RIGHT) {
          if (right)
            mActiveState = NEXT_RIGHT;
          else
            mActiveState = FIRST_LEFT; }
        else {	// NEXT_RIGHT
          if (left)
            mActiveState = FIRST_LEFT;
          else
            mActiveState = FIRST_RIGHT; }
        repaint(); } }
    // Up walks the same cycle backward, e.g. FIRST_LEFT, NEXT_RIGHT, FIRST_RIGHT, NEXT_LEFT when
    // both ranges are non-empty in stereo.
    if (e.getKeyCode() == KeyEvent.VK_UP) {
      if ((mActiveState == FIRST_LEFT) || (mActiveState == NEXT_LEFT)
          || (mActiveState == FIRST_RIGHT)
          || (mActiveState == NEXT_RIGHT)) {
        boolean left = mLinfo[1] > mLinfo[0];
        boolean right = mRinfo[1] > mRinfo[0] && mStereo;
        if (mActiveState == FIRST_LEFT) {
          if (right)
            mActiveState = NEXT_RIGHT;
          else
            mActiveState = NEXT_LEFT; }
        else if (mActiveState == NEXT_LEFT) {
          if (left)
            mActiveState = FIRST_LEFT;
          else if (mStereo)
            mActiveState = FIRST_RIGHT; }
        else if (mActiveState == FIRST_RIGHT) {
          if (left)
            mActiveState = NEXT_LEFT;
          else
            mActiveState = NEXT_RIGHT; }
        else {	// NEXT_RIGHT
          if (right)
            mActiveState = FIRST_RIGHT;
          else
            mActiveState = FIRST_LEFT; }
        repaint(); } }
    return true; }

  public final void processKeyReleased(KeyEvent e) {
    if ((e.getKeyCode() == KeyEvent.VK_ALT) && mShowMerge) {
      mShowMerge = false;
      repaint(); } }

  /**
   * Paints in layers, each drawn over the earlier ones: background, merge envelopes, selection
   * fill and edge lines, click ticks, original traces, repair previews, merged trace, then status
   * text, border and axes.
   */
  public final void paintPanel(Graphics g) {
    int shift;
    // calculate frames to display
    mDisplayLength = mWidth * mHorizontalScale;
    int offset = mDisplayFrame - mDisplayLength / 2;
    // clear display and fill with selection highlight
    g.setColor(getBackground());
    g.fillRect(0, 0, mWidth, mHeight);
    if (!mProgressMode && (mProcessBase != null)) {
      // Sample, balance and flag arrays are read as a ring: masking with length - 1 wraps a frame
      // into the array, which only works for a power-of-two length.
      int wrap = mLsamples.length - 1;
      // length counts the frames that can be drawn, and is shorter than the view when the data
      // ends inside it.
      int length = Math.min(mProcessBase.getFrameCount() - offset,
                            mDisplayLength);
      // Column x reads the balance at frame offset + x * scale and draws a bar ending mAmplitude *
      // (gain - 1) pixels from each track's bottom; at bal 1.0 both logs are 0, so both bars rise
      // mAmplitude pixels.
      if (mShowMerge) {
        // draw original balance envelopes in light green
        g.setColor(lightGreen);
        int x = 0;
        int n = offset;
        while (x < mWidth) {
          ++x;
          n += mHorizontalScale;
          double bal = mBalance[n & wrap] / (1024.0 * 4096.0);
          double lgain = 1.448 * Math.log(bal);
          double rgain = 1.448 * Math.log(2.0 - bal);
          int lval = (int)(mAmplitude * (2.0 - lgain));
          int rval = (int)(mAmplitude * (2.0 - rgain));
          g.drawLine(x, mLeftBottom, x, mLeftBottom + mAmplitude - lval);
          g.drawLine(x, mRightBottom, x, mRightBottom + mAmplitude - rval); } }
      g.setColor(CRController.hiLight);
      // shift is the start column, clamped to 0 when the range begins left of the view; width is
      // in fact the end column, clipped to length. E.g. range 9400–9600, offset 9000 and scale 4
      // give columns 100 to 150.
      shift = Math.max((mLinfo[0] - offset) / mHorizontalScale, 0);
      int width = Math.min(mLinfo[1] - offset, length) / mHorizontalScale;
      if (width > shift)
        g.fillRect(shift, mLeftTop + 1, width - shift + 1,
                   2 * mAmplitude - 1);
      g.setColor(Color.gray);
      // The start line shows when that edge has focus, and also at a marker or pause.
      if (((mActiveState == FIRST_LEFT) || mAtMarker || mAtPause))
        g.drawLine(shift, mLeftTop, shift, mLeftBottom);
      if (mActiveState == NEXT_LEFT)
        g.drawLine(width, mLeftTop, width, mLeftBottom);
      if (mStereo) {
        g.setColor(CRController.hiLight);
        shift = Math.max((mRinfo[0] - offset) / mHorizontalScale, 0);
        width = Math.min(mRinfo[1] - offset, length) / mHorizontalScale;
        if (width > shift)
          g.fillRect(shift, mRightTop + 1, width - shift + 1,
                     2 * mAmplitude - 1);
        g.setColor(Color.gray);
        if (((mActiveState == FIRST_RIGHT) || mAtMarker || mAtPause))
          g.drawLine(shift, mRightTop, shift, mRightBottom);
        if (mActiveState == NEXT_RIGHT)
          g.drawLine(width, mRightTop, width, mRightBottom); }
      // draw zero axes as a cross hair
      g.setColor(Color.darkGray);
      g.drawLine(0, mLeftAxis, mWidth - 1, mLeftAxis);
      g.drawLine(0, mRightAxis, mWidth - 1, mRightAxis);
      // mark original clicks
      g.setColor(CRController.lightBlue);
      // Each tick loop starts x at scale, so frame n = offset + (x - scale) lands in column x /
      // scale, and the loop stops scale frames short of length.
      int x = mHorizontalScale - 1;
      int n = offset - 1;
      while (x < length - mHorizontalScale) {
        ++x;
        ++n;
        shift = x / mHorizontalScale;
        // Bit 16 flags an original left click and bit 32 an original right one.
        if ((mFlags[n & wrap] & 16) != 0) {
          g.drawLine(shift, mLeftTop + 1, shift, mLeftTop + 10);
          g.drawLine(shift, mLeftBottom - 1, shift, mLeftBottom - 10); }
        if (mStereo && ((mFlags[n & wrap] & 32) != 0)) {
          g.drawLine(shift, mRightTop + 1, shift, mRightTop + 10);
          g.drawLine(shift, mRightBottom - 1, shift, mRightBottom - 10); } }
      // mark new clicks
      g.setColor(CRController.lightRed);
      x = mHorizontalScale - 1;
      n = offset - 1;
      while (x < length - mHorizontalScale) {
        ++x;
        ++n;
        shift = x / mHorizontalScale;
        // Bits 1 or 4 flag a new left click, and bits 2 or 8 a new right one.
        if ((mFlags[n & wrap] & 5) != 0) {
          g.drawLine(shift, mLeftTop + 1, shift, mLeftTop + 10);
          g.drawLine(shift, mLeftBottom - 1, shift, mLeftBottom - 10); }
        if (mStereo && ((mFlags[n & wrap] & 10) != 0)) {
          g.drawLine(shift, mRightTop + 1, shift, mRightTop + 10);
          g.drawLine(shift, mRightBottom - 1, shift, mRightBottom - 10); } }
      // mark warning clicks
      g.setColor(Color.orange);
      x = mHorizontalScale - 1;
      n = offset - 1;
      while (x < length - mHorizontalScale) {
        ++x;
        ++n;
        shift = x / mHorizontalScale;
        if ((mFlags[n & wrap] & 64) != 0) {
          g.drawLine(shift, mLeftTop + 1, shift, mLeftTop + 5);
          g.drawLine(shift, mLeftBottom - 1, shift, mLeftBottom - 5); }
        // Flags are signed bytes, so -128 tests bit 7, the right warning; bit 64 is the left
        // warning.
        if (mStereo && ((mFlags[n & wrap] & -128) != 0)) {
          g.drawLine(shift, mRightTop + 1, shift, mRightTop + 5);
          g.drawLine(shift, mRightBottom - 1, shift, mRightBottom - 5); } }
      double lscale;
      double rscale = 0.0;
      // Auto scale fits the visible peak to mLimit pixels and reports the gain as -round(8.686 *
      // ln(2^24 / peak)); e.g. a peak of 2^23 gives 6.02, reported as -6, and a peak of 2^24 gives
      // 0.
      if (mSeldeVia.getAutoScale()) {
        double peak = setPeak(mLsamples, mLfixed, mLinfo, offset, length);
        lscale = (mLimit / peak);
        int ls = -(int)(8.686 * Math.log(16777216.0 / peak) + 0.5);
        mSeldeVia.setLeftScale(ls);
        if (mStereo) {
          peak = setPeak(mRsamples, mRfixed, mRinfo, offset, length);
          rscale = (mLimit / peak);
          int rs = -(int)(8.686 * Math.log(16777216.0 / peak) + 0.5);
          mSeldeVia.setRightScale(rs); } }
      else {
        // Manual scale inverts that: a stored s gives a full scale of 2^24 * exp(s / 8.686), so -6
        // maps back to about 0.501 * 2^24.
        lscale = (mLimit / (16777216.0 * Math.exp(
                              mSeldeVia.getLeftScale() / 8.686)));
        if (mStereo)
          rscale = (mLimit / (16777216.0 * Math.exp(
                                mSeldeVia.getRightScale() / 8.686))); }
      // first left channel samples
      g.setColor(Color.darkGray);
      // Points are clamped to plus or minus mLeftAxis pixels and drawn at the axis minus y,
      // because screen y grows downward and positive samples should rise.
      int y = Math.max(Math.min((int)(lscale * mLsamples[offset & wrap]),
                                mLeftAxis), -mLeftAxis);
      int prevx = 0;
      int px = 0;
      x = 0;
      int point = offset;
      while (x < length) {
        ++x;
        ++point;
        int prevy = y;
        y = Math.max(Math.min((int)(lscale * mLsamples[point & wrap]),
                              mLeftAxis), -mLeftAxis);
        prevx = px;
        px = x / mHorizontalScale;
        // The pen colour carries over between points: red from the range start, dark gray again
        // from its end, and light gray past mMaxSelection, which is checked last so it wins. At
        // scale > 1 several frames share a column and draw vertical strokes there.
        if (point == mLinfo[0])
          g.setColor(Color.red);
        if (point == mLinfo[1])
          g.setColor(Color.darkGray);
        if (point > mMaxSelection)
          g.setColor(Color.lightGray);
        g.drawLine(prevx, mLeftAxis - prevy, px, mLeftAxis - y); }
      // next right channel samples
      if (mStereo) {
        g.setColor(Color.darkGray);
        y = Math.max(Math.min((int)(rscale * mRsamples[offset & wrap]),
                              mLeftAxis), -mLeftAxis);
        px = 0;
        x = 0;
        point = offset;
        while (x < length) {
          ++x;
          ++point;
          int prevy = y;
          y = Math.max(Math.min((int)(rscale * mRsamples[point & wrap]),
                                mLeftAxis), -mLeftAxis);
          prevx = px;
          px = x / mHorizontalScale;
          if (point == mRinfo[0])
            g.setColor(Color.red);
          if (point == mRinfo[1])
            g.setColor(Color.darkGray);
          if (point > mMaxSelection)
            g.setColor(Color.lightGray);
          g.drawLine(prevx, mRightAxis - prevy, px, mRightAxis - y); } }
      // next left repaired samples
      if (mLinfo[1] - mLinfo[0] > 0) {
        g.setColor(Color.blue);
        y = Math.max(Math.min((int)(lscale * mLfixed[0]), mLeftAxis),
                     -mLeftAxis);
        x = (mLinfo[0] - offset) / mHorizontalScale;
        for (n = 1; n < mLinfo[1] - mLinfo[0]; ++n) {
          int prevy = y;
          y = Math.max(Math.min((int)(lscale * mLfixed[n]), mLeftAxis),
                       -mLeftAxis);
          prevx = x;
          x  = (mLinfo[0] + n - offset) / mHorizontalScale;
          g.drawLine(prevx, mLeftAxis - prevy, x, mLeftAxis - y); }
        // repeat to mark sample clicks
        g.setColor(CRController.lightRed);
        // Short red ticks mark preview samples with bits 1|2, and orange ticks mark bit 64, only
        // inside the repaired range.
        for (n = 0; n < mLinfo[1] - mLinfo[0]; ++n) {
          x = (mLinfo[0] + n - offset) / mHorizontalScale;
          if ((mLflags[n] & 3) != 0) {
            g.drawLine(x, mLeftTop + 1, x, mLeftTop + 6);
            g.drawLine(x, mLeftBottom - 1, x, mLeftBottom - 6); } }
        // also check for warning levels
        g.setColor(Color.orange);
        for (n = 0; n < mLinfo[1] - mLinfo[0]; ++n) {
          x = (mLinfo[0] + n - offset) / mHorizontalScale;
          if ((mLflags[n] & 64) != 0) {
            g.drawLine(x, mLeftTop + 1, x, mLeftTop + 3);
            g.drawLine(x, mLeftBottom - 1, x, mLeftBottom - 3); } } }
      // Each frame is split into a common level mid = (L / bal + R / (2 - bal)) / 2, then redrawn
      // as bal * mid on the left and (2 - bal) * mid on the right; at bal 1.0, L 1000 and R 600
      // show 800 on both tracks.
      if (mShowMerge) {
        // draw balance-weighted merged signal in dark green
        g.setColor(darkGreen);
        double bal = mBalance[offset & wrap] / (4096.0 * 1024.0);
        double lm = bal;
        double rm = 2.0 - bal;
        point = offset;
        x = 0;
        double mid = 0.5 * (mLsamples[point & wrap] / lm
                            + mRsamples[point & wrap] / rm);
        int lval = (int)(lm * mid);
        int rval = (int)(rm * mid);
        int ly = Math.max(Math.min((int)(lscale * lval), mLeftAxis),
                          -mLeftAxis);
        int ry = Math.max(Math.min((int)(rscale * rval), mLeftAxis),
                          -mLeftAxis);
        px = 0;
        while (x < length) {
          ++x;
          ++point;
          int prevly = ly;
          int prevry = ry;
          bal = mBalance[point & wrap] / (4096.0 * 1024.0);
          lm = bal;
          rm = 2.0 - bal;
          mid = 0.5 * (mLsamples[point & wrap] / lm
                       + mRsamples[point & wrap] / rm);
          lval = (int)(lm * mid);
          rval = (int)(rm * mid);
          ly = Math.max(Math.min((int)(lscale * lval), mLeftAxis),
                        -mLeftAxis);
          ry = Math.max(Math.min((int)(rscale * rval), mLeftAxis),
                        -mLeftAxis);
          prevx = px;
          px = x / mHorizontalScale;
          g.drawLine(prevx, mLeftAxis - prevly, px, mLeftAxis - ly);
          g.drawLine(prevx, mRightAxis - prevry, px, mRightAxis - ry); } }
      // Same as the left preview, for the right channel and only in stereo.
      if (mStereo && (mRinfo[1] - mRinfo[0] > 0)) {
        // draw calculated stereo repairs
        g.setColor(Color.blue);
        y = Math.max(Math.min((int)(rscale * mRfixed[0]), mLeftAxis),
                     -mLeftAxis);
        x = (mRinfo[0] - offset) / mHorizontalScale;
        for (n = 1; n < mRinfo[1] - mRinfo[0]; ++n) {
          int prevy = y;
          y = Math.max(Math.min((int)(rscale * mRfixed[n]), mLeftAxis),
                       -mLeftAxis);
          prevx = x;
          x  = (mRinfo[0] + n - offset) / mHorizontalScale;
          g.drawLine(prevx, mRightAxis - prevy, x, mRightAxis - y); }
        // repeat to mark sample clicks
        g.setColor(CRController.lightRed);
        for (n = 0; n < mRinfo[1] - mRinfo[0]; ++n) {
          x = (mRinfo[0] + n - offset) / mHorizontalScale;
          if ((mRflags[n] & 3) != 0) {
            g.drawLine(x, mRightTop + 1, x, mRightTop + 6);
            g.drawLine(x, mRightBottom - 1, x, mRightBottom - 6); } }
        // also check for warning levels
        g.setColor(Color.orange);
        for (n = 0; n < mRinfo[1] - mRinfo[0]; ++n) {
          x = (mRinfo[0] + n - offset) / mHorizontalScale;
          if ((mRflags[n] & 64) != 0) {
            g.drawLine(x, mRightTop + 1, x, mRightTop + 3);
            g.drawLine(x, mRightBottom - 1, x, mRightBottom - 3); } } } }
    // While processing, the strip between the tracks fills to mProgressFract of its width; e.g.
    // 0.25 on a 503-pixel panel fills 125 pixels.
    if (mProgressMode) {
      // process in progress, show percentage
      g.setColor(progressColor);
      g.fillRect(1, mLeftBottom + 1, (int)((mWidth - 3) * mProgressFract),
                 mRightTop - mLeftBottom - 1);
      g.setColor(Color.black);
      g.drawString(Strings.getString(Strings.DISPLAY_TIME) + mTime, 5,
                   ((mLeftBottom + mRightTop) / 2 + 6)); }
    // A positive position switches on the red mode text; resetDisplay sets it to 0 to hide it.
    if (mModeStringPos > 0) {
      // draw mode/location strings as alert
      g.setColor(Color.red);
      g.drawString(mModeString, mModeStringPos,
                   ((mLeftBottom + mRightTop) / 2 + 6)); }
    // The status line shows the marker first, then the pause, then the plain time when both ranges
    // are empty, else the range lengths in frames; decimated data reports twice the count, so a
    // 100-frame range shows 200.
    if ((!mProgressMode && !mStatsMode) && (mProcessBase != null)) {
      // whatever mode, show times
      g.setColor(Color.black);
      shift = 5;
      offset = (mLeftBottom + mRightTop) / 2 + 6;
      // current time, marker, pause or selection lengths
      if (mAtMarker)
        g.drawString(Strings.getString(Strings.DISPLAY_TIME) + mTime
                     + Strings.getString(Strings.DISPLAY_MARK)
                     + mProcessBase.getMarkerName() + "\"",
                     shift, offset);
      else if (mAtPause)
        g.drawString(Strings.getString(Strings.DISPLAY_TIME) + mTime
                     + Strings.getString(Strings.DISPLAY_PAUSE), shift, offset);
      else if ((mLinfo[1] == mLinfo[0]) && (mRinfo[1] == mRinfo[0]))
        g.drawString(Strings.getString(Strings.DISPLAY_TIME) + mTime, shift,
                     offset);
      else if (mStereo) {
        if (mProcessBase.getDecimated())
          g.drawString(Strings.getString(Strings.DISPLAY_TIME) + mTime
                       + CRStrings.getString(24)
                       + (2 * (mLinfo[1] - mLinfo[0]))
                       + Strings.getString(Strings.DISPLAY_LEFT)
                       + (2 * (mRinfo[1] - mRinfo[0]))
                       + Strings.getString(Strings.DISPLAY_RIGHT), shift, offset);
        else
          g.drawString(Strings.getString(Strings.DISPLAY_TIME) + mTime
                       + CRStrings.getString(24)
                       + (mLinfo[1] - mLinfo[0])
                       + Strings.getString(Strings.DISPLAY_LEFT)
                       + (mRinfo[1] - mRinfo[0])
                       + Strings.getString(Strings.DISPLAY_RIGHT), shift, offset); }
      else {
        if (mProcessBase.getDecimated())
          g.drawString(Strings.getString(Strings.DISPLAY_TIME) + mTime
                       + CRStrings.getString(24)
                       + (2 * (mLinfo[1] - mLinfo[0])),
                       shift, offset);
        else
          g.drawString(Strings.getString(Strings.DISPLAY_TIME) + mTime
                       + CRStrings.getString(24)
                       + (mLinfo[1] - mLinfo[0]), shift,
                       offset); }
      // zoom level label
      String zoomLabel = Strings.getString(Strings.VIEW_AT)
                         + mHorizontalScale + ":1";
      // The zoom label sits in a filled box at the right end of the middle strip, 89 pixels wider
      // than the text and ending at the last column, with a divider just left of it.
      shift = (g.getFontMetrics().stringWidth(zoomLabel));
      g.setColor(CRController.fillColor);
      g.fillRect(mWidth - shift - 90, mLeftBottom + 1,
                 shift + 89, mRightTop - mLeftBottom - 1);
      g.setColor(Color.black);
      g.drawString(zoomLabel, mWidth - shift - 86,
                   offset);
      g.drawLine(mWidth - shift - 91, mLeftBottom, mWidth - shift - 91,
                 mRightTop); } 
    // Scan results show rates as 1/N with N = total / count rounded, e.g. total 1000 and left 3
    // give 1/333; a zero count prints a dash instead of dividing, and a zero total reports an
    // abort.
    if (mStatsMode) {
      // report counts after digital scan
      g.setColor(Color.black);
      shift = 5;
      offset = (mLeftBottom + mRightTop) / 2 + 6;
      if (mTotal == 0)
        g.drawString(Strings.getString(Strings.DISPLAY_ABORTED),
                     shift, offset);
      else if (mStereo) {
        if ((mLeft == 0) && (mRight == 0)) {
          g.drawString(Strings.getString(Strings.DISPLAY_TOTAL) + mTotal
                       + CRStrings.getString(25) + mLeft
                       + Strings.getString(Strings.DISPLAY_LEFT) + mRight
                       + Strings.getString(Strings.DISPLAY_RIGHT), shift, offset); }
        else if ((mRight == 0) && (mLeft != 0))
          g.drawString(Strings.getString(Strings.DISPLAY_TOTAL) + mTotal
                       + CRStrings.getString(25) + mLeft
                       + Strings.getString(Strings.DISPLAY_LEFT) + mRight
                       + Strings.getString(Strings.DISPLAY_RIGHT)
                       + " - (1/" + (int)(1.0 * mTotal / mLeft + 0.5)
                       + ", - )", shift, offset);
        else if ((mRight != 0) && (mLeft == 0))
          g.drawString(Strings.getString(Strings.DISPLAY_TOTAL) + mTotal
                       + CRStrings.getString(25) + mLeft
                       + Strings.getString(Strings.DISPLAY_LEFT) + mRight
                       + Strings.getString(Strings.DISPLAY_RIGHT)
                       + " - ( - , 1/" + (int)(1.0 * mTotal / mRight + 0.5)
                       + ")", shift, offset);
        else
          g.drawString(Strings.getString(Strings.DISPLAY_TOTAL) + mTotal
                       + CRStrings.getString(25) + mLeft
                       + Strings.getString(Strings.DISPLAY_LEFT) + mRight
                       + Strings.getString(Strings.DISPLAY_RIGHT)
                       + " - (1/" + (int)(1.0 * mTotal / mLeft + 0.5)
                       + ", 1/" + (int)(1.0 * mTotal / mRight + 0.5)
                       + ")", shift, offset);     }
      else if (mLeft == 0)
        g.drawString(Strings.getString(Strings.DISPLAY_TOTAL) + mTotal
                     + CRStrings.getString(25) + mLeft,
                     shift, offset);
      else
        g.drawString(Strings.getString(Strings.DISPLAY_TOTAL) + mTotal
                     + CRStrings.getString(25) + mLeft
                     + " - (1/" + (int)(1.0 * mTotal / mLeft + 0.5)
                     + ")", shift, offset); }
    // draw a border
    g.setColor(Color.black);
    // Border, separators and axes come last so no trace or fill covers them.
    g.drawRect(0, 0, (mWidth - 1), (mHeight - 1));
    g.drawLine(0, mLeftBottom, mWidth - 1, mLeftBottom);
    g.drawLine(0, mRightTop, mWidth - 1, mRightTop);
    // and finish with the zero axes
    g.setColor(Color.darkGray);
    g.drawLine(0, mLeftAxis, mWidth - 1, mLeftAxis);
    g.drawLine(0, mRightAxis, mWidth - 1, mRightAxis); }

  /**
   * Keeps the caller's arrays by reference, so later writes to them show on the next repaint and
   * selection edits made here land in the caller's linfo and rinfo; lmarks and rmarks become the
   * preview flag arrays.
   */
  public void setProcessData(Process processRef, int frameRate,
                             int[] left, int[] right,
                             int[] balance, byte[] flags,
                             int[] lfixed, int[] rfixed,
                             int[] linfo, int[] rinfo,
                             int[] lmarks, int[] rmarks) {
    super.setProcessData(processRef, frameRate);
    mLsamples = left;
    mRsamples = right;
    mBalance = balance;
    mFlags = flags;
    mLfixed = lfixed;
    mRfixed = rfixed;
    mLflags = lmarks;
    mRflags = rmarks;
    mLinfo = linfo;
    mRinfo = rinfo; }

  // MouseListener implementation

  public final void mouseEntered(MouseEvent e) {}

  public final void mouseExited(MouseEvent e) {}

  public final void mouseMoved(MouseEvent e) {}

  public final void mouseClicked(MouseEvent e) {}

  public final void mouseReleased(MouseEvent e) {}

  /**
   * Does nothing while OFF. From ON, both channels get a fresh first click, so the first edit
   * collapses the range onto the clicked frame.
   */
  public final void mousePressed(MouseEvent e) {
    if (mActiveState == ON) {
      mFirstClickL = true;
      mFirstClickR = true; }
    // establish click position in file
    if (mActiveState != OFF) {
      // A click above the left track's bottom selects LEFT, and in stereo a click below the right
      // track's top selects RIGHT; a click between them keeps the previous state.
      if (e.getPoint().y < mLeftBottom)
        mActiveState = LEFT;
      else if (mStereo && (e.getPoint().y > mRightTop))
        mActiveState = RIGHT;
      int index = getClickPosition(e);
      boolean shift = ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0);
      boolean ctrl = ((e.getModifiers() & InputEvent.CTRL_MASK) != 0);
      boolean left = ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0);
      boolean right = ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0);
      // A shift-click within 10 pixels of a track's top or bottom edge asks Process to undo at the
      // clicked frame in that channel, passing 0 for the other channel; a refused undo beeps.
      if (shift && (mProcessBase != null)) {
        // shift-click near the top or bottom edge undoes a repair
        if ((mActiveState == LEFT)
            && ((e.getPoint().y < mLeftTop + 10)
                || (e.getPoint().y > mLeftBottom - 10))) {
          if (((Process)mProcessBase).undoSamples(index, 0)) {
            mFirstClickL = false;
            finishUndo(); }
          else
            Toolkit.getDefaultToolkit().beep(); }
        if ((mActiveState == RIGHT)
            && ((e.getPoint().y < mRightTop + 10)
                || (e.getPoint().y > mRightBottom - 10))) {
          if (((Process)mProcessBase).undoSamples(0, index)) {
            mFirstClickR = false;
            finishUndo(); }
          else
            Toolkit.getDefaultToolkit().beep(); } }
      else if (!ctrl && left) {
        // selection start values
        if (mActiveState == LEFT) {
          // A plain left click moves the start onto the clicked frame (delta = index - start);
          // e.g. range 1000–1200 clicked at 900 becomes 900–1200 unless a first click collapses it
          // to 900–900. adjust is true only for a non-empty range.
          adjustSelection(FIRST_LEFT, (mLinfo[1] > mLinfo[0]),
                          index - mLinfo[0]);
          // Anchors are read after the move so that a drag that follows measures against the new
          // edges.
          mFirstLeftAnchor = mLinfo[0];
          mNextLeftAnchor = mLinfo[1]; }
        if (mActiveState == RIGHT) {
          adjustSelection(FIRST_RIGHT, (mRinfo[1] > mRinfo[0]),
                          index - mRinfo[0]);
          mFirstRightAnchor = mRinfo[0];
          mNextRightAnchor = mRinfo[1]; } }
      else if (right || (ctrl && left)) {
        // selection range values
        if (mActiveState == LEFT) {
          // The right button or Ctrl with the left button moves the end edge instead.
          adjustSelection(NEXT_LEFT, (mLinfo[1] > mLinfo[0]),
                          index - mLinfo[1]);
          mFirstLeftAnchor = mLinfo[0];
          mNextLeftAnchor = mLinfo[1]; }
        if (mActiveState == RIGHT) {
          adjustSelection(NEXT_RIGHT, (mRinfo[1] > mRinfo[0]),
                          index - mRinfo[1]);
          mFirstRightAnchor = mRinfo[0];
          mNextRightAnchor = mRinfo[1]; } } } }

  // MouseMotionListener implementation

  public final void mouseDragged(MouseEvent e) {
    // A drag keeps moving the focused edge and switches to the other edge once the pointer passes
    // the opposite anchor; adjust is false, so a range dragged to empty keeps its edge state
    // instead of turning ON.
    int index = getClickPosition(e);
    if (mActiveState == FIRST_LEFT) {
      // E.g. range 1000–1200 under FIRST_LEFT: dragging to 1100 moves the start; dragging on to
      // 1300 fails index < 1200 but passes index > 1100, so the end moves to 1300 and focus
      // becomes NEXT_LEFT.
      if (index < mNextLeftAnchor) {
        // keep first left range lower
        adjustSelection(FIRST_LEFT, false, index - mLinfo[0]);
        mFirstLeftAnchor = mLinfo[0]; }
      else if (index > mFirstLeftAnchor) {
        // convert to left range and raise next
        adjustSelection(NEXT_LEFT, false, index - mLinfo[1]);
        mNextLeftAnchor = mLinfo[1]; } }
    else if (mActiveState == NEXT_LEFT) {
      if (index > mFirstLeftAnchor) {
        adjustSelection(NEXT_LEFT, false, index - mLinfo[1]);
        mNextLeftAnchor = mLinfo[1]; }
      else if (index < mNextLeftAnchor) {
        adjustSelection(FIRST_LEFT, false, index - mLinfo[0]);
        mFirstLeftAnchor = mLinfo[0]; } }
    else if (mActiveState == FIRST_RIGHT) {
      if (index < mNextRightAnchor) {
        adjustSelection(FIRST_RIGHT, false, index - mRinfo[0]);
        mFirstRightAnchor = mRinfo[0]; }
      else if (index > mFirstRightAnchor) {
        adjustSelection(NEXT_RIGHT, false, index - mRinfo[1]);
        mNextRightAnchor = mRinfo[1]; } }
    else if (mActiveState == NEXT_RIGHT) {
      if (index > mFirstRightAnchor) {
        adjustSelection(NEXT_RIGHT, false, index - mRinfo[1]);
        mNextRightAnchor = mRinfo[1]; }
      else if (index < mNextRightAnchor) {
        adjustSelection(FIRST_RIGHT, false, index - mRinfo[0]);
        mFirstRightAnchor = mRinfo[0]; } } }

  // CRController public methods

  public final void setManualRepair(int type) {
    // set new display anchor frame, find end of click set
    if (type != CRController.MANUAL_REPAIR)
      mDisplayFrame = mLinfo[0];
    else if ((mLinfo[1] > mLinfo[0]) && ((mRinfo[1] > mRinfo[0])))
      mDisplayFrame = Math.max(mLinfo[1], mRinfo[1]);
    else if (mLinfo[1] > mLinfo[0])
      mDisplayFrame = mLinfo[1];
    else if (mRinfo[1] > mRinfo[0])
      mDisplayFrame = mRinfo[1];
    // first click flags follow empty selections
    mFirstClickL = (mLinfo[1] == mLinfo[0]);
    // Each first-click flag is true exactly when that channel's range is empty, so the next edit
    // of an empty channel collapses onto the moved edge.
    mFirstClickR = (mRinfo[1] == mRinfo[0]);
    // zero any previously fixed samples
    mFirstFixedLeft = 0;
    // After this, processUndo passes 0 for both channels until processFix records new starts.
    mFirstFixedRight = 0;
    // reset max sample frame for build
    mMaxSelection = mDisplayFrame + Channel.getProcessLength() / 2;
    // Types other than manual repair centre the view on the left start; manual repair centres it
    // on the furthest end of the non-empty ranges and leaves it unchanged when both are empty.
    // mMaxSelection, set just above, greys out traces past half the process length beyond that
    // centre.
    setDisplayState(type, mDisplayFrame); }

  /**
   * width is the longest range allowed and a negative width lifts the limit; e.g. width 500
   * refuses a 600-frame range and returns false with nothing changed.
   */
  public final boolean processFix(int width) {
    if (mProcessBase == null)
      return false;
    if (width >= 0) {
      // selection too wide, fix not allowed
      if ((mLinfo[1] - mLinfo[0] > width) || (mRinfo[1] - mRinfo[0] > width))
        return false; }
    // Only non-empty ranges record an undo start and are passed as true to fixSamples; an empty
    // channel keeps its previous undo start.
    if (mLinfo[1] > mLinfo[0])
      mFirstFixedLeft = mLinfo[0];
    if (mRinfo[1] > mRinfo[0])
      mFirstFixedRight = mRinfo[0];
    ((Process)mProcessBase).fixSamples(mLinfo[1] > mLinfo[0],
                                       mRinfo[1] > mRinfo[0]);
    // After the fix the manual repair view is rebuilt and the state forced to ON, so no edge keeps
    // focus.
    setDisplayState(CRController.MANUAL_REPAIR, mDisplayFrame);
    mActiveState = ON;
    mSoundBar.refresh(true, false);
    return true; }

  /**
   * Undoes at the recorded fixed starts, which are 0 for a channel not fixed since the last reset,
   * and enables Fix according to undoSamples' result.
   */
  public final void processUndo() {
    if (mProcessBase == null)
      return;
    // if anything left to undo, redraw display
    boolean fix = ((Process)mProcessBase).undoSamples(mFirstFixedLeft,
                                                    mFirstFixedRight);
    mSeldeVia.enableFix(fix);
    setDisplayState(CRController.MANUAL_REPAIR, mDisplayFrame);
    mSoundBar.refresh(true, false); }

  // private methods

  private int getClickPosition(MouseEvent theClick) {
    // get pointer position in left file
    int offset = mDisplayFrame - mDisplayLength / 2;
    // Inverts the paint layout to map a pixel column to a frame: with offset 9000 and scale 4, x =
    // 100 maps to frame 9400, so only every scale-th frame can be clicked.
    int x = theClick.getPoint().x * mHorizontalScale;
    return offset + x; }

  /**
   * Sends a move of the named edge to selectionChanged for that edge's channel and clears the
   * pause. The channel's first-click flag becomes true again when the move failed or there was no
   * process. When both ranges end empty, Fix is disabled, and with adjust set the state drops back
   * to ON.
   */
  private void adjustSelection(int displayState, boolean adjust, int delta) {
    // use absolute frame numbers (same as sample numbers)
    mActiveState = displayState;
    mAtPause = false;
    if (displayState == FIRST_LEFT)
      mFirstClickL = !selectionChanged(delta, true, mFirstClickL, mLinfo, 0);
    if (displayState == NEXT_LEFT)
      mFirstClickL = !selectionChanged(delta, false, mFirstClickL, mLinfo, 0);
    if (displayState == FIRST_RIGHT)
      mFirstClickR = !selectionChanged(delta, true, mFirstClickR, mRinfo, 1);
    if (displayState == NEXT_RIGHT)
      mFirstClickR = !selectionChanged(delta, false, mFirstClickR, mRinfo, 1);
    if ((mLinfo[1] == mLinfo[0]) && (mRinfo[1] == mRinfo[0])) {
      mSeldeVia.enableFix(false);
      if (adjust)
        mActiveState = ON; } }

  // adjust selection frames
  private boolean selectionChanged(int delta, boolean atLeft,
                                   boolean empty, int[] info,
                                   int channel) {
    // Returns true when the edge moved within the size limit; with no process nothing changes and
    // the result is false.
    if (mProcessBase == null)
      return false;
    int offset = mDisplayFrame - mDisplayLength / 2;
    // At the start edge the new length is end - (start + delta), and it must not exceed
    // Channel.MAX_REPAIR; e.g. 1000–1200 with delta -100 gives 900–1200. A start pushed past the
    // end, or a move while empty is true, collapses the range onto the new start.
    if (atLeft) {
      // maximum 2048 sample selections
      if (info[1] - info[0] - delta <= Channel.MAX_REPAIR) {
        info[0] += delta;
        if ((info[0] > info[1]) || empty)
          info[1] = info[0];
        // The preview is rebuilt for this channel. Fix is enabled only when constructRepair
        // reports success, and this method never disables it.
        if (((Process)mProcessBase).constructRepair(channel))
          mSeldeVia.enableFix(true);
        // The shown time follows the start frame, even when it is the end edge that moved.
        mTime = mSeldeVia.sample2Time(info[0], mFrameRate);
        repaint();
        return true; }
      else {
        // An over-long result still moves the edge but collapses the range to empty there and
        // reports failure, so adjustSelection sets the first-click flag again.
        info[0] += delta;
        info[1] = info[0];
        repaint();
        return false; } }
    else {
      // maximum 2048 sample selections
      if (info[1] + delta - info[0] <= Channel.MAX_REPAIR) {
        // The end edge keeps the same limit on (end + delta) - start, and pulls the start onto the
        // end when they cross or when empty is true.
        info[1] += delta;
        if ((info[0] > info[1]) || empty)
          info[0] = info[1];
        if (((Process)mProcessBase).constructRepair(channel))
          mSeldeVia.enableFix(true);
        mTime = mSeldeVia.sample2Time(info[0], mFrameRate);
        repaint();
        return true; }
      else {
        info[1] += delta;
        info[0] = info[1];
        repaint();
        return false; } } }

  /**
   * Shared tail of a shift-click undo: it may warn, then re-enables Fix, rebuilds the manual
   * repair view and refreshes the sound bar.
   */
  private void finishUndo() {
    // The warning appears only when several frames share a pixel column and the user has not
    // turned it off; an answer carrying the don't-show bit turns it off for later undos.
    if ((mHorizontalScale > 1) && mSeldeVia.getShowUndoAlert()) {
      String undoAlert = CRStrings.getString(36);
      Alert alert = new Alert(mSeldeVia, undoAlert, true);
      int result = alert.getDialogResponse();
      if ((result & Alert.DONT_SHOW) != 0)
        mSeldeVia.setShowUndoAlert(false); }
    mSeldeVia.enableFix(true);
    setDisplayState(CRController.MANUAL_REPAIR, mDisplayFrame);
    mSoundBar.refresh(true, false); }

}
