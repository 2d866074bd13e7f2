/*
 * Named user setting that reads from a versioned stream, writes itself back and updates from
 * another setting.
 */
package selmeria;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface IUserSetting
{
	public String getName();
	public void dispose();
	public void readSetting(DataInputStream dis, int version) throws IOException;		
	public void writeSetting(DataOutputStream dos) throws IOException;
	public void updateSetting(IUserSetting iUserSetting);
}
