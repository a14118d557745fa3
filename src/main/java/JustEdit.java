/*
 * Applet that reads its page parameters in init, shows a username/password (and optionally path)
 * form, and on a button press opens an editor window for the entered FTP account and path. The
 * parameters choose the mode: a single Label opens a TextEditorFrame for that labelled section,
 * numbered Label0, Label1 and so on open a FieldEditorDialog, and with no label the HTML button
 * opens the whole page. The fields set in init are read later by action and stop.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class JustEdit extends Applet {
    private static final boolean ENABLED = true;
    private static final boolean ACTIVE = true;
    private static final String VERSION = "v1.0.2";
    private static final String BUILD_DATE = "2/5/99";
    // Applet parameters
    private Vector labels;
    private Color bgColor;
    private String host;
    private String user;
    private String password;
    private String path;
    private String label;
    // Layout
    private TextField userField;
    private TextField passwordField;
    private TextField pathField;
    private Button buyButton;
    private Button htmlButton;
    private Button openButton;

    public String getAppletInfo() {
        return new StringBuffer()
            .append("JustEdit Plus")
            .append(' ')
            .append(VERSION)
            .append(" by A. Author, Copyright (C) 1998-99 Example Software - ")
            .append(BUILD_DATE)
            .toString();
    }

    /**
     * Retrieves all parameters, builds the GUI.
     */
    public void init() {
	bgColor = getColorParam("BGColor", getBackground());
	this.host = getStringParam("Host", "");
	user = getStringParam("User", "");
	password = getStringParam("Pass", "");
	path = getStringParam("Path", "");
	// Label and the numbered labels exclude each other: the loop only runs when Label is absent,
	// so labels stays null whenever label is set and action opens at most one editor.
	label = getStringParam("Label", null);
	if (label == null) {
	    labels = null;
	    int i = 0;
	    while (true) {
		String s = getStringParam("Label" + i, null);
		if (s == null) break;
		// i++ runs after the name is built, so SizeN pairs with LabelN; e.g. Label0=Title,
		// Label1=Body, Size1=60 and no Label2 yield (Title, 32) and (Body, 60), and a gap in the
		// numbering ends the list.
		String sizeParam = "Size" + i++;
		int width = getIntParam(sizeParam, 32);
		if (labels == null) labels = new Vector();
		labels.addElement(new FieldSpec(s, width));
	    }
	    if (labels != null) {
		columns = getIntParam("Cols", 1);
	    }
	}
	// Both is only read when a label mode is active; otherwise both stays false.
	if (label != null || labels != null) {
	    both = getBooleanParam("Both", false);
	}

	setBackground(bgColor);
	setLayout(new BorderLayout());

	Container c1 = new Panel();
	add("Center", c1);

	GridBagLayout gbl = new GridBagLayout();
	c1.setLayout(gbl);
	GridBagConstraints gbc0 = new GridBagConstraints();
	GridBagConstraints gbc1 = new GridBagConstraints();
	gbc0.gridx = 0; gbc0.gridy = 0; gbc0.insets.right = 5;
	gbc0.anchor = GridBagConstraints.EAST;
	gbc1.gridy = 0;
	gbc1.anchor = GridBagConstraints.WEST;

	Label label = new Label("Username:", Label.RIGHT);
	gbl.setConstraints(label, gbc0);
	c1.add(label);

	userField = new TextField(16);
	gbl.setConstraints(userField, gbc1);
	c1.add(userField);
	userField.setText(this.user);
	userField.requestFocus();
	gbc0.gridy += 1; gbc1.gridy += 1;

	label = new Label("Password:", Label.RIGHT);
	gbl.setConstraints(label, gbc0);
	c1.add(label);

	passwordField = new TextField(16);
	gbl.setConstraints(passwordField, gbc1);
	c1.add(passwordField);
	passwordField.setEchoCharacter('*');
	passwordField.setText(this.password);
	// The path row appears when no label is given, when Both is true, or when the Path parameter
	// is empty; otherwise pathField stays null and action keeps the parameter path.
	if ((this.label == null && this.labels == null) ||
	    this.both || this.path.equals("")) {
	    gbc0.gridy += 1; gbc1.gridy += 1;

	    label = new Label("Path:", Label.RIGHT);
	    gbl.setConstraints(label, gbc0);
	    c1.add(label);

	    pathField = new TextField(32);
	    gbl.setConstraints(pathField, gbc1);
	    c1.add(pathField);
	    pathField.setText(this.path);
	}

	c1 = new Panel();
	add("South", c1);
	c1.setLayout(new BorderLayout());

	Panel p1 = new Panel();
	c1.add("West", p1);
	p1.setLayout(new FlowLayout(FlowLayout.LEFT));
	buyButton = new Button("Buy It");
	p1.add(buyButton);

	p1 = new Panel();
	c1.add("Center", p1);
	p1.add(new Label(new StringBuffer()
			 .append("JustEdit Plus Promotional ")
			 .append(VERSION)
			 .toString()));

	p1 = new Panel();
	c1.add("East", p1);
	p1.setLayout(new FlowLayout(FlowLayout.RIGHT));
	// The buttons follow the same rule: HTML without labels or with Both, Open with any label, so
	// with Both and a label both buttons show.
	if ((this.label == null && this.labels == null) || this.both) {
	    htmlButton = new Button("HTML");
	    p1.add(htmlButton);
	}
	if (this.label != null || this.labels != null) {
	    openButton = new Button("Open");
	    p1.add(openButton);
	}
    }

    /**
     * Restores the password field to its parameter value.
     */
    public void stop() {
	passwordField.setText(password);
    }

    /**
     * With the SHIFT key pressed, shows the applet info in the status bar.
     */
    public boolean mouseDown(Event evt, int x, int y) {
	if (evt.shiftDown()) {
	    showStatus(getAppletInfo());
	    return true;
	}
	return false;
    }

    /**
     * Navigates to the order page or opens an editor.
     */
    public boolean action(Event evt, Object arg) {
	if (evt.target == buyButton) {
	    try {
		// The second URL argument is absolute, so the document base does not change the result; a
		// malformed URL just does nothing.
		getAppletContext().showDocument(new URL(getDocumentBase(),
							"http://www.vendor.example/order.html"));
	    }
	    catch (MalformedURLException e) {
	    }
	}
	else if (evt.target == htmlButton) {
	    user = userField.getText();
	    // The typed password goes only into a local variable, leaving the password field at its
	    // parameter value for stop() to restore; user and path, in contrast, are overwritten.
	    String password = passwordField.getText();
	    if (pathField != null) path = pathField.getText();
	    new TextEditorFrame(true, host, user, password, path, null);
	}
	else if (evt.target == openButton) {
	    user = userField.getText();
	    String password = passwordField.getText();
	    if (pathField != null) path = pathField.getText();
	    if (label != null) {
		new TextEditorFrame(true, host, user, password, path, label);
	    }
	    if (labels != null) {
		new FieldEditorDialog(true, host, user, password, path, labels, columns);
	    }
	}
	else return false;
	return true;
    }

    /**
     * Returns false for local files and for pages served over HTTP
     * from one of the listed hosts.
     */
    private boolean isUnlicensedHost() {
	final String[] hostList = {
	    "www.vendor.example",
	    "www2.vendor.example",
	    "www3.vendor.example",
	    "www.justedit.vendor.example",
	    "www.partner-one.example",
	    "www.partner-two.example",
	    "www.partner-three.example",
	    "www.partner-four.example",
	    "www.partner-five.example",
	    "www.isp.example",
	    "www.isp-proxy.example"
	};

	URL url = getDocumentBase();
	// Any protocol other than file or http, such as https, counts as unlicensed; host names are
	// compared ignoring case.
	String protocol = url.getProtocol();
	if (protocol.equalsIgnoreCase("file")) {
	    return false;
	}
	else {
	    if (protocol.equalsIgnoreCase("http")) {
		String host = url.getHost();
		for (int i = 0; i < hostList.length; i++) {
		    if (host.equalsIgnoreCase(hostList[i])) {
			return false;
		    }
		}
		return true;
	    }
	    else {
		return true;
	    }
	}
    }

    /**
     * Retrieves string parameter.
     */
    private String getStringParam(String name, String defaultValue) {
	String param = getParameter(name);
	if (param == null) {
	    param = defaultValue;
	}
	return param;
    }

    /**
     * Retrieves boolean parameter.
     */
    private boolean getBooleanParam(String name, boolean defaultValue) {
	String param = getParameter(name);
	if (param == null) {
	    return defaultValue;
	}
	// Any value other than true in any case, such as yes or 1, gives false.
	return param.equalsIgnoreCase("true");
    }

    /**
     * Retrieves integer parameter.
     */
    private int getIntParam(String name, int defaultValue) {
	String param = getParameter(name);
	if (param == null) {
	    return defaultValue;
	}
	try {
	    // Non-numeric text such as 12px falls back to the default instead of failing.
	    return Integer.parseInt(param);
	}
	catch (NumberFormatException e) {
	    return defaultValue;
	}
    }

    /**
     * Retrieves Color parameter as a hex RGB value.
     */
    private Color getColorParam(String name, Color defaultColor) {
	String param = getParameter(name);
	if (param == null) {
	    return defaultColor;
	}
	// A value like #FF8800 or FF8800 becomes 0xFF8800; an empty or non-hex value, or one too large
	// for an int, gives the default.
	if (param.startsWith("#")) {
	    try {
		param = param.substring(1);
	    }
	    catch (StringIndexOutOfBoundsException e) {
		return defaultColor;
	    }
	}
	try {
	    return new Color(Integer.parseInt(param, 16));
	}
	catch (NumberFormatException e) {
	    return defaultColor;
	}
    }


    // Tuning knobs
    private boolean both = false;
    /**
     * Only set in init when numbered labels exist; otherwise it stays 0, which does not matter
     * because it is only passed to FieldEditorDialog in that mode.
     */
    private int columns;
}
