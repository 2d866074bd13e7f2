package seldevia;

import static org.junit.Assert.*;
import static seldevia.ReviewGui.*;

import java.awt.EventQueue;
import java.awt.Label;
import java.awt.MenuItem;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JSlider;

import org.junit.Test;

import realtime.Gui;
import selmeria.DisplayBase;
import selmeria.Strings;

// The view at a manual repair stop, in Stereo>Mono mode so that Alt has a merged view to show.

public class ViewTest {

    @Test
    public void zoomScaleSlidersAndAltAtAStop () throws Exception {
        CRController c = ReviewGui.start ("view", true, 12000);
        Process p = at (c, 12000);
        Display d = Gui.field (c, "mDisplay");
        int frame = d.getDisplayFrame ();
        assertArrayEquals (Gui.<int[]>field (p, "mLinfo"), Gui.<int[]>field (p, "mRinfo"));

        // zoom by the View menu and by the display's slider; the stop stays in the centre
        MenuItem[] zoom = Gui.field (Gui.field (c, "mMenus"), "mScaleItem");
        Gui.click (zoom[8]);
        Gui.waitFor (() -> d.getDisplayLength () == 256 * d.getWidth (), "256:1");
        Gui.onEdt (() -> Gui.<JSlider>field (d, "mScaleControl").setValue (3));
        Gui.waitFor (() -> d.getDisplayLength () == 8 * d.getWidth (), "8:1");
        Gui.click (zoom[0]);
        Gui.waitFor (() -> d.getDisplayLength () == d.getWidth (), "1:1");
        assertEquals (frame, d.getDisplayFrame ());

        // the scale sliders turn auto scale off (with a note) and show their level; the box turns it on again
        JSlider left = Gui.field (c, "mLeftScaleControl"), right = Gui.field (c, "mRightScaleControl");
        EventQueue.invokeLater (() -> left.setValue (80));
        answerDontShow (Strings.getString (Strings.DLG_AUTO_SCALE), Strings.getString (Strings.DLG_OK));
        Gui.onEdt (() -> right.setValue (70));
        assertFalse (c.getAutoScale ());
        assertEquals (-10, c.getLeftScale ());
        assertEquals ("-20dB", Gui.<Label>field (c, "mRightScaleLabel").getText ());
        Gui.onEdt (() -> Gui.<AbstractButton>field (c, "mAutoScaleCkbx").doClick ());
        assertTrue (c.getAutoScale ());

        // holding Alt draws the balance of the merged channels
        key (d, KeyEvent.VK_ALT, 0);
        assertTrue (greens (d) > 0);
        EventQueue.invokeLater (() -> d.dispatchEvent (new KeyEvent (d, KeyEvent.KEY_RELEASED, System.currentTimeMillis (), 0,
            KeyEvent.VK_ALT, KeyEvent.CHAR_UNDEFINED)));
        flush ();
        assertEquals (0, greens (d));
    }

    // Pixels of the merged view's balance colour in the display as painted now

    static int greens (Display d) {
        BufferedImage image = new BufferedImage (d.getWidth (), d.getHeight (), BufferedImage.TYPE_INT_RGB);
        Gui.onEdt (() -> d.paintPanel (image.getGraphics ()));
        int n = 0;
        for (int x = 0; x < image.getWidth (); x++)
            for (int y = 0; y < image.getHeight (); y++)
                if (image.getRGB (x, y) == DisplayBase.lightGreen.getRGB ()) n++;
        return n;
    }
}
