/*
 * Detects and repairs clicks in one channel of a shared PCM ring buffer, as a thread doing one
 * pass between two barrier waits. Each pass moves 256 new frames into a working low band and
 * stores absolute order-10 Burg residuals for each 256-frame block as excitation. Above 48000 Hz
 * the low band comes from a four-tap Daubechies wavelet split of sample pairs, which also yields a
 * high band. A backward scan from 576 frames behind the newest frame then finds bursts whose
 * windowed residual energy outweighs the neighbouring shoulders. Each burst is refined by
 * higher-order prediction, filled by crossfading forward and backward predictions, written back
 * under this channel's flag bit, and its excitation rebuilt.
 */
package realtime;

import selmeria.Barrier;

/**
 * Finds and repairs impulsive noise (clicks) in one channel of PCM samples.
 */

public final class Channel extends Thread {

    /**
     * Frames taken in per pass and per excitation block; BLOCK_MASK works as a modulo only because
     * 256 is a power of two.
     */
    private static final int BLOCK_LENGTH = 256;
    private static final int BLOCK_MASK = 255;
    private static final int PROCESS_LENGTH = BLOCK_LENGTH;
    /**
     * Sets the starting value of mExcitCount and the lookahead generateExcitation adds past the
     * end of a range.
     */
    private static final int RESCAN_LENGTH = 384;
    private static final int LPC_LENGTH = 10;
    /**
     * Longest gap that is filled; also the size of mLoFixed and mHiFixed.
     */
    private static final int MAX_REPAIR = 128;
    private static final int MIN_PRED = 50;
    private static final int MAX_PRED = 256;
    private static final int MIN_SAMPLE = PROCESS_LENGTH;
    private static final int MAX_SAMPLE = 3 * MIN_SAMPLE;
    private static final int MAX_REPAIR_DATA = 1664;
    /**
     * Ten passes of 256 frames, doubled when the input is decimated.
     */
    private static final int LATENCY = 10 * PROCESS_LENGTH;
    /**
     * The scan starts MIN_OFFSET frames behind the newest frame and never goes deeper than
     * MAX_OFFSET unless a burst is still pending.
     */
    private static final int MIN_OFFSET = 576;
    private static final int MAX_OFFSET = 2048;
    /**
     * Static, so every Channel shares them; each constructor rewrites them, and the last one built
     * decides what the getters report.
     */
    private static int sProcessLength;
    private static int sLatency;
    /**
     * Four-tap Daubechies analysis coefficients (the divisor is 4 times the square root of 2); the
     * fl*, hh* and fh* values are the same numbers reordered and sign-flipped for the high band
     * and for synthesis.
     */
    private static final double hl1 = (1 - Math.sqrt(3)) / Math.sqrt(32);
    private static final double hl2 = (3 - Math.sqrt(3)) / Math.sqrt(32);
    private static final double hl3 = (3 + Math.sqrt(3)) / Math.sqrt(32);
    private static final double hl4 = (1 + Math.sqrt(3)) / Math.sqrt(32);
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
    private Barrier mBarrier1;
    private Barrier mBarrier2;
    /**
     * Ring buffers shared with the caller; mSamples holds input PCM and mFlags gets this channel's
     * bit on every sample rewritten.
     */
    private int[] mSamples;
    private byte[] mFlags;
    private int[] mLoSamples;
    private byte[] mLoFlags;
    private int[] mHiSamples;
    /**
     * Previous input pair, kept between frames and passes because each band value needs two pairs.
     */
    private int mSmpl;
    private int mSmph;
    private double fwdCoeffs[]; // Cannot be larger than MAX_PRED
    private double bckCoeffs[]; // Cannot be larger than MAX_PRED
    private double fwdData[]; // Cannot be larger than MAX_REPAIR_DATA
    private double bckData[]; // Cannot be larger than MAX_REPAIR_DATA
    private double wfwd[]; // Cannot be larger than MAX_SAMPLE
    private double wbck[]; // Cannot be larger than MAX_SAMPLE
    private double wkm[]; // Cannot be larger than MAX_PRED
    /**
     * Absolute forward and backward Burg residuals per low-band frame, indexed like mLoSamples.
     */
    private double mFwdExcit[];
    private double mBckExcit[];
    /**
     * The current repair range as [start, end) frame numbers; empty when both are equal.
     */
    private int mInfo[];
    private int mLoFixed[];
    private int mHiFixed[];
    private int mBufferLength;
    private int mBufferMask;
    private int mResetLength;
    private Process mProcess;
    private int mChannel;
    /**
     * True when the sample rate exceeds 48000, so the repair runs on half-rate wavelet bands.
     */
    private boolean mDecimated;
    private boolean mProcessing;
    /**
     * Frames taken in so far; run rebases it and the other counters together so masked positions
     * do not change.
     */
    private int mFrameCount;
    private int mExcitCount;
    private int mExcitOffset;
    /**
     * Derived in setParameters from the threshold and the window sizes.
     */
    private double mSrchFactor;
    private double mDetFactor;
    private double mThreshold;
    private int mCurrOffset;
    private int mRescanCount;
    /**
     * Earliest repair start found in the first 256 scan steps; it deepens the next scan.
     */
    private int mLastRepair;
    /**
     * Window of the peak test and length of each shoulder, in frames.
     */
    private int mWnd;
    private int mShld;
    /**
     * False forces the three sliding sums to be rebuilt from the excitation arrays.
     */
    private boolean mCacheInited;
    /**
     * Sliding sums over the peak window (squared backward residuals) and the two shoulders.
     */
    private double mPeak;
    private double mPreAv;
    private double mPostAv;
    /**
     * Bit marked in the flag arrays: 1 for channel 0, 2 for channel 1.
     */
    private int mFlagSet;

