package selmeria;

/** Barrier synchronisation class **/

public final class Barrier
{
	private int mNumberOfThreads;
	private int mThreadsRunning;
	private int mGeneration;		// counts the releases, so that a woken thread knows its round is over
	
	
	public Barrier(int numberOfThreads)
	{
		mNumberOfThreads = numberOfThreads;
		mThreadsRunning = mNumberOfThreads;
	}
	

	/** Called by a thread arriving at the barrier. If threadExiting is true, the thread is removed from the
	 *  thread count. The last thread to arrive resets mThreadsRunning to mNumberOfThreads and wakes the others;
	 *  all other threads wait until that happens. Does nothing once the thread count is 0.
	 **/
	public final synchronized void threadWaiting(boolean threadExiting)
	{
		if (mNumberOfThreads == 0) return;
		if (threadExiting) mNumberOfThreads--;
		if (--mThreadsRunning == 0)
		{
			mThreadsRunning = mNumberOfThreads;
			mGeneration++;
			notifyAll();
		}
		else
		{
			int generation = mGeneration;
			try
			{
				while (generation == mGeneration && mThreadsRunning < mNumberOfThreads)
					wait();
			}
			catch (InterruptedException e) { }
		}
	}

	/** Set number of threads to 0, thus allowing all threads waiting in threadWaiting() to continue and exit **/
	public final synchronized void freeAll()
	{
		mNumberOfThreads = 0;
		notifyAll();
	}
}
