/*
 * Background check of a remote version file. If the file names a newer release than the one
 * already known, it asks the user whether to skip that version or open the website. Versions are
 * compared as integers from convertVersionString, and the Controller supplies the URLs, the
 * platform checks and the stored skipped version.
 */
package selmeria;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public final class Update extends Thread {
  private Controller mController;

  public Update (Controller _mController) {
    // Daemon, so a pending check never keeps the JVM running; this must be set before start.
    setDaemon(true);
    //--------------
    mController = _mController;
  }

  public void run () {

    int applicationVersion, updateVersion;        
    applicationVersion = convertVersionString(mController.getApplicationVersion());
    updateVersion = convertVersionString(mController.getUpdateVersion());
    
    //force
    if (updateVersion < applicationVersion) {
      // Raises the stored update version to the running version, so only remote versions above
      // both will prompt.
      updateVersion = applicationVersion;
      mController.setUpdateVersion(mController.getApplicationVersion());
    }
       
    boolean success;
    // From here applicationVersion holds the version read from the update URL; it stays 0 if any
    // step fails.
    applicationVersion = 0;
    URL url=null;
    BufferedReader urlReader=null; 
    success = false;
    String updateVersionString=null;
    
    // Each stage runs only if the previous one succeeded; any failure leaves success false and the
    // thread ends silently.
    try {
      url = new URL(mController.getUpdateURL());      
      success = true;
    } catch (Exception e) {}//URL would not open or is fuzzy.
    if (success) {
      success = false;
      try {
        urlReader = new BufferedReader(new InputStreamReader(url.openStream()));
        success = true;
      } catch (Exception e) {}
    }
    if (success) {
      success = false;
      try {
        updateVersionString = urlReader.readLine();
        // Only the first line of the remote file is read as the version string.
        applicationVersion = convertVersionString(updateVersionString);  
        success = true;
      } catch (Exception e) {}
      try {
        urlReader.close();
      } catch (IOException e) {}
    }
    if (success) {
      try {
        if (applicationVersion > updateVersion) {
          //Determine that there is an update available.  Give user choice.
          Alert a = new Alert(mController,
               Strings.getString(Strings.UPDATE1)+
                    mController.getApplicationName()+" ("+updateVersionString+")"+
                    Strings.getString(Strings.UPDATE2),
                    Strings.getString(Strings.UPDATE3),
                    Strings.getString(Strings.UPDATE4),
                    Strings.getString(Strings.WEBSITE)); 
          int response;
          response = a.getDialogResponse();
          // Storing the remote string means this same version no longer passes the greater-than
          // test on later runs.
          if ((response & Alert.LEFT) != 0) {//not show again.
            mController.setUpdateVersion(updateVersionString);
          } else if ((response & Alert.RIGHT) != 0) {//show website.
            try {
              Runtime runtime = Runtime.getRuntime(); 
              if (mController.isMacOS()) {
                runtime.exec("open "+mController.getWebsiteURL());
              } else if (mController.isWindows()) {
                runtime.exec("rundll32 url.dll,FileProtocolHandler "+
                              mController.getWebsiteURL());           
              } else {
                new Alert(mController,mController.getWebsiteURL(),false);
              }
            } catch (IOException ioe) {}
          }
        }
      } catch (Exception e) {}
    }
    return;
  }
  
  
  /**
   * Reads single-digit fields at fixed positions: "1.2.3" gives 100+20+3=123 and "1.2" gives 120;
   * other layouts can throw.
   */
  private int convertVersionString(String whatVersion) {
    //MAJOR * 100 + MINOR * 10 + MICRO
    int version;
    version = Integer.parseInt(whatVersion.substring(0,1))*100;//Major Version
    version += 10*Integer.parseInt(whatVersion.substring(2,3));//Minor Version

    if (whatVersion.length()>3) {
      version += Integer.parseInt(whatVersion.substring(4,5));//Micro
    }
    return version;
  }
}
