package seldevia;

public final class SubChannel {

// Subband divison specification.

    private static final int BLOCK_LENGTH = 256;
    private static final int BLOCK_MASK = BLOCK_LENGTH - 1;

    private static final int LPC_LENGTH = 10;

// Analysis and synthesis filter coefficients.

    private static final double hl1 = (1.0 - Math.sqrt(3.0)) / Math.sqrt(32.0);
    private static final double hl2 = (3.0 - Math.sqrt(3.0)) / Math.sqrt(32.0);
    private static final double hl3 = (3.0 + Math.sqrt(3.0)) / Math.sqrt(32.0);
    private static final double hl4 = (1.0 + Math.sqrt(3.0)) / Math.sqrt(32.0);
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

// Coefficients and other data used for curve fitting.

    private double fwdCoeffs[];
    private double bckCoeffs[];
    private double fwdData[];
    private double bckData[];
    private double wk1[];
    private double wk2[];
    private double wkm[];

// Information related to the implementation of the algorithm.

    private int mSamples[];
    private byte mFlags[];
    private int mSuperChannelMask;
    private int mProcessLength;
    private int mResetLength;
    private boolean mContinuous;
    private int mChannel;

    private SubChannel mSubChannel;
    private SubChannel mSuperChannel;
    private int mNumSubChannels;

    private int mDelay;
    private int mMinPred;
    private boolean mReverse;

    private int mMinMargin;     // these are for debugstats
    private int mMaxRep;
    private int mMaxExport;
    private int mFirstExport;

    private int mBufferLength;
    private int mBufferMask;
    private int mPipelineLength;
    private int mCoeffLength;

// Information related to the implementation of the repair.

    private int mLoSamples[];
    private int mHiSamples[];
    private double mLoFwdExcit[];
    private double mLoBckExcit[];
    private double mHiFwdExcit[];
    private double mHiBckExcit[];
    private byte mLoFlags[];
    private int mLoFixed[];
    private int mHiFixed[];
    private int mLoInfo[];
    private int mHiInfo[];
    private int mInfo[];
    private int mOutputFilter[];

    private int mSmpl;      // these are for reading input
    private int mSmph;
    private int mSmpl1;
    private int mSmph1;
    private int mSmpl2;
    private int mSmph2;
    private int mRepair1;
    private int mRepair2;

    private int mFrameCount;
    private int mOutputCount;
    private int mNumberOfSamples;
    private int mNumberOfFrames;
    private int mLoopTotal;

    private int mBlockCount;
    private int mReadCount;
    private int mExcitCount;
    private int mExcitOffset;
    private int mFilterCount;

// Threshold values and related parameters.

    private boolean mDeClick;
    private double mNormalThreshold;
    private double mLowerThreshold;
    private double mSrchFactor;
    private double mDetFactor;
    private double mNormalSrchFactor;
    private double mNormalDetFactor;
    private double mLowerSrchFactor;
    private double mLowerDetFactor;

    private int mCurrOffset;
    private int mMinOffset;
    private int mMaxAutoRepair;
    private int mMaxRepair;
    private int mEdge;
    private int mWnd;
    private int mShld;

    private boolean mCacheInited;
    private double mLoPeak;
    private double mLoPreAv;
    private double mLoPostAv;
    private double mHiPeak;
    private double mHiPreAv;
    private double mHiPostAv;

// Work areas.

    private double uaat[];
    private double u[];
    private double v[];
    private double xVal[];
    private double lf[][];

    public SubChannel(int chan, SubChannel parent, int numSubChan,
       int numSamps, int procLen, int minPred, boolean reverse){

// Store the configuration.

        mChannel = chan;
        mSuperChannel = parent;
        mNumSubChannels = numSubChan;
        mNumberOfSamples = numSamps;
        mResetLength = 0;
        mContinuous = false;
        mProcessLength = procLen;
        mMinPred = minPred;
        mReverse = reverse;

// Set algorithm parameter values.

        mWnd = 3;
        if (mReverse){
            mShld = 35;
        } else {
            mShld = 50;
        }
        mMaxAutoRepair = 128 + 32 * mNumSubChannels;

// Debugstats.

        mMinMargin = 10000;
        mMaxRep = 0;
        mMaxExport = 0;
        mFirstExport = 0;

// Construct the next level of the recursive hierarchy.

        if (mNumSubChannels > 0){
            mSubChannel = new SubChannel(mChannel, this,
               mNumSubChannels - 1, mNumberOfSamples / 2,
               mProcessLength / 2, 2 * mMinPred / 3, reverse);
            mMaxRepair = 8 + Math.max(2 * mSubChannel.getMaxRepair(),
               mMaxAutoRepair);
        } else {
            mMaxRepair = 8 + mMaxAutoRepair;
            setPipelineLength(0);
        }

if (mChannel == 2) System.out.println("create " + mChannel +
" mNumSubChannels " + mNumSubChannels + " mProcessLength " + mProcessLength +
" mMinPred " + mMinPred + " mMaxRepair " + mMaxRepair +
" mMaxAutoRepair " + mMaxAutoRepair);
    }

    public final void setPipelineLength(int delay){

// The superchannel runs at twice the rate, so it needs twice the pipeline
// length of this channel.

        mDelay = delay;
        mPipelineLength = 256 + 2 * mMaxRepair;
        mPipelineLength = Math.max(512, mPipelineLength);
        mPipelineLength += 3 * mProcessLength + mDelay;
        mPipelineLength = (mPipelineLength / mProcessLength + 1) * mProcessLength;

if (mChannel == 2) System.out.println("setPipelineLength " + mChannel +
" mNumSubChannels " + mNumSubChannels +
" mDelay " + mDelay +
" mPipelineLength " + mPipelineLength);
        if (mSuperChannel != null) mSuperChannel.setPipelineLength(2 * mPipelineLength);

    }

    public final int getPipelineLength(){

        return mPipelineLength;

    }

    public final int getMaxRepair(){

        return mMaxRepair;

    }

