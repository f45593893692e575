/*
 * Runs one simulated user on its own worker thread, which stays registered with its MonkeyManager
 * for the thread's life. With a CooperativeMonkeyManager it borrows a shared session under the
 * manager's lock, performs one click and hands the session back. With any other manager it creates
 * its own sessions and clicks each one while its requested start time stays above zero. The
 * manager's running flag, requestStop and interrupting the worker all end the loop.
 */
package webtool.monkey;

import com.ellelia.util.AppLogger;

import java.util.ConcurrentModificationException;

public class Monkey {
  private static final String NL_MONKEYADDED = "monkeyadded";
  private static final String NL_MONKEYBUG = "monkeybug";
  private static final String NL_MONKEYCHOICES = "monkeychoices";

  public static final String MONKEYADDED = NL_MONKEYADDED;
  public static final String MONKEYBUG = NL_MONKEYBUG;
  public static final String MONKEYLINKS = NL_MONKEYCHOICES;

  int id;
  MonkeyManager manager;
  Thread worker = null;
  boolean done = false;
  MonkeyLinkFinder finder;
  BasicSession session = null;
  /**
   * The session being clicked when an InterruptedException arose.
   */
  transient BasicSession interruptedSession = null;

  public Monkey(int id) {
    this.id = id;
    finder = new MonkeyLinkFinder();
  }

  public int getId() {
    return id;
  }

  public void start(MonkeyManager m) {
    manager = m;
    worker = new Thread() {
      public void run() {
        boolean interrupted = false;
        try {
          manager.registerMonkey(1);
          go();
        }
        catch(InterruptedException e) {
          /* ignore */
          interrupted = true;
        }
        catch(Throwable t) {
          AppLogger.logException(t);
        }
        finally {
          manager.registerMonkey(-1);
          // An interrupted monkey stays in the manager's list; one that ends normally or with
          // another error removes itself.
          if (!interrupted && manager.monkeys != null)
            manager.monkeys.remove(Monkey.this);
          worker = null;
        }
      }
    };
    worker.start();
  }

  public void stop() {
    Thread t = worker;
    if (t != null)
      t.interrupt();

    session = null;
  }

  protected void go()
      throws InterruptedException
  {
    if (manager instanceof CooperativeMonkeyManager) {
      CooperativeMonkeyManager mm = (CooperativeMonkeyManager)manager;

      for (; ; ) {

        // A stopped manager ends the loop as an interruption; a null session from the manager ends
        // it normally.
        if (!mm.running)
          throw new InterruptedException();

        synchronized(mm) {
          BasicSession session = mm.getMonkeySession(this);
          if (session == null)
            return;
          this.session = session;
        }

        try {
          doClick(this.session);

          // The session is handed back only after a successful click; after a
          // ConcurrentModificationException it is logged and not returned.
          synchronized(mm) {
            mm.addMonkeySession(this.session);
            this.session = null;
          }
        }
        catch(ConcurrentModificationException e) {
          AppLogger.logException(e);
        }
        finally {
          this.session = null;
        }
      }
    }
    else {
      while (!done) {

        if (!manager.running)
          throw new InterruptedException();

        BasicSession session = manager.createSession();

        if (session == null)
          break;

        // Clicks the same session again as long as its requested start time stays above zero and
        // no stop has been requested.
        do {
          doClick(session);
        }
        while (!done && session.getRequestedStartTime() > 0);
      }
    }
  }

  public void requestStop() {
    done = true;
  }

  public void doClick(BasicSession session)
      throws InterruptedException
  {
    try {
      // Thread.interrupted clears the flag as it reads it, so a pending interrupt is turned into
      // the exception here.
      if (Thread.interrupted() || !manager.running)
        throw new InterruptedException();

      session.doClick(this);
    }
    catch(InterruptedException e) {
      interruptedSession = session;
      throw e;
    }
  }
}
