package smx.utility;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.LinkedList;

/**
 * A bounded first-in first-out queue of Object[] messages between threads.
 * send blocks while the queue is full; receive and browse block until a
 * message is there. close wakes every blocked caller with an IOException, and
 * every later send, receive or browse throws one too. isFull, isEmpty and flush
 * never block.
 */
public class ThreadComm {

  private LinkedList queue = new LinkedList();
  private int capacity;
  private boolean closed = false;

  /** Creates a queue that holds one message. */
  public ThreadComm() {
    this(1);
  }

  /** Creates a queue that holds up to <i>capacity</i> messages. */
  public ThreadComm(int capacity) {
    // Capacity is not checked: with 0, every send waits until close and then throws.
    this.capacity = capacity;
  }

  /** Appends a message, waiting while the queue is full. */
  public void send(Object[] elements) throws IOException {
    // Using capacity as the position always appends, because the position is clamped to the size.
    send(elements, capacity);
  }

  /**
   * Inserts a message at position <i>element</i> of the queue (0 is the head,
   * a position past the tail appends), waiting while the queue is full.
   */
  public synchronized void send(Object[] elements, int element) throws IOException {
    while (closed || queue.size() >= capacity) waitForChange();
    // A negative position makes LinkedList.add throw IndexOutOfBoundsException after the wait.
    queue.add(Math.min(element, queue.size()), elements);
    notifyAll();
  }

  /** Removes and returns the head of the queue, waiting until there is one. */
  public Object[] receive() throws IOException {
    return receive(0);
  }

  /**
   * Removes and returns the message at position <i>element</i> of the queue (0
   * is the head), waiting until the queue holds that many messages.
   */
  public synchronized Object[] receive(int element) throws IOException {
    while (closed || queue.size() <= element) waitForChange();
    // Notifying before the remove is harmless, because waiters wake only once this method releases
    // the lock. This wakes senders blocked on a full queue.
    notifyAll();
    return (Object[]) queue.remove(element);
  }

  /** Returns the head of the queue without removing it, waiting until there is one. */
  public synchronized Object[] browse() throws IOException {
    while (closed || queue.isEmpty()) waitForChange();
    return (Object[]) queue.getFirst();
  }

  public synchronized boolean isFull() {
    return queue.size() >= capacity;
  }

  public synchronized boolean isEmpty() {
    return queue.isEmpty();
  }

  /** Drops every message in the queue. */
  public synchronized void flush() {
    queue.clear();
    // Emptying the queue frees room, so senders blocked on a full queue are woken.
    notifyAll();
  }

  /** Closes the queue and wakes every blocked caller. */
  public synchronized void close() {
    closed = true;
    notifyAll();
  }

  /** Throws once the queue is closed; otherwise waits for the next change. */
  private void waitForChange() throws IOException {
    if (closed) throw new IOException("ThreadComm closed");
    try {
      // A single notifyAll wakes every waiter, and each caller's loop then rechecks its own
      // condition.
      wait();
    }
    catch (InterruptedException e) {
      throw new InterruptedIOException();
    }
  }
}
