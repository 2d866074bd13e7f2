/*
 * Repairs clicks and crackles in one audio channel as a worker thread that handles input in
 * batches between two barriers. Each batch copies frames from the caller's sample ring into
 * power-of-two rings (Daubechies-4 low and high bands in wavelet mode), refreshes per-block Burg
 * prediction errors, smooths crackles with a Kalman-style interpolator, then scans the errors for
 * clicks and patches them by blending forward and backward prediction. Every stage runs at a fixed
 * lag behind the newest frame. Bits in mFlags record what touched each frame, and at the output
 * lag finished repairs go to mProcess. Call terminate before dispose.
 */
package seldevia;

import selmeria.Alert;
import selmeria.Barrier;
import selmeria.Controller;
import selmeria.Strings;

public final class Channel extends Thread {

    /**
     * Both getters return static values that each constructor overwrites, so they describe the
     * most recently built Channel. In wavelet mode each value is twice the single-band one: for
     * example, the process length is 1152 instead of 576.
     */
    public static int getFilterLength() { return sFilterLength; }
    public static int getProcessLength() { return sProcessLength; }

    /**
     * Upper bound on a repair that the public constructRepair will build and on the samples one
     * export may buffer. It also sizes mLoFixed, mHiFixed and both export arrays, and sets how
     * many output frames are checked after noteManualRepair.
     */
    public static final int MAX_REPAIR = 2048; // max repair length
    
    /**
     * Shared by every instance and rewritten by each constructor. sMaxAutoRepair is the longest
     * automatic repair in input samples, and it feeds the pipeline length.
     */
    private static int sFilterLength, sProcessLength, sMaxAutoRepair;

    private static final int BLOCK_LENGTH = 256; // new excitation calculated every 256 samples
    /**
     * Valid only because BLOCK_LENGTH is a power of two: count & 255 is zero once every 256
     * frames.
     */
    private static final int BLOCK_MASK = BLOCK_LENGTH - 1;
    /**
     * Frames added per batch (256 + 320 = 576). The forward click scan also stops this many
     * frames, plus the sub-channel delay, behind the newest frame.
     */
    private static final int PROCESS_LENGTH = BLOCK_LENGTH + 320;
    /**
     * Frames re-examined around the last repair, before it in forward scans and after it in
     * backward scans. It is also the start lag of mExcitCount and the lookahead used when counting
     * excitation blocks.
     */
    private static final int RESCAN_LENGTH = 384;
    /**
     * Order of the per-block Burg fit. Each 256-frame block stores this many reflection
     * coefficients, and the Kalman predictor uses this many past samples.
     */
    private static final int LPC_LENGTH = 10; // number of predictor coefficients for crackle detection
    private static final int KALMAN_LENGTH = 64; // Kalman filter data length
    /**
     * The Kalman state is a 64-entry ring, so an index & 63 wraps it and a sample stays revisable
     * for 64 frames.
     */
    private static final int KALMAN_MASK = KALMAN_LENGTH - 1;
    /**
     * Range of predictor orders for constructRepair, which uses twice the repair length clamped to
     * 50..512. MAX_PRED also sizes the coefficient arrays and wkm.
     */
    private static final int MIN_PRED = 50;
    private static final int MAX_PRED = 512;
    /**
     * The Burg window for an order-n fit is 2n + MIN_SAMPLE samples. MAX_SAMPLE = 2 × 512 + 256 =
     * 1280 is the largest such window and sizes wfwd and wbck.
     */
    private static final int MIN_SAMPLE = 256;
    private static final int MAX_SAMPLE = 1280;
    /**
     * Sizes fwdData and bckData, which each hold the predictor order plus the repair length.
     */
    private static final int MAX_REPAIR_DATA = 4608;

    // wavelet decomposition coefficients
    private static final double hl1 = (1.0 - Math.sqrt(3.0)) / Math.sqrt(32.0);
    /**
     * With hl1 these are the Daubechies-4 low-pass analysis taps: (1 − √3), (3 − √3), (3 + √3) and
     * (1 + √3), each over 4√2, because √32 = 4√2. They sum to √2.
     */
    private static final double hl2 = (3.0 - Math.sqrt(3.0)) / Math.sqrt(32.0);
    private static final double hl3 = (3.0 + Math.sqrt(3.0)) / Math.sqrt(32.0);
    private static final double hl4 = (1.0 + Math.sqrt(3.0)) / Math.sqrt(32.0);
    /**
     * The synthesis low-pass taps reuse the analysis taps under shifted names. processSamples and
     * constructRepair pair fl3/fl5 and fl2/fl4 across two neighbouring frames.
     */
    private static final double fl5 = hl1;
    private static final double fl4 = hl2;
    private static final double fl3 = hl3;
    private static final double fl2 = hl4;
    /**
     * High-pass taps are the low-pass taps reversed with alternating sign (hh1 = hl4, hh2 = −hl3,
     * ...), the quadrature-mirror pairing of the low-pass filter.
     */
    private static final double hh1 = hl4;
    private static final double hh2 = -hl3;
    private static final double hh3 = hl2;
    private static final double hh4 = -hl1;
    private static final double fh5 = hh1;
    private static final double fh4 = hh2;
    private static final double fh3 = hh3;
    private static final double fh2 = hh4;

    /**
     * The run loop waits at the first barrier before each batch and at the second after it.
     * dispose clears both, and run checks for null before its closing waits.
     */
    private Barrier mBarrier1, mBarrier2;
    /**
     * Scratch for the prediction code. After burg, wkm holds reflection coefficients, and
     * burgCoeff reuses it for temporary values, so a burg result must be consumed before the next
     * burgCoeff call.
     */
    private double[] fwdCoeffs, bckCoeffs, fwdData, bckData, wfwd, wbck, wkm;
    private SubChannel mSubChannel;
    /**
     * One less than the subChannels argument, floored at zero. A SubChannel exists only when this
     * is positive.
     */
    private int mNumSubChannels;
    /**
     * mSamples is the caller's input ring, indexed through mSuperBufferMask, so its length must be
     * a power of two.
     */
    private int[] mSamples, mOriginal;
    /**
     * Per-band rings of mBufferLength frames indexed by frame & mBufferMask. The *Samples rings
     * receive repairs, while the *Original rings keep the unrepaired values that dePitch analyses
     * and restores from.
     */
    private int[] mLoSamples, mHiSamples, mLoOriginal, mHiOriginal;
    /**
     * The export arrays buffer one repair of up to MAX_REPAIR output samples. The temp rings hold
     * bands that the public constructRepair recomputes from mSamples.
     */
    private int[] mExportSamples, mExportFlags, mLoTemp, mHiTemp;
    /**
     * Absolute forward and backward prediction errors per frame. generateExcitation rewrites them
     * per block and after each repair; the click scans and the crackle test read them.
     */
    private double[] mLoFwdExcit, mLoBckExcit, mHiFwdExcit, mHiBckExcit;
    /**
     * Per-frame bits: 1 automatic click repair, 4 crackle repair, 16 repair undone by dePitch, 32
     * manual repair, and 64 an area that selects the lower click thresholds. Masks such as 21
     * (1|4|16) and 69 (1|4|64) test groups of bits.
     */
    private byte[] mFlags;
    /**
     * Ring of reflection-coefficient sets, LPC_LENGTH per 256-frame block. Block n uses slot
     * LPC_LENGTH × n modulo mCoeffLength, so the ring covers one buffer length of blocks.
     */
    private double[] mLoRefCoeffs, mHiRefCoeffs;
    private double[] mLoKalmanCoeffs, mHiKalmanCoeffs;
    /**
     * The state ring holds the last 64 samples of the band. The covariance is a flattened 64×64
     * matrix with entry (i, j) at i + 64·j and is kept symmetric.
     */
    private double[] mLoKalmanState, mHiKalmanState;
    private double[] mLoKalmanP, mHiKalmanP;
    /**
     * Per-step vectors in kalmanStep: the covariance row times the predictor, then the gain made
     * from it.
     */
    private double[] mRcoeffs, mNcoeffs;
    /**
     * The *Info pairs are half-open [start, end) ranges: mLoInfo and mHiInfo in band frames, mInfo
     * as scratch. mPitchData holds ten such pairs for dePitch.
     */
    private int[] mLoFixed, mHiFixed, mLoInfo, mHiInfo, mInfo, mPitchData;
    private int mSuperBufferMask, mBufferLength, mBufferMask, mPipelineLength, mCoeffLength;
    /**
     * The last input pair read, kept across batches because the wavelet split combines the
     * previous pair with the current one.
     */
    private int mSmpl, mSmph;
    private Process mProcess;
    /**
     * mOutputCount equals mFrameCount − mPipelineLength, so it is negative until the pipeline has
     * filled.
     */
    private int mChannel, mFrameCount, mOutputCount, mNumberOfSamples, mNumberOfFrames;
    /**
     * mLoopTotal is the input frames plus mPipelineLength, so the last input frame reaches the
     * output position. mBlockCount marks where the current batch ends.
     */
    private int mLoopTotal, mBlockCount, mReadCount;
    /**
     * State of the repair currently being copied out at the output position. mCancelExport
     * suppresses its hand-over to mProcess.
     */
    private boolean mExportingRepair, mCancelExport;
    /**
     * mFirstExport is the output index where the current export started. mExcitCount and
     * mExcitOffset schedule the per-block excitation refresh.
     */
    private int mFirstExport, mExcitCount, mExcitOffset;
    private boolean mWavelet, mReverse, mDeClick;
    /**
     * Click-test factors. The *Srch* and *Det* values are derived from a threshold by
     * setParameters, and mSrchFactor and mDetFactor hold whichever pair the scan picked for the
     * current click.
     */
    private double mSrchFactor, mDetFactor, mNormalThreshold, mNormalSrchFactor, mNormalDetFactor;
    private double mLowerThreshold, mLowerSrchFactor, mLowerDetFactor;
    /**
     * mCurrOffset is how far the scan position trails mFrameCount. It grows by one per frame read
     * and is kept between mMinOffset and mMaxOffset.
     */
    private int mCurrOffset, mMinOffset, mMaxOffset, mRescanCount, mLastRepair;
    private int mMaxAutoRepair, mEdge;
    private boolean mDeCrackle;
    /**
     * mKalFactor scales the crackle test. mKalmanCount is the frame the Kalman stage is on, and it
     * stops at mKalmanLimit.
     */
    private double mKalFactor, mKalmanLambda;
    private int mKalmanCount, mKalmanLimit;
    /**
     * Exponentially weighted sums of forward excitation, about mean |error| / (1 − λ).
     */
    private double mLoKalmanAverage, mHiKalmanAverage;
    /**
     * Per band: [0] steps left before the current crackle repair ends, [1] steps since it began,
     * [2] a balance deciding whether coefficients are refitted afterwards.
     */
    private int[] mLoKalmanCount, mHiKalmanCount;
    /**
     * Click window length and shoulder length in frames, set by setParameters.
     */
    private int mWnd, mShld;
    /**
     * Running sums for the click scans: pre-shoulder, click window energy and post-shoulder.
     * mCacheInited false forces a full recount.
     */
    private boolean mCacheInited;
    private double mLoPeak, mLoPreAv, mLoPostAv;
    private double mHiPeak, mHiPreAv, mHiPostAv;
    /**
     * mCheckingIn and mCheckingOut make each flagged run count once when it enters and when it
     * leaves the pending total.
     */
    private boolean mCheckingIn, mCheckingOut;
    private boolean mPitchCheck;
    /**
     * mRepairsPending counts flagged runs between the Kalman position and the output check.
     * mCurrPitch is the tracked period in frames, zero when none is tracked.
     */
    private int mPitchCount, mRepairsPending, mCurrPitch;
    private boolean mCheckingForManualRepair;
    private int mManualRepairCount;

