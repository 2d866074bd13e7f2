/*
 * Draws a stereo level meter in an AWT panel. display() smooths the left and right levels and asks
 * for a repaint, and paint() renders through an off-screen buffer that keeps its contents between
 * paints. A prebuilt colour-gradient strip image is copied into the buffer only when a blank must
 * narrow. Otherwise just the wider blanks are cleared. The top third shows the left channel, the
 * bottom third the right, and the middle third a scale.
 */
package realtime;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

/**	<p>This class provides support for drawing a level meter into a panel.</p>
*/
public class LevelMeter extends Panel {

    // Color components for indicator strip
	private static int 	red1 = 64;
	private static int 	green1 = 0;
	private static int 	blue1 = 255;
    private static int 	red2 = 0;
	private static int 	green2 = 96;
	private static int 	blue2 = 160;
    private static int 	red3 = 0;
	private static int 	green3 = 255;
	private static int 	blue3 = 0;
    private static int 	red4 = 255;
	private static int 	green4 = 255;
	private static int 	blue4 = 0;
    private static int 	red5 = 255;
	private static int 	green5 = 0;
	private static int 	blue5 = 0;
	
	// Dimension of drawable area of last paint
	private int		mWidth = 0;
	private int		mHeight = 0;
	
	// Backing images and associated variables
	private Image 		mIndicatorImage;
	private Graphics	mIndicatorGraphics = null;
	private Image 		mBufferImage;
	private Graphics	mBufferGraphics = null;

	/**
	 * Blank widths last cleared into the buffer; paintPanel compares new blanks with these to
	 * decide whether the strip must be copied again.
	 */
	private int			mLeftBlank = 0;
	private int			mRightBlank = 0;
	/**
	 * A tiny positive start keeps Math.log finite, and at this level the computed blank is clamped
	 * to mWidth-2, leaving the bar empty.
	 */
	private double 		mLeftLevel = 0.0000001;
	private double 		mRightLevel = 0.0000001;

	// Constructor
	public LevelMeter() {
		super();
		setBackground(RTController.fillColor);
	}

	/**
	 * Rising input is taken at once, while falling input decays 4% toward the new value per call,
	 * so from 1.0 with zero input the level is 0.96 after one call and about 0.29 after 30.
	 */
	public final void display(double leftLevel, double rightLevel) {
		if (leftLevel > mLeftLevel) mLeftLevel = leftLevel;
		else mLeftLevel = 0.96*mLeftLevel + 0.04*leftLevel;
		if (rightLevel > mRightLevel) mRightLevel = rightLevel;
		else mRightLevel = 0.96*mRightLevel + 0.04*rightLevel;
 		repaint();
	}

	public final void reset() {
		mLeftLevel = 0.0000001;
		mRightLevel = 0.0000001;
 		repaint();
	}
	
	// Perform actual drawing of panel contents
	public final void paint(Graphics g) {
		// Backing images are rebuilt only when the size differs from the last paint, which
		// includes the first paint of a non-empty panel.
		if (mWidth != getSize().width || mHeight != getSize().height) {
			mWidth = getSize().width;
			mHeight = getSize().height;
			try {
				if (mBufferGraphics != null) mBufferGraphics.dispose();
				mBufferImage = createImage(mWidth, mHeight);
				mBufferGraphics = mBufferImage.getGraphics();
			} catch (OutOfMemoryError e) {
				// In case of resize failure, draw directly into the supplied Graphics context
				mBufferGraphics = null;
			}
			try {
				if (mIndicatorGraphics != null) mIndicatorGraphics.dispose();
				mIndicatorImage = createImage(mWidth, mHeight);
				mIndicatorGraphics = mIndicatorImage.getGraphics();
				paintIndicatorStrip(mIndicatorGraphics);
				// Both are set above the largest possible blank of mWidth-2, so the next
				// paintPanel takes the copy branch and lays the fresh strip into the buffer.
				mLeftBlank = mWidth;
				mRightBlank = mWidth;
			} catch (OutOfMemoryError e) {
				// In case of resize failure, paint the strip directly each time
				mIndicatorGraphics = null;
			}
		}
		if (mBufferGraphics != null) {
			paintPanel(mBufferGraphics);
			g.drawImage(mBufferImage, 0, 0, this);
		} else {
			paintPanel(g);
		}
	}

