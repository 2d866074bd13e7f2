package selmeria;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * This abstract Thread subclass has methods used to process a line of audio samples and
 * send it to the Sound Card.  The class is extended for each SelmeRia FFT processing algorithm.
 */
public abstract class ProcessBase extends Thread {
   /**
    * Enumerate the left and right process threads
    */
   public static final int LEFT = 0;
   public static final int RIGHT = 1;
   
   /**
    * Interval between waveform updates
    */
   public static final int PROGRESS_FREQUENCY = 22000;
   
   /**
    * References to the Controller, Audio Input/Output stream, Display and Soundbar objects
    */
   private Controller mController;
   protected IOStreamBase mIOStream;
   protected DisplayBase mDisplayBase;
   protected SoundBarBase mSoundBarBase; 
   
    /**
    * Barriers containing two sets of left and right process threads waiting for the next FFT segment
    */
   protected Barrier mBarrier1;
   protected Barrier mBarrier2;
   
   /**
    * Array of left and right subclass process threads
    */
   protected Thread mProcessingThreads[]; 

   /**
    * True if the two-channel file has been decimated for faster processing
    */
   protected boolean mDecimated;
   
   /**
    * Flags that specify stereo processing mode, processing state, lock state, sound output and final beep state
    */
   protected boolean mStereoProcess;
   protected boolean mProcessing;
   protected boolean mProcessLocked;
   protected boolean mIsSound;
   protected boolean mBeepGiven;
 
   /**
    * Integer processing variables
    */
   protected int mFrameRate;
   protected int mNumberOfFrames;
   protected int mFrameCount;
   protected int mSoundCount;
   protected int mReadCount;
   protected int mLoopTotal;
   protected int mExtraSamples;
   private   int mMarkerOffset;     
   private   int mNextMarkerPosition;
   private   int mNextMarkerFrame;


   // Audio Output Variables
   protected double mSoundOutFactor;
   private SourceDataLine mLine;
   private boolean mLineOpen;
   private int mLineBufferSize;
   private int mSoundBufferSize;
   private byte[] mSoundBytes;
   private int mSoundBufferPos;
   private int mWaitTime;
   
   /**
    * Progress thread counters
    */
   protected int mProcessCountLeft;
   protected int mProcessCountRight;
   protected int mProgressCount;
   protected int mNextProgressDisplay;
   
   protected int mSoundBarCount;
   protected int mSoundBarFrequency;
   
   /** 
    * The process count at which both the left and right threads have completed processing
    */
   protected int mProcessCountTotal;
   
   /**
    * Constructor declared by all extended classes
    * @param controller: parent Controller class
    * @param iOStream: parent Audio Input/Output stream
    * @param displayBase: parent Display used for waveform updates
    * @param soundBarBase: parent Soundbar displayed at the top right of the screen
    */
   public ProcessBase(Controller controller, IOStreamBase iOStream, DisplayBase displayBase, SoundBarBase soundBarBase) {
      setDaemon(true);
      mController = controller;
      mIOStream = iOStream;
      mDisplayBase = displayBase;
      mSoundBarBase = soundBarBase;
   } // End of ProcessBase Constructor ----------------------------------------------
   
   
   /**
    * Disposal clean-up
    */
   public void dispose() {
      mIOStream = null;
      mDisplayBase = null;
      mSoundBarBase = null;
      for (int i=0; i < mProcessingThreads.length; i++) {
         mProcessingThreads[i] = null;
      }
      mBarrier1 = null;
      mBarrier2 = null;
      mSoundBytes = null;
      mLine = null;
      System.gc();
   } // End of dispose method ----------------------------------------------
   
   
   /**
    * The following abstract methods must be declared by all extended ProcessBase subclasses
    */
   public abstract boolean getPitchOrThump();
   public abstract int     getMarkerOffset();
   public abstract int     getSoundLatency();
   public abstract void    initProcess();
   public abstract void    processOneSample();
   public abstract void    stopAtPause(int minSampleNumber);
   public abstract void    stopAtMarker(int minSampleNumber);
   public abstract void    updateUI();
   public abstract void    playSamples(int min, int max);
   public abstract void    lock(int min, int max);
   public abstract void    unLock();
   public abstract void    writeExtraSamples();
   public abstract void    finishProcess();
   
   
   /**
    * Indicates whether the two-channel input file data has been decimated
    * @return true if decimated
    */
   public final boolean getDecimated() {
      return mDecimated;
   } // End of getDecimated ----------------------------------------------
   

