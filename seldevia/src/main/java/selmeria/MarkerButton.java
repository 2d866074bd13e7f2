/*
 * Draws a flat button showing a minus bar, or a plus when built with plus set, and hands each
 * click to the owning MarkerDialog's buttonPressed, which tells add from remove by comparing the
 * button reference.
 */
package selmeria;

import java.awt.Button;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MarkerButton extends Button
							 implements ActionListener {
  
  private MarkerDialog mMarkerDialog;
  private boolean mPlus;
  private boolean mIsMac;
   

  //constructor
  public MarkerButton(MarkerDialog markerDialog, boolean plus, boolean isMac) {
  	// The label is empty because paint draws the whole symbol.
  	super("");
  	mMarkerDialog = markerDialog;
   	mPlus = plus;
   	mIsMac = isMac;
  	setBackground(Controller.fillColor);
   	// The button cannot take keyboard focus, so clicking it leaves focus where it was.
   	setFocusable(false);
  	addActionListener(this);
  }
  
  public void dispose() {
   	mMarkerDialog = null;
  }
   
  public final void actionPerformed(ActionEvent e) { 
  	if (e.getSource() == this) {
  		mMarkerDialog.buttonPressed(this);
      	repaint();
  	}
  }

  public final void paint(Graphics g) {
    int h = getSize().height;
    int w = getSize().width;
    
    g.setColor(Color.darkGray);
    
    // On Mac the second line goes below (or right of) the first, with 4-pixel margins. Otherwise
    // it goes above (or left), with 3 pixels on the left and 5 on the right. For a 17x17 button
    // off Mac, the bar spans x 3 to 12 at y 7 and 8.
    if (mIsMac) {
    	g.drawLine(4,h / 2, w - 4, h / 2);
    	g.drawLine(4,(h / 2) + 1, w - 4, (h / 2) + 1);
    }
    
    else {
    	g.drawLine(3,h / 2, w - 5, h / 2);
    	g.drawLine(3,(h / 2) - 1, w - 5, (h / 2) - 1);
    }
    
    if (mPlus) {
    	
    	if (mIsMac) {
   			g.drawLine(w / 2, 4, w / 2, h - 4);
   			g.drawLine((w / 2) + 1, 4, (w / 2) + 1, h - 4);
   		}
    	
    	else{
   			g.drawLine(w / 2, 3, w / 2, h - 5);
   			g.drawLine((w / 2) - 1, 3, (w / 2) - 1, h - 5);
    	}
    }
  }
  
}