    /**
     * subChannels 0 gives single-band mode, 1 gives wavelet mode with no SubChannel, and larger
     * values add a SubChannel that is told subChannels − 2. All sizes and stage lags follow from
     * that choice.
     */
    public Channel(Controller controller, Process process, int channel, Barrier barrier1, Barrier barrier2,
                   int[] samples, int[] original, int length, int subChannels, boolean testPitch, boolean reverse) {

        int subChannelDelay;

        mWavelet = subChannels > 0;
        mNumSubChannels = Math.max(0, subChannels - 1);
        mReverse = reverse;
        if (mNumSubChannels > 0) {
            // The SubChannel works on half-rate data, so it gets half the length and half the
            // process length. It later shares mLoSamples and mFlags through init.
            mSubChannel = new SubChannel(channel, null, mNumSubChannels - 1,
                                         length / 2, PROCESS_LENGTH / 2, 32, mReverse);
            // Extra lag that lets the pipelined sub-band finish the same region first. It is added
            // to the pipeline, the scan offsets and every stage's starting count.
            subChannelDelay = 2 * (mSubChannel.getPipelineLength() + PROCESS_LENGTH);
        } else {
            subChannelDelay = 0;
        }
        mProcess = process;
        mChannel = channel;
        mBarrier1 = barrier1;
        mBarrier2 = barrier2;
        mSamples = samples;
        mOriginal = original;
        mSuperBufferMask = mSamples.length - 1;
        mNumberOfSamples = length;
        mNumberOfFrames = mNumberOfSamples;
        mExportingRepair = false;
        mCancelExport = false;
        if (mWavelet) {
            sProcessLength = 2 * PROCESS_LENGTH;
            mNumberOfFrames /= 2;
            // Frame limit of 128 plus 32 per sub-channel. sMaxAutoRepair converts it to input
            // samples at two per frame, adds the sub-band limit at four samples per sub-band
            // frame, and caps the result at 2 × MAX_REPAIR.
            mMaxAutoRepair = 128 + 32 * mNumSubChannels;
            if (mNumSubChannels == 0) {
                sMaxAutoRepair = 2 * mMaxAutoRepair;
            } else {
                sMaxAutoRepair = Math.min(2 * MAX_REPAIR, 2 * mMaxAutoRepair + 4 * mSubChannel.getMaxRepair());
            }
            // mEdge frames at each end of the file receive no click repair. λ gives the excitation
            // average a memory of about 1/(1 − λ) frames: 250 here and 500 in single-band mode.
            mEdge = 32;
            mKalmanLambda = 0.996;
        } else {
            sProcessLength = PROCESS_LENGTH;
            mMaxAutoRepair = MAX_PRED >> 1;
            sMaxAutoRepair = mMaxAutoRepair;
            mEdge = 64;
            mKalmanLambda = 0.998;
        }
        mBufferLength = 4096;

        // Example without sub-channels: single-band mode gives 4096 + 0 + 256 = 4352, and wavelet
        // mode gives 4096 + 0 + 2 × 128 = 4352.
        mPipelineLength = mBufferLength + subChannelDelay // room for trailing samples when analyzing subchannels
                        + sMaxAutoRepair; // space for max repair length + lookahead when looking for start and end of repair

        if (mWavelet) {
            sFilterLength = 2 * mPipelineLength; // need space for leading and trailing samples at splitting filter
        } else {
            sFilterLength = mPipelineLength;
        }

        while (mPipelineLength > mBufferLength) mBufferLength *= 2; // buffer needs to be a power of two in length

        // The doubling loop above takes 4352 up to 8192, so mBufferMask is 8191 and mCoeffLength
        // is 10 × 8192 / 256 = 320, which is 32 coefficient sets.
        mBufferMask = mBufferLength - 1;
        mCoeffLength = LPC_LENGTH * mBufferLength / BLOCK_LENGTH;
        if (mChannel == 2) System.out.println("create channel " + channel
                                           + " mNumSubChannels " + mNumSubChannels + " delay " + subChannelDelay
                                           + " mPipelineLength " + mPipelineLength + " mBufferLength " + mBufferLength
                                           + " mMaxAutoRepair " + mMaxAutoRepair + " sMaxAutoRepair " + sMaxAutoRepair
                                           + " mNumberOfSamples " + mNumberOfSamples  + " mNumberOfFrames " + mNumberOfFrames);

        // Starts each sum at its steady state for a constant error of LPC_LENGTH: 10 / (1 − 0.998)
        // = 5000 in single-band mode and 2500 in wavelet mode.
        mLoKalmanAverage = LPC_LENGTH / (1.0 - mKalmanLambda);
        mHiKalmanAverage = mLoKalmanAverage;
        mFrameCount = 0;
        mLoopTotal = mNumberOfFrames + mPipelineLength;
        mOutputCount = -mPipelineLength;
        mBlockCount = 0;
        mReadCount = 0;
        mRescanCount = 0;
        mCurrOffset = 0;
        // The forward scan trails the newest frame by between these offsets. The minimum leaves a
        // full process length of lookahead for the post-shoulder windows.
        mMinOffset = PROCESS_LENGTH + subChannelDelay;
        mMaxOffset = 2166 + subChannelDelay;
        // mLastRepair equal to mLoopTotal means there is no repair to rescan around.
        mLastRepair = mLoopTotal;
        mCacheInited = false;
        // Each stage counter rises by one per frame, so its start value is its lag. Excitation
        // starts 384 plus delay frames in, while the Kalman stage works 2176 plus delay frames
        // behind the newest frame.
        mExcitCount = -RESCAN_LENGTH - subChannelDelay;
        mExcitOffset = BLOCK_LENGTH + subChannelDelay;
        mKalmanCount = -2176 - subChannelDelay;
        mKalmanLimit = mNumberOfFrames + KALMAN_LENGTH;
        if (testPitch) {
            // Pitch checks work 3328 plus delay frames behind the newest frame, behind the Kalman
            // stage, so crackle repairs are already flagged there.
            mPitchCount = -3328 - subChannelDelay;
        } else {
            // Without pitch testing, this count first reaches zero on the last frame of the loop,
            // so the output-side pitch tracking never starts.
            mPitchCount = -mLoopTotal;
        }
        mRepairsPending = 0;
        mCheckingIn = false;
        mCheckingOut = false;
        mPitchCheck = false;
        mCheckingForManualRepair = false;
        mManualRepairCount = 0;
        mSmpl = mSmph = 0;
        // An Error during allocation, such as OutOfMemoryError, raises an alert and is rethrown,
        // so no half-built Channel is returned.
        try {
            fwdCoeffs = new double[MAX_PRED];
            bckCoeffs = new double[MAX_PRED];
            fwdData = new double[MAX_REPAIR_DATA];
            bckData = new double[MAX_REPAIR_DATA];
            wfwd = new double[MAX_SAMPLE];
            wbck = new double[MAX_SAMPLE];
            wkm = new double[MAX_PRED];
            mLoSamples = new int[mBufferLength];
            mHiSamples = new int[mBufferLength];
            mLoOriginal = new int[mBufferLength];
            mHiOriginal = new int[mBufferLength];
            mLoTemp = new int[mBufferLength];
            mHiTemp = new int[mBufferLength];
            mLoFwdExcit = new double[mBufferLength];
            mLoBckExcit = new double[mBufferLength];
            mHiFwdExcit = new double[mBufferLength];
            mHiBckExcit = new double[mBufferLength];
            mFlags = new byte[mBufferLength];
            mLoRefCoeffs = new double[mCoeffLength];
            mHiRefCoeffs = new double[mCoeffLength];
            mLoKalmanCoeffs = new double[LPC_LENGTH];
            mHiKalmanCoeffs = new double[LPC_LENGTH];
            mLoKalmanState = new double[KALMAN_LENGTH];
            mHiKalmanState = new double[KALMAN_LENGTH];
            mLoKalmanP = new double[KALMAN_LENGTH * KALMAN_LENGTH];
            mHiKalmanP = new double[KALMAN_LENGTH * KALMAN_LENGTH];
            mRcoeffs = new double[KALMAN_LENGTH];
            mNcoeffs = new double[KALMAN_LENGTH];
            mLoFixed = new int[MAX_REPAIR];
            mHiFixed = new int[MAX_REPAIR];
            mLoInfo = new int[2];
            mHiInfo = new int[2];
            mInfo = new int[2];
            mPitchData = new int[20];
            mExportSamples = new int[MAX_REPAIR];
            mExportFlags = new int[MAX_REPAIR];
            mLoKalmanCount = new int[3];
            mHiKalmanCount = new int[3];
        } catch (Error err) {
            new Alert(controller, Strings.getString(Strings.DLG_MEMORY_ERROR) + Strings.getString(Strings.DLG_PLEASE_QUIT), false);
            throw err;
        }
        for (int ii = 0; ii < mBufferLength; ii++) {
            mLoOriginal[ii] = 0;
            mHiOriginal[ii] = 0;
            mLoSamples[ii] = 0;
            mHiSamples[ii] = 0;
        }
        for (int ii = 0; ii < mBufferLength; ii++) {
            mLoFwdExcit[ii] = 0.0;
            mLoBckExcit[ii] = 0.0;
            mHiFwdExcit[ii] = 0.0;
            mHiBckExcit[ii] = 0.0;
        }
        for (int ii = 0; ii < KALMAN_LENGTH; ii++) {
            mLoKalmanState[ii] = 0.0;
            mHiKalmanState[ii] = 0.0;
        }
        for (int ii = 0; ii < KALMAN_LENGTH * KALMAN_LENGTH; ii++) {
            mLoKalmanP[ii] = 0.0;
            mHiKalmanP[ii] = 0.0;
        }
        for (int ii = 0; ii < 2; ii++) {
            mLoKalmanCount[ii] = 0;
            mHiKalmanCount[ii] = 0;
            mLoInfo[ii] = 0;
            mHiInfo[ii] = 0;
        }
        // init receives this channel's low band and flag ring, so the SubChannel works on the same
        // arrays. A false result raises an alert, but construction continues.
        if (mNumSubChannels > 0) {
            if (!mSubChannel.init(mLoSamples, mFlags)) {
                new Alert(controller, Strings.getString(Strings.DLG_MEMORY_ERROR) + Strings.getString(Strings.DLG_PLEASE_QUIT), false);
            }
        }
    }

    /**
     * Drops every buffer and barrier reference. The thread may still be running, and run ignores
     * the resulting NullPointerException only once terminate has set mFrameCount to mLoopTotal.
     */
    public final void dispose() {
        if (mNumSubChannels > 0) mSubChannel.dispose();
        mSubChannel = null;
        if (mChannel == 2) System.out.println("dispose channel " + mChannel);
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
        mOriginal = null;
        mLoSamples = null;
        mHiSamples = null;
        mLoOriginal = null;
        mHiOriginal = null;
        mExportSamples = null;
        mExportFlags = null;
        mLoTemp = null;
        mHiTemp = null;
        mLoFwdExcit = null;
        mLoBckExcit = null;
        mHiFwdExcit = null;
        mHiBckExcit = null;
        mFlags = null;
        mLoRefCoeffs = null;
        mHiRefCoeffs = null;
        mLoKalmanCoeffs = null;
        mHiKalmanCoeffs = null;
        mLoKalmanState = null;
        mHiKalmanState = null;
        mLoKalmanP = null;
        mHiKalmanP = null;
        mRcoeffs = null;
        mNcoeffs = null;
        mLoFixed = null;
        mHiFixed = null;
        mLoInfo = null;
        mHiInfo = null;
        mInfo = null;
        mPitchData = null;
        mLoKalmanCount = null;
        mHiKalmanCount = null;
        mProcess = null;
    }

    /**
     * Each pass waits at the first barrier, runs one batch and reports its progress, then waits at
     * the second barrier, passing true on the final batch. After the loop, one more wait at the
     * first barrier passes true.
     */
    public final void run() {
        int ii;

        while (mFrameCount < mLoopTotal) {
            mBarrier1.threadWaiting(false);
            try { // a null pointer is ignored once processing has been terminated
                ii = processSamples();
                mProcess.noteProgress(mChannel, ii);
            } catch (NullPointerException np) {
                // Before termination a null reference is a real error and is rethrown.
                if (mFrameCount < mLoopTotal) throw np;
            }
            if (mBarrier2 != null) mBarrier2.threadWaiting(mFrameCount == mLoopTotal);
        }
        if (mChannel == 2) System.out.println("thread waiting " + mChannel);
        if (mBarrier1 != null) mBarrier1.threadWaiting(true);
        if (mChannel == 2) System.out.println("thread dies " + mChannel);
    }

    /**
     * Moving the frame and Kalman counters to their limits stops the batch and Kalman loops at
     * their next check, and mCancelExport stops the open export from being handed over. The thread
     * still makes its closing barrier wait.
     */
    public final void terminate() {
        if (mChannel == 2) System.out.println("terminate " + mChannel);
        mFrameCount = mLoopTotal;
        mCancelExport = true;
        mKalmanCount = mKalmanLimit;
    }

    /**
     * sensitivity drives click detection and crackleSensitivity drives crackle detection, each in
     * 0..100 with 0 turning the detector off. For example, sensitivity 50 in single-band mode
     * gives mWnd 9 (10 in reverse mode) and mShld 116.
     */
    public final void setParameters(int sensitivity, int crackleSensitivity) {
        if (mWavelet) {
            mWnd = 4 + sensitivity / 25;
            mShld = 80 + sensitivity / 5;
        } else {
            mWnd = 6 + sensitivity / 15;
            mShld = 100 + sensitivity / 3;
        }
        if (mReverse) ++ mWnd;
        mDeClick = sensitivity > 0;
        // The scans flag a click when the energy of mWnd errors exceeds (threshold / mShld)² ×
        // mWnd × (shoulder sum)². In other words, the mean square in the window beats (threshold ×
        // mean shoulder error)². At sensitivity 50 the threshold is about 4.24.
        mNormalThreshold = getThreshold(sensitivity);
        mNormalSrchFactor = mNormalThreshold / mShld;
        mNormalDetFactor = mNormalSrchFactor * mNormalSrchFactor * mWnd;
        // With two sub-channels the lower threshold is 0.5 below the normal one; with none the two
        // are equal.
        mLowerThreshold = mNormalThreshold - 0.25 * mNumSubChannels; // lower threshold for areas flagged by sub-channels
        mLowerSrchFactor = mLowerThreshold / mShld;
        mLowerDetFactor = mLowerSrchFactor * mLowerSrchFactor * mWnd;
        if (mNumSubChannels > 0) mSubChannel.setParameters(sensitivity);
        mDeCrackle = crackleSensitivity > 0;
        // The running average is about mean |e| / (1 − λ), so scaling the threshold by (1 − λ),
        // squaring it and multiplying by 4 compares e[k−1]² + 2e[k]² + e[k+1]² with 4 × (threshold
        // × mean |e|)². The 4 matches the weights 1 + 2 + 1.
        mKalFactor = getThreshold(crackleSensitivity);
        mKalFactor *= 1.0 - mKalmanLambda;
        mKalFactor = mKalFactor * mKalFactor * 4.0; // compared with weighted energy sum over 3 samples
        // Also drops the pending-repair count so that dePitch sees no stale runs.
        if (sensitivity == 0 && crackleSensitivity == 0) { // clear flags when both detectors are off
            mRepairsPending = 0;
            for (int jj = 0; jj < mBufferLength; jj++) mFlags[jj] = 0;
        }
    }

