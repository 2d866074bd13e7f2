/*
 * Draws the most recent block of audio as a peak waveform, one column per pixel, for the left
 * channel in the upper strip and the right channel in the lower strip. It also marks samples
 * flagged as clicks, crackle, pitch or thump, and draws a bar in the middle gap showing where the
 * display window lies. The first paint, and every resize, sizes the per-pixel arrays and calls
 * refresh(true, true), which reads the ring buffers given to setProcessData. Later refresh(false,
 * ...) calls shift the columns left and append only the newest frames. Mouse presses and drags set
 * a pixel selection, and getFirstSample and getLastSample turn it back into buffer offsets.
 */
package selmeria;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/*
* The SoundBarBase class implements the sound bar which
* displays the waveform of the audio data.
*
* Data can be processed as required.
*
*/

public abstract class SoundBarBase extends Panel implements MouseListener, MouseMotionListener {

/**
 * Chooses which edge of a pixel or sample range a conversion uses; buffer2pixel handles only START
 * and END and returns 0 for anything else.
 */
private final static int START = 0, MIDDLE = 1, END = 2;
                        // mouse positions

private Controller mController;         // the controlling class

/**
 * When null, the next mousePressed creates and starts a timer; while set, a press only calls
 * unLock(false) on it.
 */
protected SoundBarTimer mSoundBarTimer = null;
                        // the timer running the display

private Image mBufferImage;             // offscreen image
private Graphics mBufferGraphics = null;
                        // offscreen graphics

protected ProcessBase mProcessBase = null;
                        // class with processing methods
protected DisplayBase mDisplayBase;     // class with display methods

/**
 * Read as ring buffers indexed by masking with length-1, so the length must be a power of two;
 * mRsamples is read with the same index.
 */
protected int mLsamples[];              // left input buffer
/**
 * Read with the left buffer's masked index, so it must be at least as long as mLsamples.
 */
protected int mRsamples[];              // right input buffer
/**
 * One byte per buffered sample: bits 0x01/0x02 mark left/right clicks, 0x04/0x08 crackle,
 * 0x10/0x20 pitch and 0x40/0x80 thump; null turns off every marker array.
 */
private byte mFlags[];                  // bad click flags

/**
 * Per-pixel 0/1 markers of length mWidth+1, allocated only when mFlags is non-null.
 */
private int mLdeclick[], mRdeclick[];   // declick flags,
                                        // left/right
private int mLdecrackle[], mRdecrackle[];
                                        // decrackle flags,
                                        // left/right
private int mLdepitch[], mRdepitch[];   // depitch flags,
                                        // left/right
private int mLdethump[], mRdethump[];   // dethump flags,
                                        // left/right

private int mLdisplay[], mRdisplay[];   // temporary display arrays,
                                        // left/right

protected int mWidth = 0;               // width of the sound bar
private int mHeight = 0;                // height of the sound bar
/**
 * Buffer length divided by mWidth-2, because columns 0 and mWidth-1 are the border; for example
 * 44100 samples over a 443-pixel bar gives 100.0.
 */
protected double mSamplesPerPixel;      // samples per pixel
/**
 * Set to mWidth/6 in paint and scaled by getSoundBarFrequency into a sample count.
 */
private int mPixelFrequency;            // frequency markers

protected boolean mStereo;              // stereo source?
/**
 * Equals mWidth-2 only after a refresh has filled every column; any other value forces the next
 * refresh to rebuild from scratch.
 */
private int mLastGoodPixel;             // last pixel up to which
                                        // data is available
private int mLeftTop, mLeftAxis,        // coordinate, left channel
            mLeftBottom;
private int mRightTop, mRightAxis,      // coordinate, right channel
            mRightBottom;
private int mAmplitude;                 // amplitude of audio waveform
/**
 * Frame count at the end of the last refresh; the difference to the current count is the number of
 * new frames to scroll in.
 */
private int mLastFrameCount;            // last frame count
/**
 * Updated by each showPosition call, including calls with clear set.
 */
private int mDisplayPosition;           // position of display window

protected boolean mPitchOrThump;        // pitched or thump data present?
/**
 * Extra samples re-read on an incremental refresh on top of the new frames, so columns near the
 * right edge are rebuilt.
 */
protected int mSoundLatency;            // sound latency

/**
 * Pixel bounds of the region that holds data, recomputed on each mouse press and used to clamp
 * both selection ends.
 */
protected int mFirstPossible, mLastPossible;
/**
 * Selection ends in pixels; equal values mean no selection and 0 means cleared, which also blocks
 * dragging.
 */
protected int mFirstPosition, mSecondPosition;
/**
 * Set when a press arrives while audio is not open, so no timer is started for it.
 */
protected boolean mMouseDown;
protected boolean mShowSelection;

/*
* Constructor.
*
*/

public SoundBarBase(Controller controller, DisplayBase displayBase) {
  // Only the controller and display are stored; refresh and showPosition do nothing until
  // setProcessData supplies a ProcessBase.
  mController = controller;
  mDisplayBase = displayBase;

  setBackground(Color.white);

  // The panel listens to its own mouse events; the empty handlers below exist only to satisfy the
  // listener interfaces.
  addMouseListener(this);
  addMouseMotionListener(this);

  mShowSelection = false;
  }

public final double getSamplesPerPixel() {
  return mSamplesPerPixel;
  }

/**
 * Samples between frequency markers: at 100.0 samples per pixel and a width of 443,
 * mPixelFrequency is 73 and the result is 7300.
 */
public final int getSoundBarFrequency() {
  return (int)(mSamplesPerPixel*mPixelFrequency);
  }

public final int getDisplayPosition() {
  return mDisplayPosition;
  }

/*
* Provide processing information.
*
* @param processBase Interface to access processing options.
* @param displayBase Interface to access display options.
* @param lSamples Left samples array.
* @param rSamples Right samples array.
* @param flags The flags for bad samples.
*
*/

public final void setProcessData(ProcessBase processBase,
                                 DisplayBase displayBase,
                                 int[] lSamples, int[] rSamples,
                                 byte[] flags) {

  // Before the first paint mWidth is 0, so the marker arrays get length 1; paint reallocates them
  // once it knows the real size.
  mProcessBase = processBase;
  mDisplayBase = displayBase;
  mStereo = mProcessBase.getStereoProcess();
  mPitchOrThump = mProcessBase.getPitchOrThump();
  mSoundLatency = mProcessBase.getSoundLatency();
  mLsamples = lSamples;
  mRsamples = rSamples;
  mFlags = flags;

  // Fresh arrays start at zero; if allocation throws an Error, an alert is shown and the old
  // arrays stay in place.
  try {
    if (mFlags != null) {
      mLdeclick = new int[mWidth + 1];
      mRdeclick = new int[mWidth + 1];
      mLdecrackle = new int[mWidth + 1];
      mRdecrackle = new int[mWidth + 1];
      mLdepitch = new int[mWidth + 1];
      mRdepitch = new int[mWidth + 1];
      mLdethump = new int[mWidth + 1];
      mRdethump = new int[mWidth + 1];
    }
  } catch (Error e) {
    new Alert(mController,
             Strings.getString(Strings.DLG_MEMORY_ERROR) +
             Strings.getString(Strings.DLG_PLEASE_QUIT), false);
  }
}

/*
* Pure virtual methods to process additional data.
*
*/

public abstract void setDisplayState(boolean clicked,
                                     int frame);

public abstract void processScrollButton(int direction);

public abstract void processMouseActions(boolean mouseDown,
                                         boolean doubleClick);

public abstract void mouseReleased(MouseEvent event);

public final void mouseEntered(MouseEvent event) { }

public final void mouseExited(MouseEvent event) { }

public final void mouseClicked(MouseEvent event) { }

public final void mouseMoved(MouseEvent event) { }

/**
 * Presses are ignored unless the controller is waiting for a response.
 */
public final void mousePressed(MouseEvent event) {
  if (mController.getStatus() == Controller.WAITING_RESPONSE) {
    // Samples older than bufferLength-frameCount do not exist yet; with a buffer of 44100, 22050
    // frames and 100 samples per pixel, the first usable pixel is 220.
    mFirstPossible = buffer2pixel(mController.getBufferLength()-
                                  mProcessBase.getFrameCount(),
                                  START);
    // The last usable pixel adds the frames still expected; END adds 2 and clamps to mWidth-1, so
    // an offset of 44100 gives pixel 443 before clamping.
    mLastPossible = buffer2pixel(mController.getBufferLength()+
                                 mProcessBase.getNumberOfFrames()-
                                 mProcessBase.getFrameCount(),
                                 END);

    // The first press anchors both ends at the clamped x, giving an empty selection until a drag
    // moves the second end.
    if (mSoundBarTimer == null) {
      mFirstPosition = Math.min(mLastPossible,
                                Math.max(mFirstPossible,
                                         event.getPoint().x));
      mSecondPosition = mFirstPosition;
      if (mController.getAudioOpen()) {
        mSoundBarTimer = new SoundBarTimer(this);
        mSoundBarTimer.start();
      } else {
        mMouseDown = true;    // avoid action when mouse down event
                              // arrives up before timer startup
      }
    } else {
      // Further presses while the timer runs only unlock it; they do not move the anchor.
      mSoundBarTimer.unLock(false);
    }

    mShowSelection = true;
    repaint();
  }
}

/**
 * A first position of 0 means the selection was cleared, so drags are ignored until a new press
 * sets a start.
 */
public final void mouseDragged(MouseEvent event) {
  if (mController.getAudioOpen() && mFirstPosition > 0 &&
      mController.getStatus() == Controller.WAITING_RESPONSE) {
    mSecondPosition = Math.min(mLastPossible,
                               Math.max(mFirstPossible,
                                        event.getPoint().x));

    mShowSelection = true;
    repaint();
  }
}

/**
 * Left and right arrow keys scroll by one step in each direction; the subclass decides what a step
 * means.
 */
public final void processKeyPressed(KeyEvent event) {
  if (event.getKeyCode() == KeyEvent.VK_LEFT)
    processScrollButton(-1);
  if (event.getKeyCode() == KeyEvent.VK_RIGHT)
    processScrollButton(+1);
}

/**
 * The smaller end maps to the left edge of its pixel and is then raised to the oldest available
 * sample; for example pixel 221 at 100.0 gives 22000, which becomes 22050 if only 22050 frames
 * exist.
 */
public final int getFirstSample() {
  int firstSample, lastAvailableSample;

  firstSample = (mFirstPosition < mSecondPosition) ?
                pixel2buffer(mFirstPosition, START) :
                pixel2buffer(mSecondPosition, START);

  lastAvailableSample = mController.getBufferLength()-
                        mProcessBase.getFrameCount();

  return Math.max(firstSample, lastAvailableSample);
  }

/**
 * The larger end maps to the right edge of its pixel and is capped both by the expected data and
 * by bufferLength-1.
 */
public final int getLastSample() {
  int lastSample;

  lastSample = (mFirstPosition < mSecondPosition) ?
                pixel2buffer(mSecondPosition, END) :
                pixel2buffer(mFirstPosition, END);

  return Math.min(Math.min(lastSample,
                  mController.getBufferLength()-1+
                  mProcessBase.getNumberOfFrames()-
                  mProcessBase.getFrameCount()),
                  mController.getBufferLength()-1);
  }

/**
 * Draws immediately through a Graphics of its own, which it disposes, instead of waiting for a
 * repaint.
 */
public final void showPosition(int displayPosition, boolean clear) {
  Graphics graphics;

  if (mProcessBase != null) {
    graphics = getGraphics();
    showPosition(graphics, displayPosition, clear);
    graphics.dispose();
    graphics = null;
  }
}

/*
* Draw a blank screen.
*
*/

public final void reset() {
  // Needs the display arrays that paint allocates, so it must not run before the first paint;
  // columns up to mWidth-2 are zeroed.
  for (int i = 0; i < mWidth-1; i += 1) {
    mLdisplay[i] = 0;
    mRdisplay[i] = 0;
  }
  if (mFlags != null) {
    for (int i = 0; i < mWidth-1; i += 1) {
      mLdeclick[i] = 0;
      mRdeclick[i] = 0;
      mLdecrackle[i] = 0;
      mRdecrackle[i] = 0;
      mLdepitch[i] = 0;
      mRdepitch[i] = 0;
      mLdethump[i] = 0;
      mRdethump[i] = 0;
    }
  }

  // Zeroing mLastGoodPixel makes the next refresh take the full rebuild path.
  mSamplesPerPixel = (double)mController.getBufferLength()/
                     (double)(mWidth-2);

  mLastFrameCount = 0;
  mLastGoodPixel = 0;

  repaint();
}

/*
* Refresh the data in the display array after successfull processing.
*
* @param complete Force complete refresh.
* @param deleteSelection Delete selection.

*
*/

public final void refresh(boolean complete, boolean deleteSelection) {
  // Columns hold the peak over their samples, so any column that is about to be written must first
  // be zeroed.
  int displaySamples, shiftPixels, newFrames;
  int iDisplay, iBuffer;
  int lastSample, currentSample;
  double firstSample;     // the first sample of the next pixel, kept exact so that pixels don't drift
  int iShift;

  if (mProcessBase == null)
    return;

  // Full rebuild when asked for, or when the last refresh did not reach the final column, since
  // shifting partial data would misplace it.
  if (complete || mLastGoodPixel != mWidth-2) {
    mLastGoodPixel = 0;
    displaySamples = mController.getBufferLength();
  } else {
    // Incremental path: columns move left by the whole pixels that the new frames fill; 250 new
    // frames at 100.0 per pixel shift by 2, so column 3 moves to 1.
    newFrames = mProcessBase.getFrameCount()-mLastFrameCount;
    displaySamples = newFrames+mSoundLatency;
    shiftPixels = (int)(newFrames/mSamplesPerPixel);
    iDisplay = 1;
    for (iShift = shiftPixels+1; iShift < mWidth-1; iShift += 1) {
      mLdisplay[iDisplay] = mLdisplay[iShift];
      mRdisplay[iDisplay++] = mRdisplay[iShift];
    }
    if (mFlags != null) {
      iDisplay = 1;
      for (iShift = shiftPixels+1; iShift < mWidth-1; iShift += 1) {
        mLdeclick[iDisplay] = mLdeclick[iShift];
        mRdeclick[iDisplay] = mRdeclick[iShift];
        mLdecrackle[iDisplay] = mLdecrackle[iShift];
        mRdecrackle[iDisplay] = mRdecrackle[iShift];
        mLdepitch[iDisplay] = mLdepitch[iShift];
        mRdepitch[iDisplay] = mRdepitch[iShift];
        mLdethump[iDisplay] = mLdethump[iShift];
        mRdethump[iDisplay++] = mRdethump[iShift];
      }
    }
    // Columns covering the new frames plus latency are rebuilt; with latency 50 that is 300
    // samples, so mLastGoodPixel becomes mWidth-5.
    mLastGoodPixel -= (int)(displaySamples/mSamplesPerPixel);
  }

  // Clears the columns after the last good one, because the loop below only raises their values.
  for (int i = mLastGoodPixel+1; i < mWidth-1; i += 1) {
    mLdisplay[i] = 0;
    mRdisplay[i] = 0;
  }
  if (mFlags != null) {
    for (int i = mLastGoodPixel+1; i < mWidth-1; i += 1) {
      mLdeclick[i] = 0;
      mRdeclick[i] = 0;
      mLdecrackle[i] = 0;
      mRdecrackle[i] = 0;
      mLdepitch[i] = 0;
      mRdepitch[i] = 0;
      mLdethump[i] = 0;
      mRdethump[i] = 0;
    }
  }

  iDisplay = mLastGoodPixel;
  // Starts displaySamples before the current frame count; the buffer index wraps by masking, which
  // needs a power-of-two length.
  firstSample = mProcessBase.getFrameCount()-displaySamples;
  iBuffer = (int)firstSample & (mLsamples.length-1);

  for (currentSample = (int)firstSample;
       currentSample < mProcessBase.getFrameCount();
       currentSample += 1) {

    // The double boundary of the next column keeps the share of samples exact: at 2.5 samples per
    // pixel the columns take 3, 2, 3, 2 samples and never drift.
    if (firstSample <= currentSample) {
      iDisplay += 1;
      firstSample += mSamplesPerPixel;

      // Column mWidth-1 is the border, so reading stops before it even if samples remain.
      if (iDisplay == mWidth-1)
        break;
    }

    // Keeps the largest absolute sample in each column, so the drawing shows peak amplitude.
    mLdisplay[iDisplay] = Math.max(mLdisplay[iDisplay],
                                   Math.abs(mLsamples[iBuffer]));
    if (mFlags != null) {
      // Any flagged sample marks its whole column; pitch and thump bits are read only when that
      // data is present.
      if ((mFlags[iBuffer]&0x01) != 0)
        mLdeclick[iDisplay] = 1;
      if ((mFlags[iBuffer]&0x04) != 0)
        mLdecrackle[iDisplay] = 1;

      if (mPitchOrThump) {
        if ((mFlags[iBuffer]&0x10) != 0)
          mLdepitch[iDisplay] = 1;
        if ((mFlags[iBuffer]&0x40) != 0)
          mLdethump[iDisplay] = 1;
      }
    }

    // In mono the right arrays stay zero and no right-hand markers are set.
    if (mStereo) {
      mRdisplay[iDisplay] = Math.max(mRdisplay[iDisplay],
                                     Math.abs(mRsamples[iBuffer]));
      if (mFlags != null) {
        if ((mFlags[iBuffer]&0x02) != 0)
          mRdeclick[iDisplay] = 1;
        if ((mFlags[iBuffer]&0x08) != 0)
          mRdecrackle[iDisplay] = 1;

        if (mPitchOrThump) {
          if ((mFlags[iBuffer]&0x20) != 0)
            mRdepitch[iDisplay] = 1;
          if ((mFlags[iBuffer]&0x80) != 0)
            mRdethump[iDisplay] = 1;
        }
      }
    }

    // Steps through the ring buffer and wraps back to index 0 after the last slot.
    iBuffer += 1;
    iBuffer &= (mLsamples.length-1);
  }

  // Records the frame count and marks every column valid, so the next refresh can take the
  // incremental path.
  mLastFrameCount = mProcessBase.getFrameCount();
  mLastGoodPixel = mWidth-2;

  // Clearing sets both ends to 0, hides the selection and disables playback.
  if (deleteSelection) {
    mSecondPosition = mFirstPosition = 0;
    mShowSelection = false;
    mController.enablePlay(false);
  }

  repaint();
}

/**
 * Paints straight over the old picture without the background clear that the default AWT update
 * does first.
 */
public final void update(Graphics graphics) {
  paint(graphics);
}

/**
 * The frame count is read once here, so both painting paths see the same value.
 */
public final void paint(Graphics graphics) {
  boolean resized = false;
  int frameCount = 0;

  if (mProcessBase != null)
    frameCount = mProcessBase.getFrameCount();

  // Also true on the first paint, because mWidth and mHeight start at 0.
  if (mWidth != getSize().width || mHeight != getSize().height) {
    resized = true;
    mWidth = getSize().width;
    mHeight = getSize().height;
    mSamplesPerPixel = (double)mController.getBufferLength()/
                       (double)(mWidth-2);
    mPixelFrequency = mWidth/6;

    try {
      mLdisplay = new int[mWidth+1];
      mRdisplay = new int[mWidth+1];
      if (mFlags != null) {
        mLdeclick = new int[mWidth+1];
        mRdeclick = new int[mWidth+1];
        mLdecrackle = new int[mWidth+1];
        mRdecrackle = new int[mWidth+1];
        mLdepitch = new int[mWidth+1];
        mRdepitch = new int[mWidth+1];
        mLdethump = new int[mWidth+1];
        mRdethump = new int[mWidth+1];
      }
    } catch (Error e) {
      new Alert(mController,
               Strings.getString(Strings.DLG_MEMORY_ERROR) +
               Strings.getString(Strings.DLG_PLEASE_QUIT), false);
    }

    // Splits the height into two strips around a middle gap: at height 100, the amplitude is 23,
    // the left axis 24 and bottom 48, the right top 51, axis 75 and bottom 99.
    mAmplitude = mHeight/4-2;
    mLeftTop = 0;
    mLeftAxis = mAmplitude+1;
    mLeftBottom = 2*mAmplitude+2;
    mRightTop = mHeight-2*mAmplitude-3;
    mRightAxis = mHeight-mAmplitude-2;
    mRightBottom = mHeight-1;

    // Collapses the selection to a single point, so the old pixel range is not reused at the new
    // scale.
    mFirstPosition = mSecondPosition;

    // Double buffering with an offscreen image; if it cannot be allocated, drawing goes straight
    // to the screen.
    try {
      if (mBufferGraphics != null)
        mBufferGraphics.dispose();
      mBufferImage = createImage(mWidth, mHeight);
      mBufferGraphics = mBufferImage.getGraphics();
    } catch (OutOfMemoryError e) {
      mBufferGraphics = null;
    }

    mShowSelection = false;
    mController.enablePlay(false);
  }

  // Drawing a selection also redraws the outline and samples, so both branches repaint the whole
  // panel.
  if (mShowSelection) {
    if (mBufferGraphics != null) {
      paintSelection(mBufferGraphics);
      graphics.drawImage(mBufferImage, 0, 0, this);
    } else {
      paintSelection(graphics);
    }
  } else {
    if (mBufferGraphics != null) {
      paintPanel(mBufferGraphics, resized, frameCount);
      graphics.drawImage(mBufferImage, 0, 0, this);
    } else {
      paintPanel(graphics, resized, frameCount);
    }
  }
}

/*
* See whether it makes sense to scroll the display.
*
* @param delta The difference requested.
* @param clicked Flag passed on to setDisplayState.
*
*/

public final void processScroll(int delta, boolean clicked) {
  // Moves the display frame by delta, clamped between the oldest position that can be shown and
  // the current frame count.
  int frameCount;
  int firstPossible;
  int oldPosition, newPosition;

  if (mController.getStatus() == Controller.WAITING_RESPONSE) {
    frameCount = mProcessBase.getFrameCount();
    // The lower limit keeps half a display length of data behind the window; with 44100 frames, a
    // buffer of 44100 and a display length of 2000, it is 1000.
    firstPossible = Math.max(0, frameCount-mController.getBufferLength()+
                             mDisplayBase.getDisplayLength()/2);

    oldPosition = mDisplayBase.getDisplayFrame();
    newPosition = oldPosition+delta;

    if (newPosition > frameCount)
      newPosition = frameCount;
    if (newPosition < firstPossible)
      newPosition = firstPossible;

    // An unchanged position, including one clamped back to where it started, causes no state
    // change and no redraw.
    if (oldPosition == newPosition)
      return;

    setDisplayState(clicked, newPosition);
    showPosition(newPosition, false);
  }
}

/*
* Paint the selection.
*
*/

private final void paintSelection(Graphics graphics) {
  // In mono the highlight covers only the left strip; in stereo it spans the full height inside
  // the border.
  int finalHeight;

  if (!mStereo)
    finalHeight = mLeftBottom-mLeftTop;
  else
    finalHeight = mHeight-2;

  paintOutline(graphics);

  graphics.setColor(Controller.hiLight);
  // Fills from the smaller to the larger end; equal ends draw no highlight.
  if (mSecondPosition > mFirstPosition)
    graphics.fillRect(mFirstPosition, 1,
                      mSecondPosition-mFirstPosition,
                      finalHeight);
  else if (mSecondPosition < mFirstPosition)
    graphics.fillRect(mSecondPosition, 1,
                      mFirstPosition-mSecondPosition,
                      finalHeight);

  paintSamples(graphics);

  // Playback is enabled only while the selection has nonzero width.
  mController.enablePlay(mFirstPosition != mSecondPosition);
}

/**
 * Draws the position strip in the gap between the two channel strips.
 */
private void showPosition(Graphics graphics, int displayPosition,
                          boolean clear) {
  int lastPixel = mWidth - 1;
  int blackPosition;
  int displayWidth;
  int barWidth;

  mDisplayPosition = displayPosition;
  // Counts back from the right edge by the frames between the position and the newest frame; 1000
  // frames at 100.0 per pixel puts it 10 pixels left of mWidth-1.
  blackPosition = lastPixel-
                  (int)((double)(mProcessBase.getFrameCount()-
                                 displayPosition)/
                        mSamplesPerPixel+0.5);

  // Clearing draws a bar 1 pixel wide; otherwise the bar is the display length in pixels, centered
  // on blackPosition.
  if (clear) {
    barWidth = 1;
    displayWidth = 1;
  } else {
    displayWidth = (int)((double)mDisplayBase.getDisplayLength()/
                         mSamplesPerPixel+0.5);
    barWidth = displayWidth/2;
  }

  // Blanks the gap on both sides of the bar, then draws a blue frame 2 pixels wider on each side
  // and a gray inner bar.
  graphics.setColor(getBackground());
  graphics.fillRect(1, mLeftBottom+1,
                    blackPosition-barWidth-3,
                    mRightTop-mLeftBottom-1);
  graphics.fillRect(blackPosition+displayWidth-barWidth+2,
                    mLeftBottom+1,
                    mWidth-blackPosition-displayWidth+barWidth-3,
                    mRightTop-mLeftBottom-1);

  graphics.setColor(Color.blue);
  graphics.fillRect(blackPosition-barWidth-2, mLeftBottom+1,
                    displayWidth+4,
                    mRightTop-mLeftBottom-1);
  graphics.setColor(Color.gray);
  graphics.fillRect(blackPosition-barWidth, mLeftBottom+1,
                    displayWidth,
                    mRightTop-mLeftBottom-1);
  graphics.setColor(Color.black);
  graphics.drawRect(0, mLeftBottom, mWidth-1,
                    mRightTop-mLeftBottom);
  }

/**
 * After a resize the data is rebuilt, and refresh requests another paint; otherwise samples are
 * drawn only once frames exist.
 */
private void paintPanel(Graphics graphics, boolean resized,
                        int frameCount) {
  paintOutline(graphics);

  if (resized) {
    refresh(true, true);
  } else {
    if (frameCount > 0)
      paintSamples(graphics);
  }
}

/**
 * Clears the panel, then draws the border, the edges of both strips and their center axes.
 */
private void paintOutline(Graphics graphics) {
  graphics.setColor(getBackground());
  graphics.fillRect(0, 0, mWidth, mHeight);
  graphics.setColor(Color.black);
  graphics.drawRect(0, 0, mWidth-1, mHeight-1);

  graphics.drawLine(0, mLeftBottom, mWidth-1, mLeftBottom);
  graphics.drawLine(0, mRightTop, mWidth-1, mRightTop);

  graphics.setColor(Color.darkGray);
  graphics.drawLine(0, mLeftAxis, mWidth-1, mLeftAxis);
  graphics.drawLine(0, mRightAxis, mWidth-1, mRightAxis);
}

/**
 * Drawing order sets which color wins in a column: thump, then pitch, then crackle, then click,
 * then the waveform on top.
 */
private void paintSamples(Graphics graphics) {
  int lastAmplitude;
  int firstPosition, secondPosition;
  int maxLeft = 0, maxRight = 0;

  if (mController.getStatus() == Controller.WAITING_RESPONSE)
    showPosition(graphics, mDisplayBase.getDisplayFrame(), false);

  if (mFlags != null) {
    if (mPitchOrThump) {
      graphics.setColor(Color.orange);
      for (int i = 1; i < mWidth-1; i += 1) {
        if (mLdethump[i] != 0)
          graphics.drawLine(i, mLeftAxis-mAmplitude,
                            i, mLeftAxis+mAmplitude);

        if (mRdethump[i] != 0)
          graphics.drawLine(i, mRightAxis-mAmplitude,
                            i, mRightAxis+mAmplitude);
      }

      graphics.setColor(Controller.lightBlue);
      for (int i = 1; i < mWidth-1; i += 1) {
        if (mLdepitch[i] != 0)
          graphics.drawLine(i, mLeftAxis-mAmplitude,
                            i, mLeftAxis+mAmplitude);

        if (mRdepitch[i] != 0)
          graphics.drawLine(i, mRightAxis-mAmplitude,
                            i, mRightAxis+mAmplitude);
      }
    }

    graphics.setColor(Controller.lightRed);
    for (int i = 1; i < mWidth-1; i += 1) {
      if (mLdecrackle[i] != 0)
        graphics.drawLine(i, mLeftAxis-mAmplitude,
                          i, mLeftAxis+mAmplitude);

      if (mRdecrackle[i] != 0)
        graphics.drawLine(i, mRightAxis-mAmplitude,
                          i, mRightAxis+mAmplitude);
    }
  }

  // With no selection, one pass finds each channel's peak and draws the click markers.
  if (mFirstPosition == mSecondPosition) {
    if (mFlags == null) {
      for (int i = 1; i < mWidth-1; i += 1) {
        maxLeft = Math.max(maxLeft, mLdisplay[i]);
        maxRight = Math.max(maxRight, mRdisplay[i]);
      }
    } else {
      graphics.setColor(Color.red);
      for (int i = 1; i < mWidth-1; i += 1) {
        maxLeft = Math.max(maxLeft, mLdisplay[i]);
        maxRight = Math.max(maxRight, mRdisplay[i]);

        if (mLdeclick[i] != 0)
          graphics.drawLine(i, mLeftAxis-mAmplitude,
                            i, mLeftAxis+mAmplitude);

        if (mRdeclick[i] != 0)
          graphics.drawLine(i, mRightAxis-mAmplitude,
                            i, mRightAxis+mAmplitude);
      }
    }

    // Each channel is scaled to its own peak: a column of 8000 with a peak of 16000 and an
    // amplitude of 23 draws 11 pixels on each side of the axis.
    if (maxLeft > 0) {
      graphics.setColor(Color.darkGray);
      for (int i = 1; i < mWidth-1; i += 1) {
        lastAmplitude = mLdisplay[i]*mAmplitude/maxLeft;
        graphics.drawLine(i, mLeftAxis-lastAmplitude,
                          i, mLeftAxis+lastAmplitude);
      }
    }

    if (maxRight > 0) {
      graphics.setColor(Color.darkGray);
      for (int i = 1; i < mWidth-1; i += 1) {
        lastAmplitude = mRdisplay[i]*mAmplitude/maxRight;
        graphics.drawLine(i, mRightAxis-lastAmplitude,
                          i, mRightAxis+lastAmplitude);
      }
    }
  } else {
    // With a selection, colors change at the first end and switch back at the second, so columns
    // from the first end up to but not including the second are drawn lighter.
    firstPosition = Math.min(mFirstPosition, mSecondPosition);
    secondPosition = Math.max(mFirstPosition, mSecondPosition);

    if (mFlags == null) {
      for (int i = 1; i < mWidth-1; i += 1) {
        maxLeft = Math.max(maxLeft, mLdisplay[i]);
        maxRight = Math.max(maxRight, mRdisplay[i]);
      }
    } else {
      graphics.setColor(Color.red);
      for (int i = 1; i < mWidth-1; i += 1) {
        if (i == firstPosition)
          graphics.setColor(Controller.lightRed);
        if (i == secondPosition)
          graphics.setColor(Color.red);

        maxLeft = Math.max(maxLeft, mLdisplay[i]);
        maxRight = Math.max(maxRight, mRdisplay[i]);

        if (mLdeclick[i] != 0)
          graphics.drawLine(i, mLeftAxis-mAmplitude,
                            i, mLeftAxis+mAmplitude);

        if (mRdeclick[i] != 0)
          graphics.drawLine(i, mRightAxis-mAmplitude,
                            i, mRightAxis+mAmplitude);
      }
    }

    if (maxLeft > 0) {
      graphics.setColor(Color.darkGray);
      for (int i = 1; i < mWidth-1; i += 1) {
        if (i == firstPosition)
          graphics.setColor(Color.lightGray);
        if (i == secondPosition)
          graphics.setColor(Color.darkGray);

        lastAmplitude = mLdisplay[i]*mAmplitude/maxLeft;
        graphics.drawLine(i, mLeftAxis-lastAmplitude,
                          i, mLeftAxis+lastAmplitude);
      }
    }

    if (maxRight > 0) {
      graphics.setColor(Color.darkGray);
      for (int i = 1; i < mWidth-1; i += 1) {
        if (i == firstPosition)
          graphics.setColor(Color.lightGray);
        if (i == secondPosition)
          graphics.setColor(Color.darkGray);

        lastAmplitude = mRdisplay[i]*mAmplitude/maxRight;
        graphics.drawLine(i, mRightAxis-lastAmplitude,
                          i, mRightAxis+lastAmplitude);
      }
    }
  }
}

/**
 * START truncates to the containing pixel and END adds 2; both clamp to 1..mWidth-1, so an offset
 * of 22050 at 100.0 gives 220 or 222.
 */
private int buffer2pixel(int bufferPosition, int position) {
  switch (position) {
    case START: {
      return Math.min(Math.max((int)((double)bufferPosition/
                                     mSamplesPerPixel),
                               1), mWidth-1);
    }

    case END: {
      return Math.min(Math.max((int)((double)bufferPosition/
                                     mSamplesPerPixel)+2,
                               1), mWidth-1);
    }
  }

  return 0;
}

/**
 * Column 1 holds the first samples, so START uses the left edge (p-1)*spp, MIDDLE the center and
 * END the right edge; pixel 221 at 100.0 gives 22000, 22050 and 22100.
 */
private int pixel2buffer(int pixelPosition, int position) {
  switch (position) {
    case START: {
      return (int)((double)(pixelPosition-1)*
                   mSamplesPerPixel);
    }

    case MIDDLE: {
      return (int)((pixelPosition-0.5)*
                   mSamplesPerPixel);
    }

    case END: {
      return (int)((double)(pixelPosition)*
                   mSamplesPerPixel);
    }
  }

  return 0;
}
}
