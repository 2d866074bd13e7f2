/*
 * Frames live in ring buffers indexed by frame & mBufferMask and shared with the channels, the
 * display and the sound bar. Each processOneSample call writes the frame mLatency behind the read
 * position, then reads one more. A repair a channel exports is applied at once if it is no wider
 * than the Auto repair length. Otherwise it is queued by start frame until the output comes within
 * MAX_REPAIR of it, and then the process thread stops in lock for review. While stopped, the
 * controller builds, applies or undoes repairs through the synchronized methods, then resumes with
 * unLock or aborts, which ends the channels. In merge mode a single channel works on a mono signal
 * built from both sides using a smoothed balance, and its repairs are scaled back to each side.
 */
package seldevia;

import java.util.Vector;

import selmeria.Barrier;
import selmeria.Controller;
import selmeria.DisplayBase;
import selmeria.IOStreamBase;
import selmeria.ProcessBase;
import selmeria.SoundBarBase;

// Process creates one Channel for a mono file or a merged stereo file,
// or two Channel instances, one for each stereo channel. It reads the
// input file ahead of the channels, applies the repairs they export
// and writes each frame to the output file once no channel can change it.
// Above 48 kHz each frame holds the low band of two raw frames; the high
// band is kept beside it, repaired over the same ranges and both are
// rebuilt into raw frames on output.

public final class Process extends ProcessBase {

    // Constant definitions ...

    public static final int BALANCE_ONE = 1 << 22; // balance 1.0 in fixed point
    /**
     * Each frame moves a level 1/4096 of the way toward the sample's magnitude, an exponential
     * average over roughly that many frames.
     */
    private static final int BALANCE_LENGTH = 4096; // time constant of the balance levels
    /**
     * 69 sets bits 0, 2 and 6. A side's flags are stored shifted left by that side; the right
     * side's sit one bit higher, as updateUI reads them with LEFT_REPAIRS << 1.
     */
    private static final int REPAIR_BITS = 69; // click, crackle and warning flags of the left channel
    /**
     * 5 keeps bits 0 and 2 of REPAIR_BITS and leaves out bit 6, so updateUI counts repair runs
     * without the warning flag.
     */
    private static final int LEFT_REPAIRS = 5; // click and crackle flags of the left channel

    // splitting filter and its inverse, as in realtime.Channel
    private static final double hl1 = (1 - Math.sqrt(3)) / Math.sqrt(32);
    /**
     * hl1 to hl4 sum to 8 / sqrt(32) = sqrt(2), the DC gain of the low band that initProcess
     * divides out of the sound level. The hh taps take them in reverse with alternating signs, so
     * they sum to zero.
     */
    private static final double hl2 = (3 - Math.sqrt(3)) / Math.sqrt(32);
    private static final double hl3 = (3 + Math.sqrt(3)) / Math.sqrt(32);
    private static final double hl4 = (1 + Math.sqrt(3)) / Math.sqrt(32);
    /**
     * The synthesis taps are the analysis taps in reverse order. writeFrame uses fl3/fh3 with
     * fl5/fh5 for the first raw frame and fl2/fh2 with fl4/fh4 for the second.
     */
    private static final double fl5 = hl1;
    private static final double fl4 = hl2;
    private static final double fl3 = hl3;
    private static final double fl2 = hl4;
    private static final double hh1 = hl4;
    private static final double hh2 = -hl3;
    private static final double hh3 = hl2;
    private static final double hh4 = -hl1;
    private static final double fh5 = hh1;
    private static final double fh4 = hh2;
    private static final double fh3 = hh3;
    private static final double fh2 = hh4;

    // Member variables ...

    private CRController mSeldeVia;

    /**
     * mRightChannel stays null outside stereo mode; getChannel and the null checks rely on this.
     */
    private Channel mLeftChannel;
    private Channel mRightChannel;

    /**
     * samples hold the current, possibly repaired values and original the values as read. Every
     * buffer here is indexed with mBufferMask, so each needs at least mLsamples.length entries,
     * and that length must be a power of two.
     */
    private int[] mLsamples;
    private int[] mRsamples;
    private int[] mLoriginal;
    private int[] mRoriginal;
    /**
     * Per-frame left gain in fixed point, with BALANCE_ONE meaning 1.0; the right gain is 2 minus
     * the left.
     */
    private int[] mBalance;
    /**
     * Per-frame repair and pitch bits of both sides; a slot's flags are cleared when a new frame
     * is read into it.
     */
    private byte[] mFlags;
    /**
     * The repair on view or on offer for each side while stopped; index 0 holds frame info[0].
     */
    private int[] mLfixed;
    private int[] mRfixed;
    private int[] mLflags;
    private int[] mRflags;
    private int[] mLhiSamples;
    private int[] mRhiSamples;
    private int[] mLhiOriginal;
    private int[] mRhiOriginal;
    private int[] mLhiFixed;
    private int[] mRhiFixed;
    private int[] mMerged;
    /**
     * Frame range [start, end) of each side's repair on view; end equal to start means there is
     * none.
     */
    private int[] mLinfo = new int[2];
    private int[] mRinfo = new int[2];
    private int[] mExportInfo = new int[2];
    /**
     * Scratch space for a merged repair scaled to each side before it is applied.
     */
    private int[] mLexport = new int[Channel.MAX_REPAIR];
    private int[] mRexport = new int[Channel.MAX_REPAIR];
    /**
     * Queued wide repairs, each as {channel, first, last} plus samples and flags, kept sorted by
     * first frame.
     */
    private Vector mPendingRepairs = new Vector();

