/*
 * Drives FtpClient against the fake server from FtpServerTest, logged in as webuser with /site as
 * home. Each transfer pairs an open call with a finish call. retrieveFile, storeFile, openStore,
 * storeUnique and the listing calls return a stream, which is read or closed before the matching
 * finish call. Outcomes are checked in the fake file system rather than through the client.
 * Refusals are checked by exception type and message.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.mockftpserver.fake.filesystem.FileEntry;

class FtpClientTest extends FtpServerTest {
    private final FtpClient ftp = new FtpClient();

    private void login() throws IOException {
	ftp.connect("127.0.0.1");
	ftp.login("webuser", "secret");
    }

    private static void write(OutputStream out, String s) throws IOException {
	out.write(s.getBytes());
	out.close();
    }

    @Test
    void transfersRenamesAndDeletesFiles() throws IOException {
	List<String> types = new ArrayList<String>();
	// This handler records each TYPE parameter and replies 200, so the test can see that ASCII
	// mode sends "A" and binary mode sends "I".
	server.setCommandHandler("TYPE", (command, session) -> {
	    types.add(command.getParameter(0));
	    session.sendReply(200, "Type set");
	});
	login();
	ftp.setAsciiMode();
	// The ASCII retrieve can arrive with CRLF line ends, so they are turned back into LF before
	// comparing with PAGE.
	assertEquals(PAGE, readAll(ftp.retrieveFile("index.html")).replace("\r\n", "\n"));
	ftp.finishRetrieve();
	ftp.setBinaryMode();
	write(ftp.storeFile("new.html"), "one\n");
	ftp.finishStore();
	// Passing true to openStore appends to the existing file, giving "one\ntwo\n" in old.html
	// after the rename.
	write(ftp.openStore("new.html", true), "two\n");
	ftp.finishStore();
	// The server picks this file's name, so it is found below as the only name left once old.html
	// is taken out.
	write(ftp.storeUnique(), "three\n");
	ftp.finishStore();
	ftp.rename("new.html", "old.html");
	ftp.deleteFile("index.html");
	ftp.disconnect();

	assertEquals(List.of("A", "I"), types);
	assertEquals("one\ntwo\n", read("/site/old.html"));
	List names = files.listNames("/site");
	// index.html was deleted, so only old.html and the unique file remain.
	assertEquals(2, names.size());
	names.remove("old.html");
	assertEquals("three\n", read("/site/" + names.get(0)));
    }

    @Test
    void managesDirectories() throws IOException {
	login();
	// makeDirectory returns the full path as the server reports it, not the relative name passed
	// in.
	assertEquals("/site/docs", ftp.makeDirectory("docs"));
	ftp.changeDirectory("docs");
	assertEquals("/site/docs", ftp.printWorkingDirectory());
	ftp.changeToParentDirectory();
	assertEquals("/site", ftp.printWorkingDirectory());
	ftp.removeDirectory("docs");
	assertFalse(files.exists("/site/docs"));
    }

    @Test
    void listsDirectoriesInFullOrByName() throws IOException {
	files.add(new FileEntry("/site/docs/about.html", "about"));
	login();
	String full = readAll(ftp.openListing());
	ftp.finishList();
	// (?s) lets .* cross lines; the long listing gives a permission column for index.html and ends
	// each line with CRLF.
	assertTrue(full.matches("(?s).*-rw\\S* .* index\\.html\r\n.*"), full);
	assertTrue(full.contains(" docs\r\n"), full);
	assertTrue(readAll(ftp.openListingOf("docs")).endsWith(" about.html\r\n"));
	ftp.finishList();
	assertEquals(Set.of("index.html", "docs"),
		     Set.of(readAll(ftp.openNameListing(true)).split("\r\n")));
	ftp.finishList();
    }

    @Test
    void refusalsThrowFtpExceptions() throws IOException {
	assertEquals("not connected",
		     assertThrows(FtpException.class, () -> ftp.setAsciiMode()).getMessage());
	ftp.connect("127.0.0.1");
	// A wrong password raises FtpAuthException; the same session then accepts the right one.
	assertThrows(FtpAuthException.class, () -> ftp.login("webuser", "wrong"));
	ftp.login("webuser", "secret");
	assertEquals("argument", assertThrows(FtpException.class,
	    () -> ftp.changeDirectory("docs\r\nDELE index.html")).getMessage());
	assertEquals("argument", assertThrows(FtpException.class,
	    () -> ftp.deleteFile("index.html\nx")).getMessage());
	assertTrue(files.exists("/site/index.html"));
	FtpException refused = assertThrows(FtpException.class, () -> ftp.deleteFile("missing.html"));
	assertEquals("delete", refused.getMessage());
	// A server refusal for a missing file is a plain FtpException named after the operation, not
	// an auth failure.
	assertFalse(refused instanceof FtpAuthException);
    }

    @Test
    void readsAMultiLineReplyToItsEnd() throws IOException {
	server.setCommandHandler("PWD", (command, session) ->
	    session.sendReply(257, "Current directory:\n\"/site\" is current"));
	login();
	assertEquals("/site", ftp.printWorkingDirectory());
	ftp.setBinaryMode();
    }
}