    public final boolean init(int samples[], byte flags[]){

        boolean inited = true;
        int i;

// If the number of samples per stream is unknown, then continuous
// operation is assumed.

        if (mNumberOfSamples <= 0) {
            mResetLength = 4 * samples.length;
            mNumberOfSamples = 4 * mResetLength;
            mContinuous = true;
        }

// Choose a power-of-two buffer length that holds the whole pipeline.

        mBufferLength = 1024;
        while (mPipelineLength > mBufferLength) mBufferLength = 2 * mBufferLength;
        mBufferMask = mBufferLength - 1;
        mCoeffLength = LPC_LENGTH * mBufferLength / BLOCK_LENGTH;

if (mChannel == 2) System.out.println("init " + mChannel + " " + mNumSubChannels +
" mProcessLength " + mProcessLength + " mDelay " + mDelay +
" mBufferLength " + mBufferLength +
" mNumberOfSamples " + mNumberOfSamples);

// Attach to the superchannel's buffers.

        mSamples = samples;
        mFlags = flags;
        mSuperChannelMask = samples.length - 1;
        mNumberOfFrames = mNumberOfSamples / 2;
        mEdge = 32;
        mFrameCount = 0;
        mLoopTotal = mNumberOfFrames + mPipelineLength;
        mOutputCount = -mPipelineLength;
        mBlockCount = 0;
        mReadCount = 0;
        mCurrOffset = 0;
        mMinOffset = 512 + mProcessLength + mDelay;
        mCacheInited = false;
        mExcitCount = -BLOCK_LENGTH - BLOCK_LENGTH / 2 - mDelay;
        mExcitOffset = BLOCK_LENGTH + mDelay;
        mFilterCount = -1;

        try {

            fwdCoeffs = new double[mMaxAutoRepair];
            bckCoeffs = new double[mMaxAutoRepair];
            fwdData = new double[BLOCK_LENGTH + 2 * mMaxAutoRepair];
            bckData = new double[BLOCK_LENGTH + 2 * mMaxAutoRepair];
            wk1 = new double[Math.max(512, BLOCK_LENGTH + 2 * mMaxAutoRepair)];
            wk2 = new double[Math.max(512, BLOCK_LENGTH + 2 * mMaxAutoRepair)];
            wkm = new double[Math.max(LPC_LENGTH, mMaxAutoRepair + 1)];
            mLoSamples = new int[mBufferLength];
            mHiSamples = new int[mBufferLength];
            mLoFwdExcit = new double[mBufferLength];
            mLoBckExcit = new double[mBufferLength];
            mHiFwdExcit = new double[mBufferLength];
            mHiBckExcit = new double[mBufferLength];
            mLoFlags = new byte[mBufferLength];
            mLoFixed = new int[mMaxAutoRepair];
            mHiFixed = new int[mMaxAutoRepair];
            mLoInfo = new int[2];
            mHiInfo = new int[2];
            mInfo = new int[2];
            mOutputFilter = new int[10];
            uaat = new double[mMaxAutoRepair + 1];
            u = new double[mMaxAutoRepair + 1];
            v = new double[mMaxAutoRepair + 1];
            xVal = new double[mMaxAutoRepair + 1];
            lf = new double[mMaxAutoRepair + 1][mMaxAutoRepair + 1];

        } catch (Error err) { inited = false; }

// Initialise everything.

        for (i = 0;i < mBufferLength;i++){ mLoSamples[i] = 0; mHiSamples[i] = 0; }
        for (i = 0;i < mBufferLength;i++){
            mLoFwdExcit[i] = 0.0;
            mLoBckExcit[i] = 0.0;
            mHiFwdExcit[i] = 0.0;
            mHiBckExcit[i] = 0.0;
            mLoFlags[i] = 0;
        }
        for (i = 0;i < 2;i++){ mLoInfo[i] = 0; mHiInfo[i] = 0; }

// Initialise the sub-channel buffers.

        if ((mNumSubChannels > 0) && inited) mSubChannel.init(mLoSamples, mLoFlags);

// Return a flag indicating whether initialisation was successful.

        return inited;

    }

    public final void dispose(){

// Delete the subchannels.

        if (mNumSubChannels > 0) mSubChannel.dispose();

if (mChannel == 2) System.out.println("dispose SubChannel " + mChannel + " " +
mNumSubChannels + " mMinMargin " + mMinMargin + " mMaxRep " + mMaxRep +
" mMaxExport " + mMaxExport);

        mSamples = null;
        mFlags = null;
        mSubChannel = null;
        mSuperChannel = null;
        mLoSamples = null;
        mHiSamples = null;
        mLoFwdExcit = null;
        mLoBckExcit = null;
        mHiFwdExcit = null;
        mHiBckExcit = null;
        mLoFlags = null;
        mLoFixed = null;
        mHiFixed = null;
        mLoInfo = null;
        mInfo = null;
        mOutputFilter = null;
        fwdCoeffs = null;
        bckCoeffs = null;
        fwdData = null;
        bckData = null;
        wk1 = null;
        wk2 = null;
        wkm = null;
        uaat = null;
        u = null;
        v = null;
        xVal = null;
        lf = null;

    }

    public final void setParameters(int level){

        mDeClick = (level > 0);
        mNormalThreshold = Channel.getThreshold(level);
        mNormalSrchFactor = mNormalThreshold / mShld;
        mNormalDetFactor = mNormalSrchFactor * mNormalSrchFactor * mWnd;
        mLowerThreshold = mNormalThreshold - 0.25 * mNumSubChannels;
        mLowerSrchFactor = mLowerThreshold / mShld;
        mLowerDetFactor = mLowerSrchFactor * mLowerSrchFactor * mWnd;

// Pass the parameters on to the subchannels.

        if (mSubChannel != null) mSubChannel.setParameters(level);

    }

