package selmeria;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

/**
 * Registration provides a demo period expiration dialog, or a continuous-use registration dialog
 */
public final class Registration extends Dialog implements ActionListener, LayoutManager {
   
   /**
    * Reference to the Controller class
    */
   private Controller mController;
   
   /**
    * UI components
    */
   private Button mContinueButton;
   private Button mRegisterButton;
   private Button mPurchaseButton  = null;
   private Label  mRegLabel1       = null;
   private Label  mRegLabel2;
   private Label  mRegLabel3;
   private Label  mRegLabel4       = null;
   private Label  mNameLabel;
   private Label  mRegLabel;
   private TextField mNameField;
   private TextField mRegField;

   /**
    * Flag and variable governing registration status and behaviour
    */
   private boolean mSaveRegistation;
   private int mRegTime;
   
   /**
    * Constructor for dialog during Demo Period
    * @param controller: reference to Controller class
    * @param product: product name
    * @param demoDays: demo time remaining
    */
   public Registration(Controller controller, String product, int demoDays) {
      super(controller, product + Strings.getString(56));
      mController = controller;
      setBackground(Controller.fillColor);
      setResizable(false);
      setModal(true);
      addNotify();
      
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {System.exit(0);}}); // Stop application if user closes dialog 
      mSaveRegistation = false;
      mRegTime = demoDays; // Either number of days demo remaining, 22 (expired), or not positive (normal registration)
      
      mRegLabel1 = new Label(Strings.getString(57));
      add(mRegLabel1);
      mRegLabel2 = new Label(Strings.getString(58));
      add(mRegLabel2);
      
      if (demoDays == 22) {
         mRegLabel3 = new Label(Strings.getString(59));
      } else if (demoDays > 0) {
         mRegLabel3 = new Label(Strings.getString(60) + demoDays + Strings.getString(61));
      } else {
         mRegLabel3 = new Label(Strings.getString(62));
      }
      add(mRegLabel3);
      
      mNameLabel = new Label(Strings.getString(64));
      add(mNameLabel);
      mNameField = new TextField();
      add(mNameField);
      mRegLabel  = new Label(Strings.getString(65));
      add(mRegLabel);
      mRegField  = new TextField();
      add(mRegField);
      
      // Action button labels
      if (demoDays == 22) {
         mContinueButton = new Button(Strings.getString(66));
      } else if (demoDays > 0) {
         mContinueButton = new Button(Strings.getString(67));
      } else {
         mContinueButton = new Button(Strings.getString(11));
      }
      mContinueButton.addActionListener(this);
      add(mContinueButton);
      
      mRegisterButton = new Button(Strings.getString(68));
      mRegisterButton.addActionListener(this);
      add(mRegisterButton);
      
      if (mController.isMacOS() || mController.isWindows()) { // Add buy button if on MacOS or Windows
         mPurchaseButton = new Button(Strings.getString(69));
         mPurchaseButton.addActionListener(this);
         add(mPurchaseButton);
      }
      
      // Create the dialog
      int height = Math.max(mRegField.getPreferredSize().height, 20);
      int textWidth = Math.max(mRegLabel1.getPreferredSize().width, mRegLabel2.getPreferredSize().width);
      textWidth = Math.max(textWidth, mRegLabel3.getPreferredSize().width);
      textWidth = 10 * (textWidth / 10);
      int width = 80 + textWidth + getInsets().left + getInsets().right;
      setLayout(this);
      setSize(Math.max(500, width) + getInsets().left + getInsets().right, 195 + 2 * height + getInsets().top + getInsets().bottom);
      setLocation(60, 30); // Position relative to top left corner of the monitor
      setVisible(true);
   } // End of Constructor1 ----------------------------------------------
   

   /**
    * Constructor for dialog when requesting demo expiration or registration
    * @param controller: reference to Controller class
    * @param product: product name
    * @param registered: boolean flag indicating whether demo time exhausted or product already purchased
    */
   public Registration(Controller controller, String product, boolean registered) {
      super(controller, product + Strings.getString(56));
      mController = controller;
      setBackground(mController.getBackground());
      setResizable(false);
      setModal(true);
      addNotify();
      
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {dispose();}}); // Only close the dialog if the window close button is clicked
      mSaveRegistation = false;

      mNameLabel = new Label(Strings.getString(64));
      add(mNameLabel);
      mNameField = new TextField();
      mNameField.setText(mController.getUser());
      add(mNameField);
      mRegLabel  = new Label(Strings.getString(65));
      add(mRegLabel);
      mRegField  = new TextField();
      mRegField.setText(mController.getRegString());
      add(mRegField);
      
      // Buttons
      mContinueButton = new Button(Strings.getString(124));
      mContinueButton.addActionListener(this);
      add(mContinueButton);
      
      if (registered) {
         mRegisterButton = new Button(Strings.getString(127));
      } else {
         mRegisterButton = new Button(Strings.getString(68));
      }
      mRegisterButton.addActionListener(this);
      add(mRegisterButton);
      
      // Create the dialog
      int xpos = mController.getLocation().x;
      int ypos = mController.getLocation().y;
      int height = Math.max(mRegField.getPreferredSize().height, 20);
      int viewWidth = mController.getSize().width;
      int width = 490 + getInsets().left + getInsets().right;
      int centerpos = (viewWidth - width)/2;
      int topMargin = 110 + 2 * height + getInsets().top + getInsets().bottom;
      
      if (!registered) { // Provide expanded dialog for demo expiration
         mRegLabel4 = new Label(Strings.getString(63));
         add(mRegLabel4);
         int minWidth = mRegLabel4.getPreferredSize().width;
         width += Math.max(410, minWidth) - 410; // To add or subtract space for the label
         topMargin += 40; // Expiration label space
         
         if (controller.isMacOS() || mController.isWindows()) {
            mPurchaseButton = new Button(Strings.getString(69));
            mPurchaseButton.addActionListener(this);
            add(mPurchaseButton);
         }
      }
      
      setLayout(this);
      setSize(width, topMargin);
      setLocation(xpos + centerpos, ypos + 2*getInsets().top);
      setVisible(true);
   } // End of constructor2 ----------------------------------------------
   
   
   /**
    * dispose releases the dialog components and disposes the dialog
    */
   public final void dispose() {
      mController = null;
      mContinueButton = null;
      mRegisterButton = null;
      mPurchaseButton = null;
      mRegLabel1 = null;
      mRegLabel2 = null;
      mRegLabel3 = null;
      mRegLabel4 = null;
      mNameLabel = null;
      mRegLabel  = null;
      mNameField = null;
      mRegField  = null;
      super.dispose();
   } // End of dispose ----------------------------------------------   
   
   
   /**
    * getSaveRegistation allows the Controller to determine action on disposing the dialog
    * @return true if the registration data should be saved
    */
   public final boolean getSaveRegistation() {
      return mSaveRegistation;
   } // End of getSaveRegistation ----------------------------------------------


   /**
    * The following LayoutManager methods use the zero layout pattern
    */
   public final void addLayoutComponent(String name, Component comp) {}
   public final void removeLayoutComponent(Component comp) {}   
   public final Dimension preferredLayoutSize(Container target) {return Controller.DIM0;}
   public final Dimension minimumLayoutSize(Container target) {return Controller.DIM0;}


   /**
    * layoutContainer positions the components within the dialog
    * @param target: reference to the dialog container
    */
   public final void layoutContainer(Container target) {
      int width;
      int gap    = 40; 
      int boxWidth   = 400;
      int dialogWidth = getSize().width;
      int xadj = Math.max(gap, (dialogWidth - boxWidth)/3);
      int extraWidth = Math.max(xadj - gap, 0);
      int fieldWidth = 230;
      int height = Math.max(mRegField.getPreferredSize().height, 20);
      int topMargin = 15 + getInsets().top;
      int spc3 = Controller.getSpc3();
      int spc6 = Controller.getSpc6();
      int buttonHeight = 27 + 2 * spc6;
      int ypos = topMargin;
            
      if (mRegLabel1 != null) {
         ypos += 3;
         width = mRegLabel1.getPreferredSize().width;
         mRegLabel1.setBounds(gap, ypos, width, 18);
         width = mRegLabel2.getPreferredSize().width;
         ypos += 25;
         mRegLabel2.setBounds(gap, ypos, width, 18);
         width = mRegLabel3.getPreferredSize().width;
         ypos += 25;
         mRegLabel3.setBounds(gap, ypos, width, 18);
         ypos += 30;
      }
      
      if (mRegLabel4 != null) {
         ypos += 5;
         width = mRegLabel4.getPreferredSize().width;
         mRegLabel4.setBounds(gap, ypos, width, 18);
         ypos += 35;
      }
      
      ypos += 10;
      mNameLabel.setBounds(xadj, ypos, 150, 18);      
      mNameField.setBounds(dialogWidth - (fieldWidth + xadj + extraWidth), ypos + 8 + (spc3 - height/2), fieldWidth + extraWidth, height);
      ypos += 10 + height;

      mRegLabel.setBounds(xadj, ypos, 150, 18);      
      mRegField.setBounds(dialogWidth - (fieldWidth + xadj + extraWidth), ypos + 8 + (spc3 - height/2), fieldWidth + extraWidth, height);
      ypos += 25 + height;
      
      if (mPurchaseButton == null) {
         int buttonWidth = 180 + extraWidth/2;
         mContinueButton.setBounds(xadj, ypos, buttonWidth, buttonHeight);
         mRegisterButton.setBounds(dialogWidth - buttonWidth - xadj, ypos, buttonWidth, buttonHeight);
      } else { // Three buttons in a row when the purchase button is present
         int buttonWidth = (dialogWidth - getInsets().left - getInsets().right - 2*gap) / 3 + 2*spc6 - 1;  
         mContinueButton.setBounds(30 - 2*spc6, ypos - spc6, buttonWidth, buttonHeight);
         mRegisterButton.setBounds(40 + buttonWidth - 2*spc6, ypos - spc6, buttonWidth, buttonHeight);
         mPurchaseButton.setBounds(50 + 2*buttonWidth - 2*spc6, ypos - spc6, buttonWidth, buttonHeight);
      }
  } // End of layoutContainer ----------------------------------------------
     
      
   /**
    * actionPerformed responds to the button actions
    * @param event: button actions
    */
   public final void actionPerformed(ActionEvent event) {
      if (event.getSource() == mContinueButton) {
         dispose();
      }
      
      if (event.getSource() == mRegisterButton) {
         if (mController.checkRegistration(mNameField.getText(), mRegField.getText(), true)) {
            mSaveRegistation = true;
            dispose();
         }
      }
      
      if (event.getSource() == mPurchaseButton) {
         Runtime appRuntime = Runtime.getRuntime();
         try {
            if (mController.isMacOS()) {
               appRuntime.exec("open " + mController.getLicenseURL());
            }
            if (mController.isWindows()) {
               appRuntime.exec("rundll32 url.dll,FileProtocolHandler " + mController.getLicenseURL());
            }
         } catch (IOException e) {
            Alert alert = new Alert(mController, Strings.getString(70), false);
         }
         
         dispose();
      }
   } // End of actionPerformed ----------------------------------------------
   
   
} // End of Class Registration ----------------------------------------------
