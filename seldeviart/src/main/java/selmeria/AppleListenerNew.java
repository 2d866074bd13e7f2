/*
 * Registers handlers on the macOS application object that forward About, Preferences, Quit and
 * file-open events to the controller. Any Exception or Error thrown during registration is
 * rethrown, so construction fails on a runtime that lacks these handler types.
 */
package selmeria;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.OpenFilesHandler;
import com.apple.eawt.PreferencesHandler;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.io.File;

/**
 * Apple Specific Listener process
 */
public class AppleListenerNew
{
	private Controller mController;

	/**
	 * Create AppleListenerNew instance
	 * @param controller Controller to be serviced
	 */
	public AppleListenerNew(final Controller controller)
	{

		mController = controller;

		try
		{	try
			{	Application.getApplication().
					setAboutHandler(new AboutHandler()
				{	@Override
					public void handleAbout(final AppEvent.AboutEvent evt)
					{	mController.processAbout();
					}
				});
				Application.getApplication().
					setPreferencesHandler(new PreferencesHandler()
				{	@Override
					public void handlePreferences(final AppEvent.PreferencesEvent evt)
					{	mController.processPreferences();
					}
				});
				Application.getApplication().
					setQuitHandler(new QuitHandler()
				{	@Override
					public void handleQuitRequestWith(final AppEvent.QuitEvent evt, final QuitResponse res)
					{	mController.processQuit();
						// The system quit is always cancelled after processQuit returns, leaving
						// the controller to end the application if it does.
						res.cancelQuit();
					}
				});
				Application.getApplication().
					setOpenFileHandler(new OpenFilesHandler()
				{	@Override
					public void openFiles(final AppEvent.OpenFilesEvent evt)
					{	final File[] files =
							new File[evt.getFiles().size()];
						// Each opened file's toString becomes a new File, and the whole array goes
						// to the controller in one call.
						for (int i = 0; i < evt.getFiles().size(); i++)
							files[i] = new File(evt.getFiles().get(i).
													toString());
						mController.processFileDropped(files);
					}
				});
			}
			catch(Exception ex) { throw ex; }	// a failed registration is passed on, so that the caller tries the older listener
		}
		catch(Error er) { throw er; }
	}
}
