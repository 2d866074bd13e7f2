/*
 * Runs the real-time audio loop on its own thread. It reads stereo frames from the input line,
 * widens each sample into circular left and right buffers, and writes back frames taken mLatency
 * frames behind the input. Two Channel threads share the sample and flag buffers and meet this
 * loop at two barriers once per block. The output is the untouched input, the buffers as the
 * channels leave them, or their difference, chosen from the controller's sound setting at the end
 * of each block. The loop also feeds the level meter and a status value derived from the flagged
 * samples, and it ends after stopProcessing clears mProcessing.
 */
package realtime;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import selmeria.Barrier;

// Process creates two Channel instances, one for each stereo channel.
// It then acts as the output 'switch', copying samples from
// the input line to the output line.

public final class Process extends Thread {

    // Constant definitions ...

    public static final int BUFFER_LENGTH = 32*1024;
    /**
     * BUFFER_LENGTH is a power of two, so & BUFFER_MASK wraps any non-negative count into the
     * circular buffers.
     */
    public static final int BUFFER_MASK = BUFFER_LENGTH-1;
    public static final int LEFT = 0, RIGHT = 1;
    /**
     * Values of mSound, and of the controller's getSound, that choose which signal is written out.
     */
    public static final int SOUND_IN = 0;
    public static final int SOUND_OUT = 1;
    public static final int NOISE = 2;

    // Member variables ...

    private RTController mRealTime;
    private StatusPanel mStatusPanel;
    private LevelMeter mLevelMeter;

    private Channel mLeftChannel;
    private Channel mRightChannel;

    private Barrier mBarrier1;
    private Barrier mBarrier2;

    /**
     * volatile, so a stop requested from another thread is seen at the loop's next test.
     */
    private volatile boolean mProcessing;
    private boolean mDoQuit;
    /**
     * Frames read and frames written; once output starts, each frame advances both, so the input
     * count stays mLatency ahead.
     */
    private int mInputCount;
    private int mOutputCount;
    private int mBytesPerFrame;
    private int mSampleRate;
    private int mSampleSize;
    private int mLatency;

    private int[] mLsamples = new int[BUFFER_LENGTH];
    /**
     * mLoriginal and mRoriginal keep the input as read, while mLsamples and mRsamples are handed
     * to the channels, so the NOISE output is the difference between the two.
     */
    private int[] mLoriginal = new int[BUFFER_LENGTH];
    private int[] mRsamples = new int[BUFFER_LENGTH];
    private int[] mRoriginal = new int[BUFFER_LENGTH];
    /**
     * Per-sample flag bits shared with both channels; bit 1 and bit 2 are counted separately in
     * run.
     */
    private byte[] mFlags = new byte[BUFFER_LENGTH];
    private TargetDataLine mInputLine;
    private SourceDataLine mOutputLine;
    /**
     * Starts at 0 (SOUND_IN) until the first block picks up the controller's setting.
     */
    private int mSound;

    // Constructor ...

    public Process(RTController inRealTime,
            TargetDataLine inLine,
            SourceDataLine outLine,
            AudioFormat inFormat,
            LevelMeter levelMeter,
            StatusPanel statusPanel) {

        mRealTime = inRealTime;
        mInputLine = inLine;
        mOutputLine = outLine;
        // Bytes per stereo frame are two channels of size/8 bytes, so 16-bit gives 4 and 24-bit
        // gives 6.
        mBytesPerFrame = inFormat.getSampleSizeInBits()/4;
        mSampleRate = (int) inFormat.getSampleRate();
        mSampleSize = inFormat.getSampleSizeInBits();
        mLevelMeter = levelMeter;
        mStatusPanel = statusPanel;

        int i;
        for (i=0; i<BUFFER_LENGTH; i++) {
            mLsamples[i] = 0;
            mLoriginal[i] = 0;
            mRsamples[i] = 0;
            mRoriginal[i] = 0;
            mFlags[i] = 0;
        }
    }

    // Cleanup ...

    public final void dispose() {
        mStatusPanel = null;
        mLevelMeter = null;
        mBarrier1 = null;
        mBarrier2 = null;
        mInputLine = null;
        mOutputLine = null;
        mLeftChannel.dispose(); mLeftChannel = null;
        mRightChannel.dispose(); mRightChannel = null;
        mLsamples = null;
        mLoriginal = null;
        mRsamples = null;
        mRoriginal = null;
        mFlags = null;

        // finishQuit is called only when the stop asked to quit, but mRealTime is cleared in
        // either case.
        if (mDoQuit) mRealTime.finishQuit(); mRealTime = null;
    }

    // Stop processing

    public final void stopProcessing(boolean value) {
        // The loop finishes its current block before it sees the flag and shuts down.
        mDoQuit = value;
        mProcessing = false;
    }

    // The mixer control loop ...

