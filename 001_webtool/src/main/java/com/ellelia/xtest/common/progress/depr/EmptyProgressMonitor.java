package com.ellelia.xtest.common.progress.depr;

/**
 * A progress monitor for tasks whose progress nobody watches; it is never canceled.
 */
public final class EmptyProgressMonitor implements IParasoftProgressMonitor
{
  public static final EmptyProgressMonitor INSTANCE = new EmptyProgressMonitor();

  private EmptyProgressMonitor()
  {
  }

  public void beginTask(String name, int totalWork)
  {
  }

  public void subTask(String name)
  {
  }

  public void worked(int work)
  {
  }

  public void done()
  {
  }

  public boolean isCanceled()
  {
    return false;
  }
}
