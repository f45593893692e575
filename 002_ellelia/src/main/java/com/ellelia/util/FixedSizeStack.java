package com.ellelia.util;

import java.util.Vector;

/**
 * A stack that holds at most a fixed number of elements. The newest element is at index 0;
 * pushing onto a full stack drops the oldest one.
 */
@SuppressWarnings("rawtypes")
public class FixedSizeStack extends Vector {

  private static final long serialVersionUID = 1L;

  private final int _limit;

  public FixedSizeStack(int limit) {
    super(Math.max(limit, 0));
    _limit = limit;
  }

  /**
   * @return the most elements this stack holds
   */
  public int getLimit() {
    return _limit;
  }

  /**
   * Puts <code>o</code> on top (index 0), dropping the oldest element when the stack is full.
   */
  @SuppressWarnings("unchecked")
  public synchronized Object push(Object o) {
    insertElementAt(o, 0);
    while (size() > _limit) {
      removeElementAt(size() - 1);
    }
    return o;
  }

  /**
   * @return the newest element, or <code>null</code> when empty
   */
  public synchronized Object peek() {
    return isEmpty() ? null : elementAt(0);
  }
}
