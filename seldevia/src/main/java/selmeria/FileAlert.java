/*
 * Builds and shows a modal dialog that explains why an audio file was rejected. Each header
 * property appears beside the values the program accepts, and any unaccepted value is painted red.
 * The constructor decodes packed four-character codes with convert2String and derives flags for
 * WAVE, 16-bit AIFC and 32-bit AIFC files; those flags decide which rows exist and which limits
 * apply. The dialog is its own layout manager: layoutContainer places every label on a fixed
 * three-column grid, and the height set in the constructor must match the rows laid out. Pressing
 * Escape or the OK button calls dispose.
 */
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

/**
 * The class serves as its own layout manager, button listener and key listener, so these callbacks
 * share the label fields directly.
 */
public final class FileAlert extends Dialog implements LayoutManager,
	ActionListener, KeyListener {
public static final int OK=1;
public static final int CANCEL=2;

private Controller mController;
private Button  mOKButton;
private Label mMessage1Label;
private Label mMessage2Label;
/**
 * True only when the header code is "RIFF"; it adds the numeric encoding row and selects the WAVE
 * bit-size rules.
 */
private boolean mWaveFormat;
/**
 * True only for WAVE format tag 3; it narrows the accepted bit size to 32.
 */
private boolean mWaveFloat;
/**
 * True only for an AIFC file with 16 bits per sample; it requires stereo and 16 bits and adds an
 * encoding row checked against sowt and twos.
 */
private boolean mCDFormat;
/**
 * True only for an AIFC file with 32 bits per sample; it adds an encoding row checked against
 * fl32. Because bitsPerSample cannot be both 16 and 32, it is never set together with mCDFormat.
 */
private boolean mAIFCfloat;
private Label mHeaderLabel1;
private Label mHeaderLabel2;
private Label mHeaderLabel3;
private Label mFormatLabel1;
private Label mFormatLabel2;
private Label mFormatLabel3;
private Label mMissingLabel1;
private Label mMissingLabel2;
/**
 * The three encoding-row labels stay null unless one of the three format flags is set, and
 * layoutContainer touches them only under that same condition.
 */
private Label mFormatTagLabel1;
private Label mFormatTagLabel2;
private Label mFormatTagLabel3;
private Label mChannelsLabel1;
private Label mChannelsLabel2;
private Label mChannelsLabel3;
private Label mBitsLabel1;
private Label mBitsLabel2;
private Label mBitsLabel3;
private Label mRateLabel1;
private Label mRateLabel2;
private Label mRateLabel3;

/**
 * Lets the first paint move focus to the OK button once, after the window is showing.
 */
private boolean mFocusSet;

/**
 * dataHeader, dataFormat and, for AIFC, formatTag are packed four-character codes; for WAVE,
 * formatTag is a plain number. A negative channels, bitsPerSample or rate is shown as "??" without
 * colour, and a negative sizeOffset counts missing bytes.
 */
public FileAlert(Controller controller, String applicationName, String fileName, int dataHeader, 
	int dataFormat, long sizeOffset, int formatTag, int channels, int bitsPerSample, int rate, int maxRate) {
	super(controller, fileName);
	mController=controller;
	setBackground(Controller.fillColor);
	setResizable(false);
	setModal(true);
	// Creating the native peer here makes getInsets and the preferred label sizes return real
	// values before the size is computed at the end of the constructor.
	addNotify();
	addKeyListener(this);
	mOKButton=new Button(Strings.getString(Strings.DLG_OK));
	mOKButton.addActionListener(this);
	mOKButton.addKeyListener(this);
	add(mOKButton);
	mMessage1Label=new Label(applicationName+Strings.getString(Strings.DLG_MSG1));		
	add(mMessage1Label);
	mMessage2Label=new Label(Strings.getString(Strings.DLG_MSG2));		
	add(mMessage2Label);
	mHeaderLabel1=new Label(Strings.getString(Strings.DLG_HEADER));
	add(mHeaderLabel1);
	String dataName=convert2String(dataHeader);
	mHeaderLabel2=new Label(dataName);
	// Any header other than FORM or RIFF is still shown, only in red.
	if (!(dataName.equals("FORM") || dataName.equals("RIFF"))) {
		mHeaderLabel2.setForeground(Color.red);
	}
	add(mHeaderLabel2);
	if (dataName.equals("RIFF")) {
		mWaveFormat=true;
	} else {
		mWaveFormat=false;
	}
	mHeaderLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"FORM, RIFF");
	add(mHeaderLabel3);
	mFormatLabel1=new Label(Strings.getString(Strings.DLG_FORMAT));
	add(mFormatLabel1);
	String formatName=convert2String(dataFormat);
	mCDFormat=false;
	mAIFCfloat=false;
	// Only AIFC sets a CD or float flag, so plain AIFF gets no encoding row.
	if (formatName.equals("AIFC")) {
		if (bitsPerSample==16) {
			mCDFormat=true;
		}
		if (bitsPerSample==32) {
			mAIFCfloat=true;
		}
	}
	mFormatLabel2=new Label(formatName);
	if (!(formatName.equals("AIFF") || formatName.equals("AIFC") || formatName.equals("WAVE"))) {
		mFormatLabel2.setForeground(Color.red);
	}
	add(mFormatLabel2);
	mFormatLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"AIFF, AIFC, WAVE");
	add(mFormatLabel3);
	mMissingLabel1=new Label(Strings.getString(Strings.DLG_FILE_LENGTH));
	add(mMissingLabel1);
	// For example, a sizeOffset of -512 shows "512" followed by the missing-bytes text in red;
	// zero or more shows the OK text.
	if (sizeOffset<0) {
		mMissingLabel2=new Label(Long.toString(-sizeOffset)+Strings.getString(Strings.DLG_BYTES_MISSING));
		mMissingLabel2.setForeground(Color.red);
	} else {
		mMissingLabel2=new Label(Strings.getString(Strings.DLG_OK));
	}
	add(mMissingLabel2);
	mWaveFloat=false;
	if (mWaveFormat) {
		mFormatTagLabel1=new Label(Strings.getString(Strings.DLG_ENCODING));
		add(mFormatTagLabel1);
		String formatTagName;
		// Only tags 1 and 3 stay uncoloured, and any unlisted tag prints "??".
		switch (formatTag) {
		case 1:
			formatTagName="1 (PCM)";
			break;
		case 3:
			formatTagName="3 (Float)";
			mWaveFloat=true;
			break;
		case 6:
			formatTagName="6 (A-law)";
			break;
		case 7:
			formatTagName="7 (\u00ac\u00b5-law)";
			break;
		default:
			formatTagName="??";
			break;
		}
		mFormatTagLabel2=new Label(formatTagName);
		if (!(formatTag==1 || formatTag==3)) {
			mFormatTagLabel2.setForeground(Color.red);
		}
		add(mFormatTagLabel2);
		mFormatTagLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"1 (PCM), 3 (Float)");
		add(mFormatTagLabel3);
	}
	if (mCDFormat) {
		mFormatTagLabel1=new Label(Strings.getString(Strings.DLG_ENCODING));
		add(mFormatTagLabel1);
		mFormatTagLabel2=new Label(convert2String(formatTag));
		add(mFormatTagLabel2);
		// A 16-bit AIFC file passes with sowt or twos; the allowed text lists fl32 as well,
		// exactly as in the 32-bit case.
		if (!(convert2String(formatTag).equals("sowt") || convert2String(formatTag).equals("twos"))) {
			mFormatTagLabel2.setForeground(Color.red);
		}
		mFormatTagLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"sowt, twos, fl32");
		add(mFormatTagLabel3);
	}
	if (mAIFCfloat) {
		mFormatTagLabel1=new Label(Strings.getString(Strings.DLG_ENCODING));
		add(mFormatTagLabel1);
		mFormatTagLabel2=new Label(convert2String(formatTag));
		add(mFormatTagLabel2);
		if (!convert2String(formatTag).equals("fl32")) {
			mFormatTagLabel2.setForeground(Color.red);
		}
		mFormatTagLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"sowt, twos, fl32");
		add(mFormatTagLabel3);	
	}
	mChannelsLabel1=new Label(Strings.getString(Strings.DLG_CHANNELS));
	add(mChannelsLabel1);
	if (channels<0) {
		mChannelsLabel2=new Label("??");
	} else {
		mChannelsLabel2=new Label(Integer.toString(channels));
		// Mono is accepted except for 16-bit AIFC, where only 2 passes; for example, 1 channel
		// with mCDFormat set turns red.
		if (!((channels==1 && !mCDFormat) || channels==2)) {
			mChannelsLabel2.setForeground(Color.red);
		}
	}
	add(mChannelsLabel2);
	if (mCDFormat) {
		mChannelsLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"2");
	} else {
		mChannelsLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"1"+Strings.getString(Strings.DLG_OR)+"2");
	}
	add(mChannelsLabel3);
	mBitsLabel1=new Label(Strings.getString(Strings.DLG_SIZE));
	add(mBitsLabel1);
	if (bitsPerSample<0) {
		mBitsLabel2=new Label("??");
	} else {
		mBitsLabel2=new Label(Integer.toString(bitsPerSample));
		if (mWaveFormat) {
			// For WAVE, 32 bits always passes, while 16 and 24 pass only for non-float data; a
			// float file with 24 bits turns red.
			if (!((bitsPerSample==16 && !mWaveFloat) || (bitsPerSample==24 && !mWaveFloat) || bitsPerSample==32)) {
				mBitsLabel2.setForeground(Color.red);
			}
		} else {	
			// For AIFF and AIFC, 16 always passes, and 24 or 32 pass unless mCDFormat is set.
			if (!(bitsPerSample==16 || (bitsPerSample==24 && !mCDFormat) || (bitsPerSample==32 && !mCDFormat))) {
				mBitsLabel2.setForeground(Color.red);
			}
		}
	}
	add(mBitsLabel2);
	// The allowed text shows the narrowest rule that applies: 16 for CD, 32 for either float case,
	// otherwise all three sizes.
	if (mCDFormat) {
		mBitsLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"16");
	} else if (mWaveFloat || mAIFCfloat) {
		mBitsLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"32");
	} else {
		mBitsLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+"16, 24, 32");
	}
	add(mBitsLabel3);
	mRateLabel1=new Label(Strings.getString(Strings.DLG_RATE));
	add(mRateLabel1);
	if (rate<0) {
		mRateLabel2=new Label("??");
	} else {
		mRateLabel2=new Label(Integer.toString(rate));
		// A rate equal to maxRate is accepted; only a larger one is red.
		if (rate>maxRate) {
			mRateLabel2.setForeground(Color.red);
		}
	}
	add(mRateLabel2);
	mRateLabel3=new Label(Strings.getString(Strings.DLG_ALLOWED)+Strings.getString(Strings.DLG_MAXIMUM)+maxRate);
	add(mRateLabel3);
	int parentX=mController.getLocation().x;
	int parentY=mController.getLocation().y;
	int parentWidth=mController.getSize().width;
	// The width is the wider message line plus 60 and the side insets. The extra 25 of height
	// matches the additional row step that layoutContainer adds for the encoding row.
	int width=60+getInsets().left+getInsets().right+
		Math.max(mMessage1Label.getPreferredSize().width, mMessage2Label.getPreferredSize().width);
	int height=310+getInsets().top+getInsets().bottom;
	if (mWaveFormat || mCDFormat || mAIFCfloat) {
		height+=25;
	}
	// The dialog is centred horizontally on the controller and placed two top insets below its top
	// edge.
	int x=parentX+(parentWidth-width)/2;
	// The layout is installed before setSize so the resize runs layoutContainer. For a modal
	// dialog, setVisible blocks until it is disposed.
	setLayout(this);
	mFocusSet=false;
	setSize(width, height);
	setLocation(x, parentY+2*getInsets().top);
	setVisible(true);
}

