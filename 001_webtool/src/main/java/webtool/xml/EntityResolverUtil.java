package webtool.xml;

import com.ellelia.app.App;
import com.ellelia.util.AppLogger;

import java.io.IOException;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Resolves entities through the entity resolver the application supplies as a feature.
 */
public class EntityResolverUtil
{
  private EntityResolverUtil()
  {
  }

  /**
   * Hands the entity to the application's resolver. Null, when there is no resolver or it
   * could not read the entity, lets the parser resolve the entity on its own.
   */
  public static InputSource resolveEntity(String publicId, String systemId)
    throws SAXException
  {
    App app = App.getApp();
    if (app == null) {
      return null;
    }
    EntityResolver resolver = (EntityResolver)app.getFeature(EntityResolver.class);
    if (resolver == null) {
      return null;
    }
    try {
      return resolver.resolveEntity(publicId, systemId);
    } catch (IOException e) {
      AppLogger.logException(e);
      return null;
    }
  }
}
