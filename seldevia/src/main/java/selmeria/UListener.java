package selmeria;

import java.awt.Color;

//===============================================================================================
//	interface UListener: this is the interface for all the U elements
//===============================================================================================

public interface UListener {
	Color getForeground();							// all U-elements have this foreground color
	Color getBackground();							// all U-elements have this background color
	void checkBoxChanged(UCheckBox theCheckBox);	// a check box has been activated / deactivated
}

//===============================================================================================
