package com.ellelia.grs;

import java.util.Vector;

/**
 * Something that names the problem reports (PRs) it is tied to, for group reporting.
 */
public interface PRProvider
{
  /** The PR numbers, or an empty list. */
  Vector<String> getPRVector();
}
