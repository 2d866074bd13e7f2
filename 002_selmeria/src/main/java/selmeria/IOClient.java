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
	
	public void getFinderData(String processOK);
	public void setFinderData(String fileList);
	
	public String getApplicationName();
}
