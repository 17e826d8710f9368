package smx.tracker;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;

import smx.tracker.event.VideoDataEvent;
import smx.tracker.event.VideoDataListener;
import smx.utility.ThreadComm;

/**
  * Isolates the acquisition of video data to a separate thread.
 */
class VideoThread implements Runnable {

	/**
	 * Type of data being supplied
	 */

	public static final int VIDEO_DATA = 0;
	public static final int TARGET_LOCATION_DATA = 1;

	/**
	 * Bounded to bufferSize (50) entries; each entry is the whole array from a single tracker
	 * read, not one record.
	 */
	private ThreadComm dataQueue; // The means of communicating with
								// the readData() thread

        /** The Thread which this object represents. */
        private Thread thread;

        /** Flag which gets set true when this Thread is requested to stop. */
        private boolean stopRequested;

        /** The object which we use to access the Tracker API. */
        private TrackerInterface tracker = null;

        /** The number of data records to read. */
        private int count;

        /** The number of records available to read. */
        private int available;

        /** Records which have been read but not yet returned. */
        private ArrayList pending;

        private boolean unusedFlag;
        private boolean unusedFlag2;

        /** The type of data being put into this buffer. */
        private int dataType;

        /** The list of objects who get notified when data is becoming available. */
        private EventListenerList listeners;

        /**
          * Flags how to handle calls to fireDataAvailable().
          * When true, the current thread waits until this flag is no longer true.
         */
        private boolean eventsFrozen = false;

        /**
          * This monitor signals that the run-level Thread has finished.
         */

        private int[] finishedLock = new int[1];

        /**
          * A queue for handling memory buffers for data transmissions and commands
         */

        private ThreadComm commands = new ThreadComm();

        /**
          * How many records will be stored
         */

        private final int bufferSize = 50;

        /**
          * This monitor is used to wake up a command thread which is waiting on
	  a variable data rate transmission
         */

        private int[] stopLock = new int[1];

        /**
          * A flag which is set when the user wants to abort a transmission that is
          * sending variable data
	  */

        private boolean stopping = false;

	/**
	 * Cached Class for VideoDataListener, resolved on the first event and then reused for identity
	 * comparison against the listener list.
	 */
	static Class videoDataListenerClass;

        /**
          * Create a new Thread and start it.
          * @param ti The tracker interface.
          * @param list The list of objects who get notified when data is
          * becoming available.
         */

        VideoThread(TrackerInterface ti, EventListenerList list) {
		// set up the data queue
		dataQueue = new ThreadComm(bufferSize);

        	stopRequested=false;
        	tracker = ti;
        	available = 0;
        	listeners = list;
		pending = new ArrayList(bufferSize);
		finishedLock[0] = 0;

        	// All fields are assigned before start(), because run() can begin before the
        	// constructor returns.
        	thread=new Thread(this,"Video Thread");
		// this is used to tell JAVA that this thread is not required
		// for the JVM to die
        	thread.setDaemon(true);
        	thread.start();

        }

        /**
          * Notifies the VideoThread that it should stall event generation until further notice.
          * Temporarily stalls events so that they do not conflict or get in the way of
          *  command and measure stability.
         */
        public synchronized void freezeEvents() {
          eventsFrozen = true;
        }


        /**
          * Returns the VideoThread to normal event operation.
         */
        public synchronized void unfreezeEvents() {

          eventsFrozen = false;

          // Only the acquisition thread ever waits on this monitor (from fireDataAvailable), so a
          // single notify is enough.
          notify();
        }

        /**
          * Allows the VideoThread Events listener list to be updated from the main TrackedObject's.
         */

        public synchronized void updateListeners(EventListenerList list) {
          listeners = list;
        }

        /**
          * Internal routine to fire a VideoDataEvent to all interested listeners
          * @param count The number of data points that are ready for transmission.
         */

        private synchronized void fireDataAvailable(int count) {

	      // The method is synchronized, so wait() releases the monitor and lets unfreezeEvents()
	      // clear the flag. The loop re-checks after every wakeup and swallows interrupts. While
	      // frozen, the acquisition thread is held here and reads no new data.
	      if (eventsFrozen) { //If events are frozen, currrent thread should await notification
		 do
		 {
		    try {
	              wait();
		    } catch (InterruptedException e) {}
		 } while (eventsFrozen);
	      }

          VideoDataEvent evt = new VideoDataEvent(this);

          Object[] list = listeners.getListenerList();

          int N = list.length;
          // EventListenerList stores pairs of (listener class, listener), hence the step of 2 and
          // the identity test on the class slot.
          for (int i=0; i<N; i+=2) {
             if (list[i] == (null == videoDataListenerClass ? (videoDataListenerClass = classForName("smx.tracker.event.VideoDataListener")) : videoDataListenerClass)) {
                ((VideoDataListener)list[i+1]).dataAvailable(evt);
             }
          }

        }