    /**
     * Value set by the most recent constructor: 256, or 512 when decimated.
     */
    public static int getProcessLength() {
        return sProcessLength;
    }

    public static int getLatency() {
        return sLatency;
    }

    /**
     * The samples length must be a power of two, since every index is reduced by mBufferLength -
     * 1.
     */
    public Channel(final Process process, final int channel, final Barrier barrier1, final Barrier barrier2,
            final int[] samples, final byte[] flags, final int sampleRate) {
        mProcess = process;
        mChannel = channel;
        mBarrier1 = barrier1;
        mBarrier2 = barrier2;
        mSamples = samples;
        mFlags = flags;
        mBufferLength = samples.length;
        mBufferMask = mBufferLength - 1;
        mFlagSet = mChannel + 1;
        mFrameCount = 0;
        // Counters are rebased once they pass four buffer lengths, keeping int frame numbers
        // small.
        mResetLength = 4 * mBufferLength;
        sProcessLength = PROCESS_LENGTH;
        sLatency = LATENCY;
        if (sampleRate > 48000) {
            mDecimated =  true;
            sProcessLength *= 2;
            sLatency *= 2;
        }
        mRescanCount = 0;
        mCurrOffset = 0;
        // Placed far enough behind the frame count that the first scan depth comes out at the 1216
        // minimum.
        mLastRepair = 2 * mResetLength;
        mCacheInited = false;
        // Starting at -384 makes excitation run when 384 frames are in, then every 256; at that
        // point mFrameCount is 256k + 384, so the block 256k..256k + 255 is modelled from a
        // 512-frame window ending at the newest frame.
        mExcitCount = -RESCAN_LENGTH;
        mExcitOffset = PROCESS_LENGTH;
        try {
            fwdCoeffs = new double[MAX_PRED];
            bckCoeffs = new double[MAX_PRED];
            fwdData = new double[MAX_REPAIR_DATA];
            bckData = new double[MAX_REPAIR_DATA];
            wfwd = new double[MAX_SAMPLE];
            wbck = new double[MAX_SAMPLE];
            wkm = new double[MAX_PRED];
            mLoSamples = new int[mBufferLength];
            mLoFlags = new byte[mBufferLength];
            mHiSamples = new int[mBufferLength];
            mFwdExcit = new double[mBufferLength];
            mBckExcit = new double[mBufferLength];
            mLoFixed = new int[MAX_REPAIR];
            mInfo = new int[2];
            mHiFixed = new int[MAX_REPAIR];
        } catch (java.lang.Error e) {
            throw e;
        }
        for (int i = 0; i < mBufferLength; ++i) {
            mLoSamples[i] = 0;
            mHiSamples[i] = 0;
            mLoFlags[i] = 0;
            mFwdExcit[i] = 0.0;
            mBckExcit[i] = 0.0;
        }
        for (int j = 0; j < 2; ++j) {
            mInfo[j] = 0;
        }
    }

    /**
     * Drops every buffer; run tolerates the resulting NullPointerException only once terminate has
     * cleared mProcessing.
     */
    public final void dispose() {
        mBarrier1 = null;
        mBarrier2 = null;
        fwdCoeffs = null;
        bckCoeffs = null;
        fwdData = null;
        bckData = null;
        wfwd = null;
        wbck = null;
        wkm = null;
        mSamples = null;
        mFlags = null;
        mLoSamples = null;
        mHiSamples = null;
        mLoFlags = null;
        mFwdExcit = null;
        mBckExcit = null;
        mLoFixed = null;
        mInfo = null;
        mHiFixed = null;
        mProcess = null;
    }

