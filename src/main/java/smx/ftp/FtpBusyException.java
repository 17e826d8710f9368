package smx.ftp;

/**
 * Thrown when another operation on the same {@link Ftp} is still running.
 */
public class FtpBusyException extends FtpException {

   /**
    * Creates the exception.
    */
   public FtpBusyException(){}

}