    public final void processSamples(){

        int i, j, k;
        int lastFrame;
        int limit1;
        int frameIndex;
        int prevLo, prevHi;
        int sChanInd;

// Calculate the first point to stop processing.

        mBlockCount += mProcessLength;
        limit1 = Math.min(mBlockCount, mLoopTotal);
        lastFrame = limit1 - mFrameCount;

        while (mFrameCount < mLoopTotal){

// Begin by exporting any repairs back to the superchannel, smoothing the
// corrections with the output filter.

            if (mOutputCount >= 0){
                i = mOutputCount & mBufferMask;
                j = (i + 1) & mBufferMask;
                sChanInd = (2 * mOutputCount) & mSuperChannelMask;

                if (((mLoFlags[i] & 0xc0) == 0) &&
                   ((mLoFlags[j] & 0xc0) == 0)){
                    mRepair1 = 0;
                    mRepair2 = 0;
                } else {
                    if (mFilterCount < 0) mFirstExport = 2 * mOutputCount;
                    mRepair1 = (int) (fl3 * mLoSamples[i] + fh3 * mHiSamples[i] +
                       fl5 * mLoSamples[j] + fh5 * mHiSamples[j]) -
                       mSamples[sChanInd++];
                    mRepair2 = (int) (fl2 * mLoSamples[i] + fh2 * mHiSamples[i] +
                       fl4 * mLoSamples[j] + fh4 * mHiSamples[j]) -
                       mSamples[sChanInd];
                    mFilterCount = 3;
                }
                if (mFilterCount > 0){

                    sChanInd = (2 * mOutputCount) & mSuperChannelMask;
                    mRepair1 = filterStep(mRepair1, mOutputFilter);
                    if ((Math.abs(mRepair1) << 6) <= Math.abs(mSamples[sChanInd])) --mFilterCount;
                    mSamples[sChanInd++] += mRepair1;
                    mFlags[sChanInd-1] |= 64;
                }
                if (mFilterCount > 0){
                    mRepair2 = filterStep(mRepair2, mOutputFilter);
                    if ((Math.abs(mRepair2) << 6) <= Math.abs(mSamples[sChanInd])) --mFilterCount;
                    mSamples[sChanInd] += mRepair2;
                    mFlags[sChanInd] |= 64;
                }
                if (mFilterCount == 0){
                    mMaxExport = Math.max(mMaxExport,
                       2 * mOutputCount - mFirstExport);
                    mFirstExport = 0;
                    for (k = 0;k < 6;k++) mOutputFilter[k] = 0;
                    mFilterCount = -1;
                }
            }

// Next filter the input stream into two halves.

            frameIndex = mFrameCount & mBufferMask;

            if (mFrameCount < mNumberOfFrames){
                prevLo = mSmpl;
                mSmpl = mSamples[mReadCount++ & mSuperChannelMask];
                prevHi = mSmph;
                mSmph = mSamples[mReadCount++ & mSuperChannelMask];
            } else {
                prevLo = mSmpl;
                prevHi = mSmph;
                mSmpl  = 0;
                mSmph  = 0;
            }

            mLoSamples[frameIndex] = (int) (hl1 * prevLo +
               hl2 * prevHi + hl3 * mSmpl + hl4 * mSmph);
            mHiSamples[frameIndex] = (int) (hh1 * prevLo +
               hh2 * prevHi + hh3 * mSmpl + hh4 * mSmph);

            mLoFlags[frameIndex] = 0;
            ++mFrameCount;
            ++mOutputCount;
            ++mCurrOffset;

// Generate the excitation sequences once per block.

            ++mExcitCount;
            if ((mExcitCount & BLOCK_MASK) == 0){
                if (mExcitCount >= 0){
                    j = mFrameCount - mExcitOffset;
                    generateExcitation(mLoSamples, j, j, mLoFwdExcit, mLoBckExcit);
                    generateExcitation(mHiSamples, j, j, mHiFwdExcit, mHiBckExcit);
                }
            }

            --lastFrame;
            if (lastFrame <= 0) break;
        }

// Pass control to the sub-channels for processing.

        if (mSubChannel != null) {
          mSubChannel.processSamples();
        }

// Now actually do the remaining processing for this channel.

        if (mReverse){
            deClickBck();
        } else {
            deClickFwd();
        }

        if (mContinuous && (mFrameCount > mResetLength)){

System.out.println("reset subchannel " + mNumSubChannels);

// In continuous mode, shift the counters back to keep them bounded.

            mFrameCount -= mResetLength / 4;
            mOutputCount -= mResetLength / 4;
            mCurrOffset -= mResetLength / 4;
            mExcitCount -= mResetLength / 4;
            mBlockCount -= mResetLength / 4;
        }

    }

    private void fixSamples(){

        int i, k;

// Record debug statistics, then construct the repairs.

        mMinMargin = Math.min(mMinMargin, mLoInfo[0] - mOutputCount);
        mMaxRep = Math.max(mMaxRep, mLoInfo[1] - mLoInfo[0]);

        constructRepair(mLoSamples, mLoInfo, mLoFixed);
        constructRepair(mHiSamples, mHiInfo, mHiFixed);

// Invalidate the attack/decay cache.

        mCacheInited = false;

// Overwrite the samples and mark them as having been overwritten.

        i = mLoInfo[0] & mBufferMask;
        for (k = 0;k < (mLoInfo[1] - mLoInfo[0]);k++){
            mLoSamples[i] = mLoFixed[k];
            mHiSamples[i] = mHiFixed[k];
            mLoFlags[i] |= 128;
            i++;
            i &= mBufferMask;
        }

// Recompute both excitation sequences.

        generateExcitation(mLoSamples, mLoInfo[0], mLoInfo[1], mLoFwdExcit, mLoBckExcit);
        generateExcitation(mHiSamples, mHiInfo[0], mHiInfo[1], mHiFwdExcit, mHiBckExcit);

    }

