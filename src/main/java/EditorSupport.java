/*
 * Rewrites HTML page text around marker comments and moves pages over FTP. Each marker method
 * walks the page tag by tag with an HtmlTokenizer, keeps a state number for whether it is inside
 * HTML (and BODY), and cuts or splices at a tag's start or end offset, returning s unchanged (or
 * "" for a read) when nothing matches. downloadPage and uploadPage take FtpClient through connect,
 * login, ASCII mode, transfer and disconnect, reporting failures in a MessageDialog.
 */
import java.awt.Frame;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringBufferInputStream;
import java.util.Date;

public class EditorSupport {
    public static String getLabelSection(String s, String label) {
	return editLabelSection(s, label, null);
    }

    /**
     * With section null, returns the text between the head marker whose label matches (ignoring
     * case) and the next tail marker, or "" if there is none; otherwise returns s with that text
     * replaced, or s unchanged. The markers stay in place and are only recognised between HTML and
     * /HTML tags.
     */
    public static String editLabelSection(String s, String label,
				   String section) {
	int state = 0;
	int mark = -1;
	HtmlTokenizer tk = new HtmlTokenizer(s);
	while (tk.seekTag()) {
	    // pos is the offset of this tag's '<'; once readTag returns, tk stands just past its '>'.
	    int pos = tk.getPosition();
	    String token = tk.readTag().nextToken();
	    if (state == 0 && token.equalsIgnoreCase("HTML")) {
		state = 1;
	    }
	    else if (state == 1 && token.equalsIgnoreCase("/HTML")) {
		state = 0;
	    }
	    else if (state == 1 && token.toLowerCase().startsWith("!-- com.mstay.jep.")) {
		// skip the "!-- com.mstay.jep." prefix
		HtmlTokenizer tk2 = new HtmlTokenizer(token.substring(18));
		token = tk2.nextToken();
		if (token.equalsIgnoreCase("head")) {
		    while (tk2.hasMore()) {
			String name = tk2.readName();
			String value = tk2.readValue();
			if (name.equalsIgnoreCase("LABEL")) {
			    if (value.equalsIgnoreCase(label)) {
				// The section starts right after the head marker's '>'; for a head with label=a,
				// then old, then a tail marker, read mode returns old and edit mode with new puts
				// new in its place.
				mark = tk.getPosition();
			    }
			    break;
			}
		    }
		}
		else if (mark != -1 && token.equalsIgnoreCase("tail")) {
		    String result;
		    if (section == null) {
			result = s.substring(mark, pos);
		    }
		    else {
			result = new StringBuffer()
			    .append(s.substring(0, mark))
			    .append(section)
			    .append(s.substring(pos))
			    .toString();
		    }
		    return result;
		}
	    }
	}
	if (section == null) {
	    return "";
	}
	else {
	    return s;
	}
    }

    /**
     * Replaces whatever lies between a date marker and the following tail marker (inside HTML)
     * with the current Date.toString(), keeping both markers; the method returns at the first such
     * tail, and without one s comes back unchanged.
     */
    public static String stampDate(String s) {
	int state = 0;
	int mark = -1;
	HtmlTokenizer tk = new HtmlTokenizer(s);
	while (tk.seekTag()) {
	    int pos = tk.getPosition();
	    String token = tk.readTag().nextToken();
	    if (state == 0 && token.equalsIgnoreCase("HTML")) {
		state = 1;
	    }
	    else if (state == 1 && token.equalsIgnoreCase("/HTML")) {
		state = 0;
	    }
	    else if (state == 1 &&
		     token.equalsIgnoreCase("!-- com.mstay.jep.date --")) {
		mark = tk.getPosition();
	    }
	    else if (state == 1 && mark != -1 &&
		     token.equalsIgnoreCase("!-- com.mstay.jep.tail --")) {
		Date now = new Date();
		String result = new StringBuffer()
		    .append(s.substring(0, mark))
		    .append(now.toString())
		    .append(s.substring(pos))
		    .toString();
		return result;
	    }
	}
	return s;
    }

    public static String removeEditorSection(String s) {
	// state: 0 outside HTML, 1 inside HTML, 2 inside BODY
	int state = 0;
	int mark = -1;
	HtmlTokenizer tk = new HtmlTokenizer(s);
	while (tk.seekTag()) {
	    int pos = tk.getPosition();
	    String token = tk.readTag().nextToken();
	    if (state == 0 && token.equalsIgnoreCase("HTML")) {
		state = 1;
	    }
	    else if (state == 1 && token.equalsIgnoreCase("/HTML")) {
		state = 0;
	    }
	    else if (state == 1 && token.equalsIgnoreCase("BODY")) {
		state = 2;
	    }
	    else if (state == 2 && token.equalsIgnoreCase("/BODY")) {
		state = 1;
	    }
	    else if (state == 2 &&
		     token.equalsIgnoreCase("!-- com.mstay.justedit.start --")) {
		// Unlike label sections, the cut runs from the start marker's '<' to past the end marker's
		// '>', so the markers go too; only the first such block inside BODY is removed.
		mark = pos;
	    }
	    else if (state == 2 && mark != -1 &&
		     token.equalsIgnoreCase("!-- com.mstay.justedit.end --")) {
		String result = new StringBuffer()
		    .append(s.substring(0, mark))
		    .append(s.substring(tk.getPosition()))
		    .toString();
		return result;
	    }
	}
	return s;
    }

