/*
 * JCheckBox that reports changes of its state to a UListener through checkBoxChanged. mState holds
 * the last state seen, so item events that leave the state unchanged are not reported, and dispose
 * detaches the listener.
 */
package selmeria;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;

//===============================================================================================
//	class UCheckBox: this is a check box reporting its changes to a UListener
//===============================================================================================

public final class UCheckBox extends JCheckBox implements ItemListener {
	private UListener mListener;
	private boolean mState;

//-----------------------------------------------------------------------------------------------

	public UCheckBox(UListener theListener, boolean theState, boolean useFocus) {
		super();
		mListener = theListener;
		setBackground(Controller.fillColor);
		// The listener must be non-null here, since the foreground colour is read from it.
		setForeground(mListener.getForeground());
		setFocusable(useFocus);
		mState = theState;
		// The initial state is set before this object starts listening, so it is never reported.
		setSelected(mState);
		addItemListener(this);
	}

//-----------------------------------------------------------------------------------------------

	public final void dispose() {
		mListener = null;
	}

//-----------------------------------------------------------------------------------------------

	public final void itemStateChanged(ItemEvent theItemEvent) {
		if (mState != isSelected()) {
			mState = isSelected();

			// After dispose the state is still tracked, but no listener is notified.
			if (mListener != null)
				mListener.checkBoxChanged(this);
		}
	}

//-----------------------------------------------------------------------------------------------
}
