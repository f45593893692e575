package webtool.monkey;

import java.util.Vector;

/*
 * An interface that represents the remote client.
 */
public interface MachineWorker {

  public void startWorker(long startTime);

  public void stopWorker();

  public int id();

  /**
   * In MachineThread, each call resets the count it returns.
   */
  public int activity();

  public int[] activity2();

  public Vector activity3();

  public long getThinkTime();

  public long getLoadingTime();
}
