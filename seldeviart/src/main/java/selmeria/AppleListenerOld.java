package selmeria;

import com.apple.eawt.Application;
import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;

/**
 * Apple Specific Listener process
 */
public class AppleListenerOld
{
	private Controller mController;
	public AppleListenerOld(final Controller controller)
	{	mController = controller;

		try
		{	try
			{	Application.getApplication().setEnabledPreferencesMenu(true);
				Application.getApplication().addApplicationListener(new
													ApplicationAdapter()
				{
					public void handleQuit(ApplicationEvent event)
					{
						mController.processQuit();
					}
	
					public void handlePreferences(ApplicationEvent event)
					{
						mController.processPreferences();
					}
	
					public void handleAbout(ApplicationEvent event)
					{	mController.processAbout();
						event.setHandled(true);
					}
				});
			}
			catch(Exception ex) { throw ex; }	// a failed registration is passed on, so that the caller knows that no listener is registered
		}
		catch(Error er) { throw er; }
	}
}
