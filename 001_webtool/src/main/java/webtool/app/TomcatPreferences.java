/*
 * Keeps three display flags that it stores itself, plus a default-on setting that it forwards to
 * the shared WebtoolPreferences, and tells Observable observers whenever a flag actually changes.
 * Serialization has two layers. writeOn frames the data with a class marker, an int version and
 * the class name, then calls writeExternal for a byte version and the three flags. readFrom reads
 * the same frame, builds the named class reflectively and hands the rest to readExternal. The
 * remaining server preference methods return constants, and their setters store nothing.
 */
package webtool.app;

import com.ellelia.preferences.ServerPreferenceProvider;
import com.ellelia.util.ParasoftExternalizable;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Observable;

public class TomcatPreferences extends Observable implements
    ParasoftExternalizable, ServerPreferenceProvider
{
  /**
   * writeOn writes this as the int frame version and writeExternal writes it as the byte version;
   * readFrom rejects any other frame version, and readExternal accepts only version 1.
   */
  private static final int VERSION = 1;
  /**
   * Source of the default-on setting, which lives in its misc preferences rather than in this
   * object's serialized form.
   */
  private WebtoolPreferences prefs;
  private boolean showMessagesMenuItems;
  private boolean showServicesNode;
  private boolean showFileSystemNode;

  /**
   * When the stored class name is this class, the reflective newInstance in readFrom reaches this
   * public no-arg constructor.
   */
  public TomcatPreferences()
  {
    this(WebtoolApp.getWebtoolAppPreferences());
  }

  public TomcatPreferences(WebtoolPreferences webtoolPrefs)
  {
    prefs = webtoolPrefs;
    showMessagesMenuItems = false;
    showServicesNode = false;
    showFileSystemNode = false;
  }

  public void readExternal(SerializationInput in) throws IOException,
      ClassNotFoundException
  {
    // Any version but 1 throws UnsupportedVersion before a field is read, so the flags keep their
    // current values.
    byte version = in.readByteVersion();
    if (!(version >= 1 && version <= 1))
    {
      throw new UnsupportedVersion(version);
    }
    switch (version)
    {
    case 1:
      // Read in the order and under the labels that writeExternal uses.
      showMessagesMenuItems = in.readBoolean("showMessagesMenuItems");
      showServicesNode = in.readBoolean("showServicesNode");
      showFileSystemNode = in.readBoolean("showFileSystemNode");
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

  public static TomcatPreferences readFrom(SerializationInput in)
      throws IOException, ClassNotFoundException
  {
    in.startClass();
    int tver = in.readIntVersion();
    if (tver != VERSION)
    {
      throw new UnsupportedVersion(tver);
    }
    String name = in.readClassName();
    TomcatPreferences tomcatPreferences;
    try
    {
      // ClassNotFoundException propagates, and a class that is not a TomcatPreferences fails the
      // cast. InstantiationException and IllegalAccessException become an IOException holding only
      // their message.
      Class<?> tomcatPreferencesClass = Class.forName(name);
      tomcatPreferences = (TomcatPreferences) tomcatPreferencesClass
          .newInstance();
    } catch (InstantiationException e)
    {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e)
    {
      throw new IOException(e.getMessage());
    }
    tomcatPreferences.readExternal(in);
    in.endClass();
    return tomcatPreferences;
  }

  public void writeExternal(SerializationOutput out) throws IOException
  {
    out.writeByteVersion(VERSION);
    out.writeBoolean(showMessagesMenuItems, "showMessagesMenuItems");
    out.writeBoolean(showServicesNode, "showServicesNode");
    out.writeBoolean(showFileSystemNode, "showFileSystemNode");
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public boolean isShowFileSystemNode()
  {
    return showFileSystemNode;
  }

  public void setShowFileSystemNode(boolean showFileSystemNode)
  {
    // The comparison keeps observers quiet when the value is unchanged; setChanged must come
    // before notifyObservers, which does nothing unless the changed flag is set.
    if (this.showFileSystemNode != showFileSystemNode)
    {
      this.showFileSystemNode = showFileSystemNode;
      setChanged();
      notifyObservers();
    }
  }

  public boolean isShowMessagesMenuItems()
  {
    return showMessagesMenuItems;
  }

  public void setShowMessagesMenuItems(boolean showMessagesMenuItems)
  {
    if (this.showMessagesMenuItems != showMessagesMenuItems)
    {
      this.showMessagesMenuItems = showMessagesMenuItems;
      setChanged();
      notifyObservers();
    }
  }

  /**
   * Should services node be shown.
   * 
   * @return true, if services node should be shown, false otherwise.
   */
  public boolean isShowServicesNode()
  {
    return showServicesNode;
  }

  /**
   * Show services node.
   * 
   * @param showServicesNode
   */
  public void setShowServicesNode(boolean showServicesNode)
  {
    if (this.showServicesNode != showServicesNode)
    {
      this.showServicesNode = showServicesNode;
      setChanged();
      notifyObservers();
    }
  }

  public boolean getDefaultTomcatOn()
  {
    // Forwarded to the shared preferences, so writeExternal does not include it.
    return prefs.getMiscPreferences().getDefaultTomcatOn();
  }

  public void setDefaultTomcatOn(boolean aBool)
  {
    prefs.getMiscPreferences().setDefaultTomcatOn(aBool);
  }

  /**
   * These provider settings are constants here: authentication and notification are false, both
   * ports are 0, the environment manager values and server name are null, and the server id is -1;
   * the matching setters keep nothing.
   */
  public boolean getRequireAuthentication()
  {
    return false;
  }

  public void setRequireAuthentication(boolean on)
  {
  }

  public boolean getNotifyConcertoOfStubDeployment()
  {
    return false;
  }

  public void setNotifyConcertoOfStubDeployment(boolean notify)
  {
  }

  public int getPort()
  {
    return 0;
  }

  public void setPort(int port)
  {
  }

  public int getSSLPort()
  {
    return 0;
  }

  public void setSSLPort(int sslPort)
  {
  }

  public String getEnvironmentManangerUrl()
  {
    return null;
  }

  public String getEnvironmentManagerUsername()
  {
    return null;
  }

  public String getEnvironmentManagerPassword()
  {
    return null;
  }

  public String getVirtualizeServerName()
  {
    return null;
  }

  public long getServerId()
  {
    return -1;
  }

  public void setServerId(long id)
  {
    ;
  }
}
