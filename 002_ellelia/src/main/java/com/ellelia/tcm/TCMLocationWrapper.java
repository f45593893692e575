/*
 * Splits a location string at its last slash into a directory path and a file name, keeps the
 * resulting TCMLocation, and shows only its file name through toString.
 */
package com.ellelia.tcm;

import com.ellelia.util.AppLogger;

/**
 * Serializable wrapper class to disclose the internal structure of TCMLocation to the TCMSourceEditor.Wrapper class.
 */
public class TCMLocationWrapper
{
  private TCMLocation tcmLocation;

  public TCMLocationWrapper(String location, String cachePathPrefix)
  {
    String name = location;
    String path = "";

    int index = location.lastIndexOf('/');

    if (index >= 0)
    {
      path = location.substring(0, index);
      name = location.substring(index + 1, location.length());
    }
    else
    {
      // With no slash the whole string becomes the name and the path stays empty; the message is
      // logged, but construction still completes.
      AppLogger.firewall("Unrecognized TCMLocation path");
    }
    tcmLocation = new TCMLocation(path, name, cachePathPrefix);
  }

  public TCMLocation getTCMLocation()
  {
    return tcmLocation;
  }

  public String toString()
  {
    return tcmLocation.getName();
  }
}
