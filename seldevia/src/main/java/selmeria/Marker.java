/*
 * AWT row showing one marker's time and name in two labels, which it lays out itself. The
 * position, time and name are fixed at construction. A MarkerDialog must be set before any mouse
 * press, since pressing the panel or either label passes this marker to the dialog's processClick.
 * hiLight and unHiLight switch the panel and both labels between light grey and white, and a new
 * marker starts out unhighlighted.
 */
package selmeria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public final class Marker extends Panel implements MouseListener, LayoutManager
{
	private MarkerDialog mMarkerDialog;
	
	private int mMarkerPosition;
	private String mMarkerTime;
	private String mMarkerName;
	private Label mTimeLabel;
	private Label mNameLabel;
	
	public Marker(int markerPosition, String markerTime, String markerName)
	{
		mMarkerPosition = markerPosition;
		mMarkerTime = markerTime;
		mMarkerName = markerName;

		mTimeLabel = new Label(mMarkerTime);
		// The labels get the listener too, so a press on the text counts as a press on the row.
		mTimeLabel.addMouseListener(this);
		add(mTimeLabel);
		
		mNameLabel = new Label(mMarkerName);
		mNameLabel.addMouseListener(this);
		add(mNameLabel);

		addMouseListener(this);

		this.setLayout(this);
		unHiLight();
	}
	
	public void dispose()
	{
		mMarkerDialog = null;

		mMarkerTime = null;
		mMarkerName = null;
		
		mTimeLabel = null;
		mNameLabel = null;
	}
	
	public final void setMarkerDialog(MarkerDialog markerDialog)
	{
		mMarkerDialog = markerDialog;
	}
	
	public final int getMarkerPosition()
	{
		return mMarkerPosition;
	}
	
	public final String getMarkerTime()
	{
		return mMarkerTime;
	}
	
	public final String getMarkerName()
	{
		return mMarkerName;
	}
	
	public final void addLayoutComponent(String name, Component comp)
	{
	}
	
	public final void removeLayoutComponent(Component comp)
	{
	}
	
	public final Dimension preferredLayoutSize(Container parent)
	{
		return Controller.DIM0;
	}
	
	public final Dimension minimumLayoutSize(Container parent)
	{
		return Controller.DIM0;
	}
	
	public final void layoutContainer(Container parent)
	{
		int i, w, h, x;

		// Row height used for both labels; the vertical offset is computed from each label's
		// preferred height within it.
		i = 20;

		h = getSize().height;
		w = getSize().width;
		
		x = 5;
		w = mTimeLabel.getPreferredSize().width;
		h = mTimeLabel.getPreferredSize().height;
		// Time column is a fixed 100 pixels wide from x = 5; e.g. a preferred height of 16 gives y
		// = (20 - 16) / 2 = 2.
		mTimeLabel.setBounds(x, (i - h) / 2, 100, i);
		
		x = 110;
		w = mNameLabel.getPreferredSize().width;
		h = mNameLabel.getPreferredSize().height;
		// Name column takes the rest of the width: a 400-wide panel leaves 400 - 110 - 5 = 285.
		mNameLabel.setBounds(x, (i - h) / 2, getSize().width - x - 5, i);
	}
	
	public void hiLight()
	{
		setBackground(Color.lightGray);
		
		mTimeLabel.setBackground(Color.lightGray);
		mNameLabel.setBackground(Color.lightGray);
		
		doLayout();
	}
	
	public void unHiLight()
	{
		setBackground(Color.white);
		
		mTimeLabel.setBackground(Color.white);
		mNameLabel.setBackground(Color.white);
		
		doLayout();
	}
	
	// MouseListener
	
	public final void mouseEntered(MouseEvent me)
	{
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
		mMarkerDialog.processClick(this);
	}
}
