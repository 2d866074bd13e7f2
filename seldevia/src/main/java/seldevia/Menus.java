/*
 * Adds Undo, Fix and Accept items to the edit menu, gives the settings menu keyboard shortcuts and
 * sends the new items' actions to the controller. The Accept label is rebuilt from whichever of
 * Fix and Undo is enabled, so every method that changes their enabled state calls setAcceptLabel
 * afterwards. enableFixMenu sets Fix and Undo to opposite states, and disableEditMenu turns all
 * three off.
 */
package seldevia;

import java.awt.Choice;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import selmeria.Controller;
import selmeria.MenuBase;
import selmeria.Strings;

/**
 * The Menus object implements the application menus for SeldeVia.
 */
public final class Menus extends MenuBase
{
	/**
	 * The same object as the Controller passed in, kept with the type that has the fix and accept
	 * handlers.
	 */
	private CRController mSeldeVia;
	private MenuItem mFixItem;
	private MenuItem mUndoItem;
	private MenuItem mAcceptItem;


	public Menus( Controller c, int soundMode, boolean loop )
	{
		super( c, soundMode, loop, true, true );
		mSeldeVia = (CRController) c;

		// Edit Menu add
		mUndoItem = new MenuItem( CRStrings.getString(1), new MenuShortcut(KeyEvent.VK_Z,false) );
		mUndoItem.setEnabled( false );
		mUndoItem.addActionListener(this);
		mEditMenu.add( mUndoItem );

		mEditMenu.addSeparator();

		mFixItem = new MenuItem( CRStrings.getString(0), new MenuShortcut(KeyEvent.VK_F,false) );
		mFixItem.setEnabled( false );
		mFixItem.addActionListener(this);
		mEditMenu.add( mFixItem );

		// Created with an empty label, which setAcceptLabel fills in. Undo and Fix must exist
		// before this, because the label is read from their enabled state; both are still false
		// here, which gives the plain label.
		mAcceptItem = new MenuItem( "", new MenuShortcut(KeyEvent.VK_A,false) );
		setAcceptLabel();
		mAcceptItem.setEnabled( false );
		mAcceptItem.addActionListener(this);
		mEditMenu.add( mAcceptItem );
	}


	public void setLanguage( int soundMode, boolean start, boolean loop )
	{
		super.setLanguage( soundMode, start, loop );

		mUndoItem.setLabel( CRStrings.getString(1) );

		mFixItem.setLabel( CRStrings.getString(0) );

		setAcceptLabel();
	}


	// Settings menu from choice, with shortcuts
	public void populateSettingsMenu( Choice choice )
	{
		mSettingsMenu.removeAll();
		// One slot per choice entry, so indices match choice positions and separator entries leave
		// null slots.
		mSettingsItem = new MenuItem[ choice.getItemCount() ];

		for ( int i=0; i < choice.getItemCount(); ++i )
		{
			// Add menu item separator
			if ( choice.getItem(i).equals("---") )
				mSettingsMenu.addSeparator();

			else
			{
				// The first five entries and the last get shortcuts. If the last entry is also
				// among the first five, it keeps the earlier shortcut, because those tests come
				// first.
				if ( i == 0 )
					mSettingsItem[i] = new MenuItem( choice.getItem(i), new MenuShortcut(KeyEvent.VK_V,false) );

				else if ( i == 1 )
					mSettingsItem[i] = new MenuItem( choice.getItem(i), new MenuShortcut(KeyEvent.VK_T,false) );

				else if ( i == 2 )
					mSettingsItem[i] = new MenuItem( choice.getItem(i), new MenuShortcut(KeyEvent.VK_P,false) );

				else if ( i == 3 )
					mSettingsItem[i] = new MenuItem( choice.getItem(i), new MenuShortcut(KeyEvent.VK_M,false) );

				else if ( i == 4 )
					mSettingsItem[i] = new MenuItem( choice.getItem(i), new MenuShortcut(KeyEvent.VK_S,false) );

				else if ( i == choice.getItemCount() - 1 )
					mSettingsItem[i] = new MenuItem( choice.getItem(i), new MenuShortcut(KeyEvent.VK_C,false) );

				else mSettingsItem[i] = new MenuItem( choice.getItem(i) );

				mSettingsItem[i].addActionListener(this);
				mSettingsMenu.add( mSettingsItem[i] );
			}
		}

		// The entry three from the end is enabled only when there are more than ten entries: with
		// 11 entries index 8 is enabled, with 10 entries index 7 is disabled.
		if ( choice.getItemCount() > 10 )
			mSettingsItem[ choice.getItemCount()-3 ].setEnabled( true );
		else mSettingsItem[ choice.getItemCount()-3 ].setEnabled( false );
	}


	// ActionListener
	public void actionPerformed( ActionEvent e )
	{
		// Both Fix and Undo call processFixButton; any other source falls through to the base
		// menus.
		if ( e.getSource() == mFixItem )
			mSeldeVia.processFixButton();

		else if ( e.getSource() == mUndoItem )
			mSeldeVia.processFixButton();

		else if ( e.getSource() == mAcceptItem )
			mSeldeVia.processAcceptButton();

		else super.actionPerformed( e );
	}


	public void disableEditMenu()
	{
		mAcceptItem.setEnabled( false );
		mFixItem.setEnabled( false );
		mUndoItem.setEnabled( false );
		setAcceptLabel();
	}


	public void enableFixMenu( boolean value )
	{
		mFixItem.setEnabled( value );
		// Undo is always the opposite of Fix, and Accept is enabled either way. The label is set
		// last because it reads these states.
		mUndoItem.setEnabled( ! value );
		mAcceptItem.setEnabled( true );
		setAcceptLabel();
	}


	private void setAcceptLabel()
	{
		if ( mFixItem.isEnabled() )
			mAcceptItem.setLabel( CRStrings.getString(2)
				+" ("+ CRStrings.getString(0) +" & "+ Strings.getString(Strings.RESUME) +")");
		else if ( mUndoItem.isEnabled() )
			mAcceptItem.setLabel( CRStrings.getString(2) +" ("+ Strings.getString(Strings.RESUME) +")");
		else mAcceptItem.setLabel( CRStrings.getString(2) );
	}
}
