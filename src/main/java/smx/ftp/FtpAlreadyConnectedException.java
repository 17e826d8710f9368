package smx.ftp;

/**
 * Thrown by {@link Ftp#connect} when the connection is already open.
 */
public class FtpAlreadyConnectedException extends FtpException {

   /**
    * Creates the exception.
    */
   public FtpAlreadyConnectedException(){}

}