    public static String insertBanner(String s) {
	int state = 0;
	HtmlTokenizer tk = new HtmlTokenizer(s);
	while (tk.seekTag()) {
	    int pos = tk.getPosition();
	    String token = tk.readTag().nextToken();
	    if (state == 0 && token.equalsIgnoreCase("HTML")) {
		state = 1;
	    }
	    else if (state == 1 && token.equalsIgnoreCase("/HTML")) {
		state = 0;
	    }
	    else if (state == 1 && token.equalsIgnoreCase("BODY")) {
		state = 2;
	    }
	    else if (state == 2 && token.equalsIgnoreCase("/BODY")) {
		// Inserts a fixed promotional block, wrapped in the start and end markers that
		// removeEditorSection cuts, just before the first /BODY tag found inside HTML and BODY;
		// pages without that structure come back unchanged.
		String code = new StringBuffer()
		    .append("<!-- com.mstay.justedit.start -->")
		    .append("<br clear=all><center>")
		    .append("<a href=\"http://www.vendor.example/je10_ab1.html\"><img src=\"http://www.vendor.example/je.gif\" alt=\"JustEdit\"></a><br>")
		    .append("<font size=2>I edited this page directly in my browser using <strong>JustEdit</strong>&#153;. ")
		    .append("<a href=\"http://www.vendor.example/justedit_promo/\"><strong>Download</strong></a> your free copy now!</font>")
		    .append("</center>")
		    .append("<!-- com.mstay.justedit.end -->")
		    .toString();
		String result = new StringBuffer()
		    .append(s.substring(0, pos))
		    .append(code)
		    .append(s.substring(pos))
		    .toString();
		return result;
	    }
	}
	return s;
    }

    /**
     * Returns the file's lines each ended by '\n' (so CRLF becomes LF and the result ends with
     * '\n'), or null on failure; an empty file gives "" instead. Failures after connecting try a
     * disconnect, ignoring its error, before the message.
     */
    public static String downloadPage(Frame frame, String host, String uid,
			       String pass, String path) {
	StringBuffer sb = new StringBuffer();
	FtpClient ftp = new FtpClient();
	try {
	    ftp.connect(host);
	}
	catch (IOException e) {
	    new MessageDialog(frame, "Connection failed,\ncheck host address.");
	    return null;
	}
	try {
	    ftp.login(uid, pass);
	}
	catch (IOException e) {
	    try {
		ftp.disconnect();
	    }
	    catch (IOException e1) {
	    }
	    new MessageDialog(frame, "Login failed,\ncheck name and password.");
	    return null;
	}
	try {
	    ftp.setAsciiMode();
	}
	catch (IOException e) {
	    try {
		ftp.disconnect();
	    }
	    catch (IOException e1) {
	    }
	    new MessageDialog(frame, "I/O error,\ntry again.");
	    return null;
	}
	try {
	    DataInputStream in =
		new DataInputStream(new BufferedInputStream(ftp.retrieveFile(path)));
	    String line;
	    while ((line = in.readLine()) != null) {
		sb.append(line).append('\n');
	    }
	    in.close();
	}
	catch (IOException e) {
	    try {
		ftp.disconnect();
	    }
	    catch (IOException e1) {
	    }
	    new MessageDialog(frame, "Transfer failed,\ncheck path info.");
	    return null;
	}
	try {
	    ftp.finishRetrieve();
	}
	catch (IOException e) {
	    try {
		ftp.disconnect();
	    }
	    catch (IOException e1) {
	    }
	    new MessageDialog(frame, "I/O error,\ntry again.");
	    return null;
	}
	try {
	    ftp.disconnect();
	}
	catch (IOException e) {
	    new MessageDialog(frame, "I/O error,\ntry again.");
	    return null;
	}
	return sb.toString();
    }

    public static void uploadPage(Frame frame, String host, String uid,
			   String pass, String path, String page) {
	FtpClient ftp = new FtpClient();
	try {
	    ftp.connect(host);
	}
	catch (IOException e) {
	    new MessageDialog(frame, "Connection failed,\ncheck host address.");
	    return;
	}
	try {
	    ftp.login(uid, pass);
	    // The old file is kept as path.bak until the new copy is stored: a stale backup is deleted
	    // first (its absence is ignored), the original is renamed, and the backup is deleted only
	    // after finishStore succeeds, so a failure in between leaves it on the server.
	    String backupPath = path + ".bak";
	    try {
		ftp.deleteFile(backupPath);
	    }
	    catch (IOException e1) {
	    }
	    ftp.rename(path, backupPath);
	    ftp.setAsciiMode();
	    // Lines are written with CRLF endings in ISO-8859-1; PrintStream swallows write errors, so
	    // checkError after close is what turns them into an IOException.
	    PrintStream out = new PrintStream(new BufferedOutputStream(ftp.storeFile(path)), false, "ISO-8859-1");
	    DataInputStream in = new DataInputStream(new StringBufferInputStream(page));
	    String line;
	    while ((line = in.readLine()) != null) {
		out.print(line + "\r\n");
	    }
	    in.close();
	    out.close();
	    if (out.checkError()) throw new IOException("store");
	    ftp.finishStore();
	    ftp.deleteFile(backupPath);
	}
	catch (IOException e) {
	    new MessageDialog(frame, "The transfer could not be completed\nbecause of an I/O error.");
	}
	try {
	    ftp.disconnect();
	}
	catch (IOException e) {
	}
    }
}
