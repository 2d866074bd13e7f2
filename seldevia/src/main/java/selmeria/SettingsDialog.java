package selmeria;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

//------------------------------------------------------------------------------
//
// Name:       SettingsDialog.java
//
// Description: Saves and deletes user settings.
//
//------------------------------------------------------------------------------

    public final class SettingsDialog
                                   extends Dialog
                                   implements LayoutManager, ActionListener, ItemListener, KeyListener
    {
    //
    // Constructor
    //

        public SettingsDialog(final Controller cParent, final String selectedSetting, final int numPermanentItems)
            {
            //
            // Creates the dialog and makes it visible.
            //
            super (cParent, Strings.getString(Strings.DLG_SETTINGS_TITLE));
            mController = cParent;
            mNumPermanentItems = numPermanentItems == 0 ? 0 : numPermanentItems + 1;

            //
            // Initializes the dialog fields.
            //
            setBackground(Controller.fillColor);
            setResizable(false);
            setModal(true);
            addNotify();
            addKeyListener(this);

            //
            // Set up the dialog layout.
            //
            setLayout(this);
            mFocusSet = false;

            //
            // Listen for a window event so that we can close the window.
            //
            addWindowListener(
                new WindowAdapter()
                    {
                    public void windowClosing(final WindowEvent e) {dispose();}
                    }
            );

            //
            // Create close button.
            //
            mCloseButton = new Button(Strings.getString(Strings.DLG_CLOSE));
            mCloseButton.addActionListener(this);
            mCloseButton.addKeyListener(this);
            add(mCloseButton);

            //
            // Create delete group label.
            //
            mDeleteGroupLabel = new Label(Strings.getString(Strings.DLG_DELETE_CUSTOM));
            add(mDeleteGroupLabel);

            //
            // Create delete button.
            //
            mDeleteButton = new Button(Strings.getString(Strings.DLG_DELETE));
            mDeleteButton.addActionListener(this);
            mDeleteButton.addKeyListener(this);
            add(mDeleteButton);

            //
            // Create save group label.
            //
            mSaveGroupLabel = new Label(Strings.getString(Strings.DLG_SAVE_CURRENT));
            add(mSaveGroupLabel);

            //
            // Create save button.
            //
            mSaveButton = new Button(Strings.getString(Strings.DLG_SAVE));
            mSaveButton.addActionListener(this);
            mSaveButton.addKeyListener(this);
            mSaveButton.setEnabled(false);
            add(mSaveButton);

            //
            // Create a menu that contains all user settings.
            //
            mSettingsMenu = new Choice();
            if (mController.isMacOS())
                mSettingsMenu.setFocusable(false);
            else
                mSettingsMenu.setFocusable(true);
            mController.populateSettingsMenu(mSettingsMenu, false);
            mCurrentSetting = selectedSetting;
            mSettingsMenu.select(mCurrentSetting);
            mSettingsMenu.addItemListener(this);
            mSettingsMenu.addKeyListener(this);
            add(mSettingsMenu);
            mCanSave = mCurrentSetting.equals("---");

            //
            // Create name field.
            //
            mNameField = new TextField();
            mNameField.addKeyListener(this);
            add(mNameField);

            //
            // Calculate the size of the window.
            //
            final int spawnX = mController.getLocation().x;
            final int spawnY = mController.getLocation().y;
            final int frameWidth = mController.getSize().width;
            final int dWidth = 400 + getInsets().left + getInsets().right;
            final int dHeight = 200 + getInsets().top + getInsets().bottom;
            final int dX = spawnX + ((frameWidth - dWidth) / 2);

            //
            // Center the window horizontally near the top of the parent.
            //
            setSize(dWidth, dHeight);
            setLocation(dX, spawnY + 2 * getInsets().top);

            //
            // Make the window visible.
            //
            setVisible(true);
            }

    //
    // Sets the references to the objects that will be garbage collected.
    //

    public final void dispose()
            {
            mCloseButton = null;
            mDeleteButton = null;
            mSettingsMenu = null;
            mNameField = null;
            mSaveButton = null;
            mController = null;
            super.dispose();
            }
    //
    // These routines are necessary because this class implements the LayoutManager interface,
    // but they are not used.
    //

        public final void addLayoutComponent(final String name, final Component c) { }
        public final void removeLayoutComponent(final Component c) { }

    //
    // Gets the preferred layout size.
    //

        public final Dimension preferredLayoutSize(final Container c)
            {
            return Controller.DIM0;
            }

    //
    // Gets the minimum layout size.
    //

        public final Dimension minimumLayoutSize(final Container c)
            {
            return Controller.DIM0;
            }

    //
    // Lays out the container based on the constraints.
    //

        public final void layoutContainer(final Container c)
            {
            //
            // Initialize the layout parameters.
            //
            final int dWidth = getSize().width - getInsets().right;
            final int dLeft = getInsets().left;
            final int dTop = getInsets().top;
            final int nameHeight = Math.max(mNameField.getPreferredSize().height, 20);
            final int menuHeight = Math.min(mSettingsMenu.getPreferredSize().height, 24);
            final int spc4 = Controller.getSpc4();
            final int spc5 = Controller.getSpc5();

            //
            // Position the multiple components in the window.
            //
            mDeleteButton.setBounds(30 + dLeft, 35 + dTop - spc5, 100, 27 + spc5);
            setDeleteButton();
            mSettingsMenu.setBounds(145 + dLeft, 60 + dTop - menuHeight - spc4, dWidth - 175, menuHeight);
            mNameField.setBounds(30 + dLeft, 118 + dTop - nameHeight / 2, dWidth - 175, nameHeight);
            mSaveButton.setBounds(dWidth - 130, 105 + dTop - spc5, 100, 27 + spc5);
            mCloseButton.setBounds(dWidth - 130, 158 + dTop - spc5, 100, 27 + spc5);
            }

    //
    // Paints the bounding box of the dialog.
    //

        public final void paint(final Graphics g)
            {
            //
            // Retrieve setup values and paint inset rectangles.
            //
            final int dWidth = getSize().width;
            final int dTop = getInsets().top;
            final int dLeft = getInsets().left;
            mController.paintBox(g, dLeft + 15, dTop + 20, dLeft + dWidth - 15, dTop + 70, mDeleteGroupLabel);
            mController.paintBox(g, dLeft + 15, dTop + 90, dLeft + dWidth - 15, dTop + 140, mSaveGroupLabel);

            //
            // Set the component focus.
            //
            super.paint(g);
            if (!mFocusSet)
                {
                mFocusSet = true;
                mCloseButton.requestFocus();
                }
            }

    //
    // Processes a key release,
    // then enables or disables the save button.
    //

        public final void keyReleased(final KeyEvent e) { setSaveState(); }

    //
    // Processes only key press codes.
    //

        public final void keyTyped(final KeyEvent e) { }

    //
    // Processes a key press event.
    //

        public final void keyPressed(final KeyEvent e)
            {
            //
            // Check for window cancel or close events.
            //
            if ((e.getKeyCode() == KeyEvent.VK_ESCAPE) || ((e.getSource() == mCloseButton) && (e.getKeyCode() == KeyEvent.VK_ENTER)))
                dispose();

            //
            // Check for delete or save events.
            //
            else if ((e.getSource() == mDeleteButton) && (e.getKeyCode() == KeyEvent.VK_ENTER))
                processDeleteButton();
            else if ((e.getSource() == mSaveButton) && (e.getKeyCode() == KeyEvent.VK_ENTER))
                processSaveButton();
            }

    //
    // Processes an action event.
    //

        public final void actionPerformed(final ActionEvent e)
            {
            //
            // Check for a cancel event.
            //
            if (e.getSource() == mCloseButton) dispose();

            //
            // Check for delete or save events.
            //
            if (e.getSource() == mDeleteButton) processDeleteButton();
            if (e.getSource() == mSaveButton) processSaveButton();
            }

    //
    // Processes an item event.
    //

    public final void itemStateChanged(final ItemEvent e)
        {
        //
        // Enables and disables the delete button.
        //
        if (e.getSource() == mSettingsMenu) setDeleteButton();
        }

    //
    // Deletes the selected setting.
    //

        private void processDeleteButton()
            {
            //
            // Get the name to be removed.
            //
            final String selectedItem = mSettingsMenu.getSelectedItem();
            String outputMessage = Strings.getString(Strings.DLG_DELETE_CUSTOM1) + selectedItem + Strings.getString(Strings.DLG_DELETE_CUSTOM2);

            //
            // Prompt user before deleting the setting.
            //
            final Alert nameAlert = new Alert(this, outputMessage, Strings.getString(Strings.DLG_YES), Strings.getString(Strings.DLG_NO), false);
            if ((nameAlert.getDialogResponse() & Alert.LEFT) != 0)
                {
                //
                // Looks for the setting name and removes it.
                //
                for (int i = 0; i < mController.getUserSettingsCount(); i++)

                    {
                    final IUserSetting uSettings = (IUserSetting)mController.getUserSettingsAt(i);
                    if (uSettings.getName().equals(selectedItem))
                        {
                        mSettingsMenu.remove(selectedItem);
                        mController.removeUserSetting(uSettings);

                        //
                        // Clear the current name if necessary.
                        //
                        if (selectedItem.equals(mCurrentSetting))
                            {
                            if (!mCanSave)
                                {
                                mCanSave = true;
                                setSaveState();
                                }
                            }
                        else
                            mSettingsMenu.select(mCurrentSetting);
                        }
                    }

                //
                // Make sure the delete button is enabled
                // if there are still items in the list.
                //
                setDeleteButton();
                }
            mNameField.requestFocus();
            }

    //
    // Saves setting files.
    //

        private void processSaveButton()
            {
            //
            // Check name field.
            //
            boolean saveSuccessful = false;
            String inputFileName = mNameField.getText();
            boolean setUnique = true;
            IUserSetting uSettings = null;
            if (!inputFileName.equals("") && (inputFileName.length() <= 32))
                {
                //
                // Look for the setting name found in the name field.
                //
                for (int i = 0; i < mController.getUserSettingsCount(); i++)
                    {
                    uSettings = (IUserSetting)mController.getUserSettingsAt(i);
                    if (uSettings.getName().equals(inputFileName))
                        {
                        setUnique = false;
                        break;
                        }
                    }

                //
                // Save the file if the name is unique.
                //
                if (setUnique)
                    {
                    mController.saveUserSetting(inputFileName);
                    mSettingsMenu.addItem(inputFileName);
                    saveSuccessful = true;
                    }

                //
                // Prompt the user to replace an existing file.
                //
                else
                    {
                    final Alert overWriteAlert = new Alert(this, Strings.getString(Strings.DLG_OVERWRITE), Strings.getString(Strings.DLG_YES), Strings.getString(Strings.DLG_NO), false);
                    if ((overWriteAlert.getDialogResponse() & Alert.LEFT) != 0)
                        {
                        mController.updateUserSetting(uSettings);
                        saveSuccessful = true;
                        }
                    }

                //
                // Release resources.
                //
                uSettings = null;

                //
                // Update the delete button state.
                //
                setDeleteButton();
                }
            else
                new Alert(this, Strings.getString(Strings.DLG_ENTER_NAME), false);

            //
            // Release resources.
            //
            uSettings = null;

            //
            // Close the window.
            //
            if (saveSuccessful)
                dispose();
            else
                mNameField.requestFocus();
            }

    //
    // Enables and disables the save button.
    //

        private void setSaveState()
            {
            boolean setState = true;
            String s = mNameField.getText();

            //
            // Check for an empty text field.
            //
            if ((s != null) && (s.length() > 0) && (mNumPermanentItems > 0))

                //
                // Check whether the name matches a permanent setting.
                //
                for (int i = 0; i < mNumPermanentItems - 1; i++)
                    {
                    if (s.equals(mSettingsMenu.getItem(i)))
                        setState = false;
                    }

            //
            // Enable or disable the save button.
            //
            if (setState)
                mSaveButton.setEnabled(mCanSave);
            else
                mSaveButton.setEnabled(false);

            //
            // Release resources.
            //
            s = null;
            }

    //
    // Enables and disables the delete button.
    //

        private void setDeleteButton()
            {
            //
            // Enable or disable the delete button.
            //
            if (mSettingsMenu.getSelectedIndex() < mNumPermanentItems)
                mDeleteButton.setEnabled(false);
            else
                mDeleteButton.setEnabled(true);
            }

    //
    // Component variables.
    //

        private Controller mController;                                     // Reference to the parent
        private int mNumPermanentItems;                                     // Number of settings specifics that cannot be deleted
        private boolean mFocusSet;                                          // Component focus has been set flag
        private Button mCloseButton;                                        // Close button
        private Label mDeleteGroupLabel;                                    // Delete group label
        private Button mDeleteButton;                                       // Delete button
        private Choice mSettingsMenu;                                       // Settings menu
        private Label mSaveGroupLabel;                                      // Save group label
        private TextField mNameField;                                       // Name field
        private Button mSaveButton;                                         // Save button
        private String mCurrentSetting;                                     // Current settings selection
        private boolean mCanSave;                                           // Can save setting flag
    }
