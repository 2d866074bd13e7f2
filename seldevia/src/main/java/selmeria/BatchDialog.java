package selmeria;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

/**
 * Modeless dialog for batch processing
 */

public final class BatchDialog extends Dialog
    implements RListener, LayoutManager, ActionListener, KeyListener, MouseListener, AdjustmentListener
{
    private static int MAX_JOBS = 256;
    private static int MIN_VISIBLE = 4;
    private static int MAX_VISIBLE = 16;

    private Controller mController;
    private PrintWriter mLog;

    private Label mFileNameLabel;

    private Scrollbar mScrollbar;

    private IUserSetting mIUserSetting;
    private IJobHeader mIJobHeader;
    private JobPanelBase[] mJobPanel;

    private Label mBatchHeadingLabel;
    private Label mOutputOptionsLabel;

    private RButton mSameFolderRdbtn;
    private Label mSameFolderLabel;
    private RButton mChooseFolderRdbtn;
    private Label mChooseFolderLabel;
    private Button mDirectoryButton;
    private Button mCancelButton;
    private Button mAddButton;
    private Button mRemoveButton;
    private Button mFinishButton;

    private FileDropPanel mFileDropPanel;

    private int mWidth, mHeight;
    private int mJobCount, mFirstVisible, mVisibleCount;
    private int mFirstSelectedJob, mLastSelectedJob, mAnchorSelectedJob;
    private boolean mFocusSet;

    /**
     * Construct batch dialog UI
     *
     * @param iUserSetting        the user settings structure
     */
    public BatchDialog(Controller controller,
                       IJobHeader iJobHeader,
                       IUserSetting iUserSetting,
                       File[] files)
    {
        super(controller, Strings.getString(Strings.BATCH_SETUP));

        mWidth = mHeight = 0;
        mFirstVisible = 0;
        mVisibleCount = MIN_VISIBLE;
        mAnchorSelectedJob = -1;
        mController = controller;
        mIJobHeader = iJobHeader;
        mIJobHeader.addListener(this);
        setBackground(Controller.fillColor);
        mLog = controller.getLog();         // log writer, may be null
        setResizable(false);                // disable resize
        setModal(false);                    // document window accessible while batch dialog open
        addNotify();
        addKeyListener(this);
        addMouseListener(this);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                if (mJobCount > 0) {
                    Alert alert = new Alert(mController, Strings.getString(Strings.BATCH_DISCARD), Strings.getString(Strings.DLG_YES), Strings.getString(Strings.DLG_NO), false);
                    int result = alert.getDialogResponse();
                    if ((result & Alert.RIGHT) != 0)
                        return;
                }
                mController.cancelBatchSetup();
                dispose();
            }
        });

        mScrollbar = new Scrollbar(Scrollbar.VERTICAL);
        mScrollbar.setFocusable(false);
        mScrollbar.setMinimum(mJobCount);
        mScrollbar.setMaximum(mVisibleCount);
        mScrollbar.setBlockIncrement(3*mVisibleCount/4);
        mScrollbar.setUnitIncrement(1);
        mScrollbar.setValue(0);
        mScrollbar.setVisibleAmount(mVisibleCount);
        mScrollbar.addAdjustmentListener(this);
        add(mScrollbar);

        mJobPanel = new JobPanelBase[MAX_JOBS];

        mIUserSetting = iUserSetting;
        mFileDropPanel = new FileDropPanel(this, mJobPanel);
        add(mFileDropPanel);

        // define Drag'n'Drop functionality
        new FileDrop(mFileDropPanel,
                     new FileDrop.Listener() {
                         public void filesDropped(File[] files) {
                             processAddButton(files);
                         }
                         public void filesDragged(boolean value) {}
                     } );

        mBatchHeadingLabel = new Label(Strings.getString(Strings.BATCH_HEADING));
        add(mBatchHeadingLabel);

        mFileNameLabel = new Label(Strings.getString(Strings.BATCH_NAMES));
        add(mFileNameLabel);

        add((Panel) mIJobHeader);

        mOutputOptionsLabel = new Label(Strings.getString(Strings.BATCH_OPTIONS));
        mOutputOptionsLabel.addMouseListener(this);
        add(mOutputOptionsLabel);

        mSameFolderRdbtn = new RButton(this, controller.getSameFolder(), true);
        add(mSameFolderRdbtn);

        mSameFolderLabel = new Label(Strings.getString(Strings.BATCH_SAME_FOLDER) + controller.getAppendString() + "\"");
        mSameFolderLabel.addMouseListener(this);
        add(mSameFolderLabel);

        mChooseFolderRdbtn = new RButton(this, !controller.getSameFolder(), true);
        add(mChooseFolderRdbtn);

        mChooseFolderLabel = new Label();
        mChooseFolderLabel.addMouseListener(this);
        add(mChooseFolderLabel);

        mDirectoryButton = new Button(Strings.getString(Strings.BATCH_SELECT_FOLDER));
        mDirectoryButton.addActionListener(this);
        mDirectoryButton.setEnabled(!controller.getSameFolder());
        add(mDirectoryButton);

        mCancelButton = new Button(Strings.getString(Strings.DLG_CANCEL));
        mCancelButton.addActionListener(this);
        add(mCancelButton);

        mAddButton = new Button(Strings.getString(Strings.BATCH_ADD));
        mAddButton.addActionListener(this);
        add(mAddButton);

        mRemoveButton = new Button(Strings.getString(Strings.BATCH_REMOVE));
        mRemoveButton.addActionListener(this);
        mRemoveButton.setEnabled(false);
        add(mRemoveButton);

        mFinishButton = new Button(Strings.getString(Strings.BATCH_FINISHED1) + mController.getApplicationName() + Strings.getString(Strings.BATCH_FINISHED2));
        mFinishButton.addActionListener(this);
        mFinishButton.setEnabled(false);
        add(mFinishButton);

        if (mLog != null) mLog.println("----");

        int xx = controller.getLocation().x;
        int yy = controller.getLocation().y;
        int w = controller.getSize().width;
        int ww = 234 + getInsets().left + getInsets().right + ((Panel) mIJobHeader).getPreferredSize().width;
        int hh = 165 + getInsets().top + getInsets().bottom + 25*mVisibleCount;
        xx = xx + (w-ww)/2;

        setLayout(this);
        setChooseFolderLabel();

        mFocusSet = false;
        setSize(ww,hh);
        setLocation(xx, yy + 2*getInsets().top);
        setVisible(true);

        // process files passed in at construction
        if (files != null)
            processAddButton(files);
    }

    /**
     * Dispose of the batch dialog
     */
    public final void dispose()
    {
        mController = null;
        mLog = null;
        mFileNameLabel = null;
        mScrollbar = null;
        mIUserSetting = null;
        mIJobHeader.dispose();
        mIJobHeader = null;
        mJobPanel = null;
        mOutputOptionsLabel = null;
        mSameFolderRdbtn.dispose();
        mSameFolderRdbtn = null;
        mSameFolderLabel = null;
        mChooseFolderRdbtn.dispose();
        mChooseFolderRdbtn = null;
        mChooseFolderLabel = null;
        mDirectoryButton = null;
        mCancelButton = null;
        mAddButton = null;
        mRemoveButton = null;
        mFinishButton = null;
        mFileDropPanel.dispose();
        mFileDropPanel = null;
        super.dispose();
    }

    /**
     * Get the IUserSetting object
     *
     * @returns IUserSetting the IUserSetting object
     */
    public final IUserSetting getIUserSetting() {
        return mIUserSetting;
    }

    /**
     * Get the number of jobs
     *
     * @returns int the job count
     */
    public final int getJobCount() {
        return mJobCount;
    }

    /**
     * Get first visible index
     *
     * @returns int  the first visible index in the joblist
     */
    public final int getFirstVisible() {
        return mFirstVisible;
    }

    /**
     * Get number of visible jobs
     *
     * @returns int  the number of visible entries in joblist
     */
    public final int getVisibleCount() {
        return mVisibleCount;
    }

    /**
     * Add indicated component
     *
     * @param  name    the name of the layout
     * @param  comp    the component to be added
     */
    public final void addLayoutComponent(String name, Component comp) {}

    /**
     * Remove indicated component
     *
     * @param  comp    the component to be removed
     */
    public final void removeLayoutComponent(Component comp) {}

    /**
     * Return preferred size of window container as specified by layout
     */
    public final Dimension preferredLayoutSize(Container parent) {
        return Controller.DIM0;
    }

    /**
     * Return minimum size of window container as specified by layout
     */
    public final Dimension minimumLayoutSize(Container parent) {
        return Controller.DIM0;
    }

    /**
     * Layout the components in the window
     */
    public final void layoutContainer(Container parent)
    {
        int width, height, w;
        int lft, rt, top, bot;

        width = getSize().width;
        height = getSize().height;
        lft = getInsets().left;
        rt = getInsets().right;
        top = getInsets().top;
        bot = getInsets().bottom;

        w = mFileNameLabel.getPreferredSize().width;
        mFileNameLabel.setBounds(25+lft,25+top,w,18);
        ((Panel) mIJobHeader).setBounds(192+lft,25+top,width-lft-rt-220,18);                                    // position heading above file list
        mFileDropPanel.setBounds(16+lft,50+top,width - 46 - lft - rt,25*mVisibleCount + 4);
        mFileDropPanel.doLayout();                                                                              // layout old files
        mScrollbar.setBounds(width - 30 - rt,50+top,16,25*mVisibleCount + 4);
        int n1 = Controller.getSpc1();
        int n5 = Controller.getSpc5();
        int n6 = Controller.getSpc6();
        int xCoord = 20 + lft;
        w = mOutputOptionsLabel.getPreferredSize().width;
        mOutputOptionsLabel.setBounds(xCoord, (height - bot) - 80, w, 18);
        xCoord = xCoord + w;
        int xx = xCoord;
        mSameFolderRdbtn.setBounds(xCoord - n1, height - bot - 90, 18 + n1, 18);
        xCoord = xCoord + 20;
        w = mSameFolderLabel.getPreferredSize().width;
        mSameFolderLabel.setBounds(xCoord, height - bot - 90, w, 18);
        mChooseFolderRdbtn.setBounds(xx - n1, height - bot - 70, 18 + n1, 18);
        xCoord = xx + 20;
        w = mChooseFolderLabel.getPreferredSize().width;
        mChooseFolderLabel.setBounds(xCoord, height - bot - 70, w, 18);
        mDirectoryButton.setBounds((width - 190) - rt, (height - 100) - bot - n5, 170, 27 + n5);
        xx = (width - 70 - lft - rt) / 4;
        mCancelButton.setBounds(20 + lft - n6, (height - 45) - bot - n6, xx, 27 + n6 * 2);
        mAddButton.setBounds(30 + lft + xx - n6, (height - 45) - bot - n6, xx, 27 + n6 * 2);
        mRemoveButton.setBounds(40 + lft + xx * 2 - n6, (height - 45) - bot - n6, xx, 27 + n6 * 2);
        mFinishButton.setBounds(50 + lft + xx * 3 - n6, (height - 45) - bot - n6, xx, 27 + n6 * 2);
    }

    /**
     * Paint the window
     */
    public final void paint(Graphics g) {
        if (mWidth != getSize().width || mHeight != getSize().height) {
            mWidth = getSize().width;
            mHeight = getSize().height;
        }

        int height = getSize().height;
        int width = getSize().width;
        int lft = getInsets().left;
        int rt = getInsets().right;
        int top = getInsets().top;
        int bot = getInsets().bottom;
        mController.paintBox(g, 15+lft, 15+top, width-rt-15, top+54+25*mVisibleCount, mBatchHeadingLabel);     // box frame around job list

		g.setColor(Color.gray);
		g.drawLine(16+lft,49+top,width-rt-16,49+top);                 // horizontal separator line after title

        super.paint(g);

        if (mFocusSet == false) {
            mFocusSet = true;
            mSameFolderRdbtn.requestFocus();
        }
    }

    /**
     * Callback for buttons
     *
     * @param  event    the ActionEvent
     */
    public final void actionPerformed(ActionEvent event)
    {
        int x;
        JFileChooser chooser;
        boolean bRet;
        if (event.getSource() == mDirectoryButton) {
            if (mController.setBatchDirectory())
                setChooseFolderLabel();
            else {
                // revert selection from 'choose folder' to 'same folder'
                mSameFolderRdbtn.setSelected(true);
                mChooseFolderRdbtn.setSelected(false);
            }
        }

        if (event.getSource() == mAddButton) {
            if (mJobCount < MAX_JOBS) {
                chooser = new JFileChooser(IOStreamBase.getLastInDirectory());
                chooser.setDialogTitle(Strings.getString(Strings.BATCH_SELECT_FILES));
                chooser.setCurrentDirectory(new File(IOStreamBase.getLastInDirectory()));
                chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);                              // define chooser to pick only files
                chooser.setMultiSelectionEnabled(true);                                             // allow multiple file selection
                bRet = (chooser.showDialog(this, Strings.getString(Strings.BATCH_SELECT)) == JFileChooser.APPROVE_OPTION);
                if (bRet == true)
                    processAddButton(chooser.getSelectedFiles());
                chooser = null;
            } else
                new Alert(this, Strings.getString(Strings.BATCH_MAX1) + MAX_JOBS + Strings.getString(Strings.BATCH_MAX2), false);   // error message window
        }

        if (event.getSource() == mRemoveButton)
            processRemoveButton();

        if (event.getSource() == mFinishButton)                                 // finish batch setup
        {
            mCancelButton.setEnabled(false);
            mAddButton.setEnabled(false);
            mRemoveButton.setEnabled(false);
            mFinishButton.setEnabled(false);
            mController.setStartMode();                                         // set application start mode
            if (mJobCount > 0)                                                  // dispose all Job panels
            {
                for (x=0; x<mJobCount; x++) {
                    mJobPanel[x].dispose();
                    mJobPanel[x] = null;
                }
            }
            mController.finalizeBatchSetup();
            dispose();
        }

        if (event.getSource() == mCancelButton)                                 // cancel batch setup
        {
            mCancelButton.setEnabled(false);
            mAddButton.setEnabled(false);
            mRemoveButton.setEnabled(false);
            mFinishButton.setEnabled(false);
            if (mLog != null) mLog.println("cancel " + mJobCount + " files");
            mController.cancelBatchSetup();
            if (mJobCount > 0)                                                  // dispose all Job panels
            {
                for (x=0; x<mJobCount; x++) {
                    mJobPanel[x].dispose();
                    mJobPanel[x] = null;
                }
            }
            dispose();
        }
    }

    /**
     * Dummy KeyListener callback functions
     */
    public void keyReleased(KeyEvent event) {}
    public void keyTyped(KeyEvent event) {}

    /**
     * Keyboard listener to catch DELETE and BACKSPACE key responses
     */
    public void keyPressed(KeyEvent event) {
        if (mRemoveButton.isEnabled() && (event.getKeyCode() == KeyEvent.VK_BACK_SPACE || event.getKeyCode() == KeyEvent.VK_DELETE))
            processRemoveButton();
    }


    /**
     * MouseListener callback function
     */
    public final void mouseEntered(MouseEvent event) {}

    /**
     * MouseListener callback function
     */
    public final void mouseExited(MouseEvent event) {}

    /**
     * MouseListener callback function
     */
    public final void mouseClicked(MouseEvent event) {}

    /**
     * MouseListener callback function
     */
    public final void mouseReleased(MouseEvent event) {}

    /**
     * MouseListener callback function
     */
    public final void mousePressed(MouseEvent event) {
        adjustUI();
    }

    /**
     * Scrollbar callback; update first visible job and re-layout
     * once the adjustment has finished
     */
    public final void adjustmentValueChanged(AdjustmentEvent event)
    {
        if (event.getValueIsAdjusting() == false) {
            mFirstVisible = event.getValue();
            doLayout();
        }
    }

    /**
     * Check radio buttons for batch output selection
     */
    public final void radioButtonClicked(RButton radioButton)
    {
        if (radioButton == mSameFolderRdbtn)                                // want output into same folder
        {
            if (mSameFolderRdbtn.isSelected())
            {
                mChooseFolderRdbtn.setSelected(false);                      // deselect choose folder button
                mController.setSameFolder(true);
                setChooseFolderLabel();
                mDirectoryButton.setEnabled(false);                         // disable directory button
            }
            else
            {
                if (!mChooseFolderRdbtn.isSelected())                       // for correct display
                    mSameFolderRdbtn.setSelected(true);                     // don't allow deselect for both boxes
            }
        }

        if (radioButton == mChooseFolderRdbtn)                              // want files in pre-defined directory
        {
            if (mChooseFolderRdbtn.isSelected())
            {
                mSameFolderRdbtn.setSelected(false);                        // deselect same folder button
                mController.setSameFolder(false);
                setChooseFolderLabel();
                mDirectoryButton.setEnabled(true);
            }
            else
            {
                if (!mSameFolderRdbtn.isSelected())                         // for correct display
                    mChooseFolderRdbtn.setSelected(true);                   // don't allow deselect for both boxes
            }
        }
    }

    /**
     * When any Job panel in batch list is clicked, this function is called
     * to remember the previously selected range of jobs; this is to allow range
     * extension if the shift key was held during the previous mouse down action
     *
     * @param jobPanel the selected Job panel window
     * @param shiftKey true if shift key was held
     */
    public final void enableRemoveJobPanel(JobPanelBase jobPanel, boolean shiftKey)
    {
        if (shiftKey == true && mAnchorSelectedJob != -1)
        {
            int k;
            int index = -1;
            int prevFirst = mFirstSelectedJob;
            int prevLast = mLastSelectedJob;
            for (k=0; k<mJobCount; k++)                                     // find index of current panel in list
            {
                if (mJobPanel[k] == jobPanel)
                {
                    index = k;
                    break;
                }
            }
            if (index < mFirstSelectedJob)
            {
                mFirstSelectedJob = index;
                mAnchorSelectedJob = mLastSelectedJob;
            }
            else
            if (index > mLastSelectedJob)
            {
                mLastSelectedJob = index;
                mAnchorSelectedJob = mFirstSelectedJob;
            }
            else
            if (mAnchorSelectedJob == mFirstSelectedJob)
                mLastSelectedJob = index;
            else
                mFirstSelectedJob = index;

            for (k=Math.min(prevFirst,mFirstSelectedJob); k<=Math.max(prevLast,mLastSelectedJob); k++)
            {
                if (k >= mFirstSelectedJob && k <= mLastSelectedJob)
                    mJobPanel[k].setSelected(true);
                else
                    mJobPanel[k].setSelected(false);
            }
        }

        else                                                                // new anchor panel
        {
            for (int k=0; k<mJobCount; k++)                                 // find indicated panel, deselect others
            {
                if (mJobPanel[k] != jobPanel)
                    mJobPanel[k].setSelected(false);
                else
                    mAnchorSelectedJob = k;
            }
            mFirstSelectedJob = mLastSelectedJob = mAnchorSelectedJob;      // new anchor
        }
        mRemoveButton.setEnabled(true);                                     // we just made a selection
    }

    /**
     * When any Job panel in batch list is clicked, this function is called
     * to dis-select all previously selected jobs
     */
    public final void disableRemoveJobPanel()
    {
        for (int k=0; k<mJobCount; k++)                                     // deselect all panels
            mJobPanel[k].setSelected(false);
        mAnchorSelectedJob = -1;
        mRemoveButton.setEnabled(false);                                    // nothing selected anymore
    }

    /**
     * Set language to currently active selection; component labels
     */
    public final void setLanguage()
    {
        setTitle(Strings.getString( Strings.BATCH_SETUP));
        mBatchHeadingLabel.setText(Strings.getString( Strings.BATCH_HEADING));
        mFileNameLabel.setText(Strings.getString( Strings.BATCH_NAMES));
        mOutputOptionsLabel.setText(Strings.getString(Strings.BATCH_OPTIONS));
        mSameFolderLabel.setText(Strings.getString(Strings.BATCH_SAME_FOLDER) + mController.getAppendString() + "\"");
        setChooseFolderLabel();
        mDirectoryButton.setLabel(Strings.getString(Strings.BATCH_SELECT_FOLDER));
        mAddButton.setLabel(Strings.getString(Strings.BATCH_ADD));
        mRemoveButton.setLabel(Strings.getString( Strings.BATCH_REMOVE));
        mFinishButton.setLabel(Strings.getString(Strings.BATCH_FINISHED1) + mController.getApplicationName() + Strings.getString(Strings.BATCH_FINISHED2));
        mCancelButton.setLabel(Strings.getString(Strings.DLG_CANCEL));
        mIJobHeader.setLanguage();                                          // Job header
        mFileDropPanel.setLanguage();                                       // switch Job panels to new language setting
        doLayout();                                                         // may need language-specific size
        repaint();
    }

    /**
     * Set folder name for right-button option
     * (show folder name instead of "Choose..." label)
     */
    public final void setChooseFolderLabel()
    {
        StringBuffer labelString = new StringBuffer(mController.shortenString(IOStreamBase.getOutDirectoryBatch()));
        if (mController.appendString())
           labelString.append(" + \"-").append(mController.getAppendString()).append("\"");
        mChooseFolderLabel.setText(labelString.toString());
        doLayout();
    }
    
    /**
     * Process file list provided through either the file get method or
     * through the 'drag and drop' interface (FileDrop class)
     * 
     * @param files     file list to process
     */
    private void processAddButton(File[] files)
    {
	    if (mLog != null) mLog.println("select " + files.length + " files");
	    if (files.length > 0) {
            boolean rejected;
	        for (int k=0; k<files.length; k++) {
	            if (mJobCount == MAX_JOBS) {
	                new Alert(this, Strings.getString(Strings.BATCH_MAX1) + MAX_JOBS + Strings.getString(Strings.BATCH_MAX2), false);     // error message window
                    mAddButton.setEnabled(false);                           // disallow new file selection
                    break;
                }
	            if (files[k].isDirectory() == false) {
                    rejected = false;
                    if (mSameFolderRdbtn.isSelected() == false &&
                        mController.appendString() == false) {
                        String name = files[k].getName();                   // remove file name from full path name
                        String path = files[k].getPath();
                        path = path.substring(0, path.length() - name.length() - 1);
                        // test whether input file directory matches user-selected output directory
                        // for batch processing which is kind of useless; operation not allowed in this case
                        rejected = path.equals(IOStreamBase.getOutDirectoryBatch());
                    }

                    if (rejected == true) {
                        new Alert(this, Strings.getString(Strings.DLG_CANT_OVERWRITE), false);    // display warning alert
                        if (mLog != null) mLog.println("rejected file: " + files[k]);
                        continue;
                    }

	                IOStreamBase iOStream = mController.getNewIOStream();   // add input file to batch list
	                if (iOStream.openSoundFiles(files[k], mSameFolderRdbtn.isSelected(), true) == true) {
	                    mJobPanel[mJobCount] = mController.getNewJobPanel(this, new Job(iOStream));
                        mController.addToJobList(mJobPanel[mJobCount].getJob());                    // add to Controller job list
                        mFileDropPanel.add(mJobPanel[mJobCount]);
	                    mIUserSetting = mJobPanel[mJobCount].getJob().getIUserSetting();
	                    mJobCount++;
                    } else {
	                    if (mLog != null) mLog.println("rejected file: " + files[k]);
                        iOStream = null;
                        continue;
                    }
	            }
	        }
	        adjustUI();
	        toFront();
	    }
    }

    /**
     * Process 'remove' button or DELETE press; remove all selected jobs
     */
    private void processRemoveButton()
    {
        for (int k=mLastSelectedJob; k>=mFirstSelectedJob; k--) {
            if (mLog != null) mLog.println("remove " + mJobPanel[k].getJob().getIOStream().getFileName());
            mJobPanel[k].getJob().getIOStream().closeSoundFiles(true, true);
            mController.removeFromJobList(mJobPanel[k].getJob());            // remove job from Controller list
            mFileDropPanel.remove(mJobPanel[k]);        // remove panel from drop panel
            mJobPanel[k].dispose();
            mJobPanel[k] = null;
        }
        int x = mFirstSelectedJob;                                      // re-sort job panel list
        int y = mLastSelectedJob+1;
        for (int k=mLastSelectedJob+1; k<mJobCount; k++)
            mJobPanel[x++] = mJobPanel[y++];

        mJobCount -= (mLastSelectedJob - mFirstSelectedJob) + 1;        // adjust job counter
        for (int k=mJobCount; k<MAX_JOBS; k++)                          // clear remaining list entries
            mJobPanel[k] = null;
        mRemoveButton.setEnabled(false);                                // no job is active anymore

        adjustUI();
    }

    /**
     * Adjust UI to numbers of Job panels present; enable or disable buttons
     */
    private void adjustUI()
    {
        disableRemoveJobPanel();

        if (mJobCount < MAX_JOBS)
            mAddButton.setEnabled(true);                                // check add button
        else
            mAddButton.setEnabled(false);                               // add would overfill batch list

        if (mJobCount == 0) {
            mFinishButton.setEnabled(false);                            // finish button disabled
            mSameFolderRdbtn.setEnabled(true);                          // file option radio buttons enabled
            mChooseFolderRdbtn.setEnabled(true);
            mOutputOptionsLabel.setForeground(Color.black);
            mSameFolderLabel.setForeground(Color.black);
            mChooseFolderLabel.setForeground(Color.black);
            mDirectoryButton.setEnabled(!mController.getSameFolder());        // directory selection button
        } else {
            mFinishButton.setEnabled(true);                             // finish button enabled
            mSameFolderRdbtn.setEnabled(false);                         // file option radio buttons disabled
            mChooseFolderRdbtn.setEnabled(false);
            mOutputOptionsLabel.setForeground(Color.gray);
            mSameFolderLabel.setForeground(Color.gray);
            mChooseFolderLabel.setForeground(Color.gray);
            mDirectoryButton.setEnabled(false);                         // can't change after jobs exist
        }

        mVisibleCount = Math.min(Math.max(mJobCount, MIN_VISIBLE), MAX_VISIBLE);
        int scrn = this.getToolkit().getScreenSize().height;
        int hh = 165 + getInsets().top + getInsets().bottom + 25*mVisibleCount;
        if (getLocation().y + hh > scrn)
            setLocation(getLocation().x, scrn - hh - 60);
        setSize(getSize().width,hh);
        mScrollbar.setMaximum(Math.max(mVisibleCount,mJobCount));
        mScrollbar.setBlockIncrement(3*mVisibleCount/4);
        mFirstVisible = Math.min(mFirstVisible, mJobCount - mVisibleCount);
        mFirstVisible = Math.max(mFirstVisible, 0);
        mScrollbar.setValue(mFirstVisible);
        mScrollbar.setVisibleAmount(mVisibleCount);
        doLayout();
        toFront();
    }
}
