package smx.tracker;

import java.util.StringTokenizer;

/**
 * The <code>Exception</code> car&shy;ries a text des&shy;crip&shy;tion of the
 * poor out&shy;come and a uni&shy;fied get&shy;Code pro&shy;vid&shy;ing the excep&shy;tions' sym&shy;bolic names.
 */
public class TrackerException extends java.lang.Exception {

   /**
    * Used by getText when the no-argument constructor supplies no message.
    */
   private String text = "Acme Tracker Exception";

   public TrackerException(){}

   public TrackerException(String s){
      super(s);
      text=s;
   }

   /**
    * Fetch the unique code associated with this exception.
    * This value will always be the same for different runs of the same application.
    * @return a code that can be used to reference the description.
    */
   public int getCode(){
      // The code is the hashCode of the simple class name, for example "TrackerException" from
      // "smx.tracker.TrackerException". String.hashCode is fixed by the language, so the code is
      // stable across runs.
      String str="";
      String className = this.getClass().getName();
      StringTokenizer st = new StringTokenizer(className,".");
      int count = st.countTokens();
      for(int i=0;i < count;i++)
        str = st.nextToken();
      return str.hashCode();
   }

   /**
    * Obtain the description string for this exception.
    * @return a String description of the exception.
    */
   public String getText(){
      return text;
   }

}
