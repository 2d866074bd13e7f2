package selmeria;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.prefs.Preferences;

/** Main controller class. Much of what is in here relates to licence registration and trial period handling.
 **/

public abstract class Controller extends Frame
{
	// =======================================================================================================================
	// STATIC VALUES
	// =======================================================================================================================
	public static final Dimension DIM0 = new Dimension(0, 0);
	public static final Color fillColor = new Color(224, 224, 224);
	public static final Color lightFillColor = new Color(240, 240, 240);
	public static final Color darkFillColor = new Color(172, 172, 172);
	public static final Color growColor = new Color(96, 96, 96);
	private Vector mAudioLog;
	
	private static int sSpc1, sSpc2, sSpc3, sSpc4, sSpc5, sSpc6;
	
	public static final int getSpc1() { return sSpc1; }
	public static final int getSpc2() { return sSpc2; }
	public static final int getSpc3() { return sSpc3; }
	public static final int getSpc4() { return sSpc4; }
	public static final int getSpc5() { return sSpc5; }
	public static final int getSpc6() { return sSpc6; }
	
	
	// =======================================================================================================================
	// USER/REGISTRATION FIELDS
	// =======================================================================================================================
	protected int mRegTime = 0;
	protected String mRegTitle, mUser, mRegString;
	protected long mUserCode, mRegCheck, mFirstTime = -1, mCtime;
	private long mUcode, mRcode;
	private String mConfiguration;
	private boolean mRegIsValid;
	private long[] mTimes = new long[3];
	private String mTimesFile, mTimesDirectory, mTempDirectory;
	
	
	// =======================================================================================================================
	// PREFERENCES FIELDS
	// =======================================================================================================================
	/** Preferences and internal data **/
	protected Preferences mPrefs;
	protected String mLanguage;
	
	
	// =======================================================================================================================
	// MISC FIELDS
	// =======================================================================================================================
	/** Update fields **/
	protected String mUpdateVersion;
	
	/** Mac OS X listener **/
	protected AppleListener mAppleListener;
	
	
	// =======================================================================================================================
	// CONSTRUCTOR AND ASSOCIATED METHODS
	// =======================================================================================================================
	public Controller(String titleString)
	{
		// =======================================================================================================================
		// INITIALISE MISC FIELDS AND STATIC VALUES
		// =======================================================================================================================
		mRegTitle = titleString;
		setBackground(fillColor);
		setResizable(true);
		setLayout(null);
		addNotify();
		
		addWindowListener(new WindowAdapter() { public void windowClosing(WindowEvent e) { processQuit(); } });
	
		// =======================================================================================================================
		// ADD INFORMATION TO AUDIO LOG AS OBJECT CONSTRUCTED
		// =======================================================================================================================
		mAudioLog = new Vector();
		Calendar cal = Calendar.getInstance();
		String logmsg = getApplicationName() + " " + getApplicationVersion() + " build " + getApplicationBuild() +
						" : " + cal.get(Calendar.DAY_OF_MONTH) + "/" + (cal.get(Calendar.MONTH) + 1) + 
						"/" + cal.get(Calendar.YEAR);
		mAudioLog.addElement(logmsg);
		String enviro = "Java Version: " + System.getProperty("java.version") + " " + System.getProperty("java.vendor");
		mAudioLog.addElement(enviro);
		enviro = "OS Version: " + System.getProperty("os.arch") + " " + System.getProperty("os.name");
		mAudioLog.addElement(enviro);
		mAudioLog.addElement("----");
		
		// =======================================================================================================================
		// SET UP AUDIO MIXERS
		// =======================================================================================================================
		setMixers();
		
		// =======================================================================================================================
		// READ LICENSING CONFIGURATION OBJECT; GET ANY DATE INFORMATION FROM PREFERENCES OR FILE ON HARD DISK
		// =======================================================================================================================
		getLicenseConfiguration();
		initTimes(mTimes);
		mRegIsValid = false;
		readPreferences();
		Strings.setLanguage(mLanguage);
		if (mRegTime == 0)
		{
			setSize(580, 255);
			setLocation(60, 30);
			Alert a = new Alert(this, Strings.getString(62), false);
			System.exit(0);
		}
		
		// =======================================================================================================================
		// CREATE APPLELISTENER OBJECT; DISCARD IT IF NOT SUPPORTED
		// =======================================================================================================================
		mAppleListener = new AppleListener(this);
		if (!mAppleListener.isAppleListener()) mAppleListener = null;
			
		// =======================================================================================================================
		// SET DEFAULT TITLE STRING AND HANDLE ANY REMAINING REGISTRATION ISSUES
		// =======================================================================================================================
		setDefaultTitle();
		setInterfaceMetrics();
		createInterface();
		(new Update(this)).start();
		if (mRegTime == 22)
		{
			Alert a = new Alert(this, Strings.getString(66) + "?", Strings.getString(121), Strings.getString(122), false);
			if ((a.getDialogResponse() & 4) != 0) System.exit(0);
		}
	}
	
	
	// =======================================================================================================================
	// METHODS
	// =======================================================================================================================
	/** Properties of Controller **/
	public final String getLicenseURL() { return "http://www.audio-tool.example/software_download"; }
	public final boolean isMacOS() { return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("mac"); }
	public final boolean isWindows() { return System.getProperty("os.name").substring(0, 3).equalsIgnoreCase("win"); }
	
