package com.ellelia.tool;

import com.ellelia.net.ByteStringWrapper;

/**
 * A <code>Usable</code> that can supply its content as a byte string.
 */
public interface ByteStringUsable extends Usable
{
  /**
   * Return a wrapper of this usable's byte string.
   */
  ByteStringWrapper getByteStringWrapper();
}
