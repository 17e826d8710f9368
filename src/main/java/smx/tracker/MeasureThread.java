/*
 * Runs a daemon thread that repeatedly reads batches of measurement records from the tracker,
 * queues each batch in a data buffer, adds the batch size to the available count and notifies the
 * matching listener type. Callers start a run with startMeasurements, which sets the type and
 * batch size and posts the command; readData or readPointData then drain the queue in any count,
 * with surplus records kept in a pending list. stopMeasurements and shutdown coordinate with the
 * loop through stopFlag and exitFlag. The background and factory flags fixed at construction
 * choose the read call and the event type for the thread's whole life.
 */
package smx.tracker;

import java.io.IOException;
import java.util.ArrayList;

import javax.swing.event.EventListenerList;

import smx.tracker.event.BkndMeasureDataEvent;
import smx.tracker.event.BkndMeasureDataListener;
import smx.tracker.event.FactoryBkndMeasureDataEvent;
import smx.tracker.event.FactoryBkndMeasureDataListener;
import smx.tracker.event.MeasureDataEvent;
import smx.tracker.event.MeasureDataListener;
import smx.utility.ThreadComm;

/**
 * This class is responsible for collecting data from a tracking 
 * device and updating the MeasureData buffer.
 *
 * @see    Tracker
 * @see    Command
 * @see    MeasureDataListener
 * @see    MeasureDataEvent
 */
class MeasureThread implements Runnable {

  /**
   * Values of type: POINT_MEASUREMENT selects the point read calls and MeasurePointData arrays,
   * and any other value takes the general path with MeasureData arrays.
   */
  public static final int GENERAL_MEASUREMENT = 0;
  public static final int POINT_MEASUREMENT = 1;
 

  private ThreadComm dataBuffer;
  private Thread thread;
 
  private boolean terminated;
  private TrackerInterface tracker = null;
  /**
   * Records per batch for the current command; negative values, such as the -10 sent by shutdown,
   * make the loop skip reading.
   */
  private int count;
  /**
   * Records queued or pending but not yet handed out; raised per batch in run and lowered in
   * collectData, both times under the lock on this.
   */
  private int available;
  /**
   * Records from a received batch that did not fit the last read request; collectData hands these
   * out before taking new batches.
   */
  private ArrayList pending;

  private boolean background;

  private boolean factory;

  private int type;

  private EventListenerList listeners;  // register external listeners
 
  private boolean eventsFrozen = false;

  /**
   * One-element arrays serve as both flag and monitor: 0 means not yet signalled and 1 means
   * signalled, so a signal sent before the waiter starts waiting is not lost.
   */
  private int[] exitFlag = new int[1];

  private ThreadComm commandBuffer = new ThreadComm();
  private final int bufferSize = 50;
 
  private int[] stopFlag = new int[1];
  private boolean stopRequested = false;
  
  /**
   * Listener classes are loaded by name on first use and cached here for the identity test in the
   * notify methods.
   */
  static Class bkndMeasureDataListenerClass;
  static Class factoryBkndMeasureDataListenerClass;
  static Class measureDataListenerClass;
  
  MeasureThread(TrackerInterface tracker, boolean background, 
          boolean factory, EventListenerList listeners) {

    dataBuffer = new ThreadComm(bufferSize);
    terminated = false;
    this.tracker = tracker;
    this.background = background;
    this.factory = factory;
    available = 0;
    this.listeners = listeners;
    pending = new ArrayList(bufferSize);
    exitFlag[0] = 0;
    // The thread starts inside the constructor, so every field it reads must already be set above
    // this point.
    thread = new Thread(this,"Measure Thread");
    thread.setDaemon(true);
    thread.start();

  }


 
  /** Freezes notification of external listeners.
   */
  public synchronized void freezeEvents() {
    eventsFrozen = true;
  }
 


  /** Unfreezes notification of external listeners.
   */
  public synchronized void unfreezeEvents() {
    eventsFrozen = false;
    // Wakes a notify method blocked while events were frozen; its wait released this object's
    // lock, which is what lets this synchronized method run.
    notify();
  }


  
  /** The external listeners must be updated by sending
   * a new ListenerList object after a listener has been added or removed.
   *
   * @param listeners  MeasureDataListener list
   */
  public synchronized void updateListeners(EventListenerList listeners) {
    this.listeners = listeners;
  }



  
  private synchronized void notifyMeasureData(int count) {

    // Blocks the measuring thread, and with it any further reads, until unfreezeEvents; the loop
    // re-checks the flag after each wakeup.
    if (eventsFrozen)
      do
        try { wait(); } catch (InterruptedException x) {}
      while (eventsFrozen);

    MeasureDataEvent event = new MeasureDataEvent(this, count);
    Object[] list = listeners.getListenerList();
    int numListeners = list.length;
    // getListenerList returns class and listener pairs, so even indices hold the registered class
    // and odd indices the listener; only exact class matches are called.
    for (int i = 0; i < numListeners; i += 2) {
      if (list[i] == (measureDataListenerClass == null
          ? (measureDataListenerClass = loadClass("smx.tracker.event.MeasureDataListener"))
          : measureDataListenerClass)) {
	((MeasureDataListener)list[i+1]).dataAvailable(event);
      }
    }
  }

