/*
 * Thread that plays the sound bar's visible sample range through ProcessBase, one pixel's worth of
 * samples per block, and moves the bar's position marker as the line plays. The range repeats
 * while the controller's loop flag is set, and stops after the current block once the status
 * leaves PLAY. At the end it drains the line, restores the marker and calls finishPlay.
 */
package selmeria;

public final class SoundTracker extends Thread {
	private Controller mController;
	private ProcessBase mProcessBase;
	private SoundBarBase mSoundBar;
	private int mNextFrame;
	private int mSampleRate;

//-----------------------------------------------------------------------------------------------

	public SoundTracker(Controller theController, ProcessBase theProcessBase, SoundBarBase theSoundBar, int theSampleRate) {
		mController		= theController;
		mProcessBase	= theProcessBase;
		mSoundBar		= theSoundBar;
		// Captured when the tracker is built, not when run starts; the range below is measured
		// from this frame.
		mNextFrame		= mProcessBase.getFrameCount();
		mSampleRate		= theSampleRate;
	}

//-----------------------------------------------------------------------------------------------

	public final void run() {
		int lengthToPlay = (int) mSoundBar.getSamplesPerPixel();
		boolean end = false;
		// Milliseconds one block lasts, plus 1: 441 samples per pixel at 44100 Hz gives 10 + 1 =
		// 11 ms.
		int breakLength = (1000 * lengthToPlay) / mSampleRate + 1;
		int displayPosition = mSoundBar.getDisplayPosition();

		mProcessBase.drainLine();

		// Turns sound-bar sample indexes into frame numbers by adding mNextFrame minus the
		// controller's buffer length.
		int start = mNextFrame + mSoundBar.getFirstSample() - mController.getBufferLength();
		int limit = mNextFrame + mSoundBar.getLastSample() - mController.getBufferLength();

		// A range that reaches mNextFrame is shifted back with its length kept: start 900, limit
		// 1100, mNextFrame 1000 moves by 101 to start 799, limit 999.
		if (limit >= mNextFrame) {
			start -= (limit - mNextFrame + 1);
			limit = mNextFrame - 1;
		}

		do {
			// offset maps the line's play position back to a frame in the range; it is recomputed
			// on each loop pass.
			int offset = mProcessBase.getSoundLinePosition() - start;

			mSoundBar.showPosition(start, true);

			for (int i = start; i < limit; ) {
				int from = i;
				i = Math.min(i + lengthToPlay, limit);			// last block is cut

				mProcessBase.playSamples(from, i);

				if (mController.getStatus() != Controller.PLAY) {
					end = true;
					break;
				}

				// With more than two blocks queued the marker is updated, and with more than five
				// the thread also waits one block time so queuing does not run far ahead of
				// playback.
				int delta = mProcessBase.soundSamplesRemaining();

				if (delta > 2 * lengthToPlay)
					mSoundBar.showPosition(mProcessBase.getSoundLinePosition() - offset, true);

				if (delta > 5 * lengthToPlay) {

					// A timed wait on this object serves as a pause of breakLength ms; an
					// interrupt only ends it early.
					synchronized (this) {
						try {
							mSoundBar.showPosition(mProcessBase.getSoundLinePosition() - offset, true);
							this.wait(breakLength);
						} catch (InterruptedException e) {
						}
					}

				}
			}

			if (!end) {
				int sample = mProcessBase.getSoundLinePosition() - offset;

				synchronized (this) {
					// After the last block is queued, the marker keeps moving until playback is
					// within one block of limit.
					while (sample < (limit - lengthToPlay)) {
						try {
							mSoundBar.showPosition(mProcessBase.getSoundLinePosition() - offset, true);
							this.wait(breakLength);
						} catch (InterruptedException e) {
						}

						sample = mProcessBase.getSoundLinePosition() - offset;
					}
				}
			}
		} while (!end && mController.getLoop());

		mProcessBase.drainLine();
		mSoundBar.showPosition(displayPosition, false);
		mController.finishPlay();

		mController = null;
		mProcessBase = null;
		mSoundBar = null;
	}

//-----------------------------------------------------------------------------------------------
}
