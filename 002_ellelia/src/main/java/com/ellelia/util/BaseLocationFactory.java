/*
 * Turns a location string into a BaseLocation by trying several kinds in a fixed order and
 * returning the first that succeeds. Every concrete type is built by reflection from a class name,
 * so none of those types is referenced directly here.
 */
package com.ellelia.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class BaseLocationFactory {
    private static final String NL_BASEFILE = "com.ellelia.file.BaseFile";
    private static final String NL_BASEURL = "com.ellelia.net.BaseURL";
    private static final String NL_CREATE = "create";
    private static final String NL_TCMLOCATION = "com.ellelia.tcm.TCMLocation";
    private static final String NL_BUILTINLOCATION = "webtool.wizard.rules.BuiltInRuleLocation";

    public BaseLocationFactory() {
        super();
    }

    public static BaseLocation getLocation(String location) {
        return getLocation(null, location);
    }

    /**
     * Create a BaseLocation with location as the URI.
     * For example,
     *   URL or project file path.
     */
    public static BaseLocation getLocation(BaseLocation base, String location) {
        BaseLocation newLocation = null;

        // attempt to get full resource location
        if (location != null) {
            // The order of attempts is a team server URL, then a built-in rule URI, then, with no
            // base, a URL and finally a plain file; with a base, the base resolves the string
            // itself. A null location skips all of these and returns null.
            newLocation = createTCMLocation(base, location);
            if (newLocation == null) {
                newLocation = createBuiltInRuleLocation(location);
                if (newLocation == null) {
                    if (base == null) {
                      newLocation = createBaseURL(location);
                      if (newLocation == null) {
                          // A string that fails as a URL ends up as a file. For example,
                          // docs/a.txt parses as a relative URI, toURL rejects it with
                          // IllegalArgumentException, createBaseURL returns null, and a BaseFile
                          // for docs/a.txt is built.
                          newLocation = createBaseFile(location);
                      }
                    } else {
                        newLocation = base.resolvePath(location);
                    }
                }
            }
        }

        return newLocation;
    }

    private static BaseLocation createBuiltInRuleLocation(String location) {
      BaseLocation ret = null;

      if (RelativeLocation.isBuiltinUri(location)) {
          try {
              URI uri = new URI(location);
              Class<?>[] paramTypes = {URI.class};
              Object[] params = {uri};
              ret = createBaseLocation(NL_BUILTINLOCATION, paramTypes, params);
          } catch (URISyntaxException | IllegalArgumentException e) {
          }
      }

      return ret;
  }

    /**
     * The TCMLocation is created reflectively.
     * Note: this function CAN return null if TCMLocation.create() does
     */
    private static BaseLocation createTCMLocation(BaseLocation base, String location) {
        // Only strings recognized as team server URLs reach the reflective create call; a null
        // result falls through to the next kind in getLocation.
        if (!RelativeLocation.isTeamServerUrl(location)) {
            return null;
      }

        Class<?>[] paramTypes = { String.class, BaseLocation.class };
        Object[] params = { location, base };
        return (BaseLocation) ReflectionUtil.invokeStaticMethod(NL_TCMLOCATION, NL_CREATE, paramTypes, params);
    }

    private static BaseLocation createBaseURL(String location) {
        BaseLocation ret = null;
        try {
            // Parsing through URI first rejects strings with characters that are illegal in a URI,
            // such as the backslashes in C:\dir\a.txt. Each listed failure is swallowed, so the
            // caller can fall back to a file.
            final URL url = new URI(location).toURL();
            final Class<?>[] paramTypes = {URL.class};
            Object[] params = {url};
            ret = createBaseLocation(NL_BASEURL, paramTypes, params);
        } catch (MalformedURLException e) {
        } catch (URISyntaxException e2) {
        } catch (IllegalArgumentException e3) {
        }

        return ret;
    }

    private static BaseLocation createBaseFile(String location) {
        File file = new File(location);
        Class<?>[] paramTypes = {File.class};
        Object[] params = {file};
        return createBaseLocation(NL_BASEFILE, paramTypes, params);
    }

    private static BaseLocation createBaseLocation(String className, Class<?>[] paramTypes, Object[] params) {
        return (BaseLocation) ReflectionUtil.createObject(className, paramTypes, params);
    }

}
