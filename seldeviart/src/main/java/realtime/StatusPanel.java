/*
 * Draws a vertical level meter whose coloured strip fills upward from the bottom in proportion to
 * a smoothed fraction. The strip is drawn once into an indicator image and cached. Each paint
 * copies the image into an off-screen buffer and then blanks the top rows so that only the filled
 * height shows. Both images are rebuilt whenever the panel is resized, and if memory runs out the
 * panel paints straight to the screen instead.
 */
package realtime;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

// A StatusPanel is used to indicate the proportion
// of samples that have been marked or repaired.

public class StatusPanel extends Panel {

    // Variables ...

    static private int red1 = 0x40, red2 = 0x0, red3 = 0x0, red4 = 0xFF, red5 = 0xFF;
    /**
     * These are five colour stops, from bottom to top: dark blue, teal, green, yellow and red.
     * Each quarter of the strip blends between two neighbouring stops.
     */
    static private int green1 = 0x00, green2 = 0x60, green3 = 0xFF, green4 = 0xFF, green5 = 0x00;
    static private int blue1 = 0xFF, blue2 = 0xA0, blue3 = 0x00, blue4 = 0x00, blue5 = 0x00;

    private int mWidth = 0, mHeight = 0;
    private Image mIndicatorImage;
    private Graphics mIndicatorGraphics = null;
    private Image mBufferImage;
    private Graphics mBufferGraphics = null;
    /**
     * This is the height of the blanked band last drawn over the buffered strip. It is set to
     * mHeight after a rebuild so that the next paint redraws the whole strip.
     */
    private int mBlank = 0;
    private double mFraction = 0.0;

    // Constructor ...

    public StatusPanel() {
        this.setBackground(RTController.fillColor);
    }

    // Set the repair ratio ...

    public final void display(double fraction) {
        // Rises jump straight to the new value, but falls decay gently. For example, with an old
        // value of 0.5 and a new one of 0.0, the result is 0.98*0.5 = 0.49.
        if (fraction > mFraction) mFraction = fraction;
        else mFraction = 0.98*mFraction + 0.02*fraction;
        repaint();
    }

    // Reset the display ...

    public final void reset() {
        mFraction = 0.0;
        repaint();
    }

    // Paint the status panel ...

    public final void paint(Graphics g) {

        // Create the image buffers if necessary ...

        if ((mWidth != this.getSize().width) || (mHeight != this.getSize().height)) {
            mWidth = this.getSize().width;
            mHeight = this.getSize().height;

            try {
                if (mBufferGraphics != null) mBufferGraphics.dispose();
                mBufferImage = this.createImage(mWidth, mHeight);
                mBufferGraphics = mBufferImage.getGraphics();
            } catch (OutOfMemoryError e) {
                mBufferGraphics = null;
            }

            try {
                if (mIndicatorGraphics != null) mIndicatorGraphics.dispose();
                mIndicatorImage = this.createImage(mWidth, mHeight);
                mIndicatorGraphics = mIndicatorImage.getGraphics();
                paintIndicatorStrip(mIndicatorGraphics);
                // Because the blanked band can be at most mHeight - 2 rows, it is always smaller
                // than mHeight. The strip is therefore copied into the fresh buffer on the next
                // paintPanel.
                mBlank = mHeight;
            } catch (OutOfMemoryError e) {
                mIndicatorGraphics = null;
            }
        }

        // Paint the panel ...

        if (mBufferGraphics != null) {
            paintPanel(mBufferGraphics);
            g.drawImage(mBufferImage, 0, 0, this);
        } else {
            paintPanel(g);
        }
    }

    private void paintPanel(Graphics g) {
        int line;

        // Paint the border ...

        g.setColor(Color.black);
        g.drawRect(0, 0, mWidth - 1, mHeight - 1);

        // Paint the inside of the panel ...

        line = Math.max(Math.min((int) (mHeight*(1.0 - mFraction)), mHeight - 2), 0);
        if (mIndicatorGraphics != null) {
            // A smaller blank means the meter has risen, so the strip is copied back over the
            // buffer and then re-blanked. When the blank is the same or larger, clearing more rows
            // of the old buffer is enough.
            if (line < mBlank) {
                g.drawImage(mIndicatorImage, 0, 0, this);
                mBlank = 0;
            } else {
                mBlank = line;
            }
        } else {
            paintIndicatorStrip(g);
        }
        // clearRect fills the area with the background colour.
        g.clearRect(1, 1, mWidth - 2, line);
    }

    private void paintIndicatorStrip(Graphics g) {
        int i, h, red, green, blue;

        // Paint the strip in graduated color shades from blue through green and yellow to red ...

        for (i = 1; i <= mHeight/4; i++) {
            // Integer interpolation across one quarter. For example, with mHeight = 100 and i =
            // 25, red = 0x40 + (100*-0x40)/100 = 0, which reaches the next stop.
            red = red1 + (4*i*(red2 - red1))/mHeight;
            green = green1 + (4*i*(green2 - green1))/mHeight;
            blue = blue1 + (4*i*(blue2 - blue1))/mHeight;
            g.setColor(new Color(red, green, blue));
            g.drawLine(1, mHeight - i, mWidth - 2, mHeight - i);
        }

        for (i = 0; i <= mHeight/4; i++) {
            red = red2 + (4*i*(red3 - red2))/mHeight;
            green = green2 + (4*i*(green3 - green2))/mHeight;
            blue = blue2 + (4*i*(blue3 - blue2))/mHeight;
            g.setColor(new Color(red, green, blue));
            h = (3*mHeight/4) - i;
            g.drawLine(1, h, mWidth - 2, h);
        }

        for (i = 0; i <= mHeight/4; i++) {
            red = red3 + (4*i*(red4 - red3))/mHeight;
            green = green3 + (4*i*(green4 - green3))/mHeight;
            blue = blue3 + (4*i*(blue4 - blue3))/mHeight;
            g.setColor(new Color(red, green, blue));
            h = (mHeight/2) - i;
            g.drawLine(1, h, mWidth - 2, h);
        }

        // The last band blends from yellow to red toward the top of the strip, and rows are drawn
        // only while 3*mHeight/4 + i < mHeight.
        for (i = 0; i < mHeight/4; i++) {
            if ((3*mHeight/4) + i < mHeight) {
                red = red4 + (4*i*(red5 - red4))/mHeight;
                green = green4 + (4*i*(green5 - green4))/mHeight;
                blue = blue4 + (4*i*(blue5 - blue4))/mHeight;
                g.setColor(new Color(red, green, blue));
                h = (mHeight/4) - i;
                g.drawLine(1, h, mWidth - 2, h);
            }
        }

        // Paint the border ...

        g.setColor(Color.black);
        g.drawRect(0, 0, mWidth - 1, mHeight - 1);
    }

}
