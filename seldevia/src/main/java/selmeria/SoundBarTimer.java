/*
 * Runs on its own thread after a click on a sound bar and waits up to 300 ms for a release or a
 * second click. unLock, called from other code while run waits, records either event and wakes the
 * timer early; run then passes both flags once to the sound bar's processMouseActions.
 */
package selmeria;

//===============================================================================================
//	class SoundBarTimer: this is a second thread to improve the response to a double click event
//===============================================================================================

public final class SoundBarTimer extends Thread {
	private static final int DOUBLE_CLICK_TIME = 300;

	private SoundBarBase mSoundBar;
	private boolean mMouseDown;
	private boolean mWaiting;
	private boolean mDoubleClick;

//-----------------------------------------------------------------------------------------------

	public SoundBarTimer(SoundBarBase theSoundBar) {
		mSoundBar = theSoundBar;
		mWaiting = true;
		mMouseDown = true;
		mDoubleClick = false;
	}

//-----------------------------------------------------------------------------------------------
//	synchronized method: main thread

	public final synchronized void run() {
		// The 300 ms are split into 60 waits of 5 ms. wait releases this object's monitor, so
		// unLock can run meanwhile, and its notify ends the current slice early.
		for (int wait = 0; wait < (DOUBLE_CLICK_TIME / 5); wait++) {
			try {
				this.wait(5);						// wait up to 300 msec
			} catch (InterruptedException e) {
			}
			if (mDoubleClick)
				break;
		}

		mSoundBar.processMouseActions(mMouseDown, mDoubleClick);

		mSoundBar = null;
	}

//-----------------------------------------------------------------------------------------------
	// this method too is synchronized
	public final synchronized void unLock(boolean theMouseDown) {
		// A true argument clears mMouseDown. A false one marks a double click only the first time,
		// because mWaiting is cleared with it.
		if (theMouseDown)
			mMouseDown = false;
		else if (mWaiting) {
			mWaiting = false;
			mDoubleClick = true;
		}
		this.notify();
	}

//-----------------------------------------------------------------------------------------------
}
