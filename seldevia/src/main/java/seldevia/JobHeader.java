/*
 * Draws a fixed 560 by 18 pixel heading strip with three text labels centred at fixed x positions
 * and a horizontal rule drawn across each heading area. The panel is its own layout manager, so
 * label positions are recomputed from their preferred widths on every layout. setLanguage swaps
 * the texts and forces that relayout, and addListener routes mouse events from the panel and each
 * label to a BatchDialog.
 */
package seldevia;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;

import selmeria.BatchDialog;
import selmeria.Controller;
import selmeria.IJobHeader;
import selmeria.Strings;

public final class JobHeader extends Panel implements
	IJobHeader, LayoutManager
{
	/**
	 * Returned as both the preferred and the minimum size, so the header always asks for exactly
	 * 560 by 18.
	 */
	private static Dimension DIM0 = new Dimension( 560, 18 );

	private Label mSensitivityLabel;
	private Label mDeCrackleLabel;
	private Label mSettingsLabel;


	public JobHeader()
	{
		setBackground( Controller.fillColor );

		mSensitivityLabel = new Label( CRStrings.getString(26) );
		add( mSensitivityLabel );
		mDeCrackleLabel = new Label( CRStrings.getString(27) );
		add( mDeCrackleLabel );

		mSettingsLabel = new Label( Strings.getString(Strings.BATCH_SETTINGS) );
		add( mSettingsLabel );

		setLayout( this );
	}


	/**
	 * After this the label fields are null, so layoutContainer, addListener and setLanguage must
	 * not run again.
	 */
	public void dispose()
	{
		mSensitivityLabel = null;
		mDeCrackleLabel = null;
		mSettingsLabel = null;
	}


	public void addLayoutComponent( String name, Component comp ) {}
	public void removeLayoutComponent( Component comp ) {}

	public Dimension preferredLayoutSize( Container target ) { return DIM0; }
	public Dimension minimumLayoutSize( Container target ) { return DIM0; }

	/**
	 * Centres each label on a fixed x; for example, a label 60 pixels wide centred on 84 gets x =
	 * 84 - 30 = 54.
	 */
	public void layoutContainer( Container target )
	{
		int w0 = mSensitivityLabel.getPreferredSize().width;
		mSensitivityLabel.setBounds( 84 - w0/2, 0, w0, 18 );

		w0 = mDeCrackleLabel.getPreferredSize().width;
		mDeCrackleLabel.setBounds( 229 - w0/2, 0, w0, 18 );

		w0 = mSettingsLabel.getPreferredSize().width;
		mSettingsLabel.setBounds( 420 - w0/2, 0, w0, 18 );
	}


	public void paint( Graphics g )
	{
		g.setColor( getForeground() );
		// The rules are drawn before super.paint, so the labels are painted over them.
		g.drawLine( 30, 10, 138, 10 );
		g.drawLine( 175, 10, 283, 10 );
		g.drawLine( 309, 10, 550, 10 );
		super.paint( g );
	}


	public void addListener( BatchDialog dialog )
	{
		mSensitivityLabel.addMouseListener( dialog );
		mDeCrackleLabel.addMouseListener( dialog );
		mSettingsLabel.addMouseListener( dialog );
		addMouseListener( dialog );
	}


	public void setLanguage()
	{
		mSensitivityLabel.setText( CRStrings.getString(26) );
		mDeCrackleLabel.setText( CRStrings.getString(27) );
		mSettingsLabel.setText( Strings.getString(Strings.BATCH_SETTINGS) );
		doLayout();
		repaint();
	}
}
