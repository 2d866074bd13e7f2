package seldevia;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.prefs.Preferences;

import selmeria.Controller;
import selmeria.IUserSetting;

/**
 * A class to handle a user setting.
 */
public final class UserSetting implements IUserSetting
{
   // fields
   private String mName;
   private int mSensitivity;
   private int mAutoRepair;
   private int mDeCrackle;
   private boolean mDetectPitch;
   private boolean mReverse;
   private int mMethod;
   private int mMode;

   /**
    * Constructor.
    * @param name identification
    */
   public UserSetting(final String name)
   {
      mName = name;
   }

   /**
    * Method to dispose the object.
    */
   @Override
   public final void dispose()
   {
      mName = null;
   }

   // getters
   /**
    * Getter for the name.
    * @return name of preset
    */
   @Override
   public final String getName()
   {
      return mName;
   }

   /**
    * Getter for the sensitivity.
    * @return sensitivity of preset
    */
   public final int getSensitivity()
   {
      return mSensitivity;
   }

   /**
    * Setter for the sensitivity.
    * @param newSetting the new setting
    */
   public final void setSensitivity(final int newSetting)
   {
      mSensitivity = newSetting;
   }

   /**
    * Getter for the decrackling.
    * @return decrackle of preset
    */
   public final int getDeCrackle()
   {
      return mDeCrackle;
   }

   /**
    * Setter for the decrackle.
    * @param newSetting the new setting
    */
   public final void setDeCrackle(final int newSetting)
   {
      mDeCrackle = newSetting;
   }

   /**
    * Getter for the autoRepair.
    * @return auto repair of preset
    */
   public final int getAutoRepair()
   {
      return mAutoRepair;
   }

   /**
    * Setter for the autoRepair.
    * @param newSetting the new setting
    */
   public final void setAutoRepair(final int newSetting)
   {
      mAutoRepair = newSetting;
   }

   /**
    * Getter for the pitch detection.
    * @return if preset uses pitch-detection
    */
   public final boolean getDetectPitch()
   {
      return mDetectPitch;
   }

   /**
    * Setter for the pitch detection.
    * @param newSetting the new setting
    */
   public final void setDetectPitch(final boolean newSetting)
   {
      mDetectPitch = newSetting;
   }

   /**
    * Getter for the reverse detection.
    * @return if preset uses reverse-detection
    */
   public final boolean getReverse()
   {
      return mReverse;
   }

   /**
    * Setter for the reverse detection.
    * @param newSetting the new setting
    */
   public final void setReverse(final boolean newSetting)
   {
      mReverse = newSetting;
   }

   /**
    * Getter for the way of repairing.
    * @return the way of repairing
    */
   public final int getMethod()
   {
      return mMethod;
   }

   /**
    * Setter for the way of repairing.
    * @param newSetting the new setting
    */
   public final void setMethod(final int newSetting)
   {
      mMethod = newSetting;
   }

   /**
    * Getter for the mode.
    * @return the mode
    */
   public final int getMode()
   {
      return mMode;
   }

   /**
    * Setter for the mode.
    * @param newSetting the new setting
    */
   public final void setMode(final int newSetting)
   {
      mMode = newSetting;
   }

   /**
    * Method to update the settings.
    * @param sensitivity sensitivity
    * @param deCrackle decrackle
    * @param autoRepair autoRepair
    * @param detectPitch detectPitch
    * @param reverse reverse
    * @param method method
    * @param mode mode
    */
   public final void updateSetting(final int sensitivity, final int deCrackle,
      final int autoRepair, final boolean detectPitch, final boolean reverse,
      final int method, final int mode)
   {
      mSensitivity = sensitivity;
      mDeCrackle = deCrackle;
      mAutoRepair = autoRepair;
      mDetectPitch = detectPitch;
      mReverse = reverse;
      mMethod = method;
      mMode = mode;
   }

   /**
    * Method to update the settings.
    * @param setting userSetting
    */
   @Override
   public final void updateSetting(final IUserSetting setting)
   {
      final UserSetting userSetting = (UserSetting)setting;
      mSensitivity = userSetting.getSensitivity();
      mDeCrackle = userSetting.getDeCrackle();
      mAutoRepair = userSetting.getAutoRepair();
      mDetectPitch = userSetting.getDetectPitch();
      mReverse = userSetting.getReverse();
      mMethod = userSetting.getMethod();
      mMode = userSetting.getMode();
   }

