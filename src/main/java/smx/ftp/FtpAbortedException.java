package smx.ftp;

/**
 * Thrown by {@link Ftp#command} interrupted by {@link Ftp#abort}, and by a data read or write whose transfer another thread ended with sendAbort or receiveAbort.
 */
public class FtpAbortedException extends FtpException {

   /**
    * Creates the exception.
    */
   public FtpAbortedException(){}

}
