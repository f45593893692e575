/*
 * Expands variable references in a string through StaticVariableResolver.
 */
package webtool.environment;

import com.ellelia.util.AppLogger;
import com.ellelia.util.Branch;
import com.ellelia.util.IdentityVariableResolver;
import com.ellelia.util.VariableResolver;
import com.ellelia.util.VariableResolverUtil;

import java.text.ParseException;

public class StaticVariableResolverUtil {

  /**
   * Resolve static vars i.e. environment variable, test suite variable and application variables
   */
  public static String resolve(String argString, boolean reportError, Branch branch) {
    String ret = argString;
    StaticVariableResolver resolver = StaticVariableResolver.getInstance();
    // Without error reporting, the resolver is wrapped in IdentityVariableResolver.
    VariableResolver res = (reportError) ? resolver : new IdentityVariableResolver(resolver);
    try {
      ret = VariableResolverUtil.resolve(argString, res, branch);
    }
    catch (ParseException e) {
      if (reportError) {
        AppLogger.showMessage(e.getMessage(), 2);
      }
    }
    return ret;
  }

} // class StaticVariableResolverUtil
