/*
 * Shows a fixed-size AWT window that lists keyboard shortcuts as label pairs in two columns, with
 * an OK button, and does its own layout by serving as its own LayoutManager. The constructor
 * builds the labels and sizes the window from the widest description. It then places the window
 * either centred over the controller or at a given position. setLanguage reloads the looked-up
 * texts, recomputes the width and re-runs layoutContainer. Closing the window or pressing OK both
 * end in dispose, which hands the final location back to the controller.
 */
package seldevia;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import selmeria.Controller;
import selmeria.IShortcuts;
import selmeria.Strings;

/**
 * The window displaying keyboard-controls.
 */
public final class Shortcuts extends Frame
   implements IShortcuts, LayoutManager, ActionListener
{
   /**
    * The frame and button send key presses here, paint uses it to draw the background box, and
    * dispose reports the position through it before setting it to null.
    */
   private Controller mController;
   private Button mOKButton;
   /**
    * Ten rows of shortcut and description labels: row 0 is the blue header, and rows 1 to 9 are
    * the entries laid out below it.
    */
   private Label mShortcut0, mDescription0, mShortcut1, mDescription1,
      mShortcut2, mDescription2, mShortcut3, mDescription3, mShortcut4,
      mDescription4, mShortcut5, mDescription5, mShortcut6, mDescription6,
      mShortcut7, mDescription7, mShortcut8, mDescription8, mShortcut9,
      mDescription9;
   /**
    * Widest preferred width among descriptions 1 to 9, with the header row left out; it sets the
    * width of the description column.
    */
   private int mMaxWidth;

   // colours
   private final static Color mBlue = new Color(0, 0, 255);

   /**
    * Constructor.
    * @param controller main controller
    * @param posX default x-position
    * @param posY default y-position
    */
   public Shortcuts(Controller controller, int posX, int posY)
   {
      super(Strings.getString(Strings.SHORTCUTS));

      setResizable(false);
      // Creates the native peer now, so getInsets returns the real frame borders for the size and
      // position sums below; before the peer exists, AWT reports empty insets.
      addNotify();
      mController = controller;
      // Keys pressed while the frame itself has focus reach the controller too.
      addKeyListener(mController); // for key presses not belonging to a component
      addWindowListener(new WindowAdapter()
         {
            @Override
            public void windowClosing(WindowEvent event)
            {
               // Goes through this class's dispose override, so the location is saved on close as
               // well.
               Shortcuts.this.dispose();
            }
         }
      );
      mOKButton = new Button(Strings.getString(Strings.DLG_OK));
      // The button never takes focus, so keyboard input stays with the frame and its controller
      // listener.
      mOKButton.setFocusable(false);
      mOKButton.addActionListener(this); // to close the dialog
      mOKButton.addKeyListener(mController);
      add(mOKButton);
      // keyboard shortcuts
      mShortcut0 = new Label(Strings.getString(Strings.SHORTCUTS1));
      mShortcut0.setForeground(mBlue);
      add(mShortcut0);
      mDescription0 = new Label(Strings.getString(Strings.SHORTCUTS2));
      mDescription0.setForeground(mBlue);
      add(mDescription0);
      mShortcut1 = new Label(Strings.getString(Strings.SHORTCUTS3));
      add(mShortcut1);
      mDescription1 = new Label(Strings.getString(Strings.SHORTCUTS4));
      add(mDescription1);
      // Rows 2, 4, 5, 6, 7 and 8 use literal shortcut texts, not lookups, so setLanguage leaves
      // them unchanged.
      mShortcut2 = new Label("''");
      add(mShortcut2);
      mDescription2 = new Label(Strings.getString(Strings.SHORTCUTS5));
      add(mDescription2);
      mShortcut3 = new Label(Strings.getString(Strings.SHORTCUTS6));
      add(mShortcut3);
      mDescription3 = new Label(Strings.getString(Strings.SHORTCUTS7));
      add(mDescription3);
      mShortcut4 = new Label("''");
      add(mShortcut4);
      mDescription4 = new Label(Strings.getString(Strings.SHORTCUTS8));
      add(mDescription4);
      mShortcut5 = new Label("F");
      add(mShortcut5);
      mDescription5 = new Label(CRStrings.getString(20));
      add(mDescription5);
      mShortcut6 = new Label("Z");
      add(mShortcut6);
      mDescription6 = new Label(CRStrings.getString(21));
      add(mDescription6);
      mShortcut7 = new Label("A");
      add(mShortcut7);
      mDescription7 = new Label(CRStrings.getString(22));
      add(mDescription7);
      mShortcut8 = new Label(".");
      add(mShortcut8);
      mDescription8 = new Label(Strings.getString(Strings.SHORTCUTS12));
      add(mDescription8);
      mShortcut9 = new Label(Strings.getString(Strings.SHORTCUTS13));
      add(mShortcut9);
      mDescription9 = new Label(CRStrings.getString(23));
      add(mDescription9);
      // Used only to centre the window horizontally over the controller.
      final int controllerWidth = controller.getSize().width;
      // maxWidth of text-description
      mMaxWidth = Math.max(mDescription1.getPreferredSize().width,
         mDescription2.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription3.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription4.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription5.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription6.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription7.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription8.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription9.getPreferredSize().width);
      // Width is a 20 px margin, plus 160 for the shortcut column, plus the widest description,
      // plus the side insets; for example, a widest description of 240 with insets of 4 and 4
      // gives 20+160+240+8 = 428. The height is a fixed 350 plus the top and bottom insets.
      final int windowWidth = 20 + 160 + mMaxWidth + getInsets().left + getInsets().right;
      final int windowHeight = 350 + getInsets().top + getInsets().bottom;
      int windowPosX, windowPosY;
      // A position of (0,0) means none was given, so the window is centred. For a controller at
      // x=100 that is 800 wide and a window 428 wide, x = 100 + (800-428)/2 = 286.
      if (posX == 0 && posY == 0)
         windowPosX = controller.getLocation().x + (controllerWidth - windowWidth) / 2;
      else
         windowPosX = posX;
      // Same test as for x: only when both coordinates are zero is the y taken from the
      // controller's top plus twice the top inset. A given position with just one zero coordinate
      // is used as it is.
      if (posX == 0 && posY == 0)
         windowPosY = controller.getLocation().y + 2 * getInsets().top;
      else
         windowPosY = posY;
      // With this class as layout manager, every resize calls layoutContainer, which places each
      // child by hand.
      setLayout(this); // set this as LayoutManager
      setSize(windowWidth, windowHeight);
      setLocation(windowPosX, windowPosY);
      setVisible(true);
      // Asks for focus so the frame's key listener gets key presses as soon as the window appears.
      requestFocus();
   }

   @Override
   public final void dispose()
   {
      // Must run before the fields are cleared, because it needs mController.
      mController.setShortcutsPos(getLocation().x, getLocation().y);
      mController = null;
      mOKButton = null;
      mShortcut0 = null;
      mDescription0 = null;
      mShortcut1 = null;
      mDescription1 = null;
      mShortcut2 = null;
      mDescription2 = null;
      mShortcut3 = null;
      mDescription3 = null;
      mShortcut4 = null;
      mDescription4 = null;
      mShortcut5 = null;
      mDescription5 = null;
      mShortcut6 = null;
      mDescription6 = null;
      mShortcut7 = null;
      mDescription7 = null;
      mShortcut8 = null;
      mDescription8 = null;
      mShortcut9 = null;
      mDescription9 = null;
      // Frees the native window after the references are dropped.
      super.dispose();
   }

   //-------------------------------------
   // implementation of LayoutManager part
   //-------------------------------------
   @Override
   public final void addLayoutComponent(String str, Component component) {}

   /**
    * No bookkeeping is needed, because layoutContainer places each field directly by name.
    */
   @Override
   public final void removeLayoutComponent(Component component) {}

   @Override
   public final Dimension preferredLayoutSize(Container container)
   {
      // Size hints are not used; the window size is set explicitly with setSize.
      return Controller.DIM0;
   }

   @Override
   public final Dimension minimumLayoutSize(Container container)
   {
      return Controller.DIM0;
   }

   @Override
   public final void layoutContainer(Container container)
   {
      final Insets insets = getInsets();
      // With a left inset of 4, shortcuts start at x=34 and descriptions at x=154; the first row
      // sits 30 px below the top inset.
      final int posY0 = 15 + 15 + insets.top;
      final int posX0 = 15 + 15 + insets.left;
      final int posX1 = 150 + insets.left;
      // Extra height taken from the controller; it is added to the OK button's height and moves it
      // upward by the same amount.
      final int spc5 = Controller.getSpc5();
      int sWidth;
      // text and descriptions
      int posY = posY0;
      // Each label is as wide as its preferred size and 18 px high.
      sWidth = mShortcut0.getPreferredSize().width;
      // The header row is shifted 20 px to the right in both columns.
      mShortcut0.setBounds(posX0 + 20, posY, sWidth, 18);
      sWidth = mDescription0.getPreferredSize().width;
      mDescription0.setBounds(posX1 + 20, posY, sWidth, 18);
      // There is a 30 px step after the header and 25 px between later rows, so row 9 lands at
      // posY0 + 30 + 8*25 = posY0 + 230, within the fixed 350 px height.
      posY += 30;
      sWidth = mShortcut1.getPreferredSize().width;
      mShortcut1.setBounds(posX0, posY, sWidth, 18);
      sWidth = mDescription1.getPreferredSize().width;
      mDescription1.setBounds(posX1, posY, sWidth, 18);
      posY += 25;
      sWidth = mShortcut2.getPreferredSize().width;
      // Rows with literal shortcut texts are indented 30 px further; rows 1, 3 and 9 start at
      // posX0.
      mShortcut2.setBounds(posX0 + 30, posY, sWidth, 18);
      sWidth = mDescription2.getPreferredSize().width;
      mDescription2.setBounds(posX1, posY, sWidth, 18);
      posY += 25;
      sWidth = mShortcut3.getPreferredSize().width;
      mShortcut3.setBounds(posX0, posY, sWidth, 18);
      sWidth = mDescription3.getPreferredSize().width;
      mDescription3.setBounds(posX1, posY, sWidth, 18);
      posY += 25;
      sWidth = mShortcut4.getPreferredSize().width;
      mShortcut4.setBounds(posX0 + 30, posY, sWidth, 18);
      sWidth = mDescription4.getPreferredSize().width;
      mDescription4.setBounds(posX1, posY, sWidth, 18);
      posY += 25;
      sWidth = mShortcut5.getPreferredSize().width;
      mShortcut5.setBounds(posX0 + 30, posY, sWidth, 18);
      sWidth = mDescription5.getPreferredSize().width;
      mDescription5.setBounds(posX1, posY, sWidth, 18);
      posY += 25;
      sWidth = mShortcut6.getPreferredSize().width;
      mShortcut6.setBounds(posX0 + 30, posY, sWidth, 18);
      sWidth = mDescription6.getPreferredSize().width;
      mDescription6.setBounds(posX1, posY, sWidth, 18);
      posY += 25;
      sWidth = mShortcut7.getPreferredSize().width;
      mShortcut7.setBounds(posX0 + 30, posY, sWidth, 18);
      sWidth = mDescription7.getPreferredSize().width;
      mDescription7.setBounds(posX1, posY, sWidth, 18);
      posY += 25;
      sWidth = mShortcut8.getPreferredSize().width;
      mShortcut8.setBounds(posX0 + 30, posY, sWidth, 18);
      sWidth = mDescription8.getPreferredSize().width;
      mDescription8.setBounds(posX1, posY, sWidth, 18);
      posY += 25;
      sWidth = mShortcut9.getPreferredSize().width;
      mShortcut9.setBounds(posX0, posY, sWidth, 18);
      sWidth = mDescription9.getPreferredSize().width;
      mDescription9.setBounds(posX1, posY, sWidth, 18);
      // ok button
      posY += 37;
      // The button is 95 wide and 27+spc5 high, anchored to the bottom right. Its right edge works
      // out to width - right inset - 30, and its bottom edge to height - bottom inset - 30,
      // whatever the value of spc5.
      mOKButton.setBounds(getSize().width - getInsets().right - 100 - 25,
         getSize().height - getInsets().bottom - 30 - 6 - 21 - spc5,
         75 + 20, 21 + 6 + spc5);
   }

   //---------------------------------------
   // end implementation of LayoutManager part
   //---------------------------------------

   /**
    * Set the language.
    */
   public final void setLanguage()
   {
      final int windowHeight;
      int windowWidth;
      // labels
      setTitle(Strings.getString(Strings.SHORTCUTS));
      mShortcut0.setText(Strings.getString(Strings.SHORTCUTS1));
      mDescription0.setText(Strings.getString(Strings.SHORTCUTS2));
      mShortcut1.setText(Strings.getString(Strings.SHORTCUTS3));
      mDescription1.setText(Strings.getString(Strings.SHORTCUTS4));
      mDescription2.setText(Strings.getString(Strings.SHORTCUTS5));
      mShortcut3.setText(Strings.getString(Strings.SHORTCUTS6));
      mDescription3.setText(Strings.getString(Strings.SHORTCUTS7));
      mDescription4.setText(Strings.getString(Strings.SHORTCUTS8));
      mDescription5.setText(CRStrings.getString(20));
      mDescription6.setText(CRStrings.getString(21));
      mDescription7.setText(CRStrings.getString(22));
      mDescription8.setText(Strings.getString(Strings.SHORTCUTS12));
      mShortcut9.setText(Strings.getString(Strings.SHORTCUTS13));
      mDescription9.setText(CRStrings.getString(23));
      // maxWidth of text-description
      mMaxWidth = Math.max(mDescription1.getPreferredSize().width,
         mDescription2.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription3.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription4.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription5.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription6.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription7.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription8.getPreferredSize().width);
      mMaxWidth = Math.max(mMaxWidth, mDescription9.getPreferredSize().width);
      // recalculate sizes
      windowWidth = 20 + 160 + mMaxWidth + getInsets().left + getInsets().right;
      windowHeight = 350 + getInsets().top + getInsets().bottom;
      setSize(windowWidth, windowHeight);
      // Places the labels again with their new preferred widths.
      doLayout();
   }

   /**
    * Paint method.
    * @param graphics context
    */
   @Override
   public final void paint(Graphics graphics)
   {
      final int szX, szY;
      szX = getSize().width;
      szY = getSize().height;
      final int tY = getInsets().top;
      final int bY = getInsets().bottom;
      final int lX = getInsets().left;
      final int rX = getInsets().right;
      // The box starts 15 px inside the top-left insets; the other two values are taken 15 px in
      // from the right and bottom insets.
      mController
         .paintBox(graphics, 15 + lX, 15 + tY, szX - rX - 15, szY - bY - 15, null);
   }

   //---------------------------
   // implementation of ActionListener part
   //---------------------------
   /**
    * Method to handle the actions.
    * @param actionEvent buttonpress
    */
   @Override
   public final void actionPerformed(ActionEvent actionEvent)
   {
      // Only the OK button has this listener, and it closes the window through dispose, so the
      // position is saved.
      if (actionEvent.getSource() == mOKButton)
         dispose();
   }

   //---------------------------
   // end implementation of ActionListener part
   //---------------------------
}
