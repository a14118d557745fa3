/*
 * Base class for the FTP-backed tests. Before each test it builds an in-memory Unix-style file
 * system holding /site and /site/index.html with PAGE, and starts a fake server on it. After each
 * test it stops the server. Subclasses use server to replace command handlers and files to inspect
 * or change what the server stores.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.DirectoryEntry;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.FileSystem;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;

/**
 * Runs an in-memory FTP server on port 21, FtpClient's port, with
 * /site/index.html, the home of webuser (password secret).
 */
abstract class FtpServerTest {
    /**
     * Uses a plain label, a quoted label with a space, and a date section reading "never", so a
     * save's date stamp shows as that word going away.
     */
    static final String PAGE = "<HTML>\n<BODY>\n"
	+ "<H1><!-- com.mstay.jep.head label=Title -->Welcome<!-- com.mstay.jep.tail --></H1>\n"
	+ "<P><!-- com.mstay.jep.head label=\"Opening hours\" -->9 to 5<!-- com.mstay.jep.tail --></P>\n"
	+ "<P><!-- com.mstay.jep.date -->never<!-- com.mstay.jep.tail --></P>\n"
	+ "</BODY>\n</HTML>\n";
    FakeFtpServer server;
    FileSystem files;

    @BeforeEach
    void startServer() throws InterruptedException {
	files = new UnixFakeFileSystem();
	files.add(new DirectoryEntry("/site"));
	files.add(new FileEntry("/site/index.html", PAGE));
	server = new FakeFtpServer();
	server.setServerControlPort(21);
	server.addUserAccount(new UserAccount("webuser", "secret", "/site"));
	server.setFileSystem(files);
	server.start();
	// start can return before the server listens, so this polls up to 500 times at 10 ms, about 5
	// seconds, before failing.
	for (int i = 0; !server.isStarted(); i++) {
	    assertTrue(i < 500, "no FTP server on port 21");
	    Thread.sleep(10);
	}
    }

    @AfterEach
    void stopServer() {
	server.stop();
    }

    String read(String path) throws IOException {
	return readAll(((FileEntry) files.getEntry(path)).createInputStream());
    }

    static String readAll(InputStream in) throws IOException {
	// ISO-8859-1 maps each byte to one char, so stored bytes compare exactly; é, for example,
	// stays a single char.
	String s = new String(in.readAllBytes(), "ISO-8859-1");
	in.close();
	return s;
    }
}
