package smx.ftp;

/**
 * Thrown when an {@link Ftp} is used before connect or after disconnect.
 */
public class FtpNotConnectedException extends FtpException {

   /**
    * Creates the exception.
    */
   public FtpNotConnectedException(){}

}