    /**
     * Each loop is one pass: wait at the first barrier, rebase counters, process 256 frames, then
     * wait at the second barrier.
     */
    public final void run() {
        mProcessing = true;
        while (mProcessing) {
            mBarrier1.threadWaiting(false);
            // Subtracting a whole buffer length leaves every masked index unchanged, so no data
            // moves.
            if (mFrameCount > mResetLength && mProcessing) {
                mFrameCount -= mBufferLength;
                mCurrOffset -= mBufferLength;
                mExcitCount -= mBufferLength;
            }
            try {
                processSamples();
            } catch (NullPointerException exception) {
                if (mProcessing) {
                    throw exception;
                }
            }
            if (mBarrier2 != null) {
                mBarrier2.threadWaiting(!mProcessing);
            }
        }
        if (mBarrier1 != null) {
            mBarrier1.threadWaiting(true);
        }
    }

    /**
     * Only stops the loop after the current pass and barrier waits finish.
     */
    public final void terminate() {
        mProcessing= false;
    }

    /**
     * Example: level 5 becomes 30, giving mWnd 9, mShld 110 and a threshold near 5.705, so
     * mSrchFactor is about 0.0519 and mDetFactor about 0.0242; integer division truncates, so
     * level 0 gives mWnd 6 and mShld 94.
     */
    final public void setParameters(int level) {
        level = 10 * level - 20;
        mWnd = 7 + level / 15;
        mShld = 100 + level / 3;
        mThreshold = getThreshold(level);
        mSrchFactor = mThreshold / mShld;
        mDetFactor = mSrchFactor * mSrchFactor * mWnd;
    }

    /**
     * Must run before deClickBck each pass, because the scan reads the excitation it produces.
     */
    private void processSamples() {
        // Clearing each new frame's low-band flag keeps findRepair from merging with repairs made
        // on frames that have since been overwritten.
        int i = BLOCK_LENGTH;
        while (i-- > 0) {
            mLoFlags[mFrameCount & mBufferMask] = 0;
            if (mDecimated) {
                // Two input samples feed each low-band frame, so the input index runs at twice the
                // frame number.
                int i1 = 2 * mFrameCount & mBufferMask;
                final int smpl1 = mSmpl;
                mSmpl = mSamples[i1++];
                final int smph1 = mSmph;
                mSmph = mSamples[i1];
                // Band values are rounded half away from zero.
                final double dl = hl1 * smpl1 + hl2 * smph1 + hl3 * mSmpl + hl4 * mSmph;
                int d;
                if (dl >= 0) {
                    d = (int) (dl + 0.5);
                } else {
                    d = (int) (dl - 0.5);
                }
                i1 = mFrameCount & mBufferMask;
                mLoSamples[i1] = d;
                final double dh = hh1 * smpl1 + hh2 * smph1 + hh3 * mSmpl + hh4 * mSmph;
                if (dh >= 0) {
                    d = (int) (dh + 0.5);
                } else {
                    d = (int) (dh - 0.5);
                }
                mHiSamples[i1] = d;
            } else {
                // Without decimation the low band is a plain copy of the input.
                mLoSamples[mFrameCount & mBufferMask] = mSamples[mFrameCount & mBufferMask];
            }
            ++mFrameCount;
            ++mCurrOffset;
            ++mExcitCount;
            // Every 256 frames once the count is non-negative, the block that has just received
            // 128 frames of lookahead is modelled.
            if (((mExcitCount & BLOCK_MASK) == 0) && (mExcitCount >= 0)){
                int i1= mFrameCount - mExcitOffset;
                generateExcitation(i1, i1, mFwdExcit, mBckExcit);
            }
        }
        deClickBck();
    }

