package webtool.monkey;

import com.ellelia.util.SerializationInput;
import com.ellelia.util.SerializationOutput;
import com.ellelia.util.UnreachableCodeException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import webtool.project.WebProject;
import webtool.site.CookieJar;
import webtool.site.MultipleCookieJar;
import webtool.site.WebSite;

/**
 * This is a MultipleCookieJar, which we use from Monkey.
 * It should have two special behaviors:
 * <li>If a cookie jar is requested for a site outside the sites
 * container, no jar is created.
 * <li>Cookie jars are never serialized.
 */
public class MonkeyCookieJar extends MultipleCookieJar {
  /** A boring Map from site to jar. */
  HashMap jars = new HashMap();
  
  /**
   * Create a new multiple cookie jar, pre-populated with a jar
   * for each site of the project.
   * @param project The project whose sites can be visited by this monkey
   */
  public MonkeyCookieJar(WebProject project) {
    // getCookieJar consults sitesContainer to decide whether a missing jar may be created.
    super(project.getSitesContainer());
    Iterator it = project.getSites();

    while (it.hasNext()) {
      WebSite site = (WebSite) it.next();
      jars.put(site, new CookieJar());  
    }
  }

  /**
   * A site that has no jar yet gets one only if it is in the sites container, and that jar is then
   * kept. Any other unknown site gets null.
   */
  public CookieJar getCookieJar(WebSite site) {
    CookieJar ret = (CookieJar) jars.get(site);

    if (ret == null && sitesContainer.containsSite(site)) {
      ret = new CookieJar();
      jars.put(site, ret);
    }

    return ret;
  }

  /**
   * We never serialize cookies jars. Since we're not using this as a normal cookie
   * jar, we must ensure that the serialization is not used/called.
   * @param in the stream from which to read persistent form
   * @exception IOException thrown if unable to read stream
   * @exception ClassNotFoundException thrown if cannot load classes
   */
  public void readExternal(SerializationInput in) throws IOException, ClassNotFoundException {
    // This always throws. This jar must never be restored from a stream.
    throw new UnreachableCodeException();
  }

  /**
   * We never serialize cookies jars. Since we're not using this as a normal cookie
   * jar, we must ensure that the serialization is not used/called.
   * @param out the stream to which the persistent form should be written
   * @exception IOException thrown if unable to write file
   */
  protected void writeExternal(SerializationOutput out) throws IOException {
    throw new UnreachableCodeException();
  }
  
  /**
   * After this, jars are recreated lazily, and only for sites in the sites container. Project
   * sites outside the container now get null.
   */
  public void clearAllCookies() {
    jars.clear();
  }
}