    /**
     * Runs one batch. Per frame it handles the output position, reads and stores the new frame,
     * then runs the excitation, pitch and Kalman stages at their lagged positions. After the
     * frames it runs the sub-band and one click scan, and it returns progress in input samples.
     */
    private int processSamples() {

        int kk, mm, prevLo, prevHi, lt, ht;
        int loBit, kalCheck, samplesOut;
        double sum;
        boolean crackle, loCrackle, hiCrackle;

        loCrackle = false;
        hiCrackle = false;
        prevHi = 0;

        // samplesOut is the batch size. For example, with the batch end at 1152 and mFrameCount at
        // 576 it is 576, and the last batch is cut at mLoopTotal.
        mBlockCount += PROCESS_LENGTH;
        samplesOut = Math.min(mBlockCount, mLoopTotal) - mFrameCount;
        while (mFrameCount < mLoopTotal) {
            if (mOutputCount >= 0) { // OK to write to output file
                // The output side checks two frames ahead of the output position. Entering a
                // flagged run there (bits 1, 4 or 16) retires one pending run counted by the
                // Kalman stage.
                if (mPitchCount > 0) { // looking for pitches
                    kk = (mOutputCount + 2) & mBufferMask;
                    if ((mFlags[kk] & 21) != 0) {
                        if (!mCheckingOut) {
                            mCheckingOut = true;
                            --mRepairsPending;
                        }
                    } else {
                        mCheckingOut = false;
                    }
                }
                // For MAX_REPAIR frames after noteManualRepair, each run seen ahead of the output
                // is located with mask 31. If any frame of it carries bit 32, its automatic bits
                // are cleared so it is not exported as an automatic repair.
                if (mManualRepairCount > 0) { // looking for manual repair
                    kk = (mOutputCount + 2) & mBufferMask;
                    if ((mFlags[kk] & 21) != 0) {
                        if (!mCheckingForManualRepair) {
                            mCheckingForManualRepair = true;
                            findRepair(kk, 31, mInfo); // check where manual repair occurs
                            loBit = 0;
                            kk = mInfo[0] & mBufferMask;
                            for (int jj = mInfo[0]; jj < mInfo[1]; jj++) {
                                if ((mFlags[kk] & 32) != 0) loBit = 1; // set if at least one sample already flagged
                                kk = (kk + 1) & mBufferMask;
                            }
                            if (loBit != 0) { // clear flags if overlapping existing manual repairs
                                kk = mInfo[0] & mBufferMask;
                                for (int jj = mInfo[0]; jj < mInfo[1]; jj++) {
                                    mFlags[kk] &= 234; // clear bits 0, 2 and 4 but not bit 5
                                    kk = (kk + 1) & mBufferMask;
                                }
                            }
                        }
                    } else {
                        mCheckingForManualRepair = false;
                    }
                    --mManualRepairCount;
                }
                // A run of frames with bit 1 or 4 is copied out from its first frame. At the first
                // clear frame it goes to mProcess, unless it overflowed or a manual repair
                // cancelled it. Frames with bit 16 are reported one by one instead.
                if (!mWavelet) { // no splitting filter 
                    kk = mOutputCount & mBufferMask;
                    mm = mOutputCount;
                    if ((mFlags[kk] & 16) != 0) { // removed pitch
                        mProcess.markDePitch(mChannel, mm);
                    } else if ((mFlags[kk] & 5) != 0) {
                        if (!mExportingRepair) { // start exporting repair to file
                            mFirstExport = mm;
                            mExportingRepair = true;
                        }
                        // Indices are relative to the run start. Once a run passes MAX_REPAIR
                        // frames, later frames are dropped and the whole export is cancelled when
                        // the run ends.
                        if (mm - mFirstExport < MAX_REPAIR) {
                            mExportSamples[mm - mFirstExport] = mLoSamples[kk]; // save sample
                            mExportFlags[mm - mFirstExport] = mFlags[kk] & 69; // repair bits only
                        } else { // give up exporting
                            mCancelExport = true;
                        }
                    } else if (mExportingRepair) { // finished exporting repair to file
                        mExportingRepair = false;
                        if (!mCancelExport) {
                            mProcess.exportRepair(mChannel, mFirstExport, mm, mExportSamples, mExportFlags);
                        }
                        mCancelExport = false;
                    }
                } else { // with splitting filter
                    // Each frame yields two output samples starting at 2 × mOutputCount. Synthesis
                    // needs this frame and the next one (kalCheck), so bits on either frame count.
                    kk = mOutputCount & mBufferMask;
                    kalCheck = (kk + 1) & mBufferMask;
                    mm = 2 * mOutputCount;
                    if ((mFlags[kk] & 16) != 0 || (mFlags[kalCheck] & 16) != 0) { // removed pitch
                        mProcess.markDePitch(mChannel, mm++);
                        mProcess.markDePitch(mChannel, mm);
                    } else if ((mFlags[kk] & 69) != 0 || (mFlags[kalCheck] & 69) != 0) {
                        // Inverse transform: output sample 2k comes from fl3 and fh3 on frame k
                        // plus fl5 and fh5 on frame k+1, and sample 2k+1 from fl2, fh2, fl4 and
                        // fh4.
                        lt = (int) (fl3 * mLoSamples[kk] + fh3 * mHiSamples[kk] + fl5 * mLoSamples[kalCheck] + fh5 * mHiSamples[kalCheck]);
                        if (lt >= 0) lt++; // fudge to prevent errors caused by truncation in integer division
                        ht = (int) (fl2 * mLoSamples[kk] + fh2 * mHiSamples[kk] + fl4 * mLoSamples[kalCheck] + fh4 * mHiSamples[kalCheck]);
                        if (ht >= 0) ht++;
                        // kalCheck now holds the merged repair bits of both frames, and that value
                        // is stored for both output samples.
                        kalCheck = mFlags[kk] & 69 | mFlags[kalCheck] & 69;
                        if (!mExportingRepair) {
                            mFirstExport = mm;
                            mExportSamples[0] = lt;
                            mExportFlags[0] = kalCheck;
                            mExportSamples[1] = ht;
                            mExportFlags[1] = kalCheck;
                            mExportingRepair = true;
                        } else if (mExportingRepair) {
                            // Later pairs land at mm − mFirstExport and the slot after it, and the
                            // ++mm keeps mm on the second sample of the pair.
                            if (mm - mFirstExport < MAX_REPAIR) {
                                mExportSamples[mm - mFirstExport] = lt;
                                mExportFlags[mm - mFirstExport] = kalCheck;
                                mExportSamples[++mm - mFirstExport] = ht;
                                mExportFlags[mm - mFirstExport] = kalCheck;
                            } else { // give up exporting
                                mCancelExport = true;
                            }
                        }
                    } else if (mExportingRepair) { // finished exporting repair to file
                        mExportingRepair = false;
                        if (!mCancelExport) {
                            mProcess.exportRepair(mChannel, mFirstExport, mm, mExportSamples, mExportFlags);
                        }
                        mCancelExport = false;
                    }
                }
            }
            // Each frame consumes one input sample, or two in wavelet mode. mReadCount wraps
            // through the caller's ring with mSuperBufferMask.
            if (mFrameCount < mNumberOfFrames) {
                prevLo = mSmpl;
                mSmpl = mSamples[(mReadCount++) & mSuperBufferMask];
                if (mWavelet) {
                    prevHi = mSmph;
                    mSmph = mSamples[(mReadCount++) & mSuperBufferMask];
                }
            } else { // ignore trailing samples from original file - but process data already buffered
                prevLo = mSmpl;
                prevHi = mSmph;
                mSmpl = 0;
                mSmph = 0;
            }
            kk = mFrameCount & mBufferMask;
            // Frame f combines the previous pair and the current pair, four consecutive input
            // samples, so the bands run at half the input rate. Rounding goes half away from zero,
            // so −2.5 becomes −3.
            if (mWavelet) { // split leading and trailing samples
                sum = hl1 * prevLo + hl2 * prevHi + hl3 * mSmpl + hl4 * mSmph;
                if (sum >= 0.0) {
                    lt = (int) (sum + 0.5); // round to nearest integer
                } else {
                    lt = (int) (sum - 0.5); // round to nearest integer
                }
                mLoSamples[kk] = lt;
                mLoOriginal[kk] = lt;
                sum = hh1 * prevLo + hh2 * prevHi + hh3 * mSmpl + hh4 * mSmph;
                if (sum >= 0.0) {
                    ht = (int) (sum + 0.5); // round to nearest integer
                } else {
                    ht = (int) (sum - 0.5); // round to nearest integer
                }
                mHiSamples[kk] = ht;
                mHiOriginal[kk] = ht;
            } else {
                mLoSamples[kk] = mSmpl;
                mLoOriginal[kk] = mSmpl;
            }
            // The slot being reused held frame mFrameCount − mBufferLength, and its bits are
            // discarded with it.
            mFlags[kk] = 0;
            // All stage counters advance together, which keeps each lag from mFrameCount fixed.
            ++mFrameCount;
            ++mOutputCount;
            ++mCurrOffset;
            ++mExcitCount;
            ++mKalmanCount;
            ++mPitchCount;
            // mExcitCount is mFrameCount − 384 − delay, so this fires when that is a multiple of
            // 256. kk is then 256n + 128, and generateExcitation refreshes exactly block [256n,
            // 256n + 256), whose 512-frame fit ends at frame mFrameCount − delay − 1.
            if ((mExcitCount & BLOCK_MASK) == 0) {
                if (mExcitCount >= 0) {
                    kk = mFrameCount - mExcitOffset;
                    generateExcitation(mLoSamples, kk, kk, mLoFwdExcit, mLoBckExcit, mLoRefCoeffs);
                    if (mWavelet) {
                        generateExcitation(mHiSamples, kk, kk, mHiFwdExcit, mHiBckExcit, mHiRefCoeffs);
                    }
                }
            }
            // On entering a flagged run at the pitch position, dePitch runs once for that run, but
            // only while more than four runs are pending.
            if (mPitchCount >= 0) {
                if ((mFlags[mPitchCount & mBufferMask] & 21) != 0) {
                    if (!mPitchCheck) {
                        mPitchCheck = true;
                        if (mRepairsPending > 4) dePitch();
                    }
                } else {
                    mPitchCheck = false;
                }
            }
            // Runs for mKalmanCount from 0 to mNumberOfFrames + 63. The last 64 steps only flush
            // the state ring back into the samples.
            if (mKalmanCount >= 0 && mKalmanCount < mKalmanLimit) {
                // At each block boundary the predictor switches to the coefficients of the block
                // holding mKalmanCount. For example, 512 with mCoeffLength 320 reads slot 10 × 2 %
                // 320 = 20.
                if ((mKalmanCount & BLOCK_MASK) == 0) { // calculate new coefficients
                    kk = LPC_LENGTH * (mKalmanCount / BLOCK_LENGTH)  % mCoeffLength;
                    burgCoeff(LPC_LENGTH, mLoRefCoeffs, kk, mLoKalmanCoeffs);
                    mLoKalmanCount[2] = -LPC_LENGTH;
                    if (mWavelet) {
                        burgCoeff(LPC_LENGTH, mHiRefCoeffs, kk, mHiKalmanCoeffs);
                        mHiKalmanCount[2] = -LPC_LENGTH;
                    }
                }
                // The ring entry about to be overwritten holds frame mKalmanCount − 64 after up to
                // 64 revisions. Its rounded value replaces the stored sample and sets bit 4 only
                // if it changed.
                kalCheck = mKalmanCount & KALMAN_MASK;
                if (mKalmanCount >= KALMAN_LENGTH) { // check if repair necessary
                    kk = (mKalmanCount - KALMAN_LENGTH) & mBufferMask;
                    if (mLoKalmanState[kalCheck] >= 0.0) {
                        mm = (int) (mLoKalmanState[kalCheck] + 0.5); // round to nearest integer
                    } else {
                        mm = (int) (mLoKalmanState[kalCheck] - 0.5); // round to nearest integer
                    }
                    if (mm != mLoSamples[kk]) {
                        mLoSamples[kk] = mm;
                        mFlags[kk] |= 4;
                    }
                    if (mWavelet) {
                        if (mHiKalmanState[kalCheck] >= 0.0) {
                            mm = (int) (mHiKalmanState[kalCheck] + 0.5); // round to nearest integer
                        } else {
                            mm = (int) (mHiKalmanState[kalCheck] - 0.5); // round to nearest integer
                        }
                        if (mm != mHiSamples[kk]) {
                            mHiSamples[kk] = mm;
                            mFlags[kk] |= 4;
                        }
                    }
                    // Counts each run once, on its first flagged frame at this position.
                    if ((mFlags[kk] & 69) != 0) {
                        if (!mCheckingIn) {
                            ++mRepairsPending;
                            mCheckingIn = true;
                        }
                    } else {
                        mCheckingIn = false;
                    }
                }
                kk = mKalmanCount & mBufferMask;
                // Stores the new observation, then adds its forward error to the exponentially
                // weighted sum.
                mLoKalmanState[kalCheck] = mLoSamples[kk];
                mLoKalmanAverage = mKalmanLambda * mLoKalmanAverage + mLoFwdExcit[kk];
                if (mWavelet) {
                    mHiKalmanState[kalCheck] = mHiSamples[kk];
                    mHiKalmanAverage = mKalmanLambda * mHiKalmanAverage + mHiFwdExcit[kk];
                }
                if (mDeCrackle) {

                    // excitation energy around the current sample, current sample weighted double
                    mm = (mKalmanCount - 1) & mBufferMask;
                    lt = (mKalmanCount + 1) & mBufferMask;
                    crackle = mLoFwdExcit[mm] * mLoFwdExcit[mm] + mLoFwdExcit[lt] * mLoFwdExcit[lt]
                              + 2.0 * mLoFwdExcit[kk] * mLoFwdExcit[kk] > mKalFactor * mLoKalmanAverage * mLoKalmanAverage;
                    // A crackle within mEdge frames of the start is not acted on. A crackle sample
                    // adds LPC_LENGTH to the balance, and each clean one subtracts 1.
                    if (crackle && mKalmanCount > mEdge) {
                        loCrackle = true;
                        mLoKalmanCount[2] += LPC_LENGTH; // force new coefficients when finished repair
                    } else {
                        loCrackle = false;
                        --mLoKalmanCount[2]; // force new coefficients only after enough samples taken from outside crackle
                    }
                    if (mWavelet) {
                        crackle = mHiFwdExcit[mm] * mHiFwdExcit[mm] + mHiFwdExcit[lt] * mHiFwdExcit[lt]
                                  + 2.0 * mHiFwdExcit[kk] * mHiFwdExcit[kk] > mKalFactor * mHiKalmanAverage * mHiKalmanAverage;
                        if (crackle && mKalmanCount > mEdge) {
                            hiCrackle = true;
                            mHiKalmanCount[2] += LPC_LENGTH;
                        } else {
                            hiCrackle = false;
                            --mHiKalmanCount[2];
                        }
                        // In wavelet mode a crackle in either band counts for both, so the bands
                        // are repaired over the same frames.
                        loCrackle |= hiCrackle;
                        hiCrackle = loCrackle;
                    }
                }
                // A crackle sample is replaced by its prediction. Afterwards LPC_LENGTH + 1 clean
                // samples are fed in as observations while count[0] runs down to zero.
                if (loCrackle) {
                    kalmanStep(true, mLoKalmanCount, kalCheck, mLoKalmanState, mLoKalmanP, mLoKalmanCoeffs);
                } else if (mLoKalmanCount[0] > 0) { // flag is number of repair samples
                    kalmanStep(false, mLoKalmanCount, kalCheck, mLoKalmanState, mLoKalmanP, mLoKalmanCoeffs);
                    // Example: three crackle frames right after a block start, then the 11
                    // trailing frames, leave the balance at −10 + 30 − 11 = 9. Since that is above
                    // zero, excitation and coefficients are refitted from the repaired data.
                    if (mLoKalmanCount[0] == 0 && mLoKalmanCount[2] > 0) { // number good samples greater than coefficient length, so done repairing crackle
                        generateExcitation(mLoSamples, mKalmanCount - LPC_LENGTH, mKalmanCount,
                                           mLoFwdExcit, mLoBckExcit, mLoRefCoeffs);
                        kk = LPC_LENGTH * ((mKalmanCount - BLOCK_LENGTH + 1) / BLOCK_LENGTH)  % mCoeffLength;
                        burgCoeff(LPC_LENGTH, mLoRefCoeffs, kk, mLoKalmanCoeffs);
                        mLoKalmanCount[2] = -LPC_LENGTH; // ignore excitation until enough samples taken from inside repair
                    }
                }
                if (mWavelet) {
                    if (hiCrackle) {
                        kalmanStep(true, mHiKalmanCount, kalCheck, mHiKalmanState, mHiKalmanP, mHiKalmanCoeffs);
                    } else if (mHiKalmanCount[0] > 0) { // flag is number of repair samples
                        kalmanStep(false, mHiKalmanCount, kalCheck, mHiKalmanState, mHiKalmanP, mHiKalmanCoeffs);
                        if (mHiKalmanCount[0] == 0 && mHiKalmanCount[2] > 0) {
                            generateExcitation(mHiSamples, mKalmanCount - LPC_LENGTH, mKalmanCount,
                                               mHiFwdExcit, mHiBckExcit, mHiRefCoeffs);
                            kk = LPC_LENGTH * ((mKalmanCount - BLOCK_LENGTH + 1) / BLOCK_LENGTH)  % mCoeffLength;
                            burgCoeff(LPC_LENGTH, mHiRefCoeffs, kk, mHiKalmanCoeffs);
                            mHiKalmanCount[2] = -LPC_LENGTH;
                        }
                    }
                }
            }
            --samplesOut;
            // A batch runs past its size while an export is open, so each exported run is handed
            // over within the same batch.
            if (samplesOut <= 0 && !mExportingRepair) break;
        }
        // The sub-band and the click scan run once per batch, after all new frames are stored.
        if (mNumSubChannels > 0) mSubChannel.processSamples();
        if (mReverse) {
            deClickBck();
        } else {
            deClickFwd();
        }
        // Progress in input samples. The final batch reports mNumberOfSamples + sFilterLength.
        if (mFrameCount == mLoopTotal) {
            return mNumberOfSamples + sFilterLength;
        } else if (mWavelet) {
            return 2 * mFrameCount;
        } else {
            return mFrameCount;
        }
    }

