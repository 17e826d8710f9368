package smx.tracker;

import java.io.IOException;

import javax.swing.event.EventListenerList;

import smx.tracker.event.AlarmEvent;
import smx.tracker.event.AlarmListener;
import smx.tracker.event.ChangeEvent;
import smx.tracker.event.ChangeListener;
import smx.tracker.event.DiagnosticEvent;
import smx.tracker.event.DiagnosticListener;
import smx.tracker.event.StatusEvent;
import smx.tracker.event.StatusListener;
import smx.utility.ThreadComm;

/**
 * Used to support the threading architecture that allows JTrack to support both
 * synchronous and asynchronous messages. This background thread processes any
 * asynchronous messages sent by the tracker (Change, Alarm, Status and Diagnostic),
 * allowing the user to switch between responses to synchronous messages and
 * user-defined actions in the handlers.
 */
class AsyncThread implements Runnable {

	// Fields
	private boolean shutdownRequested = false;
	private TrackerInterface tracker = null;
	private EventListenerList listeners;
	private boolean eventsFrozen = false;
	private Thread thread;
	/**
	 * One-element arrays serve as both lock objects and mutable flags shared through wait and
	 * notify. 1 means done.
	 */
	private int[] finished = new int[1];
	private ThreadComm comm = new ThreadComm();

	// Keeps track of acknowledged stop requests.
	private int[] stopped = new int[1];

	// Set to ask the async thread to stop.
	private boolean stopRequested = false;

	/**
	 * Filled lazily by classForName on first use and then cached. The notify loops compare these
	 * by identity against the class entries of the EventListenerList.
	 */
	static Class classDiagnosticListener;

	static Class classChangeListener;

	static Class classAlarmListener;

	static Class classStatusListener;

	/**
	 * Creates a new AsyncThread for the specified tracker with the specified
	 * set of EventListeners
	 * 
	 * @param tracker
	 *            the tracker.
	 * @param listeners
	 *            the listeners.
	 */
	AsyncThread(TrackerInterface tracker, EventListenerList listeners) {
		this.tracker = tracker;
		this.listeners = listeners;
		this.finished[0] = 0;
		// A daemon thread, so it never keeps the JVM alive. It starts right here, and run reads
		// its go or quit flag from comm.
		thread = new Thread(this, "Async Thread");
		thread.setDaemon(true);
		thread.start();
	}

	public boolean isBusy() {
		return comm.isFull();
	}

	public void startAsync() {
		try {
			// run checks this flag through comm.browse on every pass. acknowledgeStop takes it
			// back out with comm.receive.
			comm.send(new Boolean[] { new Boolean(true) });
		} catch (IOException e) {
			PrintException.print(e);
		}
	}

	public void stopAsync() {
		// tag it for later and hope that the async thread sees it &
		// acks it.
		stopRequested = true;

		// now let us see if he acked it.
		synchronized (stopped) {
			// An interrupt ends the wait silently, so stopAsync can return before the stop is
			// acknowledged.
			try {
				// Waits only if no acknowledgement is recorded yet. The reset to 0 is skipped once
				// run has ended.
				if (stopped[0] == 0) {
					stopped.wait();
				}
				synchronized (finished) {
					if (finished[0] == 0) {
						stopped[0] = 0;
					}
				}
			} catch (InterruptedException e) {
			}
		}
	}

	private void acknowledgeStop() {
		try {
			// Removes the start flag from comm before reporting the stop.
			comm.receive();
		} catch (IOException e) {
			PrintException.print(e);
		}
		stopRequested = false;
		synchronized (stopped) {
			// Set under the lock before notifying, so a stopAsync caller that checks afterwards
			// does not wait.
			stopped[0] = 1;
			stopped.notify();
		}
	}

	/**
	 * freeze event generation
	 */
	public synchronized void freezeEvents() {
		eventsFrozen = true;
	}

	/**
	 * unfreeze event generation
	 */
	public synchronized void unfreezeEvents() {
		eventsFrozen = false;
		// Only the async thread calls the notify methods, so at most one thread waits here and
		// notify is enough.
		notify();
	}

	/**
	 * update the list of listeners
	 */
	public synchronized void updateListeners(EventListenerList listeners) {
		this.listeners = listeners;
	}

	/**
	 * Sends the specified message to all listeners of type DiagnosticListener.
	 * 
	 * @param diagnostic
	 *            the diagnostic to be sent.
	 */
	private synchronized void notifyDiagnostic(Diagnostic diagnostic) {
		// Blocks the async thread until unfreezeEvents. The loop re-checks the flag, and
		// interrupts are swallowed. The other three notify methods wait the same way.
		if (eventsFrozen) {
			do {
				try {
					wait();
				} catch (InterruptedException ie) {
				}
			} while (eventsFrozen);
		}
		DiagnosticEvent event = new DiagnosticEvent(this, diagnostic);
		Object[] list = listeners.getListenerList();
		// EventListenerList stores pairs of listener class and listener. Even slots hold the class
		// and odd slots the listener, so the step is 2.
		for (int i = 0, n = list.length; i < n; i += 2) {
			// Matches by identity, so only listeners registered under exactly DiagnosticListener
			// receive the event.
			if (list[i] == (classDiagnosticListener == null ? (classDiagnosticListener = classForName("smx.tracker.event.DiagnosticListener"))
					: classDiagnosticListener))
				((DiagnosticListener) list[i + 1]).diagnosticReported(event);
		}
	}

