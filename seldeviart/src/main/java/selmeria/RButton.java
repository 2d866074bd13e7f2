/*
 * Radio button that takes its colours from an RListener and reports each selection change back to
 * it, passing itself so that one listener can serve several buttons. The listener is kept until
 * dispose clears it, and after that state changes are ignored.
 */
package selmeria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JRadioButton;

/*===========================================================================
  Alert Controller Radio Button
===========================================================================*/
public final class RButton extends JRadioButton 
                                   implements ItemListener {
  /**
   * Gives the colours at construction and receives item events; it is null after dispose.
   */
  private RListener mListener;
  
  //==========================================================================
  //Constructor
  public RButton (RListener _mListener, 
                        boolean _selected, 
                        boolean _focusable) {
    mListener = _mListener;
    this.setForeground(mListener.getForeground()); 
    this.setBackground(mListener.getBackground()); 
    this.setFocusable(_focusable);  
    this.setSelected(_selected);
    // Registered after setSelected, so the initial selection does not reach the listener.
    this.addItemListener(this);
  }
  //==========================================================================
  //Dispose
  public final void dispose () {
    mListener = null;
  }
  //==========================================================================
  //IMPLEMENTS
  //-------------------------
  //Item Listener Stuff
  public final void itemStateChanged (ItemEvent ie) {
    if(mListener != null) {
      mListener.radioButtonClicked(this);
    }
  }
  //==========================================================================
}
