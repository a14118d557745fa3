import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.StringTokenizer;

/**
 * FTP client with one control connection and at most one passive data connection. Each
 * retrieveFile, openStore or openList must be followed by its matching finish call, which reads
 * the completion reply.
 */
public class FtpClient {
  private Socket        controlSocket = null;
  private Socket        dataSocket = null;
  private DataInputStream reader;
  private PrintStream   writer;
  private String lastReply;
  private int lastReplyCode;
  
  public void connect (String host) throws IOException {
    if (controlSocket != null) disconnect();
    // 21 is the standard FTP control port.
    controlSocket = new Socket (host, 21);
    reader = new DataInputStream (
      new BufferedInputStream (controlSocket.getInputStream()));
    writer = new PrintStream (
      new BufferedOutputStream (controlSocket.getOutputStream()), true);
    int reply = readReply();
    // A server may send a 1xx preliminary reply before its 2xx greeting.
    if (reply == 1) reply = readReply();
    if (reply != 2) throw new FtpException ("greeting");
  }
  
  public void disconnect() throws IOException {
    if (controlSocket == null) return;
    sendCommand ("QUIT");
    // The QUIT reply is read but not checked, so disconnect always goes on to close the streams.
    readReply();
    writer.close();
    reader.close();
    controlSocket.close();
    controlSocket = null;
  }
  
  //=== Data transfer connection.
  
  // PRE: controlSocket holds the open command-response connection.
  //
  // POST: dataSocket has been created if possible.
  //
  private void enterPassiveMode() throws IOException {
    if (dataSocket != null) {
      // Close any old dataSocket, just in case.
      if (dataSocket != null) {
        dataSocket.close();
        dataSocket = null;
      }
    }
    sendCommand ("PASV");
    // A 227 reply carries h1,h2,h3,h4,p1,p2. The data host comes from this reply, not from the
    // control connection.
    if (readReply() == 2 && lastReplyCode == 227) {
      StringTokenizer tokens = new StringTokenizer (
        parsePassiveArgs(lastReply), ",");
      if (tokens.countTokens() != 6) throw new FtpException ("passive");
      StringBuffer host = new StringBuffer();
      host.append (tokens.nextToken()).append(".");
      host.append (tokens.nextToken()).append(".");
      host.append (tokens.nextToken()).append(".");
      host.append (tokens.nextToken());
      int port;
      try {
        port = Integer.parseInt (tokens.nextToken());
        // The port is p1*256+p2, for example 19,137 gives 19*256+137 = 5001.
        port *= 256;
        port += Integer.parseInt (tokens.nextToken());
      } catch (NumberFormatException e) {
        throw new FtpException ("passive");
      }
      dataSocket = new Socket (host.toString(), port);
    }
    else throw new FtpException ("passive");
  }
  
  /**
   * Returns the text between the parentheses after "227 ". With no '(' it returns "", which
   * enterPassiveMode rejects because it has no 6 tokens. With no ')' it returns the rest of the
   * line.
   */
  private String parsePassiveArgs (String reply) {
    if (!reply.startsWith ("227 ")) return "";
    int i = 4;
    int n = reply.length();
    // Skip to open parentheses.
    while (i < n && reply.charAt(i) != '(') i++;
    int begin = (i < n ? i + 1 : n);
    // Scan to corresponding close parentheses.
    while(i < n && reply.charAt(i) != ')') i++;
    // Return parsed host and port.
    return reply.substring(begin, i);
  }
  
  private void closeDataSocket() throws IOException {
    if (dataSocket == null) return;
    dataSocket.close();
    dataSocket = null;
  }
  
  //=== Login management
  