    /**
     * Builds an exportable repair for input-sample range [info[0], info[1]) straight from
     * mSamples, writing values into samples and 1 into each flags entry it fills. It rejects empty
     * ranges or ones longer than MAX_REPAIR. In wavelet mode, samples needs 2 × (merged frame
     * range + 3) + 1 entries.
     */
    public final boolean constructRepair(int[] info, int[] samples, int[] flags) {
        int kk, pos, aa0, aa, bb0, bb;

        if (info[1] <= info[0] || info[1] - info[0] > MAX_REPAIR) return false; // explicitly exclude empty or over-long repairs
        info2LoHiInfo(info);
        if (mWavelet) {
            // Recomputes both bands from raw input starting MAX_SAMPLE frames before the range and
            // ending MAX_SAMPLE frames after it, enough for the largest Burg window on either
            // side. pos is even before each pair is read, so pos + 1 never passes
            // mSuperBufferMask.
            kk = (mHiInfo[0] - MAX_SAMPLE - 1) & mBufferMask;
            pos = (2 * (mHiInfo[0] - MAX_SAMPLE - 1)) & mSuperBufferMask;
            aa0 = mSamples[pos++];
            aa = mSamples[pos];
            for (int ii = 0; ii < mLoInfo[1] - mHiInfo[0] + 2 * MAX_SAMPLE; ii++) {
                kk = (kk + 1) & mBufferMask;
                pos = (pos + 1) & mSuperBufferMask;
                bb0 = aa0;
                bb = aa;
                aa0 = mSamples[pos++];
                aa = mSamples[pos];
                mLoTemp[kk] = (int) (hl1 * bb0 + hl2 * bb + hl3 * aa0 + hl4 * aa);
                mHiTemp[kk] = (int) (hh1 * bb0 + hh2 * bb + hh3 * aa0 + hh4 * aa);
            }
            constructRepair(mLoTemp, mBufferMask, mLoInfo, mLoFixed);
            constructRepair(mHiTemp, mBufferMask, mHiInfo, mHiFixed);
            // The output is interleaved from frame aa0 − 1, so frame f's low value sits at 2(f −
            // aa0 + 1) + bb0. For an odd info[0], everything shifts by one and slot 0 keeps the
            // raw sample at info[0].
            aa0 = Math.min(mLoInfo[0], mHiInfo[0]);
            aa = Math.max(mLoInfo[1], mHiInfo[1]);
            bb0 = 0;
            if (2 * (info[0] / 2) != info[0]) { // info[0] is odd number
                bb0 = 1; // so output is offset by one sample
                samples[0] = mSamples[info[0] & mSuperBufferMask]; // copy final good sample to export array
            }
            kk = (aa0 - 1) & mBufferMask;
            bb = bb0;
            for (int ii = 0; ii < aa - aa0 + 3; ii++) {
                samples[bb++] = mLoTemp[kk];
                samples[bb++] = mHiTemp[kk];
                kk = (kk + 1) & mBufferMask;
            }
            // Pre-incrementing by 2 puts the first fixed value at 2(mLoInfo[0] − aa0) + 2 + bb0,
            // which is the low slot of frame mLoInfo[0]; the high band is one slot further.
            bb = 2 * (mLoInfo[0] - aa0) + bb0; // insert repaired samples
            for (int ii = 0; ii < mLoInfo[1] - mLoInfo[0]; ii++) {
                samples[bb += 2] = mLoFixed[ii];
            }
            bb = 2 * (mHiInfo[0] - aa0) + 1 + bb0;
            for (int ii = 0; ii < mHiInfo[1] - mHiInfo[0]; ii++) {
                samples[bb += 2] = mHiFixed[ii];
            }
            bb = bb0;
            // Synthesis runs in place from left to right. Each step reads its own pair and the
            // next one but overwrites only its own, so the pair still to be read is intact.
            for (int ii = 0; ii < aa - aa0 + 2; ii++) { // low and high-pass reconstruction
                kk = (int) (fl2 * samples[bb] + fh2 * samples[bb + 1] + fl4 * samples[bb + 2] + fh4 * samples[bb + 3]);
                samples[bb] = (int) (fl3 * samples[bb] + fh3 * samples[bb + 1] + fl5 * samples[bb + 2] + fh5 * samples[bb + 3]);
                flags[bb] = 1;
                samples[bb + 1] = kk;
                flags[bb + 1] = 1;
                bb += 2;
            }
            return true;
        } else {
            // Single band: the repair is built directly in the input ring using the super-buffer
            // mask, and the output starts at info[0].
            constructRepair(mSamples, mSuperBufferMask, mLoInfo, mLoFixed);
            for (int ii = 0; ii < info[1] - info[0]; ii++) {
                samples[ii] = mLoFixed[ii];
                flags[ii] = 1;
            }
            return true;
        }
    }

    /**
     * Band frames still in the ring get bit 32, with the start clamped to the oldest buffered
     * frame. Output checks are then armed for MAX_REPAIR frames so that automatic runs overlapping
     * the manual one are not exported.
     */
    public final void noteManualRepair(int[] info) {
        int kk;

        info2LoHiInfo(info);
        mLoInfo[0] = Math.max(mLoInfo[0], mFrameCount - mBufferLength + 1);
        if (mLoInfo[1] > mLoInfo[0]) {
            mManualRepairCount = MAX_REPAIR; // keep checking output for manual repairs for a while
            kk = mLoInfo[0] & mBufferMask;
            for (int ii = 0; ii < mLoInfo[1] - mLoInfo[0]; ii++) {
                mFlags[kk] |= 32; // mark manually repaired areas
                kk = (kk + 1) & mBufferMask;
            }
        }
        // kk is the oldest buffered position in input samples. A manual range that starts at or
        // before it and ends at or after the export start cancels the open export.
        if (mExportingRepair) { // check overlap with the repair being exported
            kk = mFrameCount - mBufferLength;
            if (mWavelet) kk *= 2;
            if (info[0] <= kk && info[1] >= mFirstExport) mCancelExport = true; // overlap; cancel export
        }
    }

    /**
     * Clears bit 32 over the buffered part of the range. The same overlap test as in
     * noteManualRepair lets the open export go out again.
     */
    public final void noteManualUndo(int[] info) {
        int kk;

        info2LoHiInfo(info);
        mLoInfo[0] = Math.max(mLoInfo[0], mFrameCount - mBufferLength + 1);
        if (mLoInfo[1] > mLoInfo[0]) {
            kk = mLoInfo[0] & mBufferMask;
            for (int ii = 0; ii < mLoInfo[1] - mLoInfo[0]; ii++) {
                mFlags[kk] &= 223; // reset flags for undo
                kk = (kk + 1) & mBufferMask;
            }
        }
        if (mExportingRepair) { // check overlap with the repair being exported
            kk = mFrameCount - mBufferLength;
            if (mWavelet) kk *= 2;
            if (info[0] <= kk && info[1] >= mFirstExport) mCancelExport = false; // overlap; allow export again
        }
    }

