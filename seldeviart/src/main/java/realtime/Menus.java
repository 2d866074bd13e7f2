/*
 * Builds the AWT menu bar for the real-time window and forwards menu selections to the controller.
 * The File menu always holds the logging item. The Quit item and the Help menu with About and
 * Preferences are created only when the controller reports a platform other than macOS, so on
 * macOS those fields stay null. setLanguage relabels the same items after a language change, and
 * actionPerformed routes each click by comparing the event source with the stored items.
 */
package realtime;

import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import selmeria.Controller;
import selmeria.Strings;

/**	<p>This class is reponsible for handling menu events.</p>
*/
public class Menus implements ActionListener {

	private Controller	mController;
	private MenuBar		mMenuBar;
	private Menu		mFileMenu;
	private MenuItem	mLogItem;
	private MenuItem	mQuitItem;
	private Menu		mHelpMenu;
	private MenuItem	mPreferencesItem;
	private MenuItem	mAboutItem;
	
	// Constructor
	public Menus(Controller controller) {
		mController = controller;
		mMenuBar = new MenuBar();
		// File menu
		mFileMenu = new Menu(Strings.getString(Strings.FILE));
		mLogItem = new MenuItem(Strings.getString(Strings.PREFS_LOGGING));
		mLogItem.addActionListener(this);
		mFileMenu.add(mLogItem);
		// For platforms other than OS X, add Quit item
		if (!mController.isMacOS()) {
			mFileMenu.addSeparator();
			mQuitItem = new MenuItem(Strings.getString(Strings.EXIT));
			mQuitItem.addActionListener(this);
			mFileMenu.add(mQuitItem);
		}
		mMenuBar.add(mFileMenu);
		// For platforms other than OS X, add Help menu
		if (!mController.isMacOS()) {
			mHelpMenu = new Menu(Strings.getString(Strings.INFO));
			mAboutItem = new MenuItem(Strings.getString(Strings.ABOUT)+mController.getApplicationName());
			mAboutItem.addActionListener(this);
			mHelpMenu.add(mAboutItem);
			mHelpMenu.addSeparator();
			// The shortcut is the platform's menu key plus E, with no Shift.
			mPreferencesItem = new MenuItem(Strings.getString(Strings.PREFS), new MenuShortcut(KeyEvent.VK_E, false));
			mPreferencesItem.addActionListener(this);
			mHelpMenu.add(mPreferencesItem);
			mMenuBar.add(mHelpMenu);
		}
		// The bar is handed to the controller only after all of its items exist.
		mController.setMenuBar(mMenuBar);
	}
			
	// Update menu item strings according to current language
	public void setLanguage() {
		mFileMenu.setLabel(Strings.getString(Strings.FILE));
		mLogItem.setLabel(Strings.getString(Strings.PREFS_LOGGING));
		// This guard matches the constructor, because on macOS these items were never created.
		if (!mController.isMacOS()) {
			mQuitItem.setLabel(Strings.getString(Strings.EXIT));
			mHelpMenu.setLabel(Strings.getString(Strings.INFO));
			mPreferencesItem.setLabel(Strings.getString(Strings.PREFS));
			mAboutItem.setLabel(Strings.getString(Strings.ABOUT)+mController.getApplicationName());
		}
	}

	// Handle menu item events
    public void actionPerformed(ActionEvent e) {
        // Sources are compared by identity; on macOS the null fields never equal a real source, so
        // those branches never run.
        if (e.getSource() == mLogItem) {
           mController.writeLogFile();
        }
        if (e.getSource() == mQuitItem) {
           mController.processQuit();
        }
        if (e.getSource() == mPreferencesItem) {
           mController.processPreferences();
        }
        if (e.getSource() == mAboutItem) {
           mController.processAbout();
        }
    }
}
