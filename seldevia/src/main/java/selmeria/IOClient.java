/*
 * Host-side services for I/O work: a log writer, toggles for header and mono alerts, output naming
 * options, and Finder data read and written per name.
 */
package selmeria;

import java.io.PrintWriter;

public interface IOClient
{
	public PrintWriter getLog();

	public boolean getShowHeadersAlert();	
	public void setShowHeadersAlert(boolean b);
	
	public boolean getShowMonoAlert();
	public void setShowMonoAlert(boolean b);

	public boolean appendString();
	public String getAppendString();

	public boolean getSameFolder();
	
	public void getFinderData(String name);
	public void setFinderData(String name);
	
	public String getApplicationName();
}