  public void login (String user, String password) throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    checkArgument (user);
    checkArgument (password);
    sendCommand ("USER " + user);
    int reply = readReply();
    // A 3xx reply to USER asks for a password. A 2xx reply means the login is complete without
    // one. Anything else fails as FtpAuthException.
    if (reply == 3) {
      sendCommand ("PASS " + password);
      reply = readReply();
    }
    if (reply != 2) throw new FtpAuthException ("password");
  }
  
  //=== Transfer Type control.
  
  public void setAsciiMode() throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    sendCommand ("TYPE A");
    if (readReply() != 2) throw new FtpException ("type");
  }
  
  public void setBinaryMode() throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    sendCommand ("TYPE I");
    if (readReply() != 2) throw new FtpException ("type");
  }
  
  //=== Directory management
  
  public void changeDirectory (String path) throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    checkArgument (path);
    sendCommand ("CWD " + path);
    if (readReply() != 2) throw new FtpException ("change working directory");
  }
  
  public void changeToParentDirectory() throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    sendCommand ("CDUP");
    if (readReply() != 2) throw new FtpException ("change to parent directory");
  }
  
  //=== Rename.
  
  public void rename (String from, String to) throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    checkArgument (from);
    checkArgument (to);
    sendCommand ("RNFR " + from);
    int reply = readReply();
    // RNTO is sent only when RNFR is accepted with a 3xx reply.
    if (reply == 3) {
      sendCommand ("RNTO " + to);
      reply = readReply();
    }
    if (reply != 2) throw new FtpException ("rename");
  }
  
  //=== Delete file or directory.
  
  public void deleteFile (String fileName) throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    checkArgument (fileName);
    sendCommand ("DELE " + fileName);
    if (readReply() != 2) throw new FtpException ("delete");
  }
  
  public void removeDirectory (String dirName) throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    checkArgument (dirName);
    sendCommand ("RMD " + dirName);
    if (readReply() != 2) throw new FtpException ("remove directory");
  }
  
  //=== Make directory & return qualified pathname if successful.
  
  public String makeDirectory (String dirName) throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    checkArgument (dirName);
    sendCommand ("MKD " + dirName);
    if (readReply() == 2) {
      // Only 257 carries the quoted pathname.
      if (lastReplyCode == 257) return parseDirectoryReply(lastReply);
    }
    throw new FtpException ("make directory");
  }
  
  public String printWorkingDirectory() throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    sendCommand ("PWD");
    if (readReply() == 2) {
      if (lastReplyCode == 257) return parseDirectoryReply(lastReply);
    }
    throw new FtpException ("print working directory");
  }
  
  // Parse a reply from the server. If reply starts with 257 heading and
  // subsequently and a pair of quotes, return the directry enclosed
  // within the quotes, otherwise return the empty string.
  private String parseDirectoryReply (String reply) {
    if (!reply.startsWith ("257 \"")) return "";
    StringBuffer path = new StringBuffer();
    char ch;
    int length = reply.length();
    // A doubled quote inside the name stands for one quote. For example, 257 "a""b" gives a"b. The
    // first single quote ends the name.
    int i = 5;  // Skip 257 + open quote.
    while (i < length) {
      ch = reply.charAt(i);
      i++;
      if (ch == '"') {
        if (i < length && reply.charAt(i) == '"') i++;  // Escaped quote.
        else break;
      }
      path.append (ch);
    }
    return path.toString();
  }
  
  //=== Retrieve file - open stream for reading.
  
  public InputStream retrieveFile (String fileName) throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    checkArgument (fileName);
    // In passive mode the data connection is opened before the transfer command is sent.
    enterPassiveMode();
    sendCommand ("RETR " + fileName);
    // A 1xx reply means the transfer has started. Any other reply closes the unused data
    // connection.
    if (readReply() != 1) {
      if (dataSocket != null) {
        dataSocket.close();
        dataSocket = null;
      }
      throw new FtpException ("retrieve");
    }
    return dataSocket.getInputStream();
  }
  
  public void finishRetrieve() throws IOException {
    if (dataSocket != null) {
      dataSocket.close();
      dataSocket = null;
    }
    if (readReply() != 2) throw new FtpException ("retrieve");
  }
  
  //=== Store file - open stream for writing.
  
  // Store file under a unique name chosen by the server.
  
  public OutputStream storeUnique() throws IOException {
    return openStore (null, false);
  }
  
  // Store file using filename.
  
  public OutputStream storeFile (String fileName) throws IOException {
    return openStore (fileName, false);
  }
  
  // General routine to open store filename for output. If fileName is null,
  // then server stores the file with a unique name and append is ignored.
  // Otherwise server stores file with given filename, using
  // append option to append or overwrite existing copy.
  
  public OutputStream openStore (String fileName, boolean append)
  throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    // A null fileName passes the check and selects STOU.
    checkArgument (fileName);
    enterPassiveMode();
    if (fileName == null) sendCommand ("STOU");
    else if (!append) sendCommand ("STOR " + fileName);
    else sendCommand ("APPE " + fileName);
    if (readReply() != 1) {
      if (dataSocket != null) {
        dataSocket.close();
        dataSocket = null;
      }
      throw new FtpException ("store");
    }
    return dataSocket.getOutputStream();
  }
  
  /**
   * Closing the data connection marks the end of the file for the server. This must happen before
   * the completion reply is read.
   */
  public void finishStore() throws IOException {
    if (dataSocket != null) {
      dataSocket.close();
      dataSocket = null;
    }
    if (readReply() != 2) throw new FtpException ("store");
  }
  
  //=== List directory - open stream for reading.
  
  public InputStream openListing() throws IOException {
    return openList (null, false);
  }
  
  public InputStream openListingOf (String pathname) throws IOException {
    return openList (pathname, false);
  }

  public InputStream openNameListing (boolean namesOnly) throws IOException {
    return openList (null, namesOnly);
  }
  
  // Uses NLST (names only) when the flag is set, LIST otherwise.
  public InputStream openList (String path, boolean namesOnly) throws IOException {
    if (controlSocket == null) throw new FtpException ("not connected");
    checkArgument (path);
    enterPassiveMode();
    if (!namesOnly) {
      if (path == null) sendCommand ("LIST");
      else sendCommand ("LIST " + path);
    }
    else {
      if (path == null) sendCommand ("NLST");
      else sendCommand ("NLST " + path);
    }
    if (readReply() != 1) {
      if (dataSocket != null) {
        dataSocket.close();
        dataSocket = null;
      }
      throw new FtpException ("list");
    }
    return dataSocket.getInputStream();
  }
  
  public void finishList() throws IOException {
    if (dataSocket != null) {
      dataSocket.close();
      dataSocket = null;
    }
    if (readReply() != 2) throw new FtpException ("list");
  }
  
  //=== Command response management.
  
  private void sendCommand (String cmd) {
    // FTP commands end with CRLF.
    writer.print (cmd + "\r\n");
  }
  
  // Command arguments may not contain line breaks, which end a command.
  private static void checkArgument (String arg) throws FtpException {
    // A CR or LF would end the command early and make the rest of the argument a separate command.
    if (arg != null && (arg.indexOf ('\r') >= 0 || arg.indexOf ('\n') >= 0))
      throw new FtpException ("argument");
  }
  
  // A reply line; the end of the stream means the server closed the connection.
  private String readLine() throws IOException {
    String line = reader.readLine();
    if (line == null) throw new FtpException ("connection closed");
    return line;
  }
  
  /**
   * Returns the reply class from 1 to 5, for example 227 gives 2. A malformed line gives 0.
   * lastReply and lastReplyCode change only on a well-formed reply.
   */
  private int readReply() throws IOException {
    String singleReply = readLine();
    int len = singleReply.length();
    if (len < 4) return 0;
    for (int i = 0; i < 3; i++) {
      if (!Character.isDigit (singleReply.charAt(i))) return 0;
    }
    if (singleReply.charAt(3) == '-') {
      // Start of multiline reply. Read until a line starting with
      // the same digits followed by a space.
      String begin = singleReply.substring(0,3) + ' ';
      // Lines in the middle of a multiline reply are skipped. The closing "nnn " line becomes the
      // reply.
      do singleReply = readLine();
      while (!singleReply.startsWith (begin));
    }
    if (singleReply.charAt(3) != ' ') return 0;
    int replyCode;
    try {
      replyCode = Integer.parseInt (singleReply.substring (0, 3));
    } catch (NumberFormatException e) {
      return 0;
    }
    lastReply = singleReply;
    lastReplyCode = replyCode;
    return replyCode / 100;
  }
}
