/*
 * Parses a dotted version text once into an int array and keeps the trimmed text for toString.
 * Comparison, equality and the major, minor and micro getters all read that array through part,
 * which treats missing positions as 0, so "9" and "9.0.0" are equal.
 */
package com.ellelia.xtest.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A version number such as "9.0.0", compared part by part.
 */
public final class VersionInfo implements Comparable<VersionInfo>
{
  private final int[] parts;
  private final String text;

  private VersionInfo(String text, int[] parts)
  {
    this.text = text;
    this.parts = parts;
  }

  /**
   * Parses the version; parts that are not numbers count as 0. A null text gives version 0.
   */
  public static VersionInfo get(String version)
  {
    String text = version == null ? "0" : version.trim();
    List<Integer> list = new ArrayList<Integer>();
    for (String p : text.split("[.]"))
    {
      int n = 0;
      // Only the leading digits of each part count: "2rc1" gives 2 and "rc" gives 0.
      for (int i = 0; i < p.length() && Character.isDigit(p.charAt(i)); i++)
        n = n * 10 + (p.charAt(i) - '0');
      list.add(Integer.valueOf(n));
    }
    int[] parts = new int[list.size()];
    for (int i = 0; i < parts.length; i++)
      parts[i] = list.get(i).intValue();
    return new VersionInfo(text, parts);
  }

  private int part(int i)
  {
    return i < parts.length ? parts[i] : 0;
  }

  public int getMajor()
  {
    return part(0);
  }

  public int getMinor()
  {
    return part(1);
  }

  public int getMicro()
  {
    return part(2);
  }

  public int compareTo(VersionInfo other)
  {
    // Runs to the longer length so that "9.0.1" sorts after "9.0": at index 2, the 1 is compared
    // against the padded 0.
    int n = Math.max(parts.length, other.parts.length);
    for (int i = 0; i < n; i++)
    {
      int d = Integer.compare(part(i), other.part(i));
      if (d != 0)
        return d;
    }
    return 0;
  }

  public boolean equals(Object o)
  {
    return o instanceof VersionInfo && compareTo((VersionInfo)o) == 0;
  }

  public int hashCode()
  {
    return getMajor() * 31 * 31 + getMinor() * 31 + getMicro();
  }

  public String toString()
  {
    return text;
  }
}