        /**
          * Method which gets run by the API Thread. This should not be called
          * by outside methods.
         */
        public void run(){

		Object[] inputData = null; // object were videoData and TargetLocationData will
                                   // enter the VideoThread.

        	try{
            		while(!stopRequested){

				// A pending stop is handled before the next read, so discarded data is not
				// followed by one more buffer of old data.
				if (stopping) {

					// discard the acquired data and acknowledge the stop

					handleStop();

				}

		        	// fetch all commands which have been sent

		        	commands.browse();

		        	// If we don't have a command count (because it is < 0) then
		        	// pend.

		        	if (count<0)
		                	continue;

		        	try{
					// For target data, count records are requested. The video read takes no count;
					// available below grows by the number of records actually returned.
					if (TARGET_LOCATION_DATA == dataType) {

			        		inputData = (Object[]) tracker.readMeasurePointData(count);

					} else {

			        		inputData = (Object[]) tracker.readVideoData();

					}

		      		} catch(TrackerException ignore){
			 		// A failed read is dropped without notice and the loop tries again with the
			 		// same type and count.
			 		continue;
		        	}

				// Fill the queue

				dataQueue.send(inputData);

				synchronized(this) {

					available += inputData.length;

				}

				// now, let the world know (via an event) that new data is available

				try {

					// A failing listener is only printed; it does not end acquisition.
					fireDataAvailable(count);

				} catch (Exception e) {

					PrintException.print(e);

				}

			}


          	} catch (Exception e) {

            		// Any other exception ends the loop. The finally block still releases waiters,
            		// so stopVideo() and shutdown() are not left blocked.
            		PrintException.print(e);

          	} finally {

			// Make sure that we've destroyed all waiters

	     		releaseWaiters();

		}

  	}

	/**
         * Releases anything waiting on this Thread.
        */
	private void releaseWaiters() {

		// The flags are set before notifying, so a stopVideo() or waitForFinish() that starts
		// waiting later sees 1 and returns at once instead of missing the signal.
		synchronized(stopLock) {

			stopLock[0] = 1;

			stopLock.notify();

		}

		synchronized (finishedLock) {

            		finishedLock[0] = 1;
            		finishedLock.notifyAll();

        	}

	}


	/**
	 * Tells whether VideoThread is busy.
	 * @return True also if the command input to VideoThread is full.
	 */

	public boolean isBusy() {

		// Reflects only the command queue, not whether data is being acquired or is waiting to be
		// read.
		return commands.isFull();

	}

	/**
 	 * Destroys all data which has been collected so far
	 * This is used for aborting an operation or reducing the latency time after an abort.
	*/

	private void clearData() {

		// Buffered data is cleared in both places, the queue and the leftover list, before the
		// count is reset to 0.
		dataQueue.flush();
		pending.clear();

        	synchronized(this) {
			available = 0;
		}

	}


        /**
         * Queue up a request to take a lot of data.
         * @param request The request: [0] = data type indicator, [1] = count
        */

        public void startVideo(Object[] request){

        	// Type and count take effect here on the caller's thread, before the request is
        	// queued. Both entries must be Integer or a ClassCastException is thrown.
        	dataType = ((Integer) request[0]).intValue();
        	count = ((Integer) request[1]).intValue();

		try{
        		commands.send(request);
		} catch (IOException ignore) {
			PrintException.print(ignore);
		}

        }

	/**
	 *  Requests all VideoThread data transmission to stop.
	 */

	public void stopVideo() {

 		// Set before draining, so the acquisition thread sees the stop on its next pass once
 		// send() is unblocked.
 		stopping = true;

		// The data acquisition thread gets blocked by dataQueue.send() when
		// the queue fills, so read one buffer to free it before waiting
		// for the stop lock variable to become 1.

		if (dataQueue.isFull()) {

			try {

				readData();  // arbitrary buffer to read

			} catch (IOException e) {

				System.err.println("Data exception while Command thread tried to remove data to free the Measure Thread");

			}

		}

		synchronized (stopLock) {

			try {

				// Checking the flag first avoids waiting forever when handleStop() has already
				// signalled.
				if (0 == stopLock[0]) {

					stopLock.wait();

				}

			} catch (InterruptedException e) {}

			// Reset so the next stopVideo() waits for a fresh acknowledgement.
			stopLock[0] = 0;

		}

	}

	/**
	 * Runs on the acquisition thread. Data is cleared before stopping is reset and the waiter is
	 * released, so stopVideo() returns only after buffered data is gone.
	 */
	private void handleStop() {

		// read the stop command to stop the thread from preceding

		try {

        		commands.receive();

		} catch (IOException ignore) {

			PrintException.print(ignore);

		}

		clearData();

		stopping = false;

		synchronized(stopLock) {

			stopLock[0] = 1;

			stopLock.notify();

		}

	}

