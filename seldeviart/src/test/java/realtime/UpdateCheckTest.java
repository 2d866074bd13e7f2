package realtime;

import static org.junit.Assert.*;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import selmeria.Strings;

// The update check at start: a newer version on the update URL shows Ignore / Later / Website.
// The update URL's host is reached through an HTTP proxy on this machine, a JVM setting, with no code change.

public class UpdateCheckTest {

    @Test
    public void newerVersionOnTheUpdateUrlIsOffered () throws Exception {
        List<String> asked = new ArrayList<String> ();
        HttpServer server = HttpServer.create (new InetSocketAddress ("localhost", 0), 0);
        server.createContext ("/", exchange -> {
            asked.add (exchange.getRequestURI ().toString ());
            byte[] body = "9.9.9\n".getBytes ("US-ASCII");
            exchange.sendResponseHeaders (200, body.length);
            exchange.getResponseBody ().write (body);
            exchange.close ();
        });
        server.start ();
        System.setProperty ("http.proxyHost", "localhost");
        System.setProperty ("http.proxyPort", String.valueOf (server.getAddress ().getPort ()));
        try {
            RTController rt = Gui.startTrial ();
            Gui.answer ("(9.9.9)", Strings.getString (Strings.UPDATE3));
            assertEquals ("http://www.updates.example/downloads/rtv.txt", asked.get (0));
            Gui.waitFor (() -> "9.9.9".equals (rt.getUpdateVersion ()), "Ignore to keep the offered version");
        } finally {
            server.stop (0);
        }
    }
}
