/*
 * Converts one AIFF, AIFC or WAVE sound file into a new file of the same container, streaming its
 * samples through subclass code. Opening parses the header once without writing, to validate it
 * and pick a sample layout. It then reopens the input, opens an output file and parses again,
 * copying every chunk before the sample data verbatim. Subclasses pull samples with readSample and
 * push results with writeSample, both on a 24-bit-times-two integer scale through 32 KB ring
 * buffers. closeSoundFiles flushes pending samples, copies the bytes after the sample data and
 * closes both files; remembered directories are static and shared.
 */
package selmeria;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

/**
 * Subclasses supply the rate limit, the resampling setup and teardown, and the per-sample calls;
 * this class owns the files, header parsing and byte-level encoding. The reader, writer, buffers
 * and stream positions are instance fields, so one instance works on one pair of open files at a
 * time.
 */
public abstract class IOStreamBase {

	/**
	 * Size of each ring buffer. It is a power of two, so BLOCK_MASK turns any running byte count
	 * into a buffer index. Each half (HALF_SIZE, 16384 bytes) is refilled or flushed as one unit
	 * while the other half is in use.
	 */
	private static final int BLOCK_SIZE = 32768;
	private static final int BLOCK_MASK = BLOCK_SIZE - 1;
	private static final int HALF_SIZE = BLOCK_SIZE / 2;

	/**
	 * Codes returned by getID for recognised chunk and type identifiers; 0 stands for anything
	 * unrecognised. sowt, twos and fl32 are the AIFC compression types this class accepts.
	 */
	private static final int FORM = 1;
	private static final int AIFF = 2;
	private static final int COMM = 3;
	private static final int SSND = 4;
	private static final int MARK = 5;
	private static final int RIFF = 6;
	private static final int WAVE = 7;
	private static final int fmt_ = 8;
	private static final int data = 9;
	private static final int AIFC = 10;
	private static final int sowt = 11;
	private static final int twos = 12;
	private static final int fl32 = 13;

	/**
	 * Sample layouts chosen while parsing the header and dispatched on in readSample and
	 * writeSample. AIFC files with sowt data reuse WAVE16, because their 16-bit samples are
	 * little-endian like WAVE.
	 */
	private static final int AIFF16 = 0;
	private static final int AIFF24 = 1;
	private static final int AIFF32 = 2;
	private static final int AIFC_FLOAT = 3;
	private static final int WAVE16 = 4;
	private static final int WAVE24 = 5;
	private static final int WAVE32 = 6;
	private static final int WAVE_FLOAT = 7;

	// stores information on the last used directories
	private static String sLastInDirectory;
	/**
	 * Name of the last opened input file, preselected in the native open dialog; getLastInFile
	 * reports an empty string while it is unset.
	 */
	private static String sLastInFile;
	private static String sLastOutDirectory;
	/**
	 * Folder used for output that does not go beside the input, both as a dialog start folder and
	 * for derived batch names.
	 */
	private static String sOutDirectoryBatch;

	/**
	 * Header values published to subclasses: the frame count (read from COMM for AIFF, derived
	 * from the data chunk size for WAVE), the header sample rate in Hz, and whether there are
	 * exactly two channels.
	 */
	protected int mNumberOfFrames;
	protected int mSampleRate;
	protected boolean mStereoFile;

	protected Controller mController;

	private String mApplicationName;
	/**
	 * Optional log taken from the controller; each opened input and output path is printed to it
	 * when it is not null.
	 */
	private PrintWriter mLog;

	private Markers mMarkers;

	// file components
	private DataInputStream mReader;
	private DataOutputStream mWriter;
	private String mFileName;
	private String mDirectory;
	private String mExtension;
	private File mInFile;
	private File mOutFile;
	/**
	 * Text of the last open failure. The dialog and batch openers show it in an alert unless a
	 * format problem is reported instead.
	 */
	private String mErrorMessage;
	/**
	 * Set when the header is readable but its channels, sample size, rate, encoding or chunk sizes
	 * are not accepted. This selects the detailed FileAlert over the plain message.
	 */
	private boolean mFileFormatProblem;
	private boolean mMemoryProblem;

	// file information
	private long mFileLength;
	/**
	 * Largest input file length accepted, set when the sample data chunk is reached:
	 * Integer.MAX_VALUE for WAVE, and Integer.MAX_VALUE times the bytes per frame for AIFF.
	 */
	private long mMaxFileLength;
	/**
	 * Bytes of whole frames in the sample data, the exact amount readSample fetches from the file.
	 */
	private long mIOBytes;
	/**
	 * While parsing, counts down the file bytes not yet accounted for by chunks. Once the sample
	 * data is found, it holds the bytes after the last whole frame, which closeOutputStream copies
	 * unchanged. A negative value means a chunk claimed more bytes than the file has.
	 */
	private long mTailBytes;
	/**
	 * When true, the I/O helpers swallow exceptions without an alert. It is set while opening, so
	 * header errors surface through the error message. It is cleared after a successful open, so
	 * only the first streaming error raises an alert.
	 */
	private boolean mExceptionNotified;
	private int mFileFormat;
	private int mDataFormat;
	private int mSampleSize;
	private int mBlockAlignment;
	private int mChannels;
	/**
	 * Raw first and third header words, passed to FileAlert when a format problem is reported.
	 */
	private int mHeader1, mHeader3;
	/**
	 * WAVE format tag or AIFC compression type as read; the openers set it to -1 until one is
	 * read.
	 */
	private int mFormatTag;

	// streaming components
	private byte[] mInBytes;
	/**
	 * Total sample bytes consumed by readSample; masked with BLOCK_MASK it gives the buffer index
	 * of the next sample's first byte.
	 */
	private long mInPosition;
	/**
	 * Sample bytes loaded from the file so far, never more than mIOBytes.
	 */
	private long mBytesRead;
	/**
	 * Bytes left to consume before the next half-buffer refill; the parsers set it to 0 so the
	 * first readSample loads the whole buffer.
	 */
	private int mReadTrigger;

	/**
	 * Output ring buffer with the same layout as mInBytes. mOutPosition counts bytes encoded and
	 * mBytesWritten counts bytes flushed, a multiple of HALF_SIZE until close. mWriteTrigger
	 * counts the bytes left before the next half is flushed.
	 */
	private byte[] mOutBytes;
	private long mOutPosition;
	private long mBytesWritten;
	private int mWriteTrigger;

	/**
	 * Highest input sample rate the header checks accept; higher rates are a format problem.
	 */
	public abstract int getMaxRate();
	public abstract boolean getResample();
	public abstract int getNumberOfFrames();
	public abstract int getSampleRate();

	/**
	 * initResampling runs each time a format chunk is accepted, in both the validating and the
	 * copying parse, and a false result fails the open; disposeResampling runs at the end of
	 * dispose.
	 */
	public abstract boolean initResampling ();
	public abstract void disposeResampling ();
	public abstract int readLeftSample ();
	public abstract int readRightSample ();
	public abstract void writeSamplePair (int left, int right, boolean first, boolean last);

	// accessors

	public final boolean getFilesOpen() {
		// Open means only that the reader is set; the writer is not checked.
		return (mReader != null);
	}

	public final boolean getMemoryProblem() {
		return mMemoryProblem;
	}

	public final String getFileName() {
		return mFileName;
	}

	/**
	 * Valid only after an input file was chosen; mInFile is null before that and after dispose.
	 */
	public final String getInputPath () {
		return mInFile.getPath();
	}

	public final String getOutputPath () {
		return mOutFile.getPath();
	}

	public final Markers getMarkers () {
		return mMarkers;
	}

	/**
	 * Marker queries delegate to the list that processMarkers fills during an open that collects
	 * markers.
	 */
	public final int getNumberOfMarkers() {
		return mMarkers.getNumberOfMarkers ();
	}

	public final int getNextMarkerPosition (int position) {
		return mMarkers.getNextMarkerPosition (position);
	}

	public final int getMarkerPosition() {
		return mMarkers.getMarkerPosition ();
	}

	public final String getMarkerName() {
		return mMarkers.getMarkerName ();
	}

	/**
	 * The rate exactly as read from the header, as opposed to getSampleRate, which subclasses
	 * implement.
	 */
	public final int getRawSampleRate() {
		return mSampleRate;
	}

	public final int getSampleSize() {
		return mSampleSize;
	}

	public final boolean getStereoFile() {
		return mStereoFile;
	}

	/**
	 * A remembered folder that no longer exists is forgotten here, so callers get either an
	 * existing folder or the user's home directory. The two getters below follow the same rule.
	 */
	public static final String getLastInDirectory () {
		if (sLastInDirectory != null) {
			if (!(new File(sLastInDirectory)).exists()) {
				sLastInDirectory = null;
			}
		}
		if (sLastInDirectory != null) {
			return sLastInDirectory;
		}
		else {
			return System.getProperty("user.home");
		}
	}