    /**
     * Walks cur forward through the band, keeping sliding sums of the error windows around it.
     * When a click opens and closes, it finds the click's edges, asks analyzeBadSamples for a
     * repair, aligns the bands and applies the repair.
     */
    private void deClickFwd() { // search forwards - normal de-clicking

        int ii, jj, kk, mm, pre, cur, post, preStart;
        boolean settled, loClick, hiClick, loIdle, hiIdle, loRepairing, hiRepairing;
        double loEdgeExcit, hiEdgeExcit;
        int loStart, hiStart, loEnd, hiEnd, aa0, aa, bb0, bb;

        settled = true;
        loIdle = true;
        hiIdle = true;
        loRepairing = false;
        hiRepairing = false;
        loEdgeExcit = 0.0;
        hiEdgeExcit = 0.0;
        loStart = 0;
        loEnd = 0;
        hiStart = 0;
        hiEnd = 0;
        // Example: with cur at 10000 and the last repair at 9800, the scan steps back 10000 − 9800
        // + 384 = 584 frames, unless that pushes mCurrOffset past mMaxOffset. Clearing mLastRepair
        // makes sure each repair causes at most one rescan.
        cur = mFrameCount - mCurrOffset;
        if (mLastRepair < mLoopTotal) { // rescan area before that last repaired
            mRescanCount = cur - mLastRepair + RESCAN_LENGTH;
            mCurrOffset += mRescanCount;
            if (mCurrOffset > mMaxOffset) {
                mRescanCount -= mCurrOffset - mMaxOffset;
                mCurrOffset = mMaxOffset;
            }
            cur = mFrameCount - mCurrOffset;
            mLastRepair = mLoopTotal;
            mCacheInited = false;
        }
        // Stops mMinOffset frames behind the newest frame, but an open click (settled false) keeps
        // the scan going into the lookahead until the click is finished.
        while (mCurrOffset > mMinOffset || !settled) { // finish any click already found
            --mCurrOffset;
            --mRescanCount;
            ++cur;
            if (!mDeClick) {
                mCacheInited = false;
            } else {
                // Windows around cur: the pre-shoulder (preStart, pre] sums mShld forward errors,
                // the click window (pre, cur] sums mWnd squared forward errors, and the
                // post-shoulder (cur, post] sums mShld backward errors.
                post = cur + mShld;
                pre = cur - mWnd;
                preStart = pre - mShld;
                // Moving cur by one moves every window by one, so each sum drops the element that
                // leaves and adds the one that enters. A repair clears the cache because it
                // rewrites the errors.
                if (mCacheInited) { // add and subtract elements from running sums to reduce addition and multiplication
                    ii = preStart & mBufferMask;
                    jj = pre & mBufferMask;
                    kk = cur & mBufferMask;
                    mm = post & mBufferMask;
                    mLoPreAv -= mLoFwdExcit[ii];
                    mLoPreAv += mLoFwdExcit[jj];
                    mLoPeak -= mLoFwdExcit[jj] * mLoFwdExcit[jj];
                    mLoPeak += mLoFwdExcit[kk] * mLoFwdExcit[kk];
                    mLoPostAv -= mLoBckExcit[kk];
                    mLoPostAv += mLoBckExcit[mm];
                    if (mWavelet) {
                        mHiPreAv -= mHiFwdExcit[ii];
                        mHiPreAv += mHiFwdExcit[jj];
                        mHiPeak -= mHiFwdExcit[jj] * mHiFwdExcit[jj];
                        mHiPeak += mHiFwdExcit[kk] * mHiFwdExcit[kk];
                        mHiPostAv -= mHiBckExcit[kk];
                        mHiPostAv += mHiBckExcit[mm];
                    }
                } else { // calculate from scratch
                    mCacheInited = true;
                    mLoPreAv = 0.0;
                    mLoPeak = 0.0;
                    mLoPostAv = 0.0;
                    for (ii = preStart + 1; ii <= pre; ii++) { // pre-signal
                        jj = ii & mBufferMask;
                        mLoPreAv += mLoFwdExcit[jj];
                    }
                    for (ii = pre + 1; ii <= cur; ii++) { // putative click - work out peak
                        jj = ii & mBufferMask;
                        mLoPeak += mLoFwdExcit[jj] * mLoFwdExcit[jj];
                    }
                    for (ii = cur + 1; ii <= post; ii++) { // post-signal
                        jj = ii & mBufferMask;
                        mLoPostAv += mLoBckExcit[jj];
                    }
                    if (mWavelet) {
                        mHiPreAv = 0.0;
                        mHiPeak = 0.0;
                        mHiPostAv = 0.0;
                        for (ii = preStart + 1; ii <= pre; ii++) { // pre-signal
                            jj = ii & mBufferMask;
                            mHiPreAv += mHiFwdExcit[jj];
                        }
                        for (ii = pre + 1; ii <= cur; ii++) { // putative click - work out peak
                            jj = ii & mBufferMask;
                            mHiPeak += mHiFwdExcit[jj] * mHiFwdExcit[jj];
                        }
                        for (ii = cur + 1; ii <= post; ii++) { // post-signal
                            jj = ii & mBufferMask;
                            mHiPostAv += mHiBckExcit[jj];
                        }
                    }
                }
            }

            if (mDeClick) {
                // Factors are chosen only while no click is open, from the bits of the frame where
                // the click is first seen, so one click keeps one pair of factors.
                if (settled) {
                    if ((mFlags[cur & mBufferMask] & 64) == 0) {
                        mDetFactor = mNormalDetFactor;
                        mSrchFactor = mNormalSrchFactor;
                    } else {
                        mDetFactor = mLowerDetFactor;
                        mSrchFactor = mLowerSrchFactor;
                    }
                }
                // Written as !(a <= b), so a NaN sum also counts as a click.
                loClick = !(mLoPeak <= mDetFactor * mLoPreAv * mLoPreAv);
                hiClick = mWavelet && !(mHiPeak <= mDetFactor * mHiPreAv * mHiPreAv);
                
                // Start search: from cur − mWnd, move forward at most 2·mWnd frames until an error
                // exceeds threshold × mean pre-shoulder error. If none does, loStart ends at cur +
                // mWnd.
                if (loClick && !loRepairing) { // look for start of click
                    settled = false;
                    if (loIdle) { // start not yet found
                        loStart = cur - mWnd;
                        ii = loStart;
                        for (jj = 0; jj < 2 * mWnd; jj++) {
                            ii = (ii + 1) & mBufferMask;
                            if (mLoFwdExcit[ii] > mSrchFactor * mLoPreAv) break;
                            ++loStart;
                        }
                        loRepairing = true;
                        loIdle = false;
                    }
                }
                if (hiClick && !hiRepairing) { // look for start of click
                    settled = false;
                    if (hiIdle) { // start not yet found
                        hiStart = cur - mWnd;
                        ii = hiStart;
                        for (jj = 0; jj < 2 * mWnd; jj++) {
                            ii = (ii + 1) & mBufferMask;
                            if (mHiFwdExcit[ii] > mSrchFactor * mHiPreAv) break;
                            ++hiStart;
                        }
                        hiRepairing = true;
                        hiIdle = false;
                    }
                }
                // A click closes when the test fails or after BLOCK_LENGTH frames. The
                // post-shoulder sum at that moment is the reference for locating the end.
                if (loRepairing && (!loClick || cur > loStart + BLOCK_LENGTH)) { // click over or too long
                    loRepairing = false;
                    loEdgeExcit = mLoPostAv; // save following average excitation
                    loEnd = cur;
                }
                if (hiRepairing && (!hiClick || cur > hiStart + BLOCK_LENGTH)) {
                    hiRepairing = false;
                    hiEdgeExcit = mHiPostAv;
                    hiEnd = cur;
                }
                if ((loIdle && hiIdle) || hiRepairing || loRepairing) continue; // keep looking

                // End search: from max(loStart + 1, loEnd) + mWnd, step back at most 2·mWnd
                // frames, never reaching loStart, until a backward error exceeds mSrchFactor ×
                // loEdgeExcit.
                if (loStart > 0) { // low channel positions saved
                    ii = Math.max(loStart + 1, loEnd) + mWnd;
                    jj = Math.max(loStart + 1, ii - 2 * mWnd);
                    kk = ii;
                    loEnd = ii;
                    for (mm = ii; mm > jj; mm--) { // search back for end of click
                        kk = (kk - 1) & mBufferMask;
                        if (mLoBckExcit[kk] > mSrchFactor * loEdgeExcit) break;
                        --loEnd;
                    }
                } else {
                    loIdle = true;
                }

                if (hiStart > 0) { // high channel positions saved
                    ii = Math.max(hiStart + 1, hiEnd) + mWnd;
                    jj = Math.max(hiStart + 1, ii - 2 * mWnd);
                    kk = ii;
                    hiEnd = ii;
                    for (mm = ii; mm > jj; mm--) {
                        kk = (kk - 1) & mBufferMask;
                        if (mHiBckExcit[kk] > mSrchFactor * hiEdgeExcit) break;
                        --hiEnd;
                    }
                } else {
                    hiIdle = true;
                }

                if (mWavelet && loIdle && !hiIdle) { // use high channel click for low channel
                    loStart = hiStart;
                    loEnd = hiEnd;
                    loIdle = false;
                }

                if (!loIdle) {
                    analyzeBadSamples(mLoSamples, loStart, loEnd, mLoInfo, mLoFixed);
                } else {
                    mLoInfo[0] = cur; // return zero-length repair to indicate no click found
                    mLoInfo[1] = mLoInfo[0];
                }

                // The high band can only repair where it has samples, so it borrows the low band's
                // finished range, with the end made inclusive.
                if (mWavelet && mLoInfo[1] > mLoInfo[0] && hiIdle) { // use low channel repair for high channel
                    hiStart = mLoInfo[0];
                    hiEnd = mLoInfo[1] - 1;
                    hiIdle = false;
                }

                if (!hiIdle) {
                    analyzeBadSamples(mHiSamples, hiStart, hiEnd, mHiInfo, mHiFixed);
                } else {
                    mHiInfo[0] = cur;
                    mHiInfo[1] = mHiInfo[0];
                }

                // Mapping to input samples and back makes both band ranges the union of the two. A
                // band whose range changed needs its fixed values rebuilt for the new range.
                if (mWavelet) {
                    aa0 = mLoInfo[0]; // save; can get corrupted by the next routine
                    bb0 = mHiInfo[0];
                    aa = mLoInfo[1];
                    bb = mHiInfo[1];
                    loHiInfo2Info(mInfo);
                    info2LoHiInfo(mInfo); // make sure lo and hi repaired areas run the same length of time
                    if (mLoInfo[0] != aa0 || mLoInfo[1] != aa) {
                        constructRepair(mLoSamples, mBufferMask, mLoInfo, mLoFixed);
                    }
                    if (mHiInfo[0] != bb0 || mHiInfo[1] != bb) {
                        constructRepair(mHiSamples, mBufferMask, mHiInfo, mHiFixed);
                    }
                }

                loIdle = true;
                hiIdle = true;
                settled = true;

                // Repairs that start within mEdge frames of the beginning or end within mEdge
                // frames of the end of the file are skipped. Zeroing the starts marks that no
                // click positions are held.
                if (mLoInfo[1] > mLoInfo[0] && mLoInfo[0] > mEdge && mLoInfo[1] < mNumberOfFrames - mEdge) {
                    loStart = 0;
                    hiStart = 0;
                    applyRepair();
                }
            }
        }
    }

