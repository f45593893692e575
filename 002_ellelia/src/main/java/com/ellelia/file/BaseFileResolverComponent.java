/*
 * Substitutes one named variable in expressions with the canonical directory of the current base
 * location. The resolve overloads all lead into the three-argument form, which passes this object
 * as the variable source to the resolution utility. getValue answers only for the configured name.
 */
package com.ellelia.file;

import com.ellelia.util.BaseLocation;
import com.ellelia.util.BaseLocationUtil;
import com.ellelia.util.Branch;
import com.ellelia.util.BranchUtil;
import com.ellelia.util.IdentityVariableResolver;
import com.ellelia.util.StringUtil;
import com.ellelia.util.VariableResolverComponent;
import com.ellelia.util.VariableResolverUtil;

import java.io.File;
import java.text.ParseException;

public class BaseFileResolverComponent
    implements VariableResolverComponent
{
    private String varName;

    public BaseFileResolverComponent(String varName)
    {
        super();
        this.varName = varName;
    }

    // inherit javadoc
    public String resolve(String expression)
    {
        return resolve(expression, null);
    }

    // inherit javadoc
    public String resolve(String expression, Branch branch)
    {
        // Both shorter overloads pass a null context.
        return resolve(expression, null, branch);
    }

    // Implementation of VariableResolverComponent
    // @see com.ellelia.util.VariableResolverComponent#resolve(java.lang.String, java.lang.Object[], com.ellelia.util.Branch)
    public String resolve(String expression, Object[] context, Branch branch)
    {
        // Will replace all instances of &varName; and
        // return the result.
        try
        {
            expression = VariableResolverUtil.resolve(expression,
                new IdentityVariableResolver(this), branch);
        }
        catch (ParseException e)
        {
            // A malformed expression is logged as a warning and returned as it was given,
            // unresolved.
            Logger.getLogger().warn(e);
        }
        return expression;
    }

    /**
     * Simplest possible variable handler resolve.
     *
     * @param name the string passed between &...;
     * @return the value, or null.
     */
    public String getValue(String name, Branch branch)
    {
        // Any other name yields null.
        return StringUtil.equals(varName, name)
            ? getBaseLocation(branch) : null;
    }

    private static String getBaseLocation(Branch branch)
    {
        String ret = null;
        BaseLocation loc;
        // The branch's own base location takes precedence; the globally registered one is used
        // only when the branch supplies none.
        loc = BranchUtil.getBaseLocation(branch);
        if (loc == null)
        {
            loc = BaseLocationUtil.getRegisteredBaseLocation();
        }
        if (loc instanceof FileProvider)
        {
            File baseFile = ((FileProvider)loc).getFile();
            if (baseFile != null)
            {
                baseFile = baseFile.isDirectory() ? baseFile
                    : baseFile.getParentFile();
                if (baseFile != null)
                {
                    ret = FileUtil.attemptCanonicalPath(baseFile);
                }
            }
        }
        return ret;
    }
}