   /**
    * Method to test the settings.
    * @param sensitivity sensitivity
    * @param deCrackle decrackle
    * @param autoRepair autoRepair
    * @param detectPitch detectPitch
    * @param reverse reverse
    * @param method method
    * @param mode mode
    * @return if settings are equal
    */
   public final boolean sameAs(final int sensitivity, final int deCrackle,
      final int autoRepair, final boolean detectPitch, final boolean reverse,
      final int method, final int mode)
   {
      // a negative autoRepair means this shouldn't be taken into account
      if (autoRepair > -1 && autoRepair != mAutoRepair)
         return false;
      return (mSensitivity == sensitivity && mDeCrackle == deCrackle &&
         mMethod == method && mDetectPitch == detectPitch &&
         mReverse == reverse && (mMode == mode || mode == CRController.MONO_IO));
   }

   /**
    * Reading method with Preferences.
    * @param preferences object containing settings
    * @param version version
    * @throws Exception if some failure occurs
    */
   public final void readSetting(Preferences preferences, final int version)
      throws Exception
   {
      mSensitivity = Controller.limitValue(preferences.getInt("sensitivity", 50),
         0, 100);
      mAutoRepair = Controller.limitValue(preferences.getInt("autorepair", 100),
         0, 100);
      mDeCrackle = Controller.limitValue(preferences.getInt("decrackle", 0), 0,
         100);
      mDetectPitch = preferences.getBoolean("detectpitch", false);
      mReverse = preferences.getBoolean("reverse", true);
      mMethod = Controller
         .limitValue( (preferences.getInt("method", 1)), 0, 3);
      mMode = Controller.limitValue( (preferences.getInt("mode", 0)), 0, 1);
   }

   /**
    * Reading method.
    * @param dataInputStream inputstream
    * @param version version
    * @throws IOException if some failure occurs
    */
   @Override
   public final void readSetting(DataInputStream dataInputStream,
      final int version) throws IOException
   {
      mSensitivity = Controller.limitValue(dataInputStream.readInt(), 0, 100);
      mAutoRepair = Controller.limitValue(dataInputStream.readInt(), 0, 100);
      mDeCrackle = Controller.limitValue(dataInputStream.readInt(), 0, 100);
      mDetectPitch = dataInputStream.readBoolean();
      if (version > 38)
         mReverse = dataInputStream.readBoolean();
      if (version < 34)
         dataInputStream.readBoolean(); // skip a value only stored by old versions
      mMethod = Controller.limitValue(dataInputStream.readInt(), 0, 3);
      mMode = Controller.limitValue(dataInputStream.readInt(), 0, 1);
   }

   /**
    * Writing method with Preferences.
    * @param preferences object containing settings
    * @throws Exception if some failure occurs
    */
   public final void writeSetting(Preferences preferences) throws Exception
   {
      preferences.putInt("sensitivity", mSensitivity);
      preferences.putInt("autorepair", mAutoRepair);
      preferences.putInt("decrackle", mDeCrackle);
      preferences.putBoolean("detectpitch", mDetectPitch);
      preferences.putBoolean("reverse", mReverse);
      preferences.putInt("method", mMethod);
      preferences.putInt("mode", mMode);
   }

   /**
    * Writing method.
    * @param dataOutputStream outputstream
    * @throws IOException if some failure occurs
    */
   @Override
   public final void writeSetting(DataOutputStream dataOutputStream)
      throws IOException
   {
      dataOutputStream.writeUTF(mName);
      dataOutputStream.writeInt(mSensitivity);
      dataOutputStream.writeInt(mAutoRepair);
      dataOutputStream.writeInt(mDeCrackle);
      dataOutputStream.writeBoolean(mDetectPitch);
      dataOutputStream.writeBoolean(mReverse);
      dataOutputStream.writeInt(mMethod);
      dataOutputStream.writeInt(mMode);
   }

   /**
    * String representation of this preset.
    * @return text representation
    */
   @Override
   public final String toString()
   {
      return new StringBuffer().append(mName).append(" ").append(mSensitivity)
         .append(" ").append(mAutoRepair).append(" ").append(mDeCrackle).append(" ")
         .append(mDetectPitch).append(" ").append(mReverse).append(" ")
         .append(mMethod).append(" ").append(mMode).toString();
   }
}