/**
 * Label references are cleared before the window is released, so layoutContainer and paint must
 * not run afterward.
 */
public final void dispose() {
	mOKButton=null;
	mMessage1Label=null;
	mMessage2Label=null;
	mHeaderLabel1=null;
	mHeaderLabel2=null;
	mHeaderLabel3=null;
	mFormatLabel1=null;
	mFormatLabel2=null;
	mFormatLabel3=null;
	mMissingLabel1=null;
	mMissingLabel2=null;
	mFormatTagLabel1=null;
	mFormatTagLabel2=null;
	mFormatTagLabel3=null;
	mChannelsLabel1=null;
	mChannelsLabel2=null;
	mChannelsLabel3=null;
	mBitsLabel1=null;
	mBitsLabel2=null;
	mBitsLabel3=null;
	mRateLabel1=null;
	mRateLabel2=null;
	mRateLabel3=null;
	super.dispose();
}

public final void addLayoutComponent(String s,Component c) {
}

public final void removeLayoutComponent(Component c) {
}

/**
 * Sizes come from the explicit setSize in the constructor, so preferred and minimum sizes return
 * the shared constant.
 */
public final Dimension preferredLayoutSize(Container target) {
	return Controller.DIM0;
}

public final Dimension minimumLayoutSize(Container target) {
	return Controller.DIM0;
}

