/*
 * Re-enables the given AWT button when a ten-second wait ends, running as a daemon thread that
 * does not keep the JVM alive.
 */
package selmeria;

import java.awt.Button;

/** Button timer utility class **/

public final class ButtonTimer extends Thread
{
	private Button mButton;
	
	
	public ButtonTimer(Button button)
	{
		super();
		setDaemon(true);
		mButton = button;
	}
	
	
	public void run()
	{
		synchronized (this)
		{
			try { wait(10000); } catch (InterruptedException e) { }
			mButton.setEnabled(true);
		}
	}
}