   /**
    * Indicates whether a stereo two-channel file has been loaded
    * @return true if stereo
    */
   public final boolean getStereoProcess() {
      return mStereoProcess;
   } // End of getStereoProcess ----------------------------------------------
   
   
   /**
    * Returns the current count of processed samples per channel during processing
    * @return count: zero to mLoopTotal
    */
   public final int getFrameCount() {
      return mFrameCount;
   } // End of getFrameCount ----------------------------------------------
   
   
   /**
    * @return the total number of samples in the input file
    */
   public final int getNumberOfFrames() {
      return mNumberOfFrames;
   } // End of getNumberOfFrames ----------------------------------------------
   
   
   /**
    * These methods returns the current number of processed samples in a segment belonging to the left and right threads 
    * @return count: sample number
    */
   public final int getProcessCountLeft() {
      return mProcessCountLeft;
   } // End of getProcessCountLeft ----------------------------------------------
   
   
   public final int getProcessCountRight() {
      return mProcessCountRight;
   } // End of getProcessCountRight ----------------------------------------------
   
   
   /**
    * Returns the current Marker name from the input stream
    * @return the Marker name
    */
   public final String getMarkerName() {
      return mIOStream.getMarkerName();
   } // End of getMarkerName ----------------------------------------------


   public final void run() {
      setPriority(4);
      mStereoProcess = mIOStream.getStereoFile();
      mNumberOfFrames = mIOStream.getNumberOfFrames();
      mBeepGiven = false;
      initProcess(); 
      
      mSoundBarFrequency = mSoundBarBase.getSoundBarFrequency();
      mSoundBarCount = 4 * mSoundBarFrequency / 5;
      mProgressCount = 0;
      mNextProgressDisplay = -1; // Immediate initial display
      mProcessing = true;
      mMarkerOffset = getMarkerOffset();
      
      setNextMarkerFrame(-1);

      for (int i=0; i < mProcessingThreads.length; i++) {
         mProcessingThreads[i].start();
      }
      
      // Here is the central thread (or main) processing loop
      while (mProcessing) { 
         if (mStereoProcess) {
            mProgressCount = Math.max(mProcessCountLeft, mProcessCountRight);
         } else { 
            mProgressCount = mProcessCountLeft;
         }
         
         moveSamples(mProgressCount - mReadCount); // Send new processed samples to the Sound Card
         mBarrier1.threadWaiting(false); // Signal one of the pair of Barriers that the next process iteration can begin
         mBarrier2.threadWaiting(false); // Signal second of the Barriers that the next process iteration can begin

         if (mController.getPause()) {
            stopAtPause(mFrameCount - mMarkerOffset);
         }
         
         // Stop at a marker if one exists and the stop-at-marker option has been chosen
         if (mProcessing && mFrameCount > mNextMarkerFrame) {
            if (mNextMarkerPosition == mIOStream.getMarkerPosition()) {
               if (mNextMarkerFrame - mMarkerOffset == mNumberOfFrames + mExtraSamples - 1) {
                  mController.setEndOfFile();
                  stopAtMarker(mNextMarkerFrame - mMarkerOffset); // Stop at the End-of-File
               } else if (mController.getStopAtMarkers()) {
                  stopAtMarker(mNextMarkerFrame - mMarkerOffset); // Stop at the current marker
               }
            }
            setNextMarkerFrame(mNextMarkerPosition); // Search forward in time for the next marker
         }
         
         // Refresh the UI after a certain amount of processing delay
         if (mProgressCount >= mNextProgressDisplay) {
            mNextProgressDisplay = mNextProgressDisplay + PROGRESS_FREQUENCY;
            yield();
            int framePosition = frame2Position(mFrameCount); 
            setNextMarkerFrame(framePosition);
            updateUI(); // Update the Waveform display
            mIsSound = mLineOpen && mController.getSound() != Controller.NO_SOUND; // Update the Sound Card status
         }// End of UI update
   
         if (mProcessing && mProcessCountLeft == mProcessCountTotal && mProcessCountRight == mProcessCountTotal) {
            finalizeLoop();  // Continue processing after the last line of samples has been loaded (maybe a beep was selected)
         } // End of Process State Management
      } // End of Central Loop
      
      if (mLineOpen) {
         mLine.drain();
         mLine.stop();
         mLine.close();
      }
      dispose();
      finishProcess(); // Finish the processing for the current algorithm and clean up 
   } // End of run method ----------------------------------------------
   