    /**
     * Holds at most one pending burst: found at its later edge while walking backwards, it is
     * closed when the signal turns quiet or the burst exceeds 256 frames, and repaired before the
     * next burst is looked for.
     */
    private void deClickBck() {
        boolean quietDB = false; // true while the end of a burst is being searched for
        int quietIB = 1; // non-zero while no burst is pending
        boolean repairDB = true; // false while a burst awaits repair
        int preStart = 0; // start of a burst
        int i2 = 0; // end of a burst
        double avlDB = 0.0;
        mCacheInited = false;
        mCurrOffset = MIN_OFFSET;
        int currFrame = mFrameCount - mCurrOffset;
        // Depth is at least 1216 and at most 2048; an earlier repair near the front deepens it so
        // the repaired area is rescanned with its new excitation.
        int d = Math.max(mFrameCount - mLastRepair + RESCAN_LENGTH, 1216);
        d = Math.min(d, MAX_OFFSET);
        // Negative for the first 256 scan steps; only repairs found then set mLastRepair.
        mRescanCount = -PROCESS_LENGTH;
        mLastRepair = 2 * mResetLength;
        // The loop runs past the depth limit while a burst still awaits repair.
        while (mCurrOffset < d || !repairDB)
        {
            mCurrOffset++;
            mRescanCount++;
            currFrame--;
            final int fs = currFrame + mWnd; // end of signal window
            final int bs = fs + mShld; // end of post shld
            final int f2 = currFrame - mShld; // start of shld
            // Stepping back one frame shifts each window left by one, so each sum gains the frame
            // that enters and loses the frame that leaves instead of being recomputed.
            if (mCacheInited) // if cached
            {
                int nsub = f2 & mBufferMask;
                int msub = currFrame & mBufferMask;
                int lfs = fs & mBufferMask;
                int lbs = bs & mBufferMask;
                mPreAv += mFwdExcit[nsub]; // add another back shld
                mPreAv -= mFwdExcit[msub]; // sub another fwd shld
                mPeak += mBckExcit[msub] * mBckExcit[msub];
                mPeak -= mBckExcit[lfs] * mBckExcit[lfs];
                mPostAv += mBckExcit[lfs];
                mPostAv -= mBckExcit[lbs];
            } else {
                mCacheInited = true;
                mPreAv = mPeak = mPostAv = 0.0;
                for (int f3 = f2; f3 < currFrame; f3++) {
                    final int nsub = f3 & mBufferMask;
                    mPreAv += mFwdExcit[nsub]; // Totals leading shld
                }
                for (int f3 = currFrame; f3 < fs; f3++) {
                    final int msub = f3 & mBufferMask;
                    mPeak += mBckExcit[msub] * mBckExcit[msub]; // Totals squared peak value
                }
                for (int f3 = fs; f3 < bs; f3++) {
                    final int msub = f3 & mBufferMask;
                    mPostAv += mBckExcit[msub]; // Totals main shld
                }
            }
            // Equivalent to mPeak / mWnd <= (mThreshold * mPostAv / mShld)^2: the mean squared
            // residual in the window stays under the threshold times the post-shoulder mean,
            // squared.
            final boolean quietCB = mPeak <= (mDetFactor * mPostAv * mPostAv);
            if (quietCB == false && quietDB == false) {
                repairDB = false;
                // The burst end is pulled back, by up to 2 * mWnd frames, to the last residual
                // above mSrchFactor times the post-shoulder sum.
                if (quietIB != 0) {
                    i2 = currFrame + mWnd;
                    int m2 = i2;
                    for (int f3 = 0; f3 < 2 * mWnd; ++f3) {
                        m2--;
                        m2 &= mBufferMask;
                        if (mBckExcit[m2] > mSrchFactor * mPostAv) {
                            break;
                        }
                        i2--;
                    }
                    quietDB = true;
                    quietIB = 0;
                }
            }
            if (quietDB == true) {
                // The start is fixed when the peak test passes again, or forced once the burst
                // spans more than 256 frames.
                if (quietCB == true || currFrame < i2 - PROCESS_LENGTH) {
                    quietDB = false;
                    avlDB = mPreAv;
                    preStart = currFrame;
                }
            }
            if (quietIB == 0 && quietDB == false) {
                if (i2 > 0) {
                    // The start is pushed forward from mWnd frames before it until the first
                    // forward residual above mSrchFactor times the pre-shoulder sum saved at the
                    // start.
                    int i3 = Math.min(i2 - 1, preStart) - mWnd;
                    int m2 = Math.min(i2 - 1, i3 + 2 * mWnd);
                    int m3 = i3;
                    preStart = i3;
                    for (int f3 = i3; f3 < m2; ++f3) {
                        m3++;
                        m3 &= mBufferMask;
                        if (mFwdExcit[m3] > mSrchFactor * avlDB) {
                            break;
                        }
                        preStart++;
                    }
                } else {
                    quietIB = 1;
                }
                if (quietIB == 0) {
                    analyzeBadSamples(preStart, i2);
                } else {
                    mInfo[0] = currFrame;
                    mInfo[1] = mInfo[0];
                }
                quietIB = 1;
                repairDB = true;
                // A non-empty range here already has its low-band fill in mLoFixed, from
                // locateRepairEdges or analyzeBadSamples.
                if (mInfo[1] > mInfo[0]) {
                    applyRepair();
                    preStart = 0;
                    if (mRescanCount < 0) {
                        mLastRepair = Math.min(mLastRepair, mInfo[0]);
                    }
                }
            }
        }
    }

