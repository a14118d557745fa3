/*
 * Stand-in for the browser's Java plug-in that hosted the JustEdit applet;
 * it is not part of JustEdit. It takes the applet's parameters as
 * Name=value arguments (names matched without regard to case, as in an
 * APPLET tag), is the applet's stub and context, shows the applet in a
 * Frame and calls init() and start(); closing the Frame calls stop() and
 * destroy() and exits. Standard output is its address and status bar.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

@SuppressWarnings({"removal", "deprecation", "unchecked"})
public class AppletViewer extends Frame implements AppletStub, AppletContext {
    private Hashtable params = new Hashtable();

    public static void main(String[] args) {
	new AppletViewer(new JustEdit(), args);
    }

    public AppletViewer(Applet applet, String[] args) {
	super("JustEdit Plus");
	for (int i = 0; i < args.length; i++) {
	    int eq = args[i].indexOf('=');
	    if (eq > 0) {
		params.put(args[i].substring(0, eq).toLowerCase(), args[i].substring(eq + 1));
	    }
	}
	applet.setStub(this);
	add("Center", applet);
	applet.init();
	pack();
	show();
	applet.start();
	// A listener, not handleEvent: once a text field has the window's
	// input method, the window no longer gets 1.0 events.
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		applet.stop();
		applet.destroy();
		dispose();
		System.exit(0);
	    }
	});
    }

    // AppletStub

    public boolean isActive() {
	return true;
    }

    public URL getDocumentBase() {
	try {
	    return new File("").getAbsoluteFile().toURI().toURL();
	}
	catch (MalformedURLException e) {
	    return null;
	}
    }

    public URL getCodeBase() {
	return null;
    }

    public String getParameter(String name) {
	return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
	return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public void showDocument(URL url) {
	System.out.println(url);
    }

    public void showDocument(URL url, String target) {
    }

    public void showStatus(String status) {
	System.out.println(status);
    }

    public AudioClip getAudioClip(URL url) {
	return null;
    }

    public Image getImage(URL url) {
	return null;
    }

    public Applet getApplet(String name) {
	return null;
    }

    public Enumeration getApplets() {
	return null;
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
	return null;
    }

    public Iterator getStreamKeys() {
	return null;
    }
}