    /**
     * Mirror of deClickFwd. cur walks backward from the newest scan position, the click test is
     * referenced to the post-shoulder, and the click end is found first and its start afterwards.
     */
    private void deClickBck() { // search backwards - normal de-clicking

        int ii, jj, kk, mm, cur, post, postEnd, preStart, limit;
        boolean settled, loClick, hiClick, loIdle, hiIdle, loRepairing, hiRepairing;
        double loEdgeExcit, hiEdgeExcit;
        int loStart, hiStart, loEnd, hiEnd, aa0, aa, bb0, bb;

        settled = true;
        loIdle = true;
        hiIdle = true;
        loRepairing = false;
        hiRepairing = false;
        loEdgeExcit = 0.0;
        hiEdgeExcit = 0.0;
        loStart = 0;
        loEnd = 0;
        hiStart = 0;
        hiEnd = 0;
        mCacheInited = false;
        // Each call restarts mMinOffset behind the newest frame and walks back 576 + 384 = 960
        // frames, plus however far an earlier repair lies behind, up to mMaxOffset. For example,
        // with mMinOffset 576 and no repair the limit is 1536.
        mCurrOffset = mMinOffset;
        cur = mFrameCount - mCurrOffset;
        limit = Math.min(mMinOffset + PROCESS_LENGTH + RESCAN_LENGTH
                         + Math.max(cur - PROCESS_LENGTH - mLastRepair, 0), mMaxOffset); // rescan area after last repaired
        // mRescanCount is negative only for the first PROCESS_LENGTH steps, which cover the newly
        // arrived frames, so only repairs there move mLastRepair and widen the next scan.
        mRescanCount = -PROCESS_LENGTH;
        mLastRepair = mLoopTotal;
        while (mCurrOffset < limit || !settled) { // finish any click already found
            ++mCurrOffset;
            ++mRescanCount;
            --cur;

            if (!mDeClick) {
                mCacheInited = false;
            } else {
                // Windows around cur: the click window [cur, post) of squared backward errors, the
                // post-shoulder [post, postEnd) of backward errors, and the pre-shoulder
                // [preStart, cur) of forward errors.
                post = cur + mWnd;
                postEnd = post + mShld;
                preStart = cur - mShld; // search from right to left
                if (mCacheInited) { // add and subtract elements from running sums to reduce addition and multiplication
                    ii = preStart & mBufferMask;
                    kk = cur & mBufferMask;
                    jj = post & mBufferMask;
                    mm = postEnd & mBufferMask;
                    mLoPreAv += mLoFwdExcit[ii];
                    mLoPreAv -= mLoFwdExcit[kk];
                    mLoPeak += mLoBckExcit[kk] * mLoBckExcit[kk];
                    mLoPeak -= mLoBckExcit[jj] * mLoBckExcit[jj];
                    mLoPostAv += mLoBckExcit[jj];
                    mLoPostAv -= mLoBckExcit[mm];
                    if (mWavelet) {
                        mHiPreAv += mHiFwdExcit[ii];
                        mHiPreAv -= mHiFwdExcit[kk];
                        mHiPeak += mHiBckExcit[kk] * mHiBckExcit[kk];
                        mHiPeak -= mHiBckExcit[jj] * mHiBckExcit[jj];
                        mHiPostAv += mHiBckExcit[jj];
                        mHiPostAv -= mHiBckExcit[mm];
                    }
                } else { // calculate from scratch
                    mCacheInited = true;
                    mLoPreAv = 0.0;
                    mLoPeak = 0.0;
                    mLoPostAv = 0.0;
                    for (ii = preStart; ii < cur; ii++) { // pre-signal
                        jj = ii & mBufferMask;
                        mLoPreAv += mLoFwdExcit[jj];
                    }
                    for (ii = cur; ii < post; ii++) { // putative click - work out peak
                        jj = ii & mBufferMask;
                        mLoPeak += mLoBckExcit[jj] * mLoBckExcit[jj];
                    }
                    for (ii = post; ii < postEnd; ii++) { // post-signal
                        jj = ii & mBufferMask;
                        mLoPostAv += mLoBckExcit[jj];
                    }
                    if (mWavelet) {
                        mHiPreAv = 0.0;
                        mHiPeak = 0.0;
                        mHiPostAv = 0.0;
                        for (ii = preStart; ii < cur; ii++) { // pre-signal
                            jj = ii & mBufferMask;
                            mHiPreAv += mHiFwdExcit[jj];
                        }
                        for (ii = cur; ii < post; ii++) { // putative click - work out peak
                            jj = ii & mBufferMask;
                            mHiPeak += mHiBckExcit[jj] * mHiBckExcit[jj];
                        }
                        for (ii = post; ii < postEnd; ii++) { // post-signal
                            jj = ii & mBufferMask;
                            mHiPostAv += mHiBckExcit[jj];
                        }
                    }
                }
            }

            if (mDeClick) {
                if (settled) {
                    if ((mFlags[cur & mBufferMask] & 64) == 0) {
                        mDetFactor = mNormalDetFactor;
                        mSrchFactor = mNormalSrchFactor;
                    } else {
                        mDetFactor = mLowerDetFactor;
                        mSrchFactor = mLowerSrchFactor;
                    }
                }
                // Here the reference is the post-shoulder sum, because the scan reaches a click
                // from its later side.
                loClick = !(mLoPeak <= mDetFactor * mLoPostAv * mLoPostAv);
                hiClick = mWavelet && !(mHiPeak <= mDetFactor * mHiPostAv * mHiPostAv);
                
                // End search: from cur + mWnd, step back at most 2·mWnd frames until a backward
                // error exceeds threshold × mean post-shoulder error.
                if (loClick && !loRepairing) { // look for end of click
                    settled = false;
                    if (loIdle) { // end not yet found
                        loEnd = cur + mWnd;
                        ii = loEnd;
                        for (jj = 0; jj < 2 * mWnd; jj++) {
                            ii = (ii - 1) & mBufferMask;
                            if (mLoBckExcit[ii] > mSrchFactor * mLoPostAv) break;
                            --loEnd;
                        }
                        loRepairing = true;
                        loIdle = false;
                    }
                }
                if (hiClick && !hiRepairing) { // look for end of click
                    settled = false;
                    if (hiIdle) { // end not yet found
                        hiEnd = cur + mWnd;
                        ii = hiEnd;
                        for (jj = 0; jj < 2 * mWnd; jj++) {
                            ii = (ii - 1) & mBufferMask;
                            if (mHiBckExcit[ii] > mSrchFactor * mHiPostAv) break;
                            --hiEnd;
                        }
                        hiRepairing = true;
                        hiIdle = false;
                    }
                }
                // A click closes when the test fails or after BLOCK_LENGTH frames. The
                // pre-shoulder sum then becomes the reference for locating the start.
                if (loRepairing && (!loClick || cur < loEnd - BLOCK_LENGTH)) { // click over or too long
                    loRepairing = false;
                    loEdgeExcit = mLoPreAv; // save preceding average excitation
                    loStart = cur;
                }
                if (hiRepairing && (!hiClick || cur < hiEnd - BLOCK_LENGTH)) {
                    hiRepairing = false;
                    hiEdgeExcit = mHiPreAv;
                    hiStart = cur;
                }
                if ((loIdle && hiIdle) || hiRepairing || loRepairing) continue; // keep looking

                // Start search: from min(loEnd − 1, loStart) − mWnd, step forward at most 2·mWnd
                // frames, stopping before loEnd − 1, until a forward error exceeds mSrchFactor ×
                // loEdgeExcit.
                if (loEnd > 0) { // low channel positions saved
                    ii = Math.min(loEnd - 1, loStart) - mWnd;
                    jj = Math.min(loEnd - 1, ii + 2 * mWnd);
                    kk = ii;
                    loStart = ii;
                    for (mm = ii; mm < jj; mm++) { // search forwards for start of click
                        kk = (kk + 1) & mBufferMask;
                        if (mLoFwdExcit[kk] > mSrchFactor * loEdgeExcit) break;
                        ++loStart;
                    }
                } else {
                    loIdle = true;
                }
                if (hiEnd > 0) { // hi channel positions saved
                    ii = Math.min(hiEnd - 1, hiStart) - mWnd;
                    jj = Math.min(hiEnd - 1, ii + 2 * mWnd);
                    kk = ii;
                    hiStart = ii;
                    for (mm = ii; mm < jj; mm++) {
                        kk = (kk + 1) & mBufferMask;
                        if (mHiFwdExcit[kk] > mSrchFactor * hiEdgeExcit) break;
                        ++hiStart;
                    }
                } else {
                    hiIdle = true;
                }

                if (mWavelet && loIdle && !hiIdle) { // use high channel click for low channel
                    loStart = hiStart;
                    loEnd = hiEnd;
                    loIdle = false;
                }

                if (!loIdle) {
                    analyzeBadSamples(mLoSamples, loStart, loEnd, mLoInfo, mLoFixed);
                } else {
                    mLoInfo[0] = cur;
                    mLoInfo[1] = mLoInfo[0];
                }
                if (mWavelet && mLoInfo[1] > mLoInfo[0] && hiIdle) { // use low channel repair for high channel
                    hiStart = mLoInfo[0];
                    hiEnd = mLoInfo[1] - 1;
                    hiIdle = false;
                }
                if (!hiIdle) {
                    analyzeBadSamples(mHiSamples, hiStart, hiEnd, mHiInfo, mHiFixed);
                } else {
                    mHiInfo[0] = cur;
                    mHiInfo[1] = mHiInfo[0];
                }

                if (mWavelet) {
                    aa0 = mLoInfo[0]; // save; can get corrupted by the next routine
                    bb0 = mHiInfo[0];
                    aa = mLoInfo[1];
                    bb = mHiInfo[1];
                    loHiInfo2Info(mInfo);
                    info2LoHiInfo(mInfo); // make sure lo and hi repaired areas run the same length of time
                    if (mLoInfo[0] != aa0 || mLoInfo[1] != aa) {
                        constructRepair(mLoSamples, mBufferMask, mLoInfo, mLoFixed);
                    }
                    if (mHiInfo[0] != bb0 || mHiInfo[1] != bb) {
                        constructRepair(mHiSamples, mBufferMask, mHiInfo, mHiFixed);
                    }
                }

                loIdle = true;
                hiIdle = true;
                settled = true;

                // As in the forward scan, edge repairs are skipped and zero starts mark that no
                // positions are held.
                if (mLoInfo[1] > mLoInfo[0] && mLoInfo[0] > mEdge && mLoInfo[1] < mNumberOfFrames - mEdge) {
                    loStart = 0;
                    hiStart = 0;
                    applyRepair();
                }
            }
        }
    }

    /**
     * Writes the fixed values, sets bit 1 and clears bit 16 over the low-band range, then refits
     * the errors so later tests see repaired data. Bits are kept on low-band indices only, since
     * the bands share one range in wavelet mode.
     */
    private void applyRepair() {

        int jj, kk;

        mCacheInited = false;
        kk = mLoInfo[0] & mBufferMask;
        for (jj = 0; jj < mLoInfo[1] - mLoInfo[0]; jj++) {
            mLoSamples[kk] = mLoFixed[jj];
            mFlags[kk] |= 1;
            mFlags[kk] &= 239; // reset de-pitch flag
            kk = (kk + 1) & mBufferMask;
        }
        generateExcitation(mLoSamples, mLoInfo[0], mLoInfo[1], mLoFwdExcit, mLoBckExcit, mLoRefCoeffs);
        // Records the repair for rescanning only outside the rescan part of a scan, so a rescan
        // never triggers another rescan.
        if (mRescanCount < 0) mLastRepair = Math.min(mLastRepair, mLoInfo[0]);
        if (mWavelet) {
            kk = mHiInfo[0] & mBufferMask;
            for (jj = 0; jj < mHiInfo[1] - mHiInfo[0]; jj++) {
                mHiSamples[kk] = mHiFixed[jj];
                kk = (kk + 1) & mBufferMask;
            }
            generateExcitation(mHiSamples, mHiInfo[0], mHiInfo[1], mHiFwdExcit, mHiBckExcit, mHiRefCoeffs);
            if (mRescanCount < 0) mLastRepair = Math.min(mLastRepair, mHiInfo[0]);
        }
    }

    /**
     * Looks for automatic repairs that recur at a steady period, which points to musical content
     * rather than clicks. If more than three periods hold such repairs, it puts back the original
     * samples for every run found.
     */
    private void dePitch() { // look for repairs repeating at a steady pitch and undo them

        int startBin, count, groups, aa, bb, cc, dd, kk, mm, ii, jj;
        double energy, rms, peak;

        count = 0;
        groups = 0;
        if (mCurrPitch == 0) { // no pitch currently being tracked
            startBin = 32;
            if (mWavelet) startBin = 16;
            // A 256-stage Burg fit over 768 original frames yields reflection coefficients. A
            // large one at lag L ≥ startBin suggests a period of L frames, and it is kept only if
            // peak × L^0.33 ≥ 13 × rms. For L = 100 that needs a peak of about 2.84 × rms.
            burg(mLoOriginal, mBufferMask, 3 * BLOCK_LENGTH, mPitchCount, BLOCK_LENGTH);
            energy = 0.0;
            for (ii = 0; ii < BLOCK_LENGTH; ii++) energy += wkm[ii] * wkm[ii];
            rms = Math.sqrt(energy / BLOCK_LENGTH);
            peak = 0.0;
            for (ii = startBin; ii < BLOCK_LENGTH; ii++) { // find largest reflection coefficient
                if (Math.abs(wkm[ii]) > peak) {
                    peak = Math.abs(wkm[ii]);
                    mCurrPitch = ii;
                }
            }
            if (peak * Math.pow(mCurrPitch, 0.33) < 13.0 * rms) {
                mCurrPitch = 0; // didn't find suitably large peak
            }
        }
        if (mCurrPitch > 0) { // have a pitch to check
            findRepair(mPitchCount, 31, mPitchData); // repair at current position
            // For example, with a period of 120 frames a run may be at most min(40, 30) = 30
            // frames long, and 768 / 120 gives 6 periods to search.
            aa = Math.min(mCurrPitch / 3, mCurrPitch / 6 + 10); // longest repair accepted as part of a pitch
            // A starting run longer than the limit ends the check without undoing anything, and
            // the tracked period is kept.
            if (mPitchData[1] - mPitchData[0] > aa) return;
            bb = Math.min(3 * BLOCK_LENGTH / mCurrPitch, 8);
            cc = mPitchData[0];
            dd = mPitchData[1];
            // Each step looks one period further along. The search window [kk, mm) is the last
            // span shifted by mCurrPitch, and cc and dd start inverted so that dd > cc only once a
            // run is found.
            for (jj = 0; jj < bb; jj++) { // step forwards one period at a time
                kk = cc + mCurrPitch;
                mm = dd + mCurrPitch;
                cc = mm;
                dd = kk;
                ii = mm;
                while (ii > kk) {
                    --ii;
                    findRepair(ii, 95, mInfo);
                    if (mInfo[1] <= mInfo[0] || mInfo[1] - mInfo[0] >= aa) continue;
                    ++count;
                    // Slot 0 holds the starting run and slots 1 to 9 the runs found. Capping count
                    // at 9 keeps index 2 × count + 1 within the 20 entries.
                    mPitchData[2 * count] = mInfo[0];
                    mPitchData[2 * count + 1] = mInfo[1];
                    cc = Math.min(cc, mInfo[0]);
                    dd = Math.max(dd, mInfo[1]);
                    ii = cc - 1; // continue search before this repair
                    if (groups > 5 || count == 9) break;
                }
                if (dd > cc) { // have found at least one repair in this period
                    ++groups;
                    // Compares the midpoint of the found span with the expected midpoint and
                    // nudges the period by one frame toward it.
                    if (kk + mm < cc + dd - 1) ++ mCurrPitch; // refine estimate of pitch
                    if (kk + mm > cc + dd + 1) -- mCurrPitch;
                } else {
                    cc = kk; // nothing found; try next period
                    dd = mm;
                }
                if (groups > 5 || count == 9) break;
            }
            if (count < 9) { // try going backwards from starting position
                cc = mPitchData[0];
                dd = mPitchData[1];
                for (jj = 0; jj < bb; jj++) {
                    kk = cc - mCurrPitch;
                    mm = dd - mCurrPitch;
                    cc = mm;
                    dd = kk;
                    ii = mm;
                    while (ii > kk) {
                        --ii;
                        findRepair(ii, 95, mInfo);
                        if (mInfo[1] <= mInfo[0] || mInfo[1] - mInfo[0] >= aa) continue;
                        ++count;
                        mPitchData[2 * count] = mInfo[0];
                        mPitchData[2 * count + 1] = mInfo[1];
                        cc = Math.min(cc, mInfo[0]);
                        dd = Math.max(dd, mInfo[1]);
                        ii = cc - 1; // continue search before this repair
                        if (groups > 6 || count == 9) break;
                    }
                    if (dd > cc) { // have found at least one repair in this period
                        ++groups;
                        // Stepping backward, the same midpoint offset means the opposite
                        // correction to the period.
                        if (kk + mm < cc + dd - 1) -- mCurrPitch; // refine estimate of pitch
                        if (kk + mm > cc + dd + 1) ++ mCurrPitch;
                    } else {
                        cc = kk; // nothing found; try next period
                        dd = mm;
                    }
                    if (groups > 6 || count == 9) break;
                }
            }
        }
        // Restores count + 1 ranges, slot 0 included, in both bands. Bit 16 is set unless the
        // frame has bit 64, and bit 64 is then cleared.
        if (groups > 3) { // restore original samples in all repairs found
            for (jj = 0; jj <= count; jj++) {
                bb = (mPitchData[2 * jj] & mBufferMask);
                for (ii = mPitchData[2 * jj]; ii < mPitchData[2 * jj + 1]; ii++) {
                    mLoSamples[bb] = mLoOriginal[bb];
                    mHiSamples[bb] = mHiOriginal[bb];
                    if ((mFlags[bb] & 64) == 0) mFlags[bb] |= 16;
                    mFlags[bb] &= 191; // clear bit 6
                    bb = (bb + 1) & mBufferMask;
                }
            }
        } else {
            mCurrPitch = 0; // too few periods with repairs found
        }
    }

    /**
     * Example in wavelet mode: input samples [101, 140) become band frames [52, 70) in both bands.
     * In single-band mode the range passes through unchanged to the low band.
     */
    private void info2LoHiInfo(int[] info) { // convert info array to lo and hi-pass offset and length variables
        if (mWavelet) {
            mLoInfo[0] = (info[0] + 1) / 2 + 1;
            mLoInfo[1] = info[1] / 2;
            mHiInfo[0] = mLoInfo[0]; // make sure equal start and end positions in lo and hi-channels
            mHiInfo[1] = mLoInfo[1];
        } else {
            mLoInfo[0] = info[0];
            mLoInfo[1] = info[1];
        }
    }

