/*
 * Checks ThreadComm from the caller's side. The first test expects browse to wait for a message
 * without removing it, a full no-argument queue to hold a second sender back until receive makes
 * room, and flush to empty a two-slot queue. The second test expects close to wake a blocked
 * receiver with an IOException and to make later send and browse calls throw.
 */
package smx.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.junit.Test;

/** The blocking queue between the command, measure and async threads. */
public class ThreadCommTest {

  /** Sends the message to the queue from another thread after a short delay. */
  static Thread sendLater(final ThreadComm comm, final Object[] message) {
    // The 100 ms delay lets the caller block in browse or send first, so the waiting path is
    // exercised rather than a message that is already queued.
    Thread sender = new Thread() {
      public void run() {
        try {
          Thread.sleep(100);
          comm.send(message);
        } catch (Exception e) {
        }
      }
    };
    sender.start();
    return sender;
  }

  @Test
  public void blocksUntilAMessageOrRoomArrives() throws Exception {
    ThreadComm comm = new ThreadComm();
    Object[] first = { "first" };
    Object[] second = { "second" };
    sendLater(comm, first);
    assertSame(first, comm.browse());
    // The test expects the no-argument queue to be full after one message, so the second sender
    // below has to wait.
    assertTrue(comm.isFull());
    assertSame(first, comm.browse());

    Thread sender = sendLater(comm, second);
    // 300 ms covers the sender's 100 ms delay, so a sender that is still alive is blocked in send
    // on the full queue.
    Thread.sleep(300);
    assertTrue(sender.isAlive());
    assertSame(first, comm.receive());
    // The receive above freed the slot, so the blocked send should finish well within this
    // one-second join.
    sender.join(1000);
    assertSame(second, comm.receive());
    assertTrue(comm.isEmpty());

    ThreadComm fifo = new ThreadComm(2);
    fifo.send(first);
    fifo.send(second);
    assertTrue(fifo.isFull());
    fifo.flush();
    assertTrue(fifo.isEmpty());
  }

  @Test
  public void closeReleasesWaitersAndRefusesLaterCalls() throws Exception {
    final ThreadComm comm = new ThreadComm();
    final Object[] thrown = new Object[1];
    Thread receiver = new Thread() {
      public void run() {
        try {
          comm.receive();
        } catch (IOException e) {
          thrown[0] = e;
        }
      }
    };
    receiver.start();
    // Gives the receiver time to block in receive before close is called.
    Thread.sleep(100);
    comm.close();
    receiver.join(1000);
    assertFalse(receiver.isAlive());
    assertTrue(thrown[0] instanceof IOException);
    try {
      comm.send(new Object[1]);
      fail();
    } catch (IOException e) {
    }
    try {
      comm.browse();
      fail();
    } catch (IOException e) {
    }
  }
}
