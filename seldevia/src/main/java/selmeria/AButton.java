/*
 * A label-less AWT button that draws a left- or right-pointing chevron and, when clicked, passes
 * itself to the Controller and then repaints.
 */
package selmeria;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class AButton
    extends Button
    implements ActionListener
{
    private Controller mController;
    private boolean    mLeftArrow;

    public AButton(Controller c, boolean leftArrow) {
	super("");
	mController = c;
	mLeftArrow = leftArrow;

	setBackground(Controller.fillColor);
	setFocusable(false);
	// The button listens to its own events, so its clicks arrive in actionPerformed below.
	addActionListener(this);
    }

    public final void actionPerformed(ActionEvent ev) {
	if (ev.getSource() == this) {
	    mController.buttonPressed(this);
	    repaint();
	}
    }

    public final void paint(Graphics g) {
	g.setColor(Color.darkGray);
	// Each branch draws three pairs of lines shifted one pixel apart and meeting at y 10, giving a
	// thick chevron whose tips sit at x 7 to 9 on the left or 12 to 14 on the right.
	if (mLeftArrow) {
	    g.drawLine(13,  6,  9, 10);
	    g.drawLine(13, 14,  9, 10);
	    g.drawLine(12,  6,  8, 10);
	    g.drawLine(12, 14,  8, 10);
	    g.drawLine(11,  6,  7, 10);
	    g.drawLine(11, 14,  7, 10);
	} else {
	    g.drawLine( 8,  6, 12, 10);
	    g.drawLine( 8, 14, 12, 10);
	    g.drawLine( 9,  6, 13, 10);
	    g.drawLine( 9, 14, 13, 10);
	    g.drawLine(10,  6, 14, 10);
	    g.drawLine(10, 14, 14, 10);
	}
    }
}
