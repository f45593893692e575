package com.ellelia.tcm;

import com.ellelia.preferences.AppPreferenceProvider;
import com.ellelia.util.AppFeatureProvider;
import com.ellelia.util.BaseLocation;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * This is a serializable class for referencing resources stored in TCM.
 * It provides methods for reading and analyzing the TCM path, it is not used for loading/
 * saving resources (i.e. it does not share logic with FileLoader).
 */
public class TCMLocation extends BaseLocation
{
  private static final String STR_TCM_NOT_CONFIGURED =
    TCMConstants.get("tcm.not.configured.or.unreachable");
  
  /** Prefix for all the TCM nodes in the GUI. */
  private static final String NL_TCM = "tcm:/";
  /** Data format version ID. */
  private static final int VERSION = 2;

  /** Full path of the directory containing the file (without host/user nodes). */
  private String path;
  /** Name of the file (without the path). */
  private String name;
  /** Relative location (within the virtual local cache directory) for storing the temporary cache folder. */
  private String localPathPrefix;
  
  public TCMLocation()
  {
  }

  public TCMLocation(String path, String name, String localPathPrefix)
  {
    this.path = path;
    this.name = name;
    this.localPathPrefix = localPathPrefix;
  }

  /** Path resolution is not supported for TCM locations; always returns null. */
  public BaseLocation resolvePath(String location)
  {
    return null;
  }

  /** TCM locations have no URL; always returns null. */
  public URL getURL()
  {
    return null;
  }

  /**
   * Uses the registered TCM client when there is one. Only when no client is registered does it
   * fall back to the local cache copy. If there is no client and no cached file, including when
   * localPathPrefix is empty, it throws IOException.
   */
  public InputStream openInputStream()
    throws IOException
  {
    TCMClient client = AppFeatureProvider.getAppFeature(TCMClient.class);
    if (client != null)
    {
      return client.getFileAsInputStream(name, path);
    }
    else
    {
      File f = getLocalFile();
      if (f != null && f.exists())
      {
        return new FileInputStream(f);
      }
    }
    throw new IOException(STR_TCM_NOT_CONFIGURED);
  }

  public Reader openReader(String encoding)
    throws IOException
  {
    // If the reader cannot be built, the stream is closed before rethrowing. On success the
    // returned reader owns the stream, and closing the reader closes it.
    InputStream is = openInputStream();
    try
    {
      return new InputStreamReader(is, encoding);
    }
    catch(UnsupportedOperationException e)
    {
      if (is != null)
      {
        is.close();
      }
      throw e;
    }
    catch(UnsupportedEncodingException e)
    {
      if (is != null)
      {
        is.close();
      }
      throw e;
    }
  }

  /**
   * Returns file name of this location.
   */
  public String getName()
  {
    return name;
  }

  /**
   * Returns an identifier that can be used to search TCM for a file.
   */
  public String getIdentifier()
  {
    // For example, path "rules" and name "a.rule" give getPrefix() + "rules/a.rule". create()
    // splits this same form back into path and name.
    return getPrefix() + path + "/" + name;
  }

  /**
   * Alias for getIdentifier().
   */
  public String getAbsolutePath()
  {
    return getIdentifier();
  }

  /**
   * TCM locations do not support relative paths.
   */
  public String getRelativePath(BaseLocation location)
  {
    return getIdentifier();
  }

  /**
   * TCM locations always return false.
   * TCM locations may be resolved relative to other locations, but the location URL does not
   * contain any relative paths that would need additional information.
   */
  public boolean hasRelativePath()
  {
    return false;
  }

  public boolean exists()
  {
    TCMClient client = AppFeatureProvider.getAppFeature(TCMClient.class);
    if (client != null)
    {
      return client.fileExists(name, path);
    }
    else
    {
      File f = getLocalFile();
      if (f != null)
      {
        if (f.exists())
        {
          return true;
        }
      }
    }
    return false;
  }

  protected void writeExternal(SerializationOutput output)
    throws IOException
  {
    // Fields are written as the version byte, then superclass data, then localPathPrefix, path and
    // name. readExternal must read them in exactly this order.
    output.writeByteVersion(VERSION);
    super.writeExternal(output);
    output.writeUTF(localPathPrefix, "localPathPrefix");
    output.writeUTF(path, "path");
    output.writeUTF(name, "name");
  }

  protected void readExternal(SerializationInput input)
    throws IOException, ClassNotFoundException
  {
    int version = input.readByteVersion();
    // Only versions 1 through VERSION are accepted. Raising VERSION needs a matching case below.
    if (version < 1 || version > VERSION)
    {
      throw new UnsupportedVersion(version);
    }
    super.readExternal(input);
    switch(version)
    {
      // Version 1 data has no localPathPrefix, so the field keeps its current value and is
      // normalised to "" below.
      case 1:
        break;
      case 2:
        localPathPrefix = input.readUTF("localPathPrefix");
        break;
      default:
        throw new UnsupportedVersion(version);
    }
    path = input.readUTF("path");
    name = input.readUTF("name");
    if (localPathPrefix == null)  // this is for backward compatibility when server resources are stored using the TCMLocation class
    {
      localPathPrefix = "";
    }
  }

  public boolean equals(Object obj)
  {
    // Only path and name are compared, so locations that differ only in localPathPrefix are equal.
    // Both path and name must be non-null.
    if (obj instanceof TCMLocation)
    {
      TCMLocation loc = (TCMLocation)obj;
      if (path.equals(loc.path) && name.equals(loc.name))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns prefix for all the TCM nodes in the GUI.
   */
  public static String getPrefix()
  {
    return NL_TCM + AppPreferenceProvider.getTCMPreferenceProvider().getRootPath();
  }

  /**
   * Creates a TCM location from a path to a resource prefixed with rootPath.
   */
  public static TCMLocation create(String location, BaseLocation base)
  {
    // Returns null unless location starts with the current prefix. Splitting happens at the last
    // '/', so "dir/sub/f.wkp" gives path "dir/sub" and name "f.wkp". A remainder with no slash
    // becomes a name with an empty path.
    if (location != null && location.startsWith(getPrefix()))
    {
      location = location.substring(getPrefix().length());
      int i = location.lastIndexOf("/");
      String path = null;
      String name = null;
      if (i > -1)
      {
        path = location.substring(0, i);
        name = location.substring(i + 1);
      }
      else
      {
        path = "";
        name = location;
      }
      // The cache prefix is inherited only from a TCMLocation base; any other base gets "".
      String cachePathPrefix = base instanceof TCMLocation ? ((TCMLocation)base).getLocalPathPrefix() : "";
      return new TCMLocation(path, name, cachePathPrefix);
    }
    return null;
  }

  public String getLocalPathPrefix()
  {
    return localPathPrefix;
  }
  
  private File getLocalFile()
  {
    // localPathPrefix must be non-null here. An empty prefix means there is no cache fallback, and
    // the method returns null.
    if (localPathPrefix.length() > 0)
    {
      // NL_CACHEDIR is joined to the prefix with no separator. For example, prefix "p", path
      // "rules" and name "a.rule" give NL_CACHEDIR + "p/rules/a.rule" on a '/' system.
      return new File(TCMClient.NL_CACHEDIR + localPathPrefix + File.separator + path + File.separator + name);
    }
    return null;
  }
}