	/**
	 * Stores the path only if it exists on disk; any other value clears the memory, so the getter
	 * falls back to the home directory.
	 */
	public static final void setLastInDirectory (String string) {
		if ((new File(string)).exists()) {
			sLastInDirectory = string;
		}
		else {
			sLastInDirectory = null;
		}
	}

	public static final String getLastOutDirectory () {
		if (sLastOutDirectory != null) {
			if (!(new File(sLastOutDirectory)).exists()) {
				sLastOutDirectory = null;
			}
		}
		if (sLastOutDirectory != null) {
			return sLastOutDirectory;
		}
		else {
			return System.getProperty("user.home");
		}
	}

	public static final void setLastOutDirectory (String string) {
		if ((new File(string)).exists()) {
			sLastOutDirectory = string;
		}
		else {
			sLastOutDirectory = null;
		}
	}

	public static final String getOutDirectoryBatch () {
		if (sOutDirectoryBatch != null) {
			if (!(new File(sOutDirectoryBatch)).exists()) {
				sOutDirectoryBatch = null;
			}
		}
		if (sOutDirectoryBatch != null) {
			return sOutDirectoryBatch;
		}
		else {
			return System.getProperty("user.home");
		}
	}

	public static final void setOutDirectoryBatch (String string) {
		if ((new File(string)).exists()) {
			sOutDirectoryBatch = string;
		}
		else {
			sOutDirectoryBatch = null;
		}
	}

	public static final void setLastInFile (String string) {
		sLastInFile = string;
	}

	public static final String getLastInFile() {
		return (sLastInFile == null ? "" : sLastInFile);
	}

	// constructor

	public IOStreamBase (Controller controller) {

		// initialize
		mInBytes = new byte [BLOCK_SIZE];
		mOutBytes = new byte [BLOCK_SIZE];
		mReader = null;
		mWriter = null;
		mFileName = null;
		mDirectory = null;
		mExtension = null;
		mInFile = null;
		mOutFile = null;

		// remember relevant controller properties
		mController = controller;
		// The controller must not be null; its application name and log are cached for messages
		// and logging.
		mApplicationName = mController.getApplicationName ();
		mLog = mController.getLog ();

		// initialize marker list
		mMarkers = new Markers (mController);
	}

	// public methods

	// dispose

	public void dispose() {

		// Drops files, buffers and the controller without closing the streams, so the streams must
		// be closed first, as closeSoundFiles does. Methods that use the controller, buffers or
		// markers have nothing to work with afterwards.
		mController = null;
		mLog = null;
		mInFile = null;
		mOutFile = null;
		mReader = null;
		mWriter = null;
		mFileName = null;
		mDirectory = null;
		mExtension = null;
		mErrorMessage = null;
		mMarkers.dispose ();
		mMarkers = null;
		mInBytes = null;
		mOutBytes = null;

		disposeResampling ();
	}

	// openSoundFiles: open via file dialogs

	public final boolean openSoundFiles() {

		// Interactive open; every problem is reported to the user here. The file-describing fields
		// are reset first, so values from a previous file do not reach this file's FileAlert.
		boolean fileFlag = false;
		// Exceptions in the I/O helpers stay silent during opening; failures surface through
		// mErrorMessage or mFileFormatProblem below.
		mExceptionNotified = true;
		mErrorMessage = null;
		mFileFormatProblem = false;
		mMemoryProblem = false;
		mChannels = -1;
		mSampleSize = -1;
		mSampleRate = -1;
		mFormatTag = -1;

		// The order matters. checkSoundFile validates and reopens the input, and openOutputStream
		// derives the default name and extension from it. Only then does the second parse copy the
		// header into the output and collect markers.
		if (openInputStream (mController, Strings.getString (Strings.DLG_CHOOSE_INPUT), null)) {
			if (checkSoundFile (mController.getShowHeadersAlert ())) {
				if (openOutputStream (mController, Strings.getString (Strings.DLG_NEW_NAME), mController.getSameFolder (), false)) {
					if ((mFileFormat == AIFF) || (mFileFormat == AIFC)) {
						fileFlag = openAiffFile (true, true);
					}
					else {
						fileFlag = openWaveFile (true, true);
					}
				}
				// Rates above 48000 need the controller's extra arrays. If they cannot be
				// allocated, the open fails as a memory problem that getMemoryProblem reports.
				if (fileFlag &&
					(mSampleRate > 48000)) {
					fileFlag = mController.initExtraArrays ();
					if (!fileFlag) {
						new Alert (mController, Strings.getString (Strings.DLG_MEMORY_ERROR), false);
						mMemoryProblem = true;
					}
				}
				// Mono files get an informational alert that the user can switch off; it does not
				// change the result.
				if (fileFlag &&
					(mChannels == 1) &&
					(mController.getShowMonoAlert ())) {
					Alert alert = new Alert (mController, Strings.getString (Strings.DLG_MONO_MONO), true);
					int response = alert.getDialogResponse ();
					if ((response & Alert.DONT_SHOW) != 0) {
						mController.setShowMonoAlert (false);
					}
				}
				if (fileFlag) {
					mExceptionNotified = false;
					setMarkerDialog ();
				}
				else {
					// closeOutputStream(true) closes and also deletes the partly written output
					// file.
					closeInputStream ();
					closeOutputStream (true);
				}
			}
			else {
				closeInputStream ();
			}
		}
		else {
			// openInputStream returns false without a message when a folder was picked, so the
			// alert is raised here.
			if ((mInFile != null) &&
				(mInFile.isDirectory ())) {
				new Alert (mController, Strings.getString (Strings.DLG_INPUT_OPEN_EXCEPTION) + " " + mInFile.toString (), false);
			}
		}

		if (!fileFlag) {
			// A format problem takes precedence over the plain message, so at most one alert
			// appears.
			if (mFileFormatProblem) {
				new FileAlert (mController, mApplicationName, mFileName, mHeader1, mHeader3, mTailBytes,
					mFormatTag, mChannels, mSampleSize, mSampleRate, getMaxRate ());
			}
			else {
				if (mErrorMessage != null) {
					new Alert (mController, mErrorMessage, false);
				}
			}
		}

		return fileFlag;
	}

	// openSoundFiles: open for batch conversion

	public final boolean openSoundFiles(File file, boolean sameFolder, boolean batchFlag) {

		// Non-interactive open: the input is given, and openOutputStream names the output by its
		// no-dialog rules. With batchFlag, markers are neither collected nor shown and the list is
		// cleared; without it, the marker dialog appears as in the interactive open.
		boolean fileFlag = false;
		mExceptionNotified = true;
		mErrorMessage = null;
		mFileFormatProblem = false;
		mMemoryProblem = false;
		mChannels = -1;
		mSampleSize = -1;
		mSampleRate = -1;
		mFormatTag = -1;

		// A folder is rejected before anything is opened.
		if (file.isDirectory ()) {
			new Alert (mController, Strings.getString (Strings.DLG_INPUT_OPEN_EXCEPTION) + " " + file.toString (), false);
			return fileFlag;
		}
		
		if (openInputStream (null, null, file)) {
			if (checkSoundFile (false)) {
				if (openOutputStream (null, null, sameFolder, batchFlag)) {
					if ((mFileFormat == AIFF) || (mFileFormat == AIFC)) {
						fileFlag = openAiffFile (true, !batchFlag);
					}
					else {
						fileFlag = openWaveFile (true, !batchFlag);
					}
				}
				if (fileFlag &&
					(mSampleRate > 48000)) {
					fileFlag = mController.initExtraArrays ();
					if (!fileFlag) {
						new Alert (mController, Strings.getString (Strings.DLG_MEMORY_ERROR), false);
						mMemoryProblem = true;
					}
				}
				if (fileFlag &&
					(mChannels == 1) &&
					(mController.getShowMonoAlert ())) {
					Alert alert = new Alert (mController, Strings.getString (Strings.DLG_MONO_MONO), true);
					int response = alert.getDialogResponse ();
					if ((response & Alert.DONT_SHOW) != 0) {
						mController.setShowMonoAlert (false);
					}
				}
				if (fileFlag) {
					mExceptionNotified = false;
					if (batchFlag) {
						mMarkers.clear ();
					}
					else {
						setMarkerDialog ();
					}
				}
				else {
					closeInputStream ();
					closeOutputStream (true);
				}
			}
			else {
				closeInputStream ();
			}
		}

		if (!fileFlag) {
			if (mFileFormatProblem) {
				new FileAlert (mController, mApplicationName, mFileName, mHeader1, mHeader3, mTailBytes,
					mFormatTag, mChannels, mSampleSize, mSampleRate, getMaxRate ());
			}
			else {
				if (mErrorMessage != null) {
					new Alert (mController, mErrorMessage, false);
				}
			}
		}

		return fileFlag;
	}

	// openSoundFiles: open with given input and output paths