    private int mMode;
    private int mBufferMask;
    private int mFrames;
    private int mTotalFrames;
    private int mReadAhead;
    private int mLatency;
    private int mSensitivity;
    private int mDeCrackle;
    private int mLeftRepairs;
    private int mRightRepairs;
    /**
     * Frames that may be edited during a stop, from the output frame up to the frames read; both
     * are zero while running.
     */
    private int mEditFirst;
    private int mEditLast;
    private boolean mLeftPending;
    private boolean mRightPending;
    /**
     * Smoothed magnitudes of each side, used for the merge-mode balance.
     */
    private double mLeftLevel;
    private double mRightLevel;
    /**
     * The previous raw pair of each side, which forms the first half of the four-tap split in
     * readFrame.
     */
    private int mLeft0, mLeft1, mRight0, mRight1;

    // Constructor ...

    public Process(CRController controller, IOStreamBase ioStream, DisplayBase display, SoundBarBase soundBar,
            int[] lSamples, int[] rSamples, int[] lOriginal, int[] rOriginal, int[] balance, byte[] flags,
            int[] lFixed, int[] rFixed, int[] lFlags, int[] rFlags, int[] lHiSamples, int[] rHiSamples,
            int[] lHiOriginal, int[] rHiOriginal, int[] lHiFixed, int[] rHiFixed) {

        super(controller, ioStream, display, soundBar);
        mSeldeVia = controller;
        mLsamples = lSamples;
        mRsamples = rSamples;
        mLoriginal = lOriginal;
        mRoriginal = rOriginal;
        mBalance = balance;
        mFlags = flags;
        mLfixed = lFixed;
        mRfixed = rFixed;
        mLflags = lFlags;
        mRflags = rFlags;
        mLhiSamples = lHiSamples;
        mRhiSamples = rHiSamples;
        mLhiOriginal = lHiOriginal;
        mRhiOriginal = rHiOriginal;
        mLhiFixed = lHiFixed;
        mRhiFixed = rHiFixed;
        mBufferMask = mLsamples.length - 1;
    }

    // Set up the sound line, the channels and the buffers ...