    /**
     * Clears the cache because the excitation around the range is rebuilt at the end.
     */
    private void applyRepair() {
        mCacheInited = false;
        if (mDecimated) {
            // Only the high band is rebuilt here; the low-band fill was computed during analysis.
            constructRepair(mHiSamples, mInfo, mHiFixed);
            // Copy the repaired low- and high-band samples back and flag them
            int i3 = mInfo[0] & mBufferMask;
            for (int i2 = 0; i2 < mInfo[1] - mInfo[0]; ++i2) {
                mLoSamples[i3] = mLoFixed[i2];
                mLoFlags[i3] |= mFlagSet;
                mHiSamples[i3] = mHiFixed[i2];
                i3 = (i3 + 1) & mBufferMask;
            }
            // Update full-length flags and samples
            i3 = (mInfo[0] - 1) & mBufferMask;
            // Frame f of the inclusive range rebuilds input samples 2f - 2 and 2f - 1 from the
            // band values at frames f - 1 and f, so one more frame is resynthesised than was
            // filled.
            int i4 = mInfo[0] & mBufferMask;
            int i5 = (2 * mInfo[0] - 2) & mBufferMask;
            for (int i2 = mInfo[0]; i2 <= mInfo[1]; ++i2) {
                final int l = (int) (fl2 * mLoSamples[i3] + fh2 * mHiSamples[i3] + fl4 * mLoSamples[i4] + fh4 * mHiSamples[i4]);
                final int h = (int) (fl3 * mLoSamples[i3] + fh3 * mHiSamples[i3] + fl5 * mLoSamples[i4] + fh5 * mHiSamples[i4]);
                mFlags[i5] |= mFlagSet;
                mSamples[i5++] = h;
                mFlags[i5] |= mFlagSet;
                mSamples[i5] = l;
                i3 = (i3 + 1) & mBufferMask;
                i4 = (i4 + 1) & mBufferMask;
                i5 = (i5 + 1) & mBufferMask;
            }
        } else {
            // Without decimation the fill goes straight into both the low band and the shared
            // input.
            int i3 = mInfo[0] & mBufferMask;
            int i5 = mInfo[0] & mBufferMask;
            for (int i2 = 0; i2 < mInfo[1] - mInfo[0]; ++i2) {
                mLoSamples[i3] = mLoFixed[i2];
                mLoFlags[i3] |= mFlagSet;
                i3 = (i3 + 1) & mBufferMask;
                mSamples[i5] = mLoFixed[i2];
                mFlags[i5] |= mFlagSet;
                i5 = (i5 + 1) & mBufferMask;
            }
        }
        // Rebuilds the residuals for the blocks around the range so the continuing scan sees the
        // repaired signal.
        generateExcitation(mInfo[0], mInfo[1], mFwdExcit, mBckExcit);
    }

    /**
     * Leaves info empty at m2 unless that frame carries this channel's flag.
     */
    private void findRepair(int m2, int info[]) {
        // Return in info0, info1 the run of consecutive impulse flags
        // around m2.
        final int i0 = Math.max(mFrameCount - mBufferLength, 0);
        info[0] = m2;
        info[1] = m2;
        if ((mLoFlags[info[0] & mBufferMask] & mFlagSet) > 0) {
            while ((mLoFlags[info[0] & mBufferMask] & mFlagSet) > 0) {
                info[0]--;
                if (info[0] == i0) {
                    break;
                }
            }
            // Steps back over the first unflagged frame, or the oldest frame when that limit
            // stopped the walk.
            info[0]++;
            do {
                if ((mLoFlags[info[1] & mBufferMask] & mFlagSet) == 0) {
                    break;
                }
                info[1]++;
            } while (info[1] != mFrameCount);
        }
    }

    /**
     * Uses a minimum prediction order of 20 and treats postMin as inclusive.
     */
    private void analyzeBadSamples(int preMax, int postMin) {
        final int lpcorder = 20;
        boolean updated = false;
        int k = postMin + 1;
        int info[] = new int[2];
        locateRepairEdges(preMax, k, lpcorder, mWnd);
        if (mInfo[1] > mInfo[0]) {
            // Widens the range over flagged repairs that touch either end, so the old and new
            // repairs are refilled as one.
            findRepair(mInfo[0] - 1, info);
            if (info[1] > info[0] && info[0] < mInfo[0]) {
                mInfo[0] = info[0];
                updated = true;
            }
            findRepair(mInfo[1], info);
            if (info[1] > info[0] && info[1] > mInfo[1]) {
                mInfo[1] = info[1];
                updated = true;
            }
        }
        // An oversized range is dropped rather than filled.
        if (mInfo[1] - mInfo[0] > MAX_REPAIR) {
            mInfo[0] = preMax;
            mInfo[1] = preMax;
            updated = false;
        }
        if (updated) {
            constructRepair(mLoSamples, mInfo, mLoFixed);
        }
    }

