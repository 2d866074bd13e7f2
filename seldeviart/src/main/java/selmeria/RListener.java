/*
 * Contract for the owner of an RButton: it supplies the button's foreground and background colours
 * and is told whenever the button's selection state changes.
 */
package selmeria;

import java.awt.Color;

/*===========================================================================
  RListener Interface
===========================================================================*/
public interface RListener {

  public Color getForeground();
  //==========================================================================
  public Color getBackground();
  //==========================================================================
  //Radio Button Listener
  public void radioButtonClicked (RButton rb);
}