    private void deClickFwd(){

        boolean loSeekEnd, hiSeekEnd;
        boolean loSeekStart, hiSeekStart;
        boolean loQuiet, hiQuiet;
        boolean idle;
        double loTemp, hiTemp;
        int loStart, hiStart;
        int loEnd, hiEnd;
        int preStart, preEnd, postStart, postEnd;
        int preOut, preIn, postOut, postIn;
        int lag;
        int i, j, k, n;

// A click is tracked by first seeking its start and then its end.

        loSeekEnd = false;
        hiSeekEnd = false;
        loSeekStart = true;
        hiSeekStart = true;
        idle = true;

        loTemp = 0.0;
        hiTemp = 0.0;
        loStart = 0;
        hiStart = 0;
        loEnd = 0;
        hiEnd = 0;

        i = mFrameCount - mCurrOffset;

// Continue past the minimum offset while a click is still being tracked.

        while ((mCurrOffset > mMinOffset) || !idle){

            --mCurrOffset;
            ++i;

// Maintain moving averages of the excitation before and after the current
// position, separated by a guard window.

            if (!mDeClick){
                mCacheInited = false;
            } else {

                postStart = i + mWnd / 2;
                postEnd = postStart + mShld;
                preEnd = postStart - mWnd;
                preStart = preEnd - mShld;

                if (mCacheInited){

// Update the moving averages by adjusting for the new sample.

                    preOut = preStart & mBufferMask;
                    preIn = preEnd & mBufferMask;
                    postOut = postStart & mBufferMask;
                    postIn = postEnd & mBufferMask;

                    mLoPreAv -= mLoFwdExcit[preOut];
                    mLoPreAv += mLoFwdExcit[preIn];
                    mLoPostAv -= mLoBckExcit[postOut];
                    mLoPostAv += mLoBckExcit[postIn];

                    mHiPreAv -= mHiFwdExcit[preOut];
                    mHiPreAv += mHiFwdExcit[preIn];
                    mHiPostAv -= mHiBckExcit[postOut];
                    mHiPostAv += mHiBckExcit[postIn];

                } else {

// Reinitialize the cache.

                    mCacheInited = true;
                    mLoPreAv = 0.0;
                    mLoPostAv = 0.0;
                    mHiPreAv = 0.0;
                    mHiPostAv = 0.0;
                    for (k = preStart + 1;k <= preEnd;k++){
                        n = k & mBufferMask;
                        mLoPreAv += mLoFwdExcit[n];
                        mHiPreAv += mHiFwdExcit[n];
                    }
                    for (k = postStart + 1;k <= postEnd;k++){
                        n = k & mBufferMask;
                        mLoPostAv += mLoBckExcit[n];
                        mHiPostAv += mHiBckExcit[n];
                    }
                }
            }

            if (mDeClick){

// Use the lower threshold where a subchannel repair has been exported.

                j = i & mBufferMask;
                mSrchFactor = ((mFlags[j] & 0x40) == 0) ?
                   mNormalSrchFactor : mLowerSrchFactor;
                loQuiet = mLoFwdExcit[j] <= mSrchFactor * mLoPreAv;
                hiQuiet = mHiFwdExcit[j] <= mSrchFactor * mHiPreAv;

// On an attack, locate the start of the click within the window.

                if (!loQuiet && !loSeekEnd){
                    idle = false;
                    if (loSeekStart){
                        loStart = i - mWnd;
                        n = loStart;
                        for (k = 0;k < 2 * mWnd;k++){
                            n++;
                            n &= mBufferMask;
                            if (mLoFwdExcit[n] > mSrchFactor * mLoPreAv) break;
                            loStart++;
                        }
                        loSeekEnd = true;
                        loSeekStart = false;
                    }
                }
                if (!hiQuiet && !hiSeekEnd){
                    idle = false;
                    if (hiSeekStart){
                        hiStart = i - mWnd;
                        n = hiStart;
                        for (k = 0;k < 2 * mWnd;k++){
                            n++;
                            n &= mBufferMask;
                            if (mHiFwdExcit[n] > mSrchFactor * mHiPreAv) break;
                            hiStart++;
                        }
                        hiSeekEnd = true;
                        hiSeekStart = false;
                    }
                }

// The click ends when the signal is quiet again or the repair would be too long.

                if (loSeekEnd && (loQuiet || (i > (loStart + mMaxAutoRepair)))){
                    loSeekEnd = false;
                    loTemp = mLoPostAv;
                    loEnd = i;
                }
                if (hiSeekEnd && (hiQuiet || (i > (hiStart + mMaxAutoRepair)))){
                    hiSeekEnd = false;
                    hiTemp = mHiPostAv;
                    hiEnd = i;
                }

                if ((loSeekStart && hiSeekStart) || hiSeekEnd || loSeekEnd) continue;

// Refine the end of the click using the backward excitation.

                if (loStart > 0){
                    n = Math.max(loStart + 1, loEnd) + mWnd;
                    lag = Math.max(loStart + 1, n - 2 * mWnd);
                    loEnd = n;
                    for (k = n;k > lag;k--){
                        n--;
                        n &= mBufferMask;
                        if (mLoBckExcit[n] > mSrchFactor * loTemp) break;
                        loEnd--;
                    }
                } else {
                    loSeekStart = true;
                }
                if (hiStart > 0){
                    n = Math.max(hiStart + 1, hiEnd) + mWnd;
                    lag = Math.max(hiStart + 1, n - 2 * mWnd);
                    hiEnd = n;
                    for (k = n;k > lag;k--){
                        n--;
                        n &= mBufferMask;
                        if (mHiBckExcit[n] > mSrchFactor * hiTemp) break;
                        hiEnd--;
                    }
                } else {
                    hiSeekStart = true;
                }
                if (loSeekStart && !hiSeekStart){
                    loStart = hiStart;
                    loEnd = hiEnd;
                    loSeekStart = false;
                }

// Once a bad area of a particular signal is detected, we find the optimum subinterval for the corresponding repair.

                if (!loSeekStart) {
                    analyzeBadSamples(mLoSamples, loStart, loEnd, mLoInfo, mLoFixed);
                } else {
                    mLoInfo[0] = i;
                    mLoInfo[1] = mLoInfo[0];
                }

                if ((mLoInfo[1] > mLoInfo[0]) && hiSeekStart){
                    hiStart = mLoInfo[0];
                    hiEnd = mLoInfo[1] - 1;
                    hiSeekStart = false;
                }
                if (!hiSeekStart) {
                    analyzeBadSamples(mHiSamples, hiStart, hiEnd, mHiInfo, mHiFixed);
                } else {
                    mHiInfo[0] = i;
                    mHiInfo[1] = mHiInfo[0];
                }

// Compute a common bad sample region and set the lower and the higher info
// structures to contain this region.

                loHiInfo2Info(mInfo);
                info2LoHiInfo(mInfo);

// Reset the detection tracks.

                loSeekStart = true;
                hiSeekStart = true;
                idle = true;

// Repair only if the region is not too long and away from the stream edges.

                if ((mLoInfo[1] > mLoInfo[0]) &&
                   ((mLoInfo[1] - mLoInfo[0]) <= mMaxAutoRepair) &&
                   (mLoInfo[0] > mEdge) &&
                   (mLoInfo[1] < (mNumberOfFrames - mEdge))){
                    loStart = 0;
                    hiStart = 0;
                    fixSamples();
                }

            }

        }

    }

