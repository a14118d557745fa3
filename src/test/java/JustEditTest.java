/*
 * Runs JustEdit inside AppletViewer with Host and User set, drives its AWT windows by dispatching
 * events directly, and checks what ends up on the fake FTP server. A button that opens a modal
 * dialog is pressed from its own thread, because the dialog blocks whoever pressed it. Helpers
 * poll the window list until the expected window or state appears. Every window is disposed after
 * each test, so later lookups only find the current test's windows.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Label;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.filesystem.FileEntry;

/**
 * JustEdit as its host starts it, with the page on the FTP server.
 */
class JustEditTest extends FtpServerTest {
    private static final String BANNER_START = "<!-- com.mstay.justedit.start -->";
    private static final String BANNER_END = "<!-- com.mstay.justedit.end -->";

    @AfterEach
    void closeWindows() {
	// Disposes every window, so a leftover dialog or frame cannot be picked up by the next
	// window() lookup.
	for (Window w : Window.getWindows()) w.dispose();
    }

    /**
     * Host and User always come first; each test's Name=value parameters follow them.
     */
    private static AppletViewer start(String... params) {
	String[] args = new String[params.length + 2];
	args[0] = "Host=127.0.0.1";
	args[1] = "User=webuser";
	System.arraycopy(params, 0, args, 2, params.length);
	return new AppletViewer(new JustEdit(), args);
    }

    /** The components of a type under a container, in layout order. */
    private static <T extends Component> List<T> find(Container root, Class<T> type) {
	// Walks depth first and adds a container before its children, so the list follows
	// getComponents order at each level.
	List<T> found = new ArrayList<T>();
	for (Component c : root.getComponents()) {
	    if (type.isInstance(c)) found.add(type.cast(c));
	    if (c instanceof Container) found.addAll(find((Container) c, type));
	}
	return found;
    }

    private static List<String> buttons(Container root) {
	List<String> labels = new ArrayList<String>();
	for (Button b : find(root, Button.class)) labels.add(b.getLabel());
	return labels;
    }

    private static Button button(Container root, String label) {
	for (Button b : find(root, Button.class)) {
	    if (b.getLabel().equals(label)) return b;
	}
	return null;
    }