	public final String getUpdateVersion() { return mUpdateVersion; }
	public final void setUpdateVersion(String updateVer) { mUpdateVersion = updateVer; }
	public final String getUser() { return mUser; }
	public final String getRegString() { return mRegString; }
	public final int getDaysToGo() { return mRegTime; }
	public final void finaliseTimes() { finaliseTimes(mTimes, mFirstTime, (new Date()).getTime(), mRegTime); }

	public final void processFileDropped(File[] f) { } /* Not used */
	public final void setSpaceBarConsumed() { } /* Not used */
	
	
	/** Class constructor calls this directly **/
	protected abstract void setMixers();
	
	/** Handle preferences **/
	protected abstract void readPreferences();
	protected abstract void writePreferences();
	
	/** Language and interface set-up **/
	protected abstract void setLanguage(String language);
	protected abstract void createInterface();
	
	/** Controller methods that must be overridden in subclasses **/
	public abstract String getApplicationName();
	public abstract void processPreferences();
	public abstract void processQuit();
	protected abstract String getApplicationVersion();
	protected abstract String getApplicationBuild();
	protected abstract String getWebsiteURL();
	protected abstract String getUpdateURL();
	
	/** Draw a box and a small label to indicate the group of UI elements in it (internal use) **/
	public final void paintBox(Graphics g, int x1, int y1, int x2, int y2, Label label)
	{
		g.setColor(Color.darkGray);
		g.drawRect(x1, y1, x2 - x1, y2 - y1);
		if (label == null) return;
		int labelWidth = label.getPreferredSize().width - sSpc2;
		g.clearRect(x1 + 6, y1 - 10, labelWidth + 2, 20);
		label.setBounds(x1 + 7, y1 - 10, labelWidth, 18);
		label.repaint();
	}

	/** Open the browser at a given URL **/
	public final void goToWebsite(String url)
	{
		Runtime rt = Runtime.getRuntime();
		try
		{
			if (isMacOS()) rt.exec("open " + url);
			if (isWindows()) rt.exec("rundll32 url.dll,FileProtocolHandler " + url);
		}
		catch (Exception wsex)
		{
			Alert a = new Alert(this, Strings.getString(70), false);
		}
	}
	
	/** Return a string containing the current time in H:mm:ss format **/
	public final String currentTime()
	{
		Calendar cal = Calendar.getInstance();
		return cal.get(Calendar.HOUR_OF_DAY) + ":" + Integer.toString(cal.get(Calendar.MINUTE) + 100).substring(1, 3) +
			   ":" + Integer.toString(cal.get(Calendar.SECOND) + 100).substring(1, 3);
	}
	
	/** Handle a request to display the about box **/
	public final void processAbout() { new About(this, true); }
	
