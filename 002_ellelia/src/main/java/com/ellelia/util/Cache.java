package com.ellelia.util;

public class Cache {

  protected int maxBytes;   // max cache size
  protected int currBytes;  // current cache size
  protected Cacheable[] first;
  protected Cacheable[] last;
  protected int numPriorities;

  protected int highWaterMark;
  protected int locked;

  public Cache (int n, int max) {
  // n is number of LRU queues

    maxBytes = max;
    currBytes = 0;

    if (n<1)
      throw new RuntimeException (UtilConstants.get ("bad.numpriorities.to.cache"));

    numPriorities = n;
    first = new Cacheable [n];
    last = new Cacheable [n];
    for (int i=0; i<n; i++) {
      first[i] = null;
      last[i] = null;
    }
    locked = 0;
    highWaterMark = 0;
  }

  public int getMaxBytes () {
    return maxBytes;
  }

  public void setMaxBytes (int m) {
    maxBytes = m;
    if (currBytes > maxBytes)
      shrink ();
  }

  /**
   * Queue 0 is evicted first, then 1, and so on. Each queue loses items from its tail, which holds
   * the least recently used item. Nothing is evicted while the lock count is above zero.
   */
  protected void shrink () {
  // remove least-recently-used items until space is available

    if (locked>0)
      return;

    // for each LRU queue ...
    // attempt to remove a cacheable object to free space
    for (int i=0; i<numPriorities && currBytes>maxBytes; i++) {

      // Reaching queue 1 means that emptying queue 0 was not enough. The advice is printed only
      // when a new high for currBytes is reached.
      if (i==1 && currBytes>highWaterMark) {
        highWaterMark = currBytes;
        System.out.println (UtilConstants.get ("recommend.increasing.cache.to") + " "+ currBytes);
      }

      while (currBytes>maxBytes && first[i]!=null && last[i]!=null) {
        // Subtracts getSize() now, so an item's size must not change while it is linked. clear()
        // nulls the item's data, so Cacheable.setData and ping later treat it as unlinked.
        currBytes -= last [i].getSize ();
        last [i].clear ();
        if (first [i] == last [i]) {
          first [i] = null;
          last [i] = null;
        } else {
          last [i] = last [i].prev;
          last [i].next = null;
        }
      }

    }
  }

  /**
   * Links c as the head (most recently used) of its priority queue. The priority must be in
   * 0..numPriorities-1.
   */
  public void add (Cacheable c) {
    int i = c.getPriority ();
    if (i<0 || i>=numPriorities)
      throw new RuntimeException (UtilConstants.get ("bad.cacheable.priority") + " " + i);

    if (first [i] != null)
      first [i].prev = c;
    else
      last [i] = c;
    c.prev = null;
    c.next = first [i];
    first [i] = c;
    currBytes += c.getSize();

    if (currBytes>maxBytes)
      shrink ();
  }

  /**
   * c must currently be linked in this cache. The byte count is clamped so it never goes below
   * zero.
   */
  public void remove (Cacheable c) {
    currBytes -= c.getSize ();
    if (currBytes<0)
      currBytes = 0;

    if (c.prev != null)
      c.prev.next = c.next;
    else
      first [c.getPriority ()] = c.next;

    if (c.next != null)
      c.next.prev = c.prev;
    else
      last [c.getPriority ()] = c.prev;
  }

  /**
   * c must be linked. A non-null prev means c is not the head, so first[i] is non-null at the
   * point below.
   */
  public void ping (Cacheable c) {
  // move an existing item to head of corresponding LRU queue

    if (c.prev==null)
      return;      // already at head

    int i = c.getPriority ();

    /* remove from current position */
    c.prev.next = c.next;
    if (c.next != null)
      c.next.prev = c.prev;
    else
      last [i] = c.prev;

    /* link as head */
    c.prev = null;
    c.next = first [i];
    first [i].prev = c;
    first [i] = c;

  }

  public void flush () {
  // flush entire cache. does not affect locks

    int tmp = maxBytes;
    // With maxBytes at 0, shrink empties every queue. If the cache is locked, shrink returns at
    // once and nothing is flushed.
    maxBytes = 0;
    shrink ();
    maxBytes = tmp;

  }

  public void validate () {
  // diagnostic method
  // validate integrity of lists

    for (int i=0; i<numPriorities; i++) {
      if (first [i] != null) {
        if (last [i] == null) {
          System.err.println (UtilConstants.get ("cache.validation.error")+" "+ UtilConstants.get ("first.compound1", String.valueOf (i)));
        }
        int ct = 0;
        Cacheable prev = null;
        Cacheable c = first [i];
        while (c.next != null) {
          ++ct;
          if (c.prev != prev) {
            System.err.println (UtilConstants.get ("cache.validation.error")+" "+ UtilConstants.get ("first.compound2", String.valueOf (i), String.valueOf (ct)));
          }
          prev = c;
          c = c.next;
        }

        if (c != last [i]) {
          System.err.println (UtilConstants.get ("cache.validation.error")+" "+ UtilConstants.get ("last.compound", String.valueOf (i), String.valueOf (ct)));
        }
      } else if (last [i] != null) {
        System.err.println (UtilConstants.get ("cache.validation.error")+" "+ UtilConstants.get ("previous.compound", String.valueOf (i)));
      }
    }

  }

  protected void dump (String text) {
    System.out.println (text);
    for (int i=0; i<numPriorities; i++) {
      if (first [i] != null)
        System.out.println (UtilConstants.get ("level") + i);
      Cacheable c = first [i];
      while (c != null) {
        System.out.println ("    "+c+"    "+c.getSize());
        c = c.next;
      }
    }
  }

  public synchronized void lock () {
  // lock the cache.
  // which prevents 'shrink' from doing any work.
  // locks are counted, so nested lock/unlock pairs are OK.
  // if overall lock count > 0, the cache is locked, otherwise unlocked

    ++locked;
  }

  public synchronized void unlock () {

    if (locked>0) {
      --locked;
      // Eviction skipped while locked is caught up only when the last lock is released.
      if (locked==0 && currBytes>maxBytes)
        shrink ();
    }
  }

  public void setLock (int level) {
  // special method to set the lock count

    locked = level;
    if (locked==0 && currBytes>maxBytes)
      shrink ();
  }

}
