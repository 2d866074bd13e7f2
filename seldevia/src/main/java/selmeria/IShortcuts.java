/*
 * Window-like contract giving a screen location, a language refresh and a way to bring it to
 * front.
 */
package selmeria;

import java.awt.Point;

public interface IShortcuts
{
	public Point getLocation();
	public void setLanguage();	
	public void toFront();
}