	/**
	 * Sends the specified message to all listeners of type StatusListener.
	 * 
	 * @param status
	 *            the status to be sent.
	 */
	private synchronized void notifyStatus(Status status) {
		if (eventsFrozen) {
			do {
				try {
					wait();
				} catch (InterruptedException ie) {
				}
			} while (eventsFrozen);
		}
		StatusEvent event = new StatusEvent(this, status);
		Object[] list = listeners.getListenerList();
		for (int i = 0, n = list.length; i < n; i += 2) {
			if (list[i] == (classStatusListener == null ? (classStatusListener = classForName("smx.tracker.event.StatusListener"))
					: classStatusListener))
				((StatusListener) list[i + 1]).statusChanged(event);
		}
	}

	/**
	 * Sends the specified message to all listeners of type AlarmListener.
	 * 
	 * @param alarm
	 *            the alarm to be sent.
	 */
	private synchronized void notifyAlarm(Alarm alarm) {
		if (eventsFrozen) {
			do {
				try {
					wait();
				} catch (InterruptedException ie) {
				}
			} while (eventsFrozen);
		}
		AlarmEvent event = new AlarmEvent(this, alarm);
		Object[] list = listeners.getListenerList();
		for (int i = 0, n = list.length; i < n; i += 2) {
			if (list[i] == (classAlarmListener == null ? (classAlarmListener = classForName("smx.tracker.event.AlarmListener"))
					: classAlarmListener))
				((AlarmListener) list[i + 1]).alarmChanged(event);
		}
	}

	/**
	 * Sends the specified message to all listeners of type ChangeListener.
	 * 
	 * @param change
	 *            the change to be sent.
	 */
	private synchronized void notifyChange(Change change) {
		if (eventsFrozen) {
			do {
				try {
					wait();
				} catch (InterruptedException ie) {
				}
			} while (eventsFrozen);
		}
		ChangeEvent event = new ChangeEvent(this, change);
		Object[] list = listeners.getListenerList();
		for (int i = 0, n = list.length; i < n; i += 2) {
			if (list[i] == (classChangeListener == null ? (classChangeListener = classForName("smx.tracker.event.ChangeListener"))
					: classChangeListener))
				((ChangeListener) list[i + 1]).changeOccurred(event);
		}
	}

	/**
	 * Monitors the tracker to retrieve Asynchronous messages sent by the
	 * tracker.
	 * 
	 * @see java.lang.Runnable#run()
	 */

	public void run() {
		try {
			while (!shutdownRequested) {
				if (stopRequested) {
					acknowledgeStop();
				}
				// True means read and deliver messages. shutdown sends false, which skips the read
				// so the loop can see shutdownRequested.
				if (((Boolean) comm.browse()[0]).booleanValue()) {
					try {
						AsyncMsg msg = tracker.readAsyncMsg();
						try {
							// These are separate ifs, not else-ifs, so each message is tested
							// against every type.
							if (msg instanceof Diagnostic) {
								notifyDiagnostic((Diagnostic) msg);
							}
							// Status messages with code 0 are dropped without notifying anyone.
							if (msg instanceof Status
									&& ((Status) msg).getCode() != 0) {
								notifyStatus((Status) msg);
							}
							if (msg instanceof Alarm) {
								notifyAlarm((Alarm) msg);
							}
							if (msg instanceof Change) {
								notifyChange((Change) msg);
							}
						} catch (Exception e) {
							// An exception from a listener skips only this message. The loop keeps
							// running.
							continue;
						}
					} catch (TrackerException e) {
						// A failed read is skipped and the next pass tries again.
						continue;
					}
				}
			}
		} catch (Exception e) {
			// Any other exception ends the thread. The finally block still signals, so waiters in
			// stopAsync and shutdown are released.
			System.err.println("Strange Async exp : " + e.toString());
		} finally {
			signalDone();
		}
	}

	private void signalDone() {
		synchronized (finished) {
			finished[0] = 1;
			// Uses notifyAll so every thread waiting on finished is released.
			finished.notifyAll();
		}
		synchronized (stopped) {
			// Also releases a stopAsync caller, since no acknowledgement can follow once run has
			// ended.
			stopped[0] = 1;
			stopped.notify();
		}
	}

	public void shutdown() {
		// Set before the false flag goes into comm, so the loop ends once run reads it.
		shutdownRequested = true;
		Boolean[] quitFlags = { new Boolean(false) };
		try {
			comm.send(quitFlags);
		} catch (IOException e) {
			PrintException.print(e);
		}
		// Waits at most 10000 ms. comm is flushed afterwards even if the thread has not finished
		// by then.
		awaitFinish();
		// need to make sure comm gets flushed.
		comm.flush();
	}

	private void awaitFinish() {
		synchronized (finished) {
			try {
				if (finished[0] == 0) {
					finished.wait(10000);
				}
			} catch (InterruptedException e) {
			}
		}
	}

	static Class classForName(String cName) {
		try {
			return Class.forName(cName);
		} catch (ClassNotFoundException e) {
			// Turns the checked exception into an Error, so the notify loops need no handler of
			// their own.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