    private void deClickBck(){

        boolean loSeekEnd, hiSeekEnd;
        boolean loSeekStart, hiSeekStart;
        boolean loQuiet, hiQuiet;
        boolean idle;
        double loTemp, hiTemp;
        int loStart, hiStart;
        int loEnd, hiEnd;
        int preStart, preEnd, postStart, postEnd;
        int preOut, preIn, postOut, postIn;
        int lag, limit;
        int i, j, k, n;

// A click is tracked by first seeking its end and then its start.

        loSeekEnd = false;
        hiSeekEnd = false;
        loSeekStart = true;
        hiSeekStart = true;
        idle = true;

        loTemp = 0.0;
        hiTemp = 0.0;
        loStart = 0;
        hiStart = 0;
        loEnd = 0;
        hiEnd = 0;

        mCacheInited = false;
        mCurrOffset = mMinOffset;
        i = mFrameCount - mCurrOffset;
        limit = mMinOffset + mProcessLength;

// Scan backwards in time, continuing while a click is still being tracked.

        while ((mCurrOffset < limit) || !idle){

            ++mCurrOffset;
            --i;

// Maintain moving averages of the excitation before and after the current
// position, and the energy inside the window between them.

            if (!mDeClick){
                mCacheInited = false;
            } else {

                postStart = i + mWnd / 2;
                postEnd = postStart + mShld;
                preEnd = postStart - mWnd;
                preStart = preEnd - mShld;

                if (mCacheInited){

// Update the measures for the sample entering at the earlier end.

                    preIn = preStart & mBufferMask;
                    preOut = preEnd & mBufferMask;
                    postIn = postStart & mBufferMask;
                    postOut = postEnd & mBufferMask;

                    mLoPreAv += mLoFwdExcit[preIn];
                    mLoPreAv -= mLoFwdExcit[preOut];
                    mLoPeak += mLoBckExcit[preOut] * mLoBckExcit[preOut];
                    mLoPeak -= mLoBckExcit[postIn] * mLoBckExcit[postIn];
                    mLoPostAv += mLoBckExcit[postIn];
                    mLoPostAv -= mLoBckExcit[postOut];

                    mHiPreAv += mHiFwdExcit[preIn];
                    mHiPreAv -= mHiFwdExcit[preOut];
                    mHiPeak += mHiBckExcit[preOut] * mHiBckExcit[preOut];
                    mHiPeak -= mHiBckExcit[postIn] * mHiBckExcit[postIn];
                    mHiPostAv += mHiBckExcit[postIn];
                    mHiPostAv -= mHiBckExcit[postOut];

                } else {

// Reinitialize the cache of the attack/decay measures.

                    mCacheInited = true;
                    mLoPreAv = 0.0;
                    mLoPeak = 0.0;
                    mLoPostAv = 0.0;
                    mHiPreAv = 0.0;
                    mHiPeak = 0.0;
                    mHiPostAv = 0.0;
                    for (k = preStart;k < preEnd;k++){
                        n = mBufferMask & k;
                        mLoPreAv += mLoFwdExcit[n];
                        mHiPreAv += mHiFwdExcit[n];
                    }
                    for (k = preEnd;k < postStart;k++){
                        n = mBufferMask & k;
                        mLoPeak += mLoBckExcit[n] * mLoBckExcit[n];
                        mHiPeak += mHiBckExcit[n] * mHiBckExcit[n];
                    }
                    for (k = postStart;k < postEnd;k++){
                        n = mBufferMask & k;
                        mLoPostAv += mLoBckExcit[n];
                        mHiPostAv += mHiBckExcit[n];
                    }
                }
            }

            if (mDeClick){

// Use the lower thresholds where a subchannel repair has been exported.

                j = i & mBufferMask;
                if ((mFlags[j] & 0x40) == 0) {
                    mDetFactor = mNormalDetFactor;
                    mSrchFactor = mNormalSrchFactor;
                } else {
                    mDetFactor = mLowerDetFactor;
                    mSrchFactor = mLowerSrchFactor;
                }
                loQuiet = mLoPeak <= mDetFactor * mLoPostAv * mLoPostAv;
                hiQuiet = mHiPeak <= mDetFactor * mHiPostAv * mHiPostAv;

// On a peak, locate the end of the click within the window.

                if (!loQuiet && !loSeekEnd){
                    idle = false;
                    if (loSeekStart){
                        loEnd = i + mWnd;
                        n = loEnd;
                        for (k = 0;k < 2 * mWnd;k++){
                            n--;
                            n &= mBufferMask;
                            if (mLoBckExcit[n] > mSrchFactor * mLoPostAv) break;
                            loEnd--;
                        }
                        loSeekEnd = true;
                        loSeekStart = false;
                    }
                }
                if (!hiQuiet && !hiSeekEnd){
                    idle = false;
                    if (hiSeekStart){
                        hiEnd = i + mWnd;
                        n = hiEnd;
                        for (k = 0;k < 2 * mWnd;k++){
                            n--;
                            n &= mBufferMask;
                            if (mHiBckExcit[n] > mSrchFactor * mHiPostAv) break;
                            hiEnd--;
                        }
                        hiSeekEnd = true;
                        hiSeekStart = false;
                    }
                }

// The click begins where the signal is quiet again or the repair would be too long.

                if (loSeekEnd && (loQuiet || (i < (loEnd - mMaxAutoRepair)))){
                    loSeekEnd = false;
                    loTemp = mLoPreAv;
                    loStart = i;
                }
                if (hiSeekEnd && (hiQuiet || (i < (hiEnd - mMaxAutoRepair)))){
                    hiSeekEnd = false;
                    hiTemp = mHiPreAv;
                    hiStart = i;
                }

                if ((loSeekStart && hiSeekStart) || hiSeekEnd || loSeekEnd) continue;

// Refine the start of the click using the forward excitation.

                if (loEnd > 0){
                    n = Math.min(loEnd - 1, loStart) - mWnd;
                    lag = Math.min(loEnd - 1, n + 2 * mWnd);
                    loStart = n;
                    for (k = n;k < lag;k++){
                        n++;
                        n &= mBufferMask;
                        if (mLoFwdExcit[n] > mSrchFactor * loTemp) break;
                        loStart++;
                    }
                } else {
                    loSeekStart = true;
                }
                if (hiEnd > 0){
                    n = Math.min(hiEnd - 1, hiStart) - mWnd;
                    lag = Math.min(hiEnd - 1, n + 2 * mWnd);
                    hiStart = n;
                    for (k = n;k < lag;k++){
                        n++;
                        n &= mBufferMask;
                        if (mHiFwdExcit[n] > mSrchFactor * hiTemp) break;
                        hiStart++;
                    }
                } else {
                    hiSeekStart = true;
                }
                if (loSeekStart && !hiSeekStart){
                    loStart = hiStart;
                    loEnd = hiEnd;
                    loSeekStart = false;
                }

// Once a bad area of a particular signal is detected, we find the optimum subinterval for the corresponding repair.

                if (!loSeekStart){
                    analyzeBadSamples(mLoSamples, loStart, loEnd, mLoInfo, mLoFixed);
                } else {
                    mLoInfo[0] = i;
                    mLoInfo[1] = mLoInfo[0];
                }

                if ((mLoInfo[1] > mLoInfo[0]) && hiSeekStart){
                    hiStart = mLoInfo[0];
                    hiEnd = mLoInfo[1] - 1;
                    hiSeekStart = false;
                }
                if (!hiSeekStart){
                    analyzeBadSamples(mHiSamples, hiStart, hiEnd, mHiInfo, mHiFixed);
                } else {
                    mHiInfo[0] = i;
                    mHiInfo[1] = mHiInfo[0];
                }

// Compute a common bad sample region and set the lower and the higher info
// structures to contain this region.

                loHiInfo2Info(mInfo);
                info2LoHiInfo(mInfo);

// Reset the detection tracks.

                loSeekStart = true;
                hiSeekStart = true;
                idle = true;

// Repair only if the region is not too long and away from the stream edges.

                if ((mLoInfo[1] > mLoInfo[0]) &&
                   ((mLoInfo[1] - mLoInfo[0]) <= mMaxAutoRepair) &&
                   (mLoInfo[0] > mEdge) &&
                   (mLoInfo[1] < (mNumberOfFrames - mEdge))){
                    loStart = 0;
                    hiStart = 0;
                    fixSamples();
                }

            }

        }

    }