   /**
    * Processes samples and sends them to the sound card line 
    * @param numberOfSamples: sample count
    */
   private void moveSamples(int numberOfSamples) {
      int i = 0;
      int sampleLimit = Math.min(numberOfSamples, mLoopTotal - mFrameCount);

      while (i++ < sampleLimit) {
         processOneSample();
         
         // Fill Audio Output ByteBuffer and send it to the Sound Card
         if(mSoundBufferPos == mSoundBufferSize) {
            mLine.write(mSoundBytes, 0, mSoundBufferPos);
            mSoundBufferPos = 0;            
            while (mLine.available() < mSoundBufferSize) {
               try {
                  sleep(mWaitTime);
               } catch (InterruptedException ie) {}
            }
         } // End of Sound Card output

         // Refresh the Soundbar display
         if (mSoundBarCount++ > mSoundBarFrequency) {
            mSoundBarBase.refresh(false, true);
            mSoundBarCount = 0;
         }
      }
   } // End of moveSamples method ----------------------------------------------
   
   
   /**
    * Records the number of samples processed by the left or right process thread
    * @param channel: LEFT or RIGHT, according to the update code
    * @param threadProgress: number of samples processed by a thread
    */
   public final void noteProgress(int channel, int threadProgress) {
      if (channel == LEFT) {
         mProcessCountLeft = threadProgress;
      } else if (channel == RIGHT) {
         mProcessCountRight = threadProgress;    
      }
   } // End of noteProgress method ----------------------------------------------
   
   
   /**
    * Continues processing after the last line of samples has been loaded (maybe a beep was selected)
    */
   private void finalizeLoop() {
      mController.disableAbort();
      mController.setProcessState(Controller.WORKING, 0);
      
      if (mLineOpen && !mBeepGiven && mController.getFinalBeep()) {
         mBeepGiven = true;
         mLine.write(mSoundBytes, 0, mSoundBufferPos); // send the pending sound before the beep takes the buffer
         mSoundBufferPos = 0;
         mLine.drain();
         mSoundBarBase.refresh(false, true);
         
         // Send a one second beep to the line
         int insertPosition = 0;
         for (int i=0; i<=mFrameRate; i++) {
            int soundVal = (int)( 4000.0 * Math.sin(i * 15000.0 / mFrameRate) + 1000.0 * Math.sin(i * 30000.0 / mFrameRate) );
            mSoundBytes[insertPosition++] = (byte) (soundVal >> 8);
            mSoundBytes[insertPosition++] = (byte) soundVal;
            mSoundBytes[insertPosition++] = (byte) (soundVal >> 8);
            mSoundBytes[insertPosition++] = (byte) soundVal;
            if (insertPosition == mSoundBufferSize || i == mFrameRate) {
               mLine.write(mSoundBytes, 0, insertPosition);
               insertPosition = 0;
            }
         }
         mLine.drain();
      } // End of Final Beep

      if (mFrameCount < mLoopTotal) {
         moveSamples(PROGRESS_FREQUENCY);
         mProgressCount += PROGRESS_FREQUENCY;
      } else {
         mProcessing = false;
         if (mSoundBufferPos > 0) mLine.write(mSoundBytes, 0, mSoundBufferPos); // the last, part-filled buffer
         mSoundBufferPos = 0;
         writeExtraSamples(); // Write any non-multiples of N samples to the Audio Output stream
      } // End of sampling
   } // End of finalizeLoop method ----------------------------------------------
   