public final void layoutContainer(Container c) {
	int x;
	int y;
	int width;
	int height;
	
	// x is the value column: 60 plus the left inset plus the wider of the bits and rate captions.
	// With a left inset of 4 and captions 70 and 90 wide, x is 154 and middleX is 234.
	x=60+getInsets().left+
		Math.max(mBitsLabel1.getPreferredSize().width, mRateLabel1.getPreferredSize().width);
	// Rows are 25 apart with a 35 gap after the two message lines. Every label is 18 high and 10
	// wider than its preferred width.
	y=30;
	int spaceWidth=80;
	int middleX=x+spaceWidth;
	int spc5=Controller.getSpc5();
	width=mMessage1Label.getPreferredSize().width;
	// Both message lines are centred across the full dialog width.
	mMessage1Label.setBounds(
		(getSize().width-width)/2,
		y+getInsets().top,width+10,18);
	y+=25;
	width=mMessage2Label.getPreferredSize().width;
	mMessage2Label.setBounds(
		(getSize().width-width)/2,
		y+getInsets().top,width+10,18);
	y+=35;
	width=mHeaderLabel1.getPreferredSize().width;
	mHeaderLabel1.setBounds(
		30+getInsets().left,
		y+getInsets().top,width+10,18);
	width=mHeaderLabel2.getPreferredSize().width;
	mHeaderLabel2.setBounds(
		x,
		y+getInsets().top,width+10,18);
	width=mHeaderLabel3.getPreferredSize().width;
	mHeaderLabel3.setBounds(
		middleX,
		y+getInsets().top,width+10,18);
	y+=25;
	width=mFormatLabel1.getPreferredSize().width;
	mFormatLabel1.setBounds(
		30+getInsets().left,
		y+getInsets().top,width+10,18);
	width=mFormatLabel2.getPreferredSize().width;
	mFormatLabel2.setBounds(
		x,
		y+getInsets().top,width+10,18);
	width=mFormatLabel3.getPreferredSize().width;
	mFormatLabel3.setBounds(
		middleX,
		y+getInsets().top,width+10,18);
	y+=25;
	width=mMissingLabel1.getPreferredSize().width;
	mMissingLabel1.setBounds(
		30+getInsets().left,
		y+getInsets().top,width+10,18);
	width=mMissingLabel2.getPreferredSize().width;
	mMissingLabel2.setBounds(
		x,
		y+getInsets().top,width+10,18);
	// The file-length row has no third column. The encoding row appears between it and the
	// channels row only when a format flag created its labels.
	if (mWaveFormat || mCDFormat || mAIFCfloat) {
		y+=25;
		width=mFormatTagLabel1.getPreferredSize().width;
		mFormatTagLabel1.setBounds(
			30+getInsets().left,
			y+getInsets().top,width+10,18);
		width=mFormatTagLabel2.getPreferredSize().width;
		mFormatTagLabel2.setBounds(
			x,
			y+getInsets().top,width+10,18);
		width=mFormatTagLabel3.getPreferredSize().width;
		mFormatTagLabel3.setBounds(
			middleX,
			y+getInsets().top,width+10,18);
	}
	y+=25;
	width=mChannelsLabel1.getPreferredSize().width;
	mChannelsLabel1.setBounds(
		30+getInsets().left,
		y+getInsets().top,width+10,18);
	width=mChannelsLabel2.getPreferredSize().width;
	mChannelsLabel2.setBounds(
		x,
		y+getInsets().top,width+10,18);
	width=mChannelsLabel3.getPreferredSize().width;
	mChannelsLabel3.setBounds(
		middleX,
		y+getInsets().top,width+10,18);
	y+=25;
	width=mBitsLabel1.getPreferredSize().width;
	mBitsLabel1.setBounds(
		30+getInsets().left,
		y+getInsets().top,width+10,18);
	width=mBitsLabel2.getPreferredSize().width;
	mBitsLabel2.setBounds(
		x,
		y+getInsets().top,width+10,18);
	width=mBitsLabel3.getPreferredSize().width;
	mBitsLabel3.setBounds(
		middleX,
		y+getInsets().top,width+10,18);
	y+=25;
	width=mRateLabel1.getPreferredSize().width;
	mRateLabel1.setBounds(
		30+getInsets().left,
		y+getInsets().top,width+10,18);
	width=mRateLabel2.getPreferredSize().width;
	mRateLabel2.setBounds(
		x,
		y+getInsets().top,width+10,18);
	width=mRateLabel3.getPreferredSize().width;
	mRateLabel3.setBounds(
		middleX,
		y+getInsets().top,width+10,18);
	// The button is 95 wide and sits 30 from the right inset edge. Its top is at height minus
	// bottom inset minus 57 minus spc5, and its height is 27 plus spc5, so its bottom edge is
	// always 30 above the bottom inset.
	mOKButton.setBounds(
		getSize().width-getInsets().right-30-95,
		getSize().height-getInsets().bottom-57-spc5,
		95,
		27+spc5);
} 