    private void info2LoHiInfo(int info[]){

// Fill the lower and higher fix info structures.

        mLoInfo[0] = ((info[0] + 1) / 2) + 1;
        mLoInfo[1] = info[1] / 2;
        mHiInfo[0] = mLoInfo[0];
        mHiInfo[1] = mLoInfo[1];

    }

    private void loHiInfo2Info(int info[]){

        if ((mLoInfo[1] > mLoInfo[0]) && (mHiInfo[1] > mHiInfo[0])){
            info[0] = 2 * (Math.min(mLoInfo[0], mHiInfo[0]) - 1);
            info[1] = 2 * Math.max(mLoInfo[1], mHiInfo[1]);
        } else if (mLoInfo[1] > mLoInfo[0]){
            info[0] = 2 * (mLoInfo[0] - 1);
            info[1] = 2 * mLoInfo[1];
        } else if (mHiInfo[1] > mHiInfo[0]){
            info[0] = 2 * (mHiInfo[0] - 1);
            info[1] = 2 * mHiInfo[1];
        } else {
            info[0] = 2 * (mLoInfo[0] - 1);
            info[1] = info[0];
        }

    }

    private void findRepair(int start, int mask, int[] info){

        int limit;

        limit = Math.max(mFrameCount - mBufferLength, 0);
        info[0] = start;
        info[1] = start;

// Only proceed if the first sample has been marked.

        if ((mLoFlags[(info[0] & mBufferMask)] & mask) != 0){

// Find the start of the marked run.

            do {
                --info[0];
            } while (((mLoFlags[(info[0] & mBufferMask)] & mask) != 0) &&
               (info[0] != limit));
            ++info[0];

// Find the end of the marked run.

            do {
                ++info[1];
            } while (((mLoFlags[(info[1] & mBufferMask)] & mask) != 0) &&
               (info[1] != mFrameCount));
        }

    }

    private void analyzeBadSamples(int samples[], int start, int end,
       int[] info, int[] fixed){

        int j;
        int repairFirst, repairLast;
        int mask;

// Look for a region around the centre already marked by a subchannel repair.

        mask = 64;
        findRepair((start + end) / 2, mask, mInfo);
        repairFirst = mInfo[0];
        repairLast = mInfo[1];

// Use the lower threshold inside such a region.

        if (repairFirst == repairLast){
            locateRepair(samples, start, end + 1, mNormalThreshold, info);
        } else {
            locateRepair(samples, start, end + 1, mLowerThreshold, info);
        }

// Merge with adjacent regions that were fixed before.

        if (info[1] > info[0]){
            mask = 128;
            findRepair(info[0] - 1, mask, mInfo);
            if (mInfo[1] == mInfo[0]){
                j = (info[0] - 2);
                findRepair(j, mask, mInfo);
            }
            if ((mInfo[1] > mInfo[0]) && (mInfo[0] < info[0])){
                if ((info[1] - mInfo[0]) <= mMaxAutoRepair){
                    info[0] = mInfo[0];
                } else {
                    info[0] = start;
                    info[1] = start;
                }
            }
            findRepair(info[1], mask, mInfo);
            if (mInfo[1] == mInfo[0]){
                j = (info[1] + 1);
                findRepair(j, mask, mInfo);
            }
            if ((mInfo[1] > mInfo[0]) && (mInfo[1] > info[1])){
                if ((mInfo[1] - info[0]) <= mMaxAutoRepair){
                    info[1] = mInfo[1];
                } else {
                    info[0] = start;
                    info[1] = start;
                }
            }
        }

// If there was a subchannel repair, make sure the new repair doesn't extend
// beyond it.

        if (repairLast > repairFirst){
            if (info[0] < repairFirst) info[0] = repairFirst;
            if (info[1] > repairLast) info[1] = repairLast;
        }

// Make sure the repair is not too big.

        if ((info[1] - info[0]) > mMaxAutoRepair){
            info[0] = start; info[1] = start;
        }

    }

