/*
 * Shows a window listing the Marker components of a shared Markers collection, with a vertical
 * scrollbar, add and remove buttons, and two check boxes for stopping at markers and at the end.
 * The frame is its own layout manager: layoutContainer gives at most mVisibleCount markers,
 * starting at mFirstVisible, each a 20-pixel row and shrinks the rest to zero size. Adding,
 * removing and scrolling each update the Markers list, the child components and the scrollbar
 * range, then lay out again. The selection is an index into the Markers list, with -1 for none.
 */
package selmeria;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.LayoutManager;
import java.awt.Scrollbar;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public final class MarkerDialog extends Frame
						  implements UListener,
                          LayoutManager,
                          AdjustmentListener,
                          MouseListener {
	
	private Controller mController;
	private Scrollbar mScrollbar;
	private MarkerButton mAddButton;
	private MarkerButton mRemoveButton;
	private Label mMarkersLabel;
	private UCheckBox mMarkersCkbx;
	private Label mStopLabel;
	private UCheckBox mStopCkbx;
	private Markers mMarkers;
	private Marker mStopMarker;
	private int mSampleRate;
	private int mNumberOfFrames;
	private int mVisibleCount;
	private int mFirstVisible;
	/**
	 * Set by processClick and reset to -1 after every removal, because list indices shift.
	 */
	private int mSelectedMarker;
	/**
	 * Incremented before each new-marker dialog opens and passed to it; a cancelled dialog still
	 * uses up a number.
	 */
	private int mNewMarkerCount;
	
	//constructor
	public MarkerDialog(Controller controller,
				 		Markers markers,
				 		int sampleRate,
				 		int numFrames,
				 		int posX,
				 		int posY) {
						
    	super (Strings.getString(Strings.MARKER_DLG_TITLE));
    	
    	mController = controller;
    	mMarkers = markers;
    	mSampleRate = sampleRate;
    	mNumberOfFrames = numFrames;
    	mSelectedMarker = -1;
    	mNewMarkerCount = 0;
    	    	
    	addKeyListener(mController);
		setBackground(Controller.fillColor);
		setResizable(false);
    	// Creates the native peer now so getInsets returns real border sizes for the frame size
    	// computed below.
    	addNotify();
    	    	    
    	addWindowListener(new WindowAdapter() {
       		public void windowClosing(WindowEvent e) {
      			// The dialog neither hides nor disposes itself here; it only reports the close to
      			// the controller.
      			mController.setMarkerDialog(false);
			}
		});
		
    	if (mMarkers.getNumberOfMarkers() > 0) {
    		// Each existing marker becomes a child in list order and reports back to this dialog.
    		for (int i = 0; i < mMarkers.getNumberOfMarkers(); i++) {
	    		Marker marker;
	    		marker = mMarkers.getMarkerAt(i);
	    		marker.setMarkerDialog(this);
	    		marker.addKeyListener (mController);
	    		add(marker);
    		} 
	    }
    	// the end-of-file marker was added after the file's markers
    	if (mController.getStopOnCompletion())
    		mStopMarker = mMarkers.getMarkerAt(mMarkers.getNumberOfMarkers() - 1);
	    
    	addMouseListener(this);
    	
    	// Ten 20-pixel rows exactly fill the list area: with a 281-pixel client height the
    	// scrollbar is 281 - 81 = 200 pixels tall.
    	mVisibleCount = 10;
    	mScrollbar = new Scrollbar(Scrollbar.VERTICAL);
    	mScrollbar.setFocusable(false);
		mScrollbar.addAdjustmentListener(this);
    	mScrollbar.addKeyListener (mController);
	    // Must follow the mVisibleCount assignment, since setScrollbar sizes the range and block
	    // increment from it.
	    setScrollbar();
    	add(mScrollbar);
		
		mAddButton = new MarkerButton(this, true, mController.isMacOS());
    	mAddButton.addKeyListener (mController);
    	add(mAddButton);
		
		mRemoveButton = new MarkerButton(this, false, mController.isMacOS());
    	mRemoveButton.addKeyListener (mController);
    	add(mRemoveButton);
		
		mMarkersCkbx = new UCheckBox(this, mController.getStopAtMarkers(), true);
    	mMarkersCkbx.addKeyListener (mController);
   		add(mMarkersCkbx);
		
		mMarkersLabel = new Label(Strings.getString(Strings.MARKER_DLG_AT));
    	mMarkersLabel.addKeyListener (mController);
    	add(mMarkersLabel);
    	
		mStopCkbx = new UCheckBox(this, mController.getStopOnCompletion(), true);
    	mStopCkbx.addKeyListener (mController);
   		add(mStopCkbx);
    	
    	mStopLabel= new Label(Strings.getString(Strings.MARKER_DLG_END));
		mStopLabel.addKeyListener (mController);
    	add(mStopLabel);
    	    	
    	// Gives a 400 by 281 client area; the insets are added so the border does not eat into it.
    	int w = 400 + getInsets().left + getInsets().right;
		int h = 281 + getInsets().top + getInsets().bottom;
				
		setLayout(this);
    		
		setSize(w, h);
		setLocation(posX, posY);
    	mController.requestFocus();
    }
	
	/**
	 * Markers themselves are not disposed here; Markers.dispose and removeMarker do that.
	 */
	public final void dispose() {
		mController = null;
		mScrollbar = null;
		mAddButton.dispose();
		mAddButton = null;
		mRemoveButton.dispose();
		mRemoveButton = null;
		mMarkersLabel = null;
		mMarkersCkbx = null;
		mStopLabel = null;
		mStopCkbx = null;
		mMarkers = null;
		super.dispose();
	}
	    
	public final void addLayoutComponent(String name, Component component) {}

	public final void removeLayoutComponent(Component component) {}
	
	public final Dimension preferredLayoutSize(Container container) {
		return new Dimension(1, 1);
	}
	
	public final Dimension minimumLayoutSize(Container container) {
		return new Dimension(1, 1);
	}
    	
    public final void layoutContainer(Container container) {
    	int h = getSize().height;
		int w = getSize().width;
    	int rL = getInsets().left;
		int rR = getInsets().right;
		int rT = getInsets().top;
		int rB = getInsets().bottom;
		
		// Sits 35 pixels in from the right inset edge, level with the first marker row.
		mScrollbar.setBounds(w - rR - 35, 
							 21 + rT, 
							 16, 
							 h - rT - rB - 81);
							 
		if (mMarkers.getNumberOfMarkers() > 0) {
			Marker marker;
			int y = 21 + rT;
		
			for (int i = 0; i < mMarkers.getNumberOfMarkers(); i++) {
				marker = mMarkers.getMarkerAt(i);
				// For example, with 14 markers and mFirstVisible 4, markers 4 to 13 fill rows 0 to
				// 9, and markers 0 to 3 stay children at zero size.
				if (i >= mFirstVisible && i < mFirstVisible + mVisibleCount) {
					// The row width ends where the scrollbar begins: 21 + 344 = 365 in a 400-pixel
					// client area.
					marker.setBounds(21 + rL, 
									 y, 
									 w - rL - rR - 56, 
									 20);
					marker.doLayout();
					y = y + 20;
				}
				else {
					marker.setBounds(21 + rL, y, 0, 0);
				}
			}
		}
		
		// Bottom controls start 47 pixels above the bottom inset; the second check box row is 20
		// pixels lower.
		int y = h - rB - 47;
		mAddButton.setBounds(20 + rL, 
							 y,
							 17, 
							 17);
		
		mRemoveButton.setBounds(42 + rL, 
								y, 
								17, 
								17);

		int spc1 = Controller.getSpc1();
		int spc2 = Controller.getSpc2();
	
		int x = w - 37 - rR - spc1;
		mMarkersCkbx.setBounds(x, y, 18 + spc1, 18);
		
		int wdth = mMarkersLabel.getPreferredSize().width - spc2;
			
		// Each label's right edge is x + spc1, so it overlaps the check box by spc1 pixels, and
		// its width is its preferred width less spc2.
		mMarkersLabel.setBounds(x - (wdth - spc1), y, wdth, 18);
		y = y + 20;
		mStopCkbx.setBounds(x, y, 18 + spc1, 18);
		
		wdth = mStopLabel.getPreferredSize().width - spc2;
			
		mStopLabel.setBounds(x - (wdth - spc1), y, wdth, 18);
	}
			
	public final void paint(Graphics g) {
		int h = getSize().height;
		int w = getSize().width;
		int rL = getInsets().left;
		int rR = getInsets().right;
		int rT = getInsets().top;
		int rB = getInsets().bottom;
		    	
		g.setColor(Color.white);
		// The white list box has 20-pixel margins at the top and sides and a 60-pixel margin at
		// the bottom for the controls. super.paint runs last so the children draw over it.
		g.fillRect(20 + rL, 
				   20 + rT, 
				   w - rL - rR - 40, 
				   h - rT - rB - 80);
    	g.setColor(Color.darkGray);
    	
    	g.drawRect(20 + rL, 
    			   20 + rT, 
    			   w - rL - rR - 40, 
    			   h - rT - rB - 80);
    	super.paint(g);
	}
	    
	public final void mouseEntered  (MouseEvent e) {}
	    
	public final void mouseExited(MouseEvent e) {}
		
	public final void mouseClicked(MouseEvent e) {}
		
	public final void mouseReleased(MouseEvent e) {}
	    
	/**
	 * A press on the frame itself clears the selection, since processClick treats any non-Marker
	 * as "deselect".
	 */
	public final void mousePressed(MouseEvent e) {
		processClick(this);
	}

	/**
	 * Finds the marker by identity and highlights it; any other component clears the selection.
	 * Every other marker is then unhighlighted, so at most one stays lit. A Marker not in the list
	 * leaves mSelectedMarker unchanged.
	 */
	public final void processClick(Component component) {		
		if (component instanceof Marker) {
			Marker marker = (Marker)component;
			for (int i = 0; i < mMarkers.getNumberOfMarkers(); i++) {
				if (marker == mMarkers.getMarkerAt(i)) {
					mMarkers.getMarkerAt(i).hiLight();
					mSelectedMarker = i;
					break;
				}
			}
		}
		else mSelectedMarker = -1;
		
		for (int i = 0; i < mMarkers.getNumberOfMarkers(); i++) {
			if (i != mSelectedMarker)
				mMarkers.getMarkerAt(i).unHiLight();
		}
	}	
		
	public final void adjustmentValueChanged(AdjustmentEvent e) {
		if (e.getSource() == mScrollbar) {
			// Lays out again only when the first visible row actually changes.
			if (mFirstVisible != e.getValue()) {
				mFirstVisible = e.getValue();
				doLayout();
			}
		}	    			 		
	}
		
	public final void buttonPressed(MarkerButton button) {
		if (button == mAddButton) {
    			
			NewMarkerDialog newMarkerDialog = 
	  			new NewMarkerDialog(this,
	  								mController, 
	  								mSampleRate, 
	  								mNumberOfFrames,
	  								++mNewMarkerCount);
  			
  			// Reads the response right after construction. Only CONFIRM adds a marker; any other
  			// response just clears the selection.
  			if (newMarkerDialog.getDialogResponse() == NewMarkerDialog.CONFIRM) {
  				int samplePosition = newMarkerDialog.getMarkerPosition();
  				String name = newMarkerDialog.getMarkerName();
  				// addMarker inserts in sample order, so the new marker may land at any index.
  				Marker marker = mMarkers.addMarker(samplePosition, mSampleRate, name);
	    		marker.setMarkerDialog(this);
	    		marker.addKeyListener (mController);
				add(marker);
				setScrollbar();
				doLayout();
			}
			else processClick(this);
		}    
		    	
		if (button == mRemoveButton) {
			if (mSelectedMarker >= 0) {
				Marker marker = mMarkers.getMarkerAt(mSelectedMarker);
				// the end-of-file marker is removed by unchecking the stop box
				if (marker == mStopMarker) {
					mStopCkbx.setSelected(false);
				}
				else {
					// Detaches the listener and the component before removeMarker disposes the
					// marker and drops it from the list.
					marker.removeKeyListener(mController);
					remove(marker);
					mMarkers.removeMarker(marker);
					setScrollbar();
					mSelectedMarker = -1;
					marker = null;
					doLayout();
				}
			}
		}
	}
		
	public final void setStopAtMarkers(boolean yes) {
		mMarkersCkbx.setSelected(yes);
	}
		
	public final void setStopOnCompletion(boolean yes) {
		mStopCkbx.setSelected(yes);
	}
	    
	/**
	 * Either box first clears the marker selection, then passes its new state to the controller.
	 */
	public final void checkBoxChanged(UCheckBox checkBox) {
		if (checkBox == mMarkersCkbx) {
			processClick(this);
			mController.setStopAtMarkers(mMarkersCkbx.isSelected());
		}
		
		if (checkBox == mStopCkbx) {
			processClick(this);
	    	mController.setStopOnCompletion(mStopCkbx.isSelected());
	    	if (mStopCkbx.isSelected()) {
				// Inserts a marker at the last frame, mNumberOfFrames - 1, and keeps it in
				// mStopMarker so that remove and uncheck can find it.
				Marker marker = mStopMarker = mMarkers.addMarker(mNumberOfFrames - 1, 
												   mSampleRate, Strings.getString(Strings.MARKER_DLG_END));
    			marker.setMarkerDialog(this);
	    		marker.addKeyListener (mController);
				add(marker);
				setScrollbar();
				doLayout();
    		}
    		else {
	    		// Removes whatever mStopMarker holds; the field itself keeps the reference.
	    		Marker marker = mStopMarker;
	    		marker.removeKeyListener(mController);
	    		remove(marker);	    		
	    		mMarkers.removeMarker(marker);
				setScrollbar();
				mSelectedMarker = -1;
				marker = null;
				doLayout();
    		}
    	}
	}
		
	public final void setLanguage() {
		setTitle(Strings.getString(Strings.MARKER_DLG_TITLE));
		mMarkersLabel.setText(Strings.getString(Strings.MARKER_DLG_AT));
		mStopLabel.setText(Strings.getString(Strings.MARKER_DLG_END));
		// Labels are laid out from their preferred widths, so new text needs a fresh layout.
		doLayout();
	}
		
	/**
	 * The range is 0 to max(10, count) with a visible amount of 10, so 10 or fewer markers fill
	 * the whole track. mFirstVisible is clamped to 0 through count - 10. For example, 12 markers
	 * with mFirstVisible 5 gives 2, and 6 markers gives max(-4, 0) = 0.
	 */
	private void setScrollbar() {
		mScrollbar.setMinimum(0);
   		mScrollbar.setMaximum(Math.max(mVisibleCount, mMarkers.getNumberOfMarkers()));
   		mScrollbar.setUnitIncrement(1);
   		mScrollbar.setBlockIncrement(mVisibleCount / 2);
   		mFirstVisible = Math.min(mFirstVisible, mMarkers.getNumberOfMarkers() - mVisibleCount);
   		mFirstVisible = Math.max(mFirstVisible, 0);
   		mScrollbar.setValue(mFirstVisible);
   		mScrollbar.setVisibleAmount(mVisibleCount);	
	}
}
