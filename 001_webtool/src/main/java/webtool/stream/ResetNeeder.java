package webtool.stream;

import java.io.IOException;

/**
 * Interface for objects that need to be told when to reset and close.
 */
public interface ResetNeeder {
  /**
   * Implementors are told to clear their state; close may fail with IOException.
   */
  public void reset ();
  public void close () throws IOException;
}
