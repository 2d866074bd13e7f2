package seldevia;

import selmeria.IOStreamBase;

/**
 * The sound file stream of SeldeVia.
 * Files above RESAMPLE_RATE are handed to Process at half their rate: each frame is
 * a half-band low-pass of the raw frames, every second one dropped. On output the raw
 * frames are kept as they were and only the change Process made (processed minus
 * low-passed) is interpolated back to the raw rate and added, so untouched audio is
 * written back bit for bit. Where Process changed a frame the raw frames beside it
 * are replaced by the interpolated processed signal, as a click's upper band is only
 * in the raw frames. The raw frames wait in the controller's IO arrays.
 */
public class IOStream extends IOStreamBase {

	public static final int MAX_RATE = 192000;
	public static final int RESAMPLE_RATE = 96000;

	// half-band filter: centre tap 1/2, odd taps 1, 3 ... SPAN, even taps 0
	private static final int TAPS = 8;
	private static final int SPAN = 2 * TAPS - 1;
	private static final int ERROR_MASK = 63;
	private static final double[] sTaps = new double[TAPS];
	static {
		double sum = 0.0;
		for(int i = 0; i < TAPS; i++) {
			int j = 2 * i + 1;
			double window = 0.42 + 0.5 * Math.cos(Math.PI * j / (SPAN + 1)) + 0.08 * Math.cos(2.0 * Math.PI * j / (SPAN + 1));
			sTaps[i] = window * Math.sin(0.5 * Math.PI * j) / (Math.PI * j);
			sum += 2.0 * sTaps[i];
		}
		for(int i = 0; i < TAPS; i++) {
			sTaps[i] *= 0.5 / sum;	// gain 1 at DC
		}
	}

	private CRController mCRController;

	// resampling
	private int[] mLIOArray;			// raw frame n at n & mIOMask
	private int[] mRIOArray;
	private int mIOMask;
	private int[] mLError = new int[ERROR_MASK + 1];	// processed minus low-passed, frame k at k & ERROR_MASK
	private int[] mRError = new int[ERROR_MASK + 1];
	private int[] mLOutput = new int[ERROR_MASK + 1];	// processed, frame k at k & ERROR_MASK
	private int[] mROutput = new int[ERROR_MASK + 1];
	private int mRawRead;
	private int mRawWritten;
	private int mFramesRead;
	private int mFramesWritten;
	private int mLeftSample;
	private int mRightSample;

	/**
	 * Constructor.
	 */
	public IOStream(CRController controller) {
		super(controller);
		mCRController = controller;
	}

	public int getMaxRate() {
		return MAX_RATE;
	}

	public boolean getResample() {
		return (mSampleRate > RESAMPLE_RATE);
	}

	public int getNumberOfFrames() {
		if(getResample()) {
			return (mNumberOfFrames + 1) / 2;
		}
		return mNumberOfFrames;
	}

	public int getRawNumberOfFrames() {
		return mNumberOfFrames;
	}

	public int getSampleRate() {
		if(getResample()) {
			return mSampleRate / 2;
		}
		return mSampleRate;
	}

	public boolean initResampling() {
		mRawRead = 0;
		mRawWritten = 0;
		mFramesRead = 0;
		mFramesWritten = 0;
		if(getResample()) {
			mLIOArray = mCRController.getLIOArray();	// alerts itself when out of memory
			mRIOArray = mCRController.getRIOArray();
			if(mLIOArray == null) {
				return false;
			}
			mIOMask = mLIOArray.length - 1;
		}
		return true;
	}

	public void disposeResampling() {
		mCRController = null;
		mLIOArray = null;
		mRIOArray = null;
		mLError = null;
		mRError = null;
		mLOutput = null;
		mROutput = null;
	}

	public int readLeftSample() {
		if(!getResample()) {
			mLeftSample = readSample();
			return mLeftSample;
		}
		// read ahead the raw frames the filter needs
		int last = Math.min(2 * mFramesRead + SPAN, mNumberOfFrames - 1);
		while(mRawRead <= last) {
			mLIOArray[mRawRead & mIOMask] = readSample();
			if(mStereoFile) {
				mRIOArray[mRawRead & mIOMask] = readSample();
			}
			mRawRead++;
		}
		mLeftSample = lowPass(mLIOArray, mFramesRead);
		if(mStereoFile) {
			mRightSample = lowPass(mRIOArray, mFramesRead);
		}
		mFramesRead++;
		return mLeftSample;
	}

	public int readRightSample() {
		if(!mStereoFile) {
			return mLeftSample;
		}
		if(!getResample()) {
			mRightSample = readSample();
		}
		return mRightSample;
	}

	public void writeSamplePair(int left, int right, boolean first, boolean last) {
		if(!getResample()) {
			writeSample(left);
			if(mStereoFile) {
				writeSample(right);
			}
			return;
		}
		mLError[mFramesWritten & ERROR_MASK] = left - lowPass(mLIOArray, mFramesWritten);
		mLOutput[mFramesWritten & ERROR_MASK] = left;
		if(mStereoFile) {
			mRError[mFramesWritten & ERROR_MASK] = right - lowPass(mRIOArray, mFramesWritten);
			mROutput[mFramesWritten & ERROR_MASK] = right;
		}
		mFramesWritten++;
		// a raw frame is written once the changes of all frames within SPAN are known
		while((mRawWritten < mNumberOfFrames) &&
			((mRawWritten + SPAN < 2 * mFramesWritten) || (mFramesWritten >= getNumberOfFrames()))) {
			writeSample(rawOrOutput(mLIOArray, mLError, mLOutput, mRawWritten));
			if(mStereoFile) {
				writeSample(rawOrOutput(mRIOArray, mRError, mROutput, mRawWritten));
			}
			mRawWritten++;
		}
	}

	// low-passed frame at half rate, centred on raw frame 2 * frame
	private int lowPass(int[] raw, int frame) {
		int n = 2 * frame;
		double sum = 0.5 * rawSample(raw, n);
		for(int i = 0; i < TAPS; i++) {
			sum += sTaps[i] * (rawSample(raw, n - 2 * i - 1) + rawSample(raw, n + 2 * i + 1));
		}
		return (int)Math.floor(sum + 0.5);
	}

	// change at raw frame n, interpolated from the changes at half rate
	private int interpolate(int[] error, int n) {
		if((n & 1) == 0) {
			return errorAt(error, n >> 1);
		}
		double sum = 0.0;
		for(int i = 0; i < TAPS; i++) {
			sum += 2.0 * sTaps[i] * (errorAt(error, (n - 2 * i - 1) >> 1) + errorAt(error, (n + 2 * i + 1) >> 1));
		}
		return (int)Math.floor(sum + 0.5);
	}

	// raw frame n plus the change, or the processed signal where Process changed a frame beside it
	// by more than its rounding (0 or 1, below the bit writeSample drops)
	private int rawOrOutput(int[] raw, int[] error, int[] output, int n) {
		if(((errorAt(error, n >> 1) >> 1) != 0) || ((errorAt(error, (n + 1) >> 1) >> 1) != 0)) {
			return interpolate(output, n);
		}
		return rawSample(raw, n) + interpolate(error, n);
	}

	private int rawSample(int[] raw, int n) {
		if((n < 0) || (n >= mNumberOfFrames)) {
			return 0;
		}
		return raw[n & mIOMask];
	}

	private int errorAt(int[] error, int frame) {
		if((frame < 0) || (frame >= mFramesWritten)) {
			return 0;
		}
		return error[frame & ERROR_MASK];
	}
}