   /**
    * These methods search for Marker positions during processing to determine when to stop at a marker,
    * or stop at the end of the input file.
    * @param framePosition
    */
   private void setNextMarkerFrame(int framePosition) {
      mNextMarkerPosition = mIOStream.getNextMarkerPosition(framePosition);
      if (mNextMarkerPosition > 0) {
         mNextMarkerFrame = position2Frame(mNextMarkerPosition);
      } else {
         mNextMarkerFrame = mLoopTotal; // Stop at the end of file if no marker is found   
      }
   } // End of setNextMarkerFrame ----------------------------------------------
   
   
   /**
    * Converts between a loop frame location and a half-resolution equivalent position
    * @param position: the location returned by a Marker
    * @return the returned Marker's location converted to the current frame equivalent
    */
   private int position2Frame(int position) {
      int frame = position;
      if (mDecimated) {
         frame /= 2;
      }    
      if (mIOStream.getResample()) {
         frame /= 2;
      }
      frame += mMarkerOffset;
      return frame;
   } // End of position2Frame method ----------------------------------------------
   
   
   /**
    * Converts between a loop frame location and a half-resolution equivalent position
    * @param frame: the current loop frame location
    * @return the frame location converted to the equivalent Marker position
    */
   private int frame2Position(int frame) {
      int position = frame - mMarkerOffset;
      if (mDecimated) {
         position *= 2;
      }    
      if (mIOStream.getResample()) {
         position *= 2;
      }         
      return position;
   } // End of frame2Position method ----------------------------------------------
   
   
   /**
    * These methods support Sound Card buffering
    */
   public final void drainLine() {
      if (mLineOpen) {
         mLine.drain();
      }
   } // End of drainLine ----------------------------------------------
   
   
   public final int getSoundBufferSize() {
      return mSoundBufferSize;
   } // End of soundBufferSize ----------------------------------------------
   
   
   public final int getSoundLinePosition() {
      if (mLineOpen) {
         return mLine.getFramePosition();
      } else {
         return 0;
      }
   } // End of soundLinePosition ----------------------------------------------
   
   
   public final int soundSamplesRemaining() {
      if (mLineOpen) {
         return (mLineBufferSize - mLine.available()) / 4;
      } else {
         return 0;
      }
   } // End of soundSamplesRemaining ----------------------------------------------


