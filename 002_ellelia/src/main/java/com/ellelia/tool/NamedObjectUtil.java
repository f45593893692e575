package com.ellelia.tool;

import com.ellelia.app.DefaultNamedObjectReference;
import com.ellelia.util.NamedObject;
import com.ellelia.util.NamedObjectProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Iterator;

/**
 * Resolves the references to named objects (such as references to global
 * tools) held by tools and their outputs.
 */
public final class NamedObjectUtil {

  private static final String NL_REFRESH = "refresh"; //$NON-NLS-1$

  private NamedObjectUtil() {
  }

  /**
   * Resolves the references of the tool the given provider holds (a test
   * holding one tool) against that provider.
   */
  public static void refreshNamedObjects(NamedObjectProvider provider) {
    if (provider instanceof SingleToolProvider) {
      Tool tool = ((SingleToolProvider) provider).getTool();
      if (tool != null) {
        recursiveRefreshNamedObjects(tool, provider);
      }
    }
  }

  /**
   * Resolves the given object against the provider if it is a reference, and
   * then the references among its outputs, recursively. An object with its own
   * refresh(NamedObjectProvider) method resolves its children itself.
   */
  public static void recursiveRefreshNamedObjects(Object obj, NamedObjectProvider provider) {
    if (obj == null) {
      return;
    }
    if (obj instanceof ToolReference) {
      ((ToolReference) obj).refresh(provider);
      return;
    }
    if (obj instanceof DefaultNamedObjectReference) {
      ((DefaultNamedObjectReference) obj).refresh(provider);
      return;
    }
    try {
      Method m = obj.getClass().getMethod(NL_REFRESH, NamedObjectProvider.class);
      m.invoke(obj, provider);
      return;
    } catch (NoSuchMethodException e) {
      // no refresh of its own: visit its outputs below
    } catch (IllegalAccessException e) {
      // not callable: visit its outputs below
    } catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      if (t instanceof RuntimeException) {
        throw (RuntimeException) t;
      }
      if (t instanceof Error) {
        throw (Error) t;
      }
      throw new IllegalStateException(t);
    }
    if (obj instanceof OutputProvider) {
      Iterator<?> it = ((OutputProvider) obj).getOutputs();
      while (it != null && it.hasNext()) {
        recursiveRefreshNamedObjects(it.next(), provider);
      }
    }
    if (obj instanceof OutputProviderProvider) {
      Iterator<OutputProvider> it = ((OutputProviderProvider) obj).getOutputProviders();
      while (it != null && it.hasNext()) {
        OutputProvider child = it.next();
        // a tool may list itself as the provider of its own outputs, visited above
        if (child != obj) {
          recursiveRefreshNamedObjects(child, provider);
        }
      }
    }
  }

  /**
   * Returns true if the named object may be referred to as an output of the
   * given provider, that is, if the provider takes it as an output.
   */
  public static boolean isLegalReference(OutputProvider provider, NamedObject namedObject) {
    if (provider == null) {
      return true;
    }
    return provider.isValidOutput(namedObject);
  }
}
