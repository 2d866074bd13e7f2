package seldevia;

import java.awt.event.MouseEvent;

import selmeria.Controller;
import selmeria.DisplayBase;
import selmeria.SoundBarBase;

/**
 * The bar to set a selection and scroll the audio.
 */
public final class SoundBar extends SoundBarBase
{
   // fields
   private CRController mSeldeVia;

   /**
    * Constructor.
    * @param controller main controller
    * @param displayBase base display
    */
   public SoundBar(Controller controller, DisplayBase displayBase)
   {
      super(controller, displayBase);
      mSeldeVia = (CRController)controller;
   }

   //-----------------------------------------------
   // implementation of specific soundBar variables and methods
   //-----------------------------------------------
   /**
    * Method to set the display state.
    * @param isStart selects the state; when set, the repair is discarded
    * @param targetRate rate passed on to the display
    */
   @Override
   public final void setDisplayState(final boolean isStart, final int targetRate)
   {
      if (isStart)
         mDisplayBase.setDisplayState(Controller.PAUSE, targetRate);
      else
         mDisplayBase.setDisplayState(CRController.MANUAL_REPAIR, targetRate);
      if (isStart)
         mSeldeVia.discardRepair();
   }

   /**
    * Method to process the scrollbuttons if necessary.
    * @param newTimer positive to scroll forward, otherwise backward
    */
   @Override
   public void processScrollButton(final int newTimer)
   {
      if (mSeldeVia.getStatus() == Controller.WAITING_RESPONSE)
      {
         final int redo = mDisplayBase.getDisplayLength() / 4;
         if (newTimer > 0)
            processScroll(redo, false);
         else
            processScroll(-redo, false);
      }
   }

   /**
    * Method to process the mouseactions.
    * @param mouseDown true if mousedown
    * @param ctrlDown true to select the whole possible range
    */
   @Override
   public void processMouseActions(final boolean mouseDown, final boolean ctrlDown)
   {
      // disable
      mSoundBarTimer = null;
      mMouseDown = mouseDown;
      if (ctrlDown) // select the whole possible range
      {
         mFirstPosition = mFirstPossible;
         mSecondPosition = mLastPossible;
         mShowSelection = true;
         repaint();
         return;
      }
      if ( !mouseDown && mSecondPosition == mFirstPosition &&
         mSeldeVia.okToScroll())
      {
         // auxilary var
         final int deltaFrames = mProcessBase.getFrameCount() -
            mDisplayBase.getDisplayLength()/2 -
            (int)(mSamplesPerPixel * (mWidth - mFirstPosition - 1)) -
            mDisplayBase.getDisplayOffset();
         processScroll(deltaFrames, true);
         mFirstPosition = 0;
         mSecondPosition = 0;
         mShowSelection = true;
         repaint();
      }
   }

   /**
    * Method to handle the mousereleases.
    * @param mouseEvent e
    */
   @Override
   public void mouseReleased(final MouseEvent mouseEvent)
   {
      if (mSeldeVia.getAudioOpen() && mSeldeVia
         .getStatus() == Controller.WAITING_RESPONSE)
      {
         if (mSoundBarTimer != null)
            mSoundBarTimer.unLock(true);
      }
      if (mMouseDown) // mousedown
      {
         mMouseDown = false;
         if (mSecondPosition == mFirstPosition && mSeldeVia.okToScroll())
         {
            // auxilary var
            final int deltaFrames = mProcessBase.getFrameCount() -
               mDisplayBase.getDisplayLength()/2 -
               (int)(mSamplesPerPixel * (mWidth - mFirstPosition - 1)) -
               mDisplayBase.getDisplayOffset();
            processScroll(deltaFrames, true);
            mShowSelection = true;
            repaint();
         }
      }
   }

   //-----------------------------------------------
   // end implementation of specific soundBar variables and methods
   //-----------------------------------------------
}