	public final boolean openSoundFiles(String inPath, String outPath) {

		// Opens with exact paths and no dialogs. The output path is used as given, without the
		// same-name guard, overwrite question or extension handling of openOutputStream. Markers
		// are copied to the output but not collected, failures raise no alert, and the extra
		// arrays and mono alert are not handled.
		boolean fileFlag = false;
		mExceptionNotified = true;
		mMarkers.reset();
		mErrorMessage = null;
		mFileFormatProblem = false;
		mChannels = -1;
		mSampleSize = -1;
		mSampleRate = -1;
		mFormatTag = -1;

		if (openInputStream (null, null, (new File (inPath))) &&
			checkSoundFile (false)) {
			try {
				mOutFile = new File (outPath);
				if (mLog != null) {
					mLog.println ("output file: " + mOutFile.getPath ());
				}
				mWriter = new DataOutputStream (new FileOutputStream (mOutFile));
				mController.setFinderData (outPath);
				if ((mFileFormat == AIFF) || (mFileFormat == AIFC)) {
					fileFlag = openAiffFile (true, false);
				}
				else {
					fileFlag = openWaveFile (true, false);
				}
			}
			catch (Exception exception) {
				mErrorMessage = Strings.getString (Strings.DLG_OUTPUT_OPEN_EXCEPTION) + exception;
			}
			if (fileFlag) {
				mExceptionNotified = false;
			}
			else {
				closeInputStream ();
				closeOutputStream (true);
			}
		}

		return fileFlag;
	}

	// closeSoundFiles

	public final void closeSoundFiles(boolean errorFlag, boolean dispose) {

		// Output is closed first because closeOutputStream copies the trailing bytes from the
		// still-open reader. Pass errorFlag true to discard pending samples and delete the output
		// file.
		closeOutputStream (errorFlag);
		closeInputStream();
		if (dispose) {
			dispose ();
		}

		return;
	}

	// protected methods

	protected final int readSample () {

		// Returns the next sample as a signed 24-bit value shifted left once. 16-bit data becomes
		// the value times 512, 24-bit data the value times 2, and 32-bit integer data keeps its
		// top 25 bits. Past mIOBytes the buffer is no longer refilled.
		int position;
		int sample = 0;

		// Refilling runs before decoding. The first call loads a full buffer, and later calls
		// reload only the half that was just consumed, so the half holding the bytes about to be
		// decoded is never overwritten.
		if (mReadTrigger <= 0) {
			// Adding keeps any overshoot, so refills stay aligned to the buffer halves. With
			// 3-byte samples the trigger reaches -2 at byte 16386, becomes 16382, and the next
			// refill comes exactly at byte 32768.
			mReadTrigger += HALF_SIZE;
			try {
				if (mBytesRead == 0) {
					int bytes = (int)Math.min (mIOBytes, BLOCK_SIZE);
					mReader.read (mInBytes, 0, bytes);
					mBytesRead += bytes;
				}
				else {
					int bytes = (int)Math.min (mIOBytes - mBytesRead, HALF_SIZE);
					// A position in the second half means the first half is used up and receives
					// the next bytes; otherwise the second half is reloaded.
					if ((bytes > 0) && ((mInPosition & BLOCK_MASK) >= HALF_SIZE)) {	// half of byte buffer has been read
						mReader.read (mInBytes, 0, bytes);
						mBytesRead += bytes;
					}
					else if (bytes > 0) {
						mReader.read (mInBytes, HALF_SIZE, bytes);
						mBytesRead += bytes;
					}
				}
			}
			catch (Exception exception) {
				// Only the first read error after an open is shown; later ones stay silent.
				if (!mExceptionNotified) {
					new Alert (mController, Strings.getString (Strings.DLG_READ_EXCEPTION) + exception, false);
				}
				mExceptionNotified = true;
			}
		}

		switch (mDataFormat) {
			case AIFF16:
				position = (int)(mInPosition & BLOCK_MASK);
				// Masking each index lets a sample's bytes wrap from the buffer's end to its
				// start. The sign test fills bits 25 to 31 with ones, so bytes FF FE (-2) decode
				// to 0xFFFFFC00, which is -2 times 512.
				int byte0 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				int byte1 = mInBytes [position & BLOCK_MASK] & 0x000000ff;
				if ((byte0 & 0x00000080) == 0) {
					sample = (byte0 << 17) | (byte1 << 9);
				}
				else {
					sample = 0xfe000000 | (byte0 << 17) | (byte1 << 9);
				}
				mInPosition += 2;
				mReadTrigger -= 2;
				break;

			case AIFF24:
				position = (int)(mInPosition & BLOCK_MASK);
				byte0 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte1 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				int byte2 = mInBytes [position & BLOCK_MASK] & 0x000000ff;
				if ((byte0 & 0x00000080) == 0) {
					// Bytes 12 34 56 give 0x2468AC, the 24-bit value 0x123456 shifted left once.
					sample = (byte0 << 17) | (byte1 << 9) | (byte2 << 1);
				}
				else {
					sample = 0xfe000000 | (byte0 << 17) | (byte1 << 9) | (byte2 << 1);
				}
				mInPosition += 3;
				mReadTrigger -= 3;
				break;

			case AIFF32:
				position = (int)(mInPosition & BLOCK_MASK);
				byte0 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte1 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte2 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				int byte3 = mInBytes [position & BLOCK_MASK] & 0x000000ff;
				if ((byte0 & 0x00000080) == 0) {
					// Only the top bit of the lowest byte survives, landing in bit 0.
					sample = (byte0 << 17) | (byte1 << 9) | (byte2 << 1) | (byte3 >> 7);
				}
				else {
					sample = 0xfe000000 | (byte0 << 17) | (byte1 << 9) | (byte2 << 1) | (byte3 >> 7);
				}
				mInPosition += 4;
				mReadTrigger -= 4;
				break;

			case AIFC_FLOAT:
				position = (int)(mInPosition & BLOCK_MASK);
				byte0 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte1 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte2 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte3 = mInBytes [position & BLOCK_MASK] & 0x000000ff;
				// Big-endian IEEE float; float2int scales 1.0 to 2^24, which is full scale for the
				// integer layouts.
				sample = float2int (byte0, byte1, byte2, byte3);
				mInPosition += 4;
				mReadTrigger -= 4;
				break;

			case WAVE16:
				position = (int)(mInPosition & BLOCK_MASK);
				byte0 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte1 = mInBytes [position & BLOCK_MASK] & 0x000000ff;
				// WAVE stores the low byte first, so byte0 and byte1 swap roles compared with
				// AIFF16.
				if ((byte1 & 0x00000080) == 0) {
					sample = (byte1 << 17) | (byte0 << 9);
				}
				else {
					sample = 0xfe000000 | (byte1 << 17) | (byte0 << 9);
				}
				mInPosition += 2;
				mReadTrigger -= 2;
				break;

			case WAVE24:
				position = (int)(mInPosition & BLOCK_MASK);
				byte0 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte1 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte2 = mInBytes [position & BLOCK_MASK] & 0x000000ff;
				if ((byte2 & 0x00000080) == 0) {
					sample = (byte2 << 17) | (byte1 << 9) | (byte0 << 1);
				}
				else {
					sample = 0xfe000000 | (byte2 << 17) | (byte1 << 9) | (byte0 << 1);
				}
				mInPosition += 3;
				mReadTrigger -= 3;
				break;

			case WAVE32:
				position = (int)(mInPosition & BLOCK_MASK);
				byte0 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte1 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte2 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte3 = mInBytes [position & BLOCK_MASK] & 0x000000ff;
				if ((byte3 & 0x00000080) == 0) {
					sample = (byte3 << 17) | (byte2 << 9) | (byte1 << 1) | (byte0 >> 7);
				}
				else {
					sample = 0xfe000000 | (byte3 << 17) | (byte2 << 9) | (byte1 << 1) | (byte0 >> 7);
				}
				mInPosition += 4;
				mReadTrigger -= 4;
				break;

			case WAVE_FLOAT:
				position = (int)(mInPosition & BLOCK_MASK);
				byte0 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte1 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte2 = mInBytes [position++ & BLOCK_MASK] & 0x000000ff;
				byte3 = mInBytes [position & BLOCK_MASK] & 0x000000ff;
				// The bytes are passed in reverse because WAVE floats are little-endian, while
				// float2int expects the sign byte first.
				sample = float2int (byte3, byte2, byte1, byte0);
				mInPosition += 4;
				mReadTrigger -= 4;
				break;
				
		}

		return sample;
	}