    /**
     * Each 256-frame block from just before i1 to past i2 gets residuals from a 512-frame Burg
     * fit; ranges whose history has left the ring are skipped.
     */
    private void generateExcitation(int i1, int i2, double[] fwdExcit, double[] bckExcit) {
        if (i1 < (mFrameCount - mBufferLength + MAX_PRED)) {
            return;
        }
        // Example: i1 = i2 = 1000 gives a first block at 768 and (1280 - 768) / 256 = 2 blocks,
        // covering frames 768 to 1279.
        int i3 = ((i1 - BLOCK_LENGTH / 2) / BLOCK_LENGTH) * BLOCK_LENGTH;
        int i4 = (((i2 + RESCAN_LENGTH - 1) / BLOCK_LENGTH) * BLOCK_LENGTH - i3) / BLOCK_LENGTH;
        // The fit starts 128 frames before the block, so residual entries 128 to 383 line up with
        // the block's frames.
        for (int i6 = 0; i6 < i4; ++i6) {
            // Add another BLOCK_LENGTH of frames to buffers
            burg(mLoSamples, 2 * MAX_PRED, i3 + i6 * BLOCK_LENGTH - BLOCK_LENGTH / 2, LPC_LENGTH);
            int j = (i3 + i6 * BLOCK_LENGTH) & mBufferMask;
            int i5 = BLOCK_LENGTH / 2;
            for (int i2j = 0; i2j < BLOCK_LENGTH; ++i2j) {
                fwdExcit[j] = Math.abs(wfwd[i5]);
                bckExcit[j] = Math.abs(wbck[i5]);
                j = (j + 1) & mBufferMask;
                ++i5;
            }
        }
    }

    /**
     * With j = 3, the margin searched on each side is a third of the range but kept between window
     * and 3 * window.
     */
    private void locateRepairEdges(int a, int b, int minOrder, int window) {
        // Find the optimum a...b impulse range and store it in mInfo.
        final int j = 3;
        int unchanged = 1;
        int lpcsize = b - a;
        // Example: a = 100, b = 160, window 9 gives a margin of 20, order 60, nlpc 376 and lead 4.
        window = Math.min(Math.max(lpcsize / j, window), j * window); // Margin on either side of the range
        final int from = a - window;
        final int to = b + window;
        final int lpcorder = Math.min(Math.max(lpcsize, minOrder), MAX_PRED);
        final int nlpc = 2 * lpcorder + MAX_PRED;
        // Bigger ranges get a bigger lead, the safety margin the edge searches leave around the
        // first and last bad frames.
        if (lpcsize < 4) {
            lpcsize = 1;
        } else if (lpcsize < 19) {
            lpcsize = 2;
        } else if (lpcsize < 40) {
            lpcsize = 3;
        } else {
            lpcsize = 4;
        }
        int firstBad = locateFirstBad(from, to, lpcsize, lpcorder, nlpc);
        int nextGood;
        if (to > firstBad) {
            nextGood = locateNextGood(firstBad, to, lpcsize, lpcorder, nlpc);
        } else {
            nextGood = firstBad;
        }
        mInfo[0] = firstBad;
        mInfo[1] = nextGood;
        // Edges that miss the suspected range entirely leave it empty.
        if (mInfo[0] > b || mInfo[1] < a) {
            mInfo[0] = a;
            mInfo[1] = a;
        }
        if (mInfo[1] > mInfo[0] && mInfo[1] - mInfo[0] <= MAX_REPAIR) {
            // If every filled value lies within the threshold times the larger prediction RMS of
            // the original, the range is emptied and nothing is repaired.
            double err = mThreshold * constructRepair(mLoSamples, mInfo, mLoFixed);
            int m2 = mInfo[0] & mBufferMask;
            for (int i = 0; i < mInfo[1] - mInfo[0]; ++i) {
                if (Math.abs(mLoSamples[m2] - mLoFixed[i]) > err) {
                    unchanged = 0;
                }
                m2++;
                m2 &= mBufferMask;
            }
            if (unchanged > 0) {
                mInfo[1] = mInfo[0];
            }
        }
    }

    /**
     * Fits a forward model to nlpc frames ending at the range start, then walks forward; a
     * returned position lies lead frames before the first badly predicted frame.
     */
    private int locateFirstBad(int m1, int top, int lead, int lpcorder, int nlpc) {
        // Relying on a lpc approx. to prevailing signal get optimum start for
        // filling m1..m2.
        m1 = m1 - lead;
        // Burg writes into wkm and the shared work arrays, so burgCoeff must follow before another
        // burg call.
        double err = mThreshold * Math.sqrt(burg(mLoSamples, nlpc, m1 + lead - nlpc, lpcorder));
        burgCoeff(lpcorder, wkm, 0, fwdCoeffs);
        double prevError = 0.0;
        double highGain = 1.7 * err; // Limit for two consecutive errors
        double predError;
        int pos;
        for (pos = m1; pos < top; pos++) {
            // Frame pos + lead is predicted from the lpcorder frames just before it.
            predError = mLoSamples[pos + lead & mBufferMask];
            int pastPos = pos + lead;
            for (int j = 0; j < lpcorder; ++j) {
                pastPos--;
                pastPos &= mBufferMask;
                predError -= fwdCoeffs[j] * mLoSamples[pastPos];
            }
            predError = Math.abs(predError);
            // A single large error or two moderate ones in a row are enough: the pair must exceed
            // 1.7 times the threshold error, and one of them must exceed the error itself.
            if ((prevError + predError) > highGain) {
                if (prevError > err) {
                    return pos - 1;
                }
                if (predError > err) {
                    return pos;
                }
            }
            prevError = predError;
        }
        // Returns top when no frame is flagged.
        return pos;
    }

