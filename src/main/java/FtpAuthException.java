/**
 * An FtpException subtype that adds no state and passes its message straight to the parent
 * constructor.
 */
public class FtpAuthException extends FtpException {
  public FtpAuthException (String message) {
    super (message);
  }
}