    /**
     * Example: frames [52, 70) become input samples [102, 140). With both bands non-empty, the
     * union of the two ranges is used.
     */
    private void loHiInfo2Info(int[] info) { // convert lo and hi-pass offset and length variables to info array
        if (mWavelet) {
            if (mLoInfo[1] > mLoInfo[0] && mHiInfo[1] > mHiInfo[0]) { // both channels contain samples
                info[0] = 2 * (Math.min(mLoInfo[0], mHiInfo[0]) - 1);
                info[1] = 2 * Math.max(mLoInfo[1], mHiInfo[1]);
            } else if (mLoInfo[1] > mLoInfo[0]) { // lo channel has samples
                info[0] = 2 * (mLoInfo[0] - 1);
                info[1] = 2 * mLoInfo[1];
            } else if (mHiInfo[1] > mHiInfo[0]) { // hi channel has samples
                info[0] = 2 * (mHiInfo[0] - 1);
                info[1] = 2 * mHiInfo[1];
            } else { // neither channel has samples - set zero-length repair
                info[0] = 2 * (mLoInfo[0] - 1);
                info[1] = info[0];
            }
        } else {
            info[0] = mLoInfo[0];
            info[1] = mLoInfo[1];
        }
    }

    /**
     * Returns in info the half-open run of frames around position whose bits meet mask, or
     * [position, position) if that frame has none. The backward scan stops one frame after
     * max(mFrameCount − mBufferLength, 0), and the forward scan stops at mFrameCount.
     */
    private void findRepair(int position, int mask, int[] info) { // find boundaries of repair
        int jj;

        jj = Math.max(mFrameCount - mBufferLength, 0);
        info[0] = position;
        info[1] = position;
        if ((mFlags[position & mBufferMask] & mask) != 0) {
            while ((mFlags[info[0] & mBufferMask] & mask) != 0) { // scan backwards to beginning of repair
                --info[0];
                if (info[0] == jj) break;
            }
            ++info[0];
            do {
                if ((mFlags[info[1] & mBufferMask] & mask) == 0) break; // scan forwards to end of repair
                ++info[1];
            } while (info[1] != mFrameCount);
        }
    }

    /**
     * Turns a rough click span into a repair. Inside a bit-64 area it applies the lower threshold
     * and reaches back to an earlier repair. Otherwise it uses the normal threshold and widens the
     * range over repairs it abuts. Results longer than mMaxAutoRepair are dropped, and fixed is
     * rebuilt whenever a border moved.
     */
    private void analyzeBadSamples(int[] samples, int position, int repairEnd, int[] info, int[] fixed) {

        int ii, jj, kk;
        boolean repairFound;

        kk = (position + repairEnd) / 2;
        findRepair(kk, 64, mInfo); // returns mInfo = kk, kk for no repair found at kk
        repairFound = false;
        if (mInfo[1] == mInfo[0]) { // start from no repair at all
            locateRepairEdges(samples, position, repairEnd + 1, 20, mWnd, mNormalThreshold, info, fixed);
            if (info[1] > info[0]) { // found an approximate repair position - subchannel analysis can take care of the fine-tuning
                if (mWavelet) { // check if subchannel analysis done on a border sample
                    // Wavelet mode also checks two frames out on each side, so a repair one frame
                    // short of touching still merges.
                    findRepair(info[0] - 1, 3, mInfo); // find repair at position before start of unadjusted repair area
                    if (mInfo[1] == mInfo[0]) findRepair(info[0] - 2, 3, mInfo);
                    if (mInfo[1] > mInfo[0]) { // a repaired area abuts the start of the unadjusted repair area
                        if (mInfo[0] < info[0]) { // shift border to cover all of the pre-existing area
                            info[0] = mInfo[0];
                            repairFound = true;
                        }
                    }
                    findRepair(info[1], 3, mInfo); // find repair at position at end of unadjusted repair area
                    if (mInfo[1] == mInfo[0]) findRepair(info[1] + 1, 3, mInfo);
                    if (mInfo[1] > mInfo[0]) { // a repaired area abuts the end of the unadjusted repair area
                        if (mInfo[1] > info[1]) { // shift border to cover all of the pre-existing area
                            info[1] = mInfo[1];
                            repairFound = true;
                        }
                    }
                } else { // check if look-ahead overlapped a previous repair
                    findRepair(info[0] - 1, 1, mInfo); // find repair at position before start of unadjusted repair area
                    if (mInfo[1] > mInfo[0]) { // a repaired area abuts the start of the unadjusted repair area
                        if (mInfo[0] < info[0]) { // shift border to cover all of the pre-existing area
                            info[0] = mInfo[0];
                            repairFound = true;
                        }
                    }
                    findRepair(info[1], 1, mInfo); // find repair at position at end of unadjusted repair area
                    if (mInfo[1] > mInfo[0]) { // a repaired area abuts the end of the unadjusted repair area
                        if (mInfo[1] > info[1]) { // shift border to cover all of the pre-existing area
                            info[1] = mInfo[1];
                            repairFound = true;
                        }
                    }
                }
            }
        } else { // previous repair found
            ii = mInfo[0]; // save previous repair position
            jj = mInfo[1];
            locateRepairEdges(samples, position, repairEnd + 1, 20, mWnd, mLowerThreshold, info, fixed);
            if (info[1] > info[0]) { // another repair extending further into previous area
                // Looks back from the earlier of the previous run's start and one repair length
                // before info[0], and extends the start to the first repaired run found there.
                for (kk = Math.max(ii, 2 * info[0] - info[1]); kk < info[0]; kk++) { // look further into previous area
                    findRepair(kk, 3, mInfo);
                    if (mInfo[1] > mInfo[0]) {
                        info[0] = mInfo[0];
                        repairFound = true;
                        break;
                    }
                }
            }
        }
        // An over-long result becomes an empty range at position, and no fixed values are built
        // for it.
        if (info[1] - info[0] > mMaxAutoRepair) {
            info[0] = position;
            info[1] = position;
            repairFound = false;
        }
        if (repairFound) constructRepair(samples, mBufferMask, info, fixed);
    }

    /**
     * Refits every 256-frame block overlapping [from, to + RESCAN_LENGTH) and rewrites its
     * absolute forward and backward errors and its slot of reflection coefficients.
     */
    private void generateExcitation(int[] data, int from, int to, double[] fwdExcit, double[] bckExcit, double[] refCoeffs) {

        int start, blocks, ll;

        // Starts within 256 frames of the oldest buffered frame are skipped, leaving the stored
        // errors as they are.
        if (from < mFrameCount - mBufferLength + BLOCK_LENGTH) return; // not enough history in buffer
        // Example: from = to = 1000 gives start (872 / 256) × 256 = 768, and blocks (1280 − 768) /
        // 256 = 2, so blocks 768 and 1024 are refreshed.
        start = (from - (BLOCK_LENGTH >> 1)) / BLOCK_LENGTH * BLOCK_LENGTH;
        blocks = (((to + RESCAN_LENGTH - 1) / BLOCK_LENGTH * BLOCK_LENGTH - start) / BLOCK_LENGTH);
        for (int ii = 0; ii < blocks; ii++) {
            // Each fit spans 512 frames, from 128 before the block to 128 after it, and only the
            // middle 256 errors are kept, so the stored values never come from the edges of the
            // fit.
            burg(data, mBufferMask, 2 * BLOCK_LENGTH, start + ii * BLOCK_LENGTH - (BLOCK_LENGTH >> 1), LPC_LENGTH);
            ll = (start + ii * BLOCK_LENGTH) & mBufferMask;
            for (int jj = BLOCK_LENGTH >> 1; jj < 3 * (BLOCK_LENGTH >> 1); jj++) {
                fwdExcit[ll] = Math.abs(wfwd[jj]);
                bckExcit[ll] = Math.abs(wbck[jj]);
                ll = (ll + 1) & mBufferMask;
            }
            ll = (LPC_LENGTH * (start / BLOCK_LENGTH + ii))  % mCoeffLength;
            for (int jj = 0; jj < LPC_LENGTH; jj++) {
                refCoeffs[ll++] = wkm[jj];
            }
        }
    }

    /**
     * Runs one step of the crackle interpolator on the sample at ring index startPos. A crackle
     * sample is replaced by its prediction and its uncertainty grows, while an observed sample
     * pulls the recent window back toward the data through the gain vector.
     */
    private void kalmanStep(boolean newSample, int[] kalmanCount, int startPos, double[] kalmanState,
                            double[] kalmanP, double[] kalmanCoeffs) {

        double pn, ko, rr;
        int repFlag, loopStart, qq, jj, ii, kk, qt, cc;

        // A crackle sample restarts the countdown at LPC_LENGTH + 1. A clean one counts down by
        // one.
        if (newSample) {
            repFlag = LPC_LENGTH + 1;
        } else {
            repFlag = kalmanCount[0] - 1;
        }

        // Only the newest kalmanCount[1] entries take part. For example, a count of 0 gives
        // loopStart 64, which reaches the current sample only, a count of 5 gives 59, and a count
        // of 63 or more gives 1.
        loopStart = Math.max(1, KALMAN_LENGTH - kalmanCount[1]);
        if (repFlag > 0) {
            // ko is the innovation, the sample minus its LPC_LENGTH-tap prediction from the
            // preceding ring entries. Subtracting it leaves the prediction in place.
            ko = kalmanState[startPos];
            qt = (startPos - LPC_LENGTH + KALMAN_LENGTH) & KALMAN_MASK;
            jj = LPC_LENGTH;
            for (ii = 0; ii < LPC_LENGTH; ii++) {
                ko -= kalmanCoeffs[--jj] * kalmanState[qt++];
                qt &= KALMAN_MASK;
            }
            kalmanState[startPos] -= ko; // replace sample with predicted value
            // Each mRcoeffs entry is the covariance row times the predictor over the qq preceding
            // samples, where qq = min(LPC_LENGTH, steps since the repair began).
            qq = Math.min(LPC_LENGTH, kalmanCount[1]);
            for (ii = loopStart; ii <= KALMAN_LENGTH; ii++) {
                jj = (startPos + ii) & KALMAN_MASK;
                rr = 0.0;
                cc = qq;
                qt = (startPos - qq + KALMAN_LENGTH) & KALMAN_MASK;
                for (kk = 0; kk < qq; kk++) {
                    cc--;
                    rr += kalmanCoeffs[cc] * kalmanP[qt + KALMAN_LENGTH * jj];
                    qt++;
                    qt &= KALMAN_MASK;
                }
                mRcoeffs[ii & KALMAN_MASK] = rr;
            }

            // pn is 1 plus the predictor-weighted covariance terms. Dividing by it scales the
            // gain, and because mRcoeffs[0] is set to pn, mNcoeffs[0] comes out as exactly 1.
            pn = 1.0;
            qt = KALMAN_LENGTH;
            for (kk = 0; kk < qq; kk++) {
                pn += kalmanCoeffs[kk] * mRcoeffs[--qt];
            }
            mRcoeffs[0] = pn;
            pn = 1.0 / pn; // normalize all row contributions

            jj = loopStart - 1;
            for (kk = loopStart; kk <= KALMAN_LENGTH; kk++) {
                jj++;
                jj &= KALMAN_MASK;
                mNcoeffs[jj] = pn * mRcoeffs[jj]; // update Kalman coefficients
            }

            // A predicted sample takes mRcoeffs as its covariance row and column, so later
            // observations can correct it.
            if (newSample) { // update covariance matrix
                kk = startPos + loopStart - 1;
                qq = loopStart - 1;
                for (ii = loopStart; ii <= KALMAN_LENGTH; ii++) { // column index
                    kk++;
                    kk &= KALMAN_MASK;
                    qq++;
                    qq &= KALMAN_MASK;
                    kalmanP[startPos + KALMAN_LENGTH * kk] = mRcoeffs[qq];
                    kalmanP[kk + KALMAN_LENGTH * startPos] = mRcoeffs[qq]; // maintain symmetry
                }
            } else { // update covariance matrix and state
                kk = startPos + loopStart - 1;
                for (ii = loopStart; ii < KALMAN_LENGTH; ii++) { // column index
                    kk = (kk + 1) & KALMAN_MASK;
                    qt = startPos + loopStart - 1;
                    for (jj = loopStart; jj < KALMAN_LENGTH; jj++) { // row index
                        qt = (qt + 1) & KALMAN_MASK;
                        kalmanP[kk + KALMAN_LENGTH * qt] -= mRcoeffs[ii] * mNcoeffs[jj];
                    }
                }
                kk = startPos + loopStart - 1;
                qq = loopStart - 1;
                // At ii = KALMAN_LENGTH the index wraps to startPos itself, with gain 1, which
                // restores the observed value. Every other entry in the window moves by ko × gain.
                for (ii = loopStart; ii <= KALMAN_LENGTH; ii++) {
                    kk = (kk + 1) & KALMAN_MASK;
                    qq = (qq + 1) & KALMAN_MASK;
                    kalmanP[startPos + KALMAN_LENGTH * kk] = 0.0;
                    kalmanP[kk + KALMAN_LENGTH * startPos] = 0.0; // maintain symmetry
                    kalmanState[kk] += ko * mNcoeffs[qq]; // update Kalman state array
                }
            }
        } else {
            // When the countdown reaches zero, the covariance over the window is cleared instead
            // of updated.
            kk = startPos + loopStart - 1; // zero out covariance entries
            for (ii = loopStart; ii <= KALMAN_LENGTH; ii++) { // column index
                kk = (kk + 1) & KALMAN_MASK;
                qq = startPos + loopStart - 1;
                for (jj = loopStart; jj <= KALMAN_LENGTH; jj++) { // row index
                    qq = (qq + 1) & KALMAN_MASK;
                    kalmanP[kk + KALMAN_LENGTH * qq] = 0.0;
                }
            }
        }
        // A count of zero also resets the step count, so the next crackle starts a fresh window.
        kalmanCount[0] = repFlag;
        if (repFlag == 0) {
            kalmanCount[1] = 0;
        } else {
            kalmanCount[1]++;
        }
    }

