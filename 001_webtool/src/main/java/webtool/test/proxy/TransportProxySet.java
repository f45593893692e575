/*
 * Keeps an ordered list of TransportProxy objects and applies start, stop and status queries
 * across all of them. Readiness and monitoring require every proxy to agree and are false for an
 * empty set, while hasMessages is true if any proxy has messages. writeOn and readFrom persist the
 * proxies in list order by delegating to each proxy's own writeOn and readFrom.
 */
package webtool.test.proxy;

import com.ellelia.net.ProxySettings;
import com.ellelia.util.DetailedMessageException;
import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnsupportedVersion;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

public class TransportProxySet {

  private static final int VERSION = 1;

  /**
   * Created with the object, so an instance made by readFrom starts empty and readExternal only
   * appends to it.
   */
  private final Vector<TransportProxy> proxies = new Vector<TransportProxy>();

  /**
   * Returns the live list itself, so a caller's changes affect this set.
   */
  public Collection<TransportProxy> getProxies() {
      return proxies;
  }

  public Collection<ProxySettings> getSettings()
  {
    Collection<ProxySettings> settings = new Vector<ProxySettings>();
    for (TransportProxy proxy : proxies) {
      settings.add(proxy.getSettings());
    }
    return settings;
  }

  public boolean isReady()
  {
    boolean result = false;
    // An empty set is not ready; &= does not short-circuit, so isReady is called on every proxy
    // even after one returns false.
    if (proxies != null && proxies.size() > 0) {
      boolean proxyResults = true;
      for (TransportProxy proxy : proxies) {
        proxyResults &= proxy.isReady();
      }
      result = proxyResults;
    }
    return result;
  }

  /**
   * Starts only proxies not already monitoring; a DetailedMessageException from one proxy ends the
   * loop, leaving later proxies unstarted while earlier ones keep running.
   */
  public void start() throws DetailedMessageException
  {
    for (TransportProxy proxy : proxies) {
      if (!proxy.isMonitoring()) {
        proxy.start();
      }
    }
  }

  public void stop()
  {
    for (TransportProxy proxy : proxies) {
      if (proxy.isMonitoring()) {
        proxy.stop();
      }
    }
  }

  public boolean isMonitoring()
  {
    boolean result = false;
    if (proxies != null && proxies.size() > 0) {
      boolean proxyResults = true;
      for (TransportProxy proxy : proxies) {
        proxyResults &= proxy.isMonitoring();
      }
      result = proxyResults;
    }
    return result;
  }

  public boolean hasMessages()
  {
    boolean result = false;
    if (proxies!=null && !proxies.isEmpty()) {
      boolean proxyResults = false;
      for (TransportProxy proxy : proxies) {
        proxyResults |= proxy.hasMessages();
      }
      result = proxyResults;
    }
    return result;
  }

  public void add(TransportProxy proxy)
  {
    proxies.add(proxy);
  }

  /**
   * Does not stop the proxy; the caller gets it back in whatever monitoring state it had.
   */
  public TransportProxy remove(int index)
  {
    TransportProxy proxy = proxies.remove(index);
    return proxy;
  }

  /**
   * Stops the replaced proxy, then inserts the new one at the same index so list order is kept. An
   * index outside the list throws from Vector.remove before anything changes.
   */
  public void overwrite(int index, TransportProxy proxy)
  {
    TransportProxy existing = proxies.remove(index);
    existing.stop();
    proxies.insertElementAt(proxy, index);
  }

  public void writeOn(SerializationOutput out) throws IOException
  {
    // Envelope of class version, runtime class name, then versioned data, read back in the same
    // order by readFrom.
    out.startClass(this);
    out.writeIntVersion(VERSION);
    out.writeClassName();
    writeExternal(out);
    out.endClass();
  }

  public static TransportProxySet readFrom(SerializationInput in) throws IOException, ClassNotFoundException
  {
    in.startClass();

    // check class version
    int tver = in.readIntVersion();
    if (tver != VERSION) {
      throw new UnsupportedVersion(tver);
    }

    // read class name
    String name = in.readClassName();

    TransportProxySet obj;
    try {
      Class clazz = Class.forName(name);
      obj = (TransportProxySet)clazz.newInstance();
    } catch (InstantiationException e) {
      throw new IOException(e.getMessage());
    } catch (IllegalAccessException e) {
      throw new IOException(e.getMessage());
    }

    // read data
    obj.readExternal(in);

    in.endClass();

    return obj;
  }

  protected void writeExternal(SerializationOutput out) throws IOException
  {

    // Layout is a data version byte, the proxy count, then each proxy's envelope in list order;
    // readExternal reads the same sequence.
    out.writeByteVersion(1);

    out.writeInt(proxies.size(), "size");
    Iterator<TransportProxy> iterator = proxies.iterator();
    while (iterator.hasNext()) {
      iterator.next().writeOn(out);
    }
  }

  protected void readExternal(SerializationInput in) throws IOException, ClassNotFoundException
  {
    int version = in.readByteVersion();
    if (version > 1 || version < 1) {
      throw new UnsupportedVersion(version);
    }

    switch (version) {
    case 1:
      // Reads exactly size proxies, each rebuilt by TransportProxy.readFrom with its monitor in
      // recording mode; a size of zero gives an empty set.
      int size = in.readInt("size");
      for (int i = 0; i < size; i++) {
        TransportProxy proxy = TransportProxy.readFrom(in);
        proxies.add(proxy);
      }
      break;
    default:
      throw new UnsupportedVersion(version);
    }
  }

}
