package smx.ftp;

/**
 * Thrown when a reply or data does not arrive within the timeout.
 */
public class FtpNoResponseException extends FtpException {

   /**
    * Creates the exception.
    */
   public FtpNoResponseException(){}

}