public final void paint(Graphics g) {
	int width=getSize().width;
	int height=getSize().height;
	int top=getInsets().top;
	int bottom=getInsets().bottom;
	int left=getInsets().left;
	int right=getInsets().right;	
	// The box is inset 15 from each inset edge, framing the whole grid.
	mController.paintBox(g,left+15,top+15,
		width-right-15,height-bottom-15,null);
	if (!mFocusSet) {
		mFocusSet=true;
		mOKButton.requestFocus();
	}

}

public final void keyReleased(KeyEvent e) {
}

public final void keyTyped(KeyEvent e) {
}

/**
 * The key listener is attached to both the dialog and the button, so Escape closes the dialog
 * wherever focus is.
 */
public final void keyPressed(KeyEvent e) {
	if (e.getKeyCode()==KeyEvent.VK_ESCAPE) {
		dispose();
	}
}

public final void actionPerformed(ActionEvent e) {
	Object source=e.getSource();
	
	if (source==mOKButton) {
		dispose();
	} 
}

// Turns a four-character code (e.g. "RIFF") packed in an int back into text.
private String convert2String(int id) {
	// Bytes are read from high to low. For 0x52494646, the shifts of 24, 16, 8 and 0 give 0x52,
	// 0x49, 0x46 and 0x46. The 0xFF mask keeps the sign bits of a negative id out of each
	// character.
	StringBuffer buffer=new StringBuffer();
	buffer.append(new Character((char)((id>>24)&0xFF)).toString()).
		append(new Character((char)((id>>16)&0xFF)).toString()).
		append(new Character((char)((id>>8)&0xFF)).toString()).
		append(new Character((char)(id&0xFF)).toString());
	return buffer.toString();
}	

}