	private void paintPanel(Graphics g) {
		g.setColor(Color.black);
		g.drawRect(0, 0, mWidth-1, mHeight-1);
		// Blank width grows with -ln(level): with mWidth 300 and level 0.1, 300*0.1443*2.303
		// truncates to 99, so roughly the rightmost third stays dark; results are clamped to
		// 0..mWidth-2.
		int leftBlank = Math.max(Math.min(-(int)(mWidth*0.1443*Math.log(mLeftLevel)), mWidth-2), 0);
		int rightBlank = Math.max(Math.min(-(int)(mWidth*0.1443*Math.log(mRightLevel)), mWidth-2), 0);
		if (mIndicatorGraphics != null) {
			// Copy indicator strip image to buffer when the levels have risen
			if (leftBlank >= mLeftBlank && rightBlank >= mRightBlank) {
				// No blank narrowed, so the buffer already holds the strip and only the wider
				// areas need clearing below.
				mLeftBlank = leftBlank;
				mRightBlank = rightBlank;
			} else {
				g.drawImage(mIndicatorImage, 0, 0, this);
				mLeftBlank = 0;
				mRightBlank = 0;
			}
		} else {
			// Need to paint strip directly in buffer
			paintIndicatorStrip(g);
		}
		// Blanks are cleared from the right inner edge leftwards.
		g.clearRect(mWidth-leftBlank-1, 1, leftBlank, mHeight/3-1);
		g.clearRect(mWidth-rightBlank-1, 2*mHeight/3+1, rightBlank, mHeight/3-1);
	}

	private void paintIndicatorStrip(Graphics g) {
		// Four gradient segments span the first third, second third, fifth sixth and last sixth.
		// Multiplying before dividing keeps integer precision, e.g. mWidth 300 and i 50 give red
		// 3*50*(0-64)/300+64 = 32.
		for (int i = 1; i <= mWidth/3; i++) {
			int _red = 3 * i * (red2-red1) / mWidth + red1;
			int _green = 3 * i * (green2-green1) / mWidth + green1;
			int _blue = 3 * i * (blue2-blue1) / mWidth + blue1;
			g.setColor(new Color(_red, _green, _blue));
			g.drawLine(i, 1, i, mHeight-2);
		}
		for (int i = 0; i <= mWidth/3; i++) {
			int _red = 3 * i * (red3-red2) / mWidth + red2;
			int _green = 3 * i * (green3-green2) / mWidth + green2;
			int _blue = 3 * i * (blue3-blue2) / mWidth + blue2;
			g.setColor(new Color(_red, _green, _blue));
			g.drawLine(i+mWidth/3, 1, i+mWidth/3, mHeight-2);
		}
		for (int i = 0; i <= mWidth/6; i++) {
			int _red = 6 * i * (red4-red3) / mWidth + red3;
			int _green = 6 * i * (green4-green3) / mWidth + green3;
			int _blue = 6 * i * (blue4-blue3) / mWidth + blue3;
			g.setColor(new Color(_red, _green, _blue));
			g.drawLine(i+2*mWidth/3, 1, i+2*mWidth/3, mHeight-2);
		}
		for (int i = 0; i <= mWidth/6; i++) {
			// Keeps the last segment's columns left of mWidth, since i = mWidth/6 can reach the
			// right edge.
			if (i+5*mWidth/6 < mWidth) {
				int _red = 6 * i * (red5-red4) / mWidth + red4;
				int _green = 6 * i * (green5-green4) / mWidth + green4;
				int _blue = 6 * i * (blue5-blue4) / mWidth + blue4;
				g.setColor(new Color(_red, _green, _blue));
				g.drawLine(i+5*mWidth/6, 1, i+5*mWidth/6, mHeight-2);
			}
		}
		// The middle third is cleared for the scale, with ticks at each fifth of the width
		// labelled from -60dB to -12.
		g.clearRect(1, mHeight/3, mWidth-2, mHeight/3);
		g.setColor(Color.black);
		g.drawRect(0, 0, mWidth-1, mHeight-1);
		g.drawLine(0, mHeight/3, mWidth-1, mHeight/3);
		g.drawLine(0, 2*mHeight/3, mWidth-1, 2*mHeight/3);
		g.setColor(Color.darkGray);
		g.drawLine(mWidth/5, mHeight/3+2, mWidth/5, 2*mHeight/3-2);
		g.drawLine(2*mWidth/5, mHeight/3+2, 2*mWidth/5, 2*mHeight/3-2);
		g.drawLine(3*mWidth/5, mHeight/3+2, 3*mWidth/5, 2*mHeight/3-2);
		g.drawLine(4*mWidth/5, mHeight/3+2, 4*mWidth/5, 2*mHeight/3-2);
		g.drawString("-60dB", 3, 2*mHeight/3-3);
		g.drawString("-48", mWidth/5+3, 2*mHeight/3-3);
		g.drawString("-36", 2*mWidth/5+3, 2*mHeight/3-3);
		g.drawString("-24", 3*mWidth/5+3, 2*mHeight/3-3);
		g.drawString("-12", 4*mWidth/5+3, 2*mHeight/3-3);
	}
}
