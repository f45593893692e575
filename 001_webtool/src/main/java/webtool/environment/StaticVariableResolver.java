/*
 * Resolves a variable name through a fixed chain of sources, exposed both as a static method and
 * through one shared VariableResolver instance. The first non-null result wins: the application
 * scripting context, then an environment configuration, then AppVariableResolverComposite.
 */
package webtool.environment;

import com.ellelia.api.ScriptingContext;
import com.ellelia.app.App;
import com.ellelia.util.AppVariableResolverComposite;
import com.ellelia.util.Branch;
import com.ellelia.util.VariableResolver;

/**
 * This class is stateless and immutable
 */
public class StaticVariableResolver implements VariableResolver {

  private StaticVariableResolver(){
    // EMPTY
  }

  public static StaticVariableResolver getInstance(){
    return SingletonHolder._INSTANCE;
  }

  public static Object getStaticValue(String var, Branch subject) {
    Object ret = null;
    ScriptingContext appContext = App.getAppContext();
    if (appContext != null) {
      ret = appContext.get(var);
    }
    // The configuration is searched only when the application context is absent or has no value
    // for the name.
    if (ret == null) {
      EnvironmentConfiguration ec = EnvironmentConfiguration.getCurrentConfiguration(subject);
      if (ec != null) {
        ret = ec.getValue(var, subject);
      }
      else {
        EnvironmentConfigurationOwner owner = EnvironmentConfigurationUtil.getRegisteredEnvConfigOwner();
        if (owner != null) {
          ec = owner.getEnvironmentConfig();
          if (ec != null) {
            ret = ec.getValue(var, subject);
          }
        }
      }
    }
    if (ret == null) {
      ret = AppVariableResolverComposite.getValue(var, subject);
    }
    // The result is null when no source has a value.
    return ret;
  } // getStaticValue

  public Object getValue(String var, Branch subject) {
    return getStaticValue(var, subject);
  } // getValue

  //
  // Inner classes
  //

  private static final class SingletonHolder {
    /**
     * Holder idiom: the instance is created when getInstance first loads this class, and JVM class
     * initialisation makes that creation happen once.
     */
    private static final StaticVariableResolver _INSTANCE = new StaticVariableResolver();
  }

} // class StaticVariableResolver
