/*
 * Resolves variables in an argument string through the batch context; a null context or a parse
 * error, which is reported to the context as fatal, returns the input unchanged.
 */
package webtool.tool;

import com.ellelia.tool.BatchVariableResolver;
import com.ellelia.tool.IBatchContext;
import com.ellelia.util.VariableResolverUtil;

import java.text.ParseException;

public class ToolVariableResolverUtil {
    public static String resolve(String argString, IBatchContext bc) {
        String ret = argString;
        if (bc != null) {
        	try {
				ret = VariableResolverUtil.resolve(argString, new BatchVariableResolver(bc), bc.getTool());
			} catch (ParseException e) {
				bc.reportFatalError(e);
			}
        }
        
        return ret;
    }

}