	/**
         * Tells the kind of data which will be available from a call to this object's
	 * readXXX() method.
         * @return Integer code telling what kind of data is in this buffer:
         * VIDEO_DATA or TARGET_LOCATION_DATA.
         */
        public int type(){

        	return dataType;

        }

        /**
         * Removes from the buffer queue data and puts it into an single Object array
        */
        private Object[] readData() throws IOException{

		// Records left over from earlier queue entries are used first. When a queue entry holds
		// more records than needed, the surplus goes to pending. Example: records = 1 and an entry
		// of 3 gives 1 returned and 2 kept in pending.
		Object[] buffer = null; // buffer used for VideoData or TargetVideoData

		int records = 1; // number of records to read

		int thisRound = 0; // number of records transferred so far

		if (records<=0) 

			return null;

		// if we have any previous data sitting around, use it

		int avail = Math.min(pending.size(), records); // number of pending data records that we can use

		if (avail > 0) {
		
			// we can start off with some pending data
			// we use whatever data is there, effectively ignoring the data type field (since it can't change)
			// because a stop deletes all pending data

			if (VIDEO_DATA == dataType) {

	                	// The element type follows dataType, so the casts in readVideoData() and
	                	// readTargetLocationData() match.
	                	buffer = new VideoData[records];

			} else {

	                	buffer = new TargetVideoData[records];

			}
			
			for (thisRound = 0; thisRound < avail; thisRound++) {

				// transfer

				buffer[thisRound] = pending.remove(0);

			}
			
		}
			
			
		while (thisRound < records) {
		
		
		        Object[] storeBuffer = (Object[]) dataQueue.receive(); // store the queue data

			int bufLen = storeBuffer.length;

			// When an entry is exactly the size wanted and nothing has been taken yet, the queue's
			// own array is returned without copying.
			if ((bufLen == records) && (0 == thisRound)) {

				// we can directly use the storeBuffer

				buffer = storeBuffer;

				break;

			} else if (null == buffer) {

				// allocate the result buffer for the current data type

				if (VIDEO_DATA == dataType) {

	                        	buffer = new VideoData[records];

				} else {

	                        	buffer = new TargetVideoData[records];

				}
		
			}

			for (int i = 0; i < bufLen; i++) {

				if (thisRound < records) {

					buffer[thisRound] = storeBuffer[i];
					thisRound++;

				} else {

					pending.add ( storeBuffer[i]);

				}

			}
	
		}

        	synchronized(this) {

            		// The count drops by the number of records returned, whichever source they
            		// came from.
            		available -= records;

          	}

          	return buffer;

        }

        /**
         * Removes from the buffer the oldest video data point(s) still
	 * in the buffer, and returns them in an array of VideoData objects.
         * @return an array of VideoData records
	 *
        */
        public VideoData[] readVideoData() throws IOException{

        	return (VideoData[]) readData();

        }

	/**
         * Removes from the buffer the oldest point(s) still
	 * in the buffer, and returns them in an array of TargetVideoData objects.
         * @return an array of TargetVideoData records
        */
	public TargetVideoData[] readTargetLocationData() throws IOException{

		return (TargetVideoData[]) readData();

	}

        /**
         * Tell the API Thread to shut down and wait up to ten seconds
         * for it to finish.
        */
        public void shutdown(){

        	// Set before the abort entry is sent, so the loop exits once it is woken.
        	stopRequested = true;

		// flush out the command buffer to make sure that it can get
		// an abort command

		Object[] abort = new Object[2];

		abort[0] = new Integer(-5);
		abort[1] = new Integer(-10);
		dataType = ((Integer) abort[0]).intValue();
		count = ((Integer) abort[1]).intValue();

		try {

			commands.send(abort);

		} catch (IOException ignore) {

			PrintException.print(ignore);

		}

		// Suspend this thread until the thread has terminated

		waitForFinish();

		// make sure that there is nothing left in the command queue

		commands.flush();

	}

	/**
	 * Suspend this thread until the run-level Thread has terminated
	 * This is accomplished by using a data lock
        */

        private void waitForFinish() {

		// Suspend this thread until the user thread has terminated

		synchronized (finishedLock) {

       			try {

				if (0 == finishedLock[0]) {

					// Waits at most 10000 ms and returns early when releaseWaiters() runs. After a
					// timeout, shutdown() goes on to flush commands even if run() has not ended.
					finishedLock.wait(10000);

				}

        		} catch (InterruptedException e) {}

  		}

	}

        /**
         * Return the number of samples currently in the buffer.
        */

        public int recordsAvailable(){

          	// Raised by run() and lowered by readData() and clearData(). It counts records, not
          	// queue entries.
          	return available;

        }


	/**
	 * Converts a string into a class
	 * @param className a string which has the name of the requested class
	 */
        static Class classForName(String className) {

		try {

          		return Class.forName(className);

        	} catch (ClassNotFoundException e) {

          		// Turns the checked exception into an Error, so callers need no handler.
          		throw new NoClassDefFoundError(e.getMessage());

        	}

	}

}
