package smx.tracker;

/**
 * Prints the stack traces that PrintException is handed. PrintException loads
 * this class by name and prints nothing when it is absent.
 */
public class PrintStackTrace {

	public PrintStackTrace() {
	}

	/**
	 * Separate overloads cover Exception and Error; no other Throwable is printed.
	 */
	public void print(Exception e) {
		e.printStackTrace();
	}

	public void print(Error e) {
		e.printStackTrace();
	}
}