    private void generateExcitation(int input[], int start, int last,
       double fwdExcit[], double bckExcit[]){

        int i, j, k;
        int low;
        int blocks;

// Skip regions that have already dropped out of the circular buffer.

        if (start < (mFrameCount - mBufferLength + BLOCK_LENGTH)) return;

// Each block's residual comes from a predictor fitted over the block plus
// half a block on either side.

        low = ((start - BLOCK_LENGTH / 2) / BLOCK_LENGTH) * BLOCK_LENGTH;
        blocks = (((last + BLOCK_LENGTH + BLOCK_LENGTH / 2 - 1) / BLOCK_LENGTH) * BLOCK_LENGTH
           - low) / BLOCK_LENGTH;
        for (i = 0;i < blocks;i++){
            burg(input, 2 * BLOCK_LENGTH, low + i * BLOCK_LENGTH - BLOCK_LENGTH / 2, LPC_LENGTH);
            j = (low + i * BLOCK_LENGTH) & mBufferMask;
            k = BLOCK_LENGTH / 2;
            for (int m = 0;m < BLOCK_LENGTH;m++){
                fwdExcit[j] = Math.abs(wk1[k]) + 1.0;
                bckExcit[j] = Math.abs(wk2[k]) + 1.0;
                ++j;
                j &= mBufferMask;
                ++k;
            }
        }

    }

    private void locateRepair(int samples[], int start, int end,
       double thresh, int[] info){

        int i, j, k;
        int ext;
        int limit;
        int length;
        int margin;
        int firstBad, nextGood;

        length = end - start;

// The search covers the damage plus a margin on either side of a third of
// its length, bounded below by the window width and above by three times
// the window width.

        margin = Math.max(length / 3, mWnd);
        margin = Math.min(margin, 3 * mWnd);
        i = start - margin;
        j = i + end - start + 2 * margin;

// The prediction order grows with the damage, up to the largest automatic
// repair, and the fit uses a matching amount of history.

        k = Math.min(Math.max(length, 20), mMaxAutoRepair);
        limit = 2 * k + BLOCK_LENGTH;

// The search offset grows with the size of the damage.

        if (length < 4){ ext = 1; }
        else if (length < 19){ ext = 2; }
        else if (length < 40){ ext = 3; }
        else { ext = 4; }

        if (mReverse){
            nextGood = locateNextGood(samples, i, j, ext, k, limit, thresh);
            if (nextGood > i){
                firstBad = locateFirstBad(samples, i, nextGood, ext, k, limit, thresh);
            } else {
                firstBad = nextGood;
            }
        } else {
            firstBad = locateFirstBad(samples, i, j, ext, k, limit, thresh);
            if (j > firstBad){
                nextGood = locateNextGood(samples, firstBad, j, ext, k, limit, thresh);
            } else {
                nextGood = firstBad;
            }
        }
        info[0] = firstBad;
        info[1] = nextGood;

        if ((info[0] > end) || (info[1] < start)){
            info[0] = start;
            info[1] = start;
        }

    }

    private int locateFirstBad(int samples[], int start, int end, int ext,
       int n, int limit, double thresh){

        int i, k, jump;
        int region;
        double predThs, testThs;
        double error, sumError;

        jump = start - ext;
        region = start - limit;
        predThs = thresh * Math.sqrt(burg(samples, limit, region, n));
        burgCoeff(n, fwdCoeffs);

        i = jump;
        sumError = 0.0;
        testThs = 1.7 * predThs;
        while (i < end){
            region = (i + ext) & mBufferMask;
            error =  samples[region];
            for (k = 0;k < n;k++){ --region; region &= mBufferMask; error -= fwdCoeffs[k] * samples[region]; }
            error = Math.abs(error);
            if ((sumError + error) > testThs){
                if (sumError > predThs) return (i - 1);
                if (error > predThs) return i;
            }
            sumError = error;
            ++i;
        }
        return i;

    }

    private int locateNextGood(int samples[], int start, int end, int ext,
       int n, int limit, double thresh){

        int i, k, jump;
        int region;
        double predThs, testThs;
        double error, sumError;

        jump = end + ext;
        predThs = thresh * Math.sqrt(burg(samples, limit, end, n));
        burgCoeff(n, bckCoeffs);

        i = jump;
        sumError = 0.0;
        testThs = 1.7 * predThs;
        while (i >= (start + ext)){
            region = (i - ext) & mBufferMask;
            error =  samples[region];
            for (k = 0;k < n;k++){ ++region; region &= mBufferMask; error -= bckCoeffs[k] * samples[region]; }
            error = Math.abs(error);
            if ((sumError + error) > testThs){
                if (sumError > predThs) return (i + 1);
                if (error > predThs) return i;
            }
            sumError = error;
            --i;
        }
        return i;

    }

    private void constructRepair(int input[], int[] info, int fixed[]){

        int i, j, k;
        int numSampsOut;
        double acc, x, xAug;

        if (info[1] <= info[0]) return;

        numSampsOut = info[1] - info[0];
        k = 2 * numSampsOut + BLOCK_LENGTH;
        burg(input, k, info[0] - k, numSampsOut);
        burgCoeff(numSampsOut, fwdCoeffs);

// Copy in the pre-sample history.

        j = 0;
        i = (info[0] - numSampsOut) & mBufferMask;

        for (k = 0;k < numSampsOut;k++){
            fwdData[j++] = (double) input[i];
            ++i; i &= mBufferMask;
        }

// Leave the middle zero.

        for (k = 0;k < numSampsOut;k++){
            fwdData[j++] = 0.0;
            ++i; i &= mBufferMask;
        }

// Copy in the post-sample future.

        for (k = 0;k < numSampsOut;k++){
            fwdData[j++] = (double) input[i];
            ++i; i &= mBufferMask;
        }

// Generate the forward estimated signal.

        j = numSampsOut;
        for (k = 0;k < (numSampsOut + numSampsOut);k++){
            acc = fwdData[j];
            i = j;
            for (int m = 0;m < numSampsOut;m++){
                --i;
                acc -= fwdCoeffs[m] * fwdData[i];
            }
            bckData[j++] = acc;
        }

// Generate the backward estimated signal, overwriting the forward data.

        j = numSampsOut + numSampsOut - 1;
        for (k = 0;k < numSampsOut;k++){
            acc = bckData[j];
            i = j;
            for (int m = 0;m < numSampsOut;m++){
                ++i;
                acc -= fwdCoeffs[m] * bckData[i];
            }
// The values are also time-reversed here.
            fwdData[numSampsOut - k - 1] = -acc;
            --j;
        }

// Find the autocorrelation of the prediction filter.

        aat(fwdCoeffs, numSampsOut, uaat, numSampsOut);

// Normalize u.

        acc = 1.0 / Math.sqrt(uaat[0]);
        for (i = 0;i < numSampsOut;i++){
            u[i] = acc * uaat[i];
        }

// Find the Cholesky factor of the Toeplitz matrix defined by u.

        tchol(u, lf, numSampsOut);

// Solve Lx=b through forward and backward substitution.

        solve(numSampsOut, lf, fwdData, xVal);

// Get the integer aproximation to the solution.

        for (k = 0;k < numSampsOut;k++){
            x = xVal[k];
            if (x >= 0.0){ xAug = x + 0.5; }
            else { xAug = x - 0.5; }
            fixed[k] = (int) xAug;
        }

    }