	/** Check the preferences of the given class for recorded licence information **/
	public final void checkLicenceInfo(String fullClassName)
	{
		Preferences prefs = null;
		try { prefs = Preferences.userNodeForPackage(Class.forName(fullClassName)); } catch (Exception e) { }
		if (prefs != null)
		{
			mUser = prefs.get("owner", "");
			mUserCode = prefs.getLong("ownercode", -1);
			mRegString = prefs.get("regcode", "");
			mRegCheck = prefs.getLong("regchck", -1);
			mFirstTime = prefs.getLong("ftime", -1);
			mCtime = prefs.getLong("ctime", -1);
		}
		
		if (mUser != null)
		{
			if (mUser.length() > 0) mUcode = encode(mUser); else mUcode = 0L;
			if (mRegString.length() > 0) mRcode = encode(mRegString); else mRcode = 0L;
		}
		calculateDaysToGo(mUcode, mRcode, mCtime);
	}
		
	/** Read the ftime, mtime, and days to go information **/
	private void initTimes(long[] t)
	{
		boolean okay = false;
		t[0] = -1; t[1] = -1; t[2] = 22;
		
		try
		{
			// =======================================================================================================================
			// CHECK THE TIMES FILE IN THE TEMPORARY DIRECTORY FIRST
			// =======================================================================================================================
			File fixedFile = new File(mTempDirectory, mTimesFile);
			DataInputStream inFile1 = new DataInputStream(new FileInputStream(fixedFile));
			try
			{
				t[0] = inFile1.readLong();
				t[1] = inFile1.readLong();
				t[2] = inFile1.readLong();
				okay = true;
			}
			catch (Exception iex) { }
			
			inFile1.close();
		}
		catch (Exception e) { }
		
		// =======================================================================================================================
		// IF UNSUCCESSFUL AT READING TIMEFILE FROM TEMPORARY DIRECTORY, LOOK IN NORMAL LOCATION FOR TIMESFILE TO RETRIEVE
		// DATES STORED FROM BEFORE
		// =======================================================================================================================
		if (!okay)
			try
			{
				File fixedFile = new File(mTimesDirectory, mTimesFile);
				DataInputStream inFile2 = new DataInputStream(new FileInputStream(fixedFile));
				try
				{
					t[0] = inFile2.readLong();
					t[1] = inFile2.readLong();
					t[2] = inFile2.readLong();
				}
				catch (Exception iex) { }
									
				inFile2.close();
			}
			catch (Exception e) { }
	}

	/** Write out the data from this session and date to the times file **/
	private void finaliseTimes(long[] t, long fTime, long mTime, int regDaysToGo)
	{
		boolean okay = false;
		if (t[0] == -1) t[0] = fTime;
		t[1] = Math.max(mTime, t[1]);
		t[2] = regDaysToGo;
		
		try
		{
			// =======================================================================================================================
			// WRITE THE TIMES FILE IN THE NORMAL LOCATION FIRST
			// =======================================================================================================================
			File fixedFile = new File(mTimesDirectory, mTimesFile);
			DataOutputStream outFile1 = new DataOutputStream(new FileOutputStream(fixedFile));
			try
			{
				outFile1.writeLong(t[0]);
				outFile1.writeLong(t[1]);
				outFile1.writeLong(t[2]);
				outFile1.flush();
				outFile1.close();
				okay = true;
			}
			catch (Exception iex) { }
		}
		catch (Exception e) { }
		
		// =======================================================================================================================
		// IF UNSUCCESSFUL AT WRITING TIMEFILE TO NORMAL LOCATION, WRITE TO TEMPORARY DIRECTORY INSTEAD
		// =======================================================================================================================
		if (!okay)
			try
			{
				File fixedFile = new File(mTempDirectory, mTimesFile);
				DataOutputStream outFile2 = new DataOutputStream(new FileOutputStream(fixedFile));
				try
				{
					outFile2.writeLong(t[0]);
					outFile2.writeLong(t[1]);
					outFile2.writeLong(t[2]);
					outFile2.flush();
					outFile2.close();
					okay = true;
				}
				catch (Exception iex) { }
			}
			catch (Exception e) { }
	}
	