    /**
     * Mirror of locateFirstBad: the model is fitted to frames from top onward, predicts each frame
     * from the ones after it, and returns a position lead frames past the last bad frame.
     */
    private int locateNextGood(int m1, int top, int lead, int lpcorder, int nlpc) {
        // Relying on a lpc approx. to prevailing signal get optimum end for
        // filling m1..m2.
        double err = mThreshold * Math.sqrt(burg(mLoSamples, nlpc, top, lpcorder));
        burgCoeff(lpcorder, wkm, 0, bckCoeffs);
        double prevError = 0.0;
        double highGain = 1.7 * err; // Limit for two consecutive errors
        double predError;
        int pos;
        for (pos = top + lead; pos >= m1 + lead; pos--) {
            predError = mLoSamples[pos - lead & mBufferMask];
            int nextPos = pos - lead;
            for (int j = 0; j < lpcorder; ++j) {
                nextPos++;
                nextPos &= mBufferMask;
                predError -= bckCoeffs[j] * mLoSamples[nextPos];
            }
            predError = Math.abs(predError);
            if ((prevError + predError) > highGain) {
                if (prevError > err) {
                    return pos + 1;
                }
                if (predError > err) {
                    return pos;
                }
            }
            prevError = predError;
        }
        return pos;
    }

    final public double constructRepair(int samples[], int info[], int fixed[]) {
        // Construct missing values between info0, info1 using lpc coeffs calculated either side of them in samples.
        // Return the greater of the forward and backward errors
        if (info[1] == info[0]) {
            // An empty range leaves fixed untouched.
            return 0.0;
        }
        int gap = info[1] - info[0];
        // Example: a 30-frame gap uses order 60, each model fitted to 376 frames on its own side
        // of the gap.
        int lpcorder = Math.min(Math.max(2 * gap, MIN_PRED), MAX_PRED); // Optimize LPC order
        final int nlpc = 2 * lpcorder + MAX_PRED;
        double fwdError = burg(samples, nlpc, info[0] - nlpc, lpcorder);
        fwdError = Math.sqrt(fwdError);
        burgCoeff(lpcorder, wkm, 0, fwdCoeffs);
        double bckError = burg(samples, nlpc, info[1], lpcorder);
        bckError = Math.sqrt(bckError);
        burgCoeff(lpcorder, wkm, 0, bckCoeffs);
        // Tolerance factor grows with the gap, for example 0.7 for small gaps and 1.7 for 125
        // frames.
        final double ratio = gap / 125.0;
        double error = 0.7 + ratio * ratio;
        // Compute fwdData[]; Load the W array (data and predictions) with samples values and predictions
        int sub = info[0] - lpcorder & mBufferMask;
        // fwdData holds lpcorder frames before the gap and then the gap's original frames, which
        // are replaced one by one so later predictions use earlier estimates.
        for (int m1 = 0; m1 < lpcorder + gap; ++m1) {
            fwdData[m1] = samples[sub];
            sub++;
            sub &= mBufferMask;
        }
        int i3 = lpcorder;
        for (int m1 = 0; m1 < gap; ++m1) {
            double predict = 0.0;
            int m2 = i3;
            for (int m3 = 0; m3 < lpcorder; ++m3) {
                predict += fwdCoeffs[m3] * fwdData[--m2];
            }
            // Soft-limit the prediction error
            double error1 = fwdData[i3] - predict;
            // With s = error * deviation / RMS, the kept deviation is divided by 1 + s^8: s = 1
            // keeps half, s = 2 keeps 1/257, so small deviations survive and large ones fall back
            // to the prediction.
            error1 = (error * error1) / fwdError;
            error1 *= error1;
            error1 *= error1;
            error1 *= error1;
            error1 = 1.0 + error1;
            error1 = (fwdData[i3] - predict) / error1;
            fwdData[i3++] = predict + error1;
        }
        sub = info[0] & mBufferMask;
        // bckData holds the gap frames followed by lpcorder frames after it, filled from the gap's
        // end backwards.
        for (int m1 = 0; m1 < lpcorder + gap; ++m1) {
            bckData[m1] = samples[sub];
            sub++;
            sub &= mBufferMask;
        }
        i3 = gap;
        for (int m1 = gap; m1 > 0; --m1) {
            double predict = 0.0;
            int m2 = i3;
            for (int m3 = 0; m3 < lpcorder; ++m3) {
                predict += bckCoeffs[m3] * bckData[m2++];
            }
            // Soft-limit the prediction error
            double error1 = bckData[--i3] - predict;
            error1 = (error * error1) / bckError;
            error1 *= error1;
            error1 *= error1;
            error1 *= error1;
            error1 = 1.0 + error1;
            error1 = (bckData[i3] - predict) / error1;
            bckData[i3] = predict + error1;
        }
        // Finally Interpolate and write into output array fixed
        final double denom = gap + 1;
        // Example for a 3-frame gap: forward weights are 0.875, 0.5 and 0.125, with the backward
        // estimate taking the rest.
        i3 = lpcorder;
        for (int m1 = 0; m1 < gap; ++m1) {
            final double alpha = (m1 + 1) / denom;
            double alpha0, alpha1;
            if (alpha < 0.5) {
                alpha0 = 1 - 2 * alpha * alpha;
                alpha1 = 1 - alpha0;
            } else {
                alpha1 = 1 - alpha;
                alpha1 = 1 - 2 * alpha1 * alpha1;
                alpha0 = 1 - alpha1;
            }
            final double value = alpha0 * fwdData[i3++] + alpha1 * bckData[m1];
            // Rounded half away from zero.
            if (value >= 0) {
                fixed[m1] = (int) (value + 0.5);
            } else {
                fixed[m1] = (int) (value - 0.5);
            }
        }
        return Math.max(fwdError, bckError);
    }

