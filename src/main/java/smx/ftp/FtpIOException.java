package smx.ftp;

/**
 * Thrown when a socket of the {@link Ftp} connection fails or closes unexpectedly.
 */
public class FtpIOException extends FtpException {

   /**
    * Creates the exception with a message.
    * @param s the description.
    */
   public FtpIOException(String s){
      // Holds the failing IOException's toString or a short reason.
      super(s);
   }

}