    private void aat(double a[], int n, double uut[], int d){

        int i, j;
        double x;

        for (i = 0;i < Math.min(n + 1, d);i++){
            if (i != 0){ x = -a[i - 1]; } else { x = 1.0; }
            for (j = 0;j < (n - i);j++){
                x += a[j] * a[j + i];
            }
            uut[i] = x;
        }

    }

    private void tchol(double v1[], double xl[][], int n){

// Cholesky factorisation of the symmetric Toeplitz matrix whose first row
// is v1; the lower triangular factor is written column by column to xl.

        int i, j;
        double p, q, x, y;

        v[0] = 0.0;
        for (i = 1;i < n;i++){
            v[i] = v1[i];
        }
        for (i = 0;i < (n - 1);i++){
            for (j = i;j < n;j++){
                xl[j][i] = v1[j];
            }
// Now shift the rest of the array downwards.
            for (j = i;j < (n - 1);j++){
                v1[(n + i - j - 1)] =  v1[(n + i - j - 2)];
            }
            x = Math.sqrt((v1[i + 1] - v[i + 1]) / (v1[i + 1] + v[i + 1]));
            y = 0.5 / x;
            x = 0.5 * x;
            for (j = i + 1;j < n;j++){
                p = x * (v1[j] + v[j]);
                q = y * (v[j] - v1[j]);
                v1[j] = p - q;
                v[j] = p + q;
            }
        }
        xl[n - 1][n - 1] = v1[n - 1];

    }

    private void solve(int n, double l[][], double b[], double x[]){

        int i, j, k;
        double p;

// Begin by forward substituting b into Ly = b.

        x[0] = b[0] / l[0][0];
        for (j = 1;j < n;j++){
            p = b[j];
            for (k = 0;k < j;k++) p -= l[j][k] * x[k];
            x[j] = p / l[j][j];
        }

// Now backward substitute y into Lt x = y.

        x[(n-1)] /= l[n-1][n-1];
        k = n-2;
        for (i = 1;i < n;i++){
            p = x[k];
            j = k + 1;
            for (int m = 0;m < i;m++){
                p -= l[j][k] * x[j];
                ++j;
            }
            x[k] = p / l[k][k];
            --k;
        }

    }

    private double burg(int input[], int frames, int offset, int coeffs){

        int i, j, k;
        double gain, term1, term2;

// Burg algorithm; the prediction error is updated for each filter order
// instead of being recomputed. The reflection coefficients of all orders
// are left in wkm and the final residuals in wk1 and wk2.

        double sum1, sum2;

// Initialise the recursion.

        gain = 0.0;
        k = 0;
        j = 1;
        i = offset & mBufferMask;
        term1 = input[i];
        for (i = 0;i < (frames - 1);i++){
            ++offset; offset &= mBufferMask;
            term2 = input[offset];
            gain = gain + term1 * term1;
            wk2[k] = term1;
            wk1[j] = term2;
            term1 = term2;
            ++k; ++j;
        }

// The initial prediction error is the mean power.

        gain = gain / frames;

// Perform the recursion.
//
// Compute parcor coefficient.

        for (k = 0;k < coeffs;k++){

            sum1 = 0.0;
            sum2 = 0.0;
            j = k + 1;
            for (i = 0;i < (frames - k - 1);i++) {
                term1 = wk2[i]; term2 = wk1[j];
                sum1 += term1 * term2;
                sum2 += term1 * term1 + term2 * term2;
                ++j;
            }
            if (sum2 > 0.0){
                wkm[k] = 2 * sum1 / sum2;
            } else {
                wkm[k] = 0.0;
            }

// Update the prediction error.

            gain *= 1.0 - wkm[k] * wkm[k];

// Generate forward error.
// Generate backward error.

            j = k + 1;
            for (i = 0;i < (frames - k - 1);i++){
                term1 = wk2[i]; term2 = wk1[j];
                wk2[i] = term1 - wkm[k] * term2;
                wk1[j] = term2 - wkm[k] * term1;
                ++j;
            }
        }

        return gain;

    }

    private void burgCoeff(int coeffs, double a[]){

        int i, j, k;

// Copy in latest recursion coefficients.

        for (i = 0;i < coeffs;i++) a[i] = wkm[i];

// Convert the reflection coefficients to predictor coefficients.

            for (j = 1;j < coeffs;j++){
                for (i = 0;i < (j + 1);i++){
                    wkm[i] = a[i];
                }
                k = j - 1;
                for (i = 0;i < j;i++){
                    a[i] = wkm[i] - a[j] * wkm[k--];
                }
            }

    }

    private int filterStep(int input, int chain[]){

        double x;
        double a0 = 0.285811, a1 = 0.5716221, a2 = 0.05423258, a3 = -0.19747668;

        chain[2] = chain[1];
        chain[1] = chain[0];
        chain[0] = input;
        chain[5] = chain[4];
        chain[4] = chain[3];

        x = a0 * (chain[0] + chain[2]) + a1 * chain[1] +
           a2 * chain[4] + a3 * chain[5];
        if (x >= 0.0){
            chain[3] = (int) (x + 0.5);
        } else {
            chain[3] = (int) (x - 0.5);
        }
        return chain[3];

    }

}