    public final void initProcess() {
        int i;

        mTotalFrames = ((IOStream) mIOStream).getRawNumberOfFrames();   // the file's frames, before any resampling
        initSoundOutput();
        mFrames = mNumberOfFrames;

        // A stereo source runs as two channels unless the controller asks for merge; a mono source
        // uses one channel.
        if (!mStereoProcess) {
            mMode = CRController.MONO_IO;
        } else if (mSeldeVia.getMode() == CRController.MERGE) {
            mMode = CRController.MERGE;
        } else {
            mMode = CRController.STEREO;
        }

        // Instantiate channels and barriers ...

        if (mMode == CRController.STEREO) {
            // Each barrier counts one party per channel thread plus one more.
            mBarrier1 = new Barrier(3);
            mBarrier2 = new Barrier(3);
            mLeftChannel = new Channel(mSeldeVia, this, LEFT, mBarrier1, mBarrier2, mLsamples, mLoriginal, mFrames,
                    mSeldeVia.getMethod(), mSeldeVia.getDetectPitch(), mSeldeVia.getReverse());
            mRightChannel = new Channel(mSeldeVia, this, RIGHT, mBarrier1, mBarrier2, mRsamples, mRoriginal, mFrames,
                    mSeldeVia.getMethod(), mSeldeVia.getDetectPitch(), mSeldeVia.getReverse());
            mProcessingThreads = new Thread[] {mLeftChannel, mRightChannel};
        } else {
            mBarrier1 = new Barrier(2);
            mBarrier2 = new Barrier(2);
            if (mMode == CRController.MERGE) {
                // In merge mode the channel reads and repairs mMerged instead of mLsamples, while
                // mLoriginal still holds the left input.
                mMerged = new int[mLsamples.length];
                mLeftChannel = new Channel(mSeldeVia, this, LEFT, mBarrier1, mBarrier2, mMerged, mLoriginal, mFrames,
                        mSeldeVia.getMethod(), mSeldeVia.getDetectPitch(), mSeldeVia.getReverse());
            } else {
                mLeftChannel = new Channel(mSeldeVia, this, LEFT, mBarrier1, mBarrier2, mLsamples, mLoriginal, mFrames,
                        mSeldeVia.getMethod(), mSeldeVia.getDetectPitch(), mSeldeVia.getReverse());
            }
            mProcessingThreads = new Thread[] {mLeftChannel};
        }

        // Input is read ahead of the channels; output lags until no repair can reach it ...

        mReadAhead = Channel.getProcessLength() + 2 * Channel.MAX_REPAIR;
        // A frame's slot is reused mLsamples.length reads later, so the ring must hold at least
        // mLatency frames for each frame to still be in place when it is written.
        mLatency = mReadAhead + Channel.getFilterLength() + Channel.MAX_REPAIR + 2;
        mProcessCountTotal = mFrames + Channel.getFilterLength();
        // Enough passes for the last frame to come out mLatency frames after it is read.
        mLoopTotal = mFrames + mLatency;
        mSoundOutFactor = 1.0 / 512.0; // 25 bit samples to the 16 bit line
        if (mDecimated) mSoundOutFactor /= Math.sqrt(2.0); // gain of the low band

        mSensitivity = mSeldeVia.getSensitivity();
        mDeCrackle = mSeldeVia.getDeCrackle();
        mLeftChannel.setParameters(mSensitivity, mDeCrackle);
        if (mRightChannel != null) mRightChannel.setParameters(mSensitivity, mDeCrackle);

        // Clears every slot and sets the balance to gain 1.0; the high-band arrays are touched
        // only when decimated.
        for (i = 0; i < mLsamples.length; i++) {
            mLsamples[i] = 0;
            mRsamples[i] = 0;
            mLoriginal[i] = 0;
            mRoriginal[i] = 0;
            mBalance[i] = BALANCE_ONE;
            mFlags[i] = 0;
            if (mDecimated) {
                mLhiSamples[i] = 0;
                mRhiSamples[i] = 0;
                mLhiOriginal[i] = 0;
                mRhiOriginal[i] = 0;
            }
        }
        mLinfo[0] = mLinfo[1] = 0;
        mRinfo[0] = mRinfo[1] = 0;
        mLeftPending = false;
        mRightPending = false;
        mLeftRepairs = 0;
        mRightRepairs = 0;
        mLeftLevel = 0.0;
        mRightLevel = 0.0;
        mLeft0 = mLeft1 = mRight0 = mRight1 = 0;

        // Fills the first mReadAhead frames before any output, so mFrameCount starts the loop at
        // mReadAhead.
        mFrameCount = 0;
        mReadCount = 0;
        while (mFrameCount < mReadAhead) readFrame(mFrameCount++);

        ((Display) mDisplayBase).setProcessData(this, mFrameRate, mLsamples, mRsamples, mBalance, mFlags,
                mLfixed, mRfixed, mLinfo, mRinfo, mLflags, mRflags);
        mSoundBarBase.setProcessData(this, mDisplayBase, mLsamples, mRsamples, mFlags);
        mSeldeVia.setProcessState(Controller.WORKING, 0);
    }

    // One frame: write the finished frame, read the next one ...

    public final void processOneSample() {
        int frame;

        if (!mProcessing) return; // aborted at a stop

        // The frame leaving the buffer trails the one being read by mLatency. Nothing is written
        // before the buffer has filled or after the last frame.
        frame = mFrameCount - mLatency;
        if (frame >= 0 && frame < mFrames) {
            // Only the queue's head is checked, because the queue is sorted by start. For example,
            // if MAX_REPAIR were 100, a repair starting at 5000 would stop the output at frame
            // 4900, with the frames in front of it still editable.
            if (mPendingRepairs.size() > 0 && ((int[][]) mPendingRepairs.firstElement())[0][1] - Channel.MAX_REPAIR <= frame) {
                stopAtRepair(frame);
                // An abort during the stop clears mProcessing, so the frame is not written.
                if (!mProcessing) return;
            }
            writeFrame(frame);
            if (mIsSound) {
                // Sound comes from the same frame's slot, after any repair to it.
                frame &= mBufferMask;
                loadAudioBuffer(soundSample(mLsamples, mLoriginal, frame), soundSample(mRsamples, mRoriginal, frame));
            }
        }
        readFrame(mFrameCount);
        ++mFrameCount;
        ++mReadCount;
        // Without a right channel, the right progress count mirrors the left one.
        if (mMode != CRController.STEREO) mProcessCountRight = mProcessCountLeft;
    }