	/** private boolean checkRegistration(String userName, String regCode, boolean warn)
	 *  Checks registration code input by user and returns true if registration is recognised,
	 *  false otherwise. The warn argument determines whether error alerts are shown
	 *  in the event of an error.
	**/
	private boolean checkRegistration(String userName, String regCode, boolean warn)
	{
		mRegIsValid = false;
		if (userName.length() == 0)
		{
			if (warn) new Alert(this, Strings.getString(71), false);
			return false;
		}
		
		long checkSum1, checkSum2;
		checkSum1 = encode(userName);
		checkSum2 = checkSum1 + 1;
		
		try
		{
			if (regCode.length() > 0)
			{
				if (mConfiguration != null)
				{
					DecodeRegCode decoder = new DecodeRegCode(false, mConfiguration);
					String stringToExamine = "";
					for (int p=0; p<regCode.length(); p++)
					{
						if (!regCode.substring(p, p + 1).equals(" "))
						stringToExamine += regCode.substring(p, p + 1);
					}
					decoder.decode(stringToExamine);
					if (!decoder.isRegCodeValid())
					{
						if (warn) new Alert(this, Strings.getString(74) + getApplicationName() +
											Strings.getString(75), false);
					}
					else if (compareSeeds(userName, decoder.getUserSeed()))
					{
						mRegIsValid = true;
						mUser = userName;
						mRegString = stringToExamine;
					}
					else if (warn) new Alert(this, Strings.getString(76), false);
				}
			}
			else if (warn) new Alert(this, Strings.getString(72) + getApplicationName() + Strings.getString(73), false);
		}
		catch (NumberFormatException e) { }
		return mRegIsValid;
	}
	
	/** Method to read the license arrays and configure licensing based on locally stored data **/
	private void getLicenseConfiguration()
	{
		int i;
		
		// =======================================================================================================================
		// READ AND CHECK CONFIGURATION
		// =======================================================================================================================
		DataInputStream inStream;
		URL url;
		long storeLongs[] = new long[61];
		int storeInts[] = new int[427];
		long showSum = -1;
		String showString = "";
		
		try
		{
			url = getClass().getClassLoader().getResource("resources/license");
			inStream = new DataInputStream(url.openStream());
			try
			{
				for (i=0; i<61; i++) storeLongs[i] = inStream.readLong();				
				String codeString = inStream.readUTF();
				long codeSum = inStream.readLong();
				
				// =======================================================================================================================
				// EACH LONG HOLDS SEVEN 9-BIT INDICES INTO codeString
				// =======================================================================================================================
				long bitField;
				int bitMask = 0x1ff, properIndex;
				for (i=0; i<61; i++)
				{
					bitField = storeLongs[i];
					for (int j=0; j<7; j++)
					{
						properIndex = i * 7;
						storeInts[properIndex + 6 - j] = (int)(bitField & bitMask);
						bitField = bitField >>> 9;
					}
				}
				for (i=0; i<427; i++) showString += codeString.substring(storeInts[i], storeInts[i] + 1);
				if (codeSum != encode(showString))
				{
					Alert a = new Alert(this, Strings.getString(77), false);
					showString = null;
				}
			}
			catch (IOException e) { }
			try { inStream.close(); } catch (Exception e2) { }
		}
		catch (Exception e)
		{
			Alert a = new Alert(this, Strings.getString(78), false);
			showString = null;
		}
		
		mConfiguration = showString.substring(0, 378);
		if (isMacOS())
		{
			mTimesDirectory = showString.substring(397, 417);
			mTempDirectory = System.getProperty("user.home") + mTimesDirectory;
		}
		else if (isWindows())
		{
			mTimesDirectory = showString.substring(378, 389);
			mTempDirectory = System.getProperty("java.io.tmpdir");
		}
		else
		{
			mTimesDirectory = System.getProperty("user.home");
			mTempDirectory = System.getProperty("java.io.tmpdir");
		}
		if (isWindows()) mTimesFile = showString.substring(389, 397); else mTimesFile = showString.substring(417, 426);
	}
	
