package seldevia;

import java.awt.FileDialog;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import realtime.Gui;
import selmeria.Strings;

// Starts SeldeVia as a new user would, answers its file dialogs, and makes and reads the sound files the tests use.

public final class SeldeViaGui {

    // Start SeldeVia: the registration dialog's Commence Trial, then "Commence Trial?" Yes

    public static CRController start () {
        Gui.newUser ();
        Gui.main ("SeldeVia");
        Gui.waitFor (() -> Strings.getString (Strings.REG_COMMENCE), "the string table");
        Gui.click (Gui.button (Gui.window (Strings.getString (Strings.REG_LABEL1)), Strings.getString (Strings.REG_COMMENCE)));
        Gui.answer (Strings.getString (Strings.REG_COMMENCE) + "?", Strings.getString (Strings.DLG_YES));
        return Gui.frame (CRController.class);
    }

    // Accept the file the dialog now showing offers (the output file of a job)

    public static File accept () {
        FileDialog fd = dialog ();
        File offered = new File (fd.getDirectory (), fd.getFile ());
        Gui.onEdt (() -> { fd.setFile (offered.getName ()); fd.setVisible (false); });
        return offered;
    }

    private static FileDialog dialog () {
        FileDialog fd = Gui.fileDialog ();
        Gui.sleep (300);
        return fd;
    }

    // Choose a file in the file dialog now showing: the file is put in the folder the dialog shows

    public static File choose (File file) throws Exception {
        FileDialog fd = dialog ();
        File chosen = new File (fd.getDirectory (), file.getName ());
        if (file.exists () && !chosen.getCanonicalFile ().equals (file.getCanonicalFile ()))
            Files.copy (file.toPath (), chosen.toPath (), StandardCopyOption.REPLACE_EXISTING);
        Gui.onEdt (() -> { fd.setFile (file.getName ()); fd.setVisible (false); });
        return chosen;
    }

    // Type into a text field: its new text, then the key release its key listeners act on

    public static void type (java.awt.TextField field, String text) {
        Gui.onEdt (() -> {
            field.setText (text);
            field.dispatchEvent (new java.awt.event.KeyEvent (field, java.awt.event.KeyEvent.KEY_RELEASED,
                System.currentTimeMillis (), 0, java.awt.event.KeyEvent.VK_END, java.awt.event.KeyEvent.CHAR_UNDEFINED));
        });
    }

    // A tone at a quarter of full scale with single-sample clicks of half full scale at the given frames,
    // on the left channel and, one frame later, on the right

    public static int[][] toneWithClicks (int frames, int channels, float rate, int... clicks) {
        int[][] s = new int[channels][frames];
        for (int c = 0; c < channels; c++) {
            for (int i = 0; i < frames; i++)
                s[c][i] = (int) Math.round (0.25 * (1 << 23) * Math.sin (2 * Math.PI * 440 * i / rate + c));
            for (int k : clicks) s[c][k + c] += 1 << 22;
        }
        return s;
    }

    // Write 24-bit-scaled samples (±2^23) as a PCM file of the given bits, rate and type

    public static File write (File f, int[][] s, float rate, int bits, AudioFileFormat.Type type) throws Exception {
        boolean big = type == AudioFileFormat.Type.AIFF;
        int bytes = bits / 8, channels = s.length, frames = s[0].length;
        byte[] data = new byte[frames * channels * bytes];
        int p = 0;
        for (int i = 0; i < frames; i++)
            for (int c = 0; c < channels; c++) {
                int v = s[c][i] >> (24 - bits);
                for (int b = 0; b < bytes; b++)
                    data[p++] = (byte) (v >> (8 * (big ? bytes - 1 - b : b)));
            }
        AudioFormat fmt = new AudioFormat (rate, bits, channels, true, big);
        f.getParentFile ().mkdirs ();
        AudioSystem.write (new AudioInputStream (new ByteArrayInputStream (data), fmt, frames), type, f);
        return f;
    }

    // Put a MARK chunk with one marker before the sound data of an AIFF file made by write

    public static File mark (File aiff, int frame, String name) throws Exception {
        byte[] b = Files.readAllBytes (aiff.toPath ());
        int ssnd = new String (b, "ISO-8859-1").indexOf ("SSND"), n = name.length (), pad = n % 2 == 0 ? 1 : 0;
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate (b.length + 17 + n + pad);
        out.put (b, 0, ssnd).put ("MARK".getBytes ("US-ASCII")).putInt (9 + n + pad)
            .putShort ((short) 1).putShort ((short) 1).putInt (frame).put ((byte) n).put (name.getBytes ("US-ASCII"));
        if (pad == 1) out.put ((byte) 0);
        out.put (b, ssnd, b.length - ssnd).putInt (4, out.capacity () - 8);
        Files.write (aiff.toPath (), out.array ());
        return aiff;
    }

    // Read a PCM file back to 24-bit-scaled samples

    public static int[][] read (File f) throws Exception {
        AudioInputStream in = AudioSystem.getAudioInputStream (f);
        AudioFormat fmt = in.getFormat ();
        int bytes = fmt.getSampleSizeInBits () / 8, channels = fmt.getChannels ();
        byte[] data = new byte[(int) in.getFrameLength () * fmt.getFrameSize ()];
        new java.io.DataInputStream (in).readFully (data);
        in.close ();
        int frames = data.length / fmt.getFrameSize ();
        int[][] s = new int[channels][frames];
        int p = 0;
        for (int i = 0; i < frames; i++)
            for (int c = 0; c < channels; c++) {
                int v = 0;
                for (int b = 0; b < bytes; b++)
                    v |= (data[p + (fmt.isBigEndian () ? b : bytes - 1 - b)] & 255) << (8 * (3 - b));
                p += bytes;
                s[c][i] = v >> 8;
            }
        return s;
    }
}