    public final void updateUI() {
        // The output frame, clamped to 0..mFrames.
        int frame = Math.max(Math.min(mFrameCount - mLatency, mFrames), 0);
        int i, left = 0, right = 0;
        byte previous = 0;

        // Count the repairs still held in the buffer ...

        for (i = Math.max(mFrameCount - mLsamples.length, 0); i < frame; i++) {
            // A repair counts once per run: a frame adds to a side only when its repair bits are
            // set and the previous frame's are not. Flags on frames 10 to 14 and on 20 count 2.
            // Only frames already written and still in the buffer are scanned.
            if ((mFlags[i & mBufferMask] & LEFT_REPAIRS) != 0 && (previous & LEFT_REPAIRS) == 0) left++;
            if ((mFlags[i & mBufferMask] & (LEFT_REPAIRS << 1)) != 0 && (previous & (LEFT_REPAIRS << 1)) == 0) right++;
            previous = mFlags[i & mBufferMask];
        }
        mDisplayBase.showProgress(frame, mFrames, mFrames, left, right);
        mSoundBarBase.refresh(false, true);

        // Pick up any changed settings ...

        if (mSensitivity != mSeldeVia.getSensitivity() || mDeCrackle != mSeldeVia.getDeCrackle()) {
            // The channels get new settings only when one of them has changed.
            mSensitivity = mSeldeVia.getSensitivity();
            mDeCrackle = mSeldeVia.getDeCrackle();
            mLeftChannel.setParameters(mSensitivity, mDeCrackle);
            if (mRightChannel != null) mRightChannel.setParameters(mSensitivity, mDeCrackle);
        }
    }

    // Stops ...

    public final void stopAtPause(int minSampleNumber) {
        stopAt(Controller.PAUSE, minSampleNumber);
    }

    public final void stopAtMarker(int minSampleNumber) {
        stopAt(Controller.MARKER, minSampleNumber);
    }

    private void stopAt(int type, int position) {
        // A pause or marker offers no repair, so both view ranges collapse to the stop position.
        mLinfo[0] = mLinfo[1] = position;
        mRinfo[0] = mRinfo[1] = position;
        mLeftPending = false;
        mRightPending = false;
        mEditFirst = mFrameCount - mLatency;
        // Edits reach from the next frame to be written up to the frames read so far, capped at
        // the end of the file.
        mEditLast = Math.min(mReadCount, mFrames);
        mProcessLocked = true; // before the stop is shown, so that an early unLock is kept
        mSeldeVia.setProcessState(type, 0);
        // Blocks this thread until unLock; lock stores the same range again.
        lock(mEditFirst, mEditLast);
    }

    // The output is near a repair wider than Auto repair: show it for review
    // while the frames around it can still be changed ...

    private void stopAtRepair(int frame) {
        int[][] repair;
        // Repairs starting within MAX_REPAIR of the output frame are shown together. end grows
        // with each repair loaded, so a chain of overlapping repairs comes out in one stop.
        int end = frame + Channel.MAX_REPAIR;
        int channel = LEFT;

        mLinfo[0] = mLinfo[1] = frame;
        mRinfo[0] = mRinfo[1] = frame;
        mLeftPending = false;
        mRightPending = false;
        // The head is always loaded, because both pending flags were just cleared and
        // processOneSample stops only when its start is within end. A second repair for a side
        // already on view ends the loop, and in merge mode any repair fills both sides, so at most
        // one repair per side is shown.
        while (mPendingRepairs.size() > 0) {
            repair = (int[][]) mPendingRepairs.firstElement();
            if (repair[0][1] > end) break; // starts after those shown
            if (mMode == CRController.MERGE || repair[0][0] == LEFT) {
                if (mLeftPending) break;
            }
            if (mMode == CRController.MERGE || repair[0][0] == RIGHT) {
                if (mRightPending) break;
            }
            mPendingRepairs.removeElementAt(0);
            // The state reported names the channel of the last repair loaded, or LEFT if none was.
            channel = repair[0][0];
            loadRepair(repair);
            end = Math.max(end, repair[0][2]);
        }
        mEditFirst = frame;
        mEditLast = Math.min(mReadCount, mFrames);
        mProcessLocked = true;
        mSeldeVia.setProcessState(CRController.MANUAL_REPAIR, channel);
        lock(mEditFirst, mEditLast);
    }

