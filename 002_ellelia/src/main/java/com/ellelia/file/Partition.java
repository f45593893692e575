package com.ellelia.file;

/**
 * Where {@link Diff} splits the two ranges it compares: the compare goes on separately before
 * and after (xmid, ymid).
 */
public class Partition {

  /** The split point in the first sequence. */
  public int xmid;

  /** The split point in the second sequence. */
  public int ymid;
}
