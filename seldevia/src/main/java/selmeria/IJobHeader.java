/*
 * Header contract: dispose, refresh language text, and register a batch dialog as listener.
 */
package selmeria;

public interface IJobHeader
{
	public void dispose();
	public void setLanguage();
	public void addListener(BatchDialog bd);
}