	/** Internal use : determine if still in trial period and return the number of days left to go **/
	private void calculateDaysToGo(long ucode, long rcode, long ctime)
	{
		long ftime = ctime;
		if (mTimes[0] > -1 && mFirstTime == -1)
		{
			mFirstTime = mTimes[0];
			ftime = encode(Long.toString(mFirstTime));
		}

		// =======================================================================================================================
		// CHECK IF THIS IS A REGISTERED COPY -- IF SAME CODE AS BEFORE AND USER IS SAME AS BEFORE (USER STRING CHECKSUM
		// EQUALS UCODE), THIS IS A REGISTERED COPY; OTHERWISE FIGURE OUT TIME REMAINING ON TRIAL
		// =======================================================================================================================
		boolean isRegistered = false;
		if (ucode == mUserCode && rcode == mRegCheck)
		{
			if (mRegString.length() > 0)
			{
				DecodeRegCode decoder = new DecodeRegCode(false, mConfiguration);
				decoder.decode(mRegString);
				if (checkRegistration(mUser, mRegString, false)) { mRegTime = -1; isRegistered = true; }
			}
			if (!isRegistered) mRegTime = 0;
		}
		
		// =======================================================================================================================
		// APPLICATION IS UNREGISTERED COPY; CALCULATE DAYS TO GO
		// REMAINING DAYS CALCULATED FROM DATE THIS USER WAS FIRST DETECTED WHEN LAUNCHING APPLICATION, LESS CURRENT DATE
		// IF CURRENT TIME IS NOT PAST STORED TIME OF LAST USE, COUNT DOWN FROM STORED DAYS TO GO INSTEAD
		// =======================================================================================================================
		else if (mFirstTime < 0)
		{
			mFirstTime = (new Date()).getTime();
			mRegTime = 22;
		}
		else
		{
			Calendar cal = Calendar.getInstance();
			long mark = cal.getTimeInMillis();
			long whole = mark - mFirstTime;
			long vCount;
			if (mTimes[1] < mark)
			{
				whole = whole / (1000 * 60 * 60 * 24);
				vCount = 21 - whole;
			}
			else
			{
				vCount = mTimes[2] - 1;
			}
			if (encode(Long.toString(mFirstTime)) != ftime) vCount = 0;
			mRegTime = (int)Math.max(Math.min(vCount, mTimes[2]), 0);
		}
	}
	
	/** Encode a string into a checksum by shifting and adding character values **/
	private long encode(String word)
	{
		long code, bitmask;
		long wordLen = word.length(), bitsize = Math.max(64 / wordLen, 1);
		code = 0;
		
		if (bitsize < 3L) bitmask = 7L; else if (bitsize == 3L) bitmask = 15L; else if (bitsize == 4L) bitmask = 31L;
		else bitmask = 63L;
		for (int i=0; i<wordLen; i++) code = Math.abs((code << bitsize) + (word.charAt(i) % bitmask));
		return code;
	}
	
	/** Set the window title according to the registration state **/
	private void setDefaultTitle()
	{
		if (mRegTime < 0)
		{
			if (mUser == null) setTitle(mRegTitle);
			else setTitle(mRegTitle + Strings.getString(80) + mUser);
		}
		else setTitle(mRegTitle + mRegTime + Strings.getString(79));
	}
	
	/** public void writeLogEntry(String entry), write an entry to the log **/
	public final void writeLogEntry(String entry) { mAudioLog.addElement(entry); }
	
	/** Save the session log information to a file on the local system **/
	public final void writeLogFile()
	{
		String logFile = getApplicationName() + "-log-" + ((new Date()).getTime() / 1000);
		PrintWriter outFile = null;
		try
		{
			FileDialog fd = new FileDialog(this, Strings.getString(Strings.DLG_LOG_NAME), FileDialog.SAVE);
			fd.setFile(logFile);
			fd.setVisible(true);
			if (fd.getFile() != null)
				outFile = new PrintWriter(new FileOutputStream(new File(fd.getDirectory(), fd.getFile())));
			fd.dispose();
			if (outFile != null)
			{
				for (int i=0; i<mAudioLog.size(); i++) outFile.println(mAudioLog.elementAt(i));
				outFile.flush();
				outFile.close();
			}
		}
		catch (Exception e) { new Alert(this, Strings.getString(Strings.DLG_LOG_ERROR), false); }
	}
	