	/**
	 * Encodes one sample, on the scale readSample produces, into the output ring buffer in the
	 * current layout. A full half is flushed to the file each time HALF_SIZE bytes have
	 * accumulated.
	 */
	protected final void writeSample(int sample) {

		int position;

		// Halving restores a 24-bit value, which is then clamped to ±8388607. For example,
		// 0x2000000 becomes 0x1000000 and then 8388607, which AIFF24 writes as 7F FF FF.
		sample = Math.max (Math.min (sample >> 1, 8388607), -8388607);

		switch (mDataFormat) {
			case AIFF16:
				position = (int)(mOutPosition & BLOCK_MASK);
				// 16-bit output keeps the top two bytes of the 24-bit value; the low byte is
				// dropped.
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 16) & 0x000000ff);
				mOutBytes [position & BLOCK_MASK] = (byte)((sample >> 8) & 0x000000ff);
				mOutPosition += 2;
				mWriteTrigger -= 2;
				break;

			case AIFF24:
				position = (int)(mOutPosition & BLOCK_MASK);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 16) & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 8) & 0x000000ff);
				mOutBytes [position & BLOCK_MASK] = (byte)(sample & 0x000000ff);
				mOutPosition += 3;
				mWriteTrigger -= 3;
				break;

			case AIFF32:
				position = (int)(mOutPosition & BLOCK_MASK);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 16) & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 8) & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)(sample & 0x000000ff);
				// 32-bit integer output carries 24 significant bits, with the least significant
				// byte written as zero.
				mOutBytes [position & BLOCK_MASK] = 0;
				mOutPosition += 4;
				mWriteTrigger -= 4;
				break;

			case AIFC_FLOAT:
				// int2float maps 4194304 to 0.5 and 8388607 to just under 1.0; the resulting bits
				// are written most significant byte first.
				sample = int2float (sample);
				position = (int)(mOutPosition & BLOCK_MASK);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 24) & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 16) & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 8) & 0x000000ff);
				mOutBytes [position & BLOCK_MASK] = (byte)(sample & 0x000000ff);
				mOutPosition += 4;
				mWriteTrigger -= 4;
				break;

			case WAVE16:
				position = (int)(mOutPosition & BLOCK_MASK);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 8) & 0x000000ff);
				mOutBytes [position & BLOCK_MASK] = (byte)((sample >> 16) & 0x000000ff);
				mOutPosition += 2;
				mWriteTrigger -= 2;
				break;

			case WAVE24:
				position = (int)(mOutPosition & BLOCK_MASK);
				mOutBytes [position++ & BLOCK_MASK] = (byte)(sample & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 8) & 0x000000ff);
				mOutBytes [position & BLOCK_MASK] = (byte)((sample >> 16) & 0x000000ff);
				mOutPosition += 3;
				mWriteTrigger -= 3;
				break;

			case WAVE32:
				position = (int)(mOutPosition & BLOCK_MASK);
				mOutBytes [position++ & BLOCK_MASK] = 0;
				mOutBytes [position++ & BLOCK_MASK] = (byte)(sample & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 8) & 0x000000ff);
				mOutBytes [position & BLOCK_MASK] = (byte)((sample >> 16) & 0x000000ff);
				mOutPosition += 4;
				mWriteTrigger -= 4;
				break;

			case WAVE_FLOAT:
				sample = int2float (sample);
				position = (int)(mOutPosition & BLOCK_MASK);
				mOutBytes [position++ & BLOCK_MASK] = (byte)(sample & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 8) & 0x000000ff);
				mOutBytes [position++ & BLOCK_MASK] = (byte)((sample >> 16) & 0x000000ff);
				mOutBytes [position & BLOCK_MASK] = (byte)((sample >> 24) & 0x000000ff);
				mOutPosition += 4;
				mWriteTrigger -= 4;
				break;

		}

		// The half to flush depends on how many halves have been written: after 0 it is the first,
		// after 1 the second, and so on. Bytes of a sample that spill past the boundary land in
		// the next half and go out with it.
		if (mWriteTrigger <= 0) {
			mWriteTrigger += HALF_SIZE;
			try { 	
				if ((mBytesWritten / HALF_SIZE) % 2 == 0) {	// write first half of buffer
					mWriter.write (mOutBytes, 0, HALF_SIZE);
				}
				else {	// write second half of buffer
					mWriter.write (mOutBytes, HALF_SIZE, HALF_SIZE);
				}
			}
			catch (Exception exception) {
				if (!mExceptionNotified) {
					new Alert (mController, Strings.getString (Strings.DLG_WRITE_EXCEPTION) + exception, false);
				}
				mExceptionNotified = true;
			}
			// The count advances even when the write failed, so the alternation of halves stays in
			// step with mOutPosition.
			mBytesWritten += HALF_SIZE;
		}

		return;
	}

	// private methods

	private int float2int (int byte0, int byte1, int byte2, int byte3) {

		// Converts big-endian IEEE single-precision bytes to the sample scale; the shift is how
		// far the exponent lies below 127. So 1.0 gives 2^24, and 0.5 (3F 00 00 00) gives 2^23.
		// The sign bit drops out because the result is masked to 8 bits.
		int exponent = (127 - ((byte0 << 1) | (byte1 >> 7))) & 0x000000ff;
		// Shifts above 25 leave no significant bits. Zero, magnitudes below 2^-25, and values of
		// 2.0 or more (whose exponent wraps to a large shift) all return 0.
		if (exponent > 25) {
			return 0;
		}
		
		if ((byte0 & 0x00000080) == 0) {
			// 0x1000000 restores the implicit leading one, and the 23 fraction bits fill bits 1 to
			// 23. The top bit of byte1 belongs to the exponent and falls on that same bit 24.
			return (0x1000000 | (byte1 << 17) | (byte2 << 9) | (byte3 << 1)) >> exponent;
		}
		else {
			return -((0x1000000 | (byte1 << 17) | (byte2 << 9) | (byte3 << 1)) >> exponent);
		}
	}

	private int int2float (int sample) {

		// Builds IEEE single-precision bits from a value already clamped to 24 bits, with 2^23 as
		// 1.0. The magnitude shifts left until bit 23 is set, lowering the exponent each time, and
		// bit 23 is dropped as the implicit one. 4194304 needs one shift and gets exponent 126,
		// which is 0.5; zero returns 0, the bits of 0.0.
		int exponent = 127;
		int sign = 0;
		int mantissa = 0;

		if (sample > 0) {
			mantissa = sample;
		}
		else if (sample < 0) {
			mantissa = -sample;
			sign = 0x80000000;
		}

		if (mantissa != 0) {
			while ((mantissa & 0x800000) == 0) {
				mantissa <<= 1;
				exponent--;
			}
			mantissa = sign | (exponent << 23) | (mantissa & 0x7fffff);
		}

		return mantissa;
	}

	/**
	 * Opens the input from a dialog when parent is not null, otherwise from the given file. It
	 * records the length, folder and base name and remembers the folder and file for the next
	 * dialog. It returns false without opening anything if a reader is already open, the dialog
	 * was cancelled or a folder was chosen.
	 */
	private boolean openInputStream (Frame parent, String title, File file) {

		boolean fileFlag = false;
		boolean selectedFlag = false;
		int response = 0;

		if (mReader == null) {
			if (parent != null) {

				// choose between the native AWT FileDialog and the Swing JFileChooser
				if (mController.getDialogCrashes () > 5) {
					Alert alert = new Alert (parent, Strings.getString (Strings.DLG_FILE_DIALOGS), "Swing", "Apple", false);
					response = alert.getDialogResponse ();
					mController.setNativeDialogs (response == Alert.RIGHT);
				}

				if (mController.getNativeDialogs ()) {
					// Native dialogs raise the crash count by 3 before showing and lower it by 4
					// afterwards. Each completed dialog therefore lowers it by one, while one that
					// never returns leaves it 3 higher. Once the count exceeds 5, the user picks
					// the dialog kind, and the right-hand answer selects native dialogs.
					mController.setDialogCrashes (mController.getDialogCrashes () + 3);
					FileDialog dialog = new FileDialog (parent, title, FileDialog.LOAD);
					if (sLastInDirectory != null) {
						dialog.setDirectory (sLastInDirectory);
					}
					if (sLastInFile != null) {
						dialog.setFile (sLastInFile);
					}
					dialog.setVisible (true);
					if (dialog.getFile () != null) {
						selectedFlag = true;
						mDirectory = dialog.getDirectory ();
						mFileName = dialog.getFile ();
						mInFile = new File (mDirectory, mFileName);
					}
					dialog.dispose ();
					mController.setDialogCrashes (mController.getDialogCrashes () - 4);
				}
				else {
					JFileChooser chooser = new JFileChooser ();
					chooser.setDialogType (JFileChooser.OPEN_DIALOG);
					chooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
					chooser.setMultiSelectionEnabled (false);
					chooser.setDialogTitle (title);
					if (sLastInDirectory != null) {
						chooser.setCurrentDirectory (new File (sLastInDirectory));
					}
					response = chooser.showOpenDialog (parent);
					if (response == JFileChooser.APPROVE_OPTION) {
						selectedFlag = true;
						mInFile = chooser.getSelectedFile ();
						mFileName = mInFile.getName ();
						String path = mInFile.getPath ();
						// mDirectory is the path with the file name cut off, so it keeps the
						// trailing separator and mDirectory + mFileName rebuilds the path.
						mDirectory = path.substring (0, path.length () - mFileName.length ());
					}
					chooser = null;
				}
				if ((selectedFlag == false) ||
					((selectedFlag == true) &&
					(mInFile.isDirectory ()))) {
					return false;
				}
			}
			else {
				mInFile = file;
				mFileName = mInFile.getName ();
				String path = mInFile.getPath ();
				mDirectory = path.substring (0, path.length () - mFileName.length ());
			}

			if (mLog != null) {
				mLog.println ("input file: " + mInFile.getPath ());
			}

			// checkSoundFile compares this length with the header's size field, and the parsers
			// count every chunk against it.
			mFileLength = mInFile.length ();
			try {
				mReader = new DataInputStream (new FileInputStream (mInFile));
				// The static memories change only once the stream has opened.
				sLastInFile = mFileName;
				sLastInDirectory = mDirectory;
				mController.getFinderData (mDirectory + mFileName);
				// Stripping stores the extension in mExtension, which openOutputStream reuses for
				// the output name.
				mFileName = stripExtension (mFileName);
				fileFlag = true;
			}
			catch (Exception exception) {
				mErrorMessage = Strings.getString (Strings.DLG_INPUT_OPEN_EXCEPTION) + exception;
			}
		}

		return fileFlag;
	}

	/**
	 * Chooses and opens the output file. With a parent it asks through a native or Swing save
	 * dialog. Without one it derives the name: in the input's folder it always adds getNewName's
	 * suffix, and elsewhere only when the controller asks. It returns false when cancelled,
	 * declined, blocked by the same-name guard or on an open error, setting mErrorMessage only in
	 * the last two cases.
	 */
	private boolean openOutputStream (Frame parent, String title, boolean sameFolder, boolean batchFlag) {

		boolean fileFlag = false;
		boolean doneFlag = false;
		mOutFile = null;
		String fileName = null;
		String directory = null;
		String extension;
		// The output always takes the input's extension, or the container's default when the input
		// had none. An extension of up to four characters typed in a dialog is stripped and
		// replaced.
		if (mExtension != null) {
			extension = mExtension;
		}
		else {
			extension = (((mFileFormat == AIFF) || (mFileFormat == AIFC)) ? ".aiff" : ".wav");
		}

		if (mWriter == null) {
			if (parent != null) {
				if (mController.getNativeDialogs ()) {
					FileDialog dialog = new FileDialog (parent, title, FileDialog.SAVE);
					Point point = parent.getLocation ();
					point.x += 100;
					point.y += 60;
					dialog.setLocation (point);
					if (mFileName != null) {
						if (mController.appendString ()) {
							dialog.setFile (getNewName (mFileName) + extension);
						}
						else {
							dialog.setFile (mFileName + extension);
						}
					}

					// Start folder: the batch output folder when not writing beside the input,
					// else the last input folder, else the input's own folder.
					if (!sameFolder && (sOutDirectoryBatch != null)) {
						dialog.setDirectory (sOutDirectoryBatch);
					}
					else if (sameFolder && (sLastInDirectory != null)) {
						dialog.setDirectory (sLastInDirectory);
					}
					else if (mDirectory != null) {
						dialog.setDirectory (mDirectory);
					}

					dialog.setVisible (true);
					if (dialog.getFile () != null) {
						fileName = stripExtension (dialog.getFile ());
						directory = dialog.getDirectory ();
						// Only a folder chosen away from the input's folder is remembered as the
						// last output folder.
						if (!sameFolder) {
							sLastOutDirectory = directory;
						}
					}
					dialog.dispose ();
				}
				else {
					// The Swing chooser reappears whenever the user declines to overwrite an
					// existing file. Cancelling ends the loop with no name, and the method then
					// returns false without a message.
					while (!doneFlag) {
						JFileChooser chooser = new JFileChooser ();
						chooser.setDialogType (JFileChooser.SAVE_DIALOG);
						chooser.setFileSelectionMode (JFileChooser.FILES_ONLY);
						chooser.setMultiSelectionEnabled (false);
						chooser.setDialogTitle (title);

						if (!sameFolder && (sOutDirectoryBatch != null)) {
							chooser.setCurrentDirectory (new File (sOutDirectoryBatch));
						}
						else if (sameFolder && (sLastInDirectory != null)) {
							chooser.setCurrentDirectory (new File (sLastInDirectory));
						}
						else if (mDirectory != null) {
							chooser.setCurrentDirectory (new File (mDirectory));
						}

						if (mFileName != null) {
							if (mController.appendString ()) {
								chooser.setSelectedFile (new File (chooser.getCurrentDirectory (), getNewName (mFileName) + extension));
							}
							else {
								chooser.setSelectedFile (new File (chooser.getCurrentDirectory (), mFileName + extension));
							}
						}
						int response = chooser.showDialog (parent, Strings.getString (Strings.DLG_SAVE));
						if (response == JFileChooser.APPROVE_OPTION) {
							File file = chooser.getSelectedFile ();
							if (file.exists ()) {
								Alert alert = new Alert (mController, Strings.getString (Strings.DLG_OVERWRITE_FILE1) +
									mController.shortenString (file.getPath ()) + Strings.getString (Strings.DLG_OVERWRITE_FILE2),
									Strings.getString (Strings.DLG_YES), Strings.getString (Strings.DLG_NO), false);
								response = alert.getDialogResponse ();
								if ((response & Alert.RIGHT) != 0) {
									file = null;
								}
							}
							if (file != null) {
								String path = file.getPath ();
								fileName = file.getName ();
								directory = path.substring (0, path.length () - fileName.length ());
								fileName = stripExtension (fileName);
								if (!sameFolder) {
									sLastOutDirectory = directory;
								}
								doneFlag = true;
							}
						}
						else {
							doneFlag = true;
						}
						chooser = null;
					}
				}
			}
			else {	// no awt parent
				if (sameFolder) {
					directory = getLastInDirectory ();
					fileName = getNewName (mFileName);
				}
				else {
					directory = getOutDirectoryBatch ();
					if (mController.appendString ()) {
						fileName = getNewName (mFileName);
					}
					else {
						fileName = mFileName;
					}
				}
			}

			if ((directory != null) &&
				(fileName != null)) {
				// Same-name guard: it refuses to write over the input itself, compared by folder
				// string and base name, and reports that it cannot overwrite.
				if (!(directory.equals (sLastInDirectory) &&
					fileName.equals (mFileName))) {
					mOutFile = new File (directory, fileName + extension);
					// Derived names get their own overwrite question. In batch mode, once its
					// don't-show answer has been given, existing files are overwritten without
					// asking.
					if ((parent == null) &&
						mOutFile.exists () &&
						(!batchFlag || (batchFlag && mController.getShowOverwriteAlert ()))) {
						Alert alert = new Alert (mController, Strings.getString (Strings.DLG_OVERWRITE_FILE1) +
							mController.shortenString (mOutFile.getPath ()) + Strings.getString (Strings.DLG_OVERWRITE_FILE2),
							Strings.getString (Strings.DLG_YES), Strings.getString (Strings.DLG_NO), batchFlag );
						int response = alert.getDialogResponse ();
						if ((response & Alert.DONT_SHOW) != 0) {
							mController.setShowOverwriteAlert (false);
						}
						if ((response & Alert.RIGHT) != 0) {
							mOutFile = null;
						}
					}
					if (mOutFile != null) {
						try {
							if (mLog != null) {
								mLog.println ("output file: " + mOutFile.getPath ());
							}
							mWriter = new DataOutputStream (new FileOutputStream (mOutFile));
							mController.setFinderData (directory + fileName + extension);
							fileFlag = true;
						}
						catch (Exception exception) {
							mErrorMessage = Strings.getString (Strings.DLG_OUTPUT_OPEN_EXCEPTION) + exception;
						}
					}
				}
				else {
					mErrorMessage = Strings.getString (Strings.DLG_CANT_OVERWRITE);
				}
			}
		}


		return fileFlag;
	}

	/**
	 * Closes and clears the reader. It returns false if none was open, or if closing failed, in
	 * which case an alert is shown and the reader stays set.
	 */
	private boolean closeInputStream() {

		boolean statusFlag = false;

		if (mReader != null) {
			try {
				mReader.close ();
				mReader = null;
				statusFlag = true;
			}
			catch (Exception exception) {
				new Alert (mController, Strings.getString (Strings.DLG_INPUT_CLOSE_EXCEPTION) + exception, false);
			}
		}

		return statusFlag;
	}

	/**
	 * On a normal close, writes the unflushed part of the current half, then copies mTailBytes
	 * bytes from the reader so chunks after the sample data reach the output unchanged. With
	 * errorFlag both steps are skipped and the output file is deleted.
	 */
	private boolean closeOutputStream(boolean errorFlag) {

		boolean statusFlag = false;

		if (mWriter != null) {
			try {
				if (!errorFlag) {
					// Fewer than HALF_SIZE bytes can be pending, so they fit inside the half being
					// filled. After 3 flushes (49152 bytes), for example, the odd count selects
					// the second half.
					if (mOutPosition > mBytesWritten) {
						if ((mBytesWritten / HALF_SIZE) % 2 == 0) {	// write first half of buffer
							mWriter.write (mOutBytes, 0, (int)(mOutPosition - mBytesWritten));
						}
						else {	// write second half of buffer
							mWriter.write (mOutBytes, HALF_SIZE, (int)(mOutPosition - mBytesWritten));
						}
					}
					// The reader must sit right after the last whole frame, which holds once
					// readSample has fetched all mIOBytes. The tail is copied in blocks through
					// the output buffer, which is no longer needed for samples.
					if (mTailBytes > 0) {
						while (mTailBytes > BLOCK_SIZE) {
							mReader.read (mOutBytes, 0, BLOCK_SIZE);
							mWriter.write (mOutBytes, 0, BLOCK_SIZE);
							mTailBytes -= BLOCK_SIZE;
						}
						mReader.read (mOutBytes, 0, (int)mTailBytes);
						mWriter.write (mOutBytes, 0, (int)mTailBytes);
					}
				}
				mWriter.flush ();
				mWriter.close ();
				mWriter = null;
				statusFlag = true;
			}
			catch (Exception exception) {
				new Alert (mController, Strings.getString (Strings.DLG_OUTPUT_CLOSE_EXCEPTION) + exception, false);
				try {
					mWriter.close ();
				}
				catch (Exception closeException) {
				}
				mWriter = null;
			}
		}

		if (errorFlag &&
			(mOutFile != null)) {
			mOutFile.delete ();
		}

		return statusFlag;
	}

	/**
	 * Validating pass. It reads the 12-byte file header, warns (when flag is set) about a size
	 * mismatch, and parses the chunks without writing. The input is then closed and reopened, so
	 * the copying pass starts again at byte 0. It returns false for unknown containers or rejected
	 * formats, but a size mismatch only warns.
	 */
	private boolean checkSoundFile(boolean flag) {

		boolean statusFlag = true;

		try {
			// read header
			mHeader1 = readInt ();
			int idMarker = getID (mHeader1);
			int fileLength = readInt ();
			// RIFF stores sizes little-endian while readInt reads big-endian, so the size is
			// byte-swapped.
			if (idMarker == RIFF) {
				fileLength = reverseInt (fileLength);
			}
			// check length marker
			if (((int)mFileLength - fileLength) != 8) {
				if (flag) {
					Alert alert = new Alert (mController, Strings.getString (Strings.DLG_INCONSISTENT_LENGTH), true);
					int response = alert.getDialogResponse ();
					if ((response & Alert.DONT_SHOW) != 0) {
						mController.setShowHeadersAlert (false);
					}
				}
			}
			if (statusFlag) {
				mHeader3 = readInt ();
				mFileFormat = getID (mHeader3);
				if ((idMarker == FORM) &&
					((mFileFormat == AIFF) || (mFileFormat == AIFC))) {
					// With sourceFlag false, the parsers neither re-read the three header words
					// nor write, and marker chunks are skipped like any other.
					statusFlag = openAiffFile (false, false);
				}
				else if ((idMarker == RIFF) &&
						(mFileFormat == WAVE)) {
					statusFlag = openWaveFile (false, false);
				}
				else {
					mFileFormatProblem = true;
					statusFlag = false;
				}
			}
		}
		catch (Exception exception) {
			mErrorMessage = Strings.getString (Strings.DLG_INPUT_OPEN_EXCEPTION) + exception;
		}

		// Closing and reopening rewinds the input for the copying pass.
		closeInputStream();

		if (statusFlag) {
			try {
				mReader = new DataInputStream (new FileInputStream (mInFile));
			}
			catch (Exception exception) {
				mErrorMessage = Strings.getString (Strings.DLG_INPUT_OPEN_EXCEPTION) + exception;
			}
		}

		return statusFlag;
	}

	/**
	 * Walks AIFF/AIFC chunks until the sound data chunk and sets the channels, frames, sample
	 * size, rate and layout. With sourceFlag, the header words and every chunk before the sample
	 * data are copied to the output as read, and marker chunks go through processMarkers. The
	 * stream counters are reset when the sample data is reached.
	 */
	private boolean openAiffFile (boolean sourceFlag, boolean inputFlag) {

		int headerCounter = 0;
		boolean statusFlag = false;
		boolean commonFlag = false;
		boolean fileFlag = true;
		int header, byteCount, marker;

		// The 12 bytes are the container id, size and type words, read before the loop either here
		// or in checkSoundFile.
		mTailBytes = mFileLength - 12;

		try {
			if (sourceFlag) {
				header = readInt ();		// FORM
				writeInt (header);
				header = readInt ();		// size
				writeInt (header);
				header = readInt ();		// type
				writeInt (header);
			}

			// header block
			while (headerCounter < 100) {
				// At most 100 chunks are examined; a file whose sample data lies further on fails
				// as a bad file.
				headerCounter++;
				header = readInt ();
				marker = getID (header);
				byteCount = readInt ();

				if (sourceFlag) {
					writeInt (header);
					writeInt (byteCount);
				}

				if (marker != SSND) {
					// Chunks are padded to even length, so a 7-byte chunk takes 8 bytes plus its
					// 8-byte header. The sound data chunk is counted separately once its frame
					// size is known.
					byteCount = 2 * ((byteCount + 1) / 2);
					mTailBytes -= byteCount + 8;
				}

				// A chunk claiming more bytes than remain stops the walk and later marks a format
				// problem.
				if (mTailBytes < 0) {
					break;
				}

				if (marker == COMM) {

					commonFlag = true;

					// COMM fields are big-endian, and readShort returns them signed.
					mChannels = readShort ();
					mStereoFile = (mChannels == 2);
					mNumberOfFrames = readInt ();
					mSampleSize = readShort ();
					int sampleRateE = readShort ();
					int sampleRateH = readInt ();
					int sampleRateL = readInt ();

					if (sourceFlag) {
						writeShort (mChannels);
						writeInt (mNumberOfFrames);
						writeShort (mSampleSize);
						writeShort (sampleRateE);
						writeInt (sampleRateH);
						writeInt (sampleRateL);
					}

					// The rate comes from an 80-bit extended float, using its exponent and the top
					// 32 mantissa bits. For 44100 Hz the exponent is 16398 and the high word is
					// 44100 shifted left by 16. The shift is then 16414 - 16398 = 16, giving
					// 44100.
					mSampleRate = sampleRateH >>> (((16414 - sampleRateE) & 0x00007fff));

					// check for channels, resolution & rate
					if ((mSampleRate <= getMaxRate()) &&
						((mChannels == 1) || (mChannels == 2)) &&
						((mSampleSize == 16) || (mSampleSize == 24) || (mSampleSize == 32))) {

						// A false result fails the open through fileFlag even when the format
						// itself is accepted.
						fileFlag = initResampling ();
						
						if (mSampleSize == 16) {
							mDataFormat = AIFF16;
						}
						if (mSampleSize == 24) {
							mDataFormat = AIFF24;
						}
						if (mSampleSize == 32) {
							mDataFormat = AIFF32;
						}
					}
					else {
						mFileFormatProblem = true;
					}

					// The plain COMM body is 18 bytes; AIFC adds the 4-byte compression type,
					// hence 22 below. Any extra bytes are copied through.
					if (mFileFormat == AIFF) {
						// read rest of marker
						if (byteCount > 18) {
							byte[] data = readBytes (byteCount - 18);
							if (sourceFlag) {
								writeBytes (data, byteCount - 18);
							}
						}
					}

					else if (mFileFormat == AIFC) {
						mFormatTag = readInt ();
						writeInt (mFormatTag);
						int checkTag = getID (mFormatTag);
						// Accepted AIFC types: little-endian 16-bit stereo is read like WAVE16,
						// big-endian 16-bit stereo like AIFF16, and 32-bit float as AIFC_FLOAT.
						// Anything else is a format problem.
						if ((checkTag == sowt) &&
							(mChannels == 2) &&
							(mSampleSize == 16)) {
							mDataFormat = WAVE16;
						}
						else if ((checkTag == twos) &&
							(mChannels == 2) &&
							(mSampleSize == 16)) {
							mDataFormat = AIFF16;
						}
						else if ((checkTag == fl32) &&
								(mSampleSize == 32)) {
							mDataFormat = AIFC_FLOAT;
						}
						else {
							mFileFormatProblem = true;
						}
						// read rest of marker
						if (byteCount > 22) {
							byte[] data = readBytes (byteCount - 22);
							if (sourceFlag) {
								writeBytes (data, byteCount - 22);
							}
						}
					}
				}

				else if (sourceFlag &&
						(marker == MARK)) {
					// processMarkers consumes the marker chunk body itself, so no skip follows.
					processMarkers (inputFlag, false);
				}

				else if ((marker == SSND) &&
						commonFlag) {

					// The offset and block-size words precede the frames and are read only on the
					// copying pass.
					if (sourceFlag) {
						header = readInt ();		// offset
						writeInt (header);
						header = readInt ();		// block
						writeInt (header);
					}

					mInPosition = 0;
					mBytesRead = 0;
					mReadTrigger = 0;
					mOutPosition = 0;
					mBytesWritten = 0;
					mWriteTrigger = HALF_SIZE;

					// Bytes per frame: 2 channels of 24 bits give 6. mIOBytes is then frames times
					// 6, and mTailBytes loses those bytes plus 16 for the chunk header and the
					// offset and block words.
					long sampleSize = mChannels * mSampleSize / 8;
					mIOBytes = mNumberOfFrames * sampleSize;
					mTailBytes -= mIOBytes + 16;
					// The multiplication is done in long, so the limit can exceed
					// Integer.MAX_VALUE.
					mMaxFileLength = Integer.MAX_VALUE * sampleSize;
					if (mFileLength < mMaxFileLength) {
						statusFlag = true;
					}

					break;
				}

				else {
					while (byteCount > 0) {
						int chunk = Math.min (byteCount, 512);
						byte[] data = readBytes (chunk);
						if (sourceFlag) {
							writeBytes (data, chunk);
						}
						byteCount -= chunk;
					}
				}
			}
		}
		catch (Exception exception) {
			System.out.println ("exception " + exception);
		}

		// Without accepted sample data the message depends on length: at or over the limit gives
		// the too-long text, otherwise a bad-file text.
		if (!statusFlag) {
			if (mFileLength >= mMaxFileLength) {
				mErrorMessage = mController.getApplicationName () + Strings.getString (Strings.DLG_TOO_LONG);
			}
			else {
				mErrorMessage = Strings.getString (Strings.DLG_BAD_AIFF);
			}
		}

		if (mTailBytes < 0) {
			mFileFormatProblem = true;
		}

		// A format problem or a failed resampling setup overrides success.
		if (mFileFormatProblem) {
			statusFlag = false;
		}

		if (!fileFlag) {
			statusFlag = false;
		}

		return statusFlag;
	}

	/**
	 * WAVE counterpart of openAiffFile. Sizes and numeric fields are little-endian: ints are
	 * swapped with reverseInt and shorts through readShort, while the raw values are written back
	 * as read. The frame count is derived from the data chunk size, because WAVE has no frame
	 * field.
	 */
	private boolean openWaveFile (boolean sourceFlag, boolean inputFlag) {

		int headerCounter = 0;
		boolean statusFlag = false;
		boolean commonFlag = false;
		boolean fileFlag = true;
		int header, byteCount, marker;

		mTailBytes = (int)mFileLength - 12;

		try {
			if (sourceFlag) {
				header = readInt ();		// RIFF
				writeInt (header);
				header = readInt ();		// size
				writeInt (header);
				header = readInt ();		// type
				writeInt (header);
			}

			// header block
			while (headerCounter < 100) {
				headerCounter++;
				header = readInt ();
				marker = getID (header);
				int size =readInt ();
				byteCount = reverseInt (size);

				if (sourceFlag) {
					writeInt (header);
					writeInt (size);
				}

				// Only the data chunk is left unpadded. Its bytes are subtracted here in full, and
				// the remainder beyond whole frames is added back below.
				if (marker != data) {
					byteCount = 2 * ((byteCount + 1) / 2);
				}

				mTailBytes -= byteCount + 8;

				if (mTailBytes < 0) {
					break;
				}

				if (marker == fmt_) {

					commonFlag = true;

					mFormatTag = readShort ();
					mChannels = readShort ();
					mStereoFile = (mChannels == 2);
					int sampleRateL = readInt ();
					mSampleRate = reverseInt (sampleRateL);
					size =readInt ();
					int byteRate = reverseInt (size);
					mBlockAlignment = readShort ();
					mSampleSize = readShort ();

					// nRead counts the fmt bytes consumed: 16 for the basic fields, 40 with the
					// extension. The rest of the chunk is copied through below.
					int nRead = 16;

					if (sourceFlag) {
						writeShort (mFormatTag);
						writeShort (mChannels);
						writeInt (sampleRateL);
						writeInt (size);
						writeShort (mBlockAlignment);
						writeShort (mSampleSize);
					}

					// -2: WAVE_FORMAT_EXTENSIBLE
					if ((mFormatTag == -2) &&
						(byteCount >= 40)) {
						// Tag 0xFFFE is read as -2 by the signed readShort. The extension fields
						// are compared with fixed constants, and a match turns the tag into 1
						// (integer) or 3 (float), so the checks below treat it as a plain format.
						int swSize = readShort ();
						int validBits = readShort ();
						int layout = readShort ();
						int aux =  readShort ();
						long guid0 = mReader.readLong ();
						long guid1 = mReader.readLong ();
						nRead += 24;
						if ((swSize >= 22) &&
							(validBits == mSampleSize) &&
							(aux == 0) &&
							(guid1 == -9223371306706625679L )) {	// yes, not unsigned ...
							if ((layout == 0) &&
								(guid0 == 72057594037932032L)) {
								mFormatTag = 1;		// PCM
							}
							else if ((layout == 3) &&
									(guid0 == 216172782113787904L)) {
								mFormatTag = 3;		// IEEE float
							}
							if (sourceFlag) {
								writeShort (swSize);
								writeShort (validBits);
								writeShort (layout);
								writeShort (aux);
								mWriter.writeLong (guid0);
								mWriter.writeLong (guid1);
							}
						}
					}

					// check for channels, resolution & rate
					if ((mSampleRate <= getMaxRate()) &&
						((mChannels == 1) || (mChannels == 2))) {

						fileFlag = initResampling ();
						if ((mFormatTag == 1) &&
							((mSampleSize == 16) || (mSampleSize == 24) || (mSampleSize == 32))) {

							statusFlag = true;

							if (mSampleSize == 16) {
								mDataFormat = WAVE16;
							}
							if (mSampleSize == 24) {
								// 24-bit data must be packed in 3 bytes per channel; any other
								// block alignment, such as 4-byte slots, is rejected.
								if (mBlockAlignment == 3 * mChannels) {
									mDataFormat = WAVE24;
								}
								else {
									mFileFormatProblem = true;
									mFormatTag = 0;
								}
							}
							if (mSampleSize == 32) {
								mDataFormat = WAVE32;
							}
						}
						else if ((mFormatTag == 3) &&
								(mSampleSize == 32)) {
							mDataFormat = WAVE_FLOAT;
						}
						else {
							mFileFormatProblem = true;
						}
					}
					else {
						mFileFormatProblem = true;
					}

					if (byteCount > nRead) {
						byte[] data = readBytes (byteCount - nRead);
						if (sourceFlag) {
							writeBytes (data, byteCount - nRead);
						}
					}
				}

				else if (sourceFlag &&
						(marker == MARK)) {
					processMarkers (inputFlag, true);
				}

				else if ((marker == data) &&
						commonFlag) {

					statusFlag = false;		// true below only if the file is not too long
					mInPosition = 0;
					mBytesRead = 0;
					mReadTrigger = 0;
					mOutPosition = 0;
					mBytesWritten = 0;
					mWriteTrigger = HALF_SIZE;

					int sampleSize = mChannels * mSampleSize / 8;
					// A 1000003-byte data chunk of 16-bit stereo (4 bytes per frame) gives 250000
					// frames and mIOBytes 1000000. The 3 leftover bytes are added to mTailBytes,
					// so they are copied at close.
					mNumberOfFrames = byteCount / sampleSize;
					mIOBytes = mNumberOfFrames * sampleSize;
					mTailBytes += byteCount - mIOBytes;
					// Files of Integer.MAX_VALUE bytes or more are refused.
					mMaxFileLength = Integer.MAX_VALUE;
					if (mFileLength < mMaxFileLength) {
						statusFlag = true;
					}

					break;
				}

				else {
					while (byteCount > 0) {
						int block = Math.min (byteCount, 512);
						byte[] data = readBytes (block);
						if (sourceFlag) {
							writeBytes (data, block);
						}
						byteCount -= block;
					}
				}
			}	// while
		}
		catch (Exception exception) {
			statusFlag = false;
		}

		if (!statusFlag) {
			if (mFileLength >= mMaxFileLength) {
				mErrorMessage = mController.getApplicationName () + Strings.getString (Strings.DLG_TOO_LONG);
			}
			else {
				mErrorMessage = Strings.getString (Strings.DLG_BAD_WAVE);
			}
		}

		if (mTailBytes < 0) {
			mFileFormatProblem = true;
		}

		if (mFileFormatProblem) {
			statusFlag = false;
		}

		if (!fileFlag) {
			statusFlag = false;
		}

		return statusFlag;
	}

	/**
	 * Returns a signed 16-bit value in the file's byte order. AIFF/AIFC are big-endian. For WAVE
	 * the bytes from readUnsignedShort are swapped, so FE FF gives -2. Errors yield 0.
	 */
	private int readShort () {

		int intValue = 0;

		if ((mFileFormat == AIFF) || (mFileFormat == AIFC)) {
			try {
				intValue = mReader.readShort ();
			}
			catch (Exception exception) {
				if (!mExceptionNotified) {
					new Alert (mController, "read " + exception, false);
				}
				mExceptionNotified = true;
			}
		}
		else {
			try {
				intValue = mReader.readUnsignedShort ();
			}
			catch (Exception exception) {
				if (!mExceptionNotified) {
					new Alert (mController, exception.toString (), false);
				}
				mExceptionNotified = true;
			}
			intValue = (short)((intValue >>> 8) | (intValue << 8));
		}

		return intValue;
	}

	/**
	 * Inverse of readShort, so a value read is written back as the same two bytes; for WAVE the
	 * low byte goes first, so -2 is written as FE FF.
	 */
	private void writeShort (int sample) {

		try {
			if ((mFileFormat == AIFF) || (mFileFormat == AIFC)) {
				mWriter.writeShort (sample);
			}
			else {
				mWriter.writeShort (((sample >>> 8) & ~0xff00) | ((sample << 8) & 0xff00));
			}
		}
		catch (Exception exception) {
			if (!mExceptionNotified) {
				new Alert (mController, exception.toString (), false);
			}
			mExceptionNotified = true;
		}

		return;
	}

	/**
	 * Always big-endian. WAVE callers swap with reverseInt where they need a number, while chunk
	 * ids are compared as read. Errors yield 0.
	 */
	private int readInt () {

		int intValue = 0;

		try {
			intValue = mReader.readInt ();
		}
		catch (Exception exception) {
			if (!mExceptionNotified) {
				new Alert (mController, exception.toString (), false);
			}
			mExceptionNotified = true;
		}

		return intValue;
	}

	private void writeInt (int sample) {

		try {
			mWriter.writeInt (sample);
		}
		catch (Exception exception) {
			if (!mExceptionNotified) {
				new Alert (mController, exception.toString (), false);
			}
			mExceptionNotified = true;
		}

		return;
	}

	/**
	 * Swaps byte order, e.g. 0x11223344 becomes 0x44332211.
	 */
	private int reverseInt (int intValue) {

		return (intValue >>> 24) |
				(intValue >> 8) & 0x0000ff00 |
				(intValue << 8) & 0x00ff0000 |
				(intValue << 24);
	}

	/**
	 * Returns a new array of the requested size; on an error it comes back as it stands after the
	 * failed read.
	 */
	private byte[] readBytes (int byteCount) {

		byte[] byteArray = new byte [byteCount];

		try {
			mReader.read (byteArray, 0, byteCount);
		}
		catch (Exception exception) {
			if (!mExceptionNotified) {
				new Alert (mController, exception.toString (), false);
			}
			mExceptionNotified = true;
		}

		return byteArray;
	}

	private void writeBytes (byte[] byteArray, int byteCount) {

		try {
			mWriter.write (byteArray, 0, byteCount);
		}
		catch (Exception exception) {
			if (!mExceptionNotified) {
				new Alert (mController, exception.toString (), false);
			}
			mExceptionNotified = true;
		}

		return;
	}

	/**
	 * Reads one marker chunk body and copies it to the output as read. It holds a count, then for
	 * each marker an id, a frame position and a length-prefixed name padded to even length: a
	 * 4-character name takes 1 + 5 bytes. With inputFlag, the position (byte-swapped for WAVE) and
	 * the name are added to mMarkers at the current sample rate.
	 */
	private void processMarkers (boolean inputFlag, boolean reverseFlag) {

		int location;
		int byteCount = readShort ();
		writeShort (byteCount);
		for (int element = 0; element < byteCount; element++) {
			int position = readShort ();
			writeShort (position);
			location = readInt ();
			writeInt (location);
			byte[] bytes = readBytes (1);
			writeBytes (bytes, 1);
			int nameLength = (int)bytes[0];
			if (nameLength % 2 == 0) {
				nameLength += 1;
			}
			byte[] markerName = readBytes (nameLength);
			writeBytes (markerName, nameLength);
			if (inputFlag) {
				if (reverseFlag) {
					location = reverseInt (location);
				}
				String name = "";
				for (int character = 0; character < bytes[0]; character++) {
					name += (char)markerName [character];
				}
				mMarkers.addMarker (location, mSampleRate, name);
			}
		}
	}

	/**
	 * With stop-on-completion, adds an end marker at the last frame, e.g. frame 99 of 100. The
	 * markers, rate and frame count then go to the controller.
	 */
	private void setMarkerDialog() {

		if (mController.getStopOnCompletion ()) {
			mMarkers.addMarker (mNumberOfFrames - 1, mSampleRate, Strings.getString (Strings.MARKER_DLG_END));
		}

		mController.setMarkerDialog (mMarkers, mSampleRate, mNumberOfFrames);
		return;
	}

	/**
	 * Removes an extension of up to four characters after the last dot and stores it, dot
	 * included, in mExtension: "song.aiff" returns "song" and stores ".aiff". Names without a dot,
	 * with only a leading dot, or with a longer extension come back whole and clear mExtension.
	 * Names under 4 characters come back whole with mExtension untouched.
	 */
	private String stripExtension(String name) {

		if (name == null) {
			return name;
		}

		int length = name.length();
		int sLength = length;
		if (length < 4) {
			return name;
		}
		for (int i = length; i > 0; i--) {
			if (name.charAt (--sLength) == '.') {
				break;
			}
		}

		if ((sLength > 0) &&
			((length - sLength) < 6)) {
			mExtension = name.substring (sLength, length);
			return name.substring (0, sLength);
		}
		else {
			mExtension = null;
			return name;
		}
	}

	/**
	 * Derives an output base name from a hyphen, the controller's append string and a counter.
	 * With append string "conv", "song" becomes "song-conv", "song-conv" becomes "song-conv1" and
	 * "song-conv7" becomes "song-conv8". A suffix whose number does not parse, like "song-convx",
	 * just gets "-conv" added.
	 */
	private String getNewName(String fileName) {

		String newName = fileName + "-" + mController.getAppendString ();

		// look for an existing "-<append string><number>" suffix and increment its number
		int length = fileName.length();
		int sLength = length;
		int aLength = mController.getAppendString().length();
		if (fileName == null) {
			return newName;
		}
		if (length < (aLength + 2)) {
			return newName;
		}
		for (int i = length; i > 0; i--) {
			if (fileName.charAt (--sLength) == '-') {
				break;
			}
		}
		String base = fileName.substring (sLength + 1, length);
		int bLength = base.length();
		if ((bLength >= aLength) &&
			(base.substring (0, aLength).equals (mController.getAppendString ()))) {
			int number = 1;
			if (bLength > aLength) {
				try {
					number = Integer.parseInt (base.substring (aLength, base.length ())) + 1;
				}
				catch (Exception exception) {
					number = 0;
				}
			}
			if (number > 0) {
				// Cuts off the old number: the kept length is the name length minus the digits,
				// e.g. 10 + 4 - 5 = 9 for "song-conv7".
				newName = fileName.substring (0, fileName.length () + aLength - bLength) + number;
			}
		}

		return newName;
	}

	/**
	 * Maps the four-byte identifiers, read big-endian by readInt, to the constants above; both
	 * letter cases of the float type map to fl32, and anything else to 0.
	 */
	private int getID (int id) {

		if (id == 0x464F524D) {
			return FORM;
		}
		else if (id == 0x41494646) {
			return AIFF;
		}
		else if (id == 0x434F4D4D) {
			return COMM;
		}
		else if (id == 0x53534E44) {
			return SSND;
		}
		else if (id == 0x4D41524B) {
			return MARK;
		}
		else if (id == 0x52494646) {
			return RIFF;
		}
		else if (id == 0x57415645) {
			return WAVE;
		}
		else if (id == 0x666D7420) {
			return fmt_;
		}
		else if (id == 0x64617461) {
			return data;
		}
		else if (id == 0x41494643) {
			return AIFC;
		}
		else if (id == 0x736F7774) {
			return sowt;
		}
		else if (id == 0x74776F73) {
			return twos;
		}
		else if ((id == 0x666C3332) ||
				(id == 0x464C3332)) {
			return fl32;	// or FL32
		}
		else {
			return 0;
		}
	}

}
