/*
 * Static helpers that keep an OutputProvider's output list and each child's parent link in step,
 * plus lookups by identity or by equals. attach adds the child first and then sets its parent;
 * detach removes it and clears the parent.
 */
package com.ellelia.tool;

import com.ellelia.util.AppLogger;
import com.ellelia.util.RelocatableBranch;
import com.ellelia.util.Util;

import java.util.Iterator;

/**
 * Util class to perform universal functions based on OutputProvider.
 */
public class OutputProviderUtil
{
  /**
   * Builds text such as "parent: X, child: Y" from Util.debugString of each.
   */
  protected static String debug(OutputProvider parent, Object child)
  {
    final String NL_PARENT = "parent: "; //$NON-NLS-1$
    final String NL_CHILD = ", child: "; //$NON-NLS-1$

    StringBuilder sb = new StringBuilder(NL_PARENT);
    sb.append(Util.debugString(parent));
    sb.append(NL_CHILD);
    sb.append(Util.debugString(child));
    return sb.toString();
  }

  public static boolean isOutput(OutputProvider provider, Object output)
  {
    for (Iterator<?> it = provider.getOutputs(); it.hasNext();)
    {
      // Compares by identity, so an equal but distinct object is not found.
      if (output == it.next())
      {
        return true;
      }
    }

    return false;
  }

  /** check for equals() instead of == */
  public static boolean hasOutput(OutputProvider provider, Object output)
  {
    for (Iterator<?> it = provider.getOutputs(); it.hasNext();)
    {
      // equals is called on output, so output must not be null.
      if (output.equals(it.next()))
      {
        return true;
      }
    }

    return false;
  }

  /** A convenience method. Performs both addOutput and setParentBranch. */
  public static void attach(OutputProvider parent, RelocatableBranch child)
  {
    parent.addOutput(child);
    // The parent link is set even if the provider ignored the add, for example a duplicate.
    child.setParentBranch(parent);
  }

  /** Attach a tool at a specified index. */
  public static void attach(OutputProvider parent, RelocatableBranch child, int index)
  {
    try
    {
      // An out-of-range index is logged and the child is appended at the end instead.
      parent.addOutput(child, index);
    }
    catch (IndexOutOfBoundsException e)
    {
      Logger.getLogger().warn(e);
      parent.addOutput(child);
    }
    child.setParentBranch(parent);
  }

  /** Convenience method. Performs both removeOutput and clear the parent. */
  public static void detach(OutputProvider parent, RelocatableBranch child)
  {
    if (child != null)
    {
      // A mismatch is only reported; the child is still removed and its parent cleared.
      if (child.getParentBranch() != parent)
      {
        AppLogger.firewall("Unexpected parent: " + //$NON-NLS-1$
            Util.debugString(child.getParentBranch()) + ", expected: " + //$NON-NLS-1$
            Util.debugString(parent));
      }
      parent.removeOutput(child);
      child.setParentBranch(null);
    }
  }

  public static void detachAll(OutputProvider parent)
  {
    for (Iterator<?> it = parent.getOutputs(); it.hasNext();)
    {
      // Each output must be a RelocatableBranch for this cast; links are cleared before the list
      // is emptied because the list is what is being walked.
      RelocatableBranch branch = (RelocatableBranch) it.next();
      branch.setParentBranch(null);
    }
    parent.removeOutputs();
  }
}