    /**
     * Maps 0..100 to a threshold that falls as sensitivity rises: 10.0 at 0, about 4.24 at 50 and
     * 2.8 at 100.
     */
    public static double getThreshold(int sensitivity) {
        int gg = 100 - sensitivity;
        return 2.8 + (0.012 + (0.00025 + 35.0e-9 * gg * gg) * gg) * gg; // polynomial in (100 - sensitivity)
    }
    
    /**
     * Older curve with the same end point at 100 (2.8) but only 8.6 at 0.
     */
    public static double oldThreshold(int sensitivity) {
        int aa = 100 - sensitivity;
        return 2.8 + (0.012 + (0.00016 + 30.0e-9 * aa * aa) * aa) * aa; // polynomial in (100 - sensitivity)
    }

    /**
     * Returns the smallest value in 0..99 whose getThreshold is below oldThreshold(sensitivity),
     * or 100 if none is. For example, 0 gives 8, since getThreshold(7) ≈ 8.70 and getThreshold(8)
     * ≈ 8.53 against 8.6. A negative input compares with 100 and gives 0.
     */
    public static int convertSensitivity(int sensitivity) { // find sensitivity whose threshold is below the old one
        double threshold;

        threshold = 100.0;
        if (sensitivity >= 0) threshold = Channel.oldThreshold(sensitivity);
        int ii = 0;
        while (ii < 100 && !(Channel.getThreshold(ii) < threshold)) {
            ii++;
        }
        return ii;
    }

    /**
     * Widens the request by a margin on each side, finds where prediction fails and where it
     * recovers, and keeps the range only if it overlaps the request and a trial repair moves some
     * sample noticeably. Example: position 1000, top 1010 and wnd 9 give margin 9, a search over
     * 991..1019, order 20, a 296-sample fit and lead 2.
     */
    private void locateRepairEdges(int[] samples, int position, int top, int minOrder, int wnd, double threshold, int[] info, int[] fixed) {

        int firstBad, nextGood, from, to, order, length, gap, margin, lead, pos;
        boolean unchanged;
        double limit;

        gap = top - position;
        unchanged = true; // cleared if any repaired sample differs noticeably
        margin = Math.min(Math.max(gap / 3, wnd), 3 * wnd);
        from = position - margin; // widen search area to both sides
        to = top + margin;
        order = Math.min(Math.max(gap, minOrder), MAX_PRED);
        length = 2 * order + MIN_SAMPLE;
        if (gap < 4) {
            lead = 1;
        } else if (gap < 19) {
            lead = 2;
        } else if (gap < 40) {
            lead = 3;
        } else {
            lead = 4;
        }
        // Reverse mode finds the end before the start, matching the backward scan.
        if (mReverse) {
            nextGood = locateNextGood(samples, from, to, lead, order, length, threshold);
            if (nextGood > from) {
                firstBad = locateFirstBad(samples, from, nextGood, lead, order, length, threshold);
            } else {
                firstBad = nextGood;
            }
        } else {
            firstBad = locateFirstBad(samples, from, to, lead, order, length, threshold);
            if (to > firstBad) {
                nextGood = locateNextGood(samples, firstBad, to, lead, order, length, threshold);
            } else {
                nextGood = firstBad;
            }
        }
        info[0] = firstBad;
        info[1] = nextGood;
        // A range that misses the requested span is returned empty.
        if (info[0] > top || info[1] < position) { // no overlap with requested area
            info[0] = position;
            info[1] = position;
        }
        // constructRepair returns the larger rms residual of its two fits, so the repair is
        // dropped unless some sample moves by more than threshold × that residual.
        if (info[1] > info[0] && info[1] - info[0] <= mMaxAutoRepair) { // test length of repair
            limit = threshold * constructRepair(samples, mBufferMask, info, fixed);
            pos = info[0] & mBufferMask;
            for (int ii = 0; ii < info[1] - info[0]; ii++) {
                if (Math.abs(samples[pos] - fixed[ii]) > limit) unchanged = false;
                pos = (pos + 1) & mBufferMask;
            }
            if (unchanged) info[1] = info[0]; // repair makes no noticeable difference
        }
    }

    /**
     * Fits a forward predictor on the length samples just before position, with tolerance
     * threshold × rms residual, then walks forward. The error is measured lead samples ahead, so
     * the start it returns sits lead samples before the first bad sample. It returns top if no
     * sample fails.
     */
    private int locateFirstBad(int[] samples, int position, int top, int lead, int order, int length, double threshold) {

        int pos, ahiPos;
        double aa, bb, dd, err, highGain;

        pos = position - lead;
        aa = threshold * Math.sqrt(burg(samples, mBufferMask, length, position - length, order));
        burgCoeff(order, wkm, 0, fwdCoeffs);
        bb = 0.0;
        highGain = 1.7 * aa;
        for (int ii = pos; ii < top; ii++) { // find first place where prediction not good
            ahiPos = (ii + lead) & mBufferMask;
            dd = samples[ahiPos];
            for (int jj = 0; jj < order; jj++) {
                ahiPos = (ahiPos - 1) & mBufferMask;
                dd -= fwdCoeffs[jj] * samples[ahiPos];
            }
            err = Math.abs(dd);
            // A large pair of neighbouring errors starts the repair at the earlier sample if that
            // one alone is over the limit, or at this sample otherwise.
            if (bb + err > highGain) {
                if (bb > aa) return pos - 1; // repair starts at previous sample
                if (err > aa) return pos; // repair starts at this sample
            }
            bb = err;
            pos++;
        }
        return pos;
    }

    /**
     * Mirror of locateFirstBad: it fits a backward predictor on the samples from top on and walks
     * down from top + lead, returning where the backward error stops being large.
     */
    private int locateNextGood(int[] samples, int position, int top, int lead, int order, int length, double threshold) {

        int pos, ahiPos;
        double aa, bb, dd, err, highGain;

        pos = top + lead;
        aa = threshold * Math.sqrt(burg(samples, mBufferMask, length, top, order));
        burgCoeff(order, wkm, 0, bckCoeffs);
        bb = 0.0;
        highGain = 1.7 * aa;
        for (int ii = pos; ii >= position + lead; ii--) { // find last place where backward prediction not good
            ahiPos = (ii - lead) & mBufferMask;
            dd = samples[ahiPos];
            for (int jj = 0; jj < order; jj++) {
                ahiPos = (ahiPos + 1) & mBufferMask;
                dd -= bckCoeffs[jj] * samples[ahiPos];
            }
            err = Math.abs(dd);
            if (bb + err > highGain) { // remembering backwards here - bb = next rather than previous
                if (bb > aa) return pos + 1; // repair ends after later sample
                if (err > aa) return pos; // repair ends after this sample
            }
            bb = err;
            pos--;
        }
        return pos;
    }

    /**
     * Fills a gap by predicting forward from the samples before it and backward from the samples
     * after it, then crossfading the two predictions. It returns the larger rms residual of the
     * two fits, or 0.0 for an empty range. For example, a 10-sample gap uses order 50 and
     * 356-sample fits, and a 300-sample gap uses order 512 and 1280-sample fits.
     */
    public final double constructRepair(int[] samples, int bufferMask, int[] info, int[] fixed) {

        int ii, jj, order, aloPos, ahiPos, startLocal, aa, gg;
        double ca, cb, pn, relGain, rr, tt, w, rho, rho1, dd;

        if (info[1] == info[0]) return 0.0;
        
        aa = info[1] - info[0];
        order = Math.min(Math.max(2 * aa, MIN_PRED), MAX_PRED);
        startLocal = 2 * order + MIN_SAMPLE;
        ca = Math.sqrt(burg(samples, bufferMask, startLocal, info[0] - startLocal, order));
        burgCoeff(order, wkm, 0, fwdCoeffs); // calculate forward coefficients
        cb = Math.sqrt(burg(samples, bufferMask, startLocal, info[1], order));
        burgCoeff(order, wkm, 0, bckCoeffs); // calculate backward coefficients
        // relGain grows with gap length: 0.7 for very short gaps and 1.7 at 125 samples.
        tt = aa / 125.0;
        relGain = 0.7 + tt * tt; // quadratic variation with repair length
        aloPos = (info[0] - order) & bufferMask;
        for (ii = 0; ii < order + aa; ii++) { // prepare local data
            fwdData[ii] = samples[aloPos];
            aloPos = (aloPos + 1) & bufferMask;
        }
        ahiPos = order;
        // Keeps rr / (1 + w⁸) of each residual. For example, w = 0.5 keeps 99.6% of it and w = 2
        // keeps 0.4%. Each corrected value is written back at once, so the next prediction builds
        // on it.
        for (ii = 0; ii < aa; ii++) { // forwards linear prediction
            pn = 0.0;
            gg = ahiPos;
            for (jj = 0; jj < order; jj++) {
                pn += fwdCoeffs[jj] * fwdData[--gg];
            }
            rr = fwdData[ahiPos] - pn;
            w = relGain * rr / ca;
            tt = w * w;
            tt *= tt;
            fwdData[ahiPos++] = pn + rr / (1.0 + tt * tt);
        }
        aloPos = info[0] & bufferMask; // prepare local data
        for (ii = 0; ii < order + aa; ii++) {
            bckData[ii] = samples[aloPos];
            aloPos = (aloPos + 1) & bufferMask;
        }

        gg = aa;
        // Walks the gap from its end toward its start, predicting each sample from the order
        // samples after it.
        for (ii = aa; ii > 0; ii--) { // backwards data
            pn = 0.0;
            ahiPos = gg;
            for (jj = 0; jj < order; jj++) { // backwards prediction
                pn += bckCoeffs[jj] * bckData[ahiPos++];
            }
            rr = bckData[--gg] - pn;
            w = relGain * rr / cb;
            tt = w * w;
            tt *= tt;
            bckData[gg] = pn + rr / (1.0 + tt * tt);
        }
        // Crossfade weights follow an S-curve. For a 3-sample gap the backward weights are 0.125,
        // 0.5 and 0.875, and the two weights always sum to 1.
        dd = aa + 1;
        ahiPos = order;
        for (ii = 0; ii < aa; ii++) { // blend forwards and backwards predictions
            rho = (ii + 1) / dd;
            if (rho < 0.5) {
                rho1 = 1.0 - 2.0 * rho * rho; // quadratic in to 0.5
                rho = 1.0 - rho1; // make sure add to unity
            } else {
                rho1 = 1.0 - rho;
                rho = 1.0 - 2.0 * rho1 * rho1; // quadratic out to 1.0
                rho1 = 1.0 - rho; // make sure add to unity
            }
            w = rho1 * fwdData[ahiPos++] + rho * bckData[ii];
            if (w >= 0) {
                fixed[ii] = (int) (w + 0.5); // round to nearest integer
            } else {
                fixed[ii] = (int) (w - 0.5);
            }
        }
        return Math.max(ca, cb);
    }

    /**
     * Burg's method over top samples from position. It leaves the order reflection coefficients in
     * wkm and the final prediction errors in wfwd and wbck, and returns the error power. Each call
     * in this class keeps top ≤ MAX_SAMPLE and order ≤ MAX_PRED.
     */
    private double burg(int[] samples, int bufferMask, int top, int position, int order) {
        int ii, jj, aloPos, aa;
        double pn, aff, bee, dd, dn;

        dd = 0.0;
        aa = 1;
        aloPos = position & bufferMask;
        dn = samples[aloPos];
        // wbck[i] starts as sample i and wfwd[i + 1] as sample i + 1, so the two rows are offset
        // by one.
        for (ii = 0; ii < top - 1; ii++) {
            aloPos = (aloPos + 1) & bufferMask;
            pn = dn;
            dn = samples[aloPos];
            dd += pn * pn;
            wbck[ii] = pn;
            wfwd[aa++] = dn;
        }
        // The squares cover top − 1 samples but are divided by top.
        pn = dd / top;
        for (ii = 0; ii < order; ii++) {
            aff = 0.0;
            bee = 0.0;
            jj = ii + 1;
            for (aloPos = 0; aloPos < top - ii - 1; aloPos++) {
                dd = wbck[aloPos];
                dn = wfwd[jj++];
                aff += dd * dn;
                bee += dd * dd + dn * dn;
            }

            // All-zero input, such as digital silence, gives a zero coefficient instead of
            // dividing by zero.
            if (bee > 0.0) {
                wkm[ii] = 2.0 * aff / bee;
            } else {
                wkm[ii] = 0.0;
            }
            pn *= 1.0 - wkm[ii] * wkm[ii];
            jj = ii + 1;
            // The update runs after the coefficient is found, so old values are read before being
            // overwritten in place.
            for (aloPos = 0; aloPos < top - ii - 1; aloPos++) { // do last so don't have to store old values
                dd = wbck[aloPos];
                dn = wfwd[jj];
                wbck[aloPos] = dd - wkm[ii] * dn;
                wfwd[jj++] = dn - wkm[ii] * dd;
            }
        }
        return pn;
    }

    /**
     * Converts reflection coefficients starting at refCoeffs[start] into direct-form predictor
     * coefficients with the step-up recursion. For example, reflections 0.5 and 0.2 give 0.5 × (1
     * − 0.2) = 0.4 and 0.2.
     */
    private void burgCoeff(int order, double[] refCoeffs, int start, double[] coeffs) {

        int ii, jj, kk;

        kk = start;
        // The copy finishes before wkm is used as scratch, which matters when refCoeffs is wkm
        // itself.
        for (jj = 0; jj < order; jj++) {
            coeffs[jj] = refCoeffs[kk++];
        }
        for (ii = 1; ii < order; ii++) {
            for (jj = 0; jj < ii + 1; jj++) { // store old coeffs
                wkm[jj] = coeffs[jj];
            }
            kk = ii - 1;
            for (jj = 0; jj < ii; jj++) {
                coeffs[jj] = wkm[jj] - coeffs[ii] * wkm[kk--];
            }
        }
    }
}
