/*
 * Light grey Swing panel that lays out its own children, stacking job panels in 25-pixel rows.
 * With no jobs it centres a grey hint label; otherwise it moves the hint off to the side with zero
 * size and shows only the jobs inside the dialog's visible window, giving the rest zero height.
 * The job panel array is indexed by job number, so it must cover every job the dialog counts.
 */
package selmeria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

import javax.swing.JLabel;
import javax.swing.JPanel;

public final class FileDropPanel extends JPanel implements LayoutManager
{
	private static Color panelColor;
	static
	{
		// #ECECEC
		panelColor = new Color(0xEC, 0xEC, 0xEC);
	}
	
	private BatchDialog mBatchDialog;
	private JobPanelBase[] mJobPanel;
	
	private JLabel mHintLabel;
	
	public FileDropPanel(BatchDialog bd, JobPanelBase[] jps)
	{
		setBackground(panelColor);
		setLayout(this);
		
		mBatchDialog = bd;
		mJobPanel = jps;

		mHintLabel = new JLabel(Strings.getString(Strings.BATCH_DRAG_DROP));
		mHintLabel.setForeground(Color.gray);
		
		add(mHintLabel);
	}
	
	public final void dispose()
	{
		mBatchDialog = null;
		
		mJobPanel = null;
		mHintLabel = null;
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
		int i;
		int x;
		int w;
		int hintW;

		x = 0;
		w = getSize().width;
		
		if (mBatchDialog.getJobCount() == 0)
		{	// Show hint
			hintW = mHintLabel.getPreferredSize().width;
			// Centres the label horizontally at a fixed 42-pixel offset; e.g. a width of 300 and a
			// hint 120 wide gives x = (300 - 120) / 2 = 90.
			mHintLabel.setBounds((w - hintW) / 2, 42, hintW, 18);
			return; //<<-----
		}
		
		// There are Jobs. Hide hint (! ! !)
		mHintLabel.setBounds(1000, 1000, 0, 0);
		
		for (i = 0; i < mBatchDialog.getJobCount(); i++)
		{
			if ((i >= mBatchDialog.getFirstVisible()) && (i < mBatchDialog.getFirstVisible() + mBatchDialog.getVisibleCount()))
			{
				// x counts the rows already placed, so the third visible job lands at y = 2 + 25 *
				// 2 = 52, inset 2 pixels on each side.
				mJobPanel[i].setBounds(2, 2 + (25 * x), w - 4, 25);
				mJobPanel[i].doLayout();
				x += 1;
			}
			else
			{
				mJobPanel[i].setBounds(2, 2, w - 4, 0);
				mJobPanel[i].doLayout();
			}
		}
	}

	public final void setLanguage()
	{
		mHintLabel.setText(Strings.getString(Strings.BATCH_DRAG_DROP));
	}
}