    private void loadRepair(int[][] repair) {
        int n, i;
        // repair[0] is {channel, first, last}, repair[1] holds the repaired samples and repair[2]
        // their flags, each last - first long.
        int length = repair[0][2] - repair[0][1];

        if (mMode == CRController.MERGE) {
            i = repair[0][1] & mBufferMask;
            for (n = 0; n < length; n++) {
                // The merged repair is scaled by each frame's gains: a balance of 1.5 turns a
                // merged 1000 into 1500 left and 500 right, which mergeSamples maps back to 1000.
                mLfixed[n] = round(leftGain(i) * repair[1][n]);
                mRfixed[n] = round((2.0 - leftGain(i)) * repair[1][n]);
                mLflags[n] = repair[2][n];
                mRflags[n] = repair[2][n];
                i = (i + 1) & mBufferMask;
            }
            mLinfo[0] = mRinfo[0] = repair[0][1];
            mLinfo[1] = mRinfo[1] = repair[0][2];
            mLeftPending = true;
            mRightPending = true;
        } else if (repair[0][0] == LEFT) {
            System.arraycopy(repair[1], 0, mLfixed, 0, length);
            System.arraycopy(repair[2], 0, mLflags, 0, length);
            mLinfo[0] = repair[0][1];
            mLinfo[1] = repair[0][2];
            mLeftPending = true;
        } else {
            System.arraycopy(repair[1], 0, mRfixed, 0, length);
            System.arraycopy(repair[2], 0, mRflags, 0, length);
            mRinfo[0] = repair[0][1];
            mRinfo[1] = repair[0][2];
            mRightPending = true;
        }
    }

    // Wait at a stop until the controller resumes or aborts ...

    public final void lock(int min, int max) {
        mEditFirst = min;
        mEditLast = max;
        synchronized (this) {
            // The loop rechecks the flag after every wake-up, including interrupts, so only unLock
            // releases it.
            while (mProcessLocked) {
                try {
                    wait();
                } catch (InterruptedException e) { }
            }
        }
        mEditFirst = 0;
        mEditLast = 0;
        mLeftPending = false;
        mRightPending = false;
        // Any repair left on view is dropped by making both ranges empty.
        mLinfo[1] = mLinfo[0];
        mRinfo[1] = mRinfo[0];
        if (mSeldeVia.getAbort()) {
            mLeftChannel.terminate();
            if (mRightChannel != null) mRightChannel.terminate();
            // Channel threads waiting at a barrier are released so they can end.
            mBarrier1.freeAll();
            mBarrier2.freeAll();
            // From here on processOneSample returns at once.
            mProcessing = false;
        } else {
            mSeldeVia.setProcessState(Controller.WORKING, 0);
        }
    }

    /**
     * Called from another thread; notifyAll wakes the thread waiting in lock.
     */
    public final synchronized void unLock() {
        mProcessLocked = false;
        notifyAll();
    }

    // Play frames of the buffer while stopped ...

    public final void playSamples(int min, int max) {
        int i, position = 0;

        // Buffer frames min to max - 1 are sent in chunks of the line's buffer size, with any
        // remainder sent last. Frames are taken by slot, so the range must still be in the buffer.
        for (i = min; i < max; i++) {
            position = loadAudioBuffer(position, soundSample(mLsamples, mLoriginal, i & mBufferMask),
                    soundSample(mRsamples, mRoriginal, i & mBufferMask));
            if (position == getSoundBufferSize()) {
                sendSoundBytesToLine(position);
                position = 0;
            }
        }
        if (position > 0) sendSoundBytesToLine(position);
    }

    public final void writeExtraSamples() {
        int left, right = 0;

        // When decimated and the file has extra raw samples, one more raw pair passes straight
        // from input to output and is marked last; writeFrame leaves the last mark for it.
        if (mDecimated && mExtraSamples > 0) {
            left = mIOStream.readLeftSample();
            if (mStereoProcess) right = mIOStream.readRightSample();
            mIOStream.writeSamplePair(left, right, false, true);
        }
    }

    // Finish up ...

    public final void finishProcess() {
        mLeftChannel.dispose(); mLeftChannel = null;
        if (mRightChannel != null) {
            mRightChannel.dispose(); mRightChannel = null;
        }
        mLsamples = null;
        mRsamples = null;
        mLoriginal = null;
        mRoriginal = null;
        mBalance = null;
        mFlags = null;
        mLhiSamples = null;
        mRhiSamples = null;
        mLhiOriginal = null;
        mRhiOriginal = null;
        mMerged = null;
        mPendingRepairs.removeAllElements();

        // Reports the raw frame count and the repair counts after the buffers are released.
        mSeldeVia.finishProcessing(mTotalFrames, mLeftRepairs, mRightRepairs); mSeldeVia = null;
    }

    public final int getMarkerOffset() {
        // This equals 2 * MAX_REPAIR + getFilterLength() + 2, because mLatency contains
        // getProcessLength() + 3 * MAX_REPAIR.
        return mLatency - Channel.getProcessLength() - Channel.MAX_REPAIR;
    }

    public final int getSoundLatency() {
        return mLatency;
    }

    public final boolean getPitchOrThump() {
        return mSeldeVia.getDetectPitch();
    }

    // Review of repairs while stopped ...

    public final boolean repairPending() {
        // True only when a side has a repair on view with a nonempty range.
        return (mLeftPending && mLinfo[1] > mLinfo[0]) || (mRightPending && mRinfo[1] > mRinfo[0]);
    }

