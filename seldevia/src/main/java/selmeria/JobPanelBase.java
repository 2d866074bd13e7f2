/*
 * AWT row for one batch job, holding a file-name label with tooltip and a settings Choice that the
 * controller fills. Subclasses react to changes in that menu through processSettingsMenu. Pressing
 * the mouse highlights the row and tells the batch dialog to enable removal, passing whether Shift
 * was held. Entering the row takes keyboard focus, so the dialog, registered as key listener,
 * receives the keys.
 */
package selmeria;

import java.awt.Choice;
import java.awt.Color;
import java.awt.Panel;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

public abstract class JobPanelBase extends Panel implements MouseListener, ItemListener
{
	protected Controller mController;
	protected BatchDialog mBatchDialog;

	protected Job mJob;
	protected JLabel mFileNameLabel;
	protected Choice mSettingsMenu;
	
	protected String mSettings;
	protected boolean mSettingsNamed;
	
	protected abstract void processSettingsMenu();
	
	public JobPanelBase(Controller controller, BatchDialog bd, Job job)
	{
		mController = controller;
		mBatchDialog = bd;
		addKeyListener(mBatchDialog);
		addMouseListener(this);

		mJob = job;
		
		setBackground(Controller.fillColor);

		mFileNameLabel = new JLabel(mJob.getIOStream().getFileName());
		mFileNameLabel.setToolTipText(mJob.getIOStream().getFileName());
		mFileNameLabel.addMouseListener(this);
		add(mFileNameLabel);
		mFileNameLabel.setBounds(10, 4, 180, 18);

		mSettingsMenu = new Choice();
		mSettingsMenu.addItemListener(this);
		add(mSettingsMenu);
		
		if (mController.isMacOS())
		{
			// On macOS the settings menu is kept out of keyboard focus
			mSettingsMenu.setFocusable(false);
		}
		else
		{
			mSettingsMenu.setFocusable(true);
		}
		
		mController.populateSettingsMenu(mSettingsMenu, false);
	}
	
	public void dispose()
	{
		mBatchDialog = null;
		mJob = null;
		mFileNameLabel = null;
		mSettingsMenu = null;
		mSettings = null;
		
		mController = null;;
	}

	public final Job getJob()
	{
		return mJob;
	}

	public void itemStateChanged(ItemEvent ie)
	{
		// Only events from this row's own settings menu reach the subclass hook.
		if (ie.getSource() == mSettingsMenu)
		{
			processSettingsMenu();
		}
	}
	
	public final void setSelected(boolean v)
	{
		if (v)
		{
			setBackground(Color.lightGray);
		}
		else
		{
			// Deselecting restores the controller's background, not the fill colour set in the
			// constructor.
			setBackground(mController.getBackground());
		}
		
		repaint();
	}
	
	public final void mouseEntered(MouseEvent me)
	{
		requestFocus();
	}
	
	public final void mouseExited(MouseEvent me)
	{
	}
	
	public final void mouseClicked(MouseEvent me)
	{
	}
	
	public final void mouseReleased(MouseEvent me)
	{
	}
	
	public final void mousePressed(MouseEvent me)
	{
		setSelected(true);

		// The Shift state becomes the extend flag; e.g. a Shift-press gives true, a plain press
		// false.
		boolean extend = ((me.getModifiers() & InputEvent.SHIFT_MASK) != 0);
		mBatchDialog.enableRemoveJobPanel(this, extend);
	}
}
