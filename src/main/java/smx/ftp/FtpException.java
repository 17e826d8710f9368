package smx.ftp;

/**
 * Base of the failures reported by {@link Ftp}. The subclasses tell the kind of failure; a plain
 * FtpException means an unexpected reply (for example a refused login).
 */
public class FtpException extends java.lang.Exception {

   /**
    * Creates an exception without a message.
    */
   public FtpException(){}

   /**
    * Creates an exception with a message.
    * @param s the description.
    */
   public FtpException(String s){
      // The message is what getMessage returns; the subclasses with text pass it here.
      super(s);
   }

}