	/** Detect operating platform and set interface metrics accordingly **/
	private void setInterfaceMetrics()
	{
		if (isMacOS())
		{
			String version = System.getProperty("java.version");	// "1.6.0_65" up to Java 8, "9", "17.0.2" from Java 9
			int release = Integer.parseInt(version.startsWith("1.") ? version.substring(2, 3) : version.split("[^0-9]")[0]);
			sSpc1 = 1; if (release > 4) sSpc1 = 4;
			sSpc2 = 0;
			sSpc3 = 0;
			sSpc4 = 0;
			sSpc5 = 3;
			sSpc6 = 0; if (release > 6) sSpc6 = 3;
		}
		else if (isWindows())
		{
			sSpc1 = 0; sSpc2 = 8; sSpc3 = 1; sSpc4 = 2; sSpc5 = 0; sSpc6 = 0;
		}
		else
		{
			sSpc1 = 0; sSpc2 = 4; sSpc3 = 1; sSpc4 = 2; sSpc5 = 0; sSpc6 = 0;
		}
	}
	
	/** Compare the registration code seed with the expected seed from the user name -- this detects altered
	 *  names or reg codes
	**/
	private boolean compareSeeds(String user, String seed)
	{
		if (generateSeed(user, 10, false).equals(seed)) return true;
		else
		{
			boolean result = true;
			String altSeed = generateSeed(user, 10, true);
			for (int i=0; i<10; i++)
				if (!seed.substring(i, i + 1).equals(altSeed.substring(i, i + 1)))
				{
					if (!altSeed.substring(i, i + 1).equals("*")) result = false;
					break;
				}
			return result;
		}
	}
	
	/** Return the seed value of the given length from an input name, built from its alphanumeric characters. If alert
	 *  is true, each other character except a space is replaced by a two character wildcard.
	**/
	private String generateSeed(String name, int length, boolean alert)
	{
		int stringSize = 0;
		String showText = "";
		
		// =======================================================================================================================
		// IF name IS AN EMPTY STRING, RETURN AN EMPTY STRING STRAIGHTAWAY
		// =======================================================================================================================
		if (name.length() == 0) return showText;
		
		// =======================================================================================================================
		// NON-ALPHANUMERIC CHARACTERS ARE SKIPPED, OR REPLACED BY WILDCARDS WHEN alert IS TRUE
		// =======================================================================================================================
		for (int i=0; i<name.length(); i++)
		{
			String substr = name.substring(i, i + 1).toUpperCase();
			if (!substr.equals("A") && !substr.equals("B") && !substr.equals("C") && !substr.equals("D") && !substr.equals("E") &&
				!substr.equals("F") && !substr.equals("G") && !substr.equals("H") && !substr.equals("I") && !substr.equals("J") &&
				!substr.equals("K") && !substr.equals("L") && !substr.equals("M") && !substr.equals("N") && !substr.equals("O") &&
				!substr.equals("P") && !substr.equals("Q") && !substr.equals("R") && !substr.equals("S") && !substr.equals("T") &&
				!substr.equals("U") && !substr.equals("V") && !substr.equals("W") && !substr.equals("X") && !substr.equals("Y") &&
				!substr.equals("Z") && !substr.equals("0") && !substr.equals("1") && !substr.equals("2") && !substr.equals("3") &&
				!substr.equals("4") && !substr.equals("5") && !substr.equals("6") && !substr.equals("7") && !substr.equals("8") &&
				!substr.equals("9"))
			{
				if (substr.equals(" ") || !alert) continue;
				
				// =======================================================================================================================
				// AN ALTERNATE SEED IS CALCULATED WHEN alert IS TRUE: EACH NON-ALPHANUMERIC CHARACTER FOUND IS REPLACED
				// BY A TWO CHARACTER WILDCARD IN THIS ALTERNATE SEED
				// =======================================================================================================================
				for (int j=0; j<2; j++)
				{
					showText += "*";
					stringSize = stringSize + 1;
					if (stringSize == length) break;
				}
				continue;
			}
			showText += substr;
			stringSize = stringSize + 1;
			if (stringSize == length) break;
		}
		if (stringSize < length)
		{
			for (int i=stringSize; i<length; i++)
			showText += showText.substring(i - stringSize, i - stringSize + 1);
		}		
		return showText;
	}
	
	public static int limitValue(int value, int min, int max) { return Math.max(Math.min(value, max), min); }
}