  private synchronized void notifyBkndMeasureData(int count) {

    if (eventsFrozen)
      do
        try { wait(); } catch (InterruptedException x) {}
      while (eventsFrozen);

    BkndMeasureDataEvent event = new BkndMeasureDataEvent(this, count);
    Object[] list = listeners.getListenerList();
    int numListeners = list.length;
    for (int i = 0; i < numListeners; i += 2) {
      if (list[i] == (bkndMeasureDataListenerClass == null
          ? (bkndMeasureDataListenerClass = loadClass("smx.tracker.event.BkndMeasureDataListener"))
          : bkndMeasureDataListenerClass)) {
	((BkndMeasureDataListener)list[i+1]).dataAvailable(event);
      }
    }
  }

  private synchronized void notifyFactoryBkndMeasureData(int count) {

    if (eventsFrozen)
      do
        try { wait(); } catch (InterruptedException x) {}
      while (eventsFrozen);

    FactoryBkndMeasureDataEvent event = new FactoryBkndMeasureDataEvent(this, count);
    Object[] list = listeners.getListenerList();
    int numListeners = list.length;
    for (int i = 0; i < numListeners; i += 2) {
      if (list[i] == (factoryBkndMeasureDataListenerClass == null
          ? (factoryBkndMeasureDataListenerClass = loadClass("smx.tracker.event.FactoryBkndMeasureDataListener"))
          : factoryBkndMeasureDataListenerClass)) {
	((FactoryBkndMeasureDataListener)list[i+1]).dataAvailable(event);
      }
    }
  }

  
  public void run() {

    Object[] data = null;

    try {

    
      while (!terminated) {

        // A pending stop is handled before the command buffer is examined, which takes the current
        // command off it and discards all queued data.
        if (stopRequested) resumeAfterStop();

        commandBuffer.browse();
   
        // Negative counts come from the shutdown command; terminated is already true by then, so
        // this continue ends the loop.
        if (count < 0) continue;

        // The read call is chosen by type, then background, then factory; a TrackerException drops
        // this batch and the loop tries again with the same command.
        try {
          if (POINT_MEASUREMENT == type)
            if (background)
              if (factory)
                data = tracker.readFactoryBkndMeasurePointData(count);
              else
                data = tracker.readBkndMeasurePointData(count);
            else
              data = tracker.readMeasurePointData(count);
          else
            if (background)
              if (factory)
                data = tracker.readFactoryBkndMeasureData(count);
              else
                data = tracker.readBkndMeasureData(count);
            else
              data = tracker.readMeasureData(count);
        } catch (TrackerException x) {
          continue;
        }

        // The batch is queued before available is raised, so a reader that sees the new count can
        // find the records.
        dataBuffer.send(data);
        synchronized(this) {
          available += count;
        }
       
        try {

          if (background)
            if (factory)
              notifyFactoryBkndMeasureData(count);
            else
              notifyBkndMeasureData(count);
          else
            notifyMeasureData(count);

        } catch (Exception x) {
          // A failing listener is reported but does not end the loop.
          PrintException.print(x);
        }


      }

    } catch (Exception x) {
      PrintException.print(x);
    } finally {
      // Runs however the loop ends, so callers waiting in stopMeasurements or awaitExit are
      // released.
      releaseWaiters();
    }

  }


  private void releaseWaiters() {

    synchronized (stopFlag) {
      // stopFlag is signalled as well, so a stop request made while the thread ends does not wait
      // forever.
      stopFlag[0] = 1;
      stopFlag.notify();
    }

    synchronized (exitFlag) {
      exitFlag[0] = 1;
      exitFlag.notifyAll();
    }

  }



  


  public boolean isBusy() {
    return commandBuffer.isFull();
  }
 


  private void clearBuffers() {
    dataBuffer.flush();
    pending.clear();
    synchronized(this) {
      available = 0;
    }
  }

 
 
