package selmeria;

import com.apple.eio.FileManager;

import java.io.IOException;

/**
 * Apple Specific Listener process
 */
public class AppleListener
{
	private Controller mController;
	private boolean mIsListener;
	private int mType;
	private int mCreator;
	/**
	 * Create AppleListener instance
	 * @param controller Controller to be serviced
	 */
	public AppleListener(final Controller controller)
	{
		mIsListener = false;
		mController = controller;

		try
		{	try
			{	// try the newer listener first
				new AppleListenerNew(controller);
				mIsListener = true;
			}
			catch(Exception ex) {}
		}
		catch(Error er) {}

		if (!mIsListener)
		{	try
			{	try
				{	// fall back to the older listener
					new AppleListenerOld(controller);
					mIsListener = true;
				}
				catch(Exception ex) {}
			}
			catch(Error er) {}
		}
	}

	/**
	 * Check whether an listener was registered
	 * or not
	 * @return true if a listener was registered
	 */
	public final boolean isAppleListener()
	{	return mIsListener;
	}

	/**
	 * Get the finder data for the file name and set
	 * within the class.
	 * @param name qualified file name
	 */
	public void getFinderData(final String name)
	{
		try
		{	mType = FileManager.getFileType(name);
			mCreator = FileManager.getFileCreator(name);
		}
		catch (IOException e)
		{	mType = 0;
			mCreator = 0;
		}
	}

	/**
	 * Set the finder data of the file name to that previously
	 * obtained by getFinderData.
	 * @param name qualified file name
	 */
	public void setFinderData(final String name)
	{
		try
		{	FileManager.setFileTypeAndCreator(name, mType, mCreator);
		}
		catch (IOException e)	{}
	}
}