    public final synchronized boolean constructRepair(int channel) {
        int n, i;
        int[] info = (channel == LEFT) ? mLinfo : mRinfo;
        int[] fixed = (channel == LEFT) ? mLfixed : mRfixed;
        int[] flags = (channel == LEFT) ? mLflags : mRflags;
        boolean built = false;

        // A range is rebuilt only if it is nonempty, no wider than MAX_REPAIR and inside the
        // frames that may still be edited.
        if (info[1] > info[0] && info[1] - info[0] <= Channel.MAX_REPAIR && info[0] >= mEditFirst && info[1] <= mEditLast) {
            // Every frame is flagged with bit 0 before the channel fills in fixed.
            for (n = 0; n < info[1] - info[0]; n++) flags[n] = 1;
            built = getChannel(channel).constructRepair(info, fixed, flags);
            // In merge mode the channel works on the merged signal, so its result is scaled to the
            // chosen side.
            if (built && mMode == CRController.MERGE) {
                i = info[0] & mBufferMask;
                for (n = 0; n < info[1] - info[0]; n++) {
                    if (channel == LEFT) {
                        fixed[n] = round(leftGain(i) * fixed[n]);
                    } else {
                        fixed[n] = round((2.0 - leftGain(i)) * fixed[n]);
                    }
                    i = (i + 1) & mBufferMask;
                }
            }
        }
        // A failed build clears that side's pending view.
        if (channel == LEFT) {
            mLeftPending = built;
        } else {
            mRightPending = built;
        }
        return built;
    }

    public final synchronized void fixSamples(boolean left, boolean right) {
        // A side is applied only if it was asked for and is pending, and its channel is told of
        // the manual repair. Both pending views are cleared afterwards.
        if (left && mLeftPending) {
            applyRepair(LEFT, mLinfo, mLfixed, mLflags);
            getChannel(LEFT).noteManualRepair(mLinfo);
        }
        if (right && mRightPending) {
            applyRepair(RIGHT, mRinfo, mRfixed, mRflags);
            getChannel(RIGHT).noteManualRepair(mRinfo);
        }
        mLeftPending = false;
        mRightPending = false;
    }

    public final synchronized boolean undoSamples(int leftPos, int rightPos) {
        boolean undone = false;

        // A position of 0 means no undo for that side.
        if (leftPos != 0 && undoRepair(LEFT, leftPos, mLinfo, mLfixed, mLflags)) {
            mLeftPending = true;
            undone = true;
        }
        if (rightPos != 0 && undoRepair(RIGHT, rightPos, mRinfo, mRfixed, mRflags)) {
            mRightPending = true;
            undone = true;
        }
        return undone;
    }

    private boolean undoRepair(int side, int position, int[] info, int[] fixed, int[] flags) {
        int n, i;
        int bits = REPAIR_BITS << side;
        int[] samples = (side == LEFT) ? mLsamples : mRsamples;
        int[] original = (side == LEFT) ? mLoriginal : mRoriginal;
        int[] hiSamples = (side == LEFT) ? mLhiSamples : mRhiSamples;
        int[] hiOriginal = (side == LEFT) ? mLhiOriginal : mRhiOriginal;

        // Undo needs a flagged frame inside the edit range.
        if (position < mEditFirst || position >= mEditLast || (mFlags[position & mBufferMask] & bits) == 0) return false;

        // Find the flagged run holding the position ...

        info[0] = position;
        while (info[0] > mEditFirst && (mFlags[(info[0] - 1) & mBufferMask] & bits) != 0) info[0]--;
        // The run reaches back to the first flagged frame and forward while frames stay flagged,
        // within the edit range and at most MAX_REPAIR long: flags on 500 to 507 with position 503
        // give [500, 508).
        info[1] = position + 1;
        while (info[1] < mEditLast && (mFlags[info[1] & mBufferMask] & bits) != 0
                && info[1] - info[0] < Channel.MAX_REPAIR) info[1]++;

        // Keep the repair to offer it again, and restore the original ...

        i = info[0] & mBufferMask;
        // The repaired values and their flags are saved into the side's view so fixSamples can
        // apply them again. Then the original and high band are restored and the side's repair
        // bits cleared.
        for (n = 0; n < info[1] - info[0]; n++) {
            fixed[n] = samples[i];
            // Shifting back by side recovers the bits. The byte is sign-extended, but the mask
            // drops everything above bit 6.
            flags[n] = (mFlags[i] >> side) & REPAIR_BITS;
            samples[i] = original[i];
            if (mDecimated) hiSamples[i] = hiOriginal[i];
            mFlags[i] &= (byte) ~bits;
            i = (i + 1) & mBufferMask;
        }
        // The merged signal is rebuilt so the channel sees the restored side.
        if (mMode == CRController.MERGE) mergeSamples(info[0], info[1]);
        getChannel(side).noteManualUndo(info);
        if (side == LEFT) {
            --mLeftRepairs;
        } else {
            --mRightRepairs;
        }
        return true;
    }