  /**
   * Expects command[0] as the Integer type and command[1] as the Integer batch count; the fields
   * are set before the command is posted so the loop reads the new values.
   */
  public void startMeasurements(Object[] command) {

    type = ((Integer)command[0]).intValue();
    count = ((Integer)command[1]).intValue();
    try {
      commandBuffer.send(command);
    } catch (java.io.IOException x) {
      PrintException.print(x);
    }

  }



  /**
   * This sets the flag, then takes one batch off the data queue if it is full so the measuring
   * thread can move on and see the flag. The batch is dropped, as clearBuffers drops the rest,
   * and the record count is left to clearBuffers. It then waits for resumeAfterStop or
   * releaseWaiters to signal.
   */
  public void stopMeasurements() {

    stopRequested = true;

    if (dataBuffer.isFull())
      try {
        dataBuffer.receive();
      } catch (java.io.IOException x) {
        System.err.println("Data exception while "
          +"Command thread tried to remove data to free the "
          + "Measure Thread");
      }

    synchronized (stopFlag) {
      try {
        // The wait is skipped when the signal already came; the flag is then reset to 0 for the
        // next stop.
        if (stopFlag[0] == 0)
          stopFlag.wait();
      }
      catch (InterruptedException e) {}
      stopFlag[0] = 0;
    }
 
  }


 
  private void resumeAfterStop() {
    try {
      // Takes the current command off the command buffer so the loop does not run it again.
      commandBuffer.receive();
    } catch (java.io.IOException x) {
      PrintException.print(x);
    }
    clearBuffers();
    stopRequested = false;
    synchronized (stopFlag) {
      stopFlag[0] = 1;
      stopFlag.notify();
    }
  }


  public int type() {
    return type;
  }
 

  private Object[] collectData(int count) throws java.io.IOException {

    int i,j,k = 0;
    Object o = null;
    Object[] buffer = null;

    // A zero or negative count returns null and leaves available unchanged.
    if (count <= 0) return null;

    // Records left over from an earlier read are handed out first
    int toDequeue = java.lang.Math.min(pending.size(),count);
    if (toDequeue > 0) {
      if (POINT_MEASUREMENT == type)
        buffer = new MeasurePointData[count];
      else
        buffer = new MeasureData[count];
      for (i = 0; i < toDequeue; i++)
        buffer[i] = pending.remove(0);
    }
    k = toDequeue;

    while (k < count) {

      Object[] temp = dataBuffer.receive();

      j = temp.length;

      // A fresh batch of exactly the requested size is returned as it is, without copying.
      if (j == count && 0 == k) {
        buffer = temp;
        break;
      }

      if (null == buffer)
        if (POINT_MEASUREMENT == type)
          buffer = new MeasurePointData[count];
        else
          buffer = new MeasureData[count];

      // Example: a request for 3 against batches of 5 leaves 2 records in pending; the next
      // request for 3 takes those 2, then 1 from a new batch, and pending then holds 4.
      for (i = 0; i < j; i++)
        if (k < count)
          buffer[k++] = temp[i];
        else
          pending.add(temp[i]);
      
    }

    synchronized(this) {
      // Lowered by the full request, including records that came from pending.
      available -= count;
    }

    return buffer;

  }


  public MeasureData[] readData(int count) throws java.io.IOException {
    // collectData allocates MeasurePointData arrays while type is POINT_MEASUREMENT, so this
    // method suits only general measurements.
    return (MeasureData[]) collectData(count);
  }



  public MeasurePointData[] readPointData(int count) throws java.io.IOException {
    return (MeasurePointData[]) collectData(count);
  }



  public void shutdown() {
    Object[] exitCommand = new Object[2];
    terminated = true;
 
    // The negative count makes the loop skip its read step, and terminated, set above, then ends
    // the loop.
    exitCommand[0] = new Integer(-5);
    exitCommand[1] = new Integer(-10);
    type = ((Integer)exitCommand[0]).intValue();
    count = ((Integer)exitCommand[1]).intValue();
    try {
      commandBuffer.send(exitCommand);
    } catch (java.io.IOException x) {
      PrintException.print(x);
    }
    // Waits at most 10 seconds for releaseWaiters, then discards any commands still queued.
    awaitExit();
    commandBuffer.flush();
  }


  private void awaitExit() {
    synchronized (exitFlag) {
      try {
        // The flag check covers a thread that had already finished before this call.
        if (exitFlag[0] == 0)
          exitFlag.wait(10000);
      }
        catch (InterruptedException e) {}
    }
  }


  public int recordsAvailable() {
    return available;
  }


  static Class loadClass(String name){
     try{
        return Class.forName(name);
     }
     catch (ClassNotFoundException ex){
        // A missing listener class is rethrown as an Error, which the catch of Exception in run
        // does not catch.
        throw new NoClassDefFoundError(ex.getMessage());
     }
  }
    
}