    /**
     * Burg recursion over n frames from from, wrapping in the ring; leaves the reflection
     * coefficients in wkm and the order-order forward and backward residuals in wfwd and wbck, and
     * returns the residual power estimate.
     */
    private double burg(int samples[], int n, int from, int order) {
        double a1 = 0.0;
        int m1 = 1;
        int sub = from & mBufferMask; // Load W arrays with both wings, create initial forward error
        double oldval = samples[sub];
        double newval;
        // wbck[m] and wfwd[m + 1] both hold frame from + m, so each stage pairs a backward error
        // with the forward error one step later.
        for (int m = 0; m < n - 1; ++m) {
            sub++;
            sub &= mBufferMask;
            newval = oldval;
            oldval = samples[sub];
            a1 += newval * newval;
            wbck[m] = newval;
            wfwd[m1++] = oldval;
        }
        // Initial power is the energy of the first n - 1 frames divided by n.
        double error = a1 / n;
        for (int m = 0; m < order; ++m) {
            a1 = 0.0;
            double s = 0.0;
            int m2 = m + 1;
            for (int n1 = 0; n1 < n - m - 1; ++n1) {
                // calculate reflection coeffs and new error
                final double bck = wbck[n1];
                final double fwd = wfwd[m2++];
                a1 += bck * fwd;
                s += bck * bck + fwd * fwd;
            }
            if (s > 0.0) {
                // A zero denominator, as on all-zero input, yields a zero coefficient instead of a
                // division by zero.
                wkm[m] = (2.0 * a1) / s;
            } else {
                wkm[m] = 0.0;
            }
            // Each stage shrinks the error power by 1 - k^2.
            error *= 1.0 - wkm[m] * wkm[m];
            m2 = m + 1;
            for (int n1 = 0; n1 < n - m - 1; ++n1) {
                // Now update forward and backward linear prediction error arrays
                final double bck = wbck[n1];
                final double fwd = wfwd[m2];
                wbck[n1] = bck - wkm[m] * fwd;
                wfwd[m2++] = fwd - wkm[m] * bck;
            }
        }
        return error;
    }

    /**
     * Converts reflection coefficients into predictor coefficients used as x[n] ~ sum of coeffs[j]
     * * x[n - 1 - j]; the first loop copies them out because wkm is then reused as scratch.
     */
    private void burgCoeff(int m, double[] refCoeffs, int start, double[] coeffs) {
        int m1 = start;
        for (int order = 0; order < m; ++order) {
            coeffs[order] = refCoeffs[m1++];
        }
        // Each order update subtracts the newest coefficient times the reversed earlier set.
        for (int order1 = 1; order1 < m; ++order1) {
            for (int m3 = 0; m3 < (order1 + 1); ++m3) {
                wkm[m3] = coeffs[m3];
            }
            m1 = order1 - 1;
            for (int m2 = 0; m2 < order1; ++m2) {
                coeffs[m2] = wkm[m2] - coeffs[order1] * wkm[m1--];
            }
        }
    }

    /**
     * With l = 100 - level this is 2.8 + 0.012l + 0.00025l^2 + 3.5e-08l^4, so a lower level gives
     * a higher threshold; level 30 gives about 5.705, level 80 about 3.146.
     */
    private double getThreshold(int level) {
        int l = 100 - level;
        return 2.8 + (0.012 + (0.00025 + 3.5e-08 * l * l) * l) * l;
    }
}