    // Calls from the channels ...

    public final synchronized void markDePitch(int channel, int pos) {
        // Pitch is marked with 16 shifted by the channel; merge mode sets 48, which is both 16 and
        // 32.
        if (mMode == CRController.MERGE) {
            mFlags[pos & mBufferMask] |= 48;
        } else {
            mFlags[pos & mBufferMask] |= (byte) (16 << channel);
        }
    }

    public final synchronized void exportRepair(int channel, int first, int last, int[] samples, int[] flags) {
        int[][] repair;
        int n, i;
        // A negative Auto repair length applies every repair at once.
        int autoRepair = mSeldeVia.getAutoRepair();

        if (autoRepair < 0 || last - first <= autoRepair) {
            mExportInfo[0] = first;
            mExportInfo[1] = last;
            if (mMode == CRController.MERGE) {
                i = first & mBufferMask;
                for (n = 0; n < last - first; n++) {
                    mLexport[n] = round(leftGain(i) * samples[n]);
                    mRexport[n] = round((2.0 - leftGain(i)) * samples[n]);
                    i = (i + 1) & mBufferMask;
                }
                applyRepair(LEFT, mExportInfo, mLexport, flags);
                applyRepair(RIGHT, mExportInfo, mRexport, flags);
            } else {
                applyRepair(channel, mExportInfo, samples, flags);
            }
        } else {

            // Queue it in order for a stop when the output reaches it ...

            repair = new int[3][];
            // The repair is copied, so the queue keeps its own samples and flags.
            repair[0] = new int[] {channel, first, last};
            repair[1] = new int[last - first];
            repair[2] = new int[last - first];
            System.arraycopy(samples, 0, repair[1], 0, last - first);
            System.arraycopy(flags, 0, repair[2], 0, last - first);
            // Insertion keeps the queue sorted by first frame, placing the new repair after any
            // with the same start: with starts 100 and 300, a new 200 goes in at index 1.
            n = mPendingRepairs.size();
            while (n > 0 && ((int[][]) mPendingRepairs.elementAt(n - 1))[0][1] > first) n--;
            mPendingRepairs.insertElementAt(repair, n);
        }
    }

    // Private methods ...

    private Channel getChannel(int side) {
        // Outside stereo mode both sides map to the one channel.
        if (side == RIGHT && mRightChannel != null) return mRightChannel;
        return mLeftChannel;
    }

    private void applyRepair(int side, int[] info, int[] fixed, int[] flags) {
        int n;
        int[] samples = (side == LEFT) ? mLsamples : mRsamples;
        int[] hiSamples = (side == LEFT) ? mLhiSamples : mRhiSamples;
        int[] hiFixed = (side == LEFT) ? mLhiFixed : mRhiFixed;
        int i = info[0] & mBufferMask;

        for (n = 0; n < info[1] - info[0]; n++) {
            samples[i] = fixed[n];
            // Flags are ORed in, so bits from earlier repairs on these frames stay set.
            mFlags[i] |= (byte) ((flags[n] & REPAIR_BITS) << side);
            i = (i + 1) & mBufferMask;
        }

        // The high band is repaired over the same frames ...

        if (mDecimated) {
            // The channel builds the high-band repair over the same frames from the high-band ring
            // into hiFixed, which then replaces those high-band samples.
            getChannel(side).constructRepair(hiSamples, mBufferMask, info, hiFixed);
            i = info[0] & mBufferMask;
            for (n = 0; n < info[1] - info[0]; n++) {
                hiSamples[i] = hiFixed[n];
                i = (i + 1) & mBufferMask;
            }
        }
        // Each call counts one repair for its side, so a merged export counts on both sides.
        if (mMode == CRController.MERGE) mergeSamples(info[0], info[1]);
        if (side == LEFT) {
            ++mLeftRepairs;
        } else {
            ++mRightRepairs;
        }
    }

