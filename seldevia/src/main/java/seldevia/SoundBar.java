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
    * @param clicked selects the state; when set, the repair is discarded
    * @param frame frame passed on to the display
    */
   @Override
   public final void setDisplayState(final boolean clicked, final int frame)
   {
      if (clicked)
         mDisplayBase.setDisplayState(Controller.PAUSE, frame);
      else
         mDisplayBase.setDisplayState(CRController.MANUAL_REPAIR, frame);
      if (clicked)
         mSeldeVia.discardRepair();
   }

   /**
    * Method to process the scrollbuttons if necessary.
    * @param direction positive to scroll forward, otherwise backward
    */
   @Override
   public void processScrollButton(final int direction)
   {
      if (mSeldeVia.getStatus() == Controller.WAITING_RESPONSE)
      {
         final int step = mDisplayBase.getDisplayLength() / 4;
         if (direction > 0)
            processScroll(step, false);
         else
            processScroll(-step, false);
      }
   }

   /**
    * Method to process the mouseactions.
    * @param mouseDown true if mousedown
    * @param doubleClick true to select the whole possible range
    */
   @Override
   public void processMouseActions(final boolean mouseDown, final boolean doubleClick)
   {
      // disable
      mSoundBarTimer = null;
      mMouseDown = mouseDown;
      if (doubleClick) // select the whole possible range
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
