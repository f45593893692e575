package com.ellelia.util;

public class Cacheable {

  protected Cache cache;
  protected Object data;
  Cacheable prev;  // package protected
  Cacheable next;  // package protected


  protected Cacheable (Cache cache) {
    this.cache = cache;
    next = null;
    prev = null;
    data = null;
  }

  public int getSize () {
    // subclasses should override this method
    //    default behavior uses 1 generic 'cache unit' per object

    return 1;
  }

  public int getPriority () {
    // subclasses should override this method
    //    default behavior uses a priority value of 0

    return 0;
  }

  public void clear () {
    data = null;
  }

  protected void finalize() throws Throwable {

    try {
      clear ();
    } finally {
      super.finalize ();
    }

  }

  /**
   * Remove and then re-add, so a new value's size is counted and the item becomes the most
   * recently used. Data that is null means the item is not linked in the cache.
   */
  public void setData (Object data) {

    if (this.data!=null)
      cache.remove (this);
    this.data = data;
    if (this.data!=null)
      cache.add (this);

  }

  /**
   * Only items with data are linked in the cache. Items cleared by eviction are skipped.
   */
  public void ping () {
  // mark as 'recently used'

    if (data!=null)
      cache.ping (this);
  }

  public String toString () {
    String NL_EMPTY_CACHEABLE = "<EmptyCacheable>";
    return data!=null ? data.toString () : NL_EMPTY_CACHEABLE;
  }

}