   /**
    * initSoundOutput configures the Sound Card, removes excess sampling rate, and opens the Sound Card 
    */
   protected final void initSoundOutput() {
      
      // Initialize Sound Card variables
      mLineOpen = false;
      mSoundBufferSize = -1;
      mLineBufferSize = -1;
      mFrameRate = mIOStream.getSampleRate();
      mNumberOfFrames = mIOStream.getNumberOfFrames(); // again each time, as setMixer calls this once more
      
      // Process only half of the sampling rate
      if (mFrameRate <= 48000) {
         mDecimated = false;
         mExtraSamples = 0;
      } else {
         mDecimated = true;
         mFrameRate = mFrameRate / 2;
         mExtraSamples = mNumberOfFrames - 2 * (mNumberOfFrames / 2);
         mNumberOfFrames = mNumberOfFrames / 2; 
      } 
      AudioFormat format = new AudioFormat(mFrameRate, 16, 2, true, true);
      
      DataLine.Info info = new DataLine.Info(SourceDataLine.class, format);
      try {
         mLine = (SourceDataLine) mController.getMixer().getLine(info);
      } catch (Exception e) {
         mLine = null;
      }
      
      // Open line
      if (mLine != null) {   
         try {
            mLine.open(format, 131072);
            if (mLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
               FloatControl gainControl = (FloatControl) mLine.getControl(FloatControl.Type.MASTER_GAIN);
               gainControl.setValue(0.5f * (mController.getMasterGain() - 20));
            }   
            mLineBufferSize = mLine.getBufferSize();
            mSoundBufferSize = (mLineBufferSize/16) * 4; // Buffer size must be a multiple of four bytes (1/16th of the Line Buffer size)
            mSoundBytes = new byte[mSoundBufferSize];
            mWaitTime = 100 * mSoundBufferSize / mFrameRate;
            mLine.start();
            mLineOpen = true;
         } catch (Exception e) {}
      }
      
      if (!mLineOpen) {
         if (!mController.mBatchMode) {
            new Alert(mController, Strings.getString(Strings.DLG_NO_AUDIO), false);
         }
      }
      
      mController.setAudioState(mLineOpen);
      mSoundBufferPos = 0;
  } // End of initSoundOutput ----------------------------------------------


   /**
    * setMixer changes the mixer in response to Menu Bar input
    */
   public final void setMixer() {
      if (mLineOpen) {
        mLine.close();
      }
      initSoundOutput();
  } // End of setMixer ----------------------------------------------
   
   
   /**
    * setMasterGain sets the Line Master Gain when the Controller Master Button is manipulated
    * @param masterGain: Controller master gain value
    */ 
   public final void setMasterGain(int masterGain) {
      if (mLine.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
         FloatControl gainControl = (FloatControl)mLine.getControl(FloatControl.Type.MASTER_GAIN);
         gainControl.setValue(0.5f * (masterGain - 20));
      }
   } // End of setMasterGain() ----------------------------------------------

   
   /**
    * Loads the output buffer with new Sound Card bytes
    * @param leftValue: the left channel audio sample value
    * @param rightValue: the right channel audio sample value
    */
   public final void loadAudioBuffer(int leftValue, int rightValue) {
      mSoundBufferPos = loadAudioBuffer(mSoundBufferPos, leftValue, rightValue);
   }   
   public final int loadAudioBuffer(int soundBufferPos, int leftValue, int rightValue) {
      leftValue  = Math.max(Math.min((int)(mSoundOutFactor * leftValue),  32767), -32768); // Sound sample limits
      if (mStereoProcess) {
         rightValue = Math.max(Math.min((int)(mSoundOutFactor * rightValue), 32767), -32768);
      } else {
         rightValue = leftValue;
      }
      mSoundBytes[soundBufferPos++] = (byte) (leftValue >> 8); 
      mSoundBytes[soundBufferPos++] = (byte) (leftValue);
      mSoundBytes[soundBufferPos++] = (byte) (rightValue >> 8); 
      mSoundBytes[soundBufferPos++] = (byte) (rightValue);
      return soundBufferPos;
   } // End of loadAudioBuffer ----------------------------------------------
   
   
   /**
    * Sends the loaded audio buffer to the line after the buffer position has been advanced
     * by the loadAudioBuffer() method
     * @param numberOfBytes: the number of bytes to send
     */
    public final void sendSoundBytesToLine(int numberOfBytes) {
      mLine.write(mSoundBytes, 0, numberOfBytes); // Synchronously sends pending data until enough room is available for the remainder
    } // End of sendSoundBytesToLine ----------------------------------------------
    
} // End of Class ProcessBase ----------------------------------------------
