/*
 * Pairs one input/output stream with a user setting, which starts null and is attached later with
 * addIUserSetting; dispose calls dispose on that setting, so one must be attached first.
 */
package selmeria;

public final class Job
{
	private IOStreamBase mIOStream;
	private IUserSetting mIUserSetting;
	
	public Job(IOStreamBase ioStream)
	{
		mIOStream = ioStream;
		mIUserSetting = null;
	}
	
	public final void dispose()
	{
		mIOStream = null;
		mIUserSetting.dispose();
		mIUserSetting = null;
	}

	public final IOStreamBase getIOStream()
	{
		return mIOStream;
	}
	
	public final IUserSetting getIUserSetting()
	{
		return mIUserSetting;
	}
	
	public final void addIUserSetting(IUserSetting iUserSetting)
	{
		mIUserSetting = iUserSetting;
	}
}