    public void run() {
int sample = 0, leftSample = 0, rightSample = 0;
long leftLevel, rightLevel;
double fraction, declicks;
int markedSamples1 = 0, repairedSamples1 = 0;
int i, iframe, iInPtr, iOutPtr, inBasePtr;
int bufferSize, bytesRead, iFrames, inputDelta;
byte[] inputBuffer, outputBuffer;

        // Instantiate channels and barriers ...

        mBarrier1 = new Barrier(3);
        // Both barriers are built with a count of 3, one for this loop and one for each of the two
        // channels that receive them.
        mBarrier2 = new Barrier(3);

        mLeftChannel = new Channel(this, LEFT, mBarrier1, mBarrier2, mLsamples, mFlags, mSampleRate);
        mRightChannel = new Channel(this, RIGHT, mBarrier1, mBarrier2, mRsamples, mFlags, mSampleRate);

        // Output delay in frames, taken from Channel; mOutputCount trails mInputCount by this
        // amount.
        mLatency = Channel.getLatency();
        mInputCount = 0;
        mOutputCount = 0;
        mLeftChannel.setParameters(mRealTime.getDeClick());
        mRightChannel.setParameters(mRealTime.getDeClick());

        // Each read asks for one Channel process length of frames, at mBytesPerFrame bytes each.
        bufferSize = mBytesPerFrame*Channel.getProcessLength();
        inputBuffer = new byte[bufferSize];
        outputBuffer = new byte[bufferSize];
        inBasePtr = 0;
        iOutPtr = 0;
        leftSample = 0;
        rightSample = 0;
        leftLevel = 0;
        rightLevel = 0;

        mProcessing = true;

        // Start the channels ...

        mLeftChannel.start();
        mRightChannel.start();

        // ... Loop around streaming the data ...

        while (mProcessing) {
            // A TargetDataLine read blocks until the request is filled or the line is stopped or
            // closed, and this paces the loop.
            bytesRead = mInputLine.read(inputBuffer, inBasePtr, bufferSize);

            if (bytesRead > 0) {

                // Forward input samples to left and right buffers ...

                iInPtr = 0;
                iOutPtr = 0;
                iFrames = bytesRead/mBytesPerFrame;
                leftLevel = 0;
                rightLevel = 0;

                for (iframe = 0; iframe < iFrames; iframe++) {

                    // Output is taken from the original or repaired buffers
                    // and lags the input by mLatency samples ...

                    if (mInputCount >= mOutputCount + mLatency) {
                        i = mOutputCount & BUFFER_MASK;
                        switch (mSound) {
                        case SOUND_IN:
                            // Samples are held at 25 bits; a right shift by one and a clamp to
                            // ±0x7FFFFF bring them back to the 24-bit range.
                            leftSample = Math.max(Math.min(mLoriginal[i] >> 1,  0x7FFFFF), - 0x7FFFFF);
                            rightSample = Math.max(Math.min(mRoriginal[i] >> 1,  0x7FFFFF), - 0x7FFFFF);
                            break;
                        case SOUND_OUT:
                            leftSample = Math.max(Math.min(mLsamples[i] >> 1,  0x7FFFFF), - 0x7FFFFF);
                            rightSample = Math.max(Math.min(mRsamples[i] >> 1,  0x7FFFFF), - 0x7FFFFF);
                            break;
                        case NOISE:
                           // NOISE outputs what the channels changed, which is their buffer minus
                           // the original input.
                           leftSample = Math.max(Math.min((mLsamples[i] - mLoriginal[i]) >> 1,  0x7FFFFF), - 0x7FFFFF);
                           rightSample = Math.max(Math.min((mRsamples[i] - mRoriginal[i]) >> 1,  0x7FFFFF), - 0x7FFFFF);
                           break;
                        }
                        mOutputCount++;

                        // 16-bit output keeps the top two bytes of the 24-bit value, written
                        // big-endian like the 24-bit case.
                        switch (mSampleSize) {
                        case 24:
                            outputBuffer[iOutPtr++] = (byte) ((leftSample >> 16) & 0xFF);
                            outputBuffer[iOutPtr++] = (byte) ((leftSample >> 8) & 0xFF);
                            outputBuffer[iOutPtr++] = (byte) (leftSample & 0xFF);

                            outputBuffer[iOutPtr++] = (byte) ((rightSample >> 16) & 0xFF);
                            outputBuffer[iOutPtr++] = (byte) ((rightSample >> 8) & 0xFF);
                            outputBuffer[iOutPtr++] = (byte) (rightSample & 0xFF);
                            break;
                        case 16:
                            outputBuffer[iOutPtr++] = (byte) ((leftSample >> 16) & 0xFF);
                            outputBuffer[iOutPtr++] = (byte) ((leftSample >> 8) & 0xFF);

                            outputBuffer[iOutPtr++] = (byte) ((rightSample >> 16) & 0xFF);
                            outputBuffer[iOutPtr++] = (byte) ((rightSample >> 8) & 0xFF);
                            break;
                        }
                    }

                    // Flags are counted over a sliding window. A slot's flags are added when it
                    // reaches the output point mLatency behind, removed when the input count comes
                    // round to overwrite that slot, and then cleared for the new sample.
                    inputDelta = (mInputCount - mLatency) & BUFFER_MASK;
                    if ((mFlags[inputDelta] & 1) != 0) markedSamples1++;
                    if ((mFlags[inputDelta] & 2) != 0) repairedSamples1++;

                    inputDelta = mInputCount & BUFFER_MASK;
                    if ((mFlags[inputDelta] & 1) != 0) markedSamples1--;
                    if ((mFlags[inputDelta] & 2) != 0) repairedSamples1--;
                    mFlags[inputDelta] = 0;

                    // Convert left samples to 25 bit ints ...

                    switch (mSampleSize) {
                    case 24:
                        // The 24-bit big-endian bytes are assembled, sign-extended from bit 23 and
                        // shifted left once to span 25 bits.
                        sample = (0xFF & (int) inputBuffer[iInPtr++]);
                        sample = (sample << 8) | (0xFF & (int) inputBuffer[iInPtr++]);
                        sample = (sample << 8) | (0xFF & (int) inputBuffer[iInPtr++]);
                        if ((sample & 0x800000) != 0) sample = 0xFF000000 | sample;
                        sample = (sample << 1);
                        break;
                    case 16:
                        // 16-bit input is sign-extended and shifted left nine to the same scale:
                        // 0x8000 becomes 0xFFFF8000 and then -0x1000000.
                        sample = (0xFF & (int) inputBuffer[iInPtr++]);
                        sample = (sample << 8) | (0xFF & (int) inputBuffer[iInPtr++]);
                        if ((sample & 0x8000) != 0) sample = 0xFFFF0000 | sample;
                        sample = (sample << 9);
                        break;
                    }

                    mLoriginal[inputDelta] = sample;
                    mLsamples[inputDelta] = sample;
                    // The block's peak absolute value feeds the level meter.
                    leftLevel = Math.max(leftLevel, Math.abs(sample));

                    // Convert right samples to 25 bit ints ...

                    switch (mSampleSize) {
                    case 24:
                        sample = (0xFF & (int) inputBuffer[iInPtr++]);
                        sample = (sample << 8) | (0xFF & (int) inputBuffer[iInPtr++]);
                        sample = (sample << 8) | (0xFF & (int) inputBuffer[iInPtr++]);
                        if ((sample & 0x800000) != 0) sample = 0xFF000000 | sample;
                        sample = (sample << 1);
                        break;
                    case 16:
                        sample = (0xFF & (int) inputBuffer[iInPtr++]);
                        sample = (sample << 8) | (0xFF & (int) inputBuffer[iInPtr++]);
                        if ((sample & 0x8000) != 0) sample = 0xFFFF0000 | sample;
                        sample = (sample << 9);
                        break;
                    }

                    mRoriginal[inputDelta] = sample;
                    mRsamples[inputDelta] = sample;
                    rightLevel = Math.max(rightLevel, Math.abs(sample));
                    // Incremented only after the flag bookkeeping and the stores, which use the
                    // value before the increment.
                    mInputCount++;
                }
            }

            // Write output frames to the output line ...

            mOutputLine.write(outputBuffer, 0, iOutPtr);
            iOutPtr = 0;

            // Rebase the sample counts to ensure they do not overflow ...

            if (mOutputCount > 4*BUFFER_LENGTH) {
                mInputCount -= BUFFER_LENGTH;
                mOutputCount -= BUFFER_LENGTH;
            }

            // Display the signal levels ...

            mLevelMeter.display(6e-08*leftLevel, 6e-08*rightLevel);

            // Synchronise with the channels ...

            mBarrier1.threadWaiting(false);
            mBarrier2.threadWaiting(false);

            // Fraction of marked and repaired samples ...

            fraction = (double) (markedSamples1 + repairedSamples1)/(double) BUFFER_LENGTH;

            // Reset the panel fraction if signal level is (nearly) zero ...

            if (leftLevel + rightLevel < 10000) fraction = 0.0;

            // Update the status panel ...

            declicks = Math.min((0.12*(Math.log(fraction + 0.0001) + 9.5)), 1.0);
            mStatusPanel.display(declicks);

            // Pick up any changed settings ...

            mLeftChannel.setParameters(mRealTime.getDeClick());
            mRightChannel.setParameters(mRealTime.getDeClick());
            mSound = mRealTime.getSound();

        }

        // Finish up ...

        mLeftChannel.terminate();
        if (mRightChannel != null) mRightChannel.terminate();

        mBarrier1.freeAll();
        mBarrier2.freeAll();

        mLevelMeter.reset();
        mStatusPanel.reset();

        dispose();
    }

    public final void exportRepair(int block, int left,  int count1, int[] samples1, int[] samples2) {
    }

    public final synchronized void markDePitch(int left, int count) {
    }

}
