package com.ellelia.grs;

import java.util.Vector;

/**
 * The state carried while a run is written to group reporting: the requirements (PRs, FRs,
 * tasks and the like) that the tests being written are tied to. Suites add theirs on the way
 * down and remove them on the way back up.
 */
public class GRSContext
{
  private final Vector<RequirementProperty> prs = new Vector<RequirementProperty>();

  public GRSContext()
  {
  }

  /** The requirements in force now. */
  public Vector<RequirementProperty> getPRs()
  {
    return prs;
  }

  public void addPRs(Vector<RequirementProperty> more)
  {
    if (more != null)
      prs.addAll(more);
  }

  /** Removes the given requirements (one occurrence each). */
  public void removePRs(Vector<RequirementProperty> less)
  {
    if (less == null)
      return;
    for (RequirementProperty p : less)
      prs.remove(p);
  }

  public void clearPRs()
  {
    prs.clear();
  }
}