    /** Presses a button as a click does: AWT hands its ActionEvent to action(). */
    private static void press(Container root, String label) {
	Button b = button(root, label);
	assertTrue(b.isEnabled(), label);
	// dispatchEvent runs the handler on the calling thread, so press returns only once the handler
	// is done; a modal dialog would never let it return, hence pressLater.
	b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, label));
    }

    /** Presses a button that opens a modal dialog, which blocks the presser. */
    private static void pressLater(Container root, String label) {
	new Thread(() -> press(root, label)).start();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
	// Polls up to 500 times at 20 ms, about 10 seconds, then fails with "timed out".
	for (int i = 0; !done.getAsBoolean(); i++) {
	    assertTrue(i < 500, "timed out");
	    Thread.sleep(20);
	}
    }

    private static <T extends Window> T window(Class<T> type) throws InterruptedException {
	List<T> shown = new ArrayList<T>();
	// Stops at the first poll that finds any showing window of the type and returns the first one
	// found in Window.getWindows order.
	waitFor(() -> {
	    for (Window w : Window.getWindows()) {
		if (type.isInstance(w) && w.isShowing()) shown.add(type.cast(w));
	    }
	    return !shown.isEmpty();
	});
	return shown.get(0);
    }

    /** An editor once its worker has fetched the page. */
    private static <T extends Window> T editor(Class<T> type) throws InterruptedException {
	T editor = window(type);
	// Save is used as the signal that the page has been fetched, since it is enabled only after
	// the worker finishes.
	waitFor(() -> button(editor, "Save").isEnabled());
	return editor;
    }

    /** The text of the MessageDialog shown, which is then closed with OK. */
    private static String message() throws InterruptedException {
	MessageDialog dialog = window(MessageDialog.class);
	StringBuffer text = new StringBuffer();
	// Each Label holds one line of the message; the lines are joined with newlines so tests
	// compare the whole multi-line text.
	for (Label l : find(dialog, Label.class)) text.append(l.getText()).append('\n');
	press(dialog, "OK");
	assertFalse(dialog.isShowing());
	return text.toString().trim();
    }

    private static String printed(Runnable action) {
	PrintStream out = System.out;
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	// showDocument and showStatus in AppletViewer print to System.out, so capturing it shows what
	// the applet asked the host to do; the finally block restores the stream even if the action
	// throws.
	System.setOut(new PrintStream(bytes, true));
	try {
	    action.run();
	}
	finally {
	    System.setOut(out);
	}
	return bytes.toString().trim();
    }

    /** The stored page, checked for the date stamp and the one banner. */
    private String saved() throws IOException {
	String page = read("/site/index.html").replace("\r\n", "\n");
	// Checks that the date replaced "never", that the banner ends just before </BODY>, that there
	// is at most one banner start, and that the .bak copy is gone after a good save.
	assertFalse(page.contains("-->never<"), page);
	assertTrue(page.contains(BANNER_END + "</BODY>"), page);
	assertEquals(page.indexOf(BANNER_START), page.lastIndexOf(BANNER_START), page);
	assertFalse(files.exists("/site/index.html.bak"));
	return page;
    }

    @Test
    void loginPanelFollowsTheParameters() {
	AppletViewer viewer = start("BGColor=#336699", "Pass=secret", "Path=index.html", "Label=Title");
	JustEdit applet = find(viewer, JustEdit.class).get(0);
	// BGColor as a #rrggbb string sets the applet's background.
	assertEquals(new Color(0x336699), applet.getBackground());
	// With Pass and a single Label, the panel offers Open and no HTML button.
	assertEquals(List.of("Buy It", "Open"), buttons(viewer));
	List<TextField> fields = find(viewer, TextField.class);
	assertEquals(2, fields.size());
	assertEquals("webuser", fields.get(0).getText());
	TextField password = fields.get(1);
	assertEquals('*', password.getEchoChar());
	password.setText("typed");
	// After stop, the password field holds the Pass parameter again instead of the typed text.
	applet.stop();
	assertEquals("secret", password.getText());

	viewer = start("Path=index.html");
	assertEquals(List.of("Buy It", "HTML"), buttons(viewer));
	// Without Pass the panel has three text fields instead of two.
	assertEquals(3, find(viewer, TextField.class).size());
	viewer = start("Path=index.html", "Label0=Title", "Both=true");
	// Both=true shows HTML and Open together when labels are given.
	assertEquals(List.of("Buy It", "HTML", "Open"), buttons(viewer));
	assertEquals(3, find(viewer, TextField.class).size());
	viewer = start("Label=Title");
	assertEquals(3, find(viewer, TextField.class).size());
    }

    @Test
    void buyItShowsTheOrderPage() {
	AppletViewer viewer = start();
	// Buy It makes the applet ask its host to show the order page, which AppletViewer prints.
	assertEquals("http://www.vendor.example/order.html", printed(() -> press(viewer, "Buy It")));
    }

    @Test
    void shiftClickShowsTheAppletInfo() {
	JustEdit applet = find(start(), JustEdit.class).get(0);
	assertEquals("", printed(() -> applet.dispatchEvent(
	    new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false))));
	assertEquals(applet.getAppletInfo(), printed(() -> applet.dispatchEvent(
	    new MouseEvent(applet, MouseEvent.MOUSE_PRESSED, 0, InputEvent.SHIFT_DOWN_MASK, 5, 5, 1, false))));
    }

    @Test
    void htmlEditsAndSavesTheWholePage() throws Exception {
	// The é checks that a non-ASCII character survives the fetch and store unchanged.
	String original = PAGE.replace("9 to 5", "9 to 5, caf\u00e9 open");
	((FileEntry) files.getEntry("/site/index.html")).setContents(
	    original.replace("</BODY>", BANNER_START + "old banner" + BANNER_END + "</BODY>"), "ISO-8859-1");
	AppletViewer viewer = start("Pass=secret", "Path=index.html");
	press(viewer, "HTML");
	TextEditorFrame editor = editor(TextEditorFrame.class);
	TextArea text = find(editor, TextArea.class).get(0);
	assertEquals(original, text.getText());
	// Font buttons are labelled by point size and set the text area's font to that size.
	press(editor, "10");
	assertEquals(10, text.getFont().getSize());
	press(editor, "12");
	assertEquals(12, text.getFont().getSize());

	text.setText(original.replace("Welcome", "Hello"));
	press(editor, "Save");
	// Save stores the page and closes the editor before press returns.
	assertFalse(editor.isShowing());
	String page = saved();
	assertTrue(page.contains("label=Title -->Hello<"), page);
	assertTrue(page.contains("-->9 to 5, caf\u00e9 open<"), page);
	assertFalse(page.contains("old banner"), page);
    }

    @Test
    void addInsertsALabelledSectionAtTheSelection() throws Exception {
	AppletViewer viewer = start("Pass=secret", "Path=index.html");
	press(viewer, "HTML");
	TextEditorFrame editor = editor(TextEditorFrame.class);
	TextArea text = find(editor, TextArea.class).get(0);
	int welcome = PAGE.indexOf("Welcome");
	// Add puts the new labelled section in place of the selected "Welcome", quoting the label
	// because it has a space.
	text.select(welcome, welcome + "Welcome".length());
	pressLater(editor, "Add");
	EditDialog dialog = window(EditDialog.class);
	find(dialog, TextField.class).get(0).setText("Sale note");
	find(dialog, TextField.class).get(1).setText("Half price");
	press(dialog, "OK");
	String added = PAGE.replace("Welcome",
	    "<!-- com.mstay.jep.head label=\"Sale note\" -->Half price<!-- com.mstay.jep.tail -->");
	assertEquals(added, text.getText());

	pressLater(editor, "Add");
	dialog = window(EditDialog.class);
	// With the label left empty, OK changes nothing in the text.
	find(dialog, TextField.class).get(1).setText("no label");
	press(dialog, "OK");
	assertEquals(added, text.getText());

	// Cancel closes the editor without storing, so the server copy still equals PAGE exactly.
	press(editor, "Cancel");
	assertFalse(editor.isShowing());
	assertEquals(PAGE, read("/site/index.html"));
    }

    @Test
    void openWithLabelEditsThatSectionAlone() throws Exception {
	// A single Label with Open edits only that section's text, and the save writes it back into
	// that section, leaving the others as they were.
	AppletViewer viewer = start("Pass=secret", "Path=index.html", "Label=Title");
	press(viewer, "Open");
	TextEditorFrame editor = editor(TextEditorFrame.class);
	TextArea text = find(editor, TextArea.class).get(0);
	assertEquals("Welcome", text.getText());
	text.setText("Hello");
	press(editor, "Save");
	String page = saved();
	assertTrue(page.contains("label=Title -->Hello<"), page);
	assertTrue(page.contains("label=\"Opening hours\" -->9 to 5<"), page);
    }

    @Test
    void openWithLabelsEditsAFieldPerSection() throws Exception {
	AppletViewer viewer = start("Pass=secret", "Path=index.html",
				    "Label0=Title", "Size0=20", "Label1=Opening hours", "Cols=2");
	press(viewer, "Open");
	FieldEditorDialog dialog = editor(FieldEditorDialog.class);
	List<TextField> fields = find(dialog, TextField.class);
	assertEquals("Welcome", fields.get(0).getText());
	assertEquals("9 to 5", fields.get(1).getText());
	assertEquals(20, fields.get(0).getColumns());
	assertEquals(32, fields.get(1).getColumns());
	assertEquals(fields.get(0).getY(), fields.get(1).getY());
	fields.get(0).setText("Hello");
	fields.get(1).setText("10 to 4");
	press(dialog, "Save");
	String page = saved();
	assertTrue(page.contains("label=Title -->Hello<"), page);
	assertTrue(page.contains("label=\"Opening hours\" -->10 to 4<"), page);
    }

    @Test
    void failuresShowAMessage() throws Exception {
	// Each failure maps to its own message: a refused login, then a path the server cannot send.
	press(start("Pass=wrong", "Path=index.html"), "HTML");
	assertEquals("Login failed,\ncheck name and password.", message());
	closeWindows();
	press(start("Pass=secret", "Path=missing.html"), "HTML");
	assertEquals("Transfer failed,\ncheck path info.", message());
	closeWindows();

	press(start("Pass=secret", "Path=index.html"), "HTML");
	TextEditorFrame editor = editor(TextEditorFrame.class);
	// Deleting the file on the server makes the save fail with the I/O error message, and the
	// editor then closes.
	files.delete("/site/index.html");
	pressLater(editor, "Save");
	assertEquals("The transfer could not be completed\nbecause of an I/O error.", message());
	waitFor(() -> !editor.isShowing());

	files.add(new FileEntry("/site/index.html", PAGE));
	press(start("Pass=secret", "Path=index.html"), "HTML");
	TextEditorFrame large = editor(TextEditorFrame.class);
	find(large, TextArea.class).get(0).setText(
	    PAGE.replace("</BODY>", "<P>News of the week.</P>\n".repeat(10000) + "</BODY>"));
	server.setCommandHandler("STOR", (command, session) -> {
	    session.openDataConnection();	// and the link drops before the page is sent
	    session.closeDataConnection();
	    session.sendReply(150, "Opening data connection");
	    session.sendReply(226, "Transfer complete");
	});
	pressLater(large, "Save");
	assertEquals("The transfer could not be completed\nbecause of an I/O error.", message());
	assertEquals(PAGE, read("/site/index.html.bak"));

	// A server that drops the session on connect, and later one that is stopped, both give the
	// connection-failed message.
	server.setCommandHandler("CONNECT", (command, session) -> session.close());
	press(start("Pass=secret", "Path=index.html"), "HTML");
	assertEquals("Connection failed,\ncheck host address.", message());
	closeWindows();

	server.stop();
	press(start("Pass=secret", "Path=index.html"), "HTML");
	assertEquals("Connection failed,\ncheck host address.", message());
    }
}
