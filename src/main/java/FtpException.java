import java.io.IOException;

// Superclass for FTP exceptions. Simple message describes the failed
// action.

public class FtpException extends IOException {
  public FtpException (String message) {
    super (message);
  }
}
