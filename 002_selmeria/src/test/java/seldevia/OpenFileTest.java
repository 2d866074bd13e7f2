package seldevia;

import static org.junit.Assert.*;

import java.io.File;

import javax.sound.sampled.AudioFileFormat;

import org.junit.Test;

import realtime.Gui;
import selmeria.Strings;

public class OpenFileTest {

    @Test
    public void openThroughTheFileDialogReachesTheReadyState () throws Exception {
        CRController c = SeldeViaGui.start ();
        assertTrue (c.getTitle (), c.getTitle ().contains ("22"));
        File in = SeldeViaGui.write (new File ("tone16.wav").getAbsoluteFile (),
            SeldeViaGui.toneWithClicks (44100, 2, 44100, 1000, 20000), 44100, 16, AudioFileFormat.Type.WAVE);
        Gui.click (Gui.button (c, Strings.getString (3)));
        SeldeViaGui.choose (in);
        File out = SeldeViaGui.accept ();
        assertEquals (new File (in.getParentFile (), "tone16-cr.wav").getCanonicalPath (), out.getCanonicalPath ());
        Gui.waitFor (() -> c.getTitle ().startsWith ("tone16 (0:01:000/44.100kHz/16bit)"), "the title of the opened file");
    }
}