    private void readFrame(int frame) {
        int i = frame & mBufferMask;
        int left = 0, right = 0, left1 = 0, right1 = 0;

        // The slot's flags belong to the frame it held before, so they are cleared. Frames past
        // the end read as zero so the filters flush.
        mFlags[i] = 0;
        if (frame < mFrames) {
            left = mIOStream.readLeftSample();
            if (mStereoProcess) right = mIOStream.readRightSample();
            if (mDecimated) {
                // When decimated, each buffer frame takes two raw frames of each side.
                left1 = mIOStream.readLeftSample();
                if (mStereoProcess) right1 = mIOStream.readRightSample();
            }
        }
        if (mDecimated) {

            // Split two raw frames into the low and high band ...

            mLsamples[i] = mLoriginal[i] = round(hl1 * mLeft0 + hl2 * mLeft1 + hl3 * left + hl4 * left1);
            // Both bands are four-tap filters over the previous raw pair and the current one, so
            // consecutive frames share raw frames. The current pair is kept below for the next
            // frame.
            mLhiSamples[i] = mLhiOriginal[i] = round(hh1 * mLeft0 + hh2 * mLeft1 + hh3 * left + hh4 * left1);
            mRsamples[i] = mRoriginal[i] = round(hl1 * mRight0 + hl2 * mRight1 + hl3 * right + hl4 * right1);
            mRhiSamples[i] = mRhiOriginal[i] = round(hh1 * mRight0 + hh2 * mRight1 + hh3 * right + hh4 * right1);
            mLeft0 = left;
            mLeft1 = left1;
            mRight0 = right;
            mRight1 = right1;
        } else {
            mLsamples[i] = mLoriginal[i] = left;
            mRsamples[i] = mRoriginal[i] = right;
        }

        // Merge mode: smoothed balance and the merged signal ...

        if (mMode == CRController.MERGE) {
            mLeftLevel += (Math.abs(mLsamples[i]) - mLeftLevel) / BALANCE_LENGTH;
            mRightLevel += (Math.abs(mRsamples[i]) - mRightLevel) / BALANCE_LENGTH;
            if (mLeftLevel + mRightLevel > 0.0) {
                // The left gain is twice the left share of the total level, clamped to
                // 0.125..1.875 so neither it nor the right gain 2 - g reaches zero. Levels 300 and
                // 100 give 1.5; levels 1000 and 0 give 1.875.
                mBalance[i] = (int) (BALANCE_ONE * Math.max(Math.min(2.0 * mLeftLevel / (mLeftLevel + mRightLevel), 1.875), 0.125));
            } else {
                // Silence on both sides keeps the gain at 1.0.
                mBalance[i] = BALANCE_ONE;
            }
            // The merged frame is built only after its balance is known.
            mergeSamples(frame, frame + 1);
        }
    }

    private void writeFrame(int frame) {
        int i = frame & mBufferMask;
        // The next frame's slot has already been read, because output lags input.
        int j = (frame + 1) & mBufferMask;

        if (mDecimated) {

            // Rebuild two raw frames from the low and high band ...

            mIOStream.writeSamplePair(
                    rebuild(fl3 * mLsamples[i] + fh3 * mLhiSamples[i] + fl5 * mLsamples[j] + fh5 * mLhiSamples[j]),
                    rebuild(fl3 * mRsamples[i] + fh3 * mRhiSamples[i] + fl5 * mRsamples[j] + fh5 * mRhiSamples[j]),
                    frame == 0, false);
            // The second raw frame is marked last only when no extra raw samples follow.
            mIOStream.writeSamplePair(
                    rebuild(fl2 * mLsamples[i] + fh2 * mLhiSamples[i] + fl4 * mLsamples[j] + fh4 * mLhiSamples[j]),
                    rebuild(fl2 * mRsamples[i] + fh2 * mRhiSamples[i] + fl4 * mRsamples[j] + fh4 * mRhiSamples[j]),
                    false, frame == mFrames - 1 && mExtraSamples == 0);
        } else {
            mIOStream.writeSamplePair(mLsamples[i], mRsamples[i], frame == 0, frame == mFrames - 1);
        }
    }

    private void mergeSamples(int first, int last) {
        int i;

        for (int frame = first; frame < last; frame++) {
            i = frame & mBufferMask;
            // Each side is divided by its gain before averaging: sides of 800 and 400 at balance
            // 1.0 merge to 600.
            mMerged[i] = round(0.5 * (mLsamples[i] / leftGain(i) + mRsamples[i] / (2.0 - leftGain(i))));
        }
    }

    private double leftGain(int i) {
        return (double) mBalance[i] / BALANCE_ONE;
    }

    private int soundSample(int[] samples, int[] original, int i) {
        // SOUND_OUT plays the repaired frames, SOUND_IN the input and NOISE what the repairs
        // removed; any other mode is silent.
        switch (mSeldeVia.getSound()) {
        case Controller.SOUND_OUT:
            return samples[i];
        case Controller.SOUND_IN:
            return original[i];
        case Controller.NOISE:
            return samples[i] - original[i];
        }
        return 0;
    }

    private static int round(double value) {
        // Rounds halves away from zero: 2.5 gives 3, and -2.5 gives -3.
        if (value >= 0) {
            return (int) (value + 0.5);
        } else {
            return (int) (value - 0.5);
        }
    }

    // writeSample drops the lowest bit, so rounding is centred there ...

    private static int rebuild(double value) {
        // Adding 1 before flooring makes the dropped bit round to nearest: 4.3 gives 5 and 5.2
        // gives 6, so keeping the bits above the lowest yields 4 and 6, the nearest even values.
        return (int) Math.floor(value + 1.0);
    }

}
